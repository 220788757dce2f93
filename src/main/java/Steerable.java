/** Listener of the animation sequencer (Sprite.java). */
public interface Steerable {
   void onFrameChanged();

   void onSequenceStart();
}
