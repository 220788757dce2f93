/*
 * Checks that training, started from both the main menu and the league menu, plays a training
 * match with the own club. train waits for state 13, checks that the own club is teams[0], passes
 * the pages showing icons 13 and 14 with OK, and returns the match once it has stage 33 and a
 * single side fielding club 0. Each match is left with item 4 of the pause menu. After the league
 * route the hud must be back at state 8 with the menu cursor showing text 6 filled with "1".
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingSetupTest {
   /** From the pre-match pages to the training match with the own club. */
   private static GameContext train(GameHud hud) {
      MidletHarness.waitState(hud, 13);
      assertSame(Drawable.population.teams[0], Drawable.population.ownTeam);
      assertTrue(MidletHarness.shows(hud, Drawable.loadIcon(13)));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitFor(() -> MidletHarness.shows(hud, Drawable.loadIcon(14)), 3000);
      MidletHarness.press(MidletHarness.OK);
      GameContext match = MidletHarness.waitMatch();
      assertEquals(33, match.stage);
      assertEquals(1, match.racers.length);
      assertSame(Drawable.population.teams[0], match.racers[0].squad);
      return match;
   }

   @Test
   public void trainingFromTheMainAndTheLeagueMenuGoesWithTheOwnClubToATrainingMatch() {
      GameHud hud = MidletHarness.toMainMenu();
      MidletHarness.choose(hud, 3);
      MidletHarness.pauseMenu(train(hud), 4);
      MidletHarness.waitState(hud, 0);
      MidletHarness.toLeagueMenu();
      MidletHarness.choose(hud, 7);
      MidletHarness.pauseMenu(train(hud), 4);
      // The menu may take a while to rebuild after a match, so the wait allows up to 20 seconds.
      MidletHarness.waitFor(() -> hud.state == 8 && MidletHarness.menu(hud) != null, 20000);
      assertArrayEquals(Drawable.formatText(6, Drawable.toBytes("1")), MidletHarness.menu(hud).cursor.imageIds);
   }
}
