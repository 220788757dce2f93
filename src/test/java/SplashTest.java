/*
 * Confirms the sound prompt with FIRE at its first choice, then checks that on the splash screen
 * each FIRE moves the step on by one, from 0 to 2. A third FIRE leaves the splash for the GameHud,
 * which must reach state 0 with a menu while sound stays on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SplashTest {
   @Test
   public void aKeySkipsEachFrameThenTheMainMenuLoads() {
      GameState canvas = MidletHarness.start();
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitFor(() -> canvas.currentScreen instanceof SplashScreen, 5000);
      SplashScreen splash = (SplashScreen)canvas.currentScreen;
      // Waiting for step 0 makes the presses start from the first frame, so the step after each
      // press equals the loop count.
      MidletHarness.waitFor(() -> splash.step == 0, 5000);
      for (int frame = 1; frame <= 2; frame++) {
         MidletHarness.action(Canvas.FIRE);
         assertEquals(frame, splash.step);
      }
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitFor(() -> canvas.currentScreen instanceof GameHud, 5000);
      GameHud hud = (GameHud)canvas.currentScreen;
      MidletHarness.waitFor(() -> !hud.inactive && MidletHarness.menu(hud) != null, 20000);
      assertEquals(0, hud.state);
      assertTrue(GameState.sound.enabled);
   }
}
