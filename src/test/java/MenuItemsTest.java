/*
 * Checks which of the five pause-menu items are enabled: all in open play, items 0 and 2 off after
 * an own player is sent off, and items 0 and 1 off in training. Between these it checks the
 * line-up list after the sending-off and leaves to the main menu with item 4.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuItemsTest {
   /**
    * One character per item: + for enabled, - for disabled.
    */
   private static String enabled(GameContext match) {
      String items = "";
      for (int item = 0; item < 5; item++) {
         items += match.skin.cells[item].enabled ? "+" : "-";
      }
      return items;
   }

   @Test
   public void itemsAreDisabledAfterAnOwnSendingOffAndInTraining() {
      GameContext match = MidletHarness.kickOff(MidletHarness.toMatch(0, 0, 1));
      GameHud hud = match.hud;
      MidletHarness.waitFor(() -> match.active, 30000);
      MidletHarness.pauseMenu(match, -1);
      assertEquals("+++++", enabled(match));
      // a second booking for an own player: a red card (GameContext's foul code 131072)
      Actor offender = match.playerTeam.players[6];
      match.awardFoul(offender, match.racers[1].players[6], 0, 0, 3, 131072);
      MidletHarness.press(-7);
      MidletHarness.pauseMenu(match, -1);
      assertEquals("-+-++", enabled(match));
      // after the free kick the line-up is open again and lists the sent-off player as unavailable
      MidletHarness.press(-7);
      // Waits for open play with the menu closed and the private laneCount below 16.
      MidletHarness.waitFor(() -> match.phase == -1 && match.skin == null && (Integer)MidletHarness.get(match, "laneCount") < 16, 30000);
      MidletHarness.pauseMenu(match, 0);
      MidletHarness.waitFor(() -> match.board != null, 5000);
      int[] styles = (int[])MidletHarness.get(match.board, "styles");
      // Styles follow line-up order: 6 for a starter, 10 for the bench and 14 for the unavailable
      // last entry, which holds the sent-off number.
      int last = styles.length - 1;
      assertEquals("starter, bench, unavailable", "6 10 14", styles[0] + " " + styles[last - 1] + " " + styles[last]);
      assertEquals(offender.number, match.order[last]);
      MidletHarness.press(-7);
      // Item 4 leaves the match for the main menu (state 0).
      MidletHarness.pauseMenu(match, 4);
      MidletHarness.waitFor(() -> MidletHarness.canvas.currentScreen == hud && hud.state == 0, 30000);
      // Menu item 3 starts training, where stage 33 with phase -1 is open play.
      GameContext training = MidletHarness.toMatch(3, 0, 0);
      MidletHarness.waitFor(() -> training.stage == 33 && training.phase == -1, 30000);
      MidletHarness.pauseMenu(training, -1);
      assertEquals("--+++", enabled(training));
   }
}
