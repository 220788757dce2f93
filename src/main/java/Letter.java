import java.io.DataInputStream;
import java.io.IOException;

/**
 * The player record: shirt number, name, position and attributes of one player. Population keeps
 * all of them in one array, a block of population.size per club.
 */
public final class Letter {

    public int id;
    public byte shirtNumber;
    public byte[] name;
    // Position: 0 goalkeeper, 1 defender, 2 midfielder, 3 forward.
    public byte level;
    public byte grade;
    public byte[] attributes = new byte[4];
    // Goals scored this season (League).
    public int goals;

    public Letter(int id, DataInputStream stream) throws IOException {
        this.id = id;
        shirtNumber = stream.readByte();
        name = Drawable.readBytes(stream);
        level = stream.readByte();
        grade = stream.readByte();
        stream.readFully(attributes);
    }

    // The player rating: the mean of the four attributes (0..255).
    public final int score() {
        int total = 0;
        for (int k = 0; k < 4; k++) {
            total += attributes[k] & 0xff;
        }
        return total >> 2;
    }
}
