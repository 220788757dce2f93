/*
 * Walks the friendly setup from the main menu through menu states 5, 1, 6, 7, 12 and 13 in that
 * order. It browses the opponent descriptions, swaps two line-up entries, steps the formation,
 * sets the match options and confirms. It then checks that the match starts with those choices.
 * The helpers read the description panel, pick line-up rows with arrow keys and sample the
 * formation pitch from the back buffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FriendlySetupTest {
   /** The club description panel's lines. */
   private static byte[][] lines(GameHud hud) {
      for (Object layer : hud.layers) {
         // The description panel is the scroll list whose first item is the glyph font, and its
         // second item holds the wrapped lines; null comes back when no layer matches.
         if (layer instanceof ScrollList && ((ScrollList)layer).items[0] == Drawable.glyphFont) {
            return (byte[][])((ScrollList)layer).items[1];
         }
      }
      return null;
   }

   /** The club description panel's text, without the line breaks. */
   private static String description(GameHud hud) {
      String text = "";
      for (byte[] line : lines(hud)) {
         text += new String(line);
      }
      // Spaces are removed on both sides of the comparison, so the places where lines were wrapped
      // don't matter.
      return text.replace(" ", "");
   }

   private static String bits(int team) {
      return new String(Drawable.population.teams[team].description).replace(" ", "");
   }

   static void pick(GameHud hud, int row) {
      // Steps the board's highlighted row one key at a time toward row and then fires on it; the
      // loop only ends once that row is reached.
      while (hud.board.selectedRow != row) {
         MidletHarness.action(hud.board.selectedRow < row ? Canvas.DOWN : Canvas.UP);
      }
      MidletHarness.action(Canvas.FIRE);
   }

   private static int[] pitch() {
      int[] rgb = new int[130 * 150];
      // Reads a 130 by 150 block whose top-left is (217-65, 136-75) = (152, 61), so it is centred
      // on (217, 136) of the shared back buffer.
      BaseScene.backBuffer.getRGB(rgb, 0, 130, 217 - 65, 136 - 75, 130, 150);
      return rgb;
   }

   @Test
   public void opponentSquadTacticsAndSetUpReachTheMatch() {
      GameHud hud = MidletHarness.toMainMenu();
      MidletHarness.choose(hud, 0);
      MidletHarness.waitState(hud, 5);
      assertEquals(bits(1), description(hud));
      int shown = lines(hud).length;
      MidletHarness.action(Canvas.RIGHT);
      MidletHarness.waitFor(() -> bits(2).equals(description(hud)), 3000);
      MidletHarness.action(Canvas.LEFT);
      MidletHarness.waitFor(() -> bits(1).equals(description(hud)), 3000);
      // Going right and back left must leave the panel with as many lines as before.
      assertEquals(shown, lines(hud).length);
      MidletHarness.press(MidletHarness.BACK);
      MidletHarness.waitState(hud, 0);
      MidletHarness.choose(hud, 0);
      MidletHarness.waitState(hud, 5);
      MidletHarness.choose(hud, 3);
      MidletHarness.waitState(hud, 1);
      Chromosome own = Drawable.population.ownTeam;
      // Choosing item 3 here leaves club 0 as the own team.
      assertSame(Drawable.population.teams[0], own);

      MidletHarness.choose(hud, 1);
      MidletHarness.waitState(hud, 6);
      byte[] order = own.lineup.clone();
      // After picks on rows 0 and 1, the test expects row 0 still held and the order unchanged.
      // After the further picks 0, 1 and 2, it expects entries 1 and 2 swapped and no row held
      // (-1).
      pick(hud, 0);
      pick(hud, 1);
      assertEquals(0, hud.selectedRow);
      assertTrue(Arrays.equals(order, own.lineup));
      pick(hud, 0);
      pick(hud, 1);
      pick(hud, 2);
      MidletHarness.waitFor(() -> own.lineup[1] == order[2] && own.lineup[2] == order[1] && hud.selectedRow == -1, 3000);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 1);

      MidletHarness.choose(hud, 2);
      MidletHarness.waitState(hud, 7);
      int formation = own.formation;
      int[] before = pitch();
      MidletHarness.action(Canvas.DOWN);
      // Formations wrap after 8, so from 8 the next is (8+1)%9 = 0; the pitch picture must then
      // change as well.
      MidletHarness.waitFor(() -> own.formation == (formation + 1) % 9, 3000);
      MidletHarness.waitFor(() -> !Arrays.equals(before, pitch()), 3000);
      MidletHarness.action(Canvas.FIRE);
      MidletHarness.waitState(hud, 1);

      MidletHarness.choose(hud, 3);
      MidletHarness.waitState(hud, 12);
      // Two lefts on row 0, then down and one right on row 1, should leave row 0 at 0 and row 1 at
      // 1.
      MidletHarness.action(Canvas.LEFT);
      MidletHarness.action(Canvas.LEFT);
      MidletHarness.action(Canvas.DOWN);
      MidletHarness.action(Canvas.RIGHT);
      MidletHarness.waitFor(() -> hud.skin.getValue(0) == 0 && hud.skin.getValue(1) == 1, 3000);
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitState(hud, 13);
      // Page 13 shows icon 13, the next OK brings icon 14, and the last OK starts the match.
      assertTrue(MidletHarness.shows(hud, Drawable.loadIcon(13)));
      MidletHarness.press(MidletHarness.OK);
      MidletHarness.waitFor(() -> MidletHarness.shows(hud, Drawable.loadIcon(14)), 3000);
      MidletHarness.press(MidletHarness.OK);
      GameContext match = MidletHarness.waitMatch();
      // The match holds two sides, the own club first and club 3 second, with the formation chosen
      // above and difficulty 1. For these settings the test expects Actor.timeFactor to be one
      // third.
      assertEquals(2, match.racers.length);
      assertSame(own, match.racers[0].squad);
      assertSame(Drawable.population.teams[3], match.racers[1].squad);
      assertEquals((formation + 1) % 9, own.formation);
      assertEquals(1, match.difficulty);
      assertEquals(1 / 3f, Actor.timeFactor, 1e-6);
   }
}
