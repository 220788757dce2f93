import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class PagesTest {
   /** The page: the text panel with the most items. */
   private static ScrollList page(GameHud hud) {
      // Keeps the ScrollList with the most items; on a tie the earlier layer stays, and with no
      // ScrollList the result is null.
      ScrollList page = null;
      for (Object layer : hud.layers) {
         if (layer instanceof ScrollList && (page == null || ((ScrollList)layer).items.length > page.items.length)) {
            page = (ScrollList)layer;
         }
      }
      return page;
   }

   /** The screen as it would be with only this line drawn, on white (0) or on black (1). */
   private static int[] alone(GlyphRenderer font, byte[] line, int x, int y, int background) {
      Image image = Image.createImage(320, 240);
      Graphics graphics = image.getGraphics();
      // Only background 0 gets white; any other value gives black.
      graphics.setColor(background == 0 ? 0xFFFFFF : 0);
      graphics.fillRect(0, 0, 320, 240);
      // The anchor 17 is Graphics.HCENTER | Graphics.TOP, so x is the line's centre and y its top.
      font.drawText(line, x, y, 17, false, graphics);
      // getRGB fills one int per pixel, row by row, with a scan length of 320.
      int[] rgb = new int[320 * 240];
      image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
      return rgb;
   }

   /** Whether each solid pixel of the line shows on the screen where the list's layout puts it. */
   private static boolean shownAt(ScrollList list, GlyphRenderer font, byte[] line, int y) throws Exception {
      // Centre of the list's bounds plus its horizontal scroll offset, which matches the centred
      // anchor; for example left 10, right 230, offsetX 0 gives x 120.
      int x = (list.bounds.left + list.bounds.right >> 1) + list.offsetX;
      int[] screen = MatchScreenTest.screen(), white = alone(font, line, x, y, 0), black = alone(font, line, x, y, 1);
      int solid = 0, same = 0;
      for (int i = 0; i < screen.length; i++) {
         // A pixel counts as solid only when the line renders the same colour on white and on
         // black, so background and blended edge pixels drop out.
         solid += white[i] == black[i] ? 1 : 0;
         // The mask drops the alpha byte that getRGB returns, so only RGB is compared.
         same += white[i] == black[i] && (screen[i] & 0xFFFFFF) == (white[i] & 0xFFFFFF) ? 1 : 0;
      }
      // Requiring solid > 0 stops a line with no drawn pixels from passing vacuously.
      return solid > 0 && same == solid;
   }

   @Test
   public void helpAndAboutShowTheirTextsOkGoesBackAndTheWebsiteEndsTheProgram() throws Exception {
      GameHud hud = MidletHarness.toMainMenu();
      MidletHarness.choose(hud, 5);
      MidletHarness.waitState(hud, 3);
      assertArrayEquals(Drawable.wrapResource(182, Drawable.textFont, 227), (byte[][])page(hud).items[1]);
      // a font switch takes no room: the text after it starts at the top of the list
      ScrollList help = page(hud);
      // Gives the screen time to be drawn before it is captured.
      MidletHarness.pause(500);
      assertTrue(shownAt(help, Drawable.textFont, ((byte[][])help.items[1])[0], help.bounds.top + help.offsetY));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 0);
      MidletHarness.choose(hud, 6);
      MidletHarness.waitState(hud, 4);
      assertArrayEquals(Drawable.wrapResource(126, Drawable.glyphFont, 227), (byte[][])page(hud).items[0]);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 0);
      MicroEmulator emulator = MIDletBridge.getMicroEmulator();
      String[] asked = new String[1];
      // Every call goes to the real emulator except platformRequest, which stores its argument and
      // returns false instead of going to the real emulator.
      MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
         if (method.getName().equals("platformRequest")) {
            asked[0] = (String)args[0];
            return false;
         }
         return method.invoke(emulator, args);
      }));
      MidletHarness.choose(hud, 7);
      // The saved settings record is taken as the sign that choice 7 has run its course before the
      // request is checked.
      MidletHarness.waitFor(() -> Drawable.openRecord(GameState.SETTINGS_STORE) != null, 5000);
      assertEquals("http://club.example", asked[0]);
   }
}
