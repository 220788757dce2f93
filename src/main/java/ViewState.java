/** Camera pose: position and orientation (tilt = pitch, yaw in degrees); current is the camera in use. */
public class ViewState extends Drawable {
   static ViewState current;
   float tilt;
   float yaw;
   float x;
   float y;
   float z;
}
