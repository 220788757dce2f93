import javax.microedition.lcdui.Image;

/** A texture sheet of the stadium renderer: its size and current image. */
public class Sheet extends Drawable {
   int width;
   int height;
   Image image;

   Sheet(int width, int height) {
      this.width = width;
      this.height = height;
   }
}
