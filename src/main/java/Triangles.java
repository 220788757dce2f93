import java.util.Vector;

/**
 * A flat polygon in world coordinates (9 shorts = triangle, 12 = quad as a strip, read live from the array),
 * projected through the camera and filled with one colour; the alpha is blended over the grass.
 */
public final class Triangles extends WorldObject implements Updatable {
   private short[] xyz;
   private int color;
   private int[] sx = new int[4];
   private int[] sy = new int[4];

   public Triangles(short[] xyz, boolean shaded, int argb) {
      this.xyz = xyz;
      int alpha = argb >>> 24;
      // Blends the colour over the pitch green by its alpha: lcdui fills are opaque.
      this.color = blend(argb, 0x2E8B3A, alpha);
      this.visible = alpha > 0;
   }

   static int blend(int c, int under, int alpha) {
      int r = ((c >> 16 & 255) * alpha + (under >> 16 & 255) * (255 - alpha)) / 255;
      int g = ((c >> 8 & 255) * alpha + (under >> 8 & 255) * (255 - alpha)) / 255;
      int b = ((c & 255) * alpha + (under & 255) * (255 - alpha)) / 255;
      return r << 16 | g << 8 | b;
   }

   void attachTo(Vector list, boolean queue) {
      int count = this.xyz.length / 3;
      float sum = 0.0F;
      for(int i = 0; i < count; ++i) {
         if(!project(this.xyz[i * 3], this.xyz[i * 3 + 1], this.xyz[i * 3 + 2])) {
            this.depth = 0.0F;
            return;
         }
         this.sx[i] = (int)projX;
         this.sy[i] = (int)projY;
         sum += projZ;
      }
      this.depth = sum / count;
      if(list != null && this.visible) {
         list.addElement(this);
      }
   }

   void render() {
      if(this.depth < 0.0F) {
         graphics.setColor(this.color);
         graphics.fillTriangle(this.sx[0], this.sy[0], this.sx[1], this.sy[1], this.sx[2], this.sy[2]);
         if(this.xyz.length == 12) {
            graphics.fillTriangle(this.sx[1], this.sy[1], this.sx[2], this.sy[2], this.sx[3], this.sy[3]);
         }
      }
   }

   // Handles are drawn at once, outside the depth sort.
   public void update() {
      this.attachTo(null, false);
      this.render();
   }
}
