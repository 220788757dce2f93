import javax.microedition.lcdui.Image;

/** One-time set-up at the first menu load: the cache of decoded player portraits. */
final class ImageCache {

    static Image[] images;

    static void allocate(int count) {
        images = new Image[count];
    }
}
