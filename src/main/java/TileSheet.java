import javax.microedition.lcdui.Image;

/**
 * A still sheet. Sheet data is the ARGB pixels column by column (4 bytes each), so a slice of
 * offset bytes is one sixteenth of the columns: the crowd slides between frames in 16 steps.
 */
public final class TileSheet extends Sheet {
   int offset;

   TileSheet(int width, int height) {
      super(width, height);
      this.offset = height * 4 * (width >> 4);
   }

   final void prepare() {
      this.image = Image.createImage(this.width, this.height);
   }

   // The image scaled to the sheet size, as column-major ARGB bytes.
   final byte[] toData(Image source) {
      int sw = source.getWidth();
      int sh = source.getHeight();
      int[] rgb = new int[sw * sh];
      source.getRGB(rgb, 0, sw, 0, 0, sw, sh);
      byte[] data = new byte[this.width * this.height * 4];
      int k = 0;
      for(int x = 0; x < this.width; ++x) {
         for(int y = 0; y < this.height; ++y) {
            int c = rgb[y * sh / this.height * sw + x * sw / this.width];
            data[k++] = (byte)(c >> 24);
            data[k++] = (byte)(c >> 16);
            data[k++] = (byte)(c >> 8);
            data[k++] = (byte)c;
         }
      }
      return data;
   }

   final void setData(byte[] data) {
      int[] rgb = new int[this.width * this.height];
      int k = 0;
      for(int x = 0; x < this.width; ++x) {
         for(int y = 0; y < this.height; ++y) {
            rgb[y * this.width + x] = (data[k] & 255) << 24 | (data[k + 1] & 255) << 16 | (data[k + 2] & 255) << 8 | data[k + 3] & 255;
            k += 4;
         }
      }
      this.image = Image.createRGBImage(rgb, this.width, this.height, true);
   }
}
