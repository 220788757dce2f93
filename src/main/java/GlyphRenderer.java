import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font: one glyph sheet per colour, a single row of glyphs from the first char to '~',
 * with per glyph an unsigned short x in the sheet and an unsigned byte width (the advance).
 * Space and chars outside the sheet advance by the space width. Targets are a Graphics or a
 * Painter.
 */
public final class GlyphRenderer {
    private Image[] sheets;
    private int first;
    private int[] glyphX;
    private int[] glyphWidth;
    private int height;
    private int space;
    /** Extra pixels after each glyph. */
    int letterSpacing;

    public GlyphRenderer(Image[] sheets, char first, byte[] metrics, int lineHeight, float space) {
        this.sheets = sheets;
        this.first = first;
        this.height = lineHeight;
        this.space = (int) (space + 0.5f);
        int count = metrics.length / 3;
        glyphX = new int[count];
        glyphWidth = new int[count];
        for (int i = 0; i < count; i++) {
            glyphX[i] = (metrics[i * 3] & 255) << 8 | metrics[i * 3 + 1] & 255;
            glyphWidth[i] = metrics[i * 3 + 2] & 255;
        }
    }

    public final int lineHeight() {
        return height;
    }

    private int glyph(byte c) {
        int g = (c & 255) - first;
        return g >= 0 && g < glyphX.length ? g : -1;
    }

    public final int textWidth(byte[] text) {
        int w = 0;
        for (int i = 0; i < text.length; i++) {
            int g = glyph(text[i]);
            w += (g < 0 ? space : glyphWidth[g]) + letterSpacing;
        }
        return text.length > 0 ? w - letterSpacing : 0;
    }

    public final int maxLineWidth(byte[][] lines) {
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, textWidth(lines[i]));
        }
        return w;
    }

    /** Height of a block of lines. */
    public final int measure(byte[][] lines) {
        return lines.length * height;
    }

    public final void drawText(byte[] text, int x, int y, int anchor, boolean clip, Object target) {
        drawText(text, x, y, anchor, clip, target, 0);
    }

    /**
     * Colour picks the sheet. With clip set the current clip applies (glyphs outside it are
     * skipped); without it the text is drawn over the whole target and the clip is restored.
     */
    public final void drawText(byte[] text, int x, int y, int anchor, boolean clip, Object target, int colour) {
        Image sheet = sheets[colour];
        x = Painter.alignX(x, textWidth(text), anchor);
        y = Painter.alignY(y, height, anchor);
        Graphics g = target instanceof Graphics ? (Graphics) target : null;
        Painter p = g == null ? (Painter) target : null;
        Rect saved = g != null ? new Rect(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight())
                : new Rect(p.clip.left, p.clip.top, p.clip.right, p.clip.bottom);
        if (!clip) {
            if (g != null) {
                g.setClip(0, 0, 4096, 4096);
            } else {
                p.setClip(0, 0, p.width, p.height);
            }
        }
        int clipLeft = clip ? saved.left : -32768, clipRight = clip ? saved.right : 32767;
        for (int i = 0; i < text.length; i++) {
            int index = glyph(text[i]);
            if (index < 0) {
                x += space + letterSpacing;
                continue;
            }
            int w = glyphWidth[index];
            if (w > 0 && x + w > clipLeft && x < clipRight) {
                if (g != null) {
                    g.drawRegion(sheet, glyphX[index], 0, w, height, 0, x, y, 20);
                } else {
                    p.drawRegion(sheet, glyphX[index], 0, w, height, 0, x, y, 20);
                }
            }
            x += w + letterSpacing;
        }
        if (g != null) {
            saved.applyClip(g);
        } else {
            p.clip = saved;
        }
    }

    /** Draws with the given letter spacing. */
    public final void drawString(byte[] text, int x, int y, int anchor, boolean clip, Object target, int spacing) {
        int saved = letterSpacing;
        letterSpacing = spacing;
        drawText(text, x, y, anchor, clip, target);
        letterSpacing = saved;
    }

    /** Text in the large font: panel headings and the carousel label. */
    public static void drawLarge(byte[] text, int x, int y, int anchor, boolean clip, Object target, int colour) {
        Drawable.largeFont.drawText(text, x, y, anchor, clip, target, colour);
    }
}
