import java.util.Vector;

/**
 * Match statistics of one side, counted by the match and read by GameHud's result pages and by
 * League.recordResult.
 */
public final class ScoreBoard {

    public int goals;
    // Goals as triples: Integer squad index of the scorer, Integer minute, Boolean own goal (the
    // scorer then belongs to the other side).
    public Vector events = new Vector();
    public int possession;
    public int shots;
    public int shotsOnTarget;
    public int corners;
    public int fouls;
    public int offsides;
    public int yellowCards;
    public int redCards;
    public int substitutions;
    // Penalties conceded.
    public int misses;
    // Squad indices of the players sent off or substituted.
    public Vector bookedPlayers = new Vector();

    public final boolean isLocked(int player) {
        return bookedPlayers.contains(new Integer(player));
    }
}
