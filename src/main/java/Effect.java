/*
 * Builds a flat outline in a local frame, projects it to screen-space coordinates and draws it as
 * two triangle sets. The outline is a strip of four-vertex segments that ends in a three-vertex
 * tip. The front set lives on this group and gets a colour gradient; the back set lives in a child
 * group and gets one colour. projectVertices bends the outline by swing, then rotates it by yaw
 * and by pitch plus the shared ViewState tilt, and rewrites the per-segment coordinate arrays in
 * place. animate reads the shared GameState key flags and runs the pulse and sway oscillations
 * that the start methods enable.
 */
import java.util.Vector;

public final class Effect extends Group implements Steerable {
   /**
    * The constructor passes the same 6 to super, and this value sizes every per-segment array and
    * bounds the loops in fillStrip and projectVertices.
    */
   private int segmentCount = 6;

   /**
    * Total length along z. It also divides the bend, so swing becomes the bend angle in degrees
    * reached at z == scale.
    */
   private float scale;

   float swing;

   private float originX;

   private float originY;

   private float originZ;

   float yaw;

   float pitch;

   /**
    * Filled by the child group's attachTo. drawShadow calls update on each element.
    */
   private Vector handles;

   private Group subGroup;

   private boolean spinning;

   private float spinMin;

   private float spinMax;

   private float spinStep;

   private boolean pulsing;

   private float pulseCount;

   private float pulseTimer;

   private float pulseStep;

   boolean swaying;

   float swayMin;

   float swayMax;

   private float swayStep;

   /**
    * Local vertex positions set once by the constructor. The rot arrays hold the same vertices
    * after yaw and bend.
    */
   private float[] baseX;

   private float[] baseY;

   private float[] baseZ;

   private float[] rotX;

   private float[] rotY;

   private float[] rotZ;

   private short[][] stripIndices;

   /**
    * Despite the name, these hold projected x, y, z triples per vertex, rewritten by every
    * projectVertices call.
    */
   private short[][] frontIndices;

   /**
    * Only the x and z slots are written, so the y slots keep their zero from allocation and this
    * set is the outline flattened onto y == 0.
    */
   private short[][] backIndices;

   public Effect(float originX, float originY, float originZ, short scale, short width, int height, int startColor, int endColor, int backColor, float yaw, float pitch) {
      super(6);
      this.scale = scale;
      this.originX = originX;
      this.originY = originY;
      this.originZ = originZ;
      this.yaw = yaw;
      this.pitch = pitch;
      // With six segments this is (3 + 12) * 3 = 45 entries per array.
      int vertexCount = (3 + (this.segmentCount << 1)) * 3;
      this.baseX = new float[vertexCount];
      this.baseY = new float[vertexCount];
      this.baseZ = new float[vertexCount];
      this.rotX = new float[vertexCount];
      this.rotY = new float[vertexCount];
      this.rotZ = new float[vertexCount];
      this.stripIndices = new short[this.segmentCount][];
      this.frontIndices = new short[this.segmentCount][];
      this.backIndices = new short[this.segmentCount][];
      // Base width of the tip. For example, width 4 gives 20.
      short segmentWidth = (short)(width * 5);
      // integer division on purpose: segments advance in whole units
      float zStep = (scale - segmentWidth) / this.segmentCount;
      float x = width;
      float z = 0.0F;
      float innerWidth = segmentWidth;
      int idx = 0;

      int i;
      // Each of the first five segments places a +x and -x pair at the current z. Segment i uses
      // vertices 2i to 2i+3, so it reaches into the pair placed next; for example, segment 4 uses
      // {8, 9, 10, 11}.
      for(i = 0; i < this.segmentCount - 1; ++i) {
         int base = i + i;
         this.stripIndices[i] = new short[]{(short)base, (short)(base + 1), (short)(base + 2), (short)(base + 3)};
         // 12 slots = 4 vertices times 3 coordinates.
         this.frontIndices[i] = new short[12];
         this.backIndices[i] = new short[12];
         this.baseX[idx] = x;
         this.baseZ[idx++] = z;
         this.baseX[idx] = -x;
         this.baseZ[idx++] = z;
         z += zStep;
      }

      // After the loop i is 5, so the tip uses vertices 12, 13 and 14, while vertices 10 and 11,
      // placed next, close segment 4.
      int base = i + i + 2;
      this.stripIndices[i] = new short[]{(short)base, (short)(base + 1), (short)(base + 2)};
      // 9 slots = 3 vertices times 3 coordinates.
      this.frontIndices[i] = new short[9];
      this.backIndices[i] = new short[9];
      this.baseX[idx] = x;
      this.baseZ[idx++] = z;
      this.baseX[idx] = -x;
      this.baseZ[idx++] = z;
      // The tip's base sits 8 units behind the last shaft pair. Its point, vertex 14, keeps baseX
      // 0 and lies innerWidth further along z; with width 4 the base spans -10 to 10 and the point
      // is 20 ahead.
      z -= 8.0F;
      this.baseX[idx] = innerWidth / 2.0F;
      this.baseZ[idx++] = z;
      this.baseX[idx] = -(innerWidth / 2.0F);
      this.baseZ[idx++] = z;
      this.baseZ[idx] = z + innerWidth;
      // Projection runs before fillStrip, so the coordinate arrays handed to the Triangles already
      // hold values.
      this.projectVertices();
      this.fillStrip(this, this.frontIndices, startColor, endColor);
      this.handles = new Vector(this.segmentCount);
      this.subGroup = new Group(this.segmentCount);
      this.fillStrip(this.subGroup, this.backIndices, backColor, backColor);
      this.apply();
   }

   // Adds one triangle set per segment, interpolating ARGB from fromColor to toColor in 10-bit fixed point.
   private void fillStrip(Group group, short[][] indices, int fromColor, int toColor) {
      group.renderMode = 1;
      int fromA = fromColor >>> 24;
      int fromR = fromColor >> 16 & 255;
      int fromG = fromColor >> 8 & 255;
      int fromB = fromColor & 255;
      int toA = toColor >>> 24;
      int toR = toColor >> 16 & 255;
      int toG = toColor >> 8 & 255;
      int toB = toColor & 255;
      // For example, red going from 0 to 255 gives step (255 << 10) / 6 = 43520. The segments then
      // get 0, 42, 85, 127, 170 and 212, so the last one stops one step short of toColor.
      int stepA = (toA - fromA << 10) / this.segmentCount;
      int stepR = (toR - fromR << 10) / this.segmentCount;
      int stepG = (toG - fromG << 10) / this.segmentCount;
      int stepB = (toB - fromB << 10) / this.segmentCount;
      int alpha = fromA << 10;
      int red = fromR << 10;
      int green = fromG << 10;
      int blue = fromB << 10;

      for(int i = 0; i < this.segmentCount; ++i) {
         group.add(new Triangles(indices[i], true, (alpha >> 10 << 24) + (red >> 10 << 16) + (green >> 10 << 8) + (blue >> 10)));
         alpha += stepA;
         red += stepR;
         green += stepG;
         blue += stepB;
      }

   }

   public final void release() {
      super.release();
      this.subGroup.release();
   }

   // Bends the vertices by the swing angle, rotates them by yaw and pitch and writes screen coordinates.
   private void projectVertices() {
      // Angles are negated and converted from degrees. The pitch also includes the shared
      // ViewState tilt.
      float yawRad = -this.yaw * 0.017453292F;
      float pitchRad = -(this.pitch + ViewState.current.tilt) * 0.017453292F;
      float sinYaw = (float)Math.sin(yawRad);
      float cosYaw = (float)Math.cos(yawRad);
      float sinPitch = (float)Math.sin(pitchRad);
      float cosPitch = (float)Math.cos(pitchRad);
      int count = this.baseX.length;
      // The bend angle grows linearly with z. For example, with swing 30 and scale 100, a vertex
      // at z == 50 bends by -15 degrees.
      float bendFactor = -this.swing * 0.017453292F / this.scale;

      for(int i = 0; i < count; ++i) {
         float y = this.baseY[i];
         float z = this.baseZ[i];
         float x = this.baseX[i];
         // Yaw rotates in the y-z plane. The bend then rotates x against the rotated z.
         this.rotY[i] = y * cosYaw - z * sinYaw;
         float rotatedZ = y * sinYaw + z * cosYaw;
         float bend = z * bendFactor;
         float cosBend = (float)Math.cos(bend);
         float sinBend = (float)Math.sin(bend);
         this.rotX[i] = x * cosBend + rotatedZ * sinBend;
         this.rotZ[i] = x * -sinBend + rotatedZ * cosBend;
      }

      for(int i = 0; i < this.segmentCount; ++i) {
         short[] strip = this.stripIndices[i];
         short[] front = this.frontIndices[i];
         short[] back = this.backIndices[i];
         int k = 0;

         for(short vertex : strip) {
            float x = this.rotX[vertex];
            float z = this.rotZ[vertex];
            // Pitch rotates in the x-z plane, then the result is offset by the origin and
            // truncated to short. The back set shares x and z.
            front[k] = back[k++] = (short)((int)(this.originX + (x * cosPitch + z * sinPitch)));
            front[k++] = (short)((int)(this.originY + this.rotY[vertex]));
            front[k] = back[k++] = (short)((int)(this.originZ - (-x * sinPitch + z * cosPitch)));
         }
      }

   }

   /**
    * Reprojection comes first, so both groups refresh with the new coordinates.
    */
   public final void refresh() {
      this.projectVertices();
      super.refresh();
      this.subGroup.refresh();
   }

   public final void apply() {
      super.apply();
      this.subGroup.apply();
   }

   public final void attachTo(Vector targets, boolean flag) {
      super.attachTo(targets, flag);
      // Cleared first so repeated calls do not pile up entries.
      this.handles.removeAllElements();
      this.subGroup.attachTo(this.handles, false);
   }

   public final void animate() {
      boolean changed = false;
      if(this.spinning) {
         // The limit is checked before stepping, so yaw can pass spinMax by up to one step; for
         // example, max 10 with step 3 from 9 gives 12.
         if(GameState.keyUp && this.yaw < this.spinMax) {
            this.yaw += this.spinStep;
            changed = true;
         }

         if(GameState.keyDown && this.yaw > this.spinMin) {
            this.yaw -= this.spinStep;
            changed = true;
         }
      }

      if(this.pulsing) {
         // The direction flips every pulseCount frames. With step 2 and count 5, pitch rises 10,
         // then falls 10, and repeats.
         this.pitch += this.pulseStep;
         --this.pulseTimer;
         if(this.pulseTimer <= 0.0F) {
            this.pulseTimer = this.pulseCount;
            this.pulseStep = -this.pulseStep;
         }

         changed = true;
      }

      if(this.swaying) {
         this.swing += this.swayStep;
         // Swing is clamped to the bound and the direction reversed. A swing that starts outside
         // the range snaps to the nearer bound on the first step.
         if(this.swing >= this.swayMax) {
            this.swing = this.swayMax;
            this.swayStep = -this.swayStep;
         } else if(this.swing <= this.swayMin) {
            this.swing = this.swayMin;
            this.swayStep = -this.swayStep;
         }

         changed = true;
      }

      // apply runs only when one of the three motions moved a value.
      if(changed) {
         this.apply();
      }

   }

   public final boolean isVisible() {
      return this.visible;
   }

   public final void drawShadow(int unused) {
      int count = this.handles.size();

      // Each element must be an Updatable, or the cast throws ClassCastException.
      for(int i = 0; i < count; ++i) {
         ((Updatable)this.handles.elementAt(i)).update();
      }

   }

   /**
    * Spinning moves yaw only while keyUp or keyDown is held.
    */
   public final void startSpin(float min, float max, float step) {
      this.spinMin = min;
      this.spinMax = max;
      this.spinStep = step;
      this.spinning = true;
   }

   public final void stopSpin() {
      this.spinning = false;
   }

   public final void startPulse(float step, int count) {
      this.pulseStep = step;
      this.pulseCount = count;
      this.pulseTimer = this.pulseCount;
      this.pulsing = true;
   }

   public final void stopPulse() {
      this.pulsing = false;
   }

   public final void startSway(float min, float max, float step) {
      this.swayStep = step;
      this.swayMin = min;
      this.swayMax = max;
      this.swaying = true;
   }

   public final void stopSway() {
      this.swaying = false;
   }
}
