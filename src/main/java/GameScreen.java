/*
 * Draws the in-game overlay on a 128-wide, 160-high area each tick and runs three scripted
 * animations through it. A page image slides in as interleaved row bands, holds, blinks and slides
 * out. A message strip on rows 150-158 plays a short motion script per message. Six panel sprites
 * have their entry and exit effects stepped here and are painted whenever their finished flag is
 * set. The constructor bakes static panel art into off-screen images. In mode 33 no sprites are
 * built, messages are ignored and tick stops after the page script.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScreen extends Widget {

   /**
    * Targets for the tab being entered, read by setTab from a random row and indexed by tab. Tab 2
    * reads two entries, one for sprite 2 and one for sprite 3. The null at index 3 is never
    * dereferenced because tab 3 moves nothing.
    */
   private static final int[][][] layoutTableA = {new int[][]{{3}, {2}, {0, 1}, null, {3}, {3}}, new int[][]{{3}, {2}, {3, 3}, null, {3}, {3}}, new int[][]{{3}, {0}, {3, 1}, null, {3}, {3}}};
   /**
    * Same shape as layoutTableA, but passed to moveTo for the sprites of the tab being left.
    */
   private static final int[][][] layoutTableB = {new int[][]{{3}, {2}, {0, 1}, null, {3}, {3}}, new int[][]{{3}, {0}, {3, 3}, null, {3}, {3}}};
   // page opcodes: 0 slide in, 1 hold, 2 blink, 3 slide out, -1 end
   private static short[][] pageScripts = new short[][]{{(short)0, (short)10, (short)1, (short)50, (short)3, (short)12, (short)-1}, {(short)3, (short)12, (short)-1}, {(short)0, (short)10, (short)1, (short)10, (short)2, (short)64, (short)8, (short)1, (short)30, (short)3, (short)12, (short)-1}};
   /**
    * Per-row transform argument given to drawRegion for the two cursor frames in sprites 4 and 5.
    */
   private static int[] cursorSource = new int[]{0, 3};
   // message opcodes: 0 hold, 1-4 scroll out, 5-8 slide into the centre, 9 blink, -1 next message
   private static short[][] waveScripts = new short[][]{{(short)0, (short)80, (short)-1}, {(short)0, (short)30, (short)-1}, {(short)2, (short)Math.max(1, 1), (short)-1}, {(short)2, (short)Math.max(1, 1), (short)-1}, {(short)2, (short)Math.max(2, 1), (short)-1}, {(short)9, (short)64, (short)8, (short)3, (short)Math.max(0, 1), (short)4, (short)Math.max(0, 1), (short)7, (short)Math.max(0, 1), (short)0, (short)30, (short)-1}};
   private GameModel context;
   private Tray tray;
   private Slot[] slots;
   private Layout layout;
   Image[] edgeImages;
   /**
    * When set, tick draws the model number and, if present, infoText right-aligned at infoX.
    */
   boolean showInfo;
   private int infoX = 121;
   private int infoY = 1;
   byte[] infoText;
   /**
    * Encoded text of the counts of slots 0 and 1, rebuilt by refreshNames and drawn either side of
    * the divider in sprites 0 and 1.
    */
   byte[][] pageNames = new byte[2][];
   /**
    * Current page opcode. It stays -1 once a script reaches its end marker, which restartWave
    * checks before interrupting.
    */
   private short scriptOp;
   private short[] script;
   private int scriptPos;
   private int pageIndex;
   private int imageWidth;
   private int imageHeight;
   private int rowCount;
   private int rowHeight;
   /**
    * Offsets of the even and odd row bands of the page image. During slide-in and slide-out the
    * left offset grows and the right offset shrinks by stepSize each tick.
    */
   private int scrollLeft;
   private int scrollRight;
   private int rowTop;
   private int stepSize;
   private int waitUntil;
   private int interval;
   private Sprite[] sprites = new Sprite[6];
   /**
    * Starts at 3, the tab whose setTab cases move no sprite.
    */
   private int currentTab = 3;
   /**
    * Per tab, the sprites whose dismissal tick handles, walked from last to first. Each row leaves
    * out the sprites that tab shows itself, and tabs 4 and 5 both leave out sprites 4 and 5.
    */
   private int[][] tabOrder = new int[][]{{1, 2, 3, 4, 5}, {0, 2, 3, 4, 5}, {0, 1, 4, 5}, {2, 3, 0, 1, 4, 5}, {2, 3, 0, 1}, {2, 3, 0, 1}};
   private Image backBuffer;
   private int halfWidth;
   Image[] tabImages;
   /**
    * One growing list of encoded messages per side. encodedQueues[side] is an array snapshot of
    * it, rebuilt after each add.
    */
   private Vector[] pendingQueues = new Vector[]{new Vector(), new Vector()};
   byte[][][] encodedQueues = new byte[2][][];
   private Image titleImage;
   private int titleHalf;
   /**
    * Ping-pong position between 0 and barMax, advanced by barStep each tick while barRunning is
    * set.
    */
   float barPos;
   float progressPercent;
   private float barMax;
   private float barStep;
   private boolean barRunning;
   private Image[] cursorImages;
   private int cursorWidth;
   private int cursorHeight;
   private byte[][] labels;
   private byte[][] values;
   private byte[][] messages;
   private byte[][] oneMessage;
   private byte[] currentMessage;
   private short[] messageScripts;
   private int messageIndex;
   private short[] oneDelay;
   /**
    * Priority number of the message run now playing. A new run is accepted only with an equal or
    * lower number, and the value returns to Integer.MAX_VALUE when a run ends.
    */
   private int nextPriority;
   /**
    * Current message opcode. It is -1 before the first run and again after a run ends, so tick's
    * message switch does nothing then.
    */
   private short cmd;
   private int lastMessageTick;
   private short[] cmdScript;
   private int cmdPos;
   private int msgX;
   private int msgY;
   private int msgWidth;
   private int msgStep;
   /**
    * Tick at which a timed message op ends. For ops 5-8 it is derived from the travel distance in
    * nextMessageOp.
    */
   private int msgEnd;
   private int msgPeriod;
   boolean timerOn = true;
   /**
    * Ticks left to draw hintTarget. Each new current event sets it to 8.
    */
   private int hintCount;
   private int hintTarget;
   private Image scrollBuffer;
   Projectile projectile;
   private static short[][] projectileParams;

   /**
    * Must run after slots is set, since it reads both slots' count values.
    */
   public final void refreshNames() {
      this.pageNames[0] = encode("" + this.slots[0].count.value);
      this.pageNames[1] = encode("" + this.slots[1].count.value);
   }

   /**
    * With crossed set, the message is filed under the other side and that slot's partner is
    * credited. Example: an event on side 0 with crossed true stores on side 1 and bumps the
    * partner's count.
    */
   public final void queueMessage(GameEvent event, boolean crossed) {
      Slot slot = event.slot;
      int side = slot.side;
      if(crossed) {
         side ^= 1;
         slot = slot.partner;
      }

      // Only the first ten messages per slot are stored. A slot at count 9 stores its tenth and
      // reaches 10, after which events only raise the count.
      if(slot.count.value < 10) {
         byte[] message = encodeMessage(event.letter, this.context.number, crossed);
         this.pendingQueues[side].addElement(message);
         // Rebuilt as a fresh array each time, so holders of the old snapshot keep the old
         // contents.
         this.encodedQueues[side] = new byte[this.pendingQueues[side].size()][];
         this.pendingQueues[side].copyInto(this.encodedQueues[side]);
      }

      ++slot.count.value;
      this.refreshNames();
   }

   /**
    * The bar then bounces between 0 and bMax by bStep per tick until stopBar is called.
    */
   public final void startBar(float bMax, float bStep) {
      this.barPos = 0.0F;
      this.barMax = bMax;
      this.barStep = bStep;
      this.barRunning = true;
   }

   public final void stopBar() {
      this.barRunning = false;
   }

   /**
    * Row 0 value shown in sprite 4: the letter's value and a space, followed by the letter's code
    * bytes. setSecondValue fills row 1 the same way for sprite 5.
    */
   public final void setFirstValue(GameEvent event) {
      this.values[0] = concat(encode("" + event.letter.value + " "), event.letter.code);
   }

   public final void setSecondValue(GameEvent event) {
      this.values[1] = concat(encode("" + event.letter.value + " "), event.letter.code);
   }

   public GameScreen(
      GameModel context,
      Image[] edgeImages,
      Image[] tabImages
   ) {
      this.labels = new byte[][]{getText(97), getText(96)};
      this.values = new byte[2][];
      this.oneMessage = new byte[1][];
      this.oneDelay = new short[1];
      this.edgeImages = edgeImages;
      this.tabImages = tabImages;
      this.context = context;
      this.layout = this.context.layout;
      this.tray = this.context.tray;
      this.slots = this.context.tabOrder;
      this.scriptOp = -1;
      // Mode 33 builds nothing, leaving sprites, the images and the message buffer null. tick and
      // playMessages return early in that mode to avoid them.
      if(this.context.mode != 33) {

         ImageBuilder builder;
         Painter painter;

         Image panelImage;
         int panelWidth = (panelImage = this.getImage(46)).getWidth();
         panelImage.getHeight();
         int height = panelHeight;
         // Half the panel width. This is where the divider is centred and where tick places the
         // two count texts.
         this.halfWidth = panelWidth >> 1;
         TextSource leftSource = this.slots[0].source;
         TextSource rightSource = this.slots[1].source;
         Image dividerImage;
         (dividerImage = this.getImage(47)).getWidth();
         builder = ImageBuilder.create(panelWidth, height, 0);
         (painter = builder.getPainter()).drawImage(panelImage, 0, 3, 20);
         // Edge pieces go at both ends; the right one is anchored by its right side at panelWidth
         // - 1.
         painter.drawImage(edgeImages[0], 1, 0, 20);
         painter.drawImage(edgeImages[1], panelWidth - 1, 0, 24);
         painter.drawImage(dividerImage, this.halfWidth, 3, 17);
         // Each side's text is inset from its edge by edgeWidth plus 4 pixels.
         TextRenderer.paintStyledText(leftSource.text, 1 + edgeWidth + 4, 2, 20, false, painter, 1);
         TextRenderer.paintStyledText(rightSource.text, panelWidth - 1 - edgeWidth - 4, 2, 24, false, painter, 1);
         this.backBuffer = builder.toImage();
         // The source images are freed once baked into backBuffer, which alone is drawn later.
         this.releaseImages(46, 47);
         // Parses as (128 - panelWidth) >> 1, centring the panel. For example, a width of 100
         // gives a left of 14.
         int panelLeft = 128 - panelWidth >> 1;
         // Placed so the panel's bottom sits at row 149, just above the message strip.
         this.sprites[0] = new Sprite(panelLeft, 149 - height, panelWidth, height);
         Image titleSource;
         int titleWidth = (titleSource = this.getImage(45)).getWidth();
         int titleHeight = titleSource.getHeight();
         this.titleHalf = titleWidth >> 1;
         ImageBuilder titleBuilder;
         Painter titlePainter;
         (titlePainter = (titleBuilder = ImageBuilder.create(titleWidth, titleHeight, 0)).getPainter()).drawImage(titleSource, 0, 0, 20);
         // Side texts sit 20 pixels either side of the title's centre, leaving room for the counts
         // drawn there by tick.
         TextRenderer.paintStyledText(leftSource.text, this.titleHalf - 20, 0, 24, false, titlePainter, 1);
         TextRenderer.paintText(rightSource.text, this.titleHalf + 20, 0, 20, false, titlePainter);
         this.titleImage = titleBuilder.toImage();
         this.releaseImage(45);
         this.sprites[1] = new Sprite(3.0F, 3.0F, titleWidth, titleHeight);
         this.refreshNames();
         // Sprite 2 is a 22x22 box at (14,127) and sprite 3 a 61x15 box at (53,134), matching the
         // widths used when tick draws them.
         this.sprites[2] = new Sprite(14.0F, 127.0F, 22.0F, 22.0F);
         this.sprites[3] = new Sprite(53.0F, 134.0F, 61.0F, 15.0F);
         this.cursorImages = new Image[]{this.getFrame(0, 0), this.getFrame(0, 1)};
         this.cursorWidth = this.cursorImages[0].getWidth();
         this.cursorHeight = this.cursorImages[0].getHeight();
         // Row height is the cursor frame height plus 2. Sprites 4 and 5 share one box ending just
         // above row 149.
         int rowSize = this.cursorImages[0].getHeight() + 2;

         for(int index = 4; index <= 5; ++index) {
            this.sprites[index] = new Sprite(panelLeft, 149 - rowSize - 1, panelWidth, rowSize);
         }

         // Sized to the 126x9 strip that tick clips to, so drawing it clears the strip before the
         // message text.
         this.scrollBuffer = ImageBuilder.create(126, 9, Integer.MIN_VALUE).toImage();
         this.nextPriority = Integer.MAX_VALUE;
         this.cmd = -1;
      }

   }

   /**
    * Called once per frame. Order matters: overlays and the page image first, then effect stepping
    * and dismissal, then sprite painting, then the message strip on top.
    */
   public final void tick() {
      if(this.timerOn) {
         GameEvent event;
         // A new current event restarts the eight-tick hint with its timing value.
         if((event = this.context.gameState.currentEvent) != null) {
            this.hintTarget = this.context.gameState.timing.values[event.index];
            this.hintCount = 8;
         }

         // The hint is suppressed while sprite 0 is shown.
         if(this.hintCount > 0 && (this.sprites[0] == null || !this.sprites[0].finished)) {
            GameModel.drawNumber(this.hintTarget, 3, 121, graphics);
            --this.hintCount;
         }
      }

      if(this.showInfo) {
         byte[] info = encode("" + this.context.number + '\'');
         TextPrinter.drawText(info, this.infoX, this.infoY, 24, false, graphics);
         if(this.infoText != null) {
            TextRenderer.drawStyledText(this.infoText, this.infoX, this.infoY + 10 + 2, 24, false, graphics, 0);
         }
      }

      // Steps the page script one frame; opcodes change only through nextScriptOp.
      switch(this.scriptOp) {
      case 0:
         this.scrollLeft += this.stepSize;
         this.scrollRight -= this.stepSize;
         // The offsets meet exactly because nextScriptOp rounded the start distance to a multiple
         // of stepSize.
         if(this.scrollLeft == this.scrollRight) {
            this.drawPage();
            this.nextScriptOp();
         } else {
            this.drawSplitPage();
         }
         break;
      case 1:
         this.drawPage();
         if(this.waitUntil <= ticks) {
            this.nextScriptOp();
         }
         break;
      case 2:
         int remaining;
         // Visible while (remaining / interval) is even. With 64 and 8, the page shows at
         // remaining 64, hides for 63-56, shows for 55-48, and so on.
         if((remaining = this.waitUntil - ticks) < 0) {
            this.drawPage();
            this.nextScriptOp();
         } else if((remaining / this.interval & 1) == 0) {
            this.drawPage();
         }
         break;
      case 3:
         this.scrollLeft += this.stepSize;
         this.scrollRight -= this.stepSize;
         // Slide-out runs until the even bands have passed the right edge at 128.
         if(this.scrollLeft > 128) {
            this.nextScriptOp();
         } else {
            this.drawSplitPage();
         }
         break;
      default:
         break;
      }

      // The page script is all that runs in mode 33; the rest needs the sprites the constructor
      // skipped.
      if(this.context.mode == 33) {
         return;
      }

      // Sprites whose effect is null are left untouched.
      for(int index = 0; index < 6; ++index) {
         Sprite sprite;
         if((sprite = this.sprites[index]).effect != null) {
            Effect effect;
            if(!(effect = sprite.effect).finished) {
               switch(effect.kind) {
               case 0:
                  // Kind 0 moves in a straight line by (step, dy) per tick for remaining ticks.
                  if(--effect.remaining > 0) {
                     effect.sprite.x += effect.step;
                     effect.sprite.y += effect.dy;
                     break;
                  }

                  effect.finished = true;
                  break;
               case 1:
                  // The angle is in degrees; the constant converts it to radians.
                  float sine = (float)Math.sin(effect.angle * 0.017453292F);
                  effect.apply(sine);
                  break;
               case 2:
               case 3:
                  float cosine = (float)Math.cos(effect.angle * 0.017453292F);
                  effect.apply(cosine);
                  break;
               default:
                  break;
               }

               // A finished effect snaps its sprite to the rest position, whatever the last step
               // left.
               if(effect.finished) {
                  effect.sprite.x = effect.restX;
                  effect.sprite.y = effect.restY;
               }
            }

            // The sprite is flagged dismissed and loses its effect, so the next loop can free its
            // images.
            if(sprite.effect.finished) {
               sprite.dismissed = true;
               sprite.effect = null;
            }

            sprite.dirty = true;
         }
      }

      int[] order;
      // A dismissed sprite has its images released and both flags cleared, which hides it until it
      // is targeted again.
      for(int pos = (order = this.tabOrder[this.currentTab]).length - 1; pos >= 0; --pos) {
         int index = order[pos];
         if(this.sprites[index].dismissed) {
            Sprite dismissed;
            switch(index) {
            case 2:
               this.releaseImages(41, 42);
               break;
            case 3:
               this.releaseImages(43, 44);
               break;
            case 4:
            case 5:
               this.releaseImage(46);
            }

            if((dismissed = this.sprites[index]).dismissed) {
               dismissed.finished = false;
               dismissed.dismissed = false;
            }
         }
      }

      Sprite title;
      // The title sprite's dirty flag is cleared once it is shown.
      if((title = this.sprites[1]).finished && title.dirty) {
         title.dirty = false;
      }

      if(this.projectile != null && this.projectile.active) {
         // Maps the projectile's current value into 0-100 between its min and max. For example,
         // min 0, max 200 and current 50 give 25.
         this.progressPercent = (this.projectile.currentValue - this.projectile.minValue) * 100.0F / (this.projectile.maxValue - this.projectile.minValue);
      }

      // At either bound the position is clamped and the step reversed, so it bounces instead of
      // overshooting.
      if(this.barRunning) {
         this.barPos += this.barStep;
         if(this.barPos >= this.barMax) {
            this.barPos = this.barMax;
            this.barStep = -this.barStep;
         } else if(this.barPos <= 0.0F) {
            this.barPos = 0.0F;
            this.barStep = -this.barStep;
         }
      }

      Sprite panel;
      int left;
      int top;
      int textY;
      int labelX;
      int fill;
      // Each sprite is painted only while its finished flag is set.
      if((panel = this.sprites[0]).finished) {
         left = (int)panel.x;
         top = (int)panel.y;
         resetClip(graphics);
         graphics.drawImage(this.backBuffer, left, top, 20);
         textY = top + 2;
         // Count 0 is drawn right-aligned 2 pixels left of the divider, and count 1 left-aligned 3
         // pixels right of it.
         TextRenderer.drawStyledText(this.pageNames[0], left + this.halfWidth - 2, textY, 24, true, graphics, 0);
         TextRenderer.drawText(this.pageNames[1], left + this.halfWidth + 2 + 1, textY, 20, true, graphics);
      }

      if((panel = this.sprites[1]).finished) {
         left = (int)panel.x;
         top = (int)panel.y;
         resetClip(graphics);
         graphics.drawImage(this.titleImage, left, top, 20);
         textY = top;
         TextRenderer.drawStyledText(this.pageNames[0], left + this.titleHalf - 2, textY, 24, true, graphics, 0);
         TextRenderer.drawText(this.pageNames[1], left + this.titleHalf + 2 + 1, textY, 20, true, graphics);
      }

      if((panel = this.sprites[2]).finished) {
         left = (int)panel.x;
         top = (int)panel.y;
         resetClip(graphics);
         graphics.drawImage(this.getImage(41), left, top, 20);
         // The marker moves 0.14 pixels per percent: 0 at 0%, 7 at the 50% that setTab sets, 14 at
         // 100%.
         graphics.drawImage(this.getImage(42), left + (int)(this.progressPercent * 0.14F), top + 7, 20);
      }

      if((panel = this.sprites[3]).finished) {
         left = (int)panel.x;
         top = (int)panel.y;
         resetClip(graphics);
         graphics.drawImage(this.getImage(44), left + 3, top + 11, 20);
         // For example, barPos 100 gives (int)(56 + 0.5) + 2 = 58, and barPos 0 gives 2.
         fill = (int)(this.barPos * 0.56F + 0.5F) + 2;
         // The left fill pixels show image 43 shifted 61 pixels left. The remaining 61 - fill
         // pixels show it at its own position.
         graphics.setClip(left, top, fill, 15);
         graphics.drawImage(this.getImage(43), left - 61, top, 20);
         graphics.setClip(left + fill, top, 61 - fill, 15);
         graphics.drawImage(this.getImage(43), left, top, 20);
      }

      for(int row = 0; row <= 1; ++row) {
         if((panel = this.sprites[row + 4]).finished) {
            left = (int)panel.x;
            // Row sprites are drawn vertically centred on the middle of their box.
            top = (int)(panel.y + panel.height / 2.0F);
            resetClip(graphics);
            graphics.drawImage(this.getImage(46), left, top, 6);
            graphics.drawRegion(this.cursorImages[row], 0, 0, this.cursorWidth, this.cursorHeight, cursorSource[row], left + 7, top, 6);
            textY = top - 2;
            labelX = left + this.cursorWidth + 12;
            TextRenderer.drawStyledText(this.labels[row], labelX, textY, 6, true, graphics, 1);
            // The value is centred on the sprite's horizontal middle, while the label follows the
            // cursor frame.
            TextRenderer.drawText(this.values[row], (int)(panel.x + panel.width / 2.0F), textY, 3, true, graphics);
         }
      }

      // Advances the current message opcode. Each case moves the text by msgStep until its end
      // test holds, then reads the next op.
      switch(this.cmd) {
      case 0:
         if(ticks >= this.msgEnd) {
            this.nextMessageOp();
         }
         break;
      case 1:
         // Op 1 started just left of the strip and ends once the text's left side passes x 127.
         if(this.msgX > 127) {
            this.nextMessageOp();
         } else {
            this.msgX += this.msgStep;
         }
         break;
      case 2:
         // Op 2 started at x 127 and ends once the whole text is left of x 1.
         if(this.msgX + this.msgWidth < 1) {
            this.nextMessageOp();
         } else {
            this.msgX += this.msgStep;
         }
         break;
      case 3:
         if(this.msgY > 159) {
            this.nextMessageOp();
         } else {
            this.msgY += this.msgStep;
         }
         break;
      case 4:
         // Op 4 started at y 166 and ends once msgY + 7 falls below the strip top at 150.
         if(this.msgY + 7 < 150) {
            this.nextMessageOp();
         } else {
            this.msgY += this.msgStep;
         }
         break;
      case 5:
         // Ops 5-8 stop when the precomputed tick passes, by which point the text is back at its
         // centred rest spot.
         if(ticks > this.msgEnd) {
            this.nextMessageOp();
         } else {
            this.msgX += this.msgStep;
         }
         break;
      case 6:
         if(ticks > this.msgEnd) {
            this.nextMessageOp();
         } else {
            this.msgX += this.msgStep;
         }
         break;
      case 7:
         if(ticks > this.msgEnd) {
            this.nextMessageOp();
         } else {
            this.msgY += this.msgStep;
         }
         break;
      case 8:
         if(ticks > this.msgEnd) {
            this.nextMessageOp();
         } else {
            this.msgY += this.msgStep;
         }
         break;
      case 9:
         if(this.msgEnd - ticks <= 0) {
            this.nextMessageOp();
         }
         break;
      default:
         break;
      }

      // The clip stays on the strip so neither the buffer nor the text can spill outside rows
      // 150-158.
      graphics.setClip(1, 150, 126, 9);
      graphics.drawImage(this.scrollBuffer, 1, 150, 20);
      // During op 9 the text is hidden whenever (msgEnd - ticks) / msgPeriod is odd.
      if((this.cmd != 9 || ((this.msgEnd - ticks) / this.msgPeriod & 1) == 0) && this.currentMessage != null) {
         TextRenderer.drawStyledText(this.currentMessage, this.msgX, this.msgY, 20, true, graphics, 0);
      }

   }

   /**
    * Loads the page image, fixes its band geometry, and starts page script scriptIndex with its
    * first opcode.
    */
   public final void init(
      int imageId,
      int rows,
      int scriptIndex
   ) {
      this.pageIndex = imageId;
      Image image = this.getImage(this.pageIndex);
      this.imageWidth = image.getWidth();
      this.imageHeight = image.getHeight();
      // Centres the image vertically in the layout area; the shift applies to the whole
      // difference.
      this.rowTop = Layout.areaTop + (Layout.areaHeight - this.imageHeight >> 1);
      this.rowCount = rows;
      // Bands cover twice rows bands, rounded up. For example, height 40 with 3 rows gives (40 +
      // 3) / 6 = 7-pixel bands on a 14-pixel stride.
      this.rowHeight = (this.imageHeight + rows) / (rows + rows);
      this.script = pageScripts[scriptIndex];
      this.scriptPos = 0;
      this.nextScriptOp();
   }

   /**
    * Interrupts a running page that is not already leaving by switching to the slide-out script,
    * which continues from the current offsets.
    */
   public final void restartWave() {
      if(this.scriptOp != -1 && this.scriptOp != 3) {
         this.script = pageScripts[1];
         this.scriptPos = 0;
         this.nextScriptOp();
      }

   }

   private void drawPage() {
      resetClip(graphics);
      graphics.drawImage(this.getImage(this.pageIndex), this.scrollLeft, this.rowTop, 20);
   }

   // Draws alternating row bands, even bands from the left offset and odd bands from the right.
   private void drawSplitPage() {
      Image image = this.getImage(this.pageIndex);
      int y = this.rowTop;
      int stride = this.rowHeight + this.rowHeight;

      int row;
      for(row = 0; row < this.rowCount; y += stride) {
         graphics.setClip(0, y, 128, this.rowHeight);
         // Every band draws the whole image at rowTop, so only the clip decides which rows appear.
         graphics.drawImage(image, this.scrollLeft, this.rowTop, 20);
         ++row;
      }

      y = this.rowTop + this.rowHeight;

      for(row = this.rowCount - 1; row > 0; y += stride) {
         graphics.setClip(0, y, 128, this.rowHeight);
         graphics.drawImage(image, this.scrollRight, this.rowTop, 20);
         --row;
      }

      // The area from the last odd band down to row 160 also uses the right offset.
      graphics.setClip(0, y, 128, 160 - y);
      graphics.drawImage(image, this.scrollRight, this.rowTop, 20);
   }

   /**
    * Reads one opcode and its arguments from script, advancing scriptPos past them. Any other
    * opcode, including the -1 terminator, ends the page.
    */
   private void nextScriptOp() {
      this.scriptOp = this.script[this.scriptPos++];
      switch(this.scriptOp) {
      case 0:
         this.stepSize = this.script[this.scriptPos++];
         // Example: width 100 and step 10 give centre 14 and distance (14 + 100 + 9) / 10 * 10 =
         // 120. The bands start at -106 and 134 and meet at 14 after twelve ticks.
         int centerX = 128 - this.imageWidth >> 1;
         int distance = (centerX + this.imageWidth + this.stepSize - 1) / this.stepSize * this.stepSize;
         this.scrollLeft = centerX - distance;
         this.scrollRight = centerX + distance;
         break;
      case 1:
         this.waitUntil = ticks + this.script[this.scriptPos++];
         break;
      case 2:
         this.waitUntil = ticks + this.script[this.scriptPos++];
         this.interval = this.script[this.scriptPos++];
         break;
      case 3:
         this.stepSize = this.script[this.scriptPos++];
         break;
      default:
         // The page image is released and script cleared, so restartWave will not restart it while
         // scriptOp is -1.
         this.releaseImage(this.pageIndex);
         this.script = null;
         System.gc();
      }

   }

   /**
    * Builds the text as the decoded letter code, a space, the number and an apostrophe. Text 34 is
    * appended when crossed, and the result is re-encoded.
    */
   public static byte[] encodeMessage(
      Letter letter,
      int number,
      boolean crossed
   ) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(decode(letter.code));
      buffer.append(" " + number);
      buffer.append('\'');
      if(crossed) {
         buffer.append(decode(getText(34)));
      }

      return encode(buffer.toString());
   }

   /**
    * Plays a single message through the shared one-element arrays, which are overwritten on each
    * accepted call.
    */
   public final void enqueueFrame(
      byte[] message,
      int scriptIndex,
      int priority
   ) {
      // A call with a larger priority number than the playing run is dropped.
      if(this.nextPriority >= priority) {
         this.nextPriority = priority;
         this.oneMessage[0] = message;
         this.oneDelay[0] = (short)scriptIndex;
         this.playMessages(this.oneMessage, this.oneDelay);
      }

   }

   public final void enqueueMessages(
      byte[][] messages,
      short[] scriptIndices,
      int priority
   ) {
      if(this.nextPriority >= priority) {
         this.nextPriority = priority;
         this.playMessages(messages, scriptIndices);
      }

   }

   /**
    * Throttled: nothing is sent until 15 ticks after the last accepted run started. It then plays
    * with script 1 at priority 20.
    */
   public final void sendMessage(byte[] message) {
      if(ticks >= this.lastMessageTick + 15) {
         this.enqueueFrame(message, 1, 20);
      }

   }

   private void playMessages(
      byte[][] messages,
      short[] scriptIndices
   ) {
      if(this.context.mode != 33) {
         this.messages = messages;
         this.messageScripts = scriptIndices;
         this.messageIndex = 0;
         this.nextMessage();
         // Records the start of an accepted run, which sendMessage's throttle compares against.
         this.lastMessageTick = ticks;
      }
   }

   /**
    * Starts the next message of the run, or ends the run. Ending clears the state and reopens the
    * queue to any priority.
    */
   private void nextMessage() {
      if(this.messageIndex < this.messages.length) {
         this.currentMessage = this.messages[this.messageIndex];
         this.msgWidth = TextRenderer.textWidth(this.currentMessage);
         // The run's script index picks one of the waveScripts.
         this.cmdScript = waveScripts[this.messageScripts[this.messageIndex++]];
         this.cmdPos = 0;
         this.nextMessageOp();
      } else {
         this.messages = null;
         this.messageScripts = null;
         this.cmdScript = null;
         this.currentMessage = null;
         this.nextPriority = Integer.MAX_VALUE;
      }
   }

   /**
    * Reads one message opcode, sets the start position and step for it, and reads its arguments.
    * Opcode -1 moves on to the next message.
    */
   private void nextMessageOp() {
      this.cmd = this.cmdScript[this.cmdPos++];
      switch(this.cmd) {
      case 0:
         // Parses as (128 - msgWidth) >> 1, centring the text horizontally.
         this.msgX = 128 - this.msgWidth >> 1;
         this.msgY = 150;
         this.msgEnd = ticks + this.cmdScript[this.cmdPos++] + 1;
         break;
      case 1:
         this.msgX = 1 - this.msgWidth;
         this.msgY = 150;
         this.msgStep = this.cmdScript[this.cmdPos++];
         break;
      case 2:
         this.msgX = 127;
         this.msgY = 150;
         this.msgStep = -this.cmdScript[this.cmdPos++];
         break;
      case 3:
         this.msgX = 128 - this.msgWidth >> 1;
         this.msgY = 143;
         this.msgStep = this.cmdScript[this.cmdPos++];
         break;
      case 4:
         this.msgX = 128 - this.msgWidth >> 1;
         this.msgY = 166;
         this.msgStep = -this.cmdScript[this.cmdPos++];
         break;
      case 5:
         this.msgX = 128 - this.msgWidth >> 1;
         this.msgY = 150;
         this.msgStep = -this.cmdScript[this.cmdPos++];
         // Starts right of centre and steps left back to it. With width 40 and speed 2, the centre
         // is 44, msgEnd is 83 / 2 = 41, and msgX starts at 44 + 82 = 126.
         this.msgEnd = (127 - this.msgX) / -this.msgStep;
         this.msgX -= this.msgStep * this.msgEnd;
         this.msgEnd += ticks;
         break;
      case 6:
         this.msgX = 128 - this.msgWidth >> 1;
         this.msgY = 150;
         this.msgStep = this.cmdScript[this.cmdPos++];
         // Mirror of op 5 from the left. With width 40 and speed 2, msgEnd is 83 / 2 = 41 and msgX
         // starts at 44 - 82 = -38.
         this.msgEnd = (1 - this.msgWidth - this.msgX) / -this.msgStep;
         this.msgX -= this.msgStep * this.msgEnd;
         this.msgEnd += ticks;
         break;
      case 7:
         this.msgX = 128 - this.msgWidth >> 1;
         this.msgY = 150;
         this.msgStep = this.cmdScript[this.cmdPos++];
         // Starts above the strip and drops to y 150. With speed 1, msgEnd is 7 and msgY starts at
         // 143.
         this.msgEnd = (143 - this.msgY) / -this.msgStep;
         this.msgY -= this.msgStep * this.msgEnd;
         this.msgEnd += ticks;
         break;
      case 8:
         this.msgX = 128 - this.msgWidth >> 1;
         this.msgY = 150;
         this.msgStep = -this.cmdScript[this.cmdPos++];
         // Starts below and rises to y 150. With speed 1, msgEnd is 9 and msgY starts at 159.
         this.msgEnd = (159 - this.msgY) / -this.msgStep;
         this.msgY -= this.msgStep * this.msgEnd;
         this.msgEnd += ticks;
         break;
      case 9:
         this.msgX = 128 - this.msgWidth >> 1;
         this.msgY = 150;
         // Holds centred for the given ticks plus one, with the blink period read next.
         this.msgEnd = ticks + this.cmdScript[this.cmdPos++] + 1;
         this.msgPeriod = this.cmdScript[this.cmdPos++];
         break;
      default:
         this.nextMessage();
      }

   }

   /**
    * Sends the old tab's sprites away with moveTo, then targets the new tab's sprites with
    * setTarget. Each step picks a random table row. Calling it with the current tab does nothing.
    */
   public final void setTab(int tab) {
      if(this.currentTab != tab) {
         int previous = this.currentTab;
         GameScreen screen = this;
         int[] targets = layoutTableB[random(layoutTableB.length)][previous];
         switch(previous) {
         case 0:
            screen.sprites[0].moveTo(1, targets[0]);
            break;
         case 1:
            screen.sprites[1].moveTo(1, targets[0]);
            break;
         case 2:
            screen.sprites[2].moveTo(1, targets[0]);
            screen.sprites[3].moveTo(1, targets[1]);
         case 3:
         default:
            break;
         case 4:
            screen.sprites[4].moveTo(1, targets[0]);
            break;
         case 5:
            screen.sprites[5].moveTo(1, targets[0]);
         }

         targets = layoutTableA[random(layoutTableA.length)][tab];
         switch(tab) {
         case 0:
            screen.sprites[0].setTarget(targets[0]);
            break;
         case 1:
            screen.sprites[1].setTarget(targets[0]);
            break;
         case 2:
            screen.sprites[2].setTarget(targets[0]);
            screen.sprites[3].setTarget(targets[1]);
            // Entering tab 2 recentres the progress marker at 50%.
            screen.progressPercent = 50.0F;
            break;
         case 3:
         default:
            break;
         case 4:
            screen.sprites[4].setTarget(targets[0]);
            break;
         case 5:
            screen.sprites[5].setTarget(targets[0]);
         }

         screen.currentTab = tab;
      }
   }

   /**
    * Starts the projectile at the tray's start point with the type's two parameters. It is added
    * to both layer 0 and the layout, which destroyProjectile undoes in the same pairs.
    */
   public final void createProjectile(
      int type,
      float velocity,
      float angle
   ) {
      this.projectile = new Projectile(this.tray.startX, this.tray.startY, this.tray.startZ, projectileParams[type][0], projectileParams[type][1], 6, -66048, -110592, 1073741824, velocity, angle);
      this.layout.getLayer(0).add(this.projectile);
      this.layout.add(this.projectile);
   }

   public final void destroyProjectile() {
      this.layout.getLayer(0).remove(this.projectile);
      this.layout.remove(this.projectile);
      // Clearing the field stops tick from updating progressPercent.
      this.projectile = null;
   }

   static {
      int[] pos = new int[]{0, 180};
      // Two parameters per projectile type, indexed by the type passed to createProjectile; types
      // 0 to 3 exist.
      projectileParams = new short[][]{{(short)600, (short)16}, {(short)500, (short)13}, {(short)430, (short)12}, {(short)600, (short)13}};
   }
}
