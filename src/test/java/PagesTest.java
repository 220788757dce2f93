import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class PagesTest {
   /** The items of the page: the text panel with the most items. */
   private static Object[] page(GameHud hud) {
      Object[] items = {};
      for (Object layer : hud.layers) {
         if (layer instanceof ScrollList && ((ScrollList)layer).items.length > items.length) {
            items = ((ScrollList)layer).items;
         }
      }
      return items;
   }

   @Test
   public void helpAndAboutShowTheirTextsOkGoesBackAndTheWebsiteEndsTheProgram() {
      GameHud hud = MidletHarness.toMainMenu();
      MidletHarness.choose(hud, 5);
      MidletHarness.waitState(hud, 3);
      assertArrayEquals(Drawable.wrapResource(182, Drawable.textFont, 227), (byte[][])page(hud)[1]);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 0);
      MidletHarness.choose(hud, 6);
      MidletHarness.waitState(hud, 4);
      assertArrayEquals(Drawable.wrapResource(126, Drawable.glyphFont, 227), (byte[][])page(hud)[0]);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 0);
      MicroEmulator emulator = MIDletBridge.getMicroEmulator();
      String[] asked = new String[1];
      MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
         if (method.getName().equals("platformRequest")) {
            asked[0] = (String)args[0];
            return false;
         }
         return method.invoke(emulator, args);
      }));
      MidletHarness.choose(hud, 7);
      MidletHarness.waitFor(() -> Drawable.openRecord(GameState.SETTINGS_STORE) != null, 5000);
      assertEquals("http://club.example", asked[0]);
   }
}
