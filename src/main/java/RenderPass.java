import java.util.Vector;

/**
 * A render pass run before or after the depth-sorted nodes (GameContext's pass `Layer`): pass 0
 * draws the shadows on the ground through each entry's drawShadow(frame).
 */
public final class RenderPass extends Drawable {
   private Vector entries;
   private int mode;

   public RenderPass(int capacity, int mode) {
      this.entries = new Vector(capacity);
      this.mode = mode;
   }

   final void add(WorldObject entry) {
      this.entries.addElement(entry);
   }

   final void remove(WorldObject entry) {
      this.entries.removeElement(entry);
   }

   // Draws the entries in this pass's render mode and returns the mode left bound.
   final int apply(int mode) {
      if(mode == 2 && this.mode == 1) {
         graphics3d.releaseTarget();
      }
      for(int i = 0; i < this.entries.size(); ++i) {
         WorldObject entry = (WorldObject)this.entries.elementAt(i);
         if(entry.isVisible()) {
            entry.drawShadow(frameCount);
         }
      }
      return this.mode == 0 ? mode : this.mode;
   }
}
