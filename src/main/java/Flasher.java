import javax.microedition.lcdui.Graphics;

/**
 * The loading indicator: while a screen loads on the game thread, its own thread draws a row of
 * blinking dots in the lower right corner and flushes them every period.
 */
public final class Flasher implements Runnable {
   private final long period;
   private final int color;
   private volatile boolean running = true;
   private int phase;

   public Flasher(long period, int argb) {
      this.period = period;
      this.color = argb & 0xFFFFFF;
   }

   public void run() {
      while (this.running) {
         this.draw(false);
         Drawable.app.flushGraphics();
         try {
            Thread.sleep(this.period);
         } catch (InterruptedException e) {
            ;
         }
      }
   }

   public void stop() {
      this.running = false;
   }

   /** Full clears the screen first; otherwise the old screen stays under the dots. */
   public void draw(boolean full) {
      Graphics g = Drawable.graphics;
      g.setClip(0, 0, 320, 240);
      if (full) {
         g.setColor(0);
         g.fillRect(0, 0, 320, 240);
      }
      this.phase = (this.phase + 1) % 20;
      for (int i = 0; i < 5; i++) {
         g.setColor(i == this.phase / 4 ? this.color : 0x404040);
         g.fillRect(270 + i * 9, 222, 6, 6);
      }
   }
}
