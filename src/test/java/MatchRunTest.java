/*
 * Plays a shortest-length friendly through both halves, moving each half's clock forward. It
 * checks the clock rate, the half-time panels, the side switch, the pause menu after full time and
 * the result page that follows. toMinute44 and panelHeight wait on the stages and the private menu
 * panel the match reaches in order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MatchRunTest {
   /** Frames per match minute at the shortest length (3): 3 * 50000 / 4500. */
   private static final int MINUTE = 33;

   /**
    * Checks the clock in open play, then moves it to minute 44 of the half with the added time
    * the skipped minutes bring (2000 units = 2 minutes): the test need not wait 44 x 33 frames.
    */
   private static void toMinute44(GameContext match, int half) {
      MidletHarness.waitFor(() -> match.progress > half, 30000);
      // Progress is the half's start plus elapsed frames over 33, within one: in the second half,
      // 330 frames read 45 + 10 = 55.
      assertEquals(half + (int)(match.elapsed / MINUTE), match.progress, 1);
      // Added time and the clock are set together so the half ends soon after. Stage 12 ends the
      // first half and 23 the second, with text 46 as the caption and text 91 queued.
      MidletHarness.set(match, "scoreAccum", 2000);
      match.elapsed = 44 * MINUTE;
      MidletHarness.waitFor(() -> match.stage == (half == 0 ? 12 : 23), 30000);
      assertArrayEquals(Drawable.loadText(46), match.overlay.caption);
      assertArrayEquals(Drawable.loadText(91), ((byte[][])MidletHarness.get(match.overlay, "queuedClips"))[0]);
   }

   private static int panelHeight(GameContext match, int stage) {
      MidletHarness.waitFor(() -> match.stage == stage && MidletHarness.get(match, "menuPanel") != null, 15000);
      return ((NinePatch)MidletHarness.get(match, "menuPanel")).height;
   }

   @Test
   public void aMatchRunsAtItsLengthThroughHalfTimeAndFullTimeToTheFriendlyResult() {
      GameContext match = MidletHarness.kickOff(MidletHarness.toMatch(0, 0, 1));
      GameHud hud = match.hud;
      ScoreBoard home = hud.homeTeam, away = hud.awayTeam;
      Lane first = match.racers[0];
      float direction = first.direction;
      toMinute44(match, 0);
      MidletHarness.waitFor(() -> match.stage == 13, 30000);
      // Half-time panels are expected to be between 64 and 232 pixels high.
      assertEquals(148, panelHeight(match, 15), 84);
      assertEquals(148, panelHeight(match, 17), 84);
      MidletHarness.waitFor(() -> match.stage == 20, 20000);
      // At stage 20 the first side's direction is reversed.
      assertEquals(-direction, first.direction, 0);
      MidletHarness.waitFor(() -> match.stage == 22 && match.phase == -1, 40000);
      toMinute44(match, 45);
      MidletHarness.waitFor(() -> match.stage == 24, 30000);
      MidletHarness.pauseMenu(match, -1);
      for (int item = 0; item < 5; item++) {
         // Only items 3 and 4 stay enabled.
         assertEquals("after full time: items 0-2 off", item > 2, match.skin.cells[item].enabled);
      }
      MidletHarness.press(-7);
      // Soft key -7 leads to stage 26, whose panel is 120 high; stages 28 and 30 follow.
      assertEquals(120, panelHeight(match, 26));
      panelHeight(match, 28);
      panelHeight(match, 30);
      MidletHarness.waitFor(() -> MidletHarness.canvas.currentScreen == hud && hud.state == 16, 20000);
      assertEquals(0, hud.stepIndex);
      assertSame(home, hud.homeTeam);
      assertSame(away, hud.awayTeam);
      // Each goal left three event entries.
      assertEquals(home.events.size() / 3, home.goals);
      assertEquals(away.events.size() / 3, away.goals);
   }
}
