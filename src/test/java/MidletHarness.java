import java.lang.reflect.Field;
import java.util.Arrays;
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

   /**
    * From the start or the main menu to a match: item 0 Friendly (first opponent), 1 League (then
    * Play; both set the length row, 0 = shortest, and the camera row) or 3 Training; OK through
    * the pages. Waits until the match has loaded.
    */
   static GameContext toMatch(int item, int length, int view) {
      GameHud hud = canvas == null ? toMainMenu() : (GameHud)canvas.screens[2];
      for (int state : item == 0 ? new int[]{0, 5, 1} : item == 1 ? new int[]{0, 8} : new int[]{0}) {
         waitFor(() -> hud.state == state && !hud.inactive, 20000);
         while (state == 8 && menu(hud) == null) {
            press(-6);
         }
         waitFor(() -> menu(hud) != null && !menu(hud).isRotating, 20000);
         BoardScreen menu = menu(hud);
         while (state == 0 ? menu.cursor.selected != item : state != 5 && !Arrays.equals(menu.cursor.getSelectedChild().imageIds, Drawable.loadText(45))) {
            action(state == 0 && menu.cursor.selected > item ? Canvas.UP : Canvas.DOWN);
            waitFor(() -> !menu.isRotating, 3000);
         }
         action(Canvas.FIRE);
      }
      if (item < 3) {
         waitFor(() -> hud.state == 12 && hud.skin != null, 20000);
         for (int row = 0; row < 2; row++, action(Canvas.DOWN)) {
            while (hud.skin.getValue(row) != (row == 0 ? length : view)) {
               action(Canvas.LEFT);
            }
         }
      }
      while (canvas.currentScreen == hud) {
         press(-6);
      }
      waitFor(() -> canvas.currentScreen instanceof GameContext && ((GameContext)canvas.currentScreen).overlay != null, 30000);
      int frame = Drawable.frameCount;
      waitFor(() -> Drawable.frameCount > frame + 1, 30000);
      return (GameContext)canvas.currentScreen;
   }

   /** Skips the pre-match show with fire and waits for open play after the kick-off. */
   static GameContext kickOff(GameContext match) {
      action(Canvas.FIRE);
      waitFor(() -> match.stage == 11 && match.phase == -1, 40000);
      return match;
   }

   /** Opens the pause menu (unless open) and picks an item (or -1: leaves it open). */
   static void pauseMenu(GameContext match, int item) {
      if (match.skin == null) {
         press(-7);
      }
      waitFor(() -> match.skin != null && match.skin.index == 0, 5000);
      while (item >= 0 && match.skin.selected != item) {
         action(Canvas.DOWN);
      }
      if (item >= 0) {
         action(Canvas.FIRE);
      }
   }

   /** A field of the program's own, private or not. */
   static Object get(Object owner, String name) {
      try {
         Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }

   static void set(Object owner, String name, Object value) {
      try {
         Field field = owner.getClass().getDeclaredField(name);
         field.setAccessible(true);
         field.set(owner, value);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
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

   /** The left (OK) and right (back) soft keys. */
   static final int OK = -6, BACK = -7;

   /** Waits until the menu screen is in state s, has run two frames there and its carousel stands still. */
   static void waitState(GameHud hud, int s) {
      waitFor(() -> hud.state == s && !hud.inactive, 60000);
      int frame = Drawable.frameCount;
      waitFor(() -> Drawable.frameCount > frame + 1 && (menu(hud) == null || !menu(hud).isRotating), 5000);
   }

   /** Starts a league season from the main menu (the start when none yet) and passes the season panel. */
   static GameHud toLeagueMenu() {
      GameHud hud = canvas == null ? toMainMenu() : (GameHud)canvas.screens[2];
      choose(hud, 1);
      waitState(hud, 8);
      press(OK);
      waitFor(() -> menu(hud) != null, 5000);
      waitState(hud, 8);
      return hud;
   }

   /** True when a text panel of the screen holds item (a line, a wrapped block or an image). */
   static boolean shows(BaseScene scene, Object item) {
      for (int i = 0; i < scene.layers.size(); i++) {
         if (scene.layers.elementAt(i) instanceof ScrollList) {
            for (Object shown : ((ScrollList)scene.layers.elementAt(i)).items) {
               if (java.util.Objects.deepEquals(item, shown)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /** Waits until the match screen has loaded and run two frames. */
   static GameContext waitMatch() {
      waitFor(() -> canvas.currentScreen instanceof GameContext, 10000);
      int frame = Drawable.frameCount;
      waitFor(() -> Drawable.frameCount > frame + 1, 60000);
      return (GameContext)canvas.currentScreen;
   }

   /**
    * From the league menu: plays the round's match at the shortest length as a user in a hurry
    * (fire skips the shows and takes the restarts, and in open play each half's clock is moved on
    * to its last minute); returns the home and away clubs.
    */
   static Chromosome[] playRound(GameHud hud) {
      waitState(hud, 8);
      choose(hud, 8);
      waitState(hud, 12);
      for (int i = hud.skin.getValue(0); i > 0; i--) {
         action(Canvas.LEFT);
      }
      waitFor(() -> hud.skin.getValue(0) == 0, 3000);
      press(OK);
      waitState(hud, 13);
      press(OK);
      waitFor(() -> shows(hud, Drawable.loadIcon(14)), 3000);
      press(OK);
      GameContext match = waitMatch();
      Chromosome[] clubs = {match.racers[0].squad, match.racers[1].squad};
      while (canvas.currentScreen == match) {
         if (match.phase == -1 && (match.stage == 11 || match.stage == 22) && match.elapsed < 44 * 33) {
            match.elapsed = 44 * 33;
         }
         action(Canvas.FIRE);
      }
      waitState(hud, 14);
      return clubs;
   }

   /** Moves the carousel to the item with pre-order index item, through its groups, and picks it. */
   static void choose(BaseScene scene, int item) {
      BoardScreen menu = menu(scene);
      ChoiceNode target = (ChoiceNode)menu.nodeList.elementAt(item);
      for (boolean picked = false; !picked; ) {
         waitFor(() -> !menu.isRotating, 3000);
         ChoiceNode list = menu.cursor;
         boolean vertical = list.isMatchingTurn();
         ChoiceNode node = target;
         while (node.parent != null && node.parent != list) {
            node = node.parent;
         }
         int at = Arrays.asList(list.children).indexOf(node);
         if (at != list.selected) {
            boolean back = at < list.selected;
            action(vertical ? (back ? Canvas.UP : Canvas.DOWN) : (back ? Canvas.LEFT : Canvas.RIGHT));
         } else {
            action(Canvas.FIRE);
            picked = node == target;
         }
      }
   }

   /** A press and release of the key behind a game action. */
   static void action(int gameAction) {
      press(canvas.getKeyCode(gameAction));
   }

   /** Holds the key for at least two frames of the game (a slow frame could miss a short press). */
   static void press(int keyCode) {
      int frame = Drawable.frameCount;
      canvas.keyPressed(keyCode);
      pause(120);
      for (int i = 0; i < 100 && !Drawable.frozen && Math.abs(Drawable.frameCount - frame) < 2; i++) {
         pause(20);
      }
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
