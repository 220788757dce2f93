import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

/** The players' tests: a friendly after the human's kick-off pass, set-ups made in the pause menu, held keys. */
final class Pitch {
   static GameContext match;
   static Lane home, away;

   static GameContext friendly() {
      match = MidletHarness.kickOff(MidletHarness.toMatch(0, 0, 1));
      home = match.racers[0];
      away = match.racers[1];
      MidletHarness.waitFor(() -> home.restartWait == 0, 5000);
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitFor(() -> home.restartTaker == null, 5000);
      return match;
   }

   /** Opens the pause menu (the match stands still), runs the set-up, and resumes with the pause key. */
   static void paused(Runnable setUp) {
      MidletHarness.pauseMenu(match, -1);
      setUp.run();
      MidletHarness.press(-7);
      MidletHarness.waitFor(() -> !(Boolean)MidletHarness.get(match, "paused"), 5000);
   }

   /** Open play at this moment: no restart pending (one the AI caused just before the pause is dropped). */
   static void open() {
      match.phase = -1;
      home.blocker = away.blocker = null;
   }

   static void hold(int keyCode, BooleanSupplier until) {
      MidletHarness.canvas.keyPressed(keyCode);
      try {
         MidletHarness.waitFor(until, 10000);
      } finally {
         MidletHarness.canvas.keyReleased(keyCode);
      }
   }

   static int key(int gameAction) {
      return MidletHarness.canvas.getKeyCode(gameAction);
   }

   static int banner() {
      return (Integer)MidletHarness.get(match.overlay, "spriteId");
   }
}
