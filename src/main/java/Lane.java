import java.util.Vector;

/**
 * One club in the match: its starters (Turret outfield players and a Target keeper) built from
 * the club record and its formation, the team shape, the set-piece roles for the animation codes
 * 0-19, the human control, the team state the AI reads (zone, cell, cooldown, phaseIndex) and the
 * match statistics. direction is +1 for the side that defends the goal at z = +4016.
 */
public final class Lane {
   static GameContext scene;
   static EffectLayer effects;
   static Car ball;
   static ProgressScreen overlay;
   // Players per line (defence, midfield, attack) of the nine formations.
   private static final byte[][] formationLines = new byte[][]{{4, 3, 3}, {4, 5, 1}, {3, 4, 3}, {3, 5, 2}, {5, 4, 1}, {5, 2, 3}, {4, 2, 4}, {5, 3, 2}, {4, 4, 2}};
   private static final short[] lineDepths = new short[]{900, 2100, 3200};

   ScoreBoard stats;
   int altKit;
   float direction;
   int teamIndex;
   Actor[] players;
   int starterCount = 11;
   Actor activePlayer;
   Actor markedPlayer;
   Actor blocker;
   Actor focusTarget;
   Chromosome squad;
   float goalLineZ;
   float aimAngle;
   int attackDir;
   Lane opponent;
   int[][] kits = new int[2][];
   boolean human;
   int control;
   // Team state for the AI: ball zone 0-4 toward the attacked goal, frames the opponents have
   // held the ball, open play, the possession cooldown, and 1 while this side has the ball.
   int zone;
   int cell;
   boolean playing;
   int cooldown = -1;
   int phaseIndex;
   Actor chaser;
   Actor support;
   Actor receiver;
   Actor restartTaker;
   int restartPhase;
   int restartWait;
   boolean restartShot;
   short[] route;
   private int plan = 12;
   private int minute;
   int possessionFrames;
   private int cardTimer;
   private int switchDelay;
   private Target keeper;

   public Lane(int cpuFlag, Chromosome squad, float direction, int teamIndex) {
      this.human = cpuFlag == 0;
      this.squad = squad;
      this.teamIndex = teamIndex;
      this.direction = direction;
      this.goalLineZ = 4016.0F * direction;
      this.attackDir = direction > 0.0F ? 1 : 0;
   }

   static void loadAll() {
      // the formation spots are computed, so only the kit slots need clearing
      for(int slot = 9; slot < 13; ++slot) {
         Resources.slots[slot] = null;
      }
   }

   static void unloadAll() {
      scene = null;
      effects = null;
      ball = null;
      overlay = null;
      for(int slot = 9; slot < 13; ++slot) {
         Resources.slots[slot] = null;
      }
   }

   /** Eleven (x, depth) spots of a formation, depth measured from the own goal line. */
   static short[] formationSpots(int formation) {
      short[] spots = new short[22];
      spots[1] = 150;
      int slot = 1;
      for(int line = 0; line < 3; ++line) {
         int count = formationLines[formation][line];
         for(int index = 0; index < count; ++index) {
            spots[slot * 2] = (short)(-1900 + 3800 * (2 * index + 1) / (2 * count));
            spots[slot * 2 + 1] = lineDepths[line];
            ++slot;
         }
      }

      return spots;
   }

   final void init() {
      for(int group = 0; group < 2; ++group) {
         this.kits[group] = new int[49];
         System.arraycopy(Actor.palette, 0, this.kits[group], 0, 49);
         this.squad.copyPivot((byte)group, this.altKit, Actor.palette, this.kits[group]);
         Resources.slots[9 + this.teamIndex * 2 + group] = ((TileSet)Resources.slots[0]).recolor(this.kits[group]);
      }

      this.players = new Actor[this.starterCount];
      for(int slot = 0; slot < this.starterCount; ++slot) {
         this.players[slot] = this.create(slot, slot);
      }

      this.refreshFormation();
      this.resetPositions();
      if(this.human) {
         Actor.controlled = this.players[this.starterCount - 1];
         Actor.addMarker();
      }
   }

   private Actor create(int number, int slot) {
      Letter profile = this.squad.getPlayer(number);
      Actor actor;
      if(profile.level == 0) {
         actor = this.keeper = new Target(profile, slot, number, this, this.opponent);
      } else {
         actor = new Turret(profile, slot, number, this, this.opponent, 1);
      }

      actor.onPitch = true;
      effects.getPass(0).add(actor);
      effects.add(actor);
      return actor;
   }

   final void setOpponent(Lane other) {
      this.opponent = other;
   }

   final void setControl(int scheme) {
      this.control = scheme;
   }

   final float random(float low, float high) {
      return low + (high - low) * Drawable.random(1001) / 1000.0F;
   }

   /** The camera's yaw: the human's keys move relative to the screen. */
   final float viewYaw() {
      return scene.camera.yaw;
   }

   // ---- the team shape

   /** Puts every starter's place in the shape for the ball at (bx, bz); kick-off keeps own half. */
   private void shape(float bx, float bz, boolean kickOff) {
      short[] spots = formationSpots(this.squad.formation);
      float ballDepth = 4016.0F - bz * this.direction;
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor actor = this.players[slot];
         float px = spots[slot * 2];
         float depth = spots[slot * 2 + 1];
         if(actor == this.keeper) {
            actor.homeX = Math.max(-300.0F, Math.min(300.0F, bx * 0.1F));
            actor.homeZ = this.direction * (3950.0F - Math.max(0.0F, Math.min(350.0F, (4016.0F - ballDepth) * 0.1F)));
            continue;
         }

         if(kickOff) {
            depth = Math.min(depth * 1.1F, 3750.0F);
         } else {
            // in possession the midfield and the attack push up
            float push = this.phaseIndex == 1 ? (depth - 900.0F) * 0.8F : 0.0F;
            depth = depth * 0.7F + ballDepth * 0.45F - 500.0F + push + (this.minute > 60 && this.losing() ? 300.0F : 0.0F);
            depth = Math.max(450.0F, Math.min(depth, 7400.0F));
            px += bx * 0.3F;
         }

         actor.homeX = Math.max(-2350.0F, Math.min(2350.0F, px));
         actor.homeZ = this.direction * (4016.0F - depth);
         if(kickOff && this.plan != 11) {
            // outside the centre circle
            float distance = (float)Math.sqrt(actor.homeX * actor.homeX + actor.homeZ * actor.homeZ);
            if(distance < 760.0F) {
               actor.homeZ = this.direction * 780.0F;
            }
         }
      }
   }

   private boolean losing() {
      return this.opponent != null && this.stats.goals < this.opponent.stats.goals;
   }

   final void refreshFormation() {
      this.shape(ball.posX, ball.posZ, false);
   }

   final void applyFormation() {
      this.refreshFormation();
   }

   final void setPlan(int plan) {
      this.plan = plan;
      this.shape(0.0F, 0.0F, true);
   }

   final void resetPositions() {
      this.shape(0.0F, 0.0F, true);
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor actor = this.players[slot];
         actor.placeAt(actor.homeX, actor.homeZ, this.direction > 0.0F ? 90.0F : 270.0F);
         actor.mode = 2;
      }
   }

   final void setTargets(short[] targets) {
      this.route = targets;
      for(int slot = 0; slot < this.starterCount; ++slot) {
         this.players[slot].leg = 0;
         this.players[slot].mode = 1;
      }
   }

   final void introduce() {
      this.route = null;
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor actor = this.players[slot];
         actor.homeX = -750 + slot * 150;
         actor.homeZ = 170.0F * this.direction;
         actor.mode = 1;
      }
   }

   final void setClock(int minute) {
      this.minute = minute;
   }

   final void swapSides() {
      this.direction = -this.direction;
      this.goalLineZ = 4016.0F * this.direction;
      this.attackDir = this.direction > 0.0F ? 1 : 0;
   }

   // ---- set pieces and scripted moments

   /**
    * Sets up the team for an animation code: 0 open play, 1 kick-off, 2 throw-in, 3 goal kick, 4
    * corner, 5 free kick, 13 close free kick, 15 penalty (the taking side); 8-12, 14, 16 the other
    * side of those; 6/7 a goal scored/conceded, 17 line-up, 18 walking off, 19 training. Returns
    * the length of the moment in animation frames (50 a second).
    */
   final int setAnimation(int code) {
      float spotX = scene.targetX;
      float spotZ = scene.targetY;
      Actor taker = null;
      this.receiver = null;
      if(code != 0) {
         this.restartTaker = null;
         this.blocker = null;
         if(ball.holder != null && ball.holder.team == this) {
            ball.holder.releaseBall();
         }

         if(this.keeper != null) {
            this.keeper.state = 0;
         }
      }

      switch(code) {
      case 0:
         for(int slot = 0; slot < this.starterCount; ++slot) {
            this.players[slot].mode = 0;
         }

         return 0;
      case 1:
      case 8:
         this.plan = code == 1 ? 11 : 12;
         this.resetPositions();
         if(code == 1) {
            taker = this.players[this.starterCount - 1];
            taker.placeAt(0.0F, 45.0F * this.direction, this.direction > 0.0F ? 90.0F : 270.0F);
         }

         spotX = 0.0F;
         spotZ = 0.0F;
         break;
      case 2:
      case 9:
         this.arrange(spotX, spotZ, 0);
         if(code == 2) {
            taker = this.closestOutfield(spotX, spotZ);
            taker.placeAt(spotX > 0.0F ? 2530.0F : -2530.0F, spotZ, spotX > 0.0F ? 180.0F : 0.0F);
         }
         break;
      case 3:
      case 10:
         this.arrange(spotX, spotZ, code == 10 ? 1 : 0);
         if(code == 3 && this.keeper != null && this.keeper.onPitch) {
            taker = this.keeper;
            taker.placeAt(spotX, spotZ, this.direction > 0.0F ? 90.0F : 270.0F);
            scene.attachTarget(this.keeper);
         }
         break;
      case 4:
      case 11:
         this.arrange(spotX * 0.2F, spotZ * 0.8F, code == 4 ? 2 : 3);
         if(code == 4) {
            ++this.stats.corners;
            taker = this.closestOutfield(spotX, spotZ);
            taker.placeAt(spotX, spotZ, taker.directionTo(0.0F, spotZ * 0.8F));
         }
         break;
      case 5:
      case 13:
      case 12:
      case 14:
         this.arrange(spotX, spotZ, code == 14 ? 4 : code == 12 ? 1 : 0);
         if(code == 5 || code == 13) {
            taker = scene.aimTarget != null && scene.aimTarget.team == this && scene.aimTarget.onPitch ? scene.aimTarget : this.closestOutfield(spotX, spotZ);
            float facing = Drawable.angle(-spotX, spotZ + 4016.0F * this.direction);
            float radians = facing * 0.017453292F;
            taker.placeAt(spotX - (float)Math.cos(radians) * 40.0F, spotZ + (float)Math.sin(radians) * 40.0F, facing);
         }
         break;
      case 15:
      case 16:
         this.arrange(spotX, spotZ, 5);
         if(code == 15) {
            taker = this.players[this.starterCount - 1];
            taker.placeAt(spotX, spotZ + 40.0F * this.direction, this.direction > 0.0F ? 90.0F : 270.0F);
         } else if(this.keeper != null && this.keeper.onPitch) {
            this.keeper.placeAt(0.0F, 3990.0F * this.direction, this.direction > 0.0F ? 90.0F : 270.0F);
         }
         break;
      case 6:
      case 7:
         return this.celebrate(code == 6);
      case 17:
         // lined up outside the touchline, by the tunnel
         for(int slot = 0; slot < this.starterCount; ++slot) {
            this.players[slot].placeAt(-2700 - slot * 90, 90.0F * this.direction, 0.0F);
            this.players[slot].mode = 2;
         }

         return 0;
      case 18:
         this.route = new short[]{-2416, (short)(100.0F * this.direction), Short.MAX_VALUE, Short.MAX_VALUE};
         for(int slot = 0; slot < this.starterCount; ++slot) {
            Actor actor = this.players[slot];
            actor.homeX = -2750 - slot * 60;
            actor.homeZ = 90.0F * this.direction;
            actor.leg = 0;
            actor.mode = 1;
         }

         return 0;
      case 19:
         return this.drill();
      }

      for(int slot = 0; slot < this.starterCount; ++slot) {
         this.players[slot].mode = 2;
      }

      if(taker != null) {
         ball.placeAt(spotX, 0.0F, spotZ);
         this.restartTaker = taker;
         this.blocker = taker;
         this.restartPhase = scene.phase;
         this.restartWait = 18;
         this.restartShot = false;
         taker.mode = 2;
         if(this.human) {
            this.select(taker);
         }

         // the banner shows for 45 frames, then control starts (GameContext.enableControl)
         scene.frameTarget = scene.frameCount + 45;
         scene.pendingRestart = code != 1;
      }

      if(scene.transitionKind != 0 && scene.playerCar != null && scene.playerCar.team == this) {
         this.cardTimer = 1;
      }

      return 0;
   }

   /**
    * Places the starters for a restart at (x, z). role: 0 plain shape, 1 keep out of the penalty
    * area, 2 attack the box, 3 defend the box, 4 make a wall, 5 a penalty (everyone out).
    */
   private void arrange(float x, float z, int role) {
      this.shape(x, z, false);
      float box = 2700.0F;
      int wall = 0;
      float goalZ = this.goalLineZ;
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor actor = this.players[slot];
         if(actor == this.keeper) {
            actor.homeX = 0.0F;
            actor.homeZ = this.direction * 3950.0F;
         } else {
            switch(role) {
            case 1:
               if(Math.abs(actor.homeX) < 1476.0F && Math.abs(actor.homeZ) > 2816.0F) {
                  actor.homeZ = (actor.homeZ > 0.0F ? 1.0F : -1.0F) * box;
               }
               break;
            case 2:
               if(slot >= 6) {
                  actor.homeX = -600 + (slot - 6) * 300;
                  actor.homeZ = -this.direction * (3300.0F + slot % 2 * 300);
               }
               break;
            case 3:
               if(slot <= 6) {
                  actor.homeX = -700 + (slot - 1) * 240;
                  actor.homeZ = this.direction * (3350.0F + slot % 2 * 300);
               }
               break;
            case 4:
               if(wall < 3 && slot >= 2 && slot <= 7) {
                  // three in a line 700 from the ball toward the goal
                  float dx = -x;
                  float dz = goalZ - z;
                  float length = (float)Math.sqrt(dx * dx + dz * dz);
                  actor.homeX = x + dx / length * 700.0F + dz / length * ((wall - 1) * 60);
                  actor.homeZ = z + dz / length * 700.0F - dx / length * ((wall - 1) * 60);
                  ++wall;
               }
               break;
            case 5:
               actor.homeX = -1200 + slot * 220;
               actor.homeZ = (z > 0.0F ? 1.0F : -1.0F) * 2600.0F;
            }

            // nobody of the other side within 700 of the ball
            float dx = actor.homeX - x;
            float dz = actor.homeZ - z;
            float distance = (float)Math.sqrt(dx * dx + dz * dz);
            if(distance < 700.0F && role != 4 && role != 2) {
               actor.homeX = x + (distance < 1.0F ? 700.0F : dx * 700.0F / distance);
               actor.homeZ = z + (distance < 1.0F ? 0.0F : dz * 700.0F / distance);
            }
         }

         actor.placeAt(Math.max(-2450.0F, Math.min(2450.0F, actor.homeX)), Math.max(-3990.0F, Math.min(3990.0F, actor.homeZ)), actor.directionTo(x, z));
      }
   }

   /** A goal: the scorers run to a corner flag and the others trot back. */
   private int celebrate(boolean scored) {
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor actor = this.players[slot];
         actor.mode = 1;
         actor.leg = 0;
         if(scored) {
            actor.homeX = actor.posX > 0.0F ? 2300.0F : -2300.0F;
            actor.homeZ = actor.posZ > 0.0F ? 3800.0F : -3800.0F;
            actor.homeX -= (slot % 3 * 120) * (actor.homeX > 0.0F ? 1.0F : -1.0F);
            actor.homeZ -= (slot / 3 * 120) * (actor.homeZ > 0.0F ? 1.0F : -1.0F);
         } else {
            actor.homeZ = this.direction * Math.abs(actor.homeZ) * 0.5F;
         }
      }

      this.route = null;
      if(scored) {
         Actor scorer = scene.focusTarget;
         if(scorer != null) {
            boolean own = scorer.team != this;
            overlay.queueEntry(scorer, own);
            this.stats.events.addElement(new Integer(scorer.number));
            this.stats.events.addElement(new Integer(scene.progress));
            this.stats.events.addElement(new Boolean(own));
            if(!own) {
               scorer.setPoseFor(Actor.CHEER);
            }
         }

         return 150;
      }

      return 0;
   }

   /** Training: a team-mate crosses to the striker, who should shoot first time. */
   private int drill() {
      Actor striker = this.players[this.starterCount - 1];
      Actor feeder = this.players[this.starterCount - 4];
      float side = Drawable.random(2) == 0 ? -1.0F : 1.0F;
      striker.placeAt(this.random(-700.0F, 700.0F), -this.direction * this.random(2300.0F, 2900.0F), this.direction > 0.0F ? 90.0F : 270.0F);
      feeder.placeAt(side * 1900.0F, -this.direction * this.random(2700.0F, 3500.0F), 0.0F);
      for(int slot = 0; slot < this.starterCount; ++slot) {
         this.players[slot].mode = 2;
      }

      striker.mode = 0;
      this.select(striker);
      ball.placeAt(feeder.posX, 0.0F, feeder.posZ);
      feeder.heading = feeder.directionTo(striker.posX, striker.posZ);
      // a ball along the ground or a cross, at random
      boolean cross = Drawable.random(2) == 0;
      ball.launch(feeder.heading, cross ? 24.0F : 0.0F, feeder.distanceTo(striker.posX, striker.posZ) / (cross ? 12.5F : 14.0F) + 4.0F, 0.0F, feeder, 0);
      this.receiver = striker;
      scene.frameTarget = scene.frameCount + 1;
      return 0;
   }

   // ---- play

   /** Every 42 frames of play: the team shape and who marks whom. */
   final void think() {
      this.refreshFormation();
      this.markedPlayer = this.opponent == null ? null : this.opponent.nearestTo(ball.posX, ball.posZ);
   }

   final void update() {
      this.focusTarget = null;
      Actor holder = ball.holder;
      if(this.cardTimer > 0) {
         // A booking holds the frozen scene on the offender for two seconds.
         if(++this.cardTimer > 60) {
            this.cardTimer = 0;
            if(scene.transitionKind == 131072) {
               this.sendOff(scene.playerCar);
            }

            scene.transitionKind = 0;
            scene.unfreeze();
            scene.camera.setTarget(scene.aimTarget != null ? (CarModel)scene.aimTarget : (CarModel)ball);
         }

         return;
      }

      if(scene.transitionKind != 0) {
         return;
      }

      this.playing = scene.active && scene.phase == -1;
      float depth = 4016.0F - ball.posZ * this.direction;
      this.zone = Math.max(0, Math.min(4, (int)(depth * 5.0F / 8032.0F)));
      Actor last = ball.lastToucher;
      this.phaseIndex = last != null && last.team == this ? 1 : 0;
      if(this.cooldown >= 0) {
         --this.cooldown;
      }

      if(holder != null && holder.team != this) {
         ++this.cell;
      } else {
         this.cell = 0;
      }

      if(this.playing) {
         int other = this.opponent == null ? 0 : this.opponent.possessionFrames;
         this.stats.possession = this.possessionFrames * 100 / Math.max(1, this.possessionFrames + other);
      }

      if(this.receiver != null && (holder != null || !ball.moving)) {
         this.receiver = null;
      }

      // the chaser goes for the ball: the holder, the pass receiver or the nearest player
      this.chaser = null;
      this.support = null;
      if(holder != null && holder.team == this) {
         this.chaser = holder;
      } else if(this.receiver != null) {
         this.chaser = this.receiver;
      } else {
         ball.simulateFrames();
         float bx = ball.moving ? ball.trailX[4] : ball.posX;
         float bz = ball.moving ? ball.trailZ[4] : ball.posZ;
         float best = Float.MAX_VALUE;
         float second = Float.MAX_VALUE;
         for(int slot = 0; slot < this.starterCount; ++slot) {
            Actor actor = this.players[slot];
            if(actor.onPitch && actor != this.keeper) {
               float distance = actor.distanceTo(bx, bz);
               if(distance < best) {
                  second = best;
                  this.support = this.chaser;
                  best = distance;
                  this.chaser = actor;
               } else if(distance < second) {
                  second = distance;
                  this.support = actor;
               }
            }
         }
      }

      if(this.human) {
         Actor current = Actor.controlled;
         if(current == null || !current.onPitch || current == this.keeper && !current.hasBall() && this.restartTaker != current) {
            this.switchPlayer();
         } else if(this.switchDelay > 0) {
            --this.switchDelay;
         } else if(holder != current && this.chaser != null && this.chaser != current && this.restartTaker == null && this.receiver == null && current.x > 700.0F && this.chaser.x < current.x - 300.0F) {
            // the human follows the play: the player nearest the ball takes over (a pass's
            // receiver runs to meet it first and is selected when he takes it)
            this.select(this.chaser);
            this.switchDelay = 30;
         }

         this.activePlayer = Actor.controlled;
      } else {
         this.activePlayer = this.chaser;
      }

      if(this.playing && scene.frameCount % 8 == 0) {
         this.refreshFormation();
      }

      for(int slot = 0; slot < this.starterCount; ++slot) {
         this.players[slot].update();
      }

      if(this.human) {
         Actor.refreshMarks();
      }
   }

   /** A player of this side got the ball. */
   final void gainBall(Actor actor) {
      this.receiver = null;
      if(this.opponent != null) {
         this.opponent.receiver = null;
      }

      if(this.human && actor != Actor.controlled && actor != this.keeper) {
         this.select(actor);
      }

      if(actor != this.keeper && this.keeper != null) {
         this.keeper.state = 0;
      }
   }

   final void select(Actor actor) {
      Actor.controlled = actor;
      this.focusTarget = actor;
      this.switchDelay = 20;
   }

   /** The human's switch key: the outfield player nearest the ball. */
   final void switchPlayer() {
      Actor next = this.closestOutfield(ball.posX, ball.posZ);
      if(next != null && next != Actor.controlled) {
         this.select(next);
      }
   }

   private Actor closestOutfield(float x, float z) {
      return this.nearestExcept(x, z, this.keeper);
   }

   /** The player of this side on the pitch nearest to (x, z), leaving out skip. */
   private Actor nearestExcept(float x, float z, Actor skip) {
      Actor best = null;
      float nearest = Float.MAX_VALUE;
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor actor = this.players[slot];
         float distance;
         if(actor.onPitch && actor != skip && (distance = actor.distanceTo(x, z)) < nearest) {
            nearest = distance;
            best = actor;
         }
      }

      return best;
   }

   /** Any player of this side nearest to (x, z). */
   final Actor nearestTo(float x, float z) {
      return this.nearestExcept(x, z, null);
   }

   /**
    * The best pass for the holder: forward progress, weighted up by bonus, against distance and
    * the nearest opponent's pressure; null when nobody is worth it.
    */
   final Actor findTarget(Actor from, float bonus) {
      Actor best = null;
      float bestScore = 0.0F;
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor mate = this.players[slot];
         if(mate != from && mate.onPitch && mate != this.keeper) {
            float distance = from.distanceTo(mate.posX, mate.posZ);
            if(distance > 250.0F && distance < 2600.0F) {
               float gain = (from.posZ - mate.posZ) * this.direction;
               Actor mark = this.opponent == null ? null : this.opponent.nearestTo(mate.posX, mate.posZ);
               float space = mark == null ? 800.0F : Math.min(mark.distanceTo(mate.posX, mate.posZ), 800.0F);
               float score = 200.0F + gain * 1.5F * (1.0F + bonus / 50.0F) + space * 0.8F - distance * 0.2F;
               if(score > bestScore) {
                  bestScore = score;
                  best = mate;
               }
            }
         }
      }

      return best;
   }

   /** The team-mate most nearly in the given direction from the player. */
   final Actor mateInDirection(Actor from, float heading) {
      Actor best = null;
      float bestScore = 60.0F;
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor mate = this.players[slot];
         if(mate != from && mate.onPitch) {
            float distance = from.distanceTo(mate.posX, mate.posZ);
            float score = Drawable.angleDelta(heading, from.directionTo(mate.posX, mate.posZ)) + distance * 0.01F;
            if(distance < 3000.0F && score < bestScore) {
               bestScore = score;
               best = mate;
            }
         }
      }

      return best;
   }

   /** The fouled side's free-kick taker: the fouled outfield player, else the nearest one. */
   final Actor findReceiver(Actor fouled, float x, float z) {
      return fouled.onPitch && fouled != this.keeper ? fouled : this.closestOutfield(x, z);
   }

   /**
    * Fills every starter's advance: the distance to the goal line this side attacks (s = 1) or
    * defends (s = -1). Returns the most advanced attacker, or the offside line (second last).
    */
   final Actor nearestPlayer(float s) {
      Actor first = null;
      Actor second = null;
      for(int slot = 0; slot < this.starterCount; ++slot) {
         Actor actor = this.players[slot];
         if(actor.onPitch) {
            actor.advance = 4016.0F + s * actor.posZ * this.direction;
            if(first == null || actor.advance < first.advance) {
               second = first;
               first = actor;
            } else if(second == null || actor.advance < second.advance) {
               second = actor;
            }
         }
      }

      return s > 0.0F || second == null ? first : second;
   }

   /** The outfield player nearest the ball. */
   final Actor closestPlayer() {
      return this.closestOutfield(ball.posX, ball.posZ);
   }

   // ---- line-up changes

   final void swapPlayers(int first, int second) {
      Actor a = this.players[first];
      Actor b = this.players[second];
      this.players[first] = b;
      this.players[second] = a;
      a.slotIndex = second;
      b.slotIndex = first;
      this.refreshFormation();
   }

   /** Brings on the player now listed in the slot, then hands back to the scene. */
   final void substitute(int slot, boolean restoreCamera) {
      Actor old = this.players[slot];
      Actor fresh = this.create(scene.order[slot], slot);
      fresh.placeAt(old.onPitch ? old.posX : -2500.0F, old.onPitch ? old.posZ : 0.0F, old.heading);
      this.players[slot] = fresh;
      this.remove(old);
      ++this.stats.substitutions;
      this.stats.bookedPlayers.addElement(new Integer(old.number));
      scene.replacePlayer(old, fresh);
      if(Actor.controlled == old) {
         Actor.controlled = fresh;
      }

      scene.finishSubstitutions(restoreCamera);
   }

   private void remove(Actor actor) {
      if(actor.hasBall()) {
         actor.releaseBall();
      }

      actor.onPitch = false;
      effects.getPass(0).remove(actor);
      effects.remove(actor);
      if(actor == this.keeper) {
         this.keeper = null;
      }
   }

   /** A red card: the player leaves and can no longer be picked in the line-up. */
   private void sendOff(Actor actor) {
      if(actor != null && actor.onPitch) {
         this.remove(actor);
         if(this == scene.playerTeam) {
            int row = Drawable.indexOf(scene.order, actor.number);
            if(row >= 0) {
               scene.moveToEnd(row);
            }
         }

         if(Actor.controlled == actor) {
            Actor.controlled = null;
         }
      }
   }
}
