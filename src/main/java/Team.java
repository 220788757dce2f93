/**
 * A flat-shaded stadium mesh: vertex coordinates (xyz triples), triangles (index triples) and one
 * colour per triangle, lit by its layout's filter. Its vertices live in the VertexBuffer from
 * first on; update() writes changed coordinates back there.
 */
public final class Team {
   short[] coords;
   private short[] triangles;
   private int[] colors;
   private int limit;
   private Layout layout;
   private int first = -1;

   Team(short[] coords, short[] triangles, int[] colors, int limit, Layout layout) {
      this.coords = coords;
      this.triangles = triangles;
      this.colors = colors;
      this.limit = limit;
      this.layout = layout;
   }

   // Takes its place in the vertex buffer (at most limit vertices).
   final void register() {
      this.first = VertexBuffer.add(this.coords, Math.min(this.coords.length / 3, this.limit));
   }

   final void update() {
      if(this.first >= 0) {
         for(int i = 0; i < Math.min(this.coords.length / 3, this.limit); ++i) {
            VertexBuffer.srcX[this.first + i] = this.coords[i * 3];
            VertexBuffer.srcY[this.first + i] = this.coords[i * 3 + 1];
            VertexBuffer.srcZ[this.first + i] = this.coords[i * 3 + 2];
         }
      }
   }

   final void draw() {
      for(int t = 0; t + 2 < this.triangles.length; t += 3) {
         int color = this.colors[t / 3];
         if(this.layout.filter != null) {
            color = this.layout.filter.filter(color);
         }
         Stage.fill(this.first + this.triangles[t], this.first + this.triangles[t + 1], this.first + this.triangles[t + 2], color);
      }
   }
}
