/*
 * Checks that, before any save exists, choice 2 shows message text 180. It then starts a league,
 * changes the line-up and formation, plays a round, and snapshots the standings, results, line-up
 * and formation. Backing out opens a three-row dialog, where FIRE clears the competition. Choosing
 * 2 again must build new League and team objects whose tables, round, line-up and formation match
 * the snapshot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveContinueTest {
   @Test
   public void aSeasonSavedAfterARoundContinuesWithItsRoundTablesLineUpAndTactics() {
      GameHud hud = MidletHarness.toMainMenu();
      MidletHarness.choose(hud, 2);
      MidletHarness.waitState(hud, 26);
      assertTrue(MidletHarness.shows(hud, Drawable.wrapText(Drawable.loadText(180), Drawable.textFont, 202)));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 0);

      MidletHarness.toLeagueMenu();
      Chromosome own = Drawable.population.ownTeam;
      MidletHarness.choose(hud, 5);
      MidletHarness.waitState(hud, 6);
      // Two picks in turn leave slot 1 of the line-up holding 2.
      FriendlySetupTest.pick(hud, 1);
      FriendlySetupTest.pick(hud, 2);
      MidletHarness.waitFor(() -> own.lineup[1] == 2, 3000);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 8);
      MidletHarness.choose(hud, 6);
      MidletHarness.waitState(hud, 7);
      int formation = own.formation;
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.waitFor(() -> own.formation != formation, 3000);
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.playRound(hud);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 8);
      League league = (League)Drawable.population.competition;
      byte[][][] standings = league.getStandings(), results = league.getResultsTable();
      // Cloned so the snapshot keeps the values even if the array is written to later.
      byte[] lineUp = own.lineup.clone();
      int tactics = own.formation;

      MidletHarness.press(MidletHarness.BACK);
      MidletHarness.waitState(hud, 19);
      assertEquals(3, hud.skin.cells.length);
      // FIRE on the dialog's first row returns to the main menu with no competition loaded.
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitState(hud, 0);
      assertNull(Drawable.population.competition);
      MidletHarness.choose(hud, 2);
      MidletHarness.waitState(hud, 8);
      League continued = (League)Drawable.population.competition;
      // A new League object proves the data came back through the save rather than the kept
      // instance.
      assertNotSame(league, continued);
      assertEquals(1, continued.round);
      // The round text 71 is filled with the title, the number 2 and the team name, then wrapped
      // with the glyph font at 227.
      assertTrue(MidletHarness.shows(hud, Drawable.wrapText(Drawable.substitute(Drawable.substitute(Drawable.formatText(71, continued.title), Drawable.toBytes("2")), own.name), Drawable.glyphFont, 227)));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitFor(() -> MidletHarness.menu(hud) != null, 5000);
      assertArrayEquals(Drawable.formatText(6, Drawable.toBytes("2")), MidletHarness.menu(hud).cursor.imageIds);
      assertArrayEquals(standings, continued.getStandings());
      assertArrayEquals(results, continued.getResultsTable());
      assertNotSame(own, Drawable.population.ownTeam);
      assertArrayEquals(lineUp, Drawable.population.ownTeam.lineup);
      assertEquals(tactics, Drawable.population.ownTeam.formation);
   }
}
