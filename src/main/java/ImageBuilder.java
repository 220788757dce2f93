/*
 * Builds an off-screen ARGB pixel buffer filled with one color, hands out a Painter bound to this
 * builder for drawing into it, and turns the buffer into an immutable Image.
 */
import javax.microedition.lcdui.Image;

public final class ImageBuilder extends Drawable
{
    private int pixelCount;

    int width;
    int height;
    int[] pixels;

    public static ImageBuilder create(
        int w, int h, int color)
    {
        return new ImageBuilder(w, h, color);
    }

    private ImageBuilder(
        int w, int h, int color)
    {
        width = w;
        height = h;
        pixelCount = w * h;
        pixels = new int[pixelCount];
        fill(color, pixels, 0, pixelCount);
    }

    public final Painter getPainter()
    {
        return new Painter(this);
    }

    public final Image toImage()
    {
        // The final true keeps each pixel's alpha byte, and the Image takes the pixel values as
        // they are at this call, so later drawing needs another toImage call.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
