/*
 * Runs a friendly, gives home player 9 the ball in the pause menu, and moves every away player to
 * one far spot. It then checks that the direction keys run him along camera-relative headings,
 * that FIRE passes and hands control to the team-mate who collects, and that key 117 shoots. Next
 * it waits for the CPU side to win and play the ball on. Finally it checks that FIRE gives control
 * to the home player closest to a relocated ball.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: the human side runs, passes and shoots with the keys; the CPU side plays by its AI. */
public class PlayControlTest {
   /** Holds the key until the player has run 250 units, then checks he ran along the screen direction. */
   private static void run(Actor player, int action, float heading) {
      float x = player.posX, z = player.posZ;
      Pitch.hold(Pitch.key(action), () -> player.distanceTo(x, z) > 250);
      // The z difference is taken as start minus end, and the heading is reduced modulo 360; for
      // example with yaw 0, RIGHT expects about 0 and UP about 90, within 25 degrees.
      assertEquals(0, Drawable.angleDelta(heading % 360, Drawable.angle(player.posX - x, z - player.posZ)), 25);
   }

   @Test
   public void theControlledPlayerRunsPassesAndShootsAndControlGoesToThePlayerNearestTheBall() throws Exception {
      GameContext match = Pitch.friendly();
      Lane home = Pitch.home, away = Pitch.away;
      Car ball = match.ball;
      Actor holder = home.players[9];
      Pitch.paused(() -> {
         for (Actor player : away.players) {
            // All away players stand at one distant spot so none can contest the ball during the
            // run checks.
            player.placeAt(2400, -3900, 270);
         }
         ball.placeAt(holder.posX, 0, holder.posZ);
         holder.takeBall();
      });
      assertSame(holder, Actor.controlled);
      run(holder, Canvas.RIGHT, match.camera.yaw);
      run(holder, Canvas.UP, match.camera.yaw + 90);
      MidletHarness.action(Canvas.FIRE);
      assertEquals(1, holder.passCount);
      assertSame(home, home.receiver.team);
      MidletHarness.waitFor(() -> ball.holder != null && ball.holder != holder && Actor.controlled == ball.holder, 5000);
      Actor receiver = ball.holder;
      assertSame(home, receiver.team);
      // marker is a static field of Actor read through reflection; its owner object is null
      // because it is static.
      Field field = Actor.class.getDeclaredField("marker");
      field.setAccessible(true);
      Body marker = (Body)field.get(null);
      MidletHarness.waitFor(() -> marker.active && receiver.distanceTo(marker.posX, marker.posZ) < 60, 2000);
      MidletHarness.press(117);
      MidletHarness.waitFor(() -> home.stats.shots == 1, 2000);
      assertFalse(receiver.hasBall());
      // the CPU side wins the ball and plays it on
      MidletHarness.waitFor(() -> {
         // Any home restart that comes up is taken with FIRE, so play can go on until an away
         // touch sets the ball moving free.
         if (home.restartTaker != null && home.restartWait == 0) {
            MidletHarness.action(Canvas.FIRE);
         }
         return ball.lastToucher != null && ball.lastToucher.team == away && ball.holder == null && ball.moving;
      }, 60000);
      Actor[] nearest = new Actor[1];
      Pitch.paused(() -> {
         ball.placeAt(home.players[3].posX + 400, 0, home.players[3].posZ);
         // Computed while paused, so the closest player cannot change before FIRE is pressed.
         nearest[0] = home.closestPlayer();
      });
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitFor(() -> Actor.controlled == nearest[0], 3000);
   }
}
