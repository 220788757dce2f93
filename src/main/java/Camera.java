/**
 * The match camera. In orbit mode it looks at a point that follows the target (a dead zone and
 * limits per ground axis, eased by the follow rate) from a distance and height scaled by the zoom,
 * at the set pitch and yaw; animate() flies it to a keyframe placed relative to the target and
 * keeps it there. commit() fills the VertexBuffer transform and the projection constants.
 */
public final class Camera extends ViewState {
   CarModel target;
   int animationFrames;
   private Message key;
   private int totalFrames;
   private float startTilt;
   private float startYaw;
   private float startX;
   private float startY;
   private float startZ;
   private float distance = 4242.64F;
   private float height = 1500.0F;
   private float rate = 5.94F;
   private float focal = 181.81818F;
   private float deadX;
   private float deadZ;
   private float limitX = 20000.0F;
   private float limitZ = 20000.0F;
   private float lookX;
   private float lookZ;
   private float zoom = 1.0F;
   private float zoomTarget = 1.0F;
   private boolean centering;

   public final void setPitch(float pitch) {
      this.tilt = pitch;
   }

   public final void setYaw(float yaw) {
      this.yaw = yaw;
   }

   public final void setTarget(CarModel target) {
      this.target = target;
   }

   public final void setOrbit(CarModel target, float distance, float height, float rate, float focal, float deadX, float deadZ, float limitX, float limitZ, boolean unused) {
      this.target = target;
      this.key = null;
      this.animationFrames = 0;
      this.distance = distance;
      this.height = height;
      this.rate = rate;
      this.focal = focal;
      this.deadX = Math.max(deadX, 0.0F);
      this.deadZ = Math.max(deadZ, 0.0F);
      this.limitX = limitX;
      this.limitZ = limitZ;
   }

   public final void rotate(float degrees) {
      this.yaw += degrees;
   }

   public final void setZoom(float zoom) {
      this.zoomTarget = zoom;
   }

   // For this frame the look point eases straight to the target, ignoring the dead zone.
   public final void recenter() {
      this.centering = true;
   }

   // Back to the orbit at normal zoom, looking at the target.
   public final void reset() {
      this.key = null;
      this.animationFrames = 0;
      this.zoomTarget = 1.0F;
      this.centering = true;
   }

   public final void animate(int frames, Message key) {
      this.key = key;
      this.totalFrames = this.animationFrames = frames;
      this.startTilt = this.tilt;
      this.startYaw = this.yaw;
      this.startX = this.x;
      this.startY = this.y;
      this.startZ = this.z;
   }

   // Ends any easing or flight at once.
   public final void snap() {
      this.animationFrames = 0;
      this.zoom = this.zoomTarget;
      this.follow(1.0F);
      this.place();
   }

   private void follow(float rate) {
      if(this.target == null) {
         return;
      }
      float dx = this.target.posX - this.lookX;
      float dz = this.target.posZ - this.lookZ;
      float gx = this.centering ? 0.0F : this.deadX;
      float gz = this.centering ? 0.0F : this.deadZ;
      float wantX = Math.abs(dx) > gx ? this.target.posX - (dx > 0.0F ? gx : -gx) : this.lookX;
      float wantZ = Math.abs(dz) > gz ? this.target.posZ - (dz > 0.0F ? gz : -gz) : this.lookZ;
      wantX = Math.max(-this.limitX, Math.min(this.limitX, wantX));
      wantZ = Math.max(-this.limitZ, Math.min(this.limitZ, wantZ));
      this.lookX += (wantX - this.lookX) / rate;
      this.lookZ += (wantZ - this.lookZ) / rate;
      this.centering = false;
   }

   private void place() {
      if(this.key != null) {
         float tx = this.target != null ? this.target.posX : 0.0F;
         float tz = this.target != null ? this.target.posZ : 0.0F;
         float endX = tx + this.key.x;
         float endY = this.key.y;
         float endZ = tz + this.key.z;
         if(this.animationFrames > 0) {
            // Smoothstep from the pose at the start of the flight to the keyframe.
            float t = 1.0F - (float)this.animationFrames / this.totalFrames;
            t = t * t * (3.0F - 2.0F * t);
            this.tilt = this.startTilt + (this.key.pitch - this.startTilt) * t;
            float turn = (this.key.yaw - this.startYaw) % 360.0F;
            turn = turn > 180.0F ? turn - 360.0F : (turn < -180.0F ? turn + 360.0F : turn);
            this.yaw = this.startYaw + turn * t;
            this.x = this.startX + (endX - this.startX) * t;
            this.y = this.startY + (endY - this.startY) * t;
            this.z = this.startZ + (endZ - this.startZ) * t;
         } else {
            this.tilt = this.key.pitch;
            this.yaw = this.key.yaw;
            this.x = endX;
            this.y = endY;
            this.z = endZ;
         }
      } else {
         float radians = this.yaw * 0.017453292F;
         float reach = this.distance * this.zoom;
         this.x = this.lookX + reach * (float)Math.sin(radians);
         this.y = this.height * this.zoom;
         this.z = this.lookZ + reach * (float)Math.cos(radians);
      }
   }

   public final void commit() {
      if(this.animationFrames > 0) {
         --this.animationFrames;
      }
      this.zoom += (this.zoomTarget - this.zoom) / this.rate;
      this.follow(this.rate);
      this.place();
      float yawRad = this.yaw * 0.017453292F;
      float pitchRad = this.tilt * 0.017453292F;
      VertexBuffer.originX = this.x;
      VertexBuffer.originY = this.y;
      VertexBuffer.originZ = this.z;
      VertexBuffer.cosYaw = (float)Math.cos(yawRad);
      VertexBuffer.sinYaw = -(float)Math.sin(yawRad);
      VertexBuffer.cosPitch = (float)Math.cos(pitchRad);
      VertexBuffer.sinPitch = -(float)Math.sin(pitchRad);
      WorldObject.focalLength = this.focal;
      WorldObject.centerX = viewX + (viewWidth >> 1);
      WorldObject.centerY = viewY + (viewHeight >> 1);
   }
}
