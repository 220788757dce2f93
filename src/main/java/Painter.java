import javax.microedition.lcdui.Image;

/**
 * Software drawing target over the pixels of an ImageBuilder: images, regions, fills and RGB
 * blocks are blended into the pixels inside the clip.
 */
public final class Painter {
    private ImageBuilder builder;
    int width;
    int height;
    Rect clip;

    Painter(ImageBuilder builder) {
        this.builder = builder;
        width = builder.width;
        height = builder.height;
        clip = new Rect(0, 0, width, height);
    }

    /** Left edge for an lcdui anchor: 1 centres, 8 right-aligns. */
    static int alignX(int x, int w, int anchor) {
        return (anchor & 1) != 0 ? x - (w >> 1) : (anchor & 8) != 0 ? x - w : x;
    }

    /** Top edge for an lcdui anchor: 2 centres, 32 bottom-aligns. */
    static int alignY(int y, int h, int anchor) {
        return (anchor & 2) != 0 ? y - (h >> 1) : (anchor & 32) != 0 ? y - h : y;
    }

    final void setClip(int x, int y, int w, int h) {
        clip.set(x, y, x + w, y + h);
        clip.intersect(0, 0, width, height);
    }

    final void drawImage(Image image, int x, int y, int anchor) {
        drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
    }

    /** The transform is not supported (always as is). */
    final void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, sx, sy, w, h);
        drawRGB(rgb, 0, w, alignX(x, w, anchor), alignY(y, h, anchor), w, h, true);
    }

    final void fillRect(int x, int y, int w, int h, int argb) {
        int[] rgb = new int[w];
        for (int i = 0; i < w; i++) {
            rgb[i] = argb;
        }
        drawRGB(rgb, 0, 0, x, y, w, h, true);
    }

    /** Blends the block over the pixels (source-over); without alpha the block is opaque. */
    final void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        int[] pixels = builder.pixels;
        int left = Math.max(x, clip.left), right = Math.min(x + w, clip.right);
        int top = Math.max(y, clip.top), bottom = Math.min(y + h, clip.bottom);
        for (int row = top; row < bottom; row++) {
            int src = offset + (row - y) * scan - x;
            int dst = row * width;
            for (int col = left; col < right; col++) {
                int c = rgb[src + col];
                int a = alpha ? c >>> 24 : 255;
                if (a == 255) {
                    pixels[dst + col] = c | 0xFF000000;
                } else if (a > 0) {
                    int d = pixels[dst + col];
                    int da = d >>> 24;
                    int oa = a + da * (255 - a) / 255;
                    int r = (((c >> 16) & 255) * a + ((d >> 16) & 255) * da * (255 - a) / 255) / oa;
                    int g = (((c >> 8) & 255) * a + ((d >> 8) & 255) * da * (255 - a) / 255) / oa;
                    int b = ((c & 255) * a + (d & 255) * da * (255 - a) / 255) / oa;
                    pixels[dst + col] = oa << 24 | r << 16 | g << 8 | b;
                }
            }
        }
    }
}
