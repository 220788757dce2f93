/*
 * Runs the canvas game loop on its own thread. Key events set static flags that scenes read and
 * clear, and the loop switches among four scenes, paces frames at about 33 ms and draws into a
 * centred 320x240 area with black bars on larger screens. Platform pause and resume calls change a
 * shared state value and wake the waiting game thread; while the pause banner shows, scene updates
 * stop until fire is pressed. startGame must run first, because it seeds Drawable, builds the
 * sound player and starts the thread that runs run. stopGame saves the hud settings and exits.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameState extends GameCanvas implements Runnable {
   midlet app;
   /**
    * Shared by the event and game threads: 0 before startGame and after stopGame, 1 while running,
    * 2 after enterPaused.
    */
   private static int state = 0;
   private Thread gameThread = null;
   static MediaSoundPlayer sound;
   public static boolean keyJump;
   public static boolean keySelect;
   public static boolean keyFire;
   public static boolean keyLeft;
   public static boolean keyRight;
   public static boolean keyUp;
   public static boolean keyDown;
   public static boolean keySoftLeft;
   public static boolean keySoftRight;
   public static boolean keyMap;
   public static boolean keyR;
   public static boolean keyY;
   public static boolean keyV;
   public static boolean keyN;
   public static boolean repeatUp;
   public static boolean repeatDown;
   /**
    * Sized from a five-element literal, so it has five entries, all zeroed by resetKeys.
    */
   private static int[] keyBuffer = new int[(new int[]{4, 32, 2, 64, 256}).length];
   private static long startTime;
   /**
    * Start of the current frame slot. updateFrame measures the 33 ms wait from it.
    */
   private static long lastFrameTime;
   private Flasher ticker = null;
   private Thread tickerThread;
   /**
    * A full flush is requested. dirty instead asks for a flush of only dirtyRegion.
    */
   boolean needsRepaint;
   private boolean dirty;
   private int canvasWidth = 0;
   private int canvasHeight;
   private int offsetX;
   private int offsetY;
   private int rightEdge;
   private int bottomEdge;
   private boolean letterboxed;
   /**
    * Set by sizeChanged and handled on the game thread in renderFrame.
    */
   private boolean resizePending;
   private boolean showingPause;
   private Font font;
   private int textX;
   private int textY;
   private int textWidth;
   /** The record store of the settings that GameHud reads at start and writes at exit. */
   static final String SETTINGS_STORE = "en_RMF2010CFG";
   private String pauseMessage = "Game Paused, press fire to continue.";
   /**
    * Union of the areas passed to repaintRegion and repaintDirty, in 320x240 area coordinates. The
    * offsets are added at flush time.
    */
   private Rect dirtyRegion = new Rect();
   /**
    * Starts at -1 so the first loop pass always loads a screen.
    */
   private int currentIndex = -1;
   private int requestedIndex;
   BaseScene currentScreen;
   BaseScene[] screens;

   public GameState(midlet app) {
      super(false);
      this.setFullScreenMode(true);
      this.app = app;
      Drawable.app = this;
   }

   /**
    * Clears every flag so keys held across a pause or resume do not register afterwards.
    */
   static void resetKeys() {
      int count = keyBuffer.length;

      for(int i = 0; i < count; ++i) {
         keyBuffer[i] = 0;
      }

      repeatUp = repeatDown = false;
      keyN = keyV = keyY = keyR = false;
      keyMap = false;
      keySoftLeft = keySoftRight = false;
      keyDown = keyUp = keyRight = keyLeft = false;
      keySelect = keyFire = false;
      keyJump = false;
   }

   /**
    * Specific codes are checked first. -6 and -7 map to the soft keys, four codes each set two
    * direction flags plus their own flag, and 100 and 107 are ignored. Any other code goes through
    * the standard game actions UP, LEFT, RIGHT, DOWN and FIRE.
    */
   protected final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
         keySoftRight = true;
         return;
      case -6:
         keySoftLeft = true;
         return;
      case 98:
         keyDown = true;
         return;
      case 100:
      case 107:
         return;
      case 102:
         keyLeft = true;
         return;
      case 104:
         keyRight = true;
         return;
      case 106:
         keyJump = true;
         return;
      case 109:
         keyMap = true;
         return;
      case 110:
         keyRight = keyDown = keyN = true;
         return;
      case 114:
         keyLeft = keyUp = keyR = true;
         return;
      case 116:
         keyUp = true;
         return;
      case 117:
         keySelect = true;
         return;
      case 118:
         keyLeft = keyDown = keyV = true;
         return;
      case 121:
         keyRight = keyUp = keyY = true;
         return;
      default:
         switch(getGameAction(keyCode)) {
         case 1:
            keyUp = true;
            return;
         case 2:
            keyLeft = true;
            return;
         case 5:
            keyRight = true;
            return;
         case 6:
            keyDown = true;
            return;
         case 8:
            keyFire = true;
            return;
         default:
         }

         return;
      }
   }

   /**
    * Only vertical repeats are recorded. Codes that set keyUp on press set repeatUp here, and
    * codes that set keyDown set repeatDown.
    */
   protected final void keyRepeated(int keyCode) {
      switch(keyCode) {
      case 98:
         repeatDown = true;
         return;
      case 110:
         repeatDown = true;
         return;
      case 114:
         repeatUp = true;
         return;
      case 116:
         repeatUp = true;
         return;
      case 118:
         repeatDown = true;
         return;
      case 121:
         repeatUp = true;
         return;
      case -7:
      case -6:
      case 100:
      case 102:
      case 104:
      case 106:
      case 107:
      case 109:
      case 117:
         return;
      default:
         switch(getGameAction(keyCode)) {
         case 1:
            repeatUp = true;
            return;
         case 6:
            repeatDown = true;
            return;
         default:
         }

         return;
      }

   }

   /**
    * Each release clears the flags its press set, plus the matching repeat flag.
    */
   protected final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -7:
         keySoftRight = false;
         return;
      case -6:
         keySoftLeft = false;
         return;
      case 98:
         repeatDown = keyDown = false;
         return;
      case 100:
      case 107:
         return;
      case 102:
         keyLeft = false;
         return;
      case 104:
         keyRight = false;
         return;
      case 106:
         keyJump = false;
         return;
      case 109:
         keyMap = false;
         return;
      case 110:
         repeatDown = false;
         keyRight = keyDown = keyN = false;
         return;
      case 114:
         repeatUp = keyLeft = keyUp = keyR = false;
         return;
      case 116:
         repeatUp = keyUp = false;
         return;
      case 117:
         keySelect = false;
         return;
      case 118:
         repeatDown = keyLeft = keyDown = keyV = false;
         return;
      case 121:
         repeatUp = keyRight = keyUp = keyY = false;
         return;
      default:
         switch(getGameAction(keyCode)) {
         case 1:
            repeatUp = keyUp = false;
            return;
         case 2:
            keyLeft = false;
            return;
         case 5:
            keyRight = false;
            return;
         case 6:
            repeatDown = keyDown = false;
            return;
         case 8:
            keyFire = false;
            return;
         default:
         }

         return;
      }
   }

   public final void startGame() {
      state = 1;
      startTime = lastFrameTime = System.currentTimeMillis();
      Drawable.random = new Random(startTime);

      // Failures in Drawable.init are swallowed, so startup continues without them.
      try {
         Drawable.init();
      } catch (Exception e) {
         ;
      }

      // The player's fields are reset directly, leaving it paused with no queued events. Then each
      // source is prepared by index.
      MediaSoundPlayer player = new MediaSoundPlayer();
      sound = player;
      player.sampleCount = MediaSoundPlayer.sources.length;
      player.players = new Player[player.sampleCount];
      player.volumeControls = new VolumeControl[player.sampleCount];
      player.currentIndex = -1;
      player.currentLoops = 0;
      player.paused = false;
      player.pendingEvents.removeAllElements();
      player.paused = true;

      for(byte i = 0; i < player.sampleCount; ++i) {
         player.prepare(i);
      }

      this.needsRepaint = true;
      this.dirty = false;
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public final synchronized void hideNotify() {
      this.enterPaused();
   }

   public final synchronized void showNotify() {
      this.enterRunning();
   }

   public final synchronized void pause() {
      this.enterPaused();
   }

   public final synchronized void resume() {
      this.enterRunning();
   }

   /**
    * Guarded so repeated pause calls do nothing. It stops the current sound and sets up the
    * scrolling banner. For example, a font height of 16 gives textY (240 - 16) >> 1 = 112.
    */
   private void enterPaused() {
      if(state != 2) {
         state = 2;
         if(sound != null) {
            sound.stopAndRelease(sound.currentIndex);
         }

         this.font = Font.getFont(0, 0, 8);
         this.textY = 240 - this.font.getHeight() >> 1;
         this.textX = 320;
         this.textWidth = this.font.stringWidth(this.pauseMessage);
         this.showingPause = true;
      }

   }

   private void enterRunning() {
      if(state != 1) {
         // The Graphics is fetched again and keys are cleared before state returns to 1.
         this.initGraphics(this.getGraphics());
         resetKeys();
         state = 1;
      }

      // Always wakes the game thread waiting in updateFrame. Every caller is synchronized, so the
      // monitor is held as notifyAll requires.
      this.notifyAll();
   }

   public final synchronized void stopGame() {
      GameHud hud;
      // Index 2 is the GameHud because of the screen order set in run. Write or save failures are
      // ignored.
      if(this.screens != null && (hud = (GameHud)this.screens[2]) != null) {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         try {
            hud.writeState(out);
            Drawable.saveRecord(SETTINGS_STORE, bytes.toByteArray());
         } catch (Exception e) {
            ;
         } finally {
            try {
               bytes.close();
            } catch (Exception e) {
               ;
            }

            try {
               out.close();
            } catch (Exception e) {
               ;
            }

         }
      }

      state = 0;
      this.gameThread = null;
      Drawable.exit();
   }

   public final void showLoading() {
      if (this.ticker == null) {
         // Only one ticker exists at a time. While it is set, renderFrame draws it instead of the
         // scene.
         this.ticker = new Flasher(50L, -2038277);
         this.tickerThread = new Thread(this.ticker);
         this.tickerThread.start();
      }

   }

   public final void hideLoading() {
      if(this.ticker != null) {
         // The thread is joined before its reference is dropped, so the ticker has stopped before
         // hideLoading returns.
         this.ticker.stop();
         this.ticker = null;

         try {
            this.tickerThread.join();
         } catch (Exception e) {
            ;
         }

         this.tickerThread = null;
      }

   }

   // Waits for the next 33 ms frame slot while running, then renders and handles sound or the pause screen.
   private void updateFrame() {
      do {
         try {
            // For example, last 1000 and now 1010 give a 23 ms wait, which notifyAll can cut
            // short. While state is not 1 the loop keeps waiting, so a paused game idles here.
            long delay = lastFrameTime - System.currentTimeMillis() + 33L;
            if(delay > 0L) {
               synchronized(this) {
                  this.wait(delay);
               }
            } else {
               Thread.yield();
            }
         } catch (Exception e) {
            ;
         }

         lastFrameTime = System.currentTimeMillis();
      } while(state != 1);

      this.renderFrame();
      if(this.showingPause) {
         // After fire, the code waits up to 1 s, polling every 50 ms, for it to be released, so
         // the same press does not reach the scene. Then it clears the banner and resumes the
         // track that enterPaused stopped.
         if(keyFire) {
            long deadline = System.currentTimeMillis() + 1000L;

            do {
               try {
                  synchronized(this) {
                     this.wait(50L);
                  }
               } catch (Exception e) {
                  ;
               }
            } while(keyFire && System.currentTimeMillis() < deadline);

            keyFire = false;
            this.font = null;
            this.showingPause = false;
            resetKeys();
            if(sound != null) {
               sound.play(sound.currentIndex, sound.currentLoops);
            }

            this.needsRepaint = true;
         }
      } else if(sound != null) {
         MediaSoundPlayer player = sound;

         // pending events are stored as triples: start tick, sound, loop
         for(int i = 0; i < player.pendingEvents.size(); i += 3) {
            // Only triples whose start tick has been reached are played.
            if(MediaSoundPlayer.frameCount >= ((Integer)player.pendingEvents.elementAt(i)).intValue()) {
               player.play(((Integer)player.pendingEvents.elementAt(i + 1)).intValue(), ((Integer)player.pendingEvents.elementAt(i + 2)).intValue());
               player.pendingEvents.removeElementAt(i);
               player.pendingEvents.removeElementAt(i);
               player.pendingEvents.removeElementAt(i);
               // Combined with the += 3, this makes the next pass read the triple that moved into
               // slot i after the removal.
               i -= 3;
            }
         }
      }

   }

   private void initGraphics(Graphics graphics) {
      Drawable.graphics = graphics;
      Drawable.directGraphics = DirectUtils.getDirectGraphics(graphics);
      Drawable.graphics3d = Graphics3D.getInstance();
      // Offsets are computed only while canvasWidth is 0. For example, a 360x640 canvas gives
      // offsets 20 and 200, right edge 340 and bottom edge 440.
      if(this.canvasWidth == 0) {
         this.canvasWidth = this.getWidth();
         this.canvasHeight = this.getHeight();
         this.offsetX = this.canvasWidth - 320 >> 1;
         this.offsetY = this.canvasHeight - 240 >> 1;
         this.rightEdge = this.offsetX + 320;
         this.bottomEdge = this.offsetY + 240;
         this.letterboxed = this.offsetX != 0 || this.offsetY != 0;
      }

   }

   /**
    * All drawing happens on the game thread. This shows the flushed buffer (where the platform's
    * flushGraphics paints through here) and asks for a full flush on the next frame.
    */
   public final synchronized void paint(Graphics graphics) {
      super.paint(graphics);
      this.needsRepaint = true;
   }

   public final void renderFrame() {
      if(this.isShown()) {
         if(this.resizePending) {
            // Zeroing canvasWidth makes initGraphics recompute the letterbox offsets for the new
            // size.
            this.canvasWidth = 0;
            this.initGraphics(this.getGraphics());
            this.needsRepaint = true;
            this.resizePending = false;
         }

         if(Drawable.graphics == null) {
            this.initGraphics(this.getGraphics());
         }

         Graphics graphics = Drawable.graphics;
         if(this.letterboxed) {
            if(this.needsRepaint) {
               // Graphics.translate is relative, so the current translation is undone first to
               // draw the bars in canvas coordinates.
               graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
               graphics.setColor(0);
               // Four bars: above, below, left and right of the 320x240 area.
               graphics.fillRect(0, 0, this.canvasWidth, this.offsetY);
               graphics.fillRect(0, this.bottomEdge, this.canvasWidth, this.canvasHeight - this.bottomEdge);
               graphics.fillRect(0, this.offsetY, this.offsetX, 240);
               graphics.fillRect(this.rightEdge, this.offsetY, this.canvasWidth - this.rightEdge, 240);
               graphics.translate(this.offsetX, this.offsetY);
            } else {
               // On partial frames only the translation is reset to the offsets.
               graphics.translate(-graphics.getTranslateX() + this.offsetX, -graphics.getTranslateY() + this.offsetY);
            }
         }

         if(!this.showingPause) {
            if (this.ticker != null) {
               this.ticker.draw(this.needsRepaint);
            } else {
               Drawable.beginFrame(graphics);
               boolean full = this.needsRepaint;
               if(this.currentScreen != null && !this.currentScreen.inactive) {
                  this.currentScreen.paint(full);
               }
            }

            // A full flush wins over a dirty one. The dirty rectangle is shifted by the offsets
            // into canvas coordinates.
            if(this.needsRepaint) {
               this.flushGraphics();
               this.needsRepaint = false;
            } else if(this.dirty) {
               this.flushGraphics(this.offsetX + this.dirtyRegion.left, this.offsetY + this.dirtyRegion.top, this.dirtyRegion.right - this.dirtyRegion.left, this.dirtyRegion.bottom - this.dirtyRegion.top);
            }

            this.dirty = false;
            this.dirtyRegion.set(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
         } else {
            // The message is drawn twice, first black and offset by 2 pixels as a shadow. It then
            // scrolls 6 pixels left per frame and restarts at 320 once it is fully off the left
            // edge.
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(5267584);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.drawString(this.pauseMessage, this.textX + 2, this.textY + 2, 20);
            graphics.setColor(16316664);
            graphics.drawString(this.pauseMessage, this.textX, this.textY, 20);
            this.textX -= 6;
            if(this.textX < -this.textWidth) {
               this.textX = 320;
            }

            this.flushGraphics();
         }
      }

   }

   public final void repaintRegion(int x1, int y1, int x2, int y2) {
      this.dirtyRegion.expand(x1, y1, x2, y2);
      this.dirty = true;
   }

   public final void repaintDirty(Rect region) {
      this.dirtyRegion.expand(region.left, region.top, region.right, region.bottom);
      this.dirty = true;
   }

   /**
    * Returns true once per press of select, map, fire or jump, clearing all four flags so the next
    * call returns false.
    */
   public static boolean consumeAction() {
      if(!keySelect && !keyMap && !keyFire && !keyJump) {
         return false;
      } else {
         keyJump = 
         keyFire = 
         keyMap = 
         keySelect = false;
         return true;
      }
   }

   public final void setRequestedScreen(int index) {
      this.requestedIndex = index;
   }

   public final void run() {
      try {
         // This order fixes the indices that setRequestedScreen and stopGame rely on.
         this.screens = new BaseScene[]{new SoundToggleScreen(), new SplashScreen(), new GameHud(), new GameContext()};

         for(int i = 0; i < this.screens.length; ++i) {
            this.screens[i].index = i;
         }

         this.requestedIndex = 0;

         while(true) {
            if(this.showingPause) {
               this.updateFrame();
            } else {
               // The old screen is unloaded before the new one loads, and the first frame after a
               // switch is a full repaint.
               if(this.requestedIndex != this.currentIndex) {
                  if(this.currentScreen != null) {
                     this.currentScreen.unload();
                  }

                  this.currentIndex = this.requestedIndex;
                  this.currentScreen = this.screens[this.currentIndex];
                  this.currentScreen.load();
                  this.needsRepaint = true;
               }

               if(!this.currentScreen.inactive) {
                  this.currentScreen.update();
               }

               this.updateFrame();
               Drawable.endFrame();
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   protected final synchronized void sizeChanged(int width, int height) {
      // Only a flag is set here. The resize itself is handled on the game thread.
      this.resizePending = true;
   }
}
