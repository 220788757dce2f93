/*
 * Steps through the nine main-menu items in turn, checking each one's label. It then fires and
 * waits until the settings record can be opened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
   /**
    * Text ids of the item labels, in carousel order.
    */
   private static final int[] LABELS = {0, 38, 39, 40, 1, 2, 42, 43, 35};

   @Test
   public void theNineItemsShowInTurnAndExitWritesTheSettings() {
      GameHud hud = MidletHarness.toMainMenu();
      BoardScreen menu = MidletHarness.menu(hud);
      // The key that moves forward depends on whether the carousel runs vertically.
      int next = menu.cursor.isMatchingTurn() ? Canvas.DOWN : Canvas.RIGHT;
      for (int item = 0; item < LABELS.length; item++) {
         MidletHarness.waitFor(() -> !menu.isRotating, 3000);
         assertEquals(item, menu.cursor.selected);
         assertArrayEquals(Drawable.loadText(LABELS[item]), menu.cursor.children[item].imageIds);
         MidletHarness.action(next);
      }
      MidletHarness.waitFor(() -> !menu.isRotating, 3000);
      // Firing after the last move should write the settings store, which openRecord then finds.
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitFor(() -> Drawable.openRecord(GameState.SETTINGS_STORE) != null, 5000);
      DataInputStream settings = Drawable.openRecord(GameState.SETTINGS_STORE);
      assertNotNull(settings);
   }
}
