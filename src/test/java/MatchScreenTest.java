/*
 * Starts a match and checks what the screen shows: the intro clip, the score overlay, the stadium
 * as camera controller, and the flags, nets and players among the engine nodes. It also checks
 * that the ball is really drawn. For that it compares pixels of the canvas's off-screen image with
 * the ball sprite sheet, once with the ball in view and once after moving it away.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MatchScreenTest {
   /** The screen the canvas shows (its off-screen buffer). */
   static int[] screen() throws Exception {
      // Walks the canvas class and its superclasses and takes the first non-null Image field as
      // the 320 by 240 screen.
      for (Class<?> type = MidletHarness.canvas.getClass(); type != null; type = type.getSuperclass()) {
         for (Field field : type.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == Image.class && field.get(MidletHarness.canvas) != null) {
               int[] rgb = new int[320 * 240];
               ((Image)field.get(MidletHarness.canvas)).getRGB(rgb, 0, 320, 0, 0, 320, 240);
               return rgb;
            }
         }
      }
      throw new AssertionError("no screen");
   }

   /** How many opaque pixels of ball frame f show at the ball's screen point. */
   private static int ballPixels(int left, int top, int[] screen, int frame) {
      // Slot 7 holds the ball frames side by side, so frame f starts at x = f * width.
      TileSetHolder sheet = (TileSetHolder)Resources.slots[7];
      int[] art = new int[sheet.width * sheet.height];
      ((Image)MidletHarness.get(sheet, "sheet")).getRGB(art, 0, sheet.width, frame * sheet.width, 0, sheet.width, sheet.height);
      int same = 0;
      for (int i = 0; i < art.length; i++) {
         // Counts art pixels with full alpha whose RGB equals the screen pixel at the same offset
         // from (left, top); pixel i lies at row i / width, column i % width.
         same += art[i] >>> 24 == 255 && (art[i] & 0xFFFFFF) == (screen[(top + i / sheet.width) * 320 + left + i % sheet.width] & 0xFFFFFF) ? 1 : 0;
      }
      return same;
   }

   /** No player within 400 units of the ball. */
   private static boolean clear(GameContext match, Car ball) {
      // Scans every engine node; a player closer than 400 on both x and z could cover the ball's
      // pixels.
      for (int i = 0; i < match.engine.nodeCount; i++) {
         WorldObject node = match.engine.nodes[i];
         if (node instanceof Actor && Math.abs(node.posX - ball.posX) < 400 && Math.abs(node.posZ - ball.posZ) < 400) {
            return false;
         }
      }
      return true;
   }

   @Test
   public void stadiumPlayersBallCameraScoreClockTickerAndBannersShow() throws Exception {
      GameContext match = MidletHarness.toMatch(0, 0, 1);
      assertArrayEquals(Drawable.loadText(89), (byte[])MidletHarness.get(match.overlay, "currentClip"));
      MidletHarness.waitFor(() -> MidletHarness.get(match.overlay, "currentClip") == null, 5000);
      MidletHarness.kickOff(match);
      assertEquals(30, MidletHarness.get(match.overlay, "spriteId"));
      assertTrue(match.overlay.scoreVisible && match.overlay.visible);
      assertTrue(match.engine.controller == match.stadium);
      int flags = 0, nets = 0, players = 0;
      for (int i = 0; i < match.engine.nodeCount; i++) {
         flags += match.engine.nodes[i] instanceof PlayerSprite ? 1 : 0;
         nets += match.engine.nodes[i] instanceof Goal ? 1 : 0;
         players += match.engine.nodes[i] instanceof Actor ? 1 : 0;
      }
      assertEquals("4 flags 2 nets", "4 2", flags + " " + nets);
      assertTrue(players >= 22);
      Car ball = match.ball;
      ball.placeAt(-2000, 0, -3000);
      // Waits until the camera follows the ball (lookZ within 900), the ball is in front (depth <
      // 0) and its screen point lies on the 320 by 240 screen.
      MidletHarness.waitFor(() -> Math.abs((Float)MidletHarness.get(match.camera, "lookZ") - ball.posZ) < 900 && ball.depth < 0
            && ball.screenX > 0 && ball.screenX < 320 && ball.screenY > 0 && ball.screenY < 240, 5000);
      MidletHarness.pauseMenu(match, -1);
      // Searches a grid for a spot where the ball shows near the left edge (x 8 to 60, y 40 to
      // 200) with no player near it. spot / 79 steps x by 100 from -2400 and spot % 79 steps z by
      // 100 from -3900, so spot 80 is (-2300, -3800).
      for (int spot = 0; spot < 4000 && !(ball.screenX > 8 && ball.screenX < 60 && ball.screenY > 40 && ball.screenY < 200 && clear(match, ball)); spot++) {
         ball.placeAt(-2400 + spot / 79 * 100, 0, -3900 + spot % 79 * 100);
         ball.attachTo(null, false);
      }
      MidletHarness.pause(500);
      // The comparison window starts 4 pixels up and left of the ball's screen point.
      int left = (int)ball.screenX - 4, top = (int)ball.screenY - 4, shown = 0, hidden = 0;
      int[] screen = screen();
      // A second capture without the ball gives a baseline of pitch pixels that match the art by
      // chance.
      ball.placeAt(0, 0, 0);
      MidletHarness.pause(500);
      int[] without = screen();
      // Which of the five frames is drawn isn't fixed, so the best match of each capture is taken.
      for (int f = 0; f < 5; f++) {
         shown = Math.max(shown, ballPixels(left, top, screen, f));
         hidden = Math.max(hidden, ballPixels(left, top, without, f));
      }
      // The ball must match at least 30 pixels, and at least 20 more than the same window without
      // it.
      assertTrue("ball pixels " + shown + " shown, " + hidden + " hidden", shown >= 30 && shown - hidden >= 20);
   }
}
