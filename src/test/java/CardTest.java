/*
 * Books the same home player twice in a paused friendly. The test then checks the card stats, that
 * he has left the pitch and player control, and that his line-up row can no longer be picked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4: a first booking is yellow, a second red; the sent-off player leaves and his line-up row can no longer be picked. */
public class CardTest {
   private static GameContext match;

   /**
    * The foul is awarded while the match is paused and the expected transitionKind is asserted
    * there. The helper then waits up to 15 s until play is running again with no away restart
    * taker.
    */
   private static void foul(Actor offender, Actor victim, int card) {
      Pitch.paused(() -> {
         Pitch.open();
         match.awardFoul(offender, victim, 0, 500, 2, 65536);
         assertEquals(card, match.transitionKind);
      });
      MidletHarness.waitFor(() -> match.transitionKind == 0 && match.phase == -1 && Pitch.away.restartTaker == null, 15000);
   }

   /**
    * Repeats action until the board shows row, presses FIRE and returns match.selectedRow, which
    * is -1 for the sent-off player's row 15.
    */
   private static int pick(int row, int action) {
      while (match.board.selectedRow != row) {
         MidletHarness.action(action);
      }
      MidletHarness.action(Canvas.FIRE);
      return match.selectedRow;
   }

   @Test
   public void aSecondBookingIsRedAndTheSentOffPlayerLeavesTheSelectableRows() {
      match = Pitch.friendly();
      Lane home = Pitch.home;
      Actor offender = home.players[6], victim = Pitch.away.players[6];
      foul(offender, victim, 65536);
      assertEquals(1, home.stats.yellowCards);
      assertEquals(0, home.stats.redCards);
      assertTrue(offender.onPitch);
      foul(offender, victim, 131072);
      assertEquals(1, home.stats.redCards);
      assertTrue(home.stats.isLocked(offender.number));
      assertFalse(offender.onPitch);
      assertFalse(Actor.controlled == offender);
      // The sent-off player's number goes to order[15] and laneCount drops to 15, so only rows 0
      // to 14 stay in use.
      int[] order = (int[])MidletHarness.get(match, "order");
      assertEquals(offender.number, order[15]);
      assertEquals(15, MidletHarness.get(match, "laneCount"));
      MidletHarness.pauseMenu(match, 0);
      MidletHarness.waitFor(() -> match.board != null, 5000);
      assertEquals(-1, pick(15, Canvas.DOWN));
      assertEquals(14, pick(14, Canvas.UP));
   }
}
