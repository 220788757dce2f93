/*
 * Holds one record read from a stream: byte arrays, mode and formation bytes, four packed codes
 * and a lineup that orders this slot's block of players. read and write carry only formation and
 * the lineup, so a stored state can be put back over a record built by the constructor. copyPivot
 * and compareCodes reach six 5-int records of a shared value table through the 5-bit fields of a
 * code. compareCodes then scores two codes by weighted colour distance.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Chromosome extends Drawable {

    private Population population;
    public byte slot;
    public byte[] name;
    public byte[] description;
    public byte[] marks;
    public byte mode;
    private int pivotA;
    public int pivotB;
    private int pivotC;
    public int pivotD;
    public byte[] tail;
    public byte formation;
    public byte[] lineup;

    private static int[] shiftTable = {0, 5, 10, 15, 20, 25};

    /**
     * Reads the fields in stream order, discarding the second byte array, and starts from the
     * identity lineup 0..size-1.
     */
    public Chromosome(Population population, byte slot, DataInputStream stream) throws IOException {
        this.population = population;
        this.slot = slot;
        name = readBytes(stream);
        readBytes(stream);
        description = readBytes(stream);
        marks = readBytes(stream);
        mode = stream.readByte();
        formation = stream.readByte();
        pivotA = stream.readInt();
        pivotB = stream.readInt();
        pivotC = stream.readInt();
        pivotD = stream.readInt();
        tail = readBytes(stream);
        int size = this.population.size;
        lineup = new byte[size];
        for (byte k = 0; k < size; k++) {
            lineup[k] = k;
        }
    }

    /**
     * No length is stored, so population.size must be the same as when write ran.
     */
    public final void read(DataInputStream stream) throws IOException {
        formation = stream.readByte();
        int size = population.size;
        lineup = new byte[size];
        for (int k = 0; k < size; k++) {
            lineup[k] = stream.readByte();
        }
    }

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(formation);
        for (int k = 0; k < population.size; k++) {
            stream.writeByte(lineup[k]);
        }
    }

    /**
     * Integer mean, truncated; e.g. scores 3, 4 and 4 give 3.
     */
    public final int averageScore() {
        int total = 0;
        for (int k = 0; k < population.size; k++) {
            total += getPlayer(k).score();
        }
        return total / population.size;
    }

    public final Letter getPlayer(int index) {
        // Players are stored in blocks of population size per slot, with the lineup choosing
        // within the block.
        return population.players[slot * population.size + lineup[index]];
    }

    /**
     * Swapping lineup entries changes which player each position returns through getPlayer without
     * moving the players.
     */
    public final void swapPlayers(int first, int second) {
        byte tmp = lineup[first];
        lineup[first] = lineup[second];
        lineup[second] = tmp;
    }

    // Each code packs six 5-bit indices; maps one of them to its offset in the value table.
    private static int slotOffset(int code, int index) {
        // Each index is 0..31, so offsets run from 57 to 212 in steps of 5; e.g. index 2 reads
        // bits 10..14, and a value 3 there gives 72.
        return 57 + (code >> shiftTable[index] & 0x1f) * 5;
    }

    /**
     * group 0 picks pivotA or pivotC and any other group pivotB or pivotD, by side 0 or not. The
     * six records go to dst in reverse index order, index 5 at 19 and index 0 at 44, filling
     * dst[19..48].
     */
    public final void copyPivot(byte group, int side, int[] src, int[] dst) {
        int code;
        if (group == 0) {
            if (side == 0) {
                code = pivotA;
            } else {
                code = pivotC;
            }
        } else if (side == 0) {
            code = pivotB;
        } else {
            code = pivotD;
        }
        int pos = 19;
        for (int k = 5; k >= 0; k--, pos += 5) {
            System.arraycopy(src, slotOffset(code, k), dst, pos, 5);
        }
    }

    /**
     * Uses the third int of each record as a colour; the sum is 0 for identical colours and grows
     * with distance. Each match is at most 3 * 255 * 255 = 195075 and the weights add to 365, so
     * the total stays under 71.3 million and fits an int.
     */
    public static int compareCodes(int codeA, int codeB, int[] values) {
        int[] valuesA = new int[6];
        int[] valuesB = new int[6];
        for (int k = 0; k < 6; k++) {
            valuesA[k] = values[slotOffset(codeA, k) + 2];
            valuesB[k] = values[slotOffset(codeB, k) + 2];
        }
        int scoreA = rankOf(new int[]{valuesA[2], valuesA[3], valuesA[4], valuesA[5]});
        int scoreB = rankOf(new int[]{valuesB[2], valuesB[3], valuesB[4], valuesB[5]});
        return match(scoreA, scoreB) * 150 + match(valuesA[0], valuesB[0]) * 10 + match(valuesA[1], valuesB[1]) * 25 + match(valuesA[5], valuesB[5]) * 20
                + match(valuesA[4], valuesB[4]) * 20 + match(valuesA[3], valuesB[3]) * 20 + match(valuesA[2], valuesB[2]) * 20
                + match(rankOf(new int[]{scoreA, valuesA[0], valuesA[1]}), rankOf(new int[]{scoreB, valuesB[0], valuesB[1]})) * 100;
    }

    // The mean of 0xRRGGBB colours.
    private static int rankOf(int[] colors) {
        int red = 0, green = 0, blue = 0;
        for (int k = 0; k < colors.length; k++) {
            red += colors[k] >> 16 & 0xff;
            green += colors[k] >> 8 & 0xff;
            blue += colors[k] & 0xff;
        }
        // Each channel is truncated; e.g. 0x102030 and 0x204060 average to 0x183048.
        return red / colors.length << 16 | green / colors.length << 8 | blue / colors.length;
    }

    // Squared RGB distance of two colours.
    private static int match(int a, int b) {
        int red = (a >> 16 & 0xff) - (b >> 16 & 0xff);
        int green = (a >> 8 & 0xff) - (b >> 8 & 0xff);
        int blue = (a & 0xff) - (b & 0xff);
        // e.g. 0xFF0000 against 0 gives 255 * 255 = 65025.
        return red * red + green * green + blue * blue;
    }
}
