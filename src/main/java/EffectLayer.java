import java.util.Vector;

/**
 * The match scene: every node (players, ball, arrow, nets, flags), the list of visible nodes that
 * GameContext.paint sorts far-first by depth, the render passes around them, the stadium that
 * draws the background, and the cameras (root is the one in use).
 */
public final class EffectLayer extends Drawable {
   static Camera root;
   WorldObject[] nodes = new WorldObject[64];
   int nodeCount;
   Vector visible = new Vector(150);
   Object[] sortBuffer = new Object[150];
   Vector preLayers = new Vector();
   Vector postLayers = new Vector();
   StadiumScene controller;
   Camera[] cameras = new Camera[2];
   int cameraCount;
   private RenderPass[] passes;

   public EffectLayer() {
      // Pass 0 (the shadows, up to 25 entries) runs before the nodes.
      this.passes = new RenderPass[]{new RenderPass(25, 0)};
      this.preLayers.addElement(this.passes[0]);
   }

   static void bindTarget() {
      graphics3d.bindTarget(graphics);
   }

   static void clearAll() {
      root = null;
      ViewState.current = null;
      VertexBuffer.count = 0;
   }

   final RenderPass getPass(int index) {
      return this.passes[index];
   }

   final void add(WorldObject effect) {
      if(this.nodeCount == this.nodes.length) {
         WorldObject[] grown = new WorldObject[this.nodeCount << 1];
         System.arraycopy(this.nodes, 0, grown, 0, this.nodeCount);
         this.nodes = grown;
      }
      this.nodes[this.nodeCount++] = effect;
   }

   final void remove(WorldObject effect) {
      for(int i = 0; i < this.nodeCount; ++i) {
         if(this.nodes[i] == effect) {
            System.arraycopy(this.nodes, i + 1, this.nodes, i, --this.nodeCount - i);
            this.nodes[this.nodeCount] = null;
            return;
         }
      }
   }

   // Quicksort of sortBuffer[lo..hi] by depth, most negative (farthest) first.
   final void sort(int lo, int hi) {
      if(lo >= hi) {
         return;
      }
      float pivot = ((WorldObject)this.sortBuffer[lo + hi >>> 1]).depth;
      int i = lo;
      int j = hi;
      while(i <= j) {
         while(((WorldObject)this.sortBuffer[i]).depth < pivot) {
            ++i;
         }
         while(((WorldObject)this.sortBuffer[j]).depth > pivot) {
            --j;
         }
         if(i <= j) {
            Object swap = this.sortBuffer[i];
            this.sortBuffer[i++] = this.sortBuffer[j];
            this.sortBuffer[j--] = swap;
         }
      }
      this.sort(lo, j);
      this.sort(i, hi);
   }
}
