/*
 * Abstract base for the game's menu screens on a 128 by 160 display, plus static helpers that the
 * screens share. Static state holds an off-screen back buffer with its background image, a stack
 * of screen and selection pairs for returning from an intermediate screen, per-player images
 * loaded on demand, and the squad sprite and icon sets whose frame sizes position content in the
 * match pages. Each instance keeps a list of ScreenItem entries that refresh erases and repaints
 * when dirty, and optional Panel and Formation widgets placed from the instance bounds, so
 * setBounds must run before createPanel. The loading chain loadClubs, loadSquadFiles and
 * loadImages needs savePrefix set first, because every file name is built from it.
 */
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
extends Widget {
    /**
     * Items drawn by refresh and updateEntries in list order; every element is cast to ScreenItem,
     * so nothing else may be added.
     */
    Vector entries = new Vector();
    /**
     * Owned widget; clearFormation disposes it and nulls the field so that a new one can be built.
     */
    Formation formation;
    public static final boolean[][] layoutMask = new boolean[][]{
        { true, false, false, false },
        { false, true, true, true },
        { false, true, true, true },
        { false, true, true, true }};
    Panel panel;
    int spare;
    /**
     * Screen rectangle set by setBounds; createPanel and drawSprite place their content relative
     * to it.
     */
    int posX;
    int posY;
    int width;
    int height;
    /**
     * Both tables hold nine packed RGB colour values.
     */
    static int[] paletteLight = new int[]{15503748, 16757043, 16768627, 16777215, 13695198, 14150143, 16049919, 16376269, 16251341};
    static int[] paletteDark = new int[]{0, 12289861, 12755566, 11382189, 10073763, 10136770, 11839678, 12692119, 12040596};
    /**
     * Background image and the 128 by 160 back buffer it is drawn into; bufferGraphics draws into
     * backBuffer, and releaseImages nulls all three together.
     */
    private static Image background;
    private static Image backBuffer;
    static Graphics bufferGraphics;
    /**
     * Index that pushState saves so that restoreState can show this screen again.
     */
    int stateIndex;
    boolean active;
    /**
     * setSelection moves the old selection here, while lastSelection and selection both take the
     * new value.
     */
    int previousSelection;
    int selection;
    int lastSelection;
    /**
     * Last-in-first-out store of boxed ints; pushState adds two per call and restoreState removes
     * two, so the calls must pair.
     */
    private static Stack stateStack;
    private static String savePrefix;
    static Game game;
    /**
     * Per-player images indexed by player number and sized to game.playerCount; with cacheImages
     * off, the slot of the last returned image is emptied on each new load.
     */
    private static Image[] frames;
    private static boolean cacheImages;
    private static int currentImage;

    public abstract void update();

    public abstract void handleItem(ScreenItem item, int action);

    public BaseScreen() {
        // The selection stays at -1 until setSelection is first called.
        this.selection = -1;
    }

    protected final void setBounds(int posX, int posY, int width, int height) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        // Changing the bounds flags a full repaint on the shared model.
        model.repaint = true;
    }

    protected final void createPanel(int posY) {
        // posY arrives local to the screen; the += makes it absolute before the height argument is
        // evaluated, since Java evaluates arguments left to right. Example with bounds (0, 10,
        // 128, 150) and posY 20: the panel sits at x 7, y 30, width 114, height 150 - 30 + 10 - 8
        // = 122, which leaves 7-pixel side margins and 8 pixels at the bottom.
        this.panel = new Panel(this, this.posX + 7, posY += this.posY, this.width - 7 - 7, this.height - posY + this.posY - 8);
    }

    protected final void clearPanel() {
        if (this.panel != null) {
            this.panel.dispose();
            this.panel = null;
        }
    }

    protected final void clearFormation() {
        if (this.formation != null) {
            this.formation.dispose();
            this.formation = null;
        }
    }

    public static void loadBackground(String name) {
        // The back buffer is recreated on every call, even when the image then fails to load.
        backBuffer = Image.createImage(128, 160);
        BaseScreen.bufferGraphics = backBuffer.getGraphics();
        try {
            background = readImage(new StringBuffer().append(name).append(".png").toString());
        }
        catch (Exception e) {
            // a missing image leaves the background unset
        }
    }

    public static void releaseImages() {
        backBuffer = null;
        bufferGraphics = null;
        background = null;
        System.gc();
    }

    public static void drawBackground(boolean force) {
        // Does nothing after releaseImages. Anchor 20 is TOP|LEFT, so the background is drawn from
        // the buffer origin; force is ORed into the flag, so this call never clears a repaint that
        // is already pending.
        if (backBuffer != null) {
            resetClip(bufferGraphics);
            bufferGraphics.drawImage(background, 0, 0, 20);
            model.repaint |= force;
        }
    }

    public static void paintScreen(Paintable listener) {
        // The back buffer is copied first and the listener paints over it.
        BaseScreen.flushBuffer();
        listener.paint(screenGraphics);
    }

    /**
     * Copies the back buffer to the screen at the origin; skipped while no buffer exists.
     */
    private static void flushBuffer() {
        if (backBuffer != null) {
            screenGraphics.drawImage(backBuffer, 0, 0, 20);
        }
    }

    /**
     * With forceAll, the whole buffer is copied and every visible entry is laid out and painted.
     * Otherwise every dirty entry is erased and its bounds invalidated first, and only then are
     * the visible dirty ones painted, so no later erase can wipe out an entry painted in this
     * pass. A hidden dirty entry ends up clean after the erase; a visible one stays dirty for the
     * paint pass.
     */
    public void refresh(boolean forceAll) {
        ScreenItem entry;
        int n;
        int n2 = this.entries.size();
        if (forceAll) {
            resetClip(screenGraphics);
            BaseScreen.flushBuffer();
            this.updateEntries();
            return;
        }
        for (n = 0; n < n2; ++n) {
            entry = (ScreenItem)this.entries.elementAt(n);
            if (!entry.dirty) continue;
            entry.erase();
            BaseScreen.model.invalidate(entry.bounds);
            entry.dirty = entry.visible;
        }
        // The size is read again so that the paint pass covers the list as it stands after the
        // erase pass.
        n2 = this.entries.size();
        for (n = 0; n < n2; ++n) {
            entry = (ScreenItem)this.entries.elementAt(n);
            if (!entry.visible || !entry.dirty) continue;
            entry.paint();
            entry.dirty = false;
        }
    }

    protected final void updateEntries() {
        int n = this.entries.size();
        for (int i = 0; i < n; ++i) {
            ScreenItem entry = (ScreenItem)this.entries.elementAt(i);
            // Hidden entries are skipped and keep their dirty flag.
            if (!entry.visible) continue;
            entry.layout();
            entry.paint();
            entry.dirty = false;
        }
    }

    private static void pushInt(int value) {
        // Values are boxed as Integer; popInt unboxes the top value, and Stack.pop throws
        // EmptyStackException when the stack is empty.
        stateStack.push(new Integer(value));
    }

    private static int popInt() {
        return (Integer)stateStack.pop();
    }

    public final void pushState(int targetState) {
        // Pushes targetState and then this screen's index before switching to screen 3;
        // restoreState pops them in reverse order.
        BaseScreen.pushInt(targetState);
        BaseScreen.pushInt(this.stateIndex);
        BaseScreen.model.showScreen(3);
    }

    public static void restoreState() {
        // The first pop gives the pushing screen's index and the second gives the value it passed
        // as targetState, which becomes that screen's selection before the screen is shown again.
        int n = BaseScreen.popInt();
        int n2 = BaseScreen.popInt();
        BaseScreen.model.screens[n].setSelection(n2);
        BaseScreen.model.showScreen(n);
        model.repaint = true;
    }

    public final void setSelection(int selection) {
        this.previousSelection = this.selection;
        this.lastSelection = selection;
        this.selection = selection;
    }

    public void onEnter() {
        this.active = false;
    }

    public void onLeave() {
        this.active = true;
    }

    public static void loadClubs(String prefix) throws IOException {
        // savePrefix must be stored first, since loadSquadFiles builds its file names from it; for
        // a prefix p the club file is p_clubs.bin. The images are then loaded with caching on.
        savePrefix = prefix;
        game.load(new StringBuffer().append(savePrefix).append("_clubs.bin").toString(), "en_RMF2010_INDIVIDUAL");
        BaseScreen.loadSquadFiles();
        BaseScreen.loadImages(true);
    }

    public static void loadSquadFiles() throws IOException {
        // Loads a sprite set into Resources slot 5 and an icon set into slot 4, then copies their
        // frame sizes into static fields that createPage reads for pages 1 and 6.
        SpriteSet.load(5, new StringBuffer().append(savePrefix).append("_ls.bin").toString(), 1.0f);
        SpriteSet.prepare();
        SpriteSet lineupSquad = (SpriteSet)Resources.sprites[5];
        spriteWidth = lineupSquad.width;
        spriteHeight = lineupSquad.height;
        IconSet substitutesSquad;
        IconSet.load(4, new StringBuffer().append(savePrefix).append("_ss.bin").toString());
        iconWidth = (substitutesSquad = (IconSet)Resources.sprites[4]).width;
        iconHeight = substitutesSquad.height;
    }

    public static void unloadSquadFiles() {
        Resources.sprites[5] = null;
        Resources.sprites[4] = null;
    }

    /**
     * Draws image 9 centred at (posX, posY), then for each of the 11 players draws image 10 and
     * its shirt number at offsets from Slot.computePositions.
     */
    protected static void drawPlayers(int posX, int posY, Graphics graphics, int[] playerIds) {
        resetClip(graphics);
        graphics.drawImage(BaseScreen.getImage(9), posX, posY, 3);
        // Receives 11 x,y pairs, read in sequence through n; the scale passed is image 9's width
        // times 0.006, so a 100-pixel-wide image gives 0.6.
        short[] playerFrame = new short[22];
        Slot.computePositions(11, game.selectedTeam.formation, 3, playerFrame, (float)BaseScreen.getImage(9).getWidth() * 0.006f);
        Image playerImage = BaseScreen.getImage(10);
        int n = 0;
        for (int i = 0; i < 11; ++i) {
            int px = posX + playerFrame[n++];
            int py = posY + playerFrame[n++];
            graphics.drawImage(playerImage, px, py, 3);
            int playerIndex = i;
            // playerIds maps each slot to a team player index; with null, slot i shows player i.
            if (playerIds != null) {
                playerIndex = playerIds[i];
            }
            Widget.textRenderer.drawText(BaseScreen.encode(new StringBuffer().append("").append(game.selectedTeam.getPlayer(playerIndex).number).toString()), px, py - 1, 3, false, graphics, 1);
            resetClip(graphics);
        }
        model.repaint = true;
    }

    protected final void createFormation(int posX, int posY, int offsetY, int formationType, int colorIndex) {
        this.formation = new Formation(this, posX, formationType, new byte[][]{BaseScreen.encode("4-3-3"), BaseScreen.encode("4-5-1"), BaseScreen.encode("3-4-3"), BaseScreen.encode("3-5-2"), BaseScreen.encode("5-4-1"), BaseScreen.encode("5-2-3"), BaseScreen.encode("4-2-4"), BaseScreen.encode("5-3-2"), BaseScreen.encode("4-4-2")}, BaseScreen.getImage(7), Widget.textRenderer);
        this.formation.colorIndex = colorIndex;
        // The formation chooser starts at the selected team's formation, and layout runs after the
        // position is set.
        this.formation.current = game.selectedTeam.formation;
        this.formation.setPosition(posY, offsetY, 3);
        this.formation.layout();
    }

    protected final void createLineup() {
        // The column arrays each hold seven entries, one for each header text 23 to 29; numbers
        // holds one value per player, with indexes 0 to 10 and indexes 11 upward filled
        // separately.
        int[] numbers = new int[game.playerCount];
        Panel.fillRange(numbers, 6, 0, 11);
        Panel.fillRange(numbers, 10, 11, game.playerCount);
        this.panel.setContent(game.listPlayers(game.selectedTeam, false, null), new byte[][]{getText(23), getText(24), getText(25), getText(26), getText(27), getText(28), getText(29)}, new int[]{2, 6, 2, 2, 2, 2, 2}, new int[]{24, 20, 20, 24, 24, 24, 24}, null, numbers);
    }

    public static Layout createPlayerList() {
        // Reallocates the shared SpriteNode arrays for 150 nodes, a 100-entry pool and an empty
        // render queue, which drops any nodes from earlier use, so it must run before new nodes
        // are created. The returned layout has two layers and four children.
        SpriteNode.active = new boolean[150];
        SpriteNode.posX = new float[150];
        SpriteNode.posY = new float[150];
        SpriteNode.posZ = new float[150];
        SpriteNode.velX = new float[150];
        SpriteNode.velY = new float[150];
        SpriteNode.velZ = new float[150];
        SpriteNode.targetX = new float[150];
        SpriteNode.targetY = new float[150];
        SpriteNode.visible = new boolean[150];
        SpriteNode.count = 0;
        SpriteNode.pool = new SpriteNode[100];
        SpriteNode.poolSize = 0;
        RenderQueue.items = new Vector(150);
        Layout chooserLayout = new Layout();
        chooserLayout.addLayer(new LayerSpec(25, 0));
        chooserLayout.addLayer(new LayerSpec(1, 1));
        chooserLayout.addChild(new LayerSpec(1, 2));
        chooserLayout.addChild(new LayerSpec(1, 3));
        chooserLayout.addChild(new LayerSpec(1, 4));
        chooserLayout.addChild(new LayerSpec(1, 5));
        return chooserLayout;
    }

    public static RangeBar createRangeBar() {
        RangeBar rangeBar = new RangeBar(RangeBar.minValues[0], RangeBar.maxValues[0]);
        rangeBar.setRange(13.0f, 32768.0f);
        return rangeBar;
    }

    public static Animator createAnimator() {
        return new Animator();
    }

    public static Page createPage(int pageIndex) {
        // Returns null for an index outside 0 to 7; cases 1 and 6 read Slot.match and need
        // loadSquadFiles to have set the sprite and icon sizes.
        switch (pageIndex) {
            case 0: {
                return new Page(106, 92, BaseScreen.getText(5), 94, -1207957488, 536872976);
            }
            case 1: {
                GameScreen screen = Slot.match.screen;
                Slot[] slots = Slot.match.slots;
                // Example: a sprite 20 wide and 16 high gives logos at x 23 and 94 and team names
                // at y 47, with the subtitle at y 61.
                int abbrWidth = spriteWidth >> 1;
                int n = spriteHeight >> 1;
                int logoX = abbrWidth + 13;
                int logoXFlipped = 104 - abbrWidth;
                int logoY = 38 + n + 1;
                int scoreY = logoY + 14;
                Page scorePage = new Page(117, 87, Slot.match.round.title, 85, -1207957488, 536872976);
                Painter painter = scorePage.layers[0].getPainter();
                drawBox(painter, 52, 37, 12, 2);
                painter.setClip(0, 0, 117, 87);
                painter.drawImage(screen.tabImages[0], logoX, 38, 3);
                painter.drawImage(screen.tabImages[1], logoXFlipped, 38, 3);
                // The images are now drawn into the page layer, so the screen's reference to them
                // is dropped.
                screen.tabImages = null;
                headingRenderer.drawText(slots[0].team.name, logoX, logoY, 17, false, painter, 0);
                headingRenderer.drawText(slots[1].team.name, logoXFlipped, logoY, 17, false, painter, 0);
                Widget.textRenderer.drawText(BaseScreen.formatText(7, slots[0].team.subtitle), 58, scoreY, 17, false, painter, 0);
                return scorePage;
            }
            case 2: {
                return BaseScreen.createSquadPage(0);
            }
            case 3: {
                return BaseScreen.createSquadPage(1);
            }
            case 4: {
                return BaseScreen.createTeamPage(0);
            }
            case 5: {
                return BaseScreen.createTeamPage(1);
            }
            case 6: {
                GameScreen screen = Slot.match.screen;
                Slot[] slots = Slot.match.slots;
                // Example: an icon 16 wide and 12 high puts the images at x 28 and 79 and the
                // names at y 41.
                int abbrWidth = iconWidth >> 1;
                int halfAbbrHeight = iconHeight >> 1;
                int leftX = 20 + abbrWidth;
                int rightX = 87 - abbrWidth;
                int y = 32 + halfAbbrHeight + 3;
                Page nicknamePage = new Page(107, 64, BaseScreen.getText(10), 85, -1207957488, 536872976);
                Painter painter = nicknamePage.layers[0].getPainter();
                // The separator is drawn at mid + 3, between the two names drawn at mid and mid +
                // 6.
                int mid = 50;
                byte[][] pageNames = screen.pageNames;
                Projectile.drawText(pageNames[0], mid, 26, 24, true, painter);
                Projectile.drawText(BaseScreen.encode("-"), mid + 3, 26, 17, true, painter);
                Projectile.drawText(pageNames[1], mid + 6, 26, 20, true, painter);
                painter.setClip(0, 0, 107, 64);
                painter.drawImage(screen.edgeImages[0], leftX, 32, 3);
                painter.drawImage(screen.edgeImages[1], rightX, 32, 3);
                headingRenderer.drawText(slots[0].team.name, leftX, y, 17, false, painter, 0);
                headingRenderer.drawText(slots[1].team.name, rightX, y, 17, false, painter, 0);
                return nicknamePage;
            }
            case 7: {
                Image pictureImage = BaseScreen.getImage(9);
                int imgW = pictureImage.getWidth();
                int imgH = pictureImage.getHeight();
                // Shift binds looser than subtraction, so this centres the 108 by 116 page on the
                // screen; a 128-wide screen gives x 10. The preview rectangle is then centred on
                // (83, Match.previewY), which this case sets as a side effect.
                int n = screenWidth - 108 >> 1;
                int n2 = screenHeight - 116 >> 1;
                Match.previewY = 67;
                return new Page(n, n2, 108, 116, BaseScreen.getText(4), 83, -1207957488, 536872976, 83 - (imgW >> 1), Match.previewY - (imgH >> 1), imgW, imgH);
            }
        }
        return null;
    }

    /**
     * Lists the team's events in 7-pixel rows from y 23, then lists players from index 11 up to
     * the smaller of the squad size and 20 in a second column from y 37, which is at most nine
     * rows.
     */
    private static Page createSquadPage(int teamIndex) {
        GameScreen screen = Slot.match.screen;
        Slot slot = Slot.match.slots[teamIndex];
        GameEvent[] events = slot.events;
        Page squadPage = new Page(125, 117, slot.team.name, 76, -1207957488, 536872976);
        Painter painter = squadPage.layers[0].getPainter();
        painter.setClip(0, 0, 125, 117);
        painter.drawImage(screen.edgeImages[teamIndex], 12, 11, 3);
        int y = 23;
        int i = 0;
        while (i < slot.eventCount) {
            GameEvent event = events[i];
            Widget.textRenderer.drawText(BaseScreen.encode(new StringBuffer().append("").append(event.player.number).toString()), 24, y, 24, false, painter, 0);
            Widget.textRenderer.drawText(event.player.name, 29, y, 20, false, painter);
            ++i;
            y += 7;
        }
        Widget.textRenderer.drawText(BaseScreen.getText(37), 65, 23, 20, false, painter, 0);
        // substitutes are listed in a second column
        int benchY = 37;
        int playerLimit = Math.min(slot.team.players.length, 20);
        int idx = 11;
        while (idx < playerLimit) {
            Letter letter = slot.team.getPlayer(idx);
            Widget.textRenderer.drawText(BaseScreen.encode(new StringBuffer().append("").append(letter.number).toString()), 77, benchY, 24, false, painter);
            Widget.textRenderer.drawText(letter.name, 82, benchY, 20, false, painter);
            ++idx;
            benchY += 7;
        }
        Widget.textRenderer.drawText(BaseScreen.formatText(38, slot.team.footer), 62, 104, 17, false, painter);
        return squadPage;
    }

    private static Page createTeamPage(int teamIndex) {
        GameScreen screen = Slot.match.screen;
        Slot slot = Slot.match.slots[teamIndex];
        MatchStats statsSnapshot = slot.stats;
        byte[] pageTitle = screen.pageNames[teamIndex];
        byte[][] pageLines = screen.encodedQueues[teamIndex];
        // One line per three history entries, capped at 10; above five lines they pair into rows.
        // Example: 21 entries give 7 lines, 4 rows and a page height of 87 + 28 = 115.
        int playerCount = Math.min(statsSnapshot.history.size() / 3, 10);
        int displayRows = playerCount > 5 ? (playerCount + 1 >> 1) : playerCount;
        int pageHeight = 87 + displayRows * 7;
        Page teamPage = new Page(125, pageHeight, BaseScreen.getText(9), 76, -1207957488, 536872976);
        Painter painter = teamPage.layers[0].getPainter();
        painter.setClip(0, 0, 125, pageHeight);
        painter.drawImage(screen.edgeImages[teamIndex], 15, 24, 3);
        Projectile.drawText(slot.team.name, 62, 21, 17, false, painter, 0);
        FontRenderer textRenderer = Widget.textRenderer;
        textRenderer.drawText(BaseScreen.formatText(39, pageTitle), 21, 32, 20, false, painter, 0);
        int y = 39;
        if (playerCount > 0) {
            y = 34;
            if (playerCount > 5) {
                // more than five lines are laid out in two columns
                int col = 3;
                for (int idx = 0; idx < playerCount; ++idx) {
                    if ((idx & 1) == 0) {
                        y += 7;
                        col = 3;
                    } else {
                        col += 60;
                    }
                    Widget.textRenderer.drawText(pageLines[idx], col, y, 20, false, painter, 0);
                }
            } else {
                for (int idx = 0; idx < playerCount; ++idx) {
                    y += 7;
                    Widget.textRenderer.drawText(pageLines[idx], 28, y, 20, false, painter, 0);
                }
            }
            // With no lines y stays at 39; otherwise a 9-pixel gap follows the last line.
            y += 9;
        }
        // Five stat lines follow at 7-pixel steps; the last one shows yellow and red cards added
        // together.
        textRenderer.drawText(BaseScreen.formatText(43, BaseScreen.encode(new StringBuffer().append("").append(statsSnapshot.shots).toString())), 21, y, 20, false, painter, 0);
        y += 7;
        textRenderer.drawText(BaseScreen.formatText(40, BaseScreen.encode(new StringBuffer().append("").append(statsSnapshot.shotsOnTarget).toString())), 21, y, 20, false, painter, 0);
        y += 7;
        textRenderer.drawText(BaseScreen.formatText(44, BaseScreen.encode(new StringBuffer().append("").append(statsSnapshot.corners).toString())), 21, y, 20, false, painter, 0);
        y += 7;
        textRenderer.drawText(BaseScreen.formatText(41, BaseScreen.encode(new StringBuffer().append("").append(statsSnapshot.fouls).toString())), 21, y, 20, false, painter, 0);
        textRenderer.drawText(BaseScreen.formatText(42, BaseScreen.encode(new StringBuffer().append("").append(statsSnapshot.yellowCards + statsSnapshot.redCards).toString())), 21, y + 7, 20, false, painter, 0);
        return teamPage;
    }

    public static short[] getFrameData(int n) {
        // Builds a new fixed table on each call for indexes 0 to 5, and returns null for any other
        // index.
        switch (n) {
            case 0: {
                return new short[]{1, 126, 0, 2, 3, 1, 127, 3, 0, 0, 1, 128, 3, 0, 1, 1, 129, 3, 0, 0, 1, 130, 3, 0, 1, 1, 131, 3, 0, 0, 1, 132, 3, 0, 1, 1, 133, 3, 0, 0, 1, 134, 3, 0, 1, 1, 135, 1, 136, 1, 137, 3, 0, 0, 1, 138, 3, 0, 1, 1, 139, 1, 140, 3, 0, 0, 1, 141, 3, 0, 1, 1, 142, 3, 0, 0, 1, 143, 3, 0, 1, 1, 144, 1, 145, 1, 146, 3, 0, 0, 1, 147, 3, 0, 1, 1, 148, 3, 0, 0, 1, 149, 3, 0, 1, 1, 150, 1, 151, 1, 152, 1, 153, 1, 154, 1, 155, 3, 0, 0, 1, 156, 1, 157};
            }
            case 1: {
                return new short[]{0, 1, 1, 182, 0, 0, 3, 1, 183, 3, 0, 1, 1, 184, 0, 0, 3, 1, 185, 3, 0, 1, 1, 186, 3, 1, 0, 0, 0, 3, 1, 187, 3, 0, 1, 1, 38, 0, 0, 3, 1, 188, 3, 0, 1, 1, 39, 0, 0, 3, 1, 189, 3, 0, 1, 1, 40, 0, 0, 3, 1, 190, 3, 0, 1, 1, 1, 0, 0, 3, 1, 192, 3, 0, 1, 1, 2, 0, 0, 3, 1, 193, 3, 0, 1, 1, 42, 0, 0, 3, 1, 194, 3, 0, 1, 1, 35, 0, 0, 3, 1, 195};
            }
            case 2: {
                return new short[]{0, 1, 1, 184, 0, 0, 3, 1, 185, 3, 0, 1, 1, 196, 3, 1, 47, 0, 0, 3, 1, 197, 3, 0, 1, 1, 44, 0, 0, 3, 1, 198, 3, 0, 1, 1, 45, 0, 0, 3, 1, 199, 3, 0, 1, 1, 1, 0, 0, 3, 1, 192, 3, 0, 1, 1, 2, 0, 0, 3, 1, 193};
            }
            case 3: {
                return new short[]{0, 0, 1, 161, 3, 2, 11, 3, 1, 162, 3, 1, 163, 3, 1, 164, 3, 1, 165, 3, 1, 166};
            }
            case 4: {
                return new short[]{0, 0, 1, 167, 3, 2, 11, 3, 1, 162, 3, 1, 163, 3, 1, 164, 3, 1, 165, 3, 1, 166};
            }
            case 5: {
                return new short[]{1, 168, 3, 2, 12, 0, 1, 3, 1, 69};
            }
        }
        return null;
    }

    public static void loadImages(boolean cache) {
        // frames is only allocated while null, so a cached array survives later calls;
        // clearImageCache drops the old array first when caching is off. With caching on, every
        // image is read up front.
        cacheImages = cache;
        BaseScreen.clearImageCache();
        if (frames == null) {
            BaseScreen.frames = new Image[game.playerCount];
            if (cacheImages) {
                for (int i = 0; i < game.playerCount; ++i) {
                    BaseScreen.frames[i] = BaseScreen.loadImage(i);
                }
            }
        }
    }

    public static void clearImageCache() {
        if (!cacheImages) {
            frames = null;
            System.gc();
        }
    }

    private static Image loadImage(int imageIndex) {
        // Reads f<index>.png on first use. With caching off, the slot of the previously returned
        // image is emptied first; for example, loading image 3 after image 5 empties slot 5.
        // currentImage is updated even when the read fails.
        if (frames[imageIndex] == null) {
            int previousIndex = currentImage;
            // without caching only the most recently used image is kept
            if (!cacheImages) {
                frames[previousIndex] = null;
                System.gc();
            }
            try {
                frames[imageIndex] = BaseScreen.readImage(new StringBuffer().append("f").append(imageIndex).append(".png").toString());
            }
            catch (Exception e) {
                // a missing image leaves the slot empty
            }
        }
        return frames[currentImage = imageIndex];
    }

    public static void drawImage(int imageIndex, int posX, int posY, Object target) {
        // target must be a Graphics or a Painter, since any other type fails the cast; the clip is
        // narrowed to the image rectangle before drawing.
        Image frameImage = BaseScreen.loadImage(imageIndex);
        int imgW = frameImage.getWidth();
        int imgH = frameImage.getHeight();
        if (target instanceof Graphics) {
            Graphics g = (Graphics)target;
            g.setClip(posX, posY, imgW, imgH);
            g.drawImage(frameImage, posX, posY, 20);
        } else {
            Painter painter = (Painter)target;
            painter.setClip(posX, posY, imgW, imgH);
            painter.drawImage(frameImage, posX, posY, 20);
        }
        model.repaint = true;
    }

    public final void drawSprite(int imageIndex) {
        // Draws into the back buffer, inset 3 pixels from this screen's top-left corner.
        BaseScreen.drawImage(imageIndex, this.posX + 3, this.posY + 3, bufferGraphics);
    }

    static {
        // Created when the class loads, so pushState works before any screen instance exists.
        stateStack = new Stack();
    }
}
