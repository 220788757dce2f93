/** Renderer component: the tile index of each slot, and for a mesh layout its light filter. */
public final class Layout {
   int[] indices;
   ColorFilter filter;
}
