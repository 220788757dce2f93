/*
 * Plays a whole five-round league season from the league menu and checks the screens that follow
 * the last round. Each round counts the own club's goals from its scoreboard events and checks
 * that the two teams played are club 0's fixture for that round, in order. After the last round
 * the title band of the season panel is read from the back buffer and compared pixel for pixel
 * with copies redrawn with each verdict text. The test then checks the objective text against the
 * final rank, opens the standings and then the scorers, and checks that every club played five
 * matches and that the scorers' goals add up to the counted goals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SeasonEndTest {
   /** The title band of the season panel as the screen draws it with the given title. */
   private static int[] title(Image image, byte[] text) {
      // A null text skips drawing, so the same call reads the band as the screen left it in the
      // back buffer. A non-null text first redraws the panel on its own image.
      if (text != null) {
         Graphics g = image.getGraphics();
         // The backdrop is filled first, so any pixels the panel does not cover or blends with
         // have a fixed colour to compare.
         g.setColor(0x1C3A6E);
         g.fillRect(0, 0, 320, 240);
         NinePatch.drawPanel(22, 36, 275, 180, text, 220, -1207957488, 536872976, g);
      }
      // The band is 275 by 30 pixels from the panel's corner at (22, 36); a scan length of 275
      // packs the rows with no gaps.
      int[] rgb = new int[275 * 30];
      image.getRGB(rgb, 0, 275, 22, 36, 275, 30);
      return rgb;
   }

   @Test
   public void afterTheLastRoundTheVerdictThenStandingsAndScorersShow() {
      GameHud hud = MidletHarness.toLeagueMenu();
      Population clubs = Drawable.population;
      League league = (League)clubs.competition;
      int goals = 0;
      for (int round = 0; round < 5; round++) {
         Chromosome[] played = MidletHarness.playRound(hud);
         // side 0 means the own club's events are on the home scoreboard; any other value means
         // the away one.
         ScoreBoard own = clubs.side == 0 ? hud.homeTeam : hud.awayTeam;
         // Events are read in triples; k starts at 2 and steps by 3, so only the third item of
         // each triple is checked, and each FALSE there counts one goal.
         for (int k = 2; k < own.events.size(); k += 3) {
            goals += own.events.elementAt(k).equals(Boolean.FALSE) ? 1 : 0;
         }
         // findMatch gives the index of club 0's match in that round, and the pair holds the two
         // team indices in the same order as playRound returns the teams.
         byte[] match = league.fixtures[round][league.findMatch(round, (byte)0)];
         assertSame(clubs.teams[match[0]], played[0]);
         assertSame(clubs.teams[match[1]], played[1]);
         MidletHarness.press(MidletHarness.OK);
      }
      MidletHarness.waitState(hud, 18);
      // The rank is zero-based, since the text shows rank + 1; the objective counts as met when it
      // is at most the club's mode.
      int rank = league.standings[0].rank;
      boolean met = rank <= clubs.ownTeam.mode;
      Image image = Image.createImage(320, 240);
      // The back buffer is sampled before title draws anything, and into its own array, so the
      // redraws below cannot touch it.
      int[] shown = title(BaseScene.backBuffer, null);
      assertTrue(Arrays.equals(title(image, Drawable.loadText(met ? 75 : 76)), shown));
      // The wrong verdict must differ, so the match above cannot pass on a band that ignores its
      // text.
      assertFalse(Arrays.equals(title(image, Drawable.loadText(met ? 76 : 75)), shown));
      // Text 73 gets the objective first and the one-based rank second, and is wrapped to 227
      // pixels in the glyph font, as it should appear on screen.
      assertTrue(MidletHarness.shows(hud, Drawable.wrapText(Drawable.substitute(Drawable.formatText(73, LeagueStartTest.objective()), Drawable.toBytes("" + (rank + 1))), Drawable.glyphFont, 227)));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitFor(() -> hud.skin != null, 5000);
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitState(hud, 10);
      // The rows shown must be exactly the league's standings, and every row must have five
      // matches played.
      assertArrayEquals(league.getStandings(), LeagueViewsTest.rows(hud));
      for (League.Row row : league.standings) {
         assertEquals(5, row.played);
      }
      MidletHarness.press(MidletHarness.BACK);
      MidletHarness.waitState(hud, 18);
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitState(hud, 20);
      byte[][][] scorers = LeagueViewsTest.rows(hud);
      assertArrayEquals(league.getTeamStats(), scorers);
      // Column 3 of each scorer row is that row's goal count; each row may not exceed the row
      // above, and the sum must cancel the goals counted round by round.
      for (int k = 0; k < scorers.length; k++) {
         goals -= Integer.parseInt(Drawable.textOf(scorers[k][3]));
         assertTrue(k == 0 || Integer.parseInt(Drawable.textOf(scorers[k][3])) <= Integer.parseInt(Drawable.textOf(scorers[k - 1][3])));
      }
      assertEquals(0, goals);
   }
}
