import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: puts the game canvas on the display and starts it, pauses and resumes it, and saves
 * the settings when it is destroyed.
 */
public class midlet extends MIDlet {
   private GameState canvas;

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new GameState(this);
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.startGame();
      } else {
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.resume();
      }
   }

   protected void pauseApp() {
      this.canvas.pause();
   }

   public void destroyApp(boolean unconditional) {
      this.canvas.stopGame();
   }
}
