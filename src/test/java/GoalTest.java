/*
 * Sets up a position near one goal while the game is paused and presses key code 117. It then
 * follows the scoring phases: phase 8 with banner 40, the striker's cheer, the score and event
 * record, and the scorer label. Last come the away side's kick-off from the centre and the return
 * to open play.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

/** Job 2: a shot into the net counts, the banner and the celebration run, the conceding side kicks off. */
public class GoalTest {
   @Test
   public void aShotIntoTheNetCountsAndTheConcedingSideKicksOff() {
      GameContext match = Pitch.friendly();
      Lane home = Pitch.home, away = Pitch.away;
      Car ball = match.ball;
      Actor striker = home.players[10];
      Pitch.paused(() -> {
         for (Actor player : away.players) {
            // Every away player is placed again: Targets at (-2000, -3900), the others at their
            // own x and 0, all facing 270.
            player.placeAt(player instanceof Target ? -2000 : player.posX, player instanceof Target ? -3900 : 0, 270);
         }
         striker.placeAt(0, -3550, 90);
         ball.placeAt(0, 0, -3590);
         striker.takeBall();
      });
      MidletHarness.press(117);
      MidletHarness.waitFor(() -> match.phase == 8, 5000);
      assertEquals(40, Pitch.banner());
      MidletHarness.waitFor(() -> striker.pose == Actor.CHEER, 2000);
      assertEquals(1, home.stats.goals);
      assertEquals(0, away.stats.goals);
      // A goal adds three entries to events: the scorer's number, the minute and a flag, false
      // here.
      assertEquals(Arrays.asList(striker.number, match.progress, false), home.stats.events);
      assertArrayEquals(ProgressScreen.buildLabel(striker.profile, match.progress, false), match.overlay.clips[0][0]);
      assertArrayEquals("1".getBytes(), ((byte[][])MidletHarness.get(match.overlay, "labelBytes"))[0]);
      MidletHarness.waitFor(() -> match.phase == 9, 10000);
      assertSame(away.players[10], away.restartTaker);
      // After the goal the ball should lie within 60 units (|x|+|z|) of the origin, where away
      // player 10 restarts.
      assertEquals(0, Math.abs(ball.posX) + Math.abs(ball.posZ), 60);
      MidletHarness.waitFor(() -> away.restartTaker == null && match.phase == -1, 10000);
   }
}
