/** Restarts the frame counter (Drawable.frameCount) when the menu loads. */
final class FrameTimer {

    static void reset() {
        Drawable.frameCount = 0;
        Drawable.frozen = false;
    }
}
