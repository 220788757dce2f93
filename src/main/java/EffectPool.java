import java.util.Vector;

/** One-time set-up at the first menu load: the pools of reusable match effects. */
final class EffectPool {

    static Vector[] pools;

    static void init(int count) {
        pools = new Vector[count];
        for (int k = 0; k < count; k++) {
            pools[k] = new Vector();
        }
    }
}
