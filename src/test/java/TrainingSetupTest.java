import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingSetupTest {
   @Test
   public void trainingGoesWithTheOwnClubThroughThePreMatchPagesToATrainingMatch() {
      GameHud hud = MidletHarness.toMainMenu();
      MidletHarness.choose(hud, 3);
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
   }
}
