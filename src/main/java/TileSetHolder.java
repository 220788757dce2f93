import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of equal frames kept in a Resources slot: the small team badges (one frame per team)
 * and the ball and its shadow. File: unsigned short frameWidth, frameHeight, frameCount, then
 * int length + PNG with the frames side by side (frame i at x = i * frameWidth).
 */
public final class TileSetHolder {
    int width;
    int height;
    private Image sheet;

    static void load(int slot, String file) throws IOException {
        DataInputStream in = new DataInputStream(Drawable.openStream(file));
        TileSetHolder holder = new TileSetHolder();
        holder.width = in.readUnsignedShort();
        holder.height = in.readUnsignedShort();
        in.readUnsignedShort();
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        in.close();
        holder.sheet = Image.createImage(png, 0, png.length);
        Resources.slots[slot] = holder;
    }

    /** Frame i as an image of its own. */
    final Image portrait(int i) {
        return Image.createImage(sheet, i * width, 0, width, height, 0);
    }

    final void draw(float x, float y, int frame, int anchor, Object target) {
        int left = Painter.alignX((int) x, width, anchor), top = Painter.alignY((int) y, height, anchor);
        if (target instanceof Graphics) {
            ((Graphics) target).drawRegion(sheet, frame * width, 0, width, height, 0, left, top, 20);
        } else {
            ((Painter) target).drawRegion(sheet, frame * width, 0, width, height, 0, left, top, 20);
        }
    }
}
