/*
 * Opens, from the league menu, the fixtures with one round's detail, the standings, the help page
 * and item 10. Each view's rows are checked against League's tables, and BACK or OK must return to
 * the menu (state 8). rows and marked read the board's private fields and are shared with
 * LeagueRoundTest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LeagueViewsTest {
   static byte[][][] rows(GameHud hud) {
      return (byte[][][])MidletHarness.get(hud.board, "rows");
   }

   static boolean[] marked(GameHud hud) {
      return (boolean[])MidletHarness.get(hud.board, "marked");
   }

   @Test
   public void fixturesStandingsNoResultsBeforeTheFirstRoundAndTheLeagueHelp() {
      GameHud hud = MidletHarness.toLeagueMenu();
      League league = (League)Drawable.population.competition;
      MidletHarness.choose(hud, 1);
      MidletHarness.waitState(hud, 9);
      assertArrayEquals(league.getFixtureTable(), rows(hud));
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.action(Canvas.FIRE);
      // Two downs and fire open round 2, whose table has three matches; the own club's match row
      // is marked.
      MidletHarness.waitFor(() -> rows(hud).length == 3, 3000);
      assertArrayEquals(league.getRoundTable(2), rows(hud));
      assertTrue(marked(hud)[league.findMatch(2, (byte)0)]);
      MidletHarness.press(MidletHarness.BACK);
      // Back returns to the five-round fixture list.
      MidletHarness.waitFor(() -> rows(hud).length == 5, 3000);
      MidletHarness.press(MidletHarness.BACK);
      MidletHarness.waitState(hud, 8);

      MidletHarness.choose(hud, 2);
      MidletHarness.waitState(hud, 10);
      assertEquals(6, rows(hud).length);
      // standings[0] is the own club's row, and its rank indexes the shown table.
      int own = league.standings[0].rank;
      assertArrayEquals(Drawable.population.teams[0].name, rows(hud)[own][1]);
      assertTrue(marked(hud)[own]);
      MidletHarness.press(MidletHarness.BACK);
      MidletHarness.waitState(hud, 8);

      MidletHarness.choose(hud, 3);
      MidletHarness.waitState(hud, 26);
      // Help text 158 is wrapped with the text font at width 202.
      assertTrue(MidletHarness.shows(hud, Drawable.wrapText(Drawable.loadText(158), Drawable.textFont, 202)));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 8);

      MidletHarness.choose(hud, 10);
      MidletHarness.waitState(hud, 3);
      assertTrue(MidletHarness.shows(hud, Drawable.wrapResource(184, Drawable.textFont, 227)));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 8);
   }
}
