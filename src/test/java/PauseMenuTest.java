/*
 * The tests run in name order and share one match: match() reuses the GameContext on the harness
 * canvas or starts a fresh friendly. The camera test changes a pause-menu row, and the freeze test
 * checks that nothing moves while paused and that play resumes through either key. The quit test
 * runs last because it leaves the match, first from a friendly and then from a match started with
 * first argument 1, checking the HUD state each lands in.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
   private static GameContext match() {
      // The canvas is null before any match has been started.
      Object screen = MidletHarness.canvas == null ? null : MidletHarness.canvas.currentScreen;
      return screen instanceof GameContext ? (GameContext)screen : MidletHarness.kickOff(MidletHarness.toMatch(0, 0, 1));
   }

   private static void runs(GameContext match) {
      float elapsed = match.elapsed;
      // Running means no menu skin is open and elapsed time has moved past its value at the call,
      // with up to 30 s allowed.
      MidletHarness.waitFor(() -> match.skin == null && match.elapsed > elapsed, 30000);
   }

   @Test
   public void cameraViewChangeTakesEffectOnResumeAndIsKept() {
      GameContext match = match();
      // Resumes if a menu is open, waits for active unpaused play, and reopens the pause menu
      // until row 2 is enabled there.
      do {
         if (match.skin != null) {
            MidletHarness.press(-7);
         }
         MidletHarness.waitFor(() -> match.active && match.skin == null, 30000);
         MidletHarness.pauseMenu(match, -1);
      } while (!match.skin.cells[2].enabled);
      while (match.skin.selected != 2) {
         MidletHarness.action(Canvas.DOWN);
      }
      MidletHarness.action(Canvas.RIGHT);
      assertEquals(2, match.skin.getValue(2));
      // While the menu is open the yaw reads 90; after resuming it must be back at 0, while the
      // row value stays in hud.savedStage.
      assertEquals(90, match.camera.yaw, 0.001);
      MidletHarness.press(-7);
      MidletHarness.waitFor(() -> match.skin == null, 5000);
      assertEquals(0, match.camera.yaw, 0.001);
      assertEquals(2, match.hud.savedStage);
   }

   @Test
   public void pauseFreezesTheMatchAndResumeOrThePauseKeyGoOn() {
      GameContext match = match();
      MidletHarness.pauseMenu(match, -1);
      assertEquals(5, match.skin.cells.length);
      Actor player = match.racers[1].players[9];
      // Snapshot of clock, frame count, one away player's position and the ball's x, which must be
      // unchanged after a second paused.
      String before = match.elapsed + " " + match.frameCount + " " + player.posX + " " + player.posZ + " " + match.ball.posX;
      MidletHarness.pause(1000);
      assertEquals(before, match.elapsed + " " + match.frameCount + " " + player.posX + " " + player.posZ + " " + match.ball.posX);
      MidletHarness.press(-7);
      runs(match);
      // Row 3 of the pause menu resumes play, like the pause key.
      MidletHarness.pauseMenu(match, 3);
      runs(match);
   }

   @Test
   public void quitEndsAFriendlyInTheMainMenuAndALeagueMatchInTheSaveDialog() {
      GameHud hud = match().hud;
      MidletHarness.pauseMenu(match(), 4);
      // A friendly quit returns to HUD state 0 with previousState 16, while the second match lands
      // in state 19 with previousState 14.
      MidletHarness.waitFor(() -> MidletHarness.canvas.currentScreen == hud && hud.state == 0, 30000);
      assertEquals(1, hud.stepIndex);
      assertEquals(16, hud.previousState);
      MidletHarness.pauseMenu(MidletHarness.kickOff(MidletHarness.toMatch(1, 0, 1)), 4);
      MidletHarness.waitFor(() -> MidletHarness.canvas.currentScreen == hud && hud.state == 19, 30000);
      assertEquals(1, hud.stepIndex);
      assertEquals(14, hud.previousState);
   }
}
