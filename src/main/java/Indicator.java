import javax.microedition.lcdui.Graphics;

/**
 * A 12x12 arrow (direction 0 left, 1 right, 2 up, 3 down) shown while lit: the carousel's
 * key hints, the option rows' value arrows and the option list's scroll arrows.
 */
public final class Indicator extends Layer {

    public Indicator(BaseScene scene, int x, int y, int direction) {
        super(scene, direction);
        bounds.set(x, y, x + 12, y + 12);
        lit = true;
    }

    public final void repaint() {
        if (lit) {
            Graphics g = graphics;
            int x = bounds.left, y = bounds.top;
            bounds.applyClip(g);
            g.setColor(0xFFFFFF);
            switch (index) {
                case 0:
                    g.fillTriangle(x + 2, y + 6, x + 9, y + 1, x + 9, y + 11);
                    break;
                case 1:
                    g.fillTriangle(x + 10, y + 6, x + 3, y + 1, x + 3, y + 11);
                    break;
                case 2:
                    g.fillTriangle(x + 6, y + 2, x + 1, y + 9, x + 11, y + 9);
                    break;
                default:
                    g.fillTriangle(x + 6, y + 10, x + 1, y + 3, x + 11, y + 3);
            }
        }
    }
}
