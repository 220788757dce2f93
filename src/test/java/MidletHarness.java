import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real midlet in MicroEmulator, headless and in this JVM (one game per test class:
 * Surefire forks a JVM per class), and drives it by key presses on the canvas.
 */
final class MidletHarness {
   static GameState canvas;

   static GameState start() {
      if (canvas == null) {
         Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "320", "240", "midlet"});
         waitFor(() -> Drawable.app != null && Drawable.app.currentScreen != null, 20000);
         canvas = Drawable.app;
      }
      return canvas;
   }

   /** Accepts the sound prompt with "No", skips the splash frames and waits for the main menu. */
   static GameHud toMainMenu() {
      start();
      action(Canvas.DOWN);
      action(Canvas.FIRE);
      waitFor(() -> canvas.currentScreen instanceof SplashScreen, 5000);
      while (!(canvas.currentScreen instanceof GameHud)) {
         action(Canvas.FIRE);
      }
      GameHud hud = (GameHud)canvas.currentScreen;
      waitFor(() -> !hud.inactive && menu(hud) != null, 20000);
      return hud;
   }

   /** The carousel menu the screen shows, or null. */
   static BoardScreen menu(BaseScene scene) {
      for (int i = 0; i < scene.layers.size(); i++) {
         if (scene.layers.elementAt(i) instanceof BoardScreen) {
            return (BoardScreen)scene.layers.elementAt(i);
         }
      }
      return null;
   }

   /** A press and release of the key behind a game action. */
   static void action(int gameAction) {
      press(canvas.getKeyCode(gameAction));
   }

   static void press(int keyCode) {
      canvas.keyPressed(keyCode);
      pause(120);
      canvas.keyReleased(keyCode);
      pause(120);
   }

   static void pause(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   static void waitFor(BooleanSupplier condition, long ms) {
      long end = System.currentTimeMillis() + ms;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out");
         }
         pause(20);
      }
   }
}
