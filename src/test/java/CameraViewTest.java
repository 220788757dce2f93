/*
 * For each of the three set-up views, kicks off and checks the view the HUD stored, the camera yaw
 * (45, 90 or 0) and the tilt of -20. It then leaves through the pause menu and waits for the HUD
 * before the next view.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraViewTest {
   @Test
   public void theThreeViewsOfTheMatchSetUpGiveThreeAngles() {
      float[] yaws = {45, 90, 0};
      for (int view = 0; view < 3; view++) {
         GameContext match = MidletHarness.kickOff(MidletHarness.toMatch(0, 0, view));
         GameHud hud = match.hud;
         assertEquals(view, hud.savedStage);
         assertEquals(yaws[view], match.camera.yaw, 0.001);
         assertEquals(-20, match.camera.tilt, 0.001);
         MidletHarness.pauseMenu(match, 4);
         MidletHarness.waitFor(() -> MidletHarness.canvas.currentScreen == hud && hud.state == 0, 30000);
      }
   }
}
