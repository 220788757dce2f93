/**
 * Base of the widgets a screen shows: its bounds, whether it needs painting, its input each
 * frame, and the scrolling of content taller than the bounds.
 */
public class Layer extends Drawable {
   BaseScene stage;
   int index;
   Rect bounds = new Rect();
   boolean dirty = true;
   boolean enabled = true;
   boolean lit;
   /** The input of this frame and of the last one. */
   int state;
   int prevState;
   int contentWidth;
   int contentHeight;
   /** Pixels scrolled per frame while a key is held. */
   int step = 4;
   int scrollOffset;
   int snapOffset;
   int offsetX;
   int offsetY;

   public Layer(BaseScene stage, int index) {
      this.stage = stage;
      this.index = index;
   }

   /** A widget at a fixed place, painted by the screen from now on. */
   public Layer(BaseScene stage, int x, int y, int width, int height) {
      this(stage, -1);
      this.bounds.set(x, y, x + width, y + height);
      stage.layers.addElement(this);
   }

   void attach(Rect area) {
      this.bounds = area;
   }

   /** Input of this frame: the index of what was chosen, or -1. */
   public int update() {
      return -1;
   }

   public void repaint() {
   }

   public void dispose() {
      this.stage.layers.removeElement(this);
   }

   public void show() {
      this.dirty = true;
   }

   /** Starts at the top of the content. */
   public void layout() {
      this.reset();
   }

   public void reset() {
      this.scrollOffset = this.snapOffset = this.offsetX = this.offsetY = 0;
      this.dirty = true;
   }

   public void clear() {
      this.reset();
   }

   /** Shrinks the bounds to the content where the content is smaller. */
   public void wrapContent() {
      this.bounds.bottom = this.bounds.top + Math.min(this.contentHeight, this.bounds.bottom - this.bounds.top);
      this.dirty = true;
   }

   /** Scrolls within the content; dy > 0 shows earlier lines. */
   public void scroll(int dx, int dy) {
      int hidden = Math.max(this.contentHeight - (this.bounds.bottom - this.bounds.top), 0);
      int offset = Math.max(Math.min(this.scrollOffset + dy, 0), -hidden);
      if (offset != this.scrollOffset) {
         this.offsetY = this.scrollOffset = offset;
         this.dirty = true;
      }
      this.snapOffset = offset / this.step * this.step;
   }

   public void snapToItem() {
      this.offsetY = this.scrollOffset = this.snapOffset;
      this.dirty = true;
   }
}
