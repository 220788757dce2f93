/** Constant tables of the stadium: crowd flag colours (RGB565) and the frame order of its animation. */
public final class Tables {
   static final short[][] flagColours = new short[][]{{(short)0xF800, (short)0xFFFF, 0x001F, (short)0xFFE0}};
   static final short[][] flagFrames = new short[][]{{0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1}};
}
