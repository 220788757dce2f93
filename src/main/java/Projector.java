/** Renderer component: for each projected slot, its source bytes (the shared ground buffer). */
public final class Projector {
   int[] slots;
   byte[][][] sources;

   Projector(int[] slots, byte[][][] sources) {
      this.slots = slots;
      this.sources = sources;
   }
}
