import javax.microedition.lcdui.Graphics;

/**
 * A world object drawn as a frame of a sheet (Resources.slots[slot]) at its projected point: the
 * ball and its shadow, and the base of the footballers. heading is kept in 0..360 degrees.
 */
public class Body extends WorldObject implements Steerable {
   int slot;
   float radius;
   int frames;
   int poseIndex;
   boolean active = true;

   public Body(int slot, float radius, int frames) {
      this.slot = slot;
      this.radius = radius;
      this.frames = frames;
   }

   public void onFrameChanged() {
   }

   public void onSequenceStart() {
   }

   public final void applyHeading(float heading) {
      this.heading = (heading % 360.0F + 360.0F) % 360.0F;
   }

   public void setPose(int pose) {
      this.poseIndex = pose;
   }

   // Starts the sequencer on the chosen pose when the sprite has a table for it.
   public void commit() {
      if(this.sprite != Sprite.NONE && this.poseIndex < this.frames) {
         this.sprite.restart(1, this.poseIndex, 256);
         this.sprite.start();
      }
   }

   // Draws the current frame at the last projected point: a player sheet (TileSet) by pose and by
   // the view sector of the heading (0 = facing the camera, 45 degrees each), else a frame strip.
   void refresh() {
      Object sheet = Resources.slots[this.slot];
      if(this.active && this.depth < 0.0F && sheet != null) {
         if(sheet instanceof TileSet) {
            TileSet set = (TileSet)sheet;
            int pose = this.poseIndex < set.tileIds.length ? this.poseIndex : 0;
            int tiles = (pose + 1 < set.tileIds.length ? set.tileIds[pose + 1] : set.tileWidths.length) - set.tileIds[pose];
            this.direction = (int)((this.heading - angle(VertexBuffer.originX - this.posX, this.posZ - VertexBuffer.originZ) + 742.5F) / 45.0F) % 8;
            set.draw(this.screenX, this.screenY, -(focalLength * 3.2F / this.depth), pose, this.direction % Math.max(tiles, 1), this.alpha, graphics);
         } else {
            this.updateFrame();
            ((TileSetHolder)sheet).draw(this.screenX, this.screenY, this.frameIndex % this.frames, Graphics.HCENTER | Graphics.VCENTER, graphics);
         }
      }
   }

   void render() {
      this.refresh();
   }
}
