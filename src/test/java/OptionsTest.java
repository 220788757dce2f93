/*
 * Walks the options screen through the harness: it toggles the first row, lowers the second by one
 * step, and changes the third row while checking that its description text changes. It then
 * confirms with OK and leaves through main-menu choice 8, which writes the settings record. The
 * three ints in that record are read back. A fresh GameHud is then built after the shared
 * GameState.sound has been overwritten, to show that the saved values are applied again on start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {
   /**
    * Reads the sound object's volume by field name through the harness, unboxed from Integer,
    * rather than through a getter.
    */
   private static int volume() {
      return (Integer)MidletHarness.get(GameState.sound, "volume");
   }

   /** The description panel: the last text panel of the options screen. */
   private static Object description(GameHud hud) {
      // The last ScrollList in layer order wins; if there is none, panel stays null and the return
      // line throws.
      ScrollList panel = null;
      for (Object layer : hud.layers) {
         panel = layer instanceof ScrollList ? (ScrollList)layer : panel;
      }
      return panel.items[0];
   }

   @Test
   public void soundVolumeAndControlsChangeAtOnceAndAreKeptAcrossARestart() throws Exception {
      GameHud hud = MidletHarness.toMainMenu();
      MidletHarness.choose(hud, 4);
      MidletHarness.waitState(hud, 2);
      boolean sound = GameState.sound.enabled;
      MidletHarness.action(Canvas.RIGHT);
      // Key actions are handled asynchronously, so the test polls for up to 3000 ms against the
      // value captured before the press.
      MidletHarness.waitFor(() -> GameState.sound.enabled != sound, 3000);
      assertNull(description(hud));
      MidletHarness.action(Canvas.DOWN);
      int level = hud.skin.getValue(1);
      MidletHarness.action(Canvas.LEFT);
      MidletHarness.waitFor(() -> hud.skin.getValue(1) == level - 1, 3000);
      assertEquals(level * 10, volume());
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.waitFor(() -> description(hud) != null, 3000);
      Object text = description(hud);
      MidletHarness.action(Canvas.RIGHT);
      // The panel holds nested arrays of wrapped lines, so deepEquals compares their contents
      // rather than the references.
      MidletHarness.waitFor(() -> !Arrays.deepEquals((Object[])text, (Object[])description(hud)), 3000);
      int controls = hud.skin.getValue(2);
      MidletHarness.action(Canvas.UP);
      MidletHarness.action(Canvas.UP);
      // Two UP presses return to row 0, which shows no description, so both conditions must hold
      // before reading its value.
      MidletHarness.waitFor(() -> hud.skin.selected == 0 && description(hud) == null, 3000);
      int soundRow = hud.skin.getValue(0);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 0);
      // The settings record appears only once choice 8 has run, hence the 5000 ms wait before
      // opening it.
      MidletHarness.choose(hud, 8);
      MidletHarness.waitFor(() -> Drawable.openRecord(GameState.SETTINGS_STORE) != null, 5000);
      DataInputStream record = Drawable.openRecord(GameState.SETTINGS_STORE);
      // Joined into one string so that a mismatch in any of the three ints shows all of them at
      // once.
      assertEquals(soundRow + " " + (level - 1) + " " + controls, record.readInt() + " " + record.readInt() + " " + record.readInt());
      // Overwriting the live sound state means the restart checks pass only if the new GameHud
      // reloads it from the record.
      GameState.sound.enabled = true;
      GameState.sound.setVolume(100);
      GameHud restarted = new GameHud();
      assertEquals(soundRow == 0, GameState.sound.enabled);
      assertEquals(level * 10, volume());
      assertEquals(soundRow, restarted.savedLevel);
   }
}
