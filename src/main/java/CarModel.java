/** A point in the match world (y is height, x/z the ground): what the camera can follow. */
public class CarModel extends Drawable {
   float posX;
   float posY;
   float posZ;
}
