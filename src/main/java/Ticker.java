/**
 * Phase counter of an animated sheet: advance() adds speed to the phase; at the end of the range
 * it wraps (mode 1) or stops, and ready is true for that one step.
 */
public final class Ticker {
   int speed = 256;
   boolean ready;
   int phase;
   private int mode;
   private int from;
   private int to;
   private boolean running;

   final void setRange(int mode, int from, int to) {
      this.mode = mode;
      this.from = this.phase = from;
      this.to = to;
   }

   final void start() {
      this.running = true;
   }

   final void stop() {
      this.running = false;
   }

   final void advance() {
      this.ready = false;
      if(this.running) {
         this.phase += this.speed >> 4;
         if(this.phase >= this.to) {
            this.ready = true;
            this.phase = this.from;
            this.running = this.mode == 1;
         }
      }
   }
}
