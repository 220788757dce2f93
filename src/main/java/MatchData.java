import java.io.IOException;

/** One-time set-up at the first menu load: reads the match's stadium data (stadium.bin). */
final class MatchData {

    static void init() throws IOException {
        StadiumScene.loadAssets();
    }
}
