/**
 * The goalkeeper: keeps between the ball and the goal, dives at shots, takes the ball in his
 * hands inside his own penalty area (state 2, where the back-pass rule applies) and then throws
 * or kicks it out. State 5 is set by GameContext.attachTarget for a goal kick; waypointA is the
 * predicted ball frame of a dive and waypointB the frame it ends (-1 when none).
 */
public final class Target extends Actor {
   int waypointA = -1;
   int waypointB = -1;
   private int holdTimer;

   Target(Letter profile, int slot, int number, Lane lane, Lane other) {
      super(profile, slot, number, lane, other, 0);
   }

   final void think() {
      if(this.hasBall()) {
         this.subMode = 1;
         if(this.state == 2) {
            // the ball in his hands: wait, then throw to a free team-mate or kick it long
            this.moveTo(0.5F, this.posX, this.team.goalLineZ * 0.8F, false, true, 0);
            if(++this.holdTimer > 45) {
               Actor mate = this.team.findTarget(this, -30.0F);
               this.state = 0;
               if(mate != null && this.distanceTo(mate.posX, mate.posZ) < 1500.0F) {
                  this.lastTarget = mate;
                  mate.receiving();
                  this.kick(this.directionTo(mate.posX, mate.posZ), 25.0F, this.distanceTo(mate.posX, mate.posZ) / 12.0F + 6.0F, 0.0F, 2);
               } else {
                  this.clear();
               }
            }
         } else if(!this.makeAction(0)) {
            this.clear();
         }

         return;
      }

      this.subMode = 0;
      if(this.waypointB >= 0 && scene.frameCount > this.waypointB) {
         this.waypointA = this.waypointB = -1;
      }

      // a ball coming at the goal: dive across to where it will be
      if(ball.moving && ball.holder == null && this.pose == FREE && this.x < 1400.0F) {
         ball.simulateFrames();
         for(int frame = 2; frame < 7; ++frame) {
            float tx = ball.trailX[frame];
            float tz = ball.trailZ[frame];
            float reach = this.distanceTo(tx, tz);
            if(tz * this.team.direction > this.posZ * this.team.direction - 60.0F && reach > 50.0F && reach < 330.0F && ball.trailY[frame] < 260.0F) {
               this.waypointA = frame;
               this.waypointB = scene.frameCount + DIVE.length;
               this.slideHeading = this.heading = this.directionTo(tx, tz);
               this.setPoseFor(DIVE);
               this.state = 1;
               return;
            }
         }
      }

      this.state = 0;
      if(this.team.chaser != null && ball.holder == null && this.inOwnArea(ball.posX, ball.posZ) && this.x < this.team.chaser.x) {
         // a loose ball in his area that he reaches first
         this.fire(0, 0.0F, 0.0F);
      } else {
         // on the line from the goal centre to the ball, further out as the ball comes closer
         float dx = ball.posX;
         float dz = ball.posZ - this.team.goalLineZ;
         float length = (float)Math.sqrt(dx * dx + dz * dz);
         float out = Math.max(60.0F, Math.min(450.0F, 900.0F - length * 0.15F));
         this.moveTo(0.9F, dx / Math.max(length, 1.0F) * out, this.team.goalLineZ + dz / Math.max(length, 1.0F) * out, false, true, 0);
      }
   }

   /** In his own area the keeper can use his hands, higher and further, also in a dive. */
   final void watchBall() {
      boolean hands = this.inOwnArea(this.posX, this.posZ);
      float reach = (hands ? (this.pose == DIVE ? 110.0F : 70.0F) : 46.0F) + Math.min(ball.speed, 30.0F);
      if(this.x < reach && ball.posY < (hands ? 260.0F : 110.0F) && (this.pose.kind == 0 || this.pose == DIVE)) {
         if(!hands) {
            this.touchBall();
            return;
         }

         Actor last = ball.lastToucher;
         if(last != null && last != this && last.team == this.team && chance(4, 5)) {
            // a team-mate's back-pass is played with the feet
            this.touchBall();
            return;
         }

         if(last != null && last.team != this.team && ball.speed > 45.0F && !chance((this.profile.attributes[3] & 255) + 60, 400)) {
            // too hard to hold: parried wide
            ball.launch((this.heading + (random(2) == 0 ? 70.0F : -70.0F) + 360.0F) % 360.0F, 25.0F, ball.speed * 0.4F, 0.0F, this, 2);
            return;
         }

         if(scene.phase == -1 && last != null && last != this) {
            scene.checkLaunch(this);
            if(scene.phase != -1) {
               return;
            }
         }

         this.takeBall();
         this.pose = FREE;
         this.state = 2;
         this.holdTimer = 0;
      }
   }
}
