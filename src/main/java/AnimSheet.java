import javax.microedition.lcdui.Image;

/**
 * An animated sheet (the crowd's waving flags): frameCount images built by openFrames from the
 * colour table, shown in the order of the frame table as the ticker runs through its range.
 */
public final class AnimSheet extends Sheet {
   Ticker sheet = new Ticker();
   private int frameCount;
   private int period;
   private short[][] colours;
   private short[][] order;
   private Image[] frames;

   AnimSheet(int frameCount, int period, int width, int height, short[][] events, short[][] order) {
      super(width, height);
      this.frameCount = frameCount;
      this.period = period;
      this.colours = events;
      this.order = order;
   }

   // Stripes of the event colours, shifted by half a stripe in each following frame.
   final void openFrames() {
      this.frames = new Image[this.frameCount];
      short[] colours = this.colours[0];
      for(int f = 0; f < this.frameCount; ++f) {
         int[] rgb = new int[this.width * this.height];
         for(int i = 0; i < rgb.length; ++i) {
            int stripe = (i % this.width + i / this.width + f * (this.period >> 4)) / 8;
            int c = colours[stripe % colours.length] & 0xFFFF;
            rgb[i] = 0xFF000000 | (c >> 11 & 31) << 19 | (c >> 5 & 63) << 10 | (c & 31) << 3;
         }
         this.frames[f] = Image.createRGBImage(rgb, this.width, this.height, false);
      }
   }

   final Image current() {
      short[] row = this.order[0];
      this.image = this.frames[row[(this.sheet.phase >> 5) % row.length] % this.frameCount];
      return this.image;
   }
}
