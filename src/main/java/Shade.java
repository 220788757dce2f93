/** Renderer component: one colour filter per slot (null = unfiltered). */
public final class Shade {
   ColorFilter[] filters;
}
