/*
 * Opens a friendly's pause menu at item 1 and checks the formation panel's size and its starting
 * selection. It then steps the formation once, checks that the own side's home spots change at
 * once, and fires to close the panel so the clock runs again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FormationTest {
   /**
    * Joins the x,z home spot of each player from slot 1 up to starterCount into one string, so a
    * single comparison catches a move of any of them; slot 0 is left out.
    */
   private static String homes(Lane team) {
      StringBuilder spots = new StringBuilder();
      for (int slot = 1; slot < team.starterCount; slot++) {
         spots.append(team.players[slot].homeX).append(',').append(team.players[slot].homeZ).append(' ');
      }
      return spots.toString();
   }

   @Test
   public void theFormationPanelShowsThePitchAndAChangeMovesThePlayersAtOnce() {
      GameContext match = MidletHarness.kickOff(MidletHarness.toMatch(0, 0, 1));
      Lane own = match.playerTeam;
      MidletHarness.pauseMenu(match, 1);
      MidletHarness.waitFor(() -> match.skin != null && match.skin.index == 1, 5000);
      NinePatch panel = (NinePatch)MidletHarness.get(match, "menuPanel");
      // The panel is expected to be exactly 44 pixels taller than icon 11.
      assertEquals(Drawable.loadIcon(11).getHeight() + 44, panel.height);
      int formation = own.squad.formation;
      assertEquals(formation, match.skin.selected);
      String before = homes(own);
      // Formations 0 to 7 step down to the next one and formation 8 steps up to 7, so the value
      // changes in every case.
      MidletHarness.action(formation < 8 ? Canvas.DOWN : Canvas.UP);
      assertEquals(formation < 8 ? formation + 1 : 7, own.squad.formation);
      assertNotEquals(before, homes(own));
      MidletHarness.action(Canvas.FIRE);
      // Fire should close the panel (skin back to null) and let the match clock advance.
      MidletHarness.waitFor(() -> match.skin == null && match.elapsed > 0, 5000);
   }
}
