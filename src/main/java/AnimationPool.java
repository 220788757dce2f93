import java.util.Vector;

/** One-time set-up at the first menu load: the shared list of running animations. */
final class AnimationPool {

    static Vector running;

    static void init() {
        running = new Vector();
    }
}
