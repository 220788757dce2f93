/**
 * One footballer on the pitch: position, heading and running, the ball at the feet, passes,
 * shots, clearances and tackles, the human control of the selected player, and the helpers
 * that the outfield AI (Turret) and the goalkeeper (Target) are built from. Ground axes are x
 * and z (y is height), headings are degrees as the ball uses them: dx = cos, dz = -sin.
 */
public abstract class Actor extends Body {
   static GameContext scene;
   static Car ball;
   static ProgressScreen messages;
   // Pace of the match clock: fatigue per frame scales with it (1 / match length, 0.5 training).
   static float timeFactor = 1.0F;
   // Player sprite palette: 57 base entries, then 32 kit colours of 5 shades each.
   static int[] palette;
   static Actor controlled;
   private static Body marker;
   private static boolean lastPass;
   private static boolean lastShoot;
   private static boolean lastSwitch;

   // Turret's tables: pattern by [zone][engage band][engage row] (0 shadow, 1-2 press, 3 tackle),
   // tackle strength by zone, and the hold window and turn range by position level.
   static byte[][][] attackPatterns;
   static float[] damageScale = new float[]{1.2F, 1.1F, 1.0F, 0.9F, 0.8F};
   static int[] retreatTicks = new int[]{0, 30, 24, 18};
   static float[] retreatRange = new float[]{0.0F, 260.0F, 300.0F, 360.0F};
   static boolean[][] lanePattern;

   /** One animation pose: kind 0 is a free player, length in frames, look the Body pose. */
   static final class Pose {
      final int kind;
      final int length;
      final int look;

      Pose(int kind, int length, int look) {
         this.kind = kind;
         this.length = length;
         this.look = look;
      }
   }

   static final Pose FREE = new Pose(0, 0, 0);
   static final Pose KICK = new Pose(1, 9, 2);
   static final Pose SLIDE = new Pose(2, 18, 3);
   static final Pose FALL = new Pose(3, 30, 3);
   static final Pose DIVE = new Pose(4, 26, 4);
   static final Pose CHEER = new Pose(5, 120, 5);

   Lane team;
   Lane opponents;
   Letter profile;
   Pose pose = FREE;
   // Squad position (index into the club's lineup), also the booked-list key.
   int number;
   int slotIndex;
   int state;
   int foulCount;
   int outCount;
   int passCount;
   int reactionFrame;
   // Distance to a goal line, filled by Lane.nearestPlayer for the offside test.
   float advance;
   int actionDelay;
   // 0 = AI, 1 = walking a route, 2 = standing at its place (set pieces, line-ups).
   int mode;
   // 0 = without the ball, 1 = with it, 2 = holding it for a restart.
   int subMode;
   int ready = 1;
   int recoil;
   int frameCounter;
   int tick;
   int shotType;
   int power;
   boolean busy;
   float bound = 600.0F;
   // Distance to the ball on the ground.
   float x;
   float speed;
   // Direction of the goal this player attacks.
   float goalHeading;
   Actor target;
   Actor lastTarget;
   float homeX;
   float homeZ;
   boolean onPitch;
   int leg;
   private float goalX;
   private float goalZ;
   private float pace;
   private float speedScale = 1.0F;
   private float stamina = 1.0F;
   private int poseTimer;
   private Body shadow = new Body(1, 0.0F, 1);
   private int kickLock;
   private int charge;
   float slideHeading;

   Actor(Letter profile, int slot, int number, Lane lane, Lane other, int type) {
      super(9 + lane.teamIndex * 2 + type, 40.0F, 7);
      this.profile = profile;
      this.slotIndex = slot;
      this.number = number;
      this.team = lane;
      this.opponents = other;
      this.state = 0;
   }

   static void loadAll() {
      // Base palette (skin, hair, boots, outlines) then 32 kit colours in 5 shades each.
      palette = new int[217];
      int[] base = new int[]{0x000000, 0xF0C8A0, 0xC89060, 0x804020, 0x402010, 0xFFFFFF, 0x202020, 0x808080};
      for(int index = 0; index < 57; ++index) {
         palette[index] = base[index & 7];
      }

      int[] hues = new int[]{0xE01010, 0x1030D0, 0xF0F0F0, 0x101010, 0x10A030, 0xF0D010, 0xF08010, 0x8020A0, 0x40A0F0, 0x801020, 0x808080, 0x002060, 0xF080B0, 0x60C060, 0x603010, 0x00A0A0};
      for(int code = 0; code < 32; ++code) {
         int rgb = hues[code & 15];
         for(int shade = 0; shade < 5; ++shade) {
            // shade 2 is the colour itself; code 16..31 is the darker set
            int factor = (code < 16 ? 4 : 3) + shade - 2;
            int red = Math.min(255, (rgb >> 16 & 255) * factor >> 2);
            int green = Math.min(255, (rgb >> 8 & 255) * factor >> 2);
            int blue = Math.min(255, (rgb & 255) * factor >> 2);
            palette[57 + code * 5 + shade] = red << 16 | green << 8 | blue;
         }
      }

      attackPatterns = new byte[5][4][8];
      for(int zone = 0; zone < 5; ++zone) {
         for(int band = 0; band < 4; ++band) {
            for(int row = 0; row < 8; ++row) {
               // Early rows shadow the holder; later ones press, and deep zones tackle sooner.
               attackPatterns[zone][band][row] = (byte)(row < 2 - band / 2 ? 0 : (zone < 2 && row > 3 ? 3 : 1 + (band + row + zone) % 3));
            }
         }
      }

      lanePattern = new boolean[3][16];
      lanePattern[1][15] = lanePattern[2][15] = true;
      marker = new Body(2, 0.0F, 1);
   }

   static void unloadAll() {
      scene = null;
      ball = null;
      messages = null;
      controlled = null;
      marker = null;
      attackPatterns = null;
   }

   /** Puts the marker under the controlled player. */
   static void refreshMarks() {
      if(marker != null) {
         if(controlled != null && controlled.onPitch) {
            marker.posX = controlled.posX;
            marker.posZ = controlled.posZ;
            marker.active = true;
         } else {
            marker.active = false;
         }
      }
   }

   static void addMarker() {
      Lane.effects.add(marker);
   }

   // ---- the per-state entry points of the AI (Turret and Target override them)

   public void updateApproach() {
   }

   public void updateAdvance() {
   }

   public void updateHold() {
   }

   public void updateEngage() {
   }

   public void updateReturn() {
   }

   public void updateRest() {
   }

   public void scanForTarget() {
   }

   /** One AI decision for this frame: picks the state from who has the ball and where. */
   void think() {
      // the AI decides five times a second (the holder ten), staggered by slot; moves carry on in
      // between
      if((scene.frameCount + this.slotIndex) % (this.hasBall() ? 3 : 6) != 0) {
         return;
      }

      if(this.hasBall()) {
         this.subMode = 1;
         if(this.team.zone >= 3 && Math.abs(this.posX) >= 1476.0F && this.recoil > 0 || this.team.zone >= 3 && Math.abs(this.posX) >= 1800.0F) {
            this.updateHold();
         } else {
            this.updateEngage();
         }
      } else {
         this.subMode = 0;
         Actor holder = ball.holder;
         if(this.team.chaser == this) {
            if(holder == null && !ball.moving) {
               this.fire(0, 0.0F, 0.0F);
            } else if(holder != null && holder.team != this.team) {
               this.moveTo(1.0F, holder.posX, holder.posZ, false, false, 0);
            }

            this.updateEngage();
         } else if(holder == null && this.x < 900.0F && this.team.support == this) {
            this.updateReturn();
         } else if(this.team.phaseIndex == 1) {
            this.updateAdvance();
         } else {
            this.updateApproach();
         }
      }
   }

   // ---- per-frame update

   final void update() {
      if(!this.onPitch) {
         return;
      }

      float dx = ball.posX - this.posX;
      float dz = ball.posZ - this.posZ;
      this.x = (float)Math.sqrt(dx * dx + dz * dz);
      this.goalHeading = this.directionTo(0.0F, -4016.0F * this.team.direction);
      if(this.actionDelay > 0) {
         --this.actionDelay;
      }

      if(this.kickLock > 0) {
         --this.kickLock;
      }

      if(this.poseTimer > 0 && --this.poseTimer == 0) {
         this.pose = FREE;
         this.ready = 1;
      }

      if(this.pose == SLIDE || this.pose == DIVE) {
         this.slideStep();
      } else if(this.pose.kind == 0 || this.pose == CHEER) {
         if(this.mode == 0 && this.team.restartTaker == null && (this.opponents == null || this.opponents.restartTaker == null) || this.team.restartTaker == this) {
            if(this.team.restartTaker == this) {
               this.takeRestart();
            } else if(this == controlled && this.team.human) {
               this.humanControl();
            } else {
               this.think();
            }
         } else if(this.mode == 1) {
            this.walkRoute();
         } else if(this.mode == 2 || this.mode == 0) {
            this.moveTo(0.7F, this.homeX, this.homeZ, false, true, 0);
         }

         this.step();
      } else {
         this.speed = 0.0F;
      }

      if(this.hasBall()) {
         ++this.frameCounter;
         this.dribble();
      } else if(this.kickLock == 0 && ball.holder == null && this.mode != 1) {
         this.watchBall();
      }

      if(scene.phase == -1) {
         scene.clampPosition(this);
      }

      this.applyHeading(this.heading);
      // running alternates the two stride sprites (1 and 6)
      this.setPose(this.pose == FREE && this.speed > 1.0F ? (scene.frameCount + this.slotIndex) / 4 % 2 * 5 + 1 : this.pose.look);
   }

   /** Runs toward the goal point set by moveTo, turning at a limited rate. */
   private void step() {
      float dx = this.goalX - this.posX;
      float dz = this.goalZ - this.posZ;
      float distance = (float)Math.sqrt(dx * dx + dz * dz);
      if(this.pace > 0.0F && distance > 14.0F) {
         float want = angle(dx, -dz);
         float turn = angleDelta(this.heading, want);
         float rate = this.hasBall() ? 14.0F : 24.0F;
         if(turn <= rate) {
            this.heading = want;
         } else {
            float side = (want - this.heading + 360.0F) % 360.0F;
            this.heading = (this.heading + (side < 180.0F ? rate : -rate) + 360.0F) % 360.0F;
         }

         float top = (13.0F + (this.profile.attributes[0] & 255) * 0.035F) * this.speedScale * this.pace * (0.7F + 0.3F * this.stamina);
         if(this.hasBall()) {
            top *= 1.1F;
         }

         // Slows down while turning hard, and never overshoots the point.
         float velocity = Math.min(distance, top * (turn > 90.0F ? 0.4F : 1.0F));
         float radians = this.heading * 0.017453292F;
         this.posX += (float)Math.cos(radians) * velocity;
         this.posZ -= (float)Math.sin(radians) * velocity;
         this.speed = velocity;
         this.stamina = Math.max(0.0F, this.stamina - velocity * timeFactor * 2.0E-5F);
      } else {
         this.speed = 0.0F;
         this.pace = 0.0F;
         this.stamina = Math.min(1.0F, this.stamina + timeFactor * 0.002F);
      }
   }

   private void slideStep() {
      float radians = this.slideHeading * 0.017453292F;
      float velocity = this.poseTimer * (this.pose == DIVE ? 0.9F : 1.6F);
      this.posX += (float)Math.cos(radians) * velocity;
      this.posZ -= (float)Math.sin(radians) * velocity;
      this.speed = velocity;
      Actor holder = ball.holder;
      if(this.pose == DIVE) {
         return;
      }

      if(holder != null && holder.team != this.team && holder.distanceTo(this.posX, this.posZ) < 70.0F && this.poseTimer > 4) {
         this.reactionFrame = angleDelta(this.slideHeading, holder.heading) < 70.0F ? scene.frameCount + 1 : 0;
         this.winBall(holder, 1, 230);
         this.poseTimer = 4;
      } else if(holder == null && ball.posY < 60.0F && this.x < 60.0F) {
         ball.launch(this.slideHeading, 0.0F, 30.0F, 0.0F, this, 0);
         this.kickLock = 8;
      }
   }

   final void setPoseFor(Pose next) {
      this.pose = next;
      this.poseTimer = next.length;
      this.ready = next.kind == 0 ? 1 : 0;
   }

   final float distanceTo(float px, float pz) {
      float dx = px - this.posX;
      float dz = pz - this.posZ;
      return (float)Math.sqrt(dx * dx + dz * dz);
   }

   /** Pass 0 draws the shadow under the player. */
   void drawShadow(int frame) {
      this.shadow.posX = this.posX;
      this.shadow.posZ = this.posZ;
      this.shadow.attachTo(null, false);
      this.shadow.refresh();
   }

   final boolean hasBall() {
      return ball.holder == this;
   }

   /** Direction from this player to a point. */
   final float directionTo(float px, float pz) {
      return angle(px - this.posX, this.posZ - pz);
   }

   // ---- the ball

   /** A free player touches a free ball in reach of the feet. */
   void watchBall() {
      if(this.pose.kind == 0 && ball.posY < 110.0F && this.x < 46.0F + Math.min(ball.speed, 30.0F)) {
         this.touchBall();
      }
   }

   /** A touch on a free ball: a first-time shot when the human holds the shot key, else control. */
   void touchBall() {
      if(this == controlled && this.team.human && this.shootHeld() && ball.moving) {
         this.shoot(1.0F);
         return;
      }

      this.takeBall();
   }

   final void takeBall() {
      if(scene.phase == -1) {
         scene.onCarIdle(this);
      }

      if(ball.lastToucher != this) {
         ball.currentTarget = ball.lastToucher;
      }

      ball.lastToucher = this;
      ball.holder = this;
      ball.stop();
      this.subMode = 1;
      this.frameCounter = 0;
      this.recoil = 0;
      this.busy = false;
      this.team.gainBall(this);
   }

   /** Keeps the ball at the feet, a step ahead. */
   private void dribble() {
      float radians = this.heading * 0.017453292F;
      float reach = 34.0F + this.speed;
      ball.setPosition(this.posX + (float)Math.cos(radians) * reach, 0.0F, this.posZ - (float)Math.sin(radians) * reach);
   }

   final void releaseBall() {
      if(ball.holder == this) {
         ball.holder = null;
      }

      this.subMode = 0;
      this.kickLock = 10;
      this.frameCounter = 0;
   }

   /** Kicks the ball: the direction, the lift angle, the launch speed and the curl. */
   final void kick(float direction, float lift, float strength, float curl, int kind) {
      this.releaseBall();
      this.heading = direction;
      this.setPoseFor(KICK);
      ball.setPosition(ball.posX, Math.max(ball.posY, 0.0F), ball.posZ);
      ball.launch(direction, lift, strength, curl, this, kind);
      this.team.cooldown = -1;
      if(this.team.restartTaker == this) {
         this.team.restartTaker = null;
         this.team.blocker = null;
         scene.camera.setTarget(ball);
         // the stoppage is over: substitutions wait for the next one
         scene.activate();
         if(this.team.restartPhase >= 2 && this.team.restartPhase <= 7) {
            scene.onRelease(this.team.restartShot ? 0 : 1);
         }
      }
   }

   /** A pass along the ground (or lofted when far) to a team-mate. */
   final void passTo(Actor mate) {
      float leadX = mate.posX;
      float leadZ = mate.posZ;
      if(mate.speed > 2.0F) {
         float radians = mate.heading * 0.017453292F;
         leadX += (float)Math.cos(radians) * 160.0F;
         leadZ -= (float)Math.sin(radians) * 160.0F;
      }

      float distance = this.distanceTo(leadX, leadZ);
      float skill = 1.0F - (this.profile.attributes[2] & 255) / 255.0F;
      float direction = this.directionTo(leadX, leadZ) + this.team.random(-6.0F, 6.0F) * skill;
      boolean lofted = distance > 1500.0F || this.blocked(mate);
      ++this.passCount;
      this.lastTarget = this.target = mate;
      mate.receiving();
      this.kick(direction, lofted ? 32.0F : 0.0F, distance / (lofted ? 13.0F : 14.0F) + 6.0F, 0.0F, 0);
      if(scene.phase == -1) {
         scene.checkOffside(this);
      }
   }

   /** A shot at the goal this player attacks; strength 0..1. */
   final void shoot(float strength) {
      float goalZ = -4016.0F * this.team.direction;
      float skill = (this.profile.attributes[1] & 255) / 255.0F;
      float aimX = (random(2) == 0 ? -1 : 1) * (150.0F + 120.0F * skill);
      float direction;
      if(this == controlled && this.team.human && (GameState.keyLeft || GameState.keyRight || GameState.keyUp || GameState.keyDown)) {
         // the human aims with the running direction, pulled toward the goal
         direction = this.heading;
         float goalDirection = this.directionTo(aimX, goalZ);
         if(angleDelta(direction, goalDirection) < 50.0F) {
            direction = (direction + goalDirection + (Math.abs(direction - goalDirection) > 180.0F ? 360.0F : 0.0F)) * 0.5F % 360.0F;
         }
      } else {
         direction = this.directionTo(aimX, goalZ) + this.team.random(-9.0F, 9.0F) * (1.2F - skill);
      }

      float distance = this.distanceTo(aimX, goalZ);
      this.shotType = distance < 1400.0F ? 0 : 1;
      ++this.team.stats.shots;
      // on target when the line through the goal mouth passes between the posts
      float radians = direction * 0.017453292F;
      float cos = (float)Math.cos(radians);
      float sin = -(float)Math.sin(radians);
      if(sin * (goalZ - this.posZ) > 0.0F) {
         float atLine = this.posX + cos * (goalZ - this.posZ) / sin;
         if(Math.abs(atLine) < 330.0F) {
            ++this.team.stats.shotsOnTarget;
         }
      }

      this.team.restartShot = true;
      this.kick(direction, 4.0F + distance * 0.003F + this.team.random(0.0F, 5.0F), Math.min(120.0F + distance * 0.025F, 200.0F) * (0.75F + 0.25F * strength), this.team.random(-6.0F, 6.0F), 0);
   }

   /** A long kick upfield, away from danger. */
   final void clear() {
      float direction = this.directionTo(this.posX * 0.5F + this.team.random(-900.0F, 900.0F), -this.team.direction * 2000.0F);
      this.kick(direction, 30.0F, 120.0F + this.team.random(0.0F, 30.0F), 0.0F, 0);
   }

   /** Told by a team-mate's pass: run to meet the ball. */
   final void receiving() {
      this.team.receiver = this;
   }

   /** True when an opponent stands near the line of a pass to the mate. */
   private boolean blocked(Actor mate) {
      if(this.opponents == null) {
         return false;
      }

      float dx = mate.posX - this.posX;
      float dz = mate.posZ - this.posZ;
      float length = dx * dx + dz * dz;
      for(int index = 0; index < this.opponents.players.length; ++index) {
         Actor other = this.opponents.players[index];
         if(other.onPitch) {
            float t = ((other.posX - this.posX) * dx + (other.posZ - this.posZ) * dz) / length;
            if(t > 0.1F && t < 0.9F) {
               float px = this.posX + dx * t - other.posX;
               float pz = this.posZ + dz * t - other.posZ;
               if(px * px + pz * pz < 12100.0F) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /** The tackle: takes the ball off the holder and asks the referee whether it was a foul. */
   final void winBall(Actor holder, int level, int strength) {
      holder.releaseBall();
      if(strength > 200 || angleDelta(this.heading, holder.heading) < 60.0F) {
         holder.setPoseFor(FALL);
      }

      Actor.scene.tryLaunch(this, holder, level);
      if(scene.phase == -1 && this.pose.kind == 0) {
         this.takeBall();
      } else if(scene.phase == -1) {
         ball.launch(this.heading, 0.0F, 12.0F, 0.0F, this, 0);
      }
   }

   // ---- the human player

   private boolean passHeld() {
      return this.team.control == 0 ? GameState.keyFire : GameState.keySelect || GameState.keyJump || GameState.keyMap;
   }

   final boolean shootHeld() {
      return this.team.control == 0 ? GameState.keySelect || GameState.keyJump || GameState.keyMap : GameState.keyFire;
   }

   private void humanControl() {
      int across = (GameState.keyRight ? 1 : 0) - (GameState.keyLeft ? 1 : 0);
      int ahead = (GameState.keyUp ? 1 : 0) - (GameState.keyDown ? 1 : 0);
      boolean pass = this.passHeld();
      boolean shot = this.shootHeld();
      boolean passPressed = pass && !lastPass;
      boolean shotReleased = !shot && lastShoot;
      boolean shotPressed = shot && !lastShoot;
      lastPass = pass;
      lastShoot = shot;
      if(across != 0 || ahead != 0) {
         // Screen directions follow the camera yaw: right is (cos, -sin), up is (-sin, -cos).
         float radians = this.team.viewYaw() * 0.017453292F;
         float sin = (float)Math.sin(radians);
         float cos = (float)Math.cos(radians);
         float mx = across * cos - ahead * sin;
         float mz = -(float)across * sin - ahead * cos;
         this.moveTo(1.0F, this.posX + mx * 300.0F, this.posZ + mz * 300.0F, false, false, 0);
      } else {
         this.idle();
      }

      if(this.hasBall()) {
         if(passPressed) {
            Actor mate = this.team.mateInDirection(this, this.heading);
            if(mate == null) {
               mate = this.team.findTarget(this, 20.0F);
            }

            if(mate != null) {
               this.passTo(mate);
            } else {
               this.kick(this.heading, 0.0F, 60.0F, 0.0F, 0);
            }
         } else if(shot) {
            ++this.charge;
            if(this.charge > 24) {
               this.shoot(1.0F);
               this.charge = 0;
            }
         } else if(shotReleased) {
            this.shoot(0.4F + this.charge * 0.025F);
            this.charge = 0;
         }
      } else {
         this.charge = 0;
         Actor holder = ball.holder;
         if(holder != null && holder.team != this.team && this.x < 70.0F && scene.frameCount % 15 == 0) {
            // running into the holder is a standing tackle
            this.standingTackle(8);
         }

         if(passPressed) {
            this.team.switchPlayer();
         } else if(shotPressed && holder != null && holder.team != this.team && this.x < 260.0F) {
            this.slide();
         } else if(shotPressed && holder == null && this.x < 80.0F && ball.posY < 200.0F) {
            this.shoot(0.8F);
         }
      }
   }

   final void slide() {
      this.slideHeading = this.directionTo(ball.posX, ball.posZ);
      this.heading = this.slideHeading;
      this.setPoseFor(SLIDE);
   }

   /** Restarts: the taker waits, then the human aims and kicks, or the CPU picks a kick. */
   private void takeRestart() {
      Lane lane = this.team;
      if(!this.hasBall()) {
         this.takeBall();
      }

      this.subMode = 2;
      if(scene.phase != -1 || lane.restartWait > 0) {
         if(scene.phase == -1) {
            --lane.restartWait;
         }

         return;
      }

      if(lane.human) {
         boolean pass = this.passHeld();
         boolean shot = this.shootHeld();
         boolean passPressed = pass && !lastPass;
         boolean shotPressed = shot && !lastShoot;
         lastPass = pass;
         lastShoot = shot;
         int kind = lane.restartPhase >= 5 && lane.restartPhase <= 7 ? 1 : 0;
         if(lane.restartPhase >= 2 && lane.restartPhase <= 4 || lane.restartPhase == 7) {
            // Free kicks, penalties and corners: the aim arrow turns with left/right, up/down lift
            // it (Effect's yaw is the lift, its pitch plus the camera tilt the ground direction),
            // its sway is the curl and the bar the power; the action key kicks.
            Effect arrow = messages.effect;
            if(arrow == null) {
               messages.attachEffect(lane.restartPhase == 4 ? 2 : lane.restartPhase == 7 ? 3 : 0, 10.0F, 0.0F);
               arrow = messages.effect;
               arrow.startSpin(0.0F, 40.0F, 1.0F);
               arrow.startSway(-12.0F, 12.0F, 0.8F);
               messages.startSwing(110.0F, 2.5F);
               messages.setMode(2);
            }

            this.heading = (this.heading + (GameState.keyLeft ? 1.5F : 0.0F) - (GameState.keyRight ? 1.5F : 0.0F) + 360.0F) % 360.0F;
            arrow.pitch = this.heading - 90.0F - ViewState.current.tilt;
            arrow.animate();
            if(passPressed || shotPressed) {
               float strength = messages.swingValue;
               float curl = arrow.swing;
               messages.stopSwing();
               messages.detachEffect();
               messages.setMode(1);
               lane.restartShot = shotPressed;
               this.kick(this.heading, arrow.yaw, 50.0F + strength * 1.3F, curl * 0.4F, kind);
               if(scene.phase == -1 && kind == 0) {
                  scene.checkOffside(this);
               }
            }

            return;
         }

         // throw-ins, goal kicks, kick-offs: left/right turn, pass to the mate in line or kick long
         if(GameState.keyLeft || GameState.keyUp) {
            this.heading = (this.heading + 3.0F) % 360.0F;
         }

         if(GameState.keyRight || GameState.keyDown) {
            this.heading = (this.heading + 357.0F) % 360.0F;
         }

         if(passPressed) {
            Actor mate = lane.mateInDirection(this, this.heading);
            if(mate != null) {
               this.restartPass(mate);
            } else {
               this.kick(this.heading, 20.0F, 70.0F, 0.0F, kind);
            }
         } else if(shotPressed) {
            this.kick(this.heading, lane.restartPhase == 5 ? 30.0F : 35.0F, lane.restartPhase == 5 ? 70.0F : 140.0F, 0.0F, kind);
         }

         return;
      }

      switch(lane.restartPhase) {
      case 4:
         lane.restartShot = true;
         this.shoot(0.9F);
         break;
      case 2:
         if(this.distanceTo(0.0F, -4016.0F * lane.direction) < 2300.0F) {
            this.shoot(1.0F);
            break;
         }
      default:
         Actor mate = lane.findTarget(this, 0.0F);
         if(mate == null) {
            mate = lane.mateInDirection(this, this.goalHeading);
         }

         if(mate != null) {
            this.restartPass(mate);
         } else {
            this.clear();
         }
      }
   }

   private void restartPass(Actor mate) {
      Lane lane = this.team;
      int phase = lane.restartPhase;
      if(phase == 5) {
         // a throw-in: a short lob, no offside
         lane.receiver = mate;
         this.kick(this.directionTo(mate.posX, mate.posZ), 35.0F, Math.min(this.distanceTo(mate.posX, mate.posZ) / 12.0F + 8.0F, 70.0F), 0.0F, 1);
      } else if(phase == 7) {
         // a corner: a cross into the box
         lane.receiver = mate;
         this.kick(this.directionTo(mate.posX, mate.posZ), 30.0F, this.distanceTo(mate.posX, mate.posZ) / 12.5F + 6.0F, this.team.random(-4.0F, 4.0F), 1);
      } else {
         this.passTo(mate);
      }
   }

   // ---- walking scripts

   private void walkRoute() {
      short[] route = this.team.route;
      if(route != null && this.leg + 1 < route.length && route[this.leg] != Short.MAX_VALUE) {
         float tx = route[this.leg];
         float tz = route[this.leg + 1] + (this.slotIndex - 5) * 40 * this.team.direction;
         this.moveTo(1.0F, tx, tz, false, false, 0);
         if(this.distanceTo(tx, tz) < 60.0F) {
            this.leg += 2;
         }
      } else {
         this.moveTo(1.0F, this.homeX, this.homeZ, false, true, 0);
      }
   }

   final void placeAt(float px, float pz, float facing) {
      this.posX = this.homeX = px;
      this.posZ = this.homeZ = pz;
      this.posY = 0.0F;
      this.heading = facing;
      this.speed = 0.0F;
      this.pace = 0.0F;
      this.pose = FREE;
      this.poseTimer = 0;
      this.subMode = 0;
      this.leg = 0;
   }

   // ---- members the referee reads

   /** True when (x, z) lies inside this player's own penalty area. */
   final boolean inOwnArea(float px, float pz) {
      return Math.abs(px) < 1476.0F && pz * this.team.direction > 2816.0F;
   }

   /** A player running with the ball: a foul on him is a booking. */
   final boolean isBusy() {
      return this.subMode == 1 && this.speed > 15.0F || this.pose.kind == 1;
   }

   // ---- helpers for the AI states

   final void beginCycle() {
      ++this.tick;
      if(this.hasBall()) {
         this.scanForTarget();
      }
   }

   final void endCycle() {
      if(this.hasBall() && this.pace == 0.0F && !this.busy) {
         this.moveAhead(0.7F);
      }
   }

   /** Without the ball: goes for a loose ball or a holder in reach; true when it acted. */
   final boolean checkInterrupt() {
      Actor holder = ball.holder;
      if(holder == null && this.x < 400.0F && ball.posY < 200.0F) {
         this.fire(0, 0.0F, 0.0F);
         return true;
      }

      if(holder != null && holder.team != this.team && this.x < 90.0F) {
         this.standingTackle(6 + random(6));
         return true;
      }

      return false;
   }

   final float ownAngle() {
      return this.heading;
   }

   final float aimDirection() {
      return this.speed > 1.0F ? this.heading : this.goalHeading;
   }

   /** Charges a cross while running down the wing; crosses when full. */
   final boolean updateRecoil() {
      if(this.hasBall()) {
         if(this.recoil >= 256) {
            this.recoil = 0;
            Actor mate = this.team.findTarget(this, 60.0F);
            if(mate != null) {
               this.restartCross(mate);
               return true;
            }
         }

         this.moveTo(0.9F, this.posX, -this.team.direction * 3600.0F, false, false, 0);
      }

      return false;
   }

   private void restartCross(Actor mate) {
      this.lastTarget = this.target = mate;
      mate.receiving();
      this.kick(this.directionTo(mate.posX, mate.posZ), 28.0F, this.distanceTo(mate.posX, mate.posZ) / 12.5F + 6.0F, 0.0F, 0);
      scene.checkOffside(this);
   }

   final byte[] makeMessage(int textId, int playerId) {
      return formatText(textId, population.players[playerId].name);
   }

   /** Runs to its place in the team shape. */
   final void advance(float pace, int spread) {
      this.moveTo(pace, this.homeX, this.homeZ, false, true, spread);
   }

   final void setCooldown(int millis) {
      this.actionDelay = millis * 33 / 1000;
   }

   final void moveTo(float pace, float tx, float tz, boolean sprint, boolean settle, int spread) {
      float edge = this.hasBall() ? 90.0F : 0.0F;
      this.goalX = Math.max(-2480.0F + edge, Math.min(2480.0F - edge, tx));
      this.goalZ = Math.max(-3990.0F + edge, Math.min(3990.0F - edge, tz));
      this.pace = sprint ? pace * 1.15F : pace;
      if(settle && this.distanceTo(tx, tz) < 40.0F) {
         this.pace = 0.0F;
         this.heading = this.directionTo(ball.posX, ball.posZ);
      }
   }

   final void setSpeedScale(float scale) {
      this.speedScale = scale;
   }

   /** A first-time shot at a ball in reach. */
   final boolean tryShoot() {
      if(ball.holder == null && this.x < 90.0F && this.distanceTo(0.0F, -4016.0F * this.team.direction) < 2600.0F) {
         this.shoot(0.9F);
         return true;
      }

      return false;
   }

   /** True when a loose ball can be reached first by this player. */
   final boolean canFire() {
      return ball.holder == null && this.team.chaser == this;
   }

   /** Runs to meet the loose ball where it will be. */
   final void fire(int kind, float offsetX, float offsetZ) {
      ball.simulateFrames();
      int ahead = Math.min(6, (int)(this.x / 60.0F));
      float tx = ball.moving ? ball.trailX[ahead] : ball.posX;
      float tz = ball.moving ? ball.trailZ[ahead] : ball.posZ;
      this.moveTo(kind == 0 ? 1.1F : 1.0F, tx + offsetX, tz + offsetZ, true, false, 0);
   }

   /** With the ball: true when there is room to run at the goal. */
   final boolean canChase() {
      Actor near = this.opponents == null ? null : this.opponents.nearestTo(this.posX, this.posZ - 300.0F * this.team.direction);
      return near == null || near.distanceTo(this.posX, this.posZ) > 350.0F;
   }

   /** Dribbles toward the goal. */
   final void moveAhead(float pace) {
      float tx = this.posX * 0.8F;
      this.moveTo(pace, tx, this.posZ - 400.0F * this.team.direction, false, false, 0);
      this.power = (int)(pace * 10.0F);
   }

   /**
    * Dribbles toward the goal, bending away from the nearest opponent by up to maxTurn degrees
    * as he closes in (a negative maxTurn turns back instead). Returns that opponent's distance,
    * or -1 when he is already at the ball.
    */
   final float turnTo(float pace, float maxTurn) {
      Actor near = this.opponents == null ? null : this.opponents.nearestTo(this.posX, this.posZ);
      float distance = near == null ? 2000.0F : near.distanceTo(this.posX, this.posZ);
      float away = near == null || near.posX < this.posX ? 1.0F : -1.0F;
      if(Math.abs(this.posX) > 1900.0F) {
         away = this.posX > 0.0F ? -1.0F : 1.0F;
      }

      float pressure = Math.max(0.0F, Math.min(1.0F, (700.0F - distance) / 500.0F));
      float offset = maxTurn >= 0.0F ? maxTurn * pressure : 180.0F + maxTurn * (1.0F - pressure);
      // away is +1 to bend toward +x; a larger heading bends toward -x for the side attacking -z
      float direction = (this.goalHeading - away * offset * this.team.direction + 720.0F) % 360.0F;
      float radians = direction * 0.017453292F;
      this.moveTo(pace, this.posX + (float)Math.cos(radians) * 300.0F, this.posZ - (float)Math.sin(radians) * 300.0F, false, false, 0);
      this.power = (int)((1.0F - pressure) * 10.0F);
      return distance < 120.0F ? -1.0F : distance;
   }

   /** 0 pass to the target, 1 shot, 2 clearance; true when the ball was played. */
   final boolean makeAction(int action) {
      if(!this.hasBall()) {
         return false;
      }

      switch(action) {
      case 0:
         Actor mate = this.target != null ? this.target : this.team.findTarget(this, 0.0F);
         if(mate == null) {
            return false;
         }

         this.passTo(mate);
         return true;
      case 1:
         if(this.distanceTo(0.0F, -4016.0F * this.team.direction) > 2800.0F) {
            return this.makeAction(0);
         }

         this.shoot(0.7F + this.team.random(0.0F, 0.3F));
         return true;
      default:
         this.clear();
         return true;
      }
   }

   final void clearTarget() {
      this.target = null;
   }

   /** In the attacking third. */
   final boolean isClose() {
      return this.posZ * this.team.direction < -1400.0F;
   }

   /** Within shooting range of the goal. */
   final boolean inRange() {
      return this.distanceTo(0.0F, -4016.0F * this.team.direction) < 2000.0F;
   }

   /** An opponent is close on either side: better to pass. */
   final boolean isFlanked() {
      Actor near = this.opponents == null ? null : this.opponents.nearestTo(this.posX, this.posZ);
      return near != null && near.distanceTo(this.posX, this.posZ) < 200.0F;
   }

   final int chanceBonus() {
      return (this.profile.attributes[1] & 255) / 16;
   }

   /** A standing tackle of the given strength on the holder in reach. */
   final void standingTackle(int strength) {
      Actor holder = ball.holder;
      // a player who has just got the ball has a moment to play it
      if(holder != null && holder.team != this.team && holder.frameCounter > 12 && this.x < 100.0F) {
         int defence = (this.profile.attributes[3] & 255) + strength * 8;
         int skill = (holder.profile.attributes[0] & 255) + (holder.profile.attributes[2] & 255) / 2;
         this.heading = this.directionTo(ball.posX, ball.posZ);
         this.reactionFrame = angleDelta(this.heading, holder.heading) < 70.0F ? scene.frameCount + 1 : 0;
         if(random(defence + skill * 2 + 1) < defence) {
            this.winBall(holder, 0, strength * 10);
         } else {
            // beaten: he needs a moment to turn
            this.actionDelay = 20;
            if(this.reactionFrame != 0) {
               Actor.scene.tryLaunch(this, holder, 0);
            }
         }
      }
   }

   /** A reckless lunge: a slide that is a foul when it catches the man. */
   final void lunge() {
      this.slide();
   }

   final void idle() {
      this.moveTo(0.0F, this.posX, this.posZ, false, false, 0);
      this.heading = this.directionTo(ball.posX, ball.posZ);
   }

   final float targetDistanceSq() {
      float dx = ball.posX - this.posX;
      float dz = ball.posZ - this.posZ;
      return dx * dx + dz * dz;
   }

   /** The nearest team-mate to the ball's landing point is this player. */
   final boolean hasLine() {
      return this.team.chaser == this || this.team.receiver == this;
   }

   final void onExit() {
      this.speedScale = 1.0F;
      this.power = 0;
   }
}
