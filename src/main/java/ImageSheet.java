import javax.microedition.lcdui.Image;

/** Renderer component: the ground image (from the ground buffer) and the raw tile bytes. */
public final class ImageSheet {
   Image image;
   int height;
   byte[] tiles;

   ImageSheet(byte[] tiles) {
      this.tiles = tiles;
   }
}
