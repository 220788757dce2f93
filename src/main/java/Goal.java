/*
 * Draws a goal as white line segments between projected vertices. The constructor reads the vertex
 * triples and places the goal at z = ±4016; emit sets a side's bulge, tick shrinks every bulge,
 * and attachTo projects the vertices, moving those listed for each side whose bulge exceeds 1,
 * before render joins the edge pairs.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A goal: posts, bar and net drawn as lines. A ball that hits the net (emit) makes the vertices of
 * that side bulge outward; tick() lets them settle back.
 */
public final class Goal extends WorldObject {
   static int[][] tileIndices;
   static int[][] tileLimits;
   private short[] coords;
   private float[] bulge = new float[4];
   private float direction;
   private int[] sx;
   private int[] sy;
   private boolean[] front;

   public Goal(int index, DataInputStream in) throws IOException {
      this.coords = (short[])readArray(0, 1, in);
      int count = this.coords.length / 3;
      this.sx = new int[count];
      this.sy = new int[count];
      this.front = new boolean[count];
      // Goal 0 sits at z = -4016, so its back bulges toward -z.
      this.direction = index == 0 ? -1.0F : 1.0F;
      this.posZ = 4016.0F * this.direction;
      this.posY = 122.0F;
   }

   // side 0 back, 1 right (+x), 2 left, 3 top; a hit from inside pushes harder.
   final void emit(Car ball, int side, boolean inside) {
      // The bulge ranges from 20 to 80: a speed of 25 from inside gives min(50, 60) + 20 = 70.
      this.bulge[side] = Math.min(ball.speed * (inside ? 2.0F : 1.0F), 60.0F) + 20.0F;
   }

   final void tick() {
      for(int i = 0; i < 4; ++i) {
         // From the largest bulge, 80, it drops below attachTo's 1.0 cutoff after 20 calls (80 ×
         // 0.8^20 ≈ 0.92).
         this.bulge[i] *= 0.8F;
      }
   }

   void attachTo(Vector list, boolean queue) {
      super.attachTo(list, queue);
      int count = this.coords.length / 3;
      for(int i = 0; i < count; ++i) {
         float x = this.coords[i * 3];
         float y = this.coords[i * 3 + 1];
         float z = this.coords[i * 3 + 2];
         for(int side = 0; side < 4; ++side) {
            // tileLimits[side] lists the vertices that move for that side; a vertex in several
            // lists gets every offset.
            if(this.bulge[side] > 1.0F && indexOf(tileLimits[side], i) >= 0) {
               if(side == 0) {
                  z += this.bulge[0] * this.direction;
               } else if(side == 3) {
                  y += this.bulge[3];
               } else {
                  x += side == 1 ? this.bulge[1] : -this.bulge[2];
               }
            }
         }
         this.front[i] = project(x, y, z);
         this.sx[i] = (int)projX;
         this.sy[i] = (int)projY;
      }
   }

   void render() {
      graphics.setColor(0xF0F0F0);
      for(int e = 0; e < tileIndices.length; ++e) {
         int a = tileIndices[e][0];
         int b = tileIndices[e][1];
         // An edge is skipped unless project returned true for both of its ends.
         if(this.front[a] && this.front[b]) {
            graphics.drawLine(this.sx[a], this.sy[a], this.sx[b], this.sy[b]);
         }
      }
   }
}
