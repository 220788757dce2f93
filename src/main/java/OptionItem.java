/*
 * Lays out and draws one menu row: a label and, when option texts are given, a selectable value
 * between two arrow indicators, over a frame tiled from the skin image. The constructor computes
 * the column offsets once from text widths, and paint places text at them. cycleOption moves the
 * selection, skipping disabled options, and marks the item dirty for redraw.
 */
import javax.microedition.lcdui.Image;

public final class OptionItem extends Layer {
   private ScrollableList skin;
   private byte[] labelData;
   byte[][] optionTexts;
   private int optionCount;
   int selectedIndex;
   int leftOffset;
   private int valueOffset;
   int rightOffset;
   int width;
   private boolean[] optionEnabled;
   Indicator leftArrow;
   Indicator rightArrow;

   public OptionItem(BaseScene scene, int id, ScrollableList skin, byte[] labelData, byte[][] optionTexts) {
      super(scene, -1);
      this.skin = skin;
      this.labelData = labelData;
      this.optionTexts = optionTexts;
      this.width = this.skin.font.textWidth(this.labelData);
      if(this.optionTexts != null) {
         this.optionCount = this.optionTexts.length;
         this.optionEnabled = new boolean[this.optionCount];
         int widest = 0;

         for(int i = 0; i < this.optionCount; ++i) {
            this.optionEnabled[i] = true;
            int optionWidth = this.skin.font.textWidth(this.optionTexts[i]);
            widest = widest > optionWidth?widest:optionWidth;
         }

         // For example, label width 40 and widest option 30 give leftOffset 43 and valueOffset 55
         // + 15 = 70, the middle of the value column. They also give rightOffset 85 and a total
         // width of 97.
         this.width += 3;
         this.leftOffset = this.width;
         this.width += 12;
         this.valueOffset = this.width + (widest >> 1);
         this.width += widest;
         this.rightOffset = this.width;
         this.width += 12;
      }

   }

   public final void repaint() {
      this.paint(false);
   }

   public final void paint(boolean full) {
      int x = bounds.left;
      int y = bounds.top;
      int textX = x + 10;
      int textY = y + 2;
      int color = this.skin.style;
      if(full) {
         int remaining = this.width;
         Image frame = this.skin.image;
         int frameHeight = this.skin.cellHeight;
         // left cap, repeated 27-pixel middle tiles, then the right cap
         Drawable.graphics.setClip(x, y, 8, frameHeight);
         Drawable.graphics.drawImage(frame, x, y, 20);
         x += 8;
         // The 8-pixel left cap and 13-pixel right cap are removed from the width. Width 97 leaves
         // 76, which makes two 27-pixel tiles and a 22-pixel remainder.
         remaining -= 21;
         int tiles = remaining / 27;

         for(int i = 0; i < tiles; ++i) {
            Drawable.graphics.setClip(x, y, 27, frameHeight);
            // The image is shifted left by 8 so its middle section, not the cap, shows through the
            // clip.
            Drawable.graphics.drawImage(frame, x - 8, y, 20);
            x += 27;
         }

         int rest = remaining % 27;
         if(rest > 0) {
            Drawable.graphics.setClip(x, y, rest, frameHeight);
            Drawable.graphics.drawImage(frame, x - 8, y, 20);
            x += rest;
         }

         Drawable.graphics.setClip(x, y, 13, frameHeight);
         // The right cap comes from image column 35 onward.
         Drawable.graphics.drawImage(frame, x - 27 - 8, y, 20);
         // After a full frame the label is drawn in colour 0 instead of the skin style.
         color = 0;
      }

      this.skin.font.drawText(this.labelData, textX, textY, 20, false, Drawable.graphics, color);
      if(this.optionTexts != null) {
         this.skin.font.drawText(this.optionTexts[this.selectedIndex], textX + this.valueOffset, textY, 17, false, Drawable.graphics);
         if(full) {
            this.leftArrow.repaint();
            this.rightArrow.repaint();
         }
      }

   }

   public final void cycleOption(int step) {
      do {
         // Adding optionCount keeps the result non-negative for step -1; from 0 with three options
         // it gives 2. It must only be called on an item built with options.
         this.selectedIndex = (this.selectedIndex + step + this.optionCount) % this.optionCount;
      } while(!this.optionEnabled[this.selectedIndex]);

      this.dirty = true;
   }

   public final int getKind() {
      return -1;
   }
}
