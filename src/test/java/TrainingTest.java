/*
 * Starts a training match, waits for stage 33 and phase -1, and checks that the striker (player
 * 10) is controlled. It holds key 117 until a shot is counted, then waits for the feeder (player
 * 7) to put the ball in play, for the striker to touch it or the ball to stop, and for the feeder
 * again. Progress and the clock stay at zero. Pause item 4 returns to hud state 0 with stepIndex
 * 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 6: training (one side, no clock, stage 33) feeds the striker again after each attempt, until Quit. */
public class TrainingTest {
   @Test
   public void eachAttemptIsFollowedByANewBallUntilQuit() {
      GameContext match = MidletHarness.toMatch(3, 0, 1);
      MidletHarness.waitFor(() -> match.stage == 33 && match.phase == -1, 20000);
      assertEquals(1, match.racers.length);
      Lane team = match.racers[0];
      Car ball = match.ball;
      Actor striker = team.players[10], feeder = team.players[7];
      assertSame(striker, Actor.controlled);
      Pitch.hold(117, () -> team.stats.shots > 0);
      // Right after the shot the striker is the last to have touched the ball, so the feeder's
      // later touch is a new ball.
      assertSame(striker, ball.lastToucher);
      MidletHarness.waitFor(() -> ball.lastToucher == feeder && ball.moving, 20000);
      MidletHarness.waitFor(() -> ball.lastToucher == striker || !ball.moving, 20000);
      MidletHarness.waitFor(() -> ball.lastToucher == feeder && ball.moving, 20000);
      assertEquals(0, match.progress);
      // The delta of 0 makes the clock check exact.
      assertEquals(0, match.elapsed, 0);
      GameHud hud = match.hud;
      MidletHarness.pauseMenu(match, 4);
      MidletHarness.waitFor(() -> MidletHarness.canvas.currentScreen == hud && hud.state == 0, 20000);
      assertEquals(1, hud.stepIndex);
   }
}
