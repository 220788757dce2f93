import javax.microedition.lcdui.Graphics;

/**
 * The rail behind one row of carousel icons, from the row's head to its tail, vertical in a
 * matching turn and horizontal otherwise. It eases like a Piece; in the cursor's row it leaves a
 * gap for the label under the selected icon.
 */
public final class Marker extends Drawable {
    private BoardScreen board;
    private float headX, headY, tailX, tailY, alpha;
    private float startHX, startHY, startTX, startTY, startAlpha;
    private float restHX, restHY, restTX, restTY, restAlpha;
    private float gapTop, gapBottom;
    boolean loaded = true;
    boolean matching;

    public Marker(BoardScreen board) {
        this.board = board;
    }

    final void snapTo(float hx, float hy, float tx, float ty) {
        headX = hx;
        headY = hy;
        tailX = tx;
        tailY = ty;
        alpha = 0;
    }

    final void animate(int mode, float hx, float hy, float tx, float ty, float alpha) {
        startHX = headX;
        startHY = headY;
        startTX = tailX;
        startTY = tailY;
        startAlpha = this.alpha;
        restHX = hx;
        restHY = hy;
        restTX = tx;
        restTY = ty;
        restAlpha = alpha;
        loaded = mode == 2;
    }

    final void tick() {
        float t = board.sinAngle;
        headX = startHX + (restHX - startHX) * t;
        headY = startHY + (restHY - startHY) * t;
        tailX = startTX + (restTX - startTX) * t;
        tailY = startTY + (restTY - startTY) * t;
        alpha = startAlpha + (restAlpha - startAlpha) * t;
    }

    /** Leaves the rail open between y0 and y1 (the label of the selected icon). */
    final void setLabelPos(float y0, float y1) {
        gapTop = y0;
        gapBottom = y1;
    }

    /** A rail without a gap. */
    final void show() {
        gapTop = gapBottom = 0;
    }

    final void paint() {
        int a = (int) alpha;
        if (a <= 0) {
            return;
        }
        Graphics g = graphics;
        // white faded into the menu background by alpha
        g.setColor((0x1C + (0xFF - 0x1C) * a / 255) << 16 | (0x3A + (0xFF - 0x3A) * a / 255) << 8 | 0x6E + (0xFF - 0x6E) * a / 255);
        if (matching) {
            int x = (int) headX - 1, top = (int) Math.min(headY, tailY), bottom = (int) Math.max(headY, tailY);
            if (gapBottom > gapTop) {
                g.fillRect(x, top, 2, (int) gapTop - top);
                g.fillRect(x, (int) gapBottom, 2, bottom - (int) gapBottom);
            } else {
                g.fillRect(x, top, 2, bottom - top);
            }
        } else {
            int left = (int) Math.min(headX, tailX), right = (int) Math.max(headX, tailX);
            g.fillRect(left, (int) headY - 1, right - left, 2);
        }
    }
}
