import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 3: each restart is called where the ball goes out or the foul is, shows its banner, places
 * its taker at the ball, and is taken: by the CPU, or by the human with FIRE (with the aim arrow
 * at free kicks, penalties and corners). Home (human) attacks the goal at z = -4016.
 */
public class RestartTest {
   private static GameContext match;
   private static Car ball;

   /** Sends the ball out from (x, z) along the heading, last touched by the player. */
   private static Runnable out(float x, float z, float heading, Actor last) {
      return () -> {
         ball.placeAt(x, 0, z);
         ball.launch(heading, 0, 40, 0, last, 0);
         for (int i = 0; i < 20 && match.phase == -1; i++) {
            ball.tick();
            ball.update();
         }
      };
   }

   private static void restart(int phase, int banner, float x, float z, Lane side, Runnable setUp) {
      Pitch.paused(() -> {
         Pitch.open();
         setUp.run();
         assertEquals(phase, match.phase);
         assertEquals(banner, Pitch.banner());
         assertEquals(x, match.targetX, 30);
         assertEquals(z, match.targetY, 30);
         assertTrue(side.restartTaker.distanceTo(ball.posX, ball.posZ) < 80);
      });
      if (side.human) {
         boolean arrow = phase < 5 || phase == 7;
         MidletHarness.waitFor(() -> match.phase == -1 && side.restartWait == 0 && (Actor.messages.effect != null) == arrow, 10000);
         MidletHarness.pause(300);
         MidletHarness.action(Canvas.FIRE);
      }
      MidletHarness.waitFor(() -> side.restartTaker == null && match.phase == -1, 10000);
      assertNull(Actor.messages.effect);
   }

   @Test
   public void everyRestartIsCalledWhereItHappensShowsItsBannerAndIsTaken() {
      match = Pitch.friendly();
      ball = match.ball;
      Lane home = Pitch.home, away = Pitch.away;
      Actor attacker = home.players[9], defender = away.players[4];
      restart(5, 37, 2541, -1000, away, out(2480, -1000, 0, attacker));
      restart(7, 39, 2515, -4015, home, out(1500, -3980, 90, defender));
      restart(6, 38, 680, -3578, away, out(1500, -3980, 90, attacker));
      restart(2, 34, 500, -1500, home, () -> match.awardFoul(defender, attacker, 500, -1500, 2, -1));
      restart(3, 34, -500, -1200, home, () -> match.awardFoul(defender, attacker, -500, -1200, 3, -1));
      restart(4, 36, 0, -3191, home, () -> {
         while (match.phase == -1) {
            match.awardFoul(defender, attacker, 200, -3500, 2, -1);
         }
      });
      Actor passer = home.players[5];
      restart(3, 35, 0, -3300, away, () -> {
         for (int slot = 0; slot < 11; slot++) {
            away.players[slot].placeAt(away.players[slot].posX, slot == 0 ? -3900 : -2500, 270);
            home.players[slot].placeAt(home.players[slot].posX, slot == 0 ? 3900 : 0, 90);
         }
         attacker.placeAt(0, -3300, 90);
         passer.placeAt(0, -1000, 90);
         ball.placeAt(0, 0, -1040);
         passer.takeBall();
         home.select(attacker);
         passer.passTo(attacker);
      });
      assertEquals(1, home.stats.offsides);
   }
}
