import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game database: all clubs (Chromosome) and players (Letter) from the clubs file, the own club
 * and the current competition (a League). GameHud and GameContext reach it as Drawable.population.
 */
public final class Population {

    private static final byte[][] POSITIONS = { Drawable.toBytes("GK"), Drawable.toBytes("DF"), Drawable.toBytes("MF"), Drawable.toBytes("FW") };

    // Number of clubs.
    public int pairCount;
    // Players per club.
    public int size;
    public int rankScale;
    public Chromosome[] teams;
    public Letter[] players;
    public int teamIndex = -1;
    public Chromosome ownTeam;
    // 0: the own club plays at home, 1: away.
    public int side;
    public Object competition;
    // The season store name handed to loadLeague.
    public String key;

    public final void reset() {
        competition = null;
        ownTeam = null;
        teamIndex = -1;
        side = 0;
    }

    // Loads the clubs file: byte teamCount, byte playersPerTeam, int rankScale, the club records,
    // then the player records club by club.
    public final void load(String file) throws IOException {
        DataInputStream stream = new DataInputStream(Drawable.openStream(file));
        pairCount = stream.readByte();
        size = stream.readByte();
        rankScale = stream.readInt();
        teams = new Chromosome[pairCount];
        for (byte k = 0; k < pairCount; k++) {
            teams[k] = new Chromosome(this, k, stream);
        }
        players = new Letter[pairCount * size];
        for (int k = 0; k < players.length; k++) {
            players[k] = new Letter(k, stream);
        }
        stream.close();
        reset();
    }

    public final void loadLeague(String file, String key) throws IOException {
        this.key = key;
        competition = new League(this, file);
    }

    public final void selectTeam(int index) {
        teamIndex = index;
        ownTeam = teams[index];
    }

    // The season save: league file and store name, own club, every club's formation and line-up,
    // then the league state.
    public final void save(DataOutputStream stream) throws IOException {
        League league = (League) competition;
        stream.writeUTF(league.file);
        stream.writeUTF(key);
        stream.writeByte(teamIndex);
        for (int k = 0; k < pairCount; k++) {
            teams[k].write(stream);
        }
        league.save(stream);
    }

    public final void load(DataInputStream stream) throws IOException {
        String file = stream.readUTF();
        loadLeague(file, stream.readUTF());
        selectTeam(stream.readByte());
        for (int k = 0; k < pairCount; k++) {
            teams[k].read(stream);
        }
        ((League) competition).load(stream);
    }

    // Player table rows of a club in line-up order (or in the given order): No., Name, Pos, and
    // unless compact the season goals and the level.
    public final byte[][][] rosterNames(Chromosome team, boolean compact, int[] order) {
        byte[][][] rows = new byte[size][][];
        for (int k = 0; k < size; k++) {
            Letter player = team.getPlayer(order == null ? k : order[k]);
            rows[k] = compact ? new byte[][] { Drawable.toBytes("" + player.shirtNumber), player.name, POSITIONS[player.level] }
                    : new byte[][] { Drawable.toBytes("" + player.shirtNumber), player.name, POSITIONS[player.level], Drawable.toBytes("" + player.goals), Drawable.toBytes("" + player.grade) };
        }
        return rows;
    }

    static byte[] positionName(Letter player) {
        return POSITIONS[player.level];
    }
}
