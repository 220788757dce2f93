/*
 * Projects a world-positioned sprite through the shared VertexBuffer camera into screen space,
 * picks a direction frame relative to the view, and queues itself for drawing; render then draws
 * that frame from a TileSet taken from Resources.slots.
 */
import java.util.Vector;

public class PlayerSprite
extends WorldObject {
    TileSet model;
    private float localX;
    private float localY;
    private float viewZ;
    private float camX;
    private float camY;
    protected float scale;

    public PlayerSprite(int modelSlot, int followType, float radius, float fov, int screenSize) {
        // The given slot must already hold a TileSet when the sprite is constructed.
        super(followType, radius, fov, screenSize);
        // The modelSlot argument is used as the Resources.slots index.
        this.model = (TileSet)Resources.slots[modelSlot];
    }

    public final void onStart() {
    }

    public void onTick() {
    }

    public final void onIdle() {
    }

    public void reset() {
    }

    public final void attachTo(Vector list, boolean useGroundPos) {
        // Only visible sprites with negative depth, meaning in front of the camera, get new screen
        // values and join the list; the others keep their old ones. The scale comes out positive
        // because depth is negative.
        if (this.visible) {
            this.localX = this.posX - VertexBuffer.originX;
            // The world y and z axes are swapped here: localHeight is the height, and localY is the
            // horizontal depth axis.
            float localHeight = this.posY - VertexBuffer.originY;
            this.localY = this.posZ - VertexBuffer.originZ;
            this.viewZ = -this.localX * VertexBuffer.sinYaw + this.localY * VertexBuffer.cosYaw;
            this.depth = localHeight * VertexBuffer.sinPitch + this.viewZ * VertexBuffer.cosPitch;
            // only points in front of the camera are projected
            if (this.depth < 0.0f) {
                this.camX = this.localX * VertexBuffer.cosYaw + this.localY * VertexBuffer.sinYaw + this.offsetX;
                this.camY = localHeight * VertexBuffer.cosPitch - this.viewZ * VertexBuffer.sinPitch + this.offsetY;
                this.screenX = this.centerX - this.focalLength * this.camX / this.depth;
                this.screenY = this.centerY + this.focalLength * this.camY / this.depth;
                this.scale = -(this.focalLength * 5.625f / this.depth);
                float yaw = angle(this.localX, this.localY);
                // Example: heading and offset 0, yaw 90, a step of 45 and 8 directions give (360 -
                // 90 + 90) / 45 = 8, and modulo 8 gives direction 0.
                this.direction = (int)((this.heading + this.headingOffset + 360.0f - yaw + 90.0f) / this.angleStep) % this.directionCount;
                if (list != null) {
                    list.addElement(this);
                }
            }
        }
    }

    public void render() {
        this.updateFrame();
        // The drawn frame is the sprite's current level plus its direction.
        this.model.draw(this.screenX, this.screenY, this.scale, this.sprite.currentLevel() + this.direction, this.model.frames[this.frameIndex], this.alpha, graphics);
    }
}
