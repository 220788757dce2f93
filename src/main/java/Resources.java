/**
 * The shared sheet slots: 0 players, 1-2 match sheets, 3 corner flags (TileSet); 4 small badges
 * (TileSetHolder), 5 large badges (TileSet), 6 menu icons (TileSet), 7 ball, 8 ball shadow
 * (TileSetHolder); 9-12 the match's player sheets recoloured per team and kit.
 */
public final class Resources {
    static Object[] slots = new Object[13];
}
