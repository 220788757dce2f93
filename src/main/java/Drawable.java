import com.nokia.mid.ui.DirectGraphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.rms.RecordStore;

/**
 * The static root of the game: the canvas, its graphics, random numbers, the frame counter, the
 * text table, the image cache, resources and record stores. Every screen, widget and match object
 * reaches these statics through inheritance.
 */
public class Drawable {
   static GameState app;
   static Graphics graphics;
   static DirectGraphics directGraphics;
   static Graphics3D graphics3d;
   static Random random;
   /** Frames since start; advanced by endFrame unless frozen (the match's pause menu). */
   static int frameCount;
   static boolean frozen;
   static GlyphRenderer glyphFont;
   static GlyphRenderer textFont;
   static GlyphRenderer largeFont;
   static Population population;
   static int viewX, viewY, viewWidth = 320, viewHeight = 240;
   /** Size of a small club badge (sheet slot 4): the score panels are built around it. */
   static int iconWidth, panelHeight;
   private static byte[][] texts;
   private static byte[][][] imageData = new byte[64][][];
   private static Image[][] images = new Image[64][];

   /** Loads the text table and the splash images; runs once at start. */
   static void init() throws IOException {
      DataInputStream in = new DataInputStream(openStream("text.bin"));
      texts = new byte[in.readUnsignedShort()][];
      for (int i = 0; i < texts.length; i++) {
         texts[i] = readBytes(in);
      }
      in.close();
      in = new DataInputStream(openStream("splash.bin"));
      readGraphics(in);
      in.close();
   }

   static void exit() {
      app.app.notifyDestroyed();
   }

   static void beginFrame(Graphics g) {
      setGraphics(g);
   }

   static void endFrame() {
      if (!frozen) {
         ++frameCount;
      }
   }

   static void setGraphics(Graphics g) {
      g.setClip(0, 0, 320, 240);
   }

   static void setArea(int x, int y, int width, int height) {
      viewX = x;
      viewY = y;
      viewWidth = width;
      viewHeight = height;
   }

   // Random numbers and small maths

   static int random(int n) {
      return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
   }

   static boolean chance(int count, int outOf) {
      return random(outOf) < count;
   }

   /** Direction of (x, y) in degrees, 0..360. */
   static float angle(float x, float y) {
      float a = (float)Math.toDegrees(Math.atan2(y, x));
      return a < 0.0F ? a + 360.0F : a;
   }

   /** The smaller difference between two directions, 0..180. */
   static float angleDelta(float a, float b) {
      float d = Math.abs(a - b) % 360.0F;
      return d > 180.0F ? 360.0F - d : d;
   }

   static void swap(int[] values, int i, int j) {
      int v = values[i];
      values[i] = values[j];
      values[j] = v;
   }

   static int indexOf(int[] values, int value) {
      for (int i = 0; i < values.length; i++) {
         if (values[i] == value) {
            return i;
         }
      }
      return -1;
   }

   static void fill(int value, int[] values, int from, int count) {
      for (int i = from; i < from + count; i++) {
         values[i] = value;
      }
   }

   // Record stores: one record per store

   static boolean saveRecord(String name, byte[] data) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
         store.closeRecordStore();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   static DataInputStream openRecord(String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, false);
         byte[] data = store.getRecord(1);
         store.closeRecordStore();
         return new DataInputStream(new ByteArrayInputStream(data));
      } catch (Exception e) {
         return null;
      }
   }

   // Resources and text

   static InputStream openStream(String name) {
      return Drawable.class.getResourceAsStream("/" + name);
   }

   static byte[] readBytes(DataInputStream in) throws IOException {
      byte[] data = new byte[in.readUnsignedShort()];
      in.readFully(data);
      return data;
   }

   static byte[] loadFontData(String name) throws IOException {
      InputStream in = openStream(name);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      for (int length; (length = in.read(buffer)) > 0; ) {
         out.write(buffer, 0, length);
      }
      in.close();
      return out.toByteArray();
   }

   static byte[] loadText(int id) {
      return texts[id];
   }

   static byte[] toBytes(String text) {
      return text.getBytes();
   }

   static String textOf(byte[] text) {
      return new String(text);
   }

   static byte[] concat(byte[] a, byte[] b) {
      byte[] result = new byte[a.length + b.length];
      System.arraycopy(a, 0, result, 0, a.length);
      System.arraycopy(b, 0, result, a.length, b.length);
      return result;
   }

   /** Replaces the first '%' of text with value. */
   static byte[] substitute(byte[] text, byte[] value) {
      for (int i = 0; i < text.length; i++) {
         if (text[i] == '%') {
            byte[] result = new byte[text.length - 1 + value.length];
            System.arraycopy(text, 0, result, 0, i);
            System.arraycopy(value, 0, result, i, value.length);
            System.arraycopy(text, i + 1, result, i + value.length, text.length - i - 1);
            return result;
         }
      }
      return text;
   }

   static byte[] formatText(int id, byte[] value) {
      return substitute(loadText(id), value);
   }

   /** Text id with text valueId put in its placeholder. */
   static byte[] loadBytes(int id, int valueId) {
      return formatText(id, loadText(valueId));
   }

   /** Breaks text into lines no wider than width; '\n' also breaks. */
   static byte[][] wrapText(byte[] text, GlyphRenderer font, int width) {
      Vector lines = new Vector();
      int start = 0;
      while (start < text.length) {
         int end = start, lastSpace = -1;
         while (end < text.length && text[end] != '\n') {
            if (text[end] == ' ') {
               lastSpace = end;
            }
            if (end > start && font.textWidth(copy(text, start, end + 1)) > width) {
               break;
            }
            end++;
         }
         if (end < text.length && text[end] != '\n' && lastSpace > start) {
            end = lastSpace;
         }
         lines.addElement(copy(text, start, end));
         start = end < text.length && (text[end] == ' ' || text[end] == '\n') ? end + 1 : end;
      }
      byte[][] result = new byte[lines.size()][];
      lines.copyInto(result);
      return result;
   }

   static byte[][] wrapResource(int id, GlyphRenderer font, int width) {
      return wrapText(loadText(id), font, width);
   }

   private static byte[] copy(byte[] text, int from, int to) {
      byte[] result = new byte[to - from];
      System.arraycopy(text, from, result, 0, to - from);
      return result;
   }

   /**
    * Reads a typed array: type 0 byte, 1 short, 2 int, 3 float; shape 0 is int n then n values,
    * 1 is int rows, int cols then the values row by row, 2 is int rows then per row int n and n values.
    */
   static Object readArray(int shape, int type, DataInputStream in) throws IOException {
      int rows = in.readInt();
      if (shape == 0) {
         return readValues(type, rows, in);
      }
      int cols = shape == 1 ? in.readInt() : 0;
      Object[] result = type == 0 ? new byte[rows][] : type == 1 ? new short[rows][] : type == 2 ? (Object[])new int[rows][] : new float[rows][];
      for (int r = 0; r < rows; r++) {
         result[r] = readValues(type, shape == 1 ? cols : in.readInt(), in);
      }
      return result;
   }

   private static Object readValues(int type, int count, DataInputStream in) throws IOException {
      Object result = type == 0 ? new byte[count] : type == 1 ? new short[count] : type == 2 ? (Object)new int[count] : new float[count];
      for (int i = 0; i < count; i++) {
         switch (type) {
         case 0: ((byte[])result)[i] = in.readByte(); break;
         case 1: ((short[])result)[i] = in.readShort(); break;
         case 2: ((int[])result)[i] = in.readInt(); break;
         default: ((float[])result)[i] = in.readFloat();
         }
      }
      return result;
   }

   // The image cache

   /** Reads an image table: per entry an id and its variants as PNG bytes, decoded on use. */
   static void readGraphics(DataInputStream in) throws IOException {
      for (int count = in.readUnsignedShort(); count > 0; count--) {
         int id = in.readUnsignedShort();
         byte[][] variants = new byte[in.readUnsignedByte()][];
         for (int v = 0; v < variants.length; v++) {
            variants[v] = new byte[in.readInt()];
            in.readFully(variants[v]);
         }
         imageData[id] = variants;
         images[id] = new Image[variants.length];
      }
   }

   static Image loadIcon(int id) {
      return loadIcon(id, 0);
   }

   static Image loadIcon(int id, int variant) {
      Image image = images[id][variant];
      if (image == null) {
         byte[] data = imageData[id][variant];
         images[id][variant] = image = Image.createImage(data, 0, data.length);
      }
      return image;
   }

   static void loadImages(int first, int last) {
      for (int id = first; id <= last; id++) {
         if (imageData[id] != null) {
            for (int v = 0; v < imageData[id].length; v++) {
               loadIcon(id, v);
            }
         }
      }
   }

   static void releaseImages(int first, int last) {
      for (int id = first; id <= last; id++) {
         drawFrame(id);
      }
   }

   /** Drops the decoded image id; its bytes stay for the next use. */
   static void drawFrame(int id) {
      if (images[id] != null) {
         images[id] = new Image[images[id].length];
      }
   }

   // Drawing helpers

   /**
    * A panel: each row blends from colours[0] at the top to colours[1] at stops[0]/1024 of the
    * height and stays colours[1] below (ARGB, alpha blended), in bands of steps[0] rows; border
    * adds a light outline. Target: a Graphics or a Painter.
    */
   static void drawBackground(Object target, int x, int y, int w, int h, int[] colours, int[] steps, int[] stops, boolean border) {
      int[] rgb = new int[w * h];
      for (int r = 0; r < h; r += steps[0]) {
         int blend = Math.min(r * 1024 / h * 1024 / stops[0], 1024), colour = 0;
         for (int shift = 0; shift < 32; shift += 8) {
            int from = colours[0] >>> shift & 255, to = colours[1] >>> shift & 255;
            colour |= (from + (to - from) * blend / 1024) << shift;
         }
         for (int k = r; k < r + steps[0] && k < h; k++) {
            for (int i = 0; i < w; i++) {
               rgb[k * w + i] = border && (i == 0 || i == w - 1 || k == 0 || k == h - 1) ? 0xFF9FB4D8 : colour;
            }
         }
      }
      if (target instanceof Painter) {
         ((Painter)target).drawRGB(rgb, 0, w, x, y, w, h, true);
      } else {
         ((Graphics)target).drawImage(Image.createRGBImage(rgb, w, h, true), x, y, 20);
      }
   }

   /** A rule of the given style across width pixels at (x, y). */
   static void drawDivider(Object target, int x, int y, int width, int style) {
      if (target instanceof Painter) {
         ((Painter)target).fillRect(x, y, width, 1, style == 1 ? 0xFFFFFFFF : 0xFF9FB4D8);
         ((Painter)target).fillRect(x, y + 1, width, 1, 0xFF2A3F6C);
         return;
      }
      Graphics g = (Graphics)target;
      g.setColor(style == 1 ? 0xFFFFFF : 0x9FB4D8);
      g.drawLine(x, y, x + width - 1, y);
      g.setColor(0x2A3F6C);
      g.drawLine(x, y + 1, x + width - 1, y + 1);
   }
}
