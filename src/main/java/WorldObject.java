import java.util.Vector;

/**
 * Scene-node base: anything the EffectLayer projects, sorts by depth (far first) and draws. The
 * default projection places the node's point (plus a camera-space offset) on the screen.
 */
public class WorldObject extends CarModel {
   static float focalLength = 181.81818F;
   static float centerX = 160.0F;
   static float centerY = 120.0F;
   static float projX;
   static float projY;
   static float projZ;
   boolean dirty;
   boolean visible = true;
   int renderMode = 1;
   float depth;
   float screenX;
   float screenY;
   float offsetX;
   float offsetY;
   float heading;
   float headingOffset;
   float angleStep = 360.0F;
   int directionCount = 1;
   int direction;
   int frameIndex;
   int alpha = 255;
   Sprite sprite = Sprite.NONE;

   public WorldObject() {
   }

   // directions: view sectors of the sheet, lift: camera-space y offset, step: degrees per sector, alpha: 0 means opaque (255).
   public WorldObject(int directions, float lift, float step, int alpha) {
      this.directionCount = directions;
      this.offsetY = lift;
      this.angleStep = step;
      this.alpha = alpha == 0 ? 255 : alpha;
   }

   // Camera-space transform and perspective of one world point into projX/projY/projZ.
   static boolean project(float x, float y, float z) {
      float dx = x - VertexBuffer.originX;
      float dy = y - VertexBuffer.originY;
      float dz = z - VertexBuffer.originZ;
      float cx = dx * VertexBuffer.cosYaw + dz * VertexBuffer.sinYaw;
      float d = -dx * VertexBuffer.sinYaw + dz * VertexBuffer.cosYaw;
      float cy = dy * VertexBuffer.cosPitch - d * VertexBuffer.sinPitch;
      projZ = dy * VertexBuffer.sinPitch + d * VertexBuffer.cosPitch;
      if(projZ > -13.0F) {
         return false;
      }
      projX = centerX - focalLength * cx / projZ;
      projY = centerY + focalLength * cy / projZ;
      return true;
   }

   static void endFrame() {
      // The sort and the pre-pass are over; the frame's projections stay valid for drawing.
   }

   void refresh() {
   }

   void attachTo(Vector list, boolean queue) {
      if(this.visible && project(this.posX, this.posY, this.posZ)) {
         this.screenX = projX - focalLength * this.offsetX / projZ;
         this.screenY = projY + focalLength * this.offsetY / projZ;
         this.depth = projZ;
         if(list != null) {
            list.addElement(this);
         }
      } else {
         this.depth = 0.0F;
      }
   }

   void render() {
   }

   boolean isVisible() {
      return this.visible;
   }

   void drawShadow(int frame) {
   }

   final void updateFrame() {
      this.frameIndex = this.sprite.currentLevel();
   }
}
