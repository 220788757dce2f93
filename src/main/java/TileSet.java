import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet kept in a Resources slot: the menu icons, the large team badges and the match
 * sprites. File (big-endian): unsigned short tileCount; per tile short x, y, w, h, offX, offY
 * (the rectangle in the PNG and an offset added to the draw position); unsigned short
 * spriteCount; per sprite unsigned short first tile (tileIds); int length + PNG (the sheet).
 * Sprite s with frame f shows tile tileIds[s] + f. Sizes are multiplied by the load scale.
 */
public final class TileSet {
    /** Sheets loaded since the last buildAtlas; buildAtlas decodes their tiles. */
    private static TileSet[] pending = new TileSet[Resources.slots.length];

    /** The largest tile. */
    int width;
    int height;
    /** Current frame per sprite (0 after loading). */
    int[] frames;
    short[] tileIds;
    int[] tileWidths;
    int[] tileHeights;
    private int[] tileX, tileY, offsetX, offsetY;
    private float scale;
    private byte[] png;
    /** Decoded tiles as ARGB, at the load scale. */
    private int[][] tiles;

    static void load(int slot, String file, float scale) throws IOException {
        DataInputStream in = new DataInputStream(Drawable.openStream(file));
        TileSet set = new TileSet();
        int count = in.readUnsignedShort();
        set.scale = scale;
        set.tileX = new int[count];
        set.tileY = new int[count];
        set.tileWidths = new int[count];
        set.tileHeights = new int[count];
        set.offsetX = new int[count];
        set.offsetY = new int[count];
        for (int i = 0; i < count; i++) {
            set.tileX[i] = in.readShort();
            set.tileY[i] = in.readShort();
            set.tileWidths[i] = in.readShort();
            set.tileHeights[i] = in.readShort();
            set.offsetX[i] = (int) (in.readShort() * scale);
            set.offsetY[i] = (int) (in.readShort() * scale);
        }
        set.tileIds = new short[in.readUnsignedShort()];
        set.frames = new int[set.tileIds.length];
        for (int i = 0; i < set.tileIds.length; i++) {
            set.tileIds[i] = (short) in.readUnsignedShort();
        }
        set.png = new byte[in.readInt()];
        in.readFully(set.png);
        in.close();
        Resources.slots[slot] = pending[slot] = set;
    }

    /** Decodes the tiles of the sheets loaded since the last call. */
    static void buildAtlas() {
        for (int slot = 0; slot < pending.length; slot++) {
            TileSet set = pending[slot];
            if (set != null) {
                Image sheet = Image.createImage(set.png, 0, set.png.length);
                int count = set.tileX.length;
                set.tiles = new int[count][];
                for (int i = 0; i < count; i++) {
                    int w = set.tileWidths[i], h = set.tileHeights[i];
                    int[] rgb = new int[w * h];
                    sheet.getRGB(rgb, 0, w, set.tileX[i], set.tileY[i], w, h);
                    int sw = (int) (w * set.scale), sh = (int) (h * set.scale);
                    set.tiles[i] = set.scale == 1.0f ? rgb : resize(rgb, w, h, sw, sh);
                    set.tileWidths[i] = sw;
                    set.tileHeights[i] = sh;
                    set.width = Math.max(set.width, sw);
                    set.height = Math.max(set.height, sh);
                }
                set.png = null;
                pending[slot] = null;
            }
        }
    }

    /** Forgets the sheets that are still waiting for buildAtlas. */
    static void releaseAll() {
        for (int slot = 0; slot < pending.length; slot++) {
            pending[slot] = null;
        }
    }

    /** Nearest-neighbour resize. */
    private static int[] resize(int[] rgb, int w, int h, int sw, int sh) {
        int[] out = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                out[y * sw + x] = rgb[(y * h / sh) * w + x * w / sw];
            }
        }
        return out;
    }

    /** Top-left corner at (x, y) plus the tile offset; alpha 0..255. */
    final void draw(float x, float y, float scale, int sprite, int frame, int alpha, Object target) {
        int tile = tileIds[sprite] + frame;
        int w = tileWidths[tile], h = tileHeights[tile];
        int sw = (int) (w * scale), sh = (int) (h * scale);
        // A point just in front of the camera scales past any screen: nothing to draw.
        if (alpha <= 0 || sw <= 0 || sh <= 0 || sw > 640 || sh > 480) {
            return;
        }
        int[] rgb = tiles[tile];
        if (sw != w || sh != h) {
            rgb = resize(rgb, w, h, sw, sh);
        } else if (alpha < 255) {
            rgb = (int[]) rgb.clone();
        }
        if (alpha < 255) {
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = ((rgb[i] >>> 24) * alpha / 255) << 24 | rgb[i] & 0xFFFFFF;
            }
        }
        int left = (int) x + (int) (offsetX[tile] * scale), top = (int) y + (int) (offsetY[tile] * scale);
        if (target instanceof Graphics) {
            // through an image: drawImage blends and clips everywhere, drawRGB not on every device
            ((Graphics) target).drawImage(Image.createRGBImage(rgb, sw, sh, true), left, top, 20);
        } else {
            ((Painter) target).drawRGB(rgb, 0, sw, left, top, sw, sh, true);
        }
    }

    /**
     * A copy with the same geometry whose tiles map every pixel with alpha to the colour
     * palette[red channel] (player sheets store palette indices in red).
     */
    final TileSet recolor(int[] palette) {
        TileSet set = new TileSet();
        set.width = width;
        set.height = height;
        set.frames = new int[frames.length];
        set.tileIds = tileIds;
        set.tileWidths = tileWidths;
        set.tileHeights = tileHeights;
        set.offsetX = offsetX;
        set.offsetY = offsetY;
        set.tiles = new int[tiles.length][];
        for (int i = 0; i < tiles.length; i++) {
            int[] rgb = set.tiles[i] = new int[tiles[i].length];
            for (int p = 0; p < rgb.length; p++) {
                int c = tiles[i][p];
                rgb[p] = c >>> 24 == 0 ? 0 : 0xFF000000 | palette[(c >> 16) & 0xFF];
            }
        }
        return set;
    }

    /** The tile of the sprite at frames[frameIndex], as an image. */
    final Image badge(int sprite, int frameIndex) {
        int tile = tileIds[sprite] + frames[frameIndex];
        return Image.createRGBImage(tiles[tile], tileWidths[tile], tileHeights[tile], true);
    }
}
