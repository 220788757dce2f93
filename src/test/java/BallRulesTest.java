/*
 * Runs restart and woodwork cases in one paused friendly. kick() sets the phase to -1, places the
 * ball, launches it from kicker and steps it until the phase leaves -1 or the frame cap runs out,
 * then returns the phase. The test checks the restart each kick gives, the ticker text after hits
 * on the woodwork, and a goal's count, crowd level and net bulge. It ends by taking a restart from
 * the keypad.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The ball's rules in a paused friendly: the test places and kicks the ball through Car's own
 * methods and steps it as GameContext.update does (tick, then update, which reports to aiDecision).
 * The kicker is in team 0, which attacks the goal at z = -4016.
 */
public class BallRulesTest {
   private static GameContext match;
   private static Actor kicker;
   private static float top;
   private static boolean bounced;

   /**
    * frames is only a cap: the loop stops as soon as the match reports a stoppage, so the returned
    * phase is the one set on that frame.
    */
   private static int kick(float x, float z, float heading, float angle, int frames) {
      Car ball = match.ball;
      match.phase = -1;
      MidletHarness.set(match.overlay, "minPriority", Integer.MAX_VALUE);
      ball.placeAt(x, 0, z);
      ball.launch(heading, angle, 150, 0, kicker, 0);
      top = 0;
      bounced = false;
      // lowest starts counting only once the ball has risen above 100. bounced therefore needs the
      // ball to climb above 100, drop below 1 and rise past 10 again.
      float lowest = 1e9f;
      for (int i = 0; i < frames && match.phase == -1; i++) {
         ball.tick();
         ball.update();
         top = Math.max(top, ball.posY);
         lowest = top > 100 ? Math.min(lowest, ball.posY) : lowest;
         bounced |= lowest < 1 && ball.posY > 10;
      }
      return match.phase;
   }

   private static void ticker(int text) {
      assertArrayEquals(Drawable.loadText(text), (byte[])MidletHarness.get(match.overlay, "currentClip"));
   }

   @Test
   public void aKickedBallFliesBouncesHitsTheWoodworkAndTheNetAndGoesOut() {
      match = MidletHarness.kickOff(MidletHarness.toMatch(0, 0, 1));
      MidletHarness.pauseMenu(match, -1);
      Car ball = match.ball;
      kicker = match.racers[0].players[9];
      assertEquals("throw-in", 5, kick(1000, 0, 0, 30, 400));
      assertTrue(top > 100 && bounced);
      // a player looks ahead between the ball's tick and update, as in a match; a bounce still
      // damps the spin
      match.phase = -1;
      ball.placeAt(0, 0, 0);
      ball.launch(0, 30, 150, 10, kicker, 0);
      float spin;
      // simulateFrames runs between tick and update as a player's look-ahead would. spin is read
      // before update, so after the landing update the ball's spin must be 0.4 of it.
      do {
         ball.tick();
         ball.simulateFrames();
         spin = ball.spin + ball.spinRate;
         ball.update();
      } while (ball.posY > 0);
      assertEquals("bounce", spin * 0.4f, ball.spin, 1e-6);
      assertEquals(2541, match.targetX, 0);
      assertEquals("goal kick", 6, kick(1200, -3000, 90, 26, 100));
      assertEquals("corner", 7, kick(-1200, 3000, 270, 26, 100));
      assertEquals(-2515, match.targetX, 0);
      assertEquals(4015, match.targetY, 0);
      assertEquals("over the bar", 6, kick(0, -3000, 90, 45, 100));
      // The frame cap of 18 (22 for the bar shots) ends the run soon after the woodwork is hit.
      // Phase -1 means play goes on, and posZ > -4016 means the ball came back out in front of the
      // goal line.
      assertEquals("post", -1, kick(366, -3000, 90, 26, 18));
      ticker(85);
      assertTrue(ball.posZ > -4016);
      assertEquals("bar", -1, kick(0, -3000, 90, 35, 22));
      ticker(86);
      assertTrue(ball.posZ > -4016);
      assertEquals("post and bar", -1, kick(366, -3000, 90, 35, 22));
      ticker(87);
      int goals = match.racers[0].stats.goals;
      assertEquals("goal", 8, kick(0, -3000, 90, 26, 100));
      assertEquals(goals + 1, match.racers[0].stats.goals);
      assertEquals("the crowd cheers", 2, MidletHarness.get(match.stadium, "crowdLevel"));
      Goal net = match.stadium.goalMarkers[0];
      float[] bulge = (float[])MidletHarness.get(net, "bulge");
      // Steps the ball for at most 30 more frames until the net's first bulge value reaches 20.
      for (int i = 0; i < 30 && bulge[0] < 20; i++) {
         ball.tick();
         ball.update();
      }
      assertTrue(bulge[0] >= 20);
      assertTrue(ball.posZ < -4016 && ball.posZ > -4300 && Math.abs(ball.posX) < 366);
      // A kicker from team 1 now sends the ball over team 0's goal line, so the restart is a
      // corner for team 0.
      kicker = match.racers[1].players[9];
      assertEquals("corner for the player's team", 7, kick(1200, -3000, 90, 26, 100));
      assertEquals(39, MidletHarness.get(match.overlay, "spriteId"));
      // The restart is taken from the keypad: wait up to 10 s for the overlay effect, press FIRE,
      // then wait until the effect is gone and the ball moves.
      MidletHarness.press(-7);
      MidletHarness.waitFor(() -> match.overlay.effect != null, 10000);
      MidletHarness.action(javax.microedition.lcdui.Canvas.FIRE);
      MidletHarness.waitFor(() -> match.overlay.effect == null && match.ball.moving, 5000);
   }
}
