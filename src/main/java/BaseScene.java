import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the four screens GameState runs: load when it becomes current, then update and paint
 * every frame, then unload. Holds the menu back buffer, the draw list of widgets, the current
 * frame rectangle, option list and table, and the helpers the screens share.
 */
public abstract class BaseScene extends Drawable {
   int index;
   boolean inactive = true;
   int state;
   int previousState;
   int nextScreen;
   int step = -1;
   ScrollableList skin;
   TableView board;
   int selectedRow = -1;
   /** Which positions (keeper, defence, midfield, attack) may swap with which. */
   static final boolean[][] positionCompatible = new boolean[][]{
      {true, false, false, false},
      {false, true, true, true},
      {false, true, true, true},
      {false, true, true, true}};
   int originX;
   int originY;
   int width;
   int height;
   int tableStyle;
   int tableHighlight;
   /** The widgets this screen paints. */
   Vector layers = new Vector();
   Vector cache = new Vector();
   Object layer;
   /** The menu back buffer: decorations are drawn here once, widgets over it each frame. */
   static Image backBuffer;
   static Graphics bufferGraphics;

   public void load() {
      this.inactive = false;
   }

   public void unload() {
      this.inactive = true;
   }

   public void update() {
   }

   /** Full: the back buffer and every layer; otherwise only the dirty layers over the buffer. */
   public void paint(boolean full) {
      Graphics g = graphics;
      if (full && backBuffer != null) {
         setGraphics(g);
         g.drawImage(backBuffer, 0, 0, 20);
      }
      for (int i = 0; i < this.layers.size(); i++) {
         Layer layer = (Layer)this.layers.elementAt(i);
         if (full) {
            setGraphics(g);
         } else if (layer.dirty) {
            layer.bounds.applyClip(g);
            if (backBuffer != null) {
               g.drawImage(backBuffer, 0, 0, 20);
            }
         } else {
            continue;
         }
         layer.repaint();
         layer.dirty = false;
         if (!full) {
            app.repaintDirty(layer.bounds);
         }
      }
      setGraphics(g);
   }

   public void writeState(DataOutputStream out) throws IOException {
   }

   public void onEvent(Layer layer, int code) {
   }

   void setBounds(int x, int y, int width, int height) {
      this.originX = x;
      this.originY = y;
      this.width = width;
      this.height = height;
      app.needsRepaint = true;
   }

   /** Makes the menu back buffer; name is the background's prefix (no background art ships). */
   void makeBackBuffer(String name) {
      if (backBuffer == null) {
         backBuffer = Image.createImage(320, 240);
         bufferGraphics = backBuffer.getGraphics();
      }
   }

   /** Clears the back buffer to the menu background; true also asks for a full repaint. */
   void invalidate(boolean force) {
      if (backBuffer != null) {
         this.clearArea(0, 0, 320, 240);
         app.needsRepaint |= force;
      }
   }

   void freeImages() {
      backBuffer = null;
      bufferGraphics = null;
      System.gc();
   }

   /** Fills an area of the back buffer with the background. */
   void clearArea(int x, int y, int w, int h) {
      bufferGraphics.setClip(x, y, w, h);
      bufferGraphics.setColor(0x1C3A6E);
      bufferGraphics.fillRect(x, y, w, h);
      setGraphics(bufferGraphics);
   }

   void clearKeys() {
      GameState.resetKeys();
   }

   /** Back to the menu screen from the match. */
   void exitScene() {
      app.setRequestedScreen(2);
   }

   /** Into the match; the menu resumes at state when it loads again. */
   void resetCamera(int state) {
      this.state = state;
      app.setRequestedScreen(3);
   }

   /** The prefix of the club files, kept for restoreSession. */
   static String clubPrefix = "";

   /** Loads the club database (prefix + "_clubs.bin") and the club badge sheets. */
   void clearStatus(String prefix) throws IOException {
      clubPrefix = prefix;
      population.load(prefix + "_clubs.bin");
      this.restoreSession();
   }

   /** Loads the badge sheets the match frees: large badges in slot 5, small ones in slot 4. */
   void restoreSession() throws IOException {
      TileSet.load(5, clubPrefix + "_ls.bin", 1.0f);
      TileSet.buildAtlas();
      TileSetHolder.load(4, clubPrefix + "_ss.bin");
      iconWidth = ((TileSetHolder)Resources.slots[4]).width;
      panelHeight = ((TileSetHolder)Resources.slots[4]).height;
   }

   /** Back at the main menu: drops the club badge sheets until clubs are loaded again. */
   void releaseResources() {
      Resources.slots[4] = null;
      Resources.slots[5] = null;
   }

   /** The table colours of the menus: grid and cursor row. */
   void initLayout() {
      this.tableStyle = 0x9FB4D8;
      this.tableHighlight = 0x5A8AD0;
   }

   /** Unclear in the code; nothing depends on it. */
   void setMode(int mode) {
   }

   /** Unclear in the code; nothing depends on it. */
   void prepare(int mode) {
   }

   /** True keeps the player portrait cache between visits; false empties it. */
   void setResumable(boolean keep) {
      if (!keep && ImageCache.images != null) {
         ImageCache.allocate(ImageCache.images.length);
      }
   }

   /** The last step of unload: no key of the old screen carries over. */
   void finishUnload() {
      this.clearKeys();
      System.gc();
   }

   /** A table in the current frame, from y (relative to the frame) down. */
   void drawPanel(int y) {
      this.board = new TableView(this);
      this.board.setBounds(this.originX + 16, this.originY + y, this.width - 32, this.height - y - 12);
   }

   /** The own squad in the table: starters (first 11) and bench. */
   void initTable() {
      int[] styles = new int[population.size];
      TableView.fill(styles, 6, 0, 11);
      TableView.fill(styles, 10, 11, population.size);
      this.board.setData(population.rosterNames(population.ownTeam, false, null), new byte[][]{loadText(23), loadText(24), loadText(25), loadText(26), loadText(27)}, new int[]{2, 6, 2, 2, 2}, new int[]{24, 20, 20, 24, 24}, null, styles);
   }

   void disposeTable() {
      if (this.board != null) {
         this.board.dispose();
         this.board = null;
      }
      if (this.layer != null) {
         ((Layer)this.layer).dispose();
         this.layer = null;
      }
   }

   void clearDecorations() {
      if (this.skin != null) {
         this.skin.dispose();
         this.skin = null;
      }
   }

   /** Shows one player of the own club (index in the club's block) above the table. */
   void showPlayerInfo(int id) {
      Letter player = population.players[population.ownTeam.slot * population.size + id];
      byte[] line = toBytes(player.shirtNumber + "  " + textOf(player.name) + "  " + textOf(Population.positionName(player)) + "  " + player.score());
      if (this.layer == null) {
         this.layer = new ScrollList(this, this.originX + 24, this.originY + 32, this.width - 48, glyphFont.lineHeight(), 17, 0, new Object[]{glyphFont, line});
      } else {
         ((ScrollList)this.layer).setItem(1, line);
      }
   }

   /** The pitch (image 11) centred at (x, y) with the own club's 11 starters (image 12) in its formation. */
   void drawTactics(int x, int y, Graphics g, int[] ids) {
      setGraphics(g);
      Image pitch = loadIcon(11);
      int w = pitch.getWidth() - 12, h = pitch.getHeight() - 12;
      g.drawImage(pitch, x, y, 3);
      short[] spots = Lane.formationSpots(population.ownTeam.formation);
      for (int i = 0; i < 11; i++) {
         int px = x + spots[i * 2] * (w >> 1) / 2516;
         int py = y + (h >> 1) - spots[i * 2 + 1] * h / 4016;
         g.drawImage(loadIcon(12), px, py, 3);
         glyphFont.drawText(toBytes("" + population.ownTeam.getPlayer(ids == null ? i : ids[i]).shirtNumber), px, py - 1, 3, false, g, 1);
         setGraphics(g);
      }
      app.needsRepaint = true;
   }

   private static final String[] FORMATIONS = {"4-3-3", "4-5-1", "3-4-3", "3-5-2", "5-4-1", "5-2-3", "4-2-4", "5-3-2", "4-4-2"};

   /** The formation chooser as skin, centred at (x, y), on the own club's formation. */
   void drawLineup(int type, int x, int y, int offset, int style) {
      byte[][] labels = new byte[9][];
      for (int i = 0; i < 9; i++) {
         labels[i] = toBytes(FORMATIONS[i]);
      }
      this.skin = new ScrollableList(this, type, offset, labels, loadIcon(9));
      this.skin.style = style;
      this.skin.selected = population.ownTeam.formation;
      this.skin.setPosition(x, y, 3);
      this.skin.show();
   }

   /** The header band behind the screen title, after the screen was cleared. */
   void drawBackdrop(Graphics g) {
      setGraphics(g);
      g.setColor(0x10284E);
      g.fillRect(0, 0, 320, 32);
   }

   /** Page scripts for ScrollList.runScript: 0 credits, 1 help, 2 league help, 3/4 controls, 5 kick-off. */
   short[] loadScreenImage(int page) {
      switch (page) {
         case 0:
            return new short[]{1, 126, 0, 2, 3, 1, 127, 3, 0, 0, 1, 128, 3, 0, 1, 1, 129, 3, 0, 0, 1, 130, 3, 0, 1, 1, 131, 3, 0, 0, 1, 132, 3, 0, 1, 1, 133, 3, 0, 0, 1, 134, 3, 0, 1, 1, 135, 1, 136, 1, 137, 3, 0, 0, 1, 138, 3, 0, 1, 1, 139, 1, 140, 3, 0, 0, 1, 141, 3, 0, 1, 1, 142, 3, 0, 0, 1, 143, 3, 0, 1, 1, 144, 1, 145, 1, 146, 3, 0, 0, 1, 147, 3, 0, 1, 1, 148, 3, 0, 0, 1, 149, 3, 0, 1, 1, 150, 1, 151, 1, 152, 1, 153, 1, 154, 1, 155, 3, 0, 0, 1, 156, 1, 157};
         case 1:
            return new short[]{0, 1, 1, 182, 0, 0, 3, 1, 183, 3, 0, 1, 1, 184, 0, 0, 3, 1, 185, 3, 0, 1, 1, 186, 3, 1, 0, 0, 0, 3, 1, 187, 3, 0, 1, 1, 38, 0, 0, 3, 1, 188, 3, 0, 1, 1, 39, 0, 0, 3, 1, 189, 3, 0, 1, 1, 40, 0, 0, 3, 1, 190, 3, 0, 1, 1, 1, 0, 0, 3, 1, 192, 3, 0, 1, 1, 2, 0, 0, 3, 1, 193, 3, 0, 1, 1, 42, 0, 0, 3, 1, 194, 3, 0, 1, 1, 35, 0, 0, 3, 1, 195};
         case 2:
            return new short[]{0, 1, 1, 184, 0, 0, 3, 1, 185, 3, 0, 1, 1, 196, 3, 1, 47, 0, 0, 3, 1, 197, 3, 0, 1, 1, 44, 0, 0, 3, 1, 198, 3, 0, 1, 1, 45, 0, 0, 3, 1, 199, 3, 0, 1, 1, 1, 0, 0, 3, 1, 192, 3, 0, 1, 1, 2, 0, 0, 3, 1, 193};
         case 3:
            return new short[]{0, 0, 1, 161, 3, 2, 13, 3, 1, 162, 3, 1, 163, 3, 1, 164, 3, 1, 165, 3, 1, 166};
         case 4:
            return new short[]{0, 0, 1, 167, 3, 2, 13, 3, 1, 162, 3, 1, 163, 3, 1, 164, 3, 1, 165, 3, 1, 166};
         case 5:
            return new short[]{1, 168, 3, 2, 14, 0, 1, 3, 1, 69};
      }
      return null;
   }

   // The match's pause: the frame counter stops with it.

   void freeze() {
      frozen = true;
   }

   void unfreeze() {
      frozen = false;
   }

   // The match's helpers (GameContext is the only caller).

   /** Plays sound effect index once, delay ticks from now. */
   void playEffect(int index, int delay) {
      if (GameState.sound != null) {
         GameState.sound.queue(index, 1, delay);
      }
   }

   /** A frame of play: counts possession for the team whose player has the ball (Lane makes it a percentage). */
   void updateClock() {
      GameContext match = (GameContext)this;
      Actor holder = match.ball.holder;
      if (holder != null) {
         ++holder.team.possessionFrames;
      }
   }

   /** The referee changed the state of play: held keys must be pressed again. */
   void notifyState(int frames) {
      this.clearKeys();
      app.needsRepaint = true;
   }

   /** Paints the widgets over the match picture. */
   void drawForeground() {
      for (int i = 0; i < this.layers.size(); i++) {
         ((Layer)this.layers.elementAt(i)).repaint();
      }
      setGraphics(graphics);
   }

   EffectLayer createEffectLayer() {
      return new EffectLayer();
   }

   StadiumScene createInput() {
      return new StadiumScene();
   }

   Camera createCamera() {
      return new Camera();
   }

   /**
    * The match's centred panels: 0 pause menu, 1 intro, 2/3 line-ups, 4/5 statistics, 6 final
    * score, 7 formation (a hole for the pitch picture; GameContext.score gets its local centre y).
    */
   NinePatch createPanel(int page) {
      GameContext match = (GameContext)this;
      Lane[] lanes = match.racers;
      ProgressScreen overlay = match.overlay;
      int side = page & 1;
      NinePatch panel;
      Painter painter;
      switch (page) {
      case 0:
         return new NinePatch(180, 164, loadText(5), 140, -1207957488, 536872976);
      case 7: {
         Image picture = loadIcon(11);
         GameContext.score = 36 + (picture.getHeight() >> 1);
         return new NinePatch(0, 0, 280, picture.getHeight() + 44, loadText(4), 224, -1207957488, 536872976, 171 - (picture.getWidth() >> 1), 36, picture.getWidth(), picture.getHeight());
      }
      case 1:
      case 6:
         panel = new NinePatch(240, 120, page == 1 ? loadText(7) : loadText(10), 192, -1207957488, 536872976);
         painter = panel.sprites[0].getPainter();
         for (int i = 0; i < 2; i++) {
            int x = i == 0 ? 60 : 180;
            painter.drawImage(overlay.frames[i], x, 38, 17);
            textFont.drawText(lanes[i].squad.name, x, 90, 17, false, painter, 0);
         }
         largeFont.drawText(page == 1 ? toBytes("-") : concat(concat(overlay.labelBytes[0], toBytes("-")), overlay.labelBytes[1]), 120, 56, 17, false, painter, 0);
         return panel;
      case 2:
      case 3: {
         Lane lane = lanes[side];
         panel = new NinePatch(240, 196, lane.squad.name, 192, -1207957488, 536872976);
         painter = panel.sprites[0].getPainter();
         painter.drawImage(overlay.leftIcons[side], 8, 4, 20);
         int rows = Math.min(lane.squad.lineup.length, 20);
         for (int k = 0; k < rows; k++) {
            Letter player = lane.squad.getPlayer(k);
            int x = k < 11 ? 12 : 130;
            int y = 34 + (k < 11 ? k : k - 11 + 1) * 14;
            glyphFont.drawText(toBytes("" + player.shirtNumber), x + 16, y, 24, false, painter, 0);
            glyphFont.drawText(player.name, x + 20, y, 20, false, painter, 0);
         }
         glyphFont.drawText(loadText(37), 150, 34, 20, false, painter, 1);
         return panel;
      }
      default: {
         Lane lane = lanes[side];
         ScoreBoard stats = lane.stats;
         byte[][] scorers = overlay.clips[side];
         int lines = scorers == null ? 0 : Math.min(scorers.length, 6);
         panel = new NinePatch(240, 148 + lines * 14, loadText(9), 192, -1207957488, 536872976);
         painter = panel.sprites[0].getPainter();
         painter.drawImage(overlay.leftIcons[side], 8, 30, 20);
         textFont.drawText(lane.squad.name, 120, 32, 17, false, painter, 0);
         int y = 52;
         for (int i = 0; i < lines; i++, y += 14) {
            glyphFont.drawText(scorers[i], 48, y, 20, false, painter, 0);
         }
         // The labels of GameHud's statistics page: shots, on target, corners, fouls, cards.
         int[] values = {stats.shots, stats.shotsOnTarget, stats.corners, stats.fouls, stats.yellowCards, stats.redCards};
         int[] labels = {55, 52, 59, 56, 57, 58};
         for (int i = 0; i < 6; i++, y += 14) {
            glyphFont.drawText(loadText(labels[i]), 48, y + 4, 20, false, painter, 0);
            glyphFont.drawText(toBytes("" + values[i]), 192, y + 4, 24, false, painter, 0);
         }
         return panel;
      }
      }
   }
}
