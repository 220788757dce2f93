/*
 * Plays one league round through the harness and checks that its result is counted once. The same
 * result must appear in the after-match message, the match statistics page, the results table and
 * the standings. Each view is opened in turn from the round screen (state 14), and its shown rows
 * are compared with the tables League builds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LeagueRoundTest {
   @Test
   public void theRoundIsPlayedRecordedOnceAndShownInStatsResultsAndStandings() {
      GameHud hud = MidletHarness.toLeagueMenu();
      Population clubs = Drawable.population;
      League league = (League)clubs.competition;
      // playRound returns the home and away clubs; round one pairs club 0 at home with club 1.
      Chromosome[] played = MidletHarness.playRound(hud);
      assertSame(clubs.teams[0], played[0]);
      assertSame(clubs.teams[1], played[1]);
      assertEquals(1, league.round);
      // The panel text joins text 51 and text 6 formatted with "1", with a space between them.
      assertTrue(MidletHarness.shows(hud, Drawable.toBytes(Drawable.textOf(Drawable.loadText(51)) + " " + Drawable.textOf(Drawable.formatText(6, Drawable.toBytes("1"))))));
      String score = hud.homeTeam.goals + "-" + hud.awayTeam.goals;
      // Row 0 of the results table is the own match, with home goals in column 1 and away goals in
      // column 2.
      byte[][] own = league.getResultsTable()[0];
      assertEquals(score, Drawable.textOf(own[1]) + "-" + Drawable.textOf(own[2]));

      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitState(hud, 15);
      byte[][][] stats = LeagueViewsTest.rows(hud);
      assertEquals(score, Drawable.textOf(stats[1][1]) + "-" + Drawable.textOf(stats[1][2]));
      MidletHarness.press(MidletHarness.BACK);
      MidletHarness.waitState(hud, 14);
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitState(hud, 11);
      assertArrayEquals(league.getResultsTable(), LeagueViewsTest.rows(hud));
      // Row 0 of the results is marked as the own match.
      assertTrue(LeagueViewsTest.marked(hud)[0]);
      MidletHarness.press(MidletHarness.BACK);
      MidletHarness.waitState(hud, 14);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitFor(() -> MidletHarness.menu(hud) != null, 5000);
      MidletHarness.waitState(hud, 8);
      // The league menu title moves on to round 2.
      assertArrayEquals(Drawable.formatText(6, Drawable.toBytes("2")), MidletHarness.menu(hud).cursor.imageIds);

      MidletHarness.choose(hud, 2);
      MidletHarness.waitState(hud, 10);
      assertArrayEquals(league.getStandings(), LeagueViewsTest.rows(hud));
      assertTrue(LeagueViewsTest.marked(hud)[league.standings[0].rank]);
      // Visiting the views must not record the round again: the counter stays 1 and every club has
      // played one match.
      assertEquals(1, league.round);
      for (League.Row row : league.standings) {
         assertEquals(1, row.played);
      }
   }
}
