/*
 * Recolours the ARGB pixels of an image for the match light, keeping each pixel's alpha. With only
 * a level, every channel is scaled by level/65536; with a matrix, each channel's weighted sum of
 * r, g, b over scale, capped at 255, is blended in by level/65536. apply feeds every pixel through
 * filter into a new image.
 */
import javax.microedition.lcdui.Image;

/**
 * The light of the match (dusk, floodlights): a plain scale of the three channels by level/65536,
 * or a 3x3 channel matrix (over scale) blended in by level/65536.
 */
public final class ColorFilter {
   private int level;
   private int[] matrix;
   private int scale;

   ColorFilter(int level) {
      this.level = level;
   }

   ColorFilter(int level, int m0, int m1, int m2, int m3, int m4, int m5, int m6, int m7, int m8, int scale) {
      this.level = level;
      this.matrix = new int[]{m0, m1, m2, m3, m4, m5, m6, m7, m8};
      this.scale = scale;
   }

   final int filter(int c) {
      int r = c >> 16 & 255;
      int g = c >> 8 & 255;
      int b = c & 255;
      if(this.matrix == null) {
         // For example, level 32768 halves each channel: r 200 gives 200*32768>>16 = 100.
         return c & 0xFF000000 | (r * this.level >> 16) << 16 | (g * this.level >> 16) << 8 | b * this.level >> 16;
      }
      int[] m = this.matrix;
      int nr = Math.min((m[0] * r + m[1] * g + m[2] * b) / this.scale, 255);
      int ng = Math.min((m[3] * r + m[4] * g + m[5] * b) / this.scale, 255);
      int nb = Math.min((m[6] * r + m[7] * g + m[8] * b) / this.scale, 255);
      // Level 65536 takes the full matrix result; level 0 leaves the channel as it was.
      r += (nr - r) * this.level >> 16;
      g += (ng - g) * this.level >> 16;
      b += (nb - b) * this.level >> 16;
      return c & 0xFF000000 | r << 16 | g << 8 | b;
   }

   final Image apply(Image source) {
      int w = source.getWidth();
      int h = source.getHeight();
      int[] rgb = new int[w * h];
      source.getRGB(rgb, 0, w, 0, 0, w, h);
      for(int i = 0; i < rgb.length; ++i) {
         rgb[i] = this.filter(rgb[i]);
      }
      // true keeps the source alpha in the new image.
      return Image.createRGBImage(rgb, w, h, true);
   }
}
