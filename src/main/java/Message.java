/** Camera keyframe: orientation (pitch, yaw in degrees) and position relative to the camera target. */
public final class Message {
   float pitch;
   float yaw;
   float x;
   float y;
   float z;

   public Message(float pitch, float yaw, float x, float y, float z) {
      this.pitch = pitch;
      this.yaw = yaw;
      this.x = x;
      this.y = y;
      this.z = z;
   }
}
