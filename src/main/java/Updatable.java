/** A handle that draws itself at once (the shadow parts of the aim arrow). */
public interface Updatable {
   void update();
}
