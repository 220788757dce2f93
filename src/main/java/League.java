/*
 * Reads a league file's title, description, round and match counts and the two club indices of
 * every fixture, then zeroes the scores, builds one standings row per club and clears every
 * player's goal count. recordResult fills in the current round: the own match from the two
 * scoreboards passed in, every other match from GameContext.computeScores. It then credits the own
 * scorers, adds the round to the rows and reranks. The table getters turn this state into
 * byte-string rows for display. save and load keep only the scores of played rounds and the own
 * goals, and load rebuilds the rows by replaying score round by round.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A league season read from a league file: fixtures, results, standings and the own club's
 * scorers. Population.competition holds it; GameHud shows its tables.
 */
public final class League {

    // One standings row per club.
    public static final class Row {
        /**
         * Zero-based position, equal to the number of clubs ranked before this one; getStandings
         * uses it as the row index.
         */
        public byte rank;
        int played, won, drawn, lost, goalsFor, goalsAgainst, points;
    }

    public Population population;
    String file;
    public byte[] title;
    public byte[] description;
    public int round;
    public int roundCount;
    public int matchesPerRound;
    // fixtures[round][match] = {home, away} club indices.
    public byte[][][] fixtures;
    // scores[round][match] = {home goals, away goals} of the rounds played.
    private int[][][] scores;
    // The own club's match of the current round and its opponent (GameHud.selectMatch).
    public int matchIndex;
    public int opponent;
    public Row[] standings;

    public League(Population population, String file) throws IOException {
        this.population = population;
        this.file = file;
        DataInputStream stream = new DataInputStream(Drawable.openStream(file));
        title = Drawable.readBytes(stream);
        description = Drawable.readBytes(stream);
        roundCount = stream.readByte();
        matchesPerRound = stream.readByte();
        fixtures = new byte[roundCount][matchesPerRound][2];
        for (int r = 0; r < roundCount; r++) {
            for (int m = 0; m < matchesPerRound; m++) {
                stream.readFully(fixtures[r][m]);
            }
        }
        stream.close();
        scores = new int[roundCount][matchesPerRound][2];
        // Rows are indexed by club index, so every fixture entry must be below pairCount.
        standings = new Row[population.pairCount];
        for (int k = 0; k < standings.length; k++) {
            standings[k] = new Row();
        }
        // All rows are still zero here, so the ordering falls through to club index and club k
        // gets rank k.
        rank();
        for (int k = 0; k < population.players.length; k++) {
            population.players[k].goals = 0;
        }
    }

    public final int findMatch(int round, byte team) {
        for (int m = 0; m < matchesPerRound; m++) {
            if (fixtures[round][m][0] == team || fixtures[round][m][1] == team) {
                return m;
            }
        }
        return -1;
    }

    // Records the own match of the current round, plays the round's other matches and updates the
    // standings and the own scorers. The caller advances round.
    public final void recordResult(ScoreBoard home, ScoreBoard away) {
        // If the own club has no match this round, own is -1 and every match of the round is
        // simulated.
        int own = findMatch(round, (byte) population.teamIndex);
        for (int m = 0; m < matchesPerRound; m++) {
            ScoreBoard first = home;
            ScoreBoard second = away;
            if (m != own) {
                // Other matches get fresh scoreboards; only the own match keeps the home and away
                // boards passed in.
                GameContext.computeScores(fixtures[round][m][0], fixtures[round][m][1], first = new ScoreBoard(), second = new ScoreBoard());
            }
            scores[round][m][0] = first.goals;
            scores[round][m][1] = second.goals;
        }
        ScoreBoard mine = population.side == 0 ? home : away;
        // Events are read as triples: a player index at k and a Boolean flag at k+2, and a goal is
        // credited only when the flag is false; the k + 2 bound skips a trailing incomplete
        // triple.
        for (int k = 0; k + 2 < mine.events.size(); k += 3) {
            if (!((Boolean) mine.events.elementAt(k + 2)).booleanValue()) {
                population.ownTeam.getPlayer(((Integer) mine.events.elementAt(k)).intValue()).goals++;
            }
        }
        score(round);
        rank();
    }

    private void score(int r) {
        for (int m = 0; m < matchesPerRound; m++) {
            for (int s = 0; s < 2; s++) {
                // s is 0 for home and 1 for away, so each side's conceded goals are the other
                // side's score: a 2-1 home win gives the home row +3 points and a win, and the
                // away row a loss.
                Row row = standings[fixtures[r][m][s]];
                int scored = scores[r][m][s];
                int conceded = scores[r][m][1 - s];
                row.played++;
                row.goalsFor += scored;
                row.goalsAgainst += conceded;
                if (scored > conceded) {
                    row.won++;
                    row.points += 3;
                } else if (scored == conceded) {
                    row.drawn++;
                    row.points++;
                } else {
                    row.lost++;
                }
            }
        }
    }

    // Orders the clubs by points, goal difference, goals scored, then club index.
    private void rank() {
        // Counts the rows that before puts ahead. before orders any two distinct clubs one way, so
        // the ranks form a permutation of 0..n-1, which getStandings needs to fill every row.
        for (int k = 0; k < standings.length; k++) {
            int ahead = 0;
            for (int j = 0; j < standings.length; j++) {
                if (j != k && before(j, k)) {
                    ahead++;
                }
            }
            standings[k].rank = (byte) ahead;
        }
    }

    private boolean before(int a, int b) {
        Row x = standings[a];
        Row y = standings[b];
        if (x.points != y.points) {
            return x.points > y.points;
        }
        int dx = x.goalsFor - x.goalsAgainst;
        int dy = y.goalsFor - y.goalsAgainst;
        if (dx != dy) {
            return dx > dy;
        }
        // Full tie on points, difference and goals: the lower club index goes first, so club 2 is
        // placed before club 5.
        return x.goalsFor != y.goalsFor ? x.goalsFor > y.goalsFor : a < b;
    }

    private byte[] name(int team) {
        return population.teams[team].name;
    }

    private static byte[] number(int value) {
        return Drawable.toBytes("" + value);
    }

    // Round number and the own club's opponent, one row per round.
    public final byte[][][] getFixtureTable() {
        byte[][][] rows = new byte[roundCount][2][];
        for (int r = 0; r < roundCount; r++) {
            // The opponent is whichever side of the own fixture is not teamIndex.
            byte[] match = fixtures[r][findMatch(r, (byte) population.teamIndex)];
            rows[r][0] = number(r + 1);
            rows[r][1] = name(match[0] == population.teamIndex ? match[1] : match[0]);
        }
        return rows;
    }

    public final byte[][][] getRoundTable(int r) {
        byte[][][] rows = new byte[matchesPerRound][2][];
        for (int m = 0; m < matchesPerRound; m++) {
            rows[m][0] = name(fixtures[r][m][0]);
            rows[m][1] = name(fixtures[r][m][1]);
        }
        return rows;
    }

    // Pos, club, P, W, D, L, GF, GA, Pts, in table order.
    public final byte[][][] getStandings() {
        byte[][][] rows = new byte[standings.length][][];
        for (int k = 0; k < standings.length; k++) {
            Row row = standings[k];
            // Placing each row at its rank puts the array in table order; rank + 1 is the shown
            // 1-based position.
            rows[row.rank] = new byte[][] { number(row.rank + 1), name(k), number(row.played), number(row.won), number(row.drawn), number(row.lost), number(row.goalsFor), number(row.goalsAgainst), number(row.points) };
        }
        return rows;
    }

    // Home, home goals, away goals, away of the last round played.
    public final byte[][][] getResultsTable() {
        byte[][][] rows = new byte[matchesPerRound][][];
        for (int m = 0; m < matchesPerRound; m++) {
            // round - 1 is the last round played, so this needs at least one recorded round.
            rows[m] = new byte[][] { name(fixtures[round - 1][m][0]), number(scores[round - 1][m][0]), number(scores[round - 1][m][1]), name(fixtures[round - 1][m][1]) };
        }
        return rows;
    }

    // The own squad by goals: rank, No., name, goals, position.
    public final byte[][][] getTeamStats() {
        int size = population.size;
        Letter[] players = new Letter[size];
        for (int k = 0; k < size; k++) {
            Letter player = population.ownTeam.getPlayer(k);
            int at = k;
            // Insertion sort by goals, most first; the strict < keeps squad order among equal
            // goals, so goals 1, 3, 3 become the second, the third, then the first player.
            for (; at > 0 && players[at - 1].goals < player.goals; at--) {
                players[at] = players[at - 1];
            }
            players[at] = player;
        }
        byte[][][] rows = new byte[size][][];
        for (int k = 0; k < size; k++) {
            rows[k] = new byte[][] { number(k + 1), number(players[k].shirtNumber), players[k].name, number(players[k].goals), Population.positionName(players[k]) };
        }
        return rows;
    }

    // Rounds played, their scores and the own squad's goals; the standings are rebuilt from the
    // scores on load.
    final void save(DataOutputStream stream) throws IOException {
        // Every value is written as one byte and read back signed, so counts must stay within
        // -128..127 to survive a round trip.
        stream.writeByte(round);
        for (int r = 0; r < round; r++) {
            for (int m = 0; m < matchesPerRound; m++) {
                stream.writeByte(scores[r][m][0]);
                stream.writeByte(scores[r][m][1]);
            }
        }
        for (int k = 0; k < population.size; k++) {
            // The own squad is the block of size players starting at teamIndex * size, e.g. 32..47
            // for teamIndex 2 and size 16.
            stream.writeByte(population.players[population.teamIndex * population.size + k].goals);
        }
    }

    final void load(DataInputStream stream) throws IOException {
        round = stream.readByte();
        for (int r = 0; r < round; r++) {
            for (int m = 0; m < matchesPerRound; m++) {
                scores[r][m][0] = stream.readByte();
                scores[r][m][1] = stream.readByte();
            }
            // score adds onto the rows, so this relies on the rows still being zero from the
            // constructor.
            score(r);
        }
        rank();
        for (int k = 0; k < population.size; k++) {
            population.players[population.teamIndex * population.size + k].goals = stream.readByte();
        }
    }
}
