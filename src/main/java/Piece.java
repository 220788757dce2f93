/**
 * One icon of the carousel (BoardScreen): it eases from where it was to where the layout puts
 * it, following the board's sinAngle (0 to 1 over a move). alpha runs 0..255.
 */
public final class Piece extends Drawable {
    /** The sheet the pieces are drawn from and its half tile size. */
    static TileSet tileSet;
    static int halfTileW, halfTileH;

    private BoardScreen board;
    float x, y, scale, alpha;
    /** Where the current move ends. */
    float restX, restY;
    private float startX, startY, startScale, startAlpha, restScale, restAlpha;
    /** True until the piece is laid out, and again after it is released. */
    boolean loaded = true;

    public Piece(BoardScreen board) {
        this.board = board;
    }

    /** Places the piece at once, invisible, so it can grow out of there. */
    final void snapTo(float x, float y, float scale) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.alpha = 0;
    }

    /** Starts a move to (x, y) with the given scale and alpha; mode 2 releases the piece. */
    final void animate(int mode, float x, float y, float scale, float alpha) {
        startX = this.x;
        startY = this.y;
        startScale = this.scale;
        startAlpha = this.alpha;
        restX = x;
        restY = y;
        restScale = scale;
        restAlpha = alpha;
        loaded = mode == 2;
    }

    final void tick() {
        float t = board.sinAngle;
        x = startX + (restX - startX) * t;
        y = startY + (restY - startY) * t;
        scale = startScale + (restScale - startScale) * t;
        alpha = startAlpha + (restAlpha - startAlpha) * t;
    }
}
