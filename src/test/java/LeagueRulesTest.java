/*
 * Loads the club and fixture files directly with a seeded Random and drives League.recordResult
 * round by round. One test checks the points, goals and scorer tallies of a single win. The other
 * plays whole seasons under twenty seeds, checking each round's results and the order of the
 * standings table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** League's rules on the shipped clubs and fixtures, without the midlet. */
public class LeagueRulesTest {
   private static League season(long seed) throws Exception {
      // Seeding the shared Random makes the other matches' simulated results repeat for a given
      // seed; the population, own team and league are rebuilt on each call.
      Drawable.random = new Random(seed);
      Drawable.population = new Population();
      Drawable.population.load("_clubs.bin");
      Drawable.population.selectTeam(0);
      Drawable.population.loadLeague("1d_league.bin", "store");
      return (League)Drawable.population.competition;
   }

   /**
    * Builds a score board with n goals and with events given in triples of scorer number, minute
    * and flag.
    */
   private static ScoreBoard goals(int n, Object... events) {
      ScoreBoard board = new ScoreBoard();
      board.goals = n;
      for (Object event : events) {
         board.events.addElement(event);
      }
      return board;
   }

   private static int number(byte[] text) {
      return Integer.parseInt(new String(text));
   }

   private static String row(League.Row r) {
      return r.played + " " + r.won + " " + r.drawn + " " + r.lost + " " + r.goalsFor + " " + r.goalsAgainst + " " + r.points;
   }

   @Test
   public void aWinGivesThreePointsALossNoneAndTheOwnScorersCount() throws Exception {
      League league = season(1);
      // Own club wins 3-0: the triple with flag false credits player 9 with a goal, and the one
      // with flag true gives player 2 none.
      league.recordResult(goals(3, 9, 20, false, 2, 50, true), goals(0));
      // recordResult leaves the round counter alone, so the test advances it itself.
      league.round++;
      // Fields in order are played, won, drawn, lost, for, against and points; a win gives 3
      // points.
      assertEquals("1 1 0 0 3 0 3", row(league.standings[0]));
      assertEquals("1 0 0 1 0 3 0", row(league.standings[1]));
      assertEquals(1, Drawable.population.ownTeam.getPlayer(9).goals);
      assertEquals(0, Drawable.population.ownTeam.getPlayer(2).goals);
      assertArrayEquals(Drawable.population.ownTeam.getPlayer(9).name, league.getTeamStats()[0][2]);
      assertEquals("3 0", new String(league.getResultsTable()[0][1]) + " " + new String(league.getResultsTable()[0][2]));
   }

   @Test
   public void eachRoundGivesEveryClubOneResultSimulatesTheOthersAndRanksByPointsDifferenceGoals() throws Exception {
      int simulatedGoals = 0;
      for (long seed = 1; seed <= 20; seed++) {
         League league = season(seed);
         for (int r = 0; r < league.roundCount; r++) {
            league.recordResult(goals(1), goals(1));
            league.round++;
            // A 1-1 every round adds one draw and one point, so after round r the own row reads
            // r+1 and r+1.
            assertEquals((r + 1) + " " + (r + 1), league.standings[0].drawn + " " + league.standings[0].points);
            byte[][][] results = league.getResultsTable();
            // Six clubs make three matches a round.
            for (int m = 0; m < 3; m++) {
               int h = number(results[m][1]), a = number(results[m][2]);
               if (m == league.findMatch(r, (byte)0)) {
                  assertEquals("1 1", h + " " + a);
               } else {
                  // A simulated score must stay below max((average - 175) / 15, 1), with the home
                  // average raised by a tenth first. For a home average of 250: 250*110/100 = 275
                  // and (275-175)/15 = 6, so at most 5 goals. Any value under 190 gives the floor
                  // of 1, so 0 goals.
                  int home = Drawable.population.teams[league.fixtures[r][m][0]].averageScore() * 110 / 100;
                  int away = Drawable.population.teams[league.fixtures[r][m][1]].averageScore();
                  assertTrue(h < Math.max((home - 175) / 15, 1) && a < Math.max((away - 175) / 15, 1));
                  simulatedGoals += h + a;
               }
            }
            byte[][][] table = league.getStandings();
            // Standings columns used are 0 rank, 2 played, 6 goals for, 7 against and 8 points.
            // Rows must be ordered by points, then goal difference, then goals for.
            for (int k = 0; k < 6; k++) {
               assertEquals(r + 1, number(table[k][2]));
               assertEquals(k + 1, number(table[k][0]));
               if (k > 0) {
                  int[] up = {number(table[k - 1][8]), number(table[k - 1][6]) - number(table[k - 1][7]), number(table[k - 1][6])};
                  int[] down = {number(table[k][8]), number(table[k][6]) - number(table[k][7]), number(table[k][6])};
                  assertTrue(up[0] != down[0] ? up[0] > down[0] : up[1] != down[1] ? up[1] > down[1] : up[2] >= down[2]);
               }
            }
         }
      }
      // At least one simulated goal must have been scored across all seeds.
      assertTrue(simulatedGoals > 0);
   }
}
