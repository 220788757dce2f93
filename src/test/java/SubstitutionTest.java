/*
 * Drives the line-up table of a live match with row moves and FIRE to check the substitution
 * rules. fireAt moves the cursor one row per key, swap picks two rows and reports whether
 * match.order changed, and partner finds a starter whose level may swap with a given row's.
 * Starters swap once play resumes, but a keeper may not swap with an outfield player. Each of
 * three bench players goes on only after a stoppage made by kicking the ball out, and the
 * substitution count rises each time. A player who has been replaced is locked, and a fourth
 * substitution is refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SubstitutionTest {
   private static GameContext match;
   private static Lane own;

   private static int level(int row) {
      // The row is first mapped through match.order to a squad player, so the level follows the
      // player even after a swap has moved it.
      return own.squad.getPlayer(match.order[row]).level;
   }

   private static void fireAt(int row) {
      while (match.board.selectedRow != row) {
         MidletHarness.action(match.board.selectedRow < row ? Canvas.DOWN : Canvas.UP);
      }
      MidletHarness.action(Canvas.FIRE);
   }

   /** Picks two rows of the line-up table; true when the line-up took the swap. */
   private static boolean swap(int first, int second) {
      int[] before = match.order.clone();
      fireAt(first);
      fireAt(second);
      // If a pick is still selected after the second press, the swap was refused; firing that row
      // again clears it so the next swap starts with nothing selected.
      if (match.selectedRow >= 0) {
         fireAt(match.selectedRow);
      }
      return !Arrays.equals(before, match.order);
   }

   /** The first row from `from` on whose position may swap with the row's, or -1. */
   private static int partner(int row, int from) {
      // The player now on the ball is never offered as a partner; -1 when there is none, so no row
      // is skipped.
      int active = own.activePlayer == null ? -1 : own.activePlayer.slotIndex;
      // Only starter rows are searched, from `from` up to starterCount - 1.
      for (int r = from; r < own.starterCount; r++) {
         if (r != row && r != active && BaseScene.positionCompatible[level(r)][level(row)]) {
            return r;
         }
      }
      return -1;
   }

   private static void lineUp() {
      MidletHarness.pauseMenu(match, 0);
      MidletHarness.waitFor(() -> match.board != null, 5000);
   }

   /** Kicks the ball over the touchline in the paused match: a stoppage (throw-in). */
   private static void stoppage(Actor kicker) {
      Car ball = match.ball;
      ball.placeAt(2400, 0, 0);
      ball.launch(0, 30, 150, 0, kicker, 0);
      // The ball is stepped by hand, a tick then an update per step, until the match leaves phase
      // -1, which this test treats as the stoppage.
      while (match.phase == -1) {
         ball.tick();
         ball.update();
      }
   }

   @Test
   public void startersSwapAtOnceBenchPlayersComeOnAtAStoppageWithinTheRules() {
      match = MidletHarness.kickOff(MidletHarness.toMatch(0, 0, 1));
      own = match.playerTeam;
      lineUp();
      // The search for a starts at row 1, so the keeper row 0 is never picked; b is the next
      // compatible row after a.
      int a = partner(own.starterCount - 1, 1), b = partner(a, a + 1);
      Actor first = own.players[a], second = own.players[b];
      assertFalse("keeper and outfield", swap(0, a));
      assertTrue(swap(a, b));
      MidletHarness.press(-7);
      // After the -7 key press the starters' swap must show in players within 3 seconds, with the
      // two actors trading slots.
      MidletHarness.waitFor(() -> own.players[a] == second && own.players[b] == first, 3000);
      int bench = own.starterCount;
      for (int sub = 1; sub <= 3; sub++) {
         MidletHarness.waitFor(() -> match.phase == -1 && match.skin == null, 10000);
         lineUp();
         // Bench rows start at starterCount, so the sub-th bench player is at row bench + sub - 1.
         int row = bench + sub - 1, starter = partner(row, 0), player = match.order[row];
         if (sub == 2) {
            // After the first substitution the first bench row holds the starter who went off, and
            // moving him back must be refused.
            assertFalse("replaced player is locked", swap(partner(bench, 0), bench));
         }
         assertTrue(swap(starter, row));
         // The count stays at sub - 1 until the stoppage below lets the change happen.
         assertEquals(sub - 1, own.stats.substitutions);
         stoppage(own.players[starter]);
         MidletHarness.press(-7);
         // done is a final copy of sub, so the lambda can read it.
         int done = sub;
         MidletHarness.waitFor(() -> own.stats.substitutions == done, 10000);
         // The player who came on wears the number that sat in the bench row's order entry before
         // the swap.
         assertEquals(player, own.players[starter].number);
      }
      MidletHarness.waitFor(() -> match.phase == -1 && match.skin == null, 10000);
      lineUp();
      assertFalse("three substitutions at most", swap(partner(bench + 3, 0), bench + 3));
   }
}
