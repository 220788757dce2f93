/*
 * Starts the game at the sound prompt, moves the choice down, up and down again, and confirms with
 * FIRE. Once the splash screen appears, sound must be off and the hud's saved level must be 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SoundPromptTest {
   @Test
   public void upAndDownMoveTheChoiceAndNoTurnsSoundOff() {
      GameState canvas = MidletHarness.start();
      assertTrue(canvas.currentScreen instanceof SoundToggleScreen);
      GameHud hud = (GameHud)canvas.screens[2];
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.action(Canvas.UP);
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitFor(() -> canvas.currentScreen instanceof SplashScreen, 5000);
      assertFalse(GameState.sound.enabled);
      assertEquals(1, hud.savedLevel);
   }
}
