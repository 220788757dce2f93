/*
 * Runs one match scene. setupMatch or configureDefault pick the teams and the starting stage; load
 * builds the lanes, ball, camera and overlay and calls setState(10, 0) to start the stage script;
 * unload releases them. update runs each frame: it serves the pause menu and lineup table,
 * advances the clock, steps the stage script when frameCount reaches frameTarget, then ticks the
 * ball, racers and camera, and paint draws the 3D layer, panels and foreground. Rule events reach
 * setState through changeState, which packs a phase into the low 16 bits and a transition kind
 * above them. Lineup edits wait in order, lastOrder, pairs and conflicts until applyPairs and
 * finishSubstitutions apply them.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * skin, board, selectedRow, frameCount, layers and the static population used below are not
 * declared here, so they are inherited.
 */
public final class GameContext extends BaseScene {
   GameHud hud;
   /**
    * Index into population.teams of the team built as racers[0]; load reads it.
    */
   private int firstIndex;
   /**
    * Index into population.teams of the second team, read only outside stage 33.
    */
   private int secondIndex;
   /**
    * Passed unchanged to playerTeam.setControl near the end of load.
    */
   private int variant;
   /**
    * Decides two things in load. When it is 0, the second team gets the random formation and
    * racers[0] becomes playerTeam. Otherwise the first team is restyled and racers[1] is the
    * player's. It is also passed to the first Lane constructor.
    */
   private int sideFlag;
   /**
    * Side value given to the constructor of racers[1].
    */
   private int secondSide;
   /**
    * Match length factor. Actor.timeFactor becomes 1/timeScale, and load derives scale =
    * timeScale*50000/4500 with integer division. So timeScale 9 gives scale 100.0 and inverseScale
    * 0.01, while 5 gives 55.0 rather than 55.55.
    */
   private int timeScale;
   /**
    * Low 16 bits of the last state given to setState. enableControl sets -1, which the rule checks
    * require as open play.
    */
   int phase;
   private int levelSeed;
   /**
    * High 16 bits of the last state. 65536 and 131072 make setState aim the camera at playerCar
    * and freeze. Any nonzero value holds off starting substitutions in update.
    */
   int transitionKind;
   /**
    * Set when the player's team gets a 131072 card in awardFoul, after which buildMenu disables
    * menu item 0. Cleared by enableControl, activate and load.
    */
   private boolean collided;
   /**
    * Per-frame camera.rotate amount during intro stages; its sign is chosen together with the
    * random yaw in setState.
    */
   private float steerAngle;
   /**
    * Frame number at which the current scripted step ends. update acts only on the frame where
    * frameCount equals it exactly.
    */
   int frameTarget;
   StadiumScene stadium;
   Car ball;
   Lane[] racers;
   Lane playerTeam;
   /**
    * Racer index assigned to each end. load sets {1, 0}, swapSlots flips both entries, and
    * aiDecision zones 4 and 5 read entries 1 and 0.
    */
   private int[] slotIndices = new int[2];
   Actor focusTarget;
   EffectLayer engine;
   Camera camera;
   float elapsed;
   private float inverseScale;
   private float scale;
   int progress;
   private int deadline;
   int stage;
   /**
    * The lineup arrangement last applied on the pitch. findSwaps compares order against it, and
    * syncOrder copies order into it.
    */
   private int[] lastOrder;
   /**
    * Permutation of squad rows being edited in the lineup table. order[row] is the squad index
    * shown in that row, and the first starterCount rows are the starters.
    */
   int[] order;
   /**
    * Number of queued substitutions, each a bench player entering a starter slot. conflicts holds
    * two Integers per entry: the slot and the player's previous row.
    */
   int conflictCount;
   /**
    * Number of queued swaps between two starter slots; pairs holds two Integers per swap.
    */
   private int pairCount;
   private Vector conflicts;
   private Vector pairs;
   /**
    * Camera target saved in update when substitutions start, and restored by finishSubstitutions.
    */
   CarModel activeModel;
   /**
    * Index 0 to 2 into cameraAngles and the applyCarModel cases; it appears as the three-way
    * choice of pause menu item 2.
    */
   int difficulty;
   /**
    * Value chosen in the pause menu. resumeRace copies it into difficulty only if it differs.
    */
   private int pendingDifficulty;
   /**
    * Camera yaw per difficulty, used by applyCarModel and by the camera move that ends stages 10
    * and 21.
    */
   private static final float[] cameraAngles = new float[]{45.0F, 90.0F, 0.0F};
   private Target attachedTarget;
   /**
    * Per-level percent chance, read in tryLaunch, that an early reaction goes unpunished. Level 0
    * lets 60 in 100 pass and level 1 lets 30 pass; level 2 is handled before this table is read.
    */
   private static int[] aiTurnThresholds = new int[]{60, 30, 0};
   /**
    * Restart spot set by awardFoul and aiDecision. targetY holds a z coordinate, and the phase 5
    * step copies both values into ball.prevX and ball.prevZ.
    */
   public float targetX;
   public float targetY;
   /**
    * State built by awardFoul. The low 16 bits are the restart kind (2, 3 or 4), and the high bits
    * may carry a 65536 or 131072 card flag.
    */
   private int shotFlags;
   public Actor playerCar;
   public Actor aimTarget;
   /**
    * Set by onRelease(0) while the current kind is 3; it lets aiDecision zones 4 and 5 choose
    * phase 6. Cleared by clearPending, onCarIdle and those two zones.
    */
   private boolean brakeLatched;
   /**
    * Set by every onRelease; onCarIdle consumes it to decide whether to award a foul.
    */
   private boolean releaseFlag;
   public boolean active;
   public boolean finishing;
   public boolean pendingRestart;
   /**
    * Points gathered from fouls and restarts; computeScore converts them and empties it.
    */
   private int scoreAccum;
   Actor pendingTarget;
   int aimCorrection;
   /**
    * Last stage of the current scripted block. Pressing the action key jumps here, and stages 10
    * and 21 continue at returnStage + 1.
    */
   private int returnStage;
   /**
    * Team index handed to setState(9, ...) for the next kickoff; phase 8 sets it to the other
    * side.
    */
   private int slot;
   /**
    * Number of rows the lineup table lets the user pick. It starts at population.size, and
    * moveToEnd lowers it.
    */
   private int laneCount;
   /**
    * Index into disabledCounts in buildMenu: 0 disables no items, 1 disables the first two and 2
    * the first three.
    */
   private int lapMode;
   private boolean paused;
   /**
    * Shared y coordinate. paint draws the formation picture and drawTactics at x 191, y score.
    */
   public static int score = 0;
   private NinePatch menuPanel;
   ProgressScreen overlay;

   /**
    * Stores the settings for a two-team match before load. Stage 0 makes load start the full intro
    * script. A timeScale of 2 gives Actor.timeFactor 0.5.
    */
   public final void setupMatch(int first, int second, int side, int otherSide, int variant, int timeScale, int difficulty, int seed) {
      this.firstIndex = first;
      this.secondIndex = second;
      this.sideFlag = side;
      this.secondSide = otherSide;
      this.timeScale = timeScale;
      this.difficulty = difficulty;
      this.paused = false;
      this.variant = variant;
      this.levelSeed = seed;
      Actor.timeFactor = 1.0F / timeScale;
      this.stage = 0;
   }

   /**
    * Prepares single-team mode. Stage 33 makes load build one lane, makes update skip the clock,
    * and sends phase 10 straight to a kickoff. sideFlag 0 keeps racers[0], the only lane, as the
    * player team.
    */
   public final void configureDefault(int first, int difficulty, int seed) {
      this.firstIndex = first;
      this.variant = 0;
      this.sideFlag = 0;
      this.difficulty = difficulty;
      this.levelSeed = seed;
      this.paused = false;
      Actor.timeFactor = 0.5F;
      this.stage = 33;
   }

   /**
    * Enters the closing script. setState for phase 10 at stage 24 sets lapMode 2 and returnStage
    * 31, and stage 31 exits the scene.
    */
   public final void startCountdown() {
      this.stage = 24;
      this.changeState(10, 0);
   }

   /**
    * Fills in goals for a match that is not played out. Each bonus is (average - 175)/15, floored
    * at 0, with the first team's average raised by 10% first; averages of 250 give bonuses of 6
    * and 5. Each side's goals are the larger of two random draws against its bonus.
    */
   public static void computeScores(int firstTeam, int secondTeam, ScoreBoard first, ScoreBoard second) {
      int firstBonus = Math.max((population.teams[firstTeam].averageScore() * 110 / 100 - 175) / 15, 0);
      int secondBonus = Math.max((population.teams[secondTeam].averageScore() - 175) / 15, 0);
      first.goals = Math.max(random(firstBonus), random(firstBonus));
      second.goals = Math.max(random(secondBonus), random(secondBonus));
   }

   /**
    * Starts from the identity lineup with both counts cleared; lastOrder matches order, so nothing
    * is pending.
    */
   private void initOrder() {
      this.conflictCount = 0;
      this.pairCount = 0;
      this.conflicts = new Vector();
      this.pairs = new Vector();
      this.laneCount = population.size;
      this.lastOrder = new int[this.laneCount];
      this.order = new int[this.laneCount];

      for(int index = 0; index < this.laneCount; ++index) {
         this.order[index] = index;
      }

      this.syncOrder();
   }

   /**
    * Swaps two lineup rows and rebuilds the pending lists for the whole starter range from
    * scratch. A starter slot whose player was already a starter becomes a pair, and mirror pairs
    * are kept once; a slot filled from the bench becomes a conflict. For example, with 11 starters
    * and an identity lastOrder, swapping rows 2 and 5 records only pair (2, 5), and swapping rows
    * 0 and 12 records conflict (0, 12). Returns true when the change is accepted.
    */
   private boolean findSwaps(int from, int to) {
      swap(this.order, from, to);
      this.conflictCount = 0;
      this.pairCount = 0;
      this.conflicts.removeAllElements();
      this.pairs.removeAllElements();

      nextSlot:
      for(int slotIndex = 0; slotIndex < this.playerTeam.starterCount; ++slotIndex) {
         if(this.lastOrder[slotIndex] != this.order[slotIndex]) {
            // Row the player held when the lineup was last applied.
            int previous = indexOf(this.lastOrder, this.order[slotIndex]);
            if(previous < this.playerTeam.starterCount) {
               int size = this.pairs.size();

               // Pairs are stored as (slot, previous), so the mirror of this slot's move is stored
               // as (previous, slot).
               for(int pair = 0; pair < size; pair += 2) {
                  if(((Integer)this.pairs.elementAt(pair)).intValue() == previous && ((Integer)this.pairs.elementAt(pair + 1)).intValue() == slotIndex) {
                     continue nextSlot;
                  }
               }

               ++this.pairCount;
               this.pairs.addElement(new Integer(slotIndex));
               this.pairs.addElement(new Integer(previous));
            } else {
               // The limit is 3 minus the substitutions already used, so after one substitution a
               // third bench entry is refused. The nested call also rebuilds the lists for the
               // restored order before false is returned.
               if(this.conflictCount >= 3 - this.playerTeam.stats.substitutions) {
                  // too many substitutions: swap back and reject
                  this.findSwaps(from, to);
                  return false;
               }

               ++this.conflictCount;
               this.conflicts.addElement(new Integer(slotIndex));
               this.conflicts.addElement(new Integer(previous));
            }
         }
      }

      return true;
   }

   /**
    * Removes order[index], shifts the rest left and puts the removed entry last. It then marks the
    * result as applied and shrinks laneCount, so that row can no longer be picked. With order [a,
    * b, c, d] and index 1, order becomes [a, c, d, b] and laneCount drops by one.
    */
   public final void moveToEnd(int index) {
      int length = this.order.length;
      int moved = this.order[index];
      System.arraycopy(this.order, index + 1, this.order, index, length - index - 1);
      this.order[length - 1] = moved;
      this.syncOrder();
      --this.laneCount;
   }

   private void syncOrder() {
      System.arraycopy(this.order, 0, this.lastOrder, 0, this.order.length);
   }

   /**
    * Carries out queued starter swaps, walking backwards so that removing a pair does not shift
    * pairs not yet visited. A pair touching the active player's slot is kept and retried on a
    * later frame, since update calls this while pairCount > 0. Each applied swap is mirrored into
    * lastOrder.
    */
   private void applyPairs() {
      int busySlot = -1;
      Actor current = this.playerTeam.activePlayer;
      if(current != null) {
         busySlot = current.slotIndex;
      }

      // (pairCount - 1) << 1 is the position of the last pair's first Integer; removing at the
      // same index twice drops both of its Integers.
      for(int index = this.pairCount - 1 << 1; index >= 0; index -= 2) {
         int first = ((Integer)this.pairs.elementAt(index)).intValue();
         int second = ((Integer)this.pairs.elementAt(index + 1)).intValue();
         if(busySlot != first && busySlot != second) {
            this.playerTeam.swapPlayers(first, second);
            swap(this.lastOrder, first, second);
            --this.pairCount;
            this.pairs.removeElementAt(index);
            this.pairs.removeElementAt(index);
         }
      }

   }

   /**
    * Redirects every scene reference from a car leaving the pitch to its replacement. The ball's
    * holder and last toucher are cleared rather than moved to the newcomer.
    */
   public final void replacePlayer(Actor oldCar, Actor newCar) {
      if(this.playerCar == oldCar) {
         this.playerCar = newCar;
      }

      if(this.aimTarget == oldCar) {
         this.aimTarget = newCar;
      }

      if(this.pendingTarget == oldCar) {
         this.pendingTarget = newCar;
      }

      if(this.playerTeam.activePlayer == oldCar) {
         this.playerTeam.activePlayer = newCar;
      }

      if(this.playerTeam.markedPlayer == oldCar) {
         this.playerTeam.markedPlayer = newCar;
      }

      if(this.focusTarget == oldCar) {
         this.focusTarget = newCar;
      }

      if(this.ball.holder == oldCar) {
         this.ball.holder = null;
      }

      if(this.ball.lastToucher == oldCar) {
         this.ball.lastToucher = null;
      }

      Actor.refreshMarks();
   }

   /**
    * While entries remain, each call takes the first queued substitution, removes its two Integers
    * and hands the slot to playerTeam.substitute; the test decrements conflictCount as it checks
    * it. Otherwise it ends the sequence: it clears the flags, restores the saved camera target,
    * unfreezes, steps frameCount back by one, refreshes the formation and returns the overlay to
    * mode 0.
    */
   public final void finishSubstitutions(boolean restoreCamera) {
      if(this.conflictCount-- > 0) {
         int slotIndex = ((Integer)this.conflicts.elementAt(0)).intValue();
         this.conflicts.removeElementAt(0);
         this.conflicts.removeElementAt(0);
         this.playerTeam.substitute(slotIndex, restoreCamera);
         return;
      }

      this.finishing = false;
      this.pendingRestart = false;
      this.camera.setTarget(this.activeModel);
      if(restoreCamera) {
         this.resetCamera();
      }

      this.activeModel = null;
      this.unfreeze();
      --this.frameCount;
      this.playerTeam.refreshFormation();
      this.overlay.setMode(0);
   }

   /**
    * Sets pitch -20 and a yaw of 45, 90 or 0 by difficulty, then the orbit around model with
    * bounds chosen per difficulty. Only difficulty 0 passes true as the last argument.
    */
   private void applyCarModel(CarModel model) {
      this.camera.setPitch(-20.0F);
      this.camera.setYaw(cameraAngles[this.difficulty]);
      switch(this.difficulty) {
      case 0:
         this.camera.setOrbit(model, 4242.64F, 1500.0F, 5.94F, 181.81818F, 2130.0F, 2115.0F, 2980.0F, 4495.0F, true);
         break;
      case 1:
         this.camera.setOrbit(model, 4242.64F, 1500.0F, 5.94F, 181.81818F, 2904.0F, -400.0F, 3316.0F, 4816.0F, false);
         break;
      case 2:
         this.camera.setOrbit(model, 4242.64F, 1500.0F, 5.94F, 181.81818F, -400.0F, 3600.0F, 3316.0F, 4300.0F, false);
      }

   }

   /**
    * Per-frame driver, and the order of its steps matters. Menus and the lineup table run first,
    * then the pause toggle. If not paused, it then runs the clock, the stage script, the
    * frame-target step and pending lineup changes, and finally the ball, racers, camera and effect
    * layer.
    */
   public final void update() {
      int redraw = 0;
      if(this.skin != null) {
         // skin.index 0 is the pause menu built by buildMenu; its result picks the next screen.
         switch(this.skin.index) {
         case 0:
            switch(this.skin.update()) {
            // Opens the lineup table in mode 9.
            case 0:
               this.clearPanels();
               this.setMode(9);
               System.gc();
               TableView.configure(glyphFont.lineHeight(), glyphFont.lineHeight(), this.tableStyle, this.tableHighlight);
               this.selectedRow = -1;
               this.board = new TableView(this);
               this.buildLayout();
               // The panel is the table width plus 76, capped at 204, and centred; for a 320 by
               // 240 view and width 204, left is 58 and top is 24.
               int panelWidth = Math.min(this.board.contentWidth + 76, 204);
               int left = this.viewWidth - panelWidth >> 1;
               int top = this.viewHeight - 192 >> 1;
               this.setBounds(left, top, panelWidth, 192);
               // The last four numbers mark the panel's inner area: 38 in, 56 down, 76 narrower
               // and 114 tall. This matches the board bounds set next, since 192 - 56 - 22 = 114.
               // (panelWidth << 3) / 10 is 80% of the width.
               this.menuPanel = new NinePatch(left, top, panelWidth, 192, loadText(8), (panelWidth << 3) / 10, -1207957488, 536872976, 38, 56, panelWidth - 76, 114);
               this.board.setBounds(this.originX + 38, this.originY + 56, this.width - 76, this.height - 56 - 22);
               this.board.layout();
               this.board.setCursor(0);
               // The panel's first sprite shows the shirt number of the player in row 0.
               this.updateFocus(this.playerTeam.squad.lineup[this.order[0]]);
               break;
            // Opens panel 7 in mode 10 and draws the lineup at score's y.
            case 1:
               this.clearPanels();
               this.setMode(10);
               System.gc();
               this.loadImages(11, 12);
               this.showPanel(7);
               // createPanel(7) sets score to the picture's centre y in the panel; the panel's y
               // makes it a screen y.
               score += this.menuPanel.originY;
               this.drawLineup(1, 103, score, -5, 0);
               break;
            // Result 3 resumes play; result 4 resumes and then leaves the scene with hud.stepIndex
            // 1.
            case 3:
               this.resumeRace();
               break;
            case 4:
               this.resumeRace();
               this.hud.stepIndex = 1;
               this.exitScene();
               return;
            default:
               break;
            }
            break;
         // skin.index 1 is the list whose selection onEvent writes to the formation; any
         // non-negative result closes it.
         case 1:
            if(this.skin.update() >= 0) {
               this.resumeRace();
            }
            break;
         default:
            break;
         }

         redraw = 1;
      }

      if(this.board != null) {
         int picked = this.board.update();
         // Picks beyond laneCount are ignored, and so are picks while swaps or substitutions are
         // still queued; a new pick cannot rebuild the lists under pending changes.
         if(picked >= 0 && picked < this.laneCount && this.conflictCount < 1 && this.pairCount < 1) {
            if(this.selectedRow >= 0) {
               int firstPlayer = this.order[this.selectedRow];
               int secondPlayer = this.order[picked];
               // Two players may swap only when positionCompatible allows their pair of positions;
               // picking the same row twice clears the mark.
               if(positionCompatible[this.playerTeam.squad.getPlayer(firstPlayer).level][this.playerTeam.squad.getPlayer(secondPlayer).level]) {
                  if(this.selectedRow != picked) {
                     // Locked players cannot move. If findSwaps refuses, the mark stays so the
                     // user can pick again.
                     if(!this.playerTeam.stats.isLocked(firstPlayer) && !this.playerTeam.stats.isLocked(secondPlayer) && this.findSwaps(this.selectedRow, picked)) {
                        this.board.swapRows(this.selectedRow, picked);
                        this.board.setCursor(picked);
                        this.updateFocus(this.playerTeam.squad.lineup[this.order[picked]]);
                        this.board.unmark(this.selectedRow);
                        this.selectedRow = -1;
                     }
                  } else {
                     this.board.unmark(this.selectedRow);
                     this.selectedRow = -1;
                  }
               }
            } else {
               // A first pick only marks the row.
               this.selectedRow = picked;
               this.board.mark(this.selectedRow);
            }
         }

         redraw = 1;
      }

      // Repaints the whole view after menu or table activity.
      if(redraw != 0) {
         app.repaintRegion(this.viewX, this.viewY, this.viewX + this.viewWidth, this.viewY + this.viewHeight);
      }

      // Soft right toggles the pause menu; the key flag is cleared so that one press acts once.
      if(GameState.keySoftRight) {
         GameState.keySoftRight = false;
         this.paused = !this.paused;
         if(this.paused) {
            this.buildMenu();
         } else {
            this.resumeRace();
         }
      }

      if(!this.paused) {
         // Stage 33 keeps no match clock.
         if(this.stage != 33) {
            this.advanceTimer();
         }

         int points;
         switch(this.stage) {
         // These intro stages turn the camera each frame, then fall through to the skip check
         // shared with the other scripted stages.
         case 0:
         case 1:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
            this.camera.rotate(this.steerAngle);
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 13:
         case 20:
         case 21:
         case 24:
            // Skipping jumps to returnStage and sets frameTarget to the current frame, so the
            // frame-target step below fires in this same update. From stage 3, for example, stage
            // becomes 10, and that step moves on to stage 11 and a kickoff.
            if(GameState.consumeAction()) {
               this.menuPanel = null;
               this.stage = this.returnStage;
               this.frameTarget = this.frameCount;
            }
            break;
         // Once progress reaches 45, computeScore's points are added to 45 to give the deadline,
         // and the overlay shows them.
         case 11:
            if(this.progress >= 45) {
               points = this.computeScore();
               this.deadline = points + 45;
               this.overlay.queueClips(new byte[][]{loadText(91), formatText(92, this.toBytes("" + points))}, new short[]{1, 1}, 1);
               this.overlay.caption = loadText(46);
               this.stage = 12;
            }
            break;
         case 12:
            // When progress reaches the deadline, it plays two effects and queues sound if sound
            // exists. It then clears the caption and enters stage 13 through changeState, which
            // starts the next scripted block.
            if(this.progress >= this.deadline) {
               if(GameState.sound != null) {
                  GameState.sound.stop();
                  this.playEffect(8, 6);
                  this.playEffect(8, 13);
                  GameState.sound.queue(2, 0, 33);
               }

               this.overlay.caption = null;
               this.stage = 13;
               this.changeState(10, 0);
            }
            break;
         // Stages 22 and 23 repeat stages 11 and 12 at 90, ending with startCountdown instead of
         // stage 13.
         case 22:
            if(this.progress >= 90) {
               points = this.computeScore();
               this.deadline = points + 90;
               this.overlay.queueClips(new byte[][]{loadText(91), formatText(92, this.toBytes("" + points))}, new short[]{1, 1}, 1);
               this.overlay.caption = loadText(46);
               this.stage = 23;
            }
            break;
         case 23:
            if(this.progress >= this.deadline) {
               if(GameState.sound != null) {
                  GameState.sound.stop();
                  this.playEffect(8, 6);
                  this.playEffect(8, 13);
                  GameState.sound.queue(2, 0, 33);
               }

               this.overlay.caption = null;
               this.startCountdown();
            }
            break;
         // Single-team mode restarts from the centre once the ball stops.
         case 33:
            if(!this.ball.moving) {
               this.racers[0].resetPositions();
               this.setState(9, 0);
            }
         }

         // End of a scripted step. Phases 2, 3, 4, 6, 7 and 9 hand control back. Phase 5 also
         // copies the restart spot into the ball's previous position, and phase 8 leads to a
         // kickoff by slot.
         if(this.frameCount == this.frameTarget) {
            this.overlay.resetSequence();
            switch(this.phase) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
               this.enableControl();
               break;
            case 5:
               this.enableControl();
               this.ball.prevX = this.targetX;
               this.ball.prevZ = this.targetY;
               break;
            case 8:
               this.setState(9, this.slot);
               break;
            // In phase 10, most stages advance by one and rerun setState for the new stage. Stages
            // 10 and 21 end their blocks: play resumes at returnStage + 1 (11 or 22) with elapsed
            // reset to 0 and a kickoff. Stage 31 leaves the scene.
            case 10:
               switch(this.stage) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 13:
               case 14:
               case 15:
               case 16:
               case 17:
               case 18:
               case 19:
               case 20:
               case 24:
               case 25:
               case 26:
               case 27:
               case 28:
               case 29:
               case 30:
                  ++this.stage;
                  this.setState(this.phase, 0);
                  break;
               case 10:
               case 21:
                  this.stage = this.returnStage + 1;
                  this.updateVariant();
                  this.elapsed = 0.0F;
                  this.overlay.scoreVisible = true;
                  this.setState(9, this.slot);
                  break;
               case 31:
                  this.hud.stepIndex = 0;
                  this.exitScene();
                  return;
               }
            }
         }

         // Queued substitutions start only when a restart was requested, none are already running,
         // at least one is queued and no transition kind is set. Play then freezes, the camera
         // target is saved, the applied lineup is synced and the first substitution begins.
         if(this.pendingRestart && !this.finishing && this.conflictCount > 0 && this.transitionKind == 0) {
            this.finishing = true;
            this.pendingRestart = false;
            this.freeze();
            this.activeModel = this.camera.target;
            this.syncOrder();
            this.overlay.show(loadText(95), 2, 10);
            this.finishSubstitutions(false);
         }

         if(this.pairCount > 0) {
            this.applyPairs();
         }

         this.ball.tick();
         // The racers' think step runs only on every 42nd frame while play is active; their update
         // runs every frame.
         boolean think = this.frameCount % 42 == 0 && this.active;

         for(int index = 0; index < this.racers.length; ++index) {
            if(think) {
               this.racers[index].think();
            }

            this.racers[index].update();
         }

         this.ball.update();
         // Zoom is set only while no camera animation runs. When following the ball, zoom = (2.2e7
         // - (x² + z²)) / 1.65e7, floored at 1.15. That is about 1.33 at the centre and 1.15 from
         // a distance of about 1739 outwards.
         if(this.camera.animationFrames == 0) {
            if(this.camera.target instanceof Actor) {
               this.camera.setZoom(0.8F);
            } else if(this.camera.target == this.ball && this.phase != 10) {
               // In open play with the ball unheld, the camera recentres on it.
               if(this.phase == -1 && this.ball.holder == null) {
                  this.camera.recenter();
               }

               float zoom = (2.2E7F - (this.ball.posX * this.ball.posX + this.ball.posZ * this.ball.posZ)) / 1.65E7F;
               if(zoom < 1.15F) {
                  zoom = 1.15F;
               }

               this.camera.setZoom(zoom);
            }
         }

         // The effect layer's controller ticks, the root commits, and the layer's view area is
         // repainted.
         this.engine.controller.tick();
         EffectLayer.root.commit();
         EffectLayer.app.repaintRegion(EffectLayer.viewX, EffectLayer.viewY, EffectLayer.viewX + EffectLayer.viewWidth, EffectLayer.viewY + EffectLayer.viewHeight);
      }
   }

   /**
    * Builds the pause menu. It frees the current panel, loads the images, freezes play and shows
    * panel 0, which must exist before the list is positioned against it. Item 2 carries the three
    * difficulty choices, preset to difficulty and mirrored in pendingDifficulty.
    */
   private void buildMenu() {
      this.menuPanel = null;
      System.gc();
      this.loadImages(9, 10);
      this.freeze();
      this.showPanel(0);
      this.skin = new ScrollableList(this, new byte[][]{loadText(8), loadText(4), loadText(15), loadText(35), loadText(36)}, new byte[][][]{null, null, {loadText(16), loadText(18), loadText(17)}, null, null}, loadIcon(9));
      this.skin.style = 0;
      this.skin.setPosition(this.menuPanel.originX + (this.menuPanel.width >> 1), this.menuPanel.originY + 38, 17);
      this.skin.setValue(2, this.difficulty);
      this.pendingDifficulty = this.difficulty;
      // Leading items disabled per lapMode; with lapMode 1, items 0 and 1 are off.
      int[] disabledCounts = new int[]{0, 2, 3};
      int disabled = disabledCounts[this.lapMode];

      int item;
      for(item = 0; item < disabled; ++item) {
         this.skin.cells[item].enabled = false;
      }

      // Item 2 is usable only in stage 33 or during active play. Item 0, if still enabled, is
      // turned off after the player's team got a 131072 card.
      this.skin.cells[2].enabled = this.stage == 33 || this.active;
      if(this.skin.cells[0].enabled) {
         this.skin.cells[0].enabled = !this.collided;
      }

      // first enabled item after the disabled ones
      while(!this.skin.cells[item].enabled) {
         ++item;
      }

      this.skin.selected = item;
      this.skin.layout();
      // The overlay stays hidden while the menu is up; resumeRace shows it again.
      this.overlay.visible = false;
   }

   /**
    * Closes menus and returns to play. A changed difficulty is copied into hud.savedStage and
    * reapplied to the camera orbit around the current target, or around the ball if there is none,
    * then snapped. Images and the table cache are released before unfreezing.
    */
   private void resumeRace() {
      if(this.pendingDifficulty != this.difficulty) {
         this.difficulty = this.pendingDifficulty;
         this.hud.savedStage = this.difficulty;
         if(this.camera.target != null) {
            this.applyCarModel(this.camera.target);
         } else {
            this.applyCarModel(this.ball);
         }

         this.camera.snap();
      }

      this.releaseImages(4, 14);
      TableView.cache = null;
      System.gc();
      this.clearPanels();
      this.unfreeze();
      this.paused = false;
      this.overlay.visible = true;
   }

   /**
    * Drops the panel, the table, decorations and all layers.
    */
   private void clearPanels() {
      this.menuPanel = null;
      this.disposeTable();
      this.clearDecorations();
      this.layers.removeAllElements();
      System.gc();
   }

   /**
    * lapMode is 0 when there is a player team outside stage 33, else 1; stage 24 later sets it to
    * 2.
    */
   private void updateVariant() {
      this.lapMode = 1;
      if(this.playerTeam != null && this.stage != 33) {
         this.lapMode = 0;
      }

   }

   /**
    * Runs only while active. It updates the clock, counts one frame and sets progress = elapsed *
    * inverseScale; with scale 100, 4500 frames give 45. In stages 22 and 23, progress is shifted
    * by 45 and not passed on; in other stages each racer receives it through setClock.
    */
   private void advanceTimer() {
      if(this.active) {
         this.updateClock();
         this.elapsed += 1.0F;
         this.progress = (int)(this.elapsed * this.inverseScale);
         switch(this.stage) {
         case 22:
         case 23:
            this.progress += 45;
            return;
         default:
            for(int index = 0; index < this.racers.length; ++index) {
               this.racers[index].setClock(this.progress);
            }
         }
      }

   }

   /**
    * Splits a state: 65538 gives phase 2 with transitionKind 65536. A nonzero kind aims the camera
    * at playerCar and freezes before the phase runs. Phases 4 to 8 and computeAim animate both
    * racers[side] and racers[side ^ 1]. Phase 9 is a centre kickoff, and phase 10 runs one step of
    * the stage script.
    */
   public final void setState(int state, int side) {
      this.phase = state & '\uffff';
      this.transitionKind = state & -65536;
      switch(this.transitionKind) {
      case 65536:
         this.camera.setTarget(this.playerCar);
         this.freeze();
         break;
      case 131072:
         this.camera.setTarget(this.playerCar);
         this.freeze();
      }

      switch(this.phase) {
      case 2:
         this.clearPending();
         this.detachTarget();
         this.overlay.setMode(0);
         // computeAim also picks the restart animations from its aimCorrection.
         this.computeAim(side);
         // Without a transition kind, a message shows and the camera moves to aimTarget; with one,
         // the camera stays on playerCar.
         if(this.transitionKind == 0) {
            this.overlay.showMessage(34, 3, 0);
            this.camera.setTarget(this.aimTarget);
         }
         break;
      case 3:
         this.clearPending();
         this.detachTarget();
         this.overlay.setMode(0);
         this.computeAim(side);
         if(this.transitionKind == 0) {
            this.overlay.showMessage(34, 3, 0);
         }
         break;
      case 4:
         this.playEffect(7, 5);
         this.clearPending();
         this.detachTarget();
         this.overlay.setMode(0);
         this.racers[side ^ 1].setAnimation(15);
         this.racers[side].setAnimation(16);
         if(this.transitionKind == 0) {
            this.overlay.showMessage(36, 3, 0);
            this.camera.setTarget(this.aimTarget);
         }
         break;
      case 5:
         this.clearPending();
         this.detachTarget();
         this.overlay.setMode(0);
         this.overlay.showMessage(37, 3, 0);
         this.racers[side].setAnimation(9);
         this.racers[side ^ 1].setAnimation(2);
         break;
      case 6:
         this.playEffect(10, 5);
         this.clearPending();
         this.detachTarget();
         this.overlay.setMode(0);
         this.overlay.showMessage(38, 3, 0);
         this.racers[side ^ 1].setAnimation(3);
         this.racers[side].setAnimation(10);
         break;
      case 7:
         this.clearPending();
         this.detachTarget();
         this.overlay.setMode(0);
         this.overlay.showMessage(39, 3, 0);
         this.racers[side ^ 1].setAnimation(4);
         this.racers[side].setAnimation(11);
         break;
      case 8:
         this.playEffect(9, 3);
         this.playEffect(7, 33);
         this.detachTarget();
         // The other side restarts next; update's phase 8 step calls setState(9, slot).
         this.slot = side ^ 1;
         this.overlay.setMode(0);
         this.overlay.showMessage(40, 4, 2);
         this.stadium.reset();
         // Focus moves to ball.currentTarget when the last toucher has pose kind 0 and belongs to
         // the restarting team.
         this.focusTarget = this.ball.lastToucher;
         if(this.ball.currentTarget != null && this.focusTarget != null && this.focusTarget.pose.kind == 0 && this.focusTarget.team == this.racers[this.slot]) {
            this.focusTarget = this.ball.currentTarget;
         }

         this.racers[this.slot].setAnimation(7);
         int duration = this.racers[side].setAnimation(6);
         // The step length is the animation duration scaled by 33/50 in integer maths, so a
         // duration of 100 gives 66 frames.
         this.frameTarget = this.frameCount + duration * 33 / 50;
         break;
      case 9:
         if(GameState.sound != null) {
            GameState.sound.stop();
         }

         this.clearPending();
         // The ball is placed at the centre, and the camera is put back on the difficulty's orbit
         // and snapped.
         this.ball.placeAt(0.0F, 0.0F, 0.0F);
         this.applyCarModel(this.ball);
         this.resetCamera();
         Actor.refreshMarks();
         // In stage 33 only racers[side] is animated.
         if(this.stage != 33) {
            this.overlay.setMode(0);
            this.overlay.showMessage(30, 4, 0);
            this.overlay.visible = true;
            this.racers[side].setAnimation(1);
            this.racers[side ^ 1].setAnimation(8);
         } else {
            this.racers[side].setAnimation(19);
         }
         break;
      case 10:
         // One step of the stage script. Each case sets what the step shows, sets frameTarget for
         // when it ends, and returns; stages 10 and 21 break out to the shared camera move at the
         // end. Stages 0 to 10, 13 to 18, 19 to 21 and 24 to 31 form four blocks, each ending at
         // the returnStage its first stage sets.
         switch(this.stage) {
         case 0:
            if(GameState.sound != null) {
               GameState.sound.play(2, 0);
            }

            this.updateVariant();
            this.returnStage = 10;
            this.slot = 0;
            this.overlay.setMode(3);
            this.overlay.caption = null;
            this.overlay.scoreVisible = false;
            this.stadium.setActive(true);
            this.progress = 0;
            this.ball.placeAt(0.0F, 0.0F, 0.0F);
            // Picks one of two yaw ranges, each paired with its own steerAngle sign.
            switch(random(2)) {
            case 0:
               this.camera.setYaw(10 - random(40));
               this.steerAngle = 0.37878788F;
               break;
            case 1:
               this.camera.setYaw(162 + random(10));
               this.steerAngle = -0.37878788F;
            }

            this.camera.setPitch(-6.5F);
            this.camera.setOrbit(this.ball, 10000.0F, 1550.0F, 5.94F, 181.81818F, 0.0F, 0.0F, 20000.0F, 20000.0F, false);
            this.camera.snap();
            this.racers[0].setAnimation(17);
            this.racers[1].setAnimation(17);
            this.overlay.show(loadText(89), 1, 1);
            this.frameTarget = this.frameCount + 46;
            return;
         case 1:
            this.showPanel(1);
            this.frameTarget = this.frameCount + 72;
            return;
         case 2: {
            this.menuPanel = null;
            // A CarModel at x -3250 serves as a fixed point for the camera to look at.
            CarModel point = new CarModel();
            point.posX = -3250.0F;
            this.camera.setTarget(point);
            this.camera.animate(52, new Message(-13.0F, 65.0F, 6000.0F, 1300.0F, 2600.0F));
            this.racers[0].introduce();
            this.overlay.show(loadText(45), 1, 1);
            this.frameTarget = this.frameCount + 79;
            return;
         }
         case 3:
            this.racers[1].introduce();
            this.frameTarget = this.frameCount + 79;
            return;
         case 4:
            this.camera.setTarget(this.racers[0].players[this.racers[0].starterCount - 1]);
            this.camera.animate(66, new Message(-7.0F, 320.0F, -2200.0F, 600.0F, 3200.0F));
            this.frameTarget = this.frameCount + 66;
            return;
         case 5:
            this.showPanel(2);
            this.frameTarget = this.frameCount + 99;
            return;
         case 6:
            this.menuPanel = null;
            this.frameTarget = this.frameCount + 19;
            return;
         case 7:
            this.camera.setTarget(this.racers[1].players[this.racers[1].starterCount - 1]);
            this.camera.animate(79, new Message(-7.0F, 220.0F, -2200.0F, 600.0F, -3200.0F));
            this.frameTarget = this.frameCount + 26;
            return;
         case 8:
            this.showPanel(3);
            this.frameTarget = this.frameCount + 99;
            return;
         case 9:
         case 16:
         case 27:
         case 29:
            this.menuPanel = null;
            this.frameTarget = this.frameCount + 26;
            return;
         // Gives plan 11 to the slot's side and plan 12 to the other, then breaks to the shared
         // camera move.
         case 10: {
            this.racers[this.slot].setPlan(11);
            this.racers[this.slot ^ 1].setPlan(12);
            short[] targets = new short[]{Short.MAX_VALUE, Short.MAX_VALUE};
            this.racers[0].setTargets(targets);
            this.racers[1].setTargets(targets);
            break;
         }
         case 13:
            this.updateVariant();
            this.camera.setTarget(this.ball);
            this.camera.recenter();
            this.returnStage = 18;
            this.overlay.showMessage(31, 4, 0);
            this.overlay.setMode(0);
            this.overlay.show(loadText(93), 0, 1);
            this.overlay.visible = false;
            this.racers[0].setAnimation(18);
            this.racers[1].setAnimation(18);
            this.frameTarget = this.frameCount + 46;
            return;
         // Stage 14 shows its text and then falls into the stage 25 setup; stage 15 likewise sets
         // overlay mode 3 and falls into 28.
         case 14:
            this.overlay.show(loadText(11), 0, 1);
         case 25:
            this.overlay.scoreVisible = false;
            this.stadium.setActive(true);
            this.ball.placeAt(0.0F, 0.0F, 0.0F);
            this.camera.setPitch(-7.0F);
            switch(random(2)) {
            case 0:
               this.camera.setYaw(30 + random(10));
               this.steerAngle = 0.18939394F;
               break;
            case 1:
               this.camera.setYaw(150 - random(10));
               this.steerAngle = -0.18939394F;
            }

            this.camera.setOrbit(this.ball, 8000.0F, 1550.0F, 5.94F, 181.81818F, 0.0F, 0.0F, 20000.0F, 20000.0F, false);
            this.camera.snap();
            this.frameTarget = this.frameCount + 46;
            return;
         case 15:
            this.overlay.setMode(3);
         case 28:
            this.showPanel(4);
            this.frameTarget = this.frameCount + 99;
            return;
         case 17:
         case 30:
            this.showPanel(5);
            this.frameTarget = this.frameCount + 99;
            return;
         case 18:
         case 31:
            this.menuPanel = null;
            this.frameTarget = this.frameCount + 66;
            return;
         // In this block slot 1 kicks off, progress starts at 45, and swapSlots switches the ends
         // before the plans are handed out.
         case 19:
            this.returnStage = 21;
            this.slot = 1;
            this.overlay.setMode(3);
            this.overlay.scoreVisible = false;
            this.stadium.setActive(true);
            this.progress = 45;
            this.ball.placeAt(0.0F, 0.0F, 0.0F);
            switch(random(2)) {
            case 0:
               this.camera.setYaw(50 + random(40));
               this.steerAngle = 0.37878788F;
               break;
            case 1:
               this.camera.setYaw(160 - random(20));
               this.steerAngle = -0.37878788F;
            }

            this.camera.setPitch(-6.5F);
            this.camera.setOrbit(this.ball, 9000.0F, 1500.0F, 5.94F, 181.81818F, 0.0F, 0.0F, 20000.0F, 20000.0F, false);
            this.camera.snap();
            this.swapSlots();
            this.racers[this.slot].setPlan(11);
            this.racers[this.slot ^ 1].setPlan(12);
            this.racers[0].setAnimation(17);
            this.racers[1].setAnimation(17);
            this.overlay.show(loadText(90), 1, 1);
            this.frameTarget = this.frameCount + 39;
            return;
         case 20: {
            CarModel point = new CarModel();
            point.posX = -3250.0F;
            this.camera.setTarget(point);
            this.camera.animate(52, new Message(-13.0F, 65.0F, 6000.0F, 1300.0F, 2600.0F));
            // The second target entry is 100 times the racer's direction, cast to short.
            short[] firstTargets = new short[]{-2416, (short)(100.0F * this.racers[0].direction), Short.MAX_VALUE, Short.MAX_VALUE};
            this.racers[0].setTargets(firstTargets);
            short[] secondTargets = new short[]{-2416, (short)(100.0F * this.racers[1].direction), Short.MAX_VALUE, Short.MAX_VALUE};
            this.racers[1].setTargets(secondTargets);
            this.overlay.show(loadText(45), 1, 1);
            this.frameTarget = this.frameCount + 191;
            return;
         }
         case 21:
            break;
         case 24:
            this.lapMode = 2;
            this.camera.setTarget(this.ball);
            this.camera.recenter();
            this.returnStage = 31;
            this.overlay.showMessage(33, 4, 0);
            this.overlay.setMode(0);
            this.overlay.show(loadText(10), 0, 1);
            this.overlay.visible = false;
            this.racers[0].setAnimation(18);
            this.racers[1].setAnimation(18);
            this.frameTarget = this.frameCount + 46;
            return;
         case 26:
            this.overlay.setMode(3);
            this.showPanel(6);
            this.frameTarget = this.frameCount + 66;
            return;
         default:
            return;
         // Single-team mode skips the script: the stadium goes inactive, positions reset and the
         // kickoff follows at once.
         case 33:
            this.updateVariant();
            this.stadium.setActive(false);
            this.racers[0].resetPositions();
            this.setState(9, 0);
            return;
         }

         // Shared end of stages 10 and 21. The camera animates over 85 frames to the radius
         // 4242.64 and height 1500 that applyCarModel orbits at, along the difficulty's yaw, and
         // the step ends 151 frames later. Yaw 45 gives x and z of about 3000; yaw 90 gives x
         // 4242.64 and z 0.
         this.camera.setTarget(this.ball);
         float angle = cameraAngles[this.difficulty];
         float radians = angle * 0.017453292F;
         this.camera.animate(85, new Message(-20.0F, angle, 4242.64F * (float)Math.sin(radians), 1500.0F, 4242.64F * (float)Math.cos(radians)));
         this.frameTarget = this.frameCount + 151;
         return;
      }

   }

   /**
    * Measures the restart spot against the kicking team's goal line, with depth = goalLineZ -
    * targetY. aimAngle is stored on aimTarget's team unchanged, then negated if over 180 before it
    * is compared with 90. aimCorrection = (2800 - distance)*0.007 - angleDelta*0.045, clamped to
    * 0..5. At distance 1000 with angleDelta 0 this is 12.6, clamped to 5; at 2600 with angleDelta
    * 20 it is 0.5, truncated to 0.
    */
   private void computeAim(int side) {
      float depth = this.playerCar.team.goalLineZ - this.targetY;
      float distance = (float)Math.sqrt(this.targetX * this.targetX + depth * depth);
      float aimAngle = angle(-this.targetX, depth);
      this.aimTarget.team.aimAngle = aimAngle;
      if(aimAngle > 180.0F) {
         aimAngle = -aimAngle;
      }

      this.aimCorrection = Math.max(Math.min((int)((2800.0F - distance) * 0.007F - angleDelta(aimAngle, 90.0F) * 0.045F), 5), 0);
      if(this.aimCorrection > 1) {
         this.racers[side].setAnimation(14);
         this.racers[side ^ 1].setAnimation(13);
      } else {
         this.racers[side].setAnimation(12);
         this.racers[side ^ 1].setAnimation(5);
      }

   }

   /**
    * Returns to open play; phase -1 is what checkLaunch, tryLaunch, clampPosition and aiDecision
    * require. Outside stage 33, the overlay enters mode 1 and both racers go to animation 0.
    */
   public final void enableControl() {
      this.active = true;
      this.phase = -1;
      this.collided = false;
      if(this.stage != 33) {
         this.overlay.setMode(1);
         this.racers[0].setAnimation(0);
         this.racers[1].setAnimation(0);
      }

   }

   public final void resetCamera() {
      this.camera.reset();
      this.camera.snap();
   }

   /**
    * Draws one frame. It transforms vertices into camera space, collects and sorts the effect
    * nodes, and renders them while binding and releasing the 3D target. It then draws the overlay,
    * panel sections and foreground, and the formation picture when that list is open.
    */
   public final void paint(boolean full) {
      EffectLayer layer = this.engine;
      if(EffectLayer.root != null) {
         EffectLayer.bindTarget();

         // transform all vertices into camera space
         for(int vertex = 0; vertex < VertexBuffer.count; ++vertex) {
            // Each vertex is offset by the camera origin and rotated by yaw about the vertical
            // axis, which gives x and a depth. It is then rotated by pitch, which gives y and z;
            // clipped flags are reset for this frame.
            float dx = VertexBuffer.srcX[vertex] - VertexBuffer.originX;
            float dy = VertexBuffer.srcY[vertex] - VertexBuffer.originY;
            float dz = VertexBuffer.srcZ[vertex] - VertexBuffer.originZ;
            VertexBuffer.outX[vertex] = dx * VertexBuffer.cosYaw + dz * VertexBuffer.sinYaw;
            float depth = -dx * VertexBuffer.sinYaw + dz * VertexBuffer.cosYaw;
            VertexBuffer.outY[vertex] = dy * VertexBuffer.cosPitch - depth * VertexBuffer.sinPitch;
            VertexBuffer.outZ[vertex] = dy * VertexBuffer.sinPitch + depth * VertexBuffer.cosPitch;
            VertexBuffer.clipped[vertex] = false;
         }

         layer.visible.removeAllElements();

         for(int index = 0; index < layer.nodeCount; ++index) {
            WorldObject effect = layer.nodes[index];
            // Dirty nodes are rebuilt before they are collected.
            if(effect.dirty) {
               effect.refresh();
               effect.dirty = false;
            }

            effect.attachTo(layer.visible, true);
         }

         int size = layer.visible.size();
         if(size > 0) {
            // Sorting runs on sortBuffer, and the result is written back into visible in order.
            layer.visible.copyInto(layer.sortBuffer);
            layer.sort(0, size - 1);

            for(int index = 0; index < size; ++index) {
               layer.visible.setElementAt(layer.sortBuffer[index], index);
            }
         }

         WorldObject.endFrame();
         layer.controller.render();
         // mode tracks whether the 3D target is bound: entering 1 releases it and entering 2 binds
         // it. Pre passes may change the mode before the nodes draw and post passes after them. A
         // final mode 2 releases the target before the 2D drawing below.
         int mode = layer.controller.renderMode;
         int preCount = layer.preLayers.size();

         for(int index = 0; index < preCount; ++index) {
            mode = ((RenderPass)layer.preLayers.elementAt(index)).apply(mode);
         }

         int visibleCount = layer.visible.size();

         for(int index = 0; index < visibleCount; ++index) {
            WorldObject effect = (WorldObject)layer.visible.elementAt(index);
            if(effect.renderMode != mode) {
               mode = effect.renderMode;
               switch(mode) {
               case 1:
                  EffectLayer.graphics3d.releaseTarget();
                  break;
               case 2:
                  EffectLayer.bindTarget();
               }
            }

            effect.render();
         }

         int postCount = layer.postLayers.size();

         for(int index = 0; index < postCount; ++index) {
            mode = ((RenderPass)layer.postLayers.elementAt(index)).apply(mode);
         }

         if(mode == 2) {
            EffectLayer.graphics3d.releaseTarget();
         }
      }

      this.overlay.update();
      if(this.menuPanel != null) {
         NinePatch panel = this.menuPanel;
         // Panel sections are drawn with drawRGB with alpha on, clipped to the panel, each at its
         // offset from the panel origin.
         NinePatch.graphics.setClip(panel.originX, panel.originY, panel.width, panel.height);

         for(int index = 0; index < panel.sectionCount; ++index) {
            ImageBuilder piece = panel.sprites[index];
            int left = panel.originX + panel.offsetX[index];
            int top = panel.originY + panel.offsetY[index];
            NinePatch.graphics.drawRGB(piece.pixels, 0, piece.width, left, top, piece.width, piece.height, true);
         }
      }

      this.drawForeground();
      // While the formation list is open, the picture is drawn at x 191 and y score, with
      // drawTactics for the current order over it.
      if(this.skin != null && this.skin.index == 1) {
         setGraphics(graphics);
         graphics.drawImage(loadIcon(11), 191, score, Graphics.HCENTER | Graphics.VCENTER);
         drawTactics(191, score, graphics, this.order);
      }

   }

   /**
    * Switches ends. XOR flips each slotIndices entry between 0 and 1, so {1, 0} becomes {0, 1},
    * and both lanes swap sides.
    */
   private void swapSlots() {
      this.slotIndices[0] ^= 1;
      this.slotIndices[1] ^= 1;
      this.racers[0].swapSides();
      this.racers[1].swapSides();
   }

   /**
    * State 5 marks a target held by the scene. detachTarget undoes it only while that state is
    * still 5, and otherwise leaves the reference in place.
    */
   public final void attachTarget(Target target) {
      this.attachedTarget = target;
      target.state = 5;
   }

   public final void detachTarget() {
      if(this.attachedTarget != null && this.attachedTarget.state == 5) {
         this.attachedTarget.state = 0;
         // Both waypoints are set to -1.
         this.attachedTarget.waypointB = this.attachedTarget.waypointA = -1;
         this.attachedTarget = null;
      }

   }

   /**
    * Builds the scene in order: teams and their images, released resources, effect layer and
    * stadium, fonts and sprite sets, lineup order, ball, lanes, camera and overlay, then
    * setState(10, 0). Any Throwable is rethrown unchecked through sneakyThrow.
    */
   public final void load() {
      try {
         Image[] portraits = null;
         Image[] badges = null;
         Chromosome second = null;
         int rankLevel = 0;
         this.hud = (GameHud)app.screens[2];
         super.load();
         app.showLoading();
         this.setArea(0, 0, 320, 240);
         Chromosome first = population.teams[this.firstIndex];
         if(this.stage != 33) {
            second = population.teams[this.secondIndex];
            Chromosome styled = first;
            if(this.sideFlag == 0) {
               styled = second;
            }

            // Random formation from a 15-entry table in which 4 and 5 appear twice and 7 and 8
            // three times; random(15) returning 11 picks 7.
            styled.formation = new byte[]{0, 1, 2, 3, 4, 4, 5, 5, 6, 7, 7, 7, 8, 8, 8}[random(15)];
            TileSetHolder holder = (TileSetHolder)Resources.slots[4];
            // Portraits and badges are taken from resource slots 4 and 5 before those slots are
            // cleared below.
            portraits = new Image[]{holder.portrait(this.firstIndex), holder.portrait(this.secondIndex)};
            TileSet tiles = (TileSet)Resources.slots[5];
            badges = new Image[]{tiles.badge(this.firstIndex, this.firstIndex), tiles.badge(this.secondIndex, this.secondIndex)};
            // The integer product and division happen before the float cast, so timeScale 9 gives
            // 100.0.
            this.scale = (float)(this.timeScale * 50000 / 4500);
            this.inverseScale = 1.0F / this.scale;
            // Combined team average divided by population.rankScale in integers, clamped to 0 or
            // 1, and passed to the stadium setup.
            rankLevel = Math.min(Math.max((first.averageScore() + second.averageScore()) / population.rankScale, 0), 1);
            this.racers = new Lane[2];
         } else {
            this.racers = new Lane[1];
         }

         Resources.slots[4] = null;
         Resources.slots[5] = null;
         TileSet.releaseAll();
         Actor.scene = this;
         Lane.scene = this;
         Lane.effects = this.engine = this.createEffectLayer();
         this.stadium = this.createInput();
         byte styleSeed = first.mode;
         // The first team's mode byte picks each stadium style through small tables indexed by
         // mode % 6, % 2 and % 7; mode 9 gives 1, 1 and 1.
         this.stadium.setupStadium(new int[]{0, 0, 0, 1, 1, 2}[styleSeed % 6], new int[]{0, 1}[styleSeed % 2], new int[]{0, 0, 1, 0, 2, 0, 3}[styleSeed % 7], this.levelSeed, rankLevel);
         DataInputStream stream = new DataInputStream(openStream("cfonts.bin"));
         this.readGraphics(stream);
         stream.close();
         textFont = new GlyphRenderer(new Image[]{loadIcon(1, 1)}, '!', loadFontData("mfont.bin"), 14, 6.1F);
         largeFont = new GlyphRenderer(new Image[]{loadIcon(3)}, '!', loadFontData("lfont.bin"), 16, 8.0F);
         this.clearKeys();
         this.prepare(2);
         TileSet.load(0, "pl_spr.bin", 3.5F);
         TileSet.load(1, "sj.bin", 3.5F);
         TileSet.load(2, "india.bin", 3.5F);
         TileSet.load(3, "banderin.bin", 3.5F);
         TileSet.buildAtlas();
         TileSetHolder.load(7, "ball.bin");
         TileSetHolder.load(8, "sball.bin");
         DataInputStream backgroundStream = new DataInputStream(openStream("csbgfxs.bin"));
         this.readGraphics(backgroundStream);
         backgroundStream.close();
         // Lineup order is set up before the lanes exist, with population.size rows.
         this.initOrder();
         this.loadImages(28, 49);
         Car.loadSamples();
         Actor.loadAll();
         Lane.loadAll();
         this.stadium.start();
         this.engine.controller = this.stadium;
         // The ball is shared through the Lane.ball and Actor.ball statics and added to both pass
         // 0 and the layer's node list.
         Car ball = new Car(this);
         this.ball = ball;
         Lane.ball = ball;
         Actor.ball = ball;
         this.engine.getPass(0).add(this.ball);
         this.engine.add(this.ball);
         // racers[0] gets direction 1.0 and racers[1] gets -1.0; each gets a new ScoreBoard that
         // the hud also holds.
         this.racers[0] = new Lane(this.sideFlag, first, 1.0F, 0);
         this.hud.homeTeam = this.racers[0].stats = new ScoreBoard();
         this.slotIndices[0] = 1;
         this.slotIndices[1] = 0;
         if(this.stage != 33) {
            this.racers[1] = new Lane(this.secondSide, second, -1.0F, 1);
            this.hud.awayTeam = this.racers[1].stats = new ScoreBoard();
            this.racers[0].setOpponent(this.racers[1]);
            this.racers[1].setOpponent(this.racers[0]);
            // pick the kit combination whose colours differ most
            int kitChoice = 0;
            int[] distances = new int[4];
            // Distances below 1906000 count as too close. The first pairing that reaches the
            // threshold wins, in the order first B vs second B, first B vs second D, first D vs
            // second D, first D vs second B. If none does, the largest distance wins, with ties
            // going to the earlier pairing.
            distances[0] = Chromosome.compareCodes(first.pivotB, second.pivotB, Actor.palette);
            if(distances[0] < 1906000) {
               distances[1] = Chromosome.compareCodes(first.pivotB, second.pivotD, Actor.palette);
               if(distances[1] < 1906000) {
                  distances[2] = Chromosome.compareCodes(first.pivotD, second.pivotD, Actor.palette);
                  if(distances[2] < 1906000) {
                     distances[3] = Chromosome.compareCodes(first.pivotD, second.pivotB, Actor.palette);
                     if(distances[3] < 1906000) {
                        int best = distances[0];

                        for(int index = 1; index < 4; ++index) {
                           if(distances[index] > best) {
                              kitChoice = index;
                              best = distances[index];
                           }
                        }
                     } else {
                        kitChoice = 3;
                     }
                  } else {
                     kitChoice = 2;
                  }
               } else {
                  kitChoice = 1;
               }
            }

            // altKit 1 is set on each team whose pivotD was used: choice 1 sets it for the second
            // team, choice 2 for both (case 2 falls into case 1), and choice 3 for the first.
            // Choice 0 changes nothing.
            switch(kitChoice) {
            case 2:
               this.racers[0].altKit = 1;
            case 1:
               this.racers[1].altKit = 1;
               break;
            case 3:
               this.racers[0].altKit = 1;
            }

            this.racers[1].init();
         } else {
            this.racers[0].setOpponent((Lane)null);
         }

         this.racers[0].init();
         this.playerTeam = this.racers[0];
         if(this.sideFlag != 0) {
            this.playerTeam = this.racers[1];
         }

         this.playerTeam.setControl(this.variant);
         this.camera = this.createCamera();
         // The camera is registered on the effect layer, and the layer's first camera becomes the
         // root and current view.
         this.engine.cameras[this.engine.cameraCount++] = this.camera;
         ViewState.current = EffectLayer.root = this.engine.cameras[0];
         // One overlay serves the scene, the lanes and the actors through their statics.
         ProgressScreen hudOverlay = new ProgressScreen(this, portraits, badges);
         this.overlay = hudOverlay;
         Lane.overlay = hudOverlay;
         Actor.messages = hudOverlay;
         // Starts the intro sequence at whichever stage setupMatch or configureDefault set.
         this.setState(10, 0);
         this.clearKeys();
         app.hideLoading();
         System.gc();
         // The flags are reset after the first setState, so the script begins with play inactive.
         this.active = false;
         this.brakeLatched = false;
         this.releaseFlag = false;
         this.collided = false;
         this.pendingRestart = false;
         this.finishing = false;
         this.setResumable(true);
      } catch(Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Stops sound, drops the fonts and resource slots 0 to 3, 7 and 8, and clears scene references
    * before unloading actors and lanes. stadium.release runs before the field is cleared.
    */
   public final void unload() {
      if(GameState.sound != null) {
         GameState.sound.stop();
      }

      super.unload();
      largeFont = textFont = null;
      Resources.slots[7] = null;
      Resources.slots[8] = null;
      Resources.slots[0] = null;
      Resources.slots[1] = null;
      Resources.slots[2] = null;
      Resources.slots[3] = null;
      this.releaseImages(4, 49);
      TableView.cache = null;
      System.gc();
      this.overlay = null;
      this.hud = null;
      this.engine = null;
      this.camera = null;
      this.activeModel = null;
      EffectLayer.clearAll();
      this.pendingTarget = null;
      this.aimTarget = null;
      this.playerCar = null;
      this.focusTarget = null;
      this.attachedTarget = null;
      Actor.unloadAll();
      this.ball = null;
      Car.releaseSamples();
      this.racers = null;
      this.playerTeam = null;
      Lane.unloadAll();
      this.stadium.release();
      this.stadium = null;
      this.clearPanels();
      this.cache.removeAllElements();
      System.gc();
      this.finishUnload();
   }

   /**
    * In the pause menu, an action of 1 stores item 2's value as pendingDifficulty for resumeRace.
    * In the formation list, the selected index becomes the own team's formation and is applied at
    * once. A table event focuses on the selected row's player.
    */
   public final void onEvent(Layer source, int action) {
      if(source == this.skin) {
         switch(this.skin.index) {
         case 0:
            if(action == 1) {
               this.pendingDifficulty = this.skin.getValue(2);
            }
            break;
         case 1:
            population.ownTeam.formation = (byte)((ScrollableList)source).selected;
            this.playerTeam.applyFormation();
         }
      }

      if(source == this.board) {
         this.updateFocus(this.playerTeam.squad.lineup[this.order[this.board.selectedRow]]);
      }

   }

   /**
    * Replaces the panel with a new one and centres it; a 200-wide panel in a 320-wide view sits at
    * x 60. The scene bounds follow the panel.
    */
   private void showPanel(int panel) {
      this.menuPanel = null;
      System.gc();
      this.menuPanel = this.createPanel(panel);
      this.menuPanel.originX = this.viewWidth - this.menuPanel.width >> 1;
      this.menuPanel.originY = this.viewHeight - this.menuPanel.height >> 1;
      this.setBounds(this.menuPanel.originX, this.menuPanel.originY, this.menuPanel.width, this.menuPanel.height);
   }

   /**
    * Row colours by range: rows below starterCount get 6, rows up to laneCount get 10, and rows
    * that moveToEnd pushed past laneCount get 14. Names are listed in the current order.
    */
   private void buildLayout() {
      int[] colors = new int[population.size];
      TableView.fill(colors, 6, 0, this.playerTeam.starterCount);
      TableView.fill(colors, 10, this.playerTeam.starterCount, this.laneCount);
      TableView.fill(colors, 14, this.laneCount, population.size);
      this.board.setData(population.rosterNames(population.ownTeam, true, this.order), new byte[][]{loadText(23), loadText(24), loadText(25)}, new int[]{2, 6, 2}, new int[]{24, 20, 20}, null, colors);
   }

   /**
    * Clears the latch, the release flag and any pending phase 5 target; setState calls this before
    * most phases.
    */
   private void clearPending() {
      this.brakeLatched = false;
      this.releaseFlag = false;
      this.pendingTarget = null;
   }

   /**
    * Applies only in open play. When the ball's last toucher is on target's own team and
    * ball.targetSide is not 2, target is charged with a kind 3 foul at its position, and the
    * restart goes to its nearest opponent. The foul value is 0, so a card comes only on every
    * third such call for that player.
    */
   public final void checkLaunch(Target target) {
      switch(this.phase) {
      case -1:
         if(this.ball.lastToucher.team == target.team && this.ball.targetSide != 2) {
            this.awardFoul(target, target.opponents.closestPlayer(), target.posX, target.posZ, 3, 0);
         }
         break;
      default:
      }
   }

   /**
    * Applies only in open play; level 2 passes 65536. Lower levels act only if car.reactionFrame
    * is still ahead of frameCount and the level's chance fails; then 20 in 100 pass 65536 and the
    * rest pass 0. A target of pose kind 0 is replaced by the receiver its team finds, or forces
    * 65536 if busy. The spot stays at the original target's position.
    */
   public final void tryLaunch(Actor car, Actor target, int level) {
      switch(this.phase) {
      case -1:
         int foul = -1;
         if(level == 2) {
            foul = 65536;
         } else if(car.reactionFrame > this.frameCount && !chance(aiTurnThresholds[level], 100)) {
            if(chance(20, 100)) {
               foul = 65536;
            } else {
               foul = 0;
            }
         }

         if(foul != -1) {
            float x = target.posX;
            float y = target.posZ;
            if(target.pose.kind == 0) {
               if(!target.isBusy()) {
                  target = target.team.findReceiver(target, x, y);
               } else {
                  foul = 65536;
               }
            }

            this.awardFoul(car, target, x, y, 2, foul);
         }
         break;
      default:
      }
   }

   /**
    * Clears the latch and consumes a pending release. If this car touched the ball last, its
    * nearest opponent gets a kind 3 restart at the car's position without a card.
    */
   public final void onCarIdle(Actor car) {
      this.brakeLatched = false;
      if(this.releaseFlag) {
         this.releaseFlag = false;
         if(this.ball.lastToucher == car) {
            this.awardFoul(car, car.opponents.closestPlayer(), car.posX, car.posZ, 3, -1);
         }
      }

   }

   /**
    * Applies when posZ has the sign opposite to the team's direction, ball.targetSide is not 1,
    * and ball.heading - 180 points against that direction. The team's nearest player other than
    * car, with advance under 4016, is checked if it is the controlled actor or on a 40 in 100
    * chance. If the opposing nearest player's advance is greater, offsides rise and that opponent
    * gets a kind 3 restart without a card.
    */
   public final void checkOffside(Actor car) {
      if(car.posZ * car.team.direction < 0.0F && this.ball.targetSide != 1 && (this.ball.heading - 180.0F) * car.team.direction < 0.0F) {
         Actor nearest = car.team.nearestPlayer(1.0F);
         if(nearest != car && nearest.advance < 4016.0F && (Actor.controlled == nearest || chance(40, 100))) {
            Actor opponent = car.opponents.nearestPlayer(-1.0F);
            if(opponent.advance > nearest.advance) {
               ++nearest.team.stats.offsides;
               this.awardFoul(nearest, opponent, nearest.posX, nearest.posZ, 3, -1);
               this.overlay.showMessage(35, 3, 0);
            }
         }
      }
   }

   /**
    * True outside x ±2556 or z ±4056.
    */
   protected static boolean isOutOfBounds(Actor car) {
      return car.posX < -2556.0F || car.posX > 2556.0F || car.posZ < -4056.0F || car.posZ > 4056.0F;
   }

   /**
    * In open play outside stage 33, a car may stay out for 7 calls. The 8th call awards a kind 3
    * restart with 65536 to its nearest opponent, at the car's position clamped to x ±2416 and z
    * ±3916, 140 inside the limits. Any call that does not return early resets outCount.
    */
   protected final void clampPosition(Actor car) {
      if(isOutOfBounds(car) && this.phase == -1 && this.stage != 33) {
         if(++car.outCount <= 7) {
            return;
         }

         float clampedX = car.posX < -2416.0F?-2416.0F:car.posX;
         float x = clampedX > 2416.0F?2416.0F:clampedX;
         float clampedZ = car.posZ < -3916.0F?-3916.0F:car.posZ;
         float z = clampedZ > 3916.0F?3916.0F:clampedZ;
         this.awardFoul(car, car.opponents.closestPlayer(), x, z, 3, 65536);
      }

      car.outCount = 0;
   }

   /**
    * Central foul handler. A card is dropped for a player-team car whose slot has a queued
    * substitution, and kind 2 is ignored when target's team has a blocker. The offender's team
    * index becomes the side for changeState, and shotFlags, playerCar, aimTarget and the spot are
    * set for setState.
    */
   public final void awardFoul(Actor car, Actor target, float x, float y, int kind, int foul) {
      if(foul != -1) {
         boolean pending = false;
         if(this.conflictCount > 0 && car.team == this.playerTeam) {
            // Only the even entries of conflicts, the slot numbers, are compared.
            for(int index = this.conflictCount - 1 << 1; index >= 0; index -= 2) {
               if(((Integer)this.conflicts.elementAt(index)).intValue() == car.slotIndex) {
                  pending = true;
                  break;
               }
            }
         }

         if(pending) {
            foul = -1;
         }
      }

      if(kind != 2 || target.team.blocker == null) {
         Lane team = car.team;
         int teamIndex = team.teamIndex;
         this.playerCar = car;
         this.shotFlags = kind;
         this.aimTarget = target;
         // Inside the offender's own area, deadline grows by one and kind 3 moves the spot to the
         // nearest area edge. Other kinds are dropped half the time and otherwise become kind 4 at
         // (0, 3191 * direction). For kind 3 at x -1400, y 2700, direction 1, the gaps are 76,
         // 2876 and 116, so the spot becomes (-1476, 2700).
         if(car.inOwnArea(x, y)) {
            ++this.deadline;
            if(kind == 3) {
               float lineY = 2816.0F * team.direction;
               float leftGap = Math.abs(x + 1476.0F);
               float rightGap = Math.abs(x - 1476.0F);
               float lineGap = Math.abs(y - lineY);
               if(leftGap < rightGap) {
                  if(leftGap < lineGap) {
                     this.targetX = -1476.0F;
                     this.targetY = y;
                  } else {
                     this.targetX = x;
                     this.targetY = lineY;
                  }
               } else if(rightGap < lineGap) {
                  this.targetX = 1476.0F;
                  this.targetY = y;
               } else {
                  this.targetX = x;
                  this.targetY = lineY;
               }
            } else {
               if(chance(50, 100)) {
                  return;
               }

               ++team.stats.misses;
               this.shotFlags = 4;
               this.targetX = 0.0F;
               this.targetY = 3191.0F * team.direction;
               this.scoreAccum += 256;
            }
         } else {
            this.targetX = x;
            this.targetY = y;
         }

         // -1 adds no card, and 65536 adds one through countCollisions. 131072 passes as it is,
         // while 0 and other values add a card only on every third call for this car.
         switch(foul) {
         case -1:
            break;
         case 65536:
            this.shotFlags |= countCollisions(car);
            break;
         case 131072:
            this.shotFlags |= foul;
            break;
         default:
            this.shotFlags |= ++car.passCount % 3 == 0 ? countCollisions(car) : 0;
         }

         this.scoreAccum += 128;
         // Every foul adds 128 points, plus 128 for 65536 or 256 for 131072; 131072 also books the
         // car's number.
         switch(this.shotFlags & -65536) {
         case 65536:
            ++team.stats.yellowCards;
            this.scoreAccum += 128;
            break;
         case 131072:
            ++team.stats.redCards;
            team.stats.bookedPlayers.addElement(new Integer(car.number));
            this.scoreAccum += 256;
            if(car.team == this.playerTeam) {
               this.collided = true;
            }
         }

         ++team.stats.fouls;
         this.changeState(this.shotFlags, teamIndex);
         this.playEffect(10, 6);
      }
   }

   public final void onRelease(int button) {
      this.releaseFlag = true;
      if(button == 0 && (this.shotFlags & '\uffff') == 3) {
         this.brakeLatched = true;
      }

   }

   /**
    * Counts the car's fouls: the first call returns 65536, and the second and later calls return
    * 131072.
    */
   private static int countCollisions(Actor car) {
      return ++car.foulCount >= 2?131072:65536;
   }

   /**
    * Picks the restart for a zone reported in open play outside stage 33. A pending target takes
    * priority, with phase 5 for its team. Otherwise the spot's side follows the sign of ball.posX,
    * and the side passed on is the team index of the ball's target, except in zones 4 and 5.
    */
   public final void aiDecision(int zone) {
      if(this.phase == -1 && this.stage != 33) {
         if(this.pendingTarget != null) {
            this.changeState(5, this.pendingTarget.team.teamIndex);
            this.pendingTarget = null;
         } else {
            Actor last = this.ball.getTarget();
            if(last != null) {
               int teamIndex = last.team.teamIndex;
               switch(zone) {
               case 1:
                  // Zone 1: if the ball target's team has direction -1, phase 7 goes at x ±2515, z
                  // -4015; otherwise phase 6 goes at x ±680, z -3578. Zone 2 mirrors this at
                  // positive z.
                  if(last.team.direction == -1.0F) {
                     if(this.ball.posX > 0.0F) {
                        this.targetX = 2515.0F;
                     } else {
                        this.targetX = -2515.0F;
                     }

                     this.targetY = -4015.0F;
                     this.changeState(7, teamIndex);
                  } else {
                     if(this.ball.posX > 0.0F) {
                        this.targetX = 680.0F;
                     } else {
                        this.targetX = -680.0F;
                     }

                     this.targetY = -3578.0F;
                     this.changeState(6, teamIndex);
                  }
                  break;
               case 2:
                  if(last.team.direction == 1.0F) {
                     if(this.ball.posX > 0.0F) {
                        this.targetX = 2515.0F;
                     } else {
                        this.targetX = -2515.0F;
                     }

                     this.targetY = 4015.0F;
                     this.changeState(7, teamIndex);
                  } else {
                     if(this.ball.posX > 0.0F) {
                        this.targetX = 680.0F;
                     } else {
                        this.targetX = -680.0F;
                     }

                     this.targetY = 3578.0F;
                     this.changeState(6, teamIndex);
                  }
                  break;
               case 3:
                  // Zone 3: phase 5 at x ±2541 on the ball's previous z.
                  if(this.ball.posX > 0.0F) {
                     this.targetX = 2541.0F;
                  } else {
                     this.targetX = -2541.0F;
                  }

                  this.targetY = this.ball.prevZ;
                  this.changeState(5, teamIndex);
                  break;
               case 4:
                  // Zones 4 and 5 grant phase 6 (a goal kick against the same team) only while the
                  // brake is latched and the attacking direction matches; otherwise phase 8 goes to
                  // the other end's team. The latch is always cleared.
                  if(this.brakeLatched && last.team.attackDir == 1) {
                     this.targetX = this.ball.posX > 0.0F ? 680.0F : -680.0F;
                     this.targetY = -3578.0F;
                     this.changeState(6, this.slotIndices[1]);
                  } else {
                     this.changeState(8, this.slotIndices[1]);
                  }

                  this.brakeLatched = false;
                  break;
               case 5:
                  if(this.brakeLatched && last.team.attackDir == 0) {
                     this.targetX = this.ball.posX > 0.0F ? 680.0F : -680.0F;
                     this.targetY = 3578.0F;
                     this.changeState(6, this.slotIndices[0]);
                  } else {
                     this.changeState(8, this.slotIndices[0]);
                  }

                  this.brakeLatched = false;
               }
            }

         }
      }
   }

   /**
    * points = scoreAccum * inverseScale * 0.04, truncated; 2560 with inverseScale 0.01 gives
    * 1.024, so 1. The accumulator is emptied on each call.
    */
   private int computeScore() {
      int points = (int)(this.scoreAccum * this.inverseScale * 0.04F);
      this.scoreAccum = 0;
      return points;
   }

   /**
    * Stops play and adds points per phase: 448 for 4, 128 for 5, 384 for 6, 256 for 7, 448 for 8,
    * and none for others. It then runs setState, followed by notifyState(8).
    */
   private void changeState(int state, int side) {
      this.active = false;
      switch(state & '\uffff') {
      case 4:
         this.scoreAccum += 448;
         break;
      case 5:
         this.scoreAccum += 128;
         break;
      case 6:
         this.scoreAccum += 384;
         break;
      case 7:
         this.scoreAccum += 256;
         break;
      case 8:
         this.scoreAccum += 448;
      }

      this.setState(state, side);
      this.notifyState(8);
   }

   /**
    * Resumes play without a new phase, clearing collided and pendingRestart.
    */
   public final void activate() {
      this.active = true;
      this.collided = false;
      this.pendingRestart = false;
      this.notifyState(8);
   }

   /**
    * Draws into the first sprite of menuPanel, which must already exist.
    */
   private void updateFocus(int playerId) {
      tick(playerId, 7, 7, this.menuPanel.sprites[0].getPainter());
   }

   // Draws the shirt number of squad row playerId of the controlled team in a box at x, y.
   static void tick(int playerId, int x, int y, Object target) {
      // The box is the text width plus 8 by the line height plus 4, with the text inset by 4 and
      // 2.
      byte[] number = toBytes("" + Actor.scene.playerTeam.squad.getPlayer(playerId).shirtNumber);
      int w = textFont.textWidth(number) + 8;
      int h = textFont.lineHeight() + 4;
      if(target instanceof Painter) {
         ((Painter)target).fillRect(x, y, w, h, -1207957488);
      } else {
         ((Graphics)target).setColor(0x203A70);
         ((Graphics)target).fillRect(x, y, w, h);
      }
      textFont.drawText(number, x + 4, y + 2, 20, false, target, 0);
   }

   // rethrows checked exceptions from loading without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Type erasure makes this cast unchecked, so a checked exception passes out without a throws
      // clause; the RuntimeException return type only lets callers write throw.
      throw (T)thrown;
   }
}
