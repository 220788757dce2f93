/**
 * Shared vertex store of the match scene. Static geometry writes world coordinates into src*,
 * GameContext.paint turns them into camera space (out*) each frame with the camera origin and
 * trigonometry that Camera.commit fills in; project() does the same for one point and the
 * perspective division (in front when z < 0).
 */
public final class VertexBuffer {
   static int count;
   static float[] srcX = new float[640];
   static float[] srcY = new float[640];
   static float[] srcZ = new float[640];
   static float[] outX = new float[640];
   static float[] outY = new float[640];
   static float[] outZ = new float[640];
   static boolean[] clipped = new boolean[640];
   static float originX;
   static float originY;
   static float originZ;
   static float cosYaw = 1.0F;
   static float sinYaw;
   static float cosPitch = 1.0F;
   static float sinPitch;

   // Registers count world vertices (xyz triples) and returns the index of the first.
   static int add(short[] xyz, int count) {
      int first = VertexBuffer.count;
      for(int i = 0; i < count; ++i) {
         srcX[VertexBuffer.count] = xyz[i * 3];
         srcY[VertexBuffer.count] = xyz[i * 3 + 1];
         srcZ[VertexBuffer.count++] = xyz[i * 3 + 2];
      }
      return first;
   }
}
