/*
 * Plays a friendly in which home player 9 is given the ball and key code 117 is pressed, then ends
 * both halves by moving the clock. It then checks each side's goals, possession and eight counted
 * figures on the statistics page against its score board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: after a friendly, the statistics page (GameHud state 15) shows both sides' figures as counted. */
public class MatchStatsTest {
   /**
    * Static so the lambdas in endHalf and in the test share the match.
    */
   private static GameContext match;

   /** Moves the clock to the end of the half (with the pause menu open), waits for the break and skips it. */
   private static void endHalf(int stage) {
      // Sets elapsed to 45 * 34 = 1530 frames while paused, past the half's end; fire then skips
      // the break.
      Pitch.paused(() -> match.elapsed = 45 * 34);
      MidletHarness.waitFor(() -> match.stage == stage, 60000);
      MidletHarness.action(Canvas.FIRE);
   }

   @Test
   public void theStatisticsPageShowsBothSidesFigures() {
      match = Pitch.friendly();
      Lane home = Pitch.home;
      Actor shooter = home.players[9];
      Pitch.paused(() -> {
         match.ball.placeAt(shooter.posX, 0, shooter.posZ);
         shooter.takeBall();
      });
      MidletHarness.press(117);
      // With the ball at his feet, key code 117 should count one home shot.
      MidletHarness.waitFor(() -> home.stats.shots == 1, 2000);
      GameHud hud = match.hud;
      ScoreBoard[] sides = {hud.homeTeam, hud.awayTeam};
      // The lane's stats must equal the home board the statistics page reads.
      assertEquals(home.stats, sides[0]);
      endHalf(13);
      MidletHarness.waitFor(() -> match.stage == 22 && match.phase == -1, 60000);
      endHalf(24);
      MidletHarness.waitFor(() -> MidletHarness.canvas.currentScreen == hud && hud.state == 16, 30000);
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitFor(() -> hud.state == 15 && hud.board != null, 10000);
      byte[][][] rows = (byte[][][])MidletHarness.get(hud.board, "rows");
      // Rows 0 and 1 come first, with row 1 holding the goals. Then comes one row per goal of the
      // side with more events, up to 10, and after that possession. With 12 and 3 event entries:
      // 12 / 3 = 4, so possession is row 6.
      int first = Math.min(Math.max(sides[0].events.size(), sides[1].events.size()) / 3, 10) + 2;
      assertTrue(sides[0].shots >= 1);
      // Possession percentages may round down, so their sum is allowed to be 99.
      assertTrue(sides[0].possession + sides[1].possession >= 99);
      for (int side = 0; side < 2; side++) {
         ScoreBoard s = sides[side];
         // The eight figures follow the possession row in this order, and column side + 1 holds
         // each side's value.
         int[] figures = {s.shots, s.shotsOnTarget, s.corners, s.fouls, s.offsides, s.yellowCards, s.redCards, s.substitutions};
         assertArrayEquals(("" + s.goals).getBytes(), rows[1][side + 1]);
         assertArrayEquals((s.possession + "%").getBytes(), rows[first][side + 1]);
         for (int row = 0; row < figures.length; row++) {
            assertArrayEquals(("" + figures[row]).getBytes(), rows[first + 1 + row][side + 1]);
         }
      }
   }
}
