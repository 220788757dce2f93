/**
 * Tween of a slide panel towards (endX, endY), its final position: kind 0 moves in equal steps
 * over frames ticks (ProgressScreen.update runs it); kinds 1-3 are eased through apply(), which gets
 * the sine (1) or cosine (2, 3) of angle, stepping angle by 90 degrees over frames ticks.
 */
public final class Animator {
   Slider slider;
   boolean finished;
   int kind;
   int frames;
   float stepX;
   float stepY;
   float angle;
   float endX;
   float endY;
   private float fromX;
   private float fromY;

   public Animator(Slider slider, float toX, float toY, int frames) {
      this.slider = slider;
      this.endX = toX;
      this.endY = toY;
      this.frames = frames;
      this.fromX = slider.targetX;
      this.fromY = slider.targetY;
      this.stepX = (toX - slider.targetX) / frames;
      this.stepY = (toY - slider.targetY) / frames;
   }

   final void apply(float value) {
      float progress = this.kind == 1 ? value : 1.0F - value;
      this.slider.targetX = this.fromX + (this.endX - this.fromX) * progress;
      this.slider.targetY = this.fromY + (this.endY - this.fromY) * progress;
      this.angle += 90.0F / this.frames;
      this.finished = this.angle > 90.0F;
   }
}
