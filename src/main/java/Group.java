import java.util.Vector;

/** A set of Triangles drawn as one node (the aim arrow's halves); apply() marks it for refresh. */
public class Group extends WorldObject {
   Vector parts;

   public Group(int capacity) {
      this.parts = new Vector(capacity);
   }

   public void onFrameChanged() {
   }

   public void onSequenceStart() {
   }

   final void add(Triangles part) {
      part.renderMode = this.renderMode;
      this.parts.addElement(part);
   }

   public void release() {
      this.parts.removeAllElements();
   }

   public void apply() {
      this.dirty = true;
   }

   // The parts read their coordinates live, so there is nothing cached to rebuild here.
   public void refresh() {
   }

   // The visible parts go to the list on their own, so they are depth sorted with the other nodes.
   public void attachTo(Vector list, boolean queue) {
      if(this.visible) {
         for(int i = 0; i < this.parts.size(); ++i) {
            ((Triangles)this.parts.elementAt(i)).attachTo(list, queue);
         }
      }
   }
}
