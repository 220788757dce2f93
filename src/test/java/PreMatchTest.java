/*
 * Follows a friendly's pre-match stages: the camera orbits in stage 0, and a panel appears in
 * stage 1. The camera flies toward x = -3250 in stage 2, and two distinct panels follow in stages
 * 5 and 8. FIRE then jumps to stage 11 and active play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PreMatchTest {
   private static NinePatch panelAt(GameContext match, int stage) {
      // menuPanel is read by name through the harness; both the stage and the panel must be set
      // before it is returned.
      MidletHarness.waitFor(() -> match.stage == stage && MidletHarness.get(match, "menuPanel") != null, 30000);
      return (NinePatch)MidletHarness.get(match, "menuPanel");
   }

   @Test
   public void theCameraOrbitsAndFliesThePanelsShowInTurnAndFireSkipsToTheKickOff() {
      GameContext match = MidletHarness.toMatch(0, 0, 1);
      float yaw = match.camera.yaw;
      MidletHarness.waitFor(() -> match.stage == 0 && Math.abs(match.camera.yaw - yaw) > 2, 3000);
      NinePatch intro = panelAt(match, 1);
      MidletHarness.waitFor(() -> match.stage == 2 && match.camera.animationFrames > 0, 30000);
      assertEquals(-3250, match.camera.target.posX, 0);
      NinePatch home = panelAt(match, 5), away = panelAt(match, 8);
      assertEquals(120, intro.height);
      assertEquals(196, home.height);
      assertNotSame(home, away);
      MidletHarness.action(Canvas.FIRE);
      // The 1 s limit shows that FIRE jumps to stage 11 rather than waiting out the sequence.
      MidletHarness.waitFor(() -> match.stage == 11, 1000);
      MidletHarness.waitFor(() -> match.stage == 11 && match.phase == -1, 30000);
      assertTrue(match.active);
   }
}
