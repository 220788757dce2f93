import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The referee's rules, checked in a friendly held in the pause menu: the test places players and
 * ball through the program's own methods and calls the referee as play does. Home (team 0)
 * attacks the goal at z = -4016, away defends it.
 */
public class RefereeRulesTest {
   private static GameContext match;
   private static Car ball;
   private static Lane home, away;

   @BeforeClass
   public static void pausedFriendly() {
      match = Pitch.friendly();
      ball = match.ball;
      home = Pitch.home;
      away = Pitch.away;
      MidletHarness.pauseMenu(match, -1);
   }

   /** The side taking the restart the referee chose; checks the phase and the spot. */
   private static Lane restart(int phase, float x, float z) {
      assertEquals(phase, match.phase);
      assertEquals(x, match.targetX, 1);
      assertEquals(z, match.targetY, 1);
      return home.restartTaker != null ? home : away;
   }

   /** The ball leaves the pitch at (x, z), last touched by the player (kick kind 0, or 1 a throw-in / 2 a keeper's throw). */
   private static void touch(float x, float z, Actor last, int kind) {
      Pitch.open();
      ball.placeAt(x, 0, z);
      ball.launch(90, 0, 1, 0, last, kind);
   }

   @Test
   public void eachBallOutCodeGivesItsRestartToTheRightSide() {
      Actor attacker = home.players[9], defender = away.players[4];
      Object[][] cases = {
         {1, 1500, -4030, attacker, 6, 680, -3578, away}, {1, -1500, -4030, defender, 7, -2515, -4015, home},
         {2, -1500, 4030, defender, 6, -680, 3578, home}, {2, 1500, 4030, attacker, 7, 2515, 4015, away},
         {3, -2530, 1000, attacker, 5, -2541, 1000, away}, {3, 2530, -700, defender, 5, 2541, -700, home}};
      for (Object[] c : cases) {
         touch((Integer)c[1], (Integer)c[2], (Actor)c[3], 0);
         match.aiDecision((Integer)c[0]);
         assertSame(c[7], restart((Integer)c[4], (Integer)c[5], (Integer)c[6]));
      }
      int goals = home.stats.goals;
      touch(0, -4100, attacker, 0);
      match.aiDecision(4);
      assertEquals(8, match.phase);
      assertEquals(goals + 1, home.stats.goals);
      // a goal straight from an indirect free kick is a goal kick
      Pitch.open();
      match.awardFoul(defender, attacker, 0, -2000, 3, -1);
      match.onRelease(0);
      touch(0, -4100, attacker, 0);
      match.aiDecision(4);
      assertSame(away, restart(6, -680, -3578));
      assertEquals(goals + 1, home.stats.goals);
   }

   /** A pass from (0, -1000) to a team-mate at z; the other home players stand at z = 0, the away outfield at -2500. */
   private static boolean offside(float z, int kind) {
      Pitch.open();
      for (int slot = 0; slot < 11; slot++) {
         away.players[slot].placeAt(away.players[slot].posX, slot == 0 ? -3900 : -2500, 270);
         home.players[slot].placeAt(home.players[slot].posX, slot == 0 ? 3900 : 0, 90);
      }
      Actor passer = home.players[5], mate = home.players[9];
      mate.placeAt(300, z, 90);
      passer.placeAt(0, -1000, 90);
      ball.placeAt(0, 0, -1040);
      passer.takeBall();
      home.select(mate);
      if (kind == 0) {
         passer.passTo(mate);
      } else {
         passer.kick(passer.directionTo(mate.posX, mate.posZ), 30, 60, 0, kind);
         match.checkOffside(passer);
      }
      return match.phase != -1;
   }

   @Test
   public void aPassToAPlayerBeyondTheSecondLastDefenderIsOffside() {
      int calls = home.stats.offsides;
      assertTrue(offside(-3000, 0));
      assertSame(away, restart(3, 300, -3000));
      assertEquals(calls + 1, home.stats.offsides);
      assertFalse(offside(-2300, 0));
      assertFalse(offside(-3000, 1));
      assertEquals(calls + 1, home.stats.offsides);
   }

   @Test
   public void aFirstBookingIsYellowASecondRedAndPlainFoulsBookEveryThirdTime() {
      Actor first = away.players[2], second = away.players[3], victim = home.players[8];
      int yellow = away.stats.yellowCards, fouls = away.stats.fouls;
      for (int card : new int[]{65536, 131072}) {
         Pitch.open();
         match.awardFoul(first, victim, 0, -500, 2, 65536);
         assertEquals(card, match.transitionKind);
      }
      assertEquals(yellow + 1, away.stats.yellowCards);
      assertEquals(1, away.stats.redCards);
      assertTrue(away.stats.isLocked(first.number));
      for (int foul = 0; foul < 3; foul++) {
         Pitch.open();
         match.awardFoul(second, victim, 0, -500, 2, 0);
         assertEquals(second.passCount % 3 == 0 ? 65536 : 0, match.transitionKind);
      }
      assertEquals(yellow + 2, away.stats.yellowCards);
      assertEquals(fouls + 5, away.stats.fouls);
   }

   @Test
   public void theKeeperMayNotHandleATeamMatesPass() {
      Target keeper = (Target)home.players[0];
      keeper.placeAt(100, 3900, 90);
      touch(100, 3850, home.players[3], 0);
      match.checkLaunch(keeper);
      assertSame(away, restart(3, 100, 2816));
      touch(100, 3850, keeper, 2);
      match.checkLaunch(keeper);
      assertEquals(-1, match.phase);
      touch(100, 3850, away.players[9], 0);
      match.checkLaunch(keeper);
      assertEquals(-1, match.phase);
      // a foul in the area that is not a penalty becomes a free kick on the area's edge
      Pitch.open();
      match.awardFoul(home.players[2], away.players[9], -1400, 3500, 3, -1);
      assertSame(away, restart(3, -1476, 3500));
   }
}
