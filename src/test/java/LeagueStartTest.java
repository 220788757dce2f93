/*
 * Starts a league from the main menu and checks the new season: six clubs, the own club first,
 * round 0 of 5, and the season panel's objective and title texts. After OK, the menu must be
 * titled round one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeagueStartTest {
   /** The club's objective: win the league, a top place or avoid relegation (targetRank). */
   static byte[] objective() {
      // Maps the own club's mode to a text: 0 gives text 66, 1 or 2 give text 67 with the place
      // filled in (mode 2 shows "3"), and any other mode gives text 68.
      int rank = Drawable.population.ownTeam.mode;
      return rank == 0 ? Drawable.loadText(66) : rank < 3 ? Drawable.formatText(67, Drawable.toBytes("" + (rank + 1))) : Drawable.loadText(68);
   }

   @Test
   public void theSeasonPanelShowsTheObjectiveThenTheMenuIsTitledRoundOne() {
      GameHud hud = MidletHarness.toMainMenu();
      MidletHarness.choose(hud, 1);
      MidletHarness.waitState(hud, 8);
      Population clubs = Drawable.population;
      League league = (League)clubs.competition;
      assertEquals(6, clubs.pairCount);
      assertSame(clubs.teams[0], clubs.ownTeam);
      assertEquals(0, league.round);
      assertEquals(5, league.roundCount);
      // Both panel texts are wrapped with the glyph font at width 227, so they match only when
      // wrapped the same way as on screen.
      assertTrue(MidletHarness.shows(hud, Drawable.wrapText(Drawable.formatText(65, objective()), Drawable.glyphFont, 227)));
      assertTrue(MidletHarness.shows(hud, Drawable.wrapText(Drawable.substitute(Drawable.formatText(64, league.title), clubs.ownTeam.name), Drawable.glyphFont, 227)));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitFor(() -> MidletHarness.menu(hud) != null, 5000);
      assertArrayEquals(Drawable.formatText(6, Drawable.toBytes("1")), MidletHarness.menu(hud).cursor.imageIds);
   }
}
