/*
 * Shows a soft-key button from an icon that holds two frames side by side. update polls one
 * soft-key flag, sets dirty on each change and returns the index only on the update where the key
 * is released, else -1. repaint clips to a half-width box and shifts the icon left while pressed,
 * so the right half shows.
 */
import javax.microedition.lcdui.Image;

public final class ButtonWidget extends Layer {

    private boolean pressed = false;
    private Image icon;
    private int halfWidth;

    public ButtonWidget(BaseScene scene, int index, Image icon) {
        super(scene, index);
        this.icon = icon;
        halfWidth = this.icon.getWidth() >> 1;
        int x = 0;
        // Index 0 follows the right soft key and sits so that its box ends at x 320.
        if (this.index == 0) {
            x = 320 - halfWidth;
        }
        bounds.set(x, 220, x + halfWidth, 240);
        scene.layers.addElement(this);
    }

    public final void repaint() {
        int x = bounds.left;
        if (pressed) {
            x -= halfWidth;
        }
        bounds.applyClip(graphics);
        graphics.drawImage(icon, x, bounds.top, 20);
    }

    public final int update() {
        if (enabled) {
            boolean held = GameState.keySoftLeft;
            if (index == 0) {
                held = GameState.keySoftRight;
            }
            if (pressed != held) {
                pressed = held;
                dirty = true;
                if (!pressed) {
                    return index;
                }
            }
        }
        return -1;
    }
}
