import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Base of the stadium renderer (GameContext's controller): the ground tile table, the texture
 * sheets and the bank that bakes them, and the meshes. render() draws the sky, the ground texture
 * below the horizon, layerCount tiers of crowd at the horizon with the two flag sheets, then the
 * meshes in their order from the camera-space vertices that GameContext.paint computed.
 */
public class Stage extends WorldObject {
   static byte[][][] tiles;
   /** Entries 0 to 9 and 13 are tile sheets, 10 is the crowd sheet, 11 and 12 are the animated sheets. */
   static Sheet[] widgets;
   static SpriteBank renderer;
   int layerCount = 1;
   Team[] sprites;
   private int spriteCount;
   private static int[] px = new int[4];
   private static int[] py = new int[4];

   Stage(int capacity) {
      this.sprites = new Team[capacity];
   }

   // tground.bin: int rows, then each row as int length and bytes.
   final void addStream(DataInputStream in) throws IOException {
      tiles = new byte[in.readInt()][][];
      for(int i = 0; i < tiles.length; ++i) {
         tiles[i] = new byte[][]{(byte[])readArray(0, 0, in)};
      }
   }

   // Kind 0: 16x12 palette indices, then 10 RGB triples of palette, shown 4 times enlarged.
   static Image loadImage(int kind, byte[] data, int[] palette) {
      if(palette == null) {
         palette = new int[10];
         for(int i = 0; i < 10; ++i) {
            palette[i] = (data[192 + i * 3] & 255) << 16 | (data[193 + i * 3] & 255) << 8 | data[194 + i * 3] & 255;
         }
      }
      int[] rgb = new int[64 * 48];
      for(int i = 0; i < rgb.length; ++i) {
         rgb[i] = palette[data[(i / 64 >> 2) * 16 + (i % 64 >> 2)] % 10];
      }
      return Image.createRGBImage(rgb, 64, 48, false);
   }

   final void initLayers() {
      this.spriteCount = 0;
      VertexBuffer.count = 0;
   }

   final void addPlayer(Team team) {
      this.sprites[this.spriteCount++] = team;
   }

   final void buildLayers() {
      for(int i = 0; i < this.spriteCount; ++i) {
         this.sprites[i].register();
      }
   }

   void render() {
      int horizon = Math.max(0, Math.min(240, (int)(centerY + focalLength * (float)Math.tan(ViewState.current.tilt * 0.017453292F))));
      graphics.setColor(0x4A6FA8);
      graphics.fillRect(0, 0, 320, horizon);
      Image ground = widgets[0].image;
      for(int y = horizon; y < 240; y += ground.getHeight()) {
         for(int x = 0; x < 320; x += ground.getWidth()) {
            graphics.drawImage(ground, x, y, 20);
         }
      }
      Image crowd = widgets[10].image;
      int shift = ((int)(ViewState.current.yaw * 4.0F) % 256 + 256) % 256;
      for(int tier = 1; tier <= this.layerCount; ++tier) {
         int y = horizon - tier * crowd.getHeight();
         for(int x = -shift; x < 320; x += crowd.getWidth()) {
            graphics.drawImage(crowd, x, y, 20);
         }
      }
      // The two flag sheets wave inside the crowd band.
      graphics.setClip(0, horizon - this.layerCount * crowd.getHeight(), 320, this.layerCount * crowd.getHeight());
      graphics.drawImage(((AnimSheet)widgets[11]).current(), 80 - shift / 4, horizon, 36);
      graphics.drawImage(((AnimSheet)widgets[12]).current(), 240 - shift / 4, horizon, 36);
      setGraphics(graphics);
      for(int i = 0; i < this.spriteCount; ++i) {
         this.sprites[i].draw();
      }
   }

   // Fills a triangle of camera-space vertices, clipped against the near plane z = -13.
   static void fill(int a, int b, int c, int color) {
      int[] v = new int[]{a, b, c};
      int count = 0;
      for(int i = 0; i < 3; ++i) {
         int p = v[i];
         int q = v[(i + 1) % 3];
         float zp = VertexBuffer.outZ[p];
         float zq = VertexBuffer.outZ[q];
         if(zp <= -13.0F) {
            point(count++, VertexBuffer.outX[p], VertexBuffer.outY[p], zp);
         }
         if(zp <= -13.0F != zq <= -13.0F) {
            float t = (-13.0F - zp) / (zq - zp);
            point(count++, VertexBuffer.outX[p] + (VertexBuffer.outX[q] - VertexBuffer.outX[p]) * t, VertexBuffer.outY[p] + (VertexBuffer.outY[q] - VertexBuffer.outY[p]) * t, -13.0F);
         }
      }
      graphics.setColor(color);
      for(int i = 2; i < count; ++i) {
         graphics.fillTriangle(px[0], py[0], px[i - 1], py[i - 1], px[i], py[i]);
      }
   }

   private static void point(int i, float x, float y, float z) {
      px[i] = (int)(centerX - focalLength * x / z);
      py[i] = (int)(centerY + focalLength * y / z);
   }
}
