/*
 * Draws an in-match overlay once per frame through update(), which runs three independent parts.
 * The first is a centred banner that slides in as interleaved strips, holds or blinks, and slides
 * out under a short opcode script. The second is six sliding sprites, shown a group at a time. The
 * third is a ticker bar along the bottom that plays text clips, each moved by a script taken from
 * trackData. showMessage and resetSequence start banner scripts, which nextStep reads. show,
 * queueClips and post hand clips to startPlayback, which drives playNext and setupMovement.
 * setMode swaps sprite groups, and queueEntry and the caption setters supply the text the sprites
 * draw. When game.stage is 33 the constructor builds no sprites, update stops after the banner
 * step, and incoming clips are ignored.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Members not declared here, such as graphics, frameCount, the two fonts, loadIcon and toBytes,
 * come from Drawable. Anchors are the MIDP Graphics constants: 20 top-left, 24 top-right, 17
 * top-centre, 6 left-vcentre, 3 centred. Positions assume an area 320 pixels wide and 240 pixels
 * high.
 */
public final class ProgressScreen extends Drawable {
    private GameContext game;
    private Car track;
    private Lane[] lanes;
    private EffectLayer effects;
    Image[] leftIcons;
    /**
     * When true, update draws the match minute and the optional caption, right-aligned at
     * captionX.
     */
    boolean scoreVisible;
    private int captionX = 304;
    private int captionY = 3;
    byte[] caption;
    /**
     * Goal counts of the two lanes as text, drawn by the score panel and the score strip.
     */
    byte[][] labelBytes = new byte[2][];
    /**
     * Entry positions for setMode: a row is picked at random, then indexed by the new group. Each
     * value goes to Slider.setPosition, and group 2 gives two values, one for the gauge and one
     * for the meter. Group 3 is null and is never read.
     */
    private static final int[][][] optionsA = {
            {{3}, {2}, {0, 1}, null, {3}, {3}},
            {{3}, {2}, {3, 3}, null, {3}, {3}},
            {{3}, {0}, {3, 1}, null, {3}, {3}}
    };
    /**
     * Exit directions for setMode, laid out like optionsA but used with slideFrom on the group
     * being left.
     */
    private static final int[][][] optionsB = {
            {{3}, {2}, {0, 1}, null, {3}, {3}},
            {{3}, {0}, {3, 3}, null, {3}, {3}}
    };
    // Banner scripts: 0 slide in (step), 1 hold (ticks), 2 blink (ticks, period), 3 slide out (step), -1 end.
    private static short[][] stageScripts = {
            {0, 37, 1, 33, 3, 48, -1},
            {3, 48, -1},
            {0, 37, 1, 6, 2, 42, 5, 1, 19, 3, 48, -1}
    };
    /**
     * Current banner opcode. It is -1 when idle, and after a script ends it keeps the -1 end
     * marker, so update's banner switch matches no case.
     */
    private short opcode;
    private short[] script;
    private int scriptPos;
    private int spriteId;
    private int spriteWidth;
    private int spriteHeight;
    /**
     * Number of strips taken from the left copy. The right copy supplies one fewer, plus a final
     * strip reaching the screen bottom.
     */
    private int tileCount;
    private int tileHeight;
    /**
     * X positions of the left and right banner copies. They move by the same step in opposite
     * directions.
     */
    private int scrollLeft;
    private int scrollRight;
    private int baseY;
    private int scrollStep;
    /**
     * Frame number at which the current hold or blink ends.
     */
    private int waitUntil;
    private int interval;
    /**
     * Slot 0 is the score panel, 1 the score strip, 2 the gauge, 3 the swing meter, and 4 and 5
     * the two player boxes. All six are created only when stage is not 33.
     */
    private Slider[] sprites = new Slider[6];
    /**
     * Current sprite group. Group 3 owns no sprites in setMode, so starting at 3 means the first
     * switch only slides a group in.
     */
    private int selected = 3;
    /**
     * For each group, the slots that update switches off once their tween has finished. The
     * group's own slots are left out, so with group 2 the gauge and meter stay active after they
     * settle.
     */
    private int[][] rowOrder = {
            {1, 2, 3, 4, 5}, {0, 2, 3, 4, 5}, {0, 1, 4, 5},
            {2, 3, 0, 1, 4, 5}, {2, 3, 0, 1}, {2, 3, 0, 1}
    };
    /**
     * Score panel image, composed once in the constructor so only the goal counts are drawn per
     * frame.
     */
    private Image background;
    private int halfWidth;
    Image[] frames;
    /**
     * Per-team scorer labels. clips holds an array copy of each vector, rebuilt on every added
     * label.
     */
    private Vector[] pending = {new Vector<>(), new Vector<>()};
    byte[][][] clips = new byte[2][][];
    private Image numberStrip;
    private int halfWidth2;
    float swingValue;
    /**
     * Position of the effect's swing within its sway range, from 0 to 100. It moves the gauge
     * needle.
     */
    float percent;
    private float swingMax;
    private float swingStep;
    private boolean swinging;
    private Image[] numberImages;
    private int numberW;
    private int numberH;
    /**
     * drawRegion transforms for the two player boxes: 0 draws icon 41 as-is, 3 is the MIDP Sprite
     * constant for a 180-degree rotation.
     */
    private static int[] numberOffsets = {0, 3};
    private byte[][] labelsRaw = {loadText(97), loadText(96)};
    /**
     * Per-box text of shirt number, a space and player name, set by updateLeftCaption and
     * updateRightCaption.
     */
    private byte[][] captions = new byte[2][];
    // Ticker movement scripts, interpreted by setupMovement.
    private static short[][] trackData = {
            {0, 52, -1},
            {0, 19, -1},
            {2, (short) Math.max(4, 1), -1},
            {2, (short) Math.max(6, 1), -1},
            {2, (short) Math.max(9, 1), -1},
            {9, 42, 5, 3, (short) Math.max(1, 1), 4, (short) Math.max(1, 1),
                    7, (short) Math.max(1, 1), 0, 19, -1}
    };
    private byte[][] queuedClips;
    /**
     * Reused for each single clip passed to show, so a single-clip playback allocates no arrays.
     */
    private byte[][] singleClip = new byte[1][];
    private byte[] currentClip;
    /**
     * Per clip, the row of trackData that moves it, parallel to queuedClips.
     */
    private short[] clipIndexes;
    private int clipIdx;
    private short[] shortBuf = new short[1];
    /**
     * Priority of the playback in progress, or Integer.MAX_VALUE when nothing plays.
     */
    private int minPriority;
    /**
     * Current ticker movement opcode. After a queue ends it holds -1, so update's ticker switch
     * does nothing and no text is drawn.
     */
    private short trigger;
    /**
     * Frame at which the last playback started. post uses it to drop clips arriving within 9
     * frames.
     */
    private int nextTime;
    private short[] triggerArgs;
    private int argPos;
    private int textX;
    private int textY;
    private int textWidth;
    /**
     * Per-frame step added to textX or textY, depending on the trigger. Its sign is set by
     * setupMovement.
     */
    private int stepX;
    private int endTime;
    private int period;
    /**
     * Gates the per-frame tick call for the focused actor in update.
     */
    boolean visible = true;
    private int countdown;
    private int target;
    /**
     * Drawn over the ticker area every frame before the text, under the same clip rectangle.
     */
    private Image barImage;
    Effect effect;
    /**
     * Row chosen by attachEffect's kind. Both values become the fourth and fifth Effect
     * constructor arguments.
     */
    private static short[][] effectParams = {
            {600, 16}, {500, 13}, {430, 12}, {600, 13}
    };

    public final void refreshLabels() {
        // Goals are plain ints, so "" + goals gives their decimal text, e.g. 2 becomes "2".
        labelBytes[0] = toBytes("" + lanes[0].stats.goals);
        labelBytes[1] = toBytes("" + lanes[1].stats.goals);
    }

    /**
     * Records a goal for a lane. With flip set, the goal is credited to the actor's opponent lane
     * and team index, and buildLabel appends its extra text.
     */
    public final void queueEntry(Actor actor, boolean flip) {
        Lane lane = actor.team;
        int index = lane.teamIndex;
        if (flip) {
            index ^= 1;
            lane = lane.opponent;
        }
        // A label is kept only while the lane has fewer than 10 goals. At 10 goals no label is
        // added, but the count still rises to 11.
        if (lane.stats.goals < 10) {
            byte[] label = buildLabel(actor.profile, game.progress, flip);
            pending[index].addElement(label);
            clips[index] = new byte[pending[index].size()][];
            pending[index].copyInto(clips[index]);
        }
        // Counting after the check means the label test sees the total before this goal.
        lane.stats.goals++;
        refreshLabels();
    }

    /**
     * Starts the meter oscillation at 0. update adds swingStep each frame and reverses it at 0 and
     * at swingMax.
     */
    public final void startSwing(float swingMax, float swingStep) {
        swingValue = 0.0F;
        this.swingMax = swingMax;
        this.swingStep = swingStep;
        swinging = true;
    }

    public final void stopSwing() {
        swinging = false;
    }

    public final void updateLeftCaption(Actor actor) {
        captions[0] = concat(toBytes("" + actor.profile.shirtNumber + " "), actor.profile.name);
    }

    public final void updateRightCaption(Actor actor) {
        captions[1] = concat(toBytes("" + actor.profile.shirtNumber + " "), actor.profile.name);
    }

    /**
     * Keeps the shared game objects and, unless stage is 33, composes the panel and strip images
     * and places the six sprites. update and startPlayback rely on those sprites existing whenever
     * stage is not 33.
     */
    public ProgressScreen(GameContext game, Image[] leftIcons, Image[] frames) {
        this.leftIcons = leftIcons;
        this.frames = frames;
        this.game = game;
        effects = this.game.engine;
        track = this.game.ball;
        lanes = this.game.racers;
        opcode = -1;
        if (this.game.stage != 33) {
            Image panel = loadIcon(48);
            int width = panel.getWidth();
            int rowHeight = panelHeight;
            halfWidth = width >> 1;
            Chromosome leftSquad = lanes[0].squad;
            Chromosome rightSquad = lanes[1].squad;
            Image centre = loadIcon(49);
            // The panel bakes the base icon, both team icons at the edges, the centre icon and
            // both squad names placed beside the icons into one image.
            ImageBuilder builder = ImageBuilder.create(width, rowHeight, 0);
            Painter painter = builder.getPainter();
            painter.drawImage(panel, 0, 5, 20);
            painter.drawImage(leftIcons[0], 3, 0, 20);
            painter.drawImage(leftIcons[1], width - 3, 0, 24);
            painter.drawImage(centre, halfWidth, 5, 17);
            glyphFont.drawText(leftSquad.name, 3 + iconWidth + 4, 7, 20, false, painter, 1);
            glyphFont.drawText(rightSquad.name, width - 3 - iconWidth - 4, 7, 24, false, painter, 1);
            background = builder.toImage();
            // Icons 48 and 49 are released once baked. Icon 48 is loaded again later by update for
            // the player boxes.
            releaseImages(48, 49);
            // Shift binds looser than minus, so this is (320 - width) / 2. A panel 200 wide gives
            // x = 60, centring it.
            int x = 320 - width >> 1;
            sprites[0] = new Slider(x, 220 - rowHeight, width, rowHeight);
            Image strip = loadIcon(47);
            int stripWidth = strip.getWidth();
            int height = strip.getHeight();
            halfWidth2 = stripWidth >> 1;
            ImageBuilder stripBuilder = ImageBuilder.create(stripWidth, height, 0);
            Painter stripPainter = stripBuilder.getPainter();
            stripPainter.drawImage(strip, 0, 0, 20);
            // Squad names sit 30 pixels either side of the strip centre, leaving room for the goal
            // counts drawn there each frame.
            glyphFont.drawText(leftSquad.name, halfWidth2 - 30, 0, 24, false, stripPainter, 1);
            glyphFont.drawText(rightSquad.name, halfWidth2 + 30, 0, 20, false, stripPainter);
            numberStrip = stripBuilder.toImage();
            drawFrame(47);
            sprites[1] = new Slider(9.0F, 5.0F, stripWidth, height);
            refreshLabels();
            sprites[2] = new Slider(39.0F, 169.0F, 51.0F, 51.0F);
            sprites[3] = new Slider(152.0F, 192.0F, 113.0F, 28.0F);
            numberImages = new Image[]{loadIcon(41), loadIcon(41)};
            numberW = numberImages[0].getWidth();
            numberH = numberImages[0].getHeight();
            // Both player boxes take the height of the number icon plus 2 and sit just above y
            // 220.
            int boxHeight = numberImages[0].getHeight() + 2;
            for (int slot = 4; slot <= 5; slot++) {
                sprites[slot] = new Slider(x, 220 - boxHeight - 2, width, boxHeight);
            }
            barImage = ImageBuilder.create(314, 14, Integer.MIN_VALUE).toImage();
            // No playback is running, so the first clip of any priority is accepted. trigger -1
            // keeps the ticker idle.
            minPriority = Integer.MAX_VALUE;
            trigger = -1;
        }
    }

    /**
     * Each frame, in order: the focus tick, the top-right score, one banner step, then (unless
     * stage is 33) sprite tweens, group clean-up, gauge and meter values, the sprite drawing, one
     * ticker step and the ticker text.
     */
    public final void update() {
        if (visible) {
            Actor actor = game.playerTeam.focusTarget;
            // Each frame with a focus target resets the countdown, so tick keeps running for 5
            // frames after focus is lost. It runs only while the score panel is missing or
            // inactive.
            if (actor != null) {
                target = game.order[actor.slotIndex];
                countdown = 5;
            }
            if (countdown > 0 && (sprites[0] == null || !sprites[0].active)) {
                GameContext.tick(target, 7, 171, graphics);
                countdown--;
            }
        }
        if (scoreVisible) {
            byte[] minuteText = toBytes(game.progress + "'");
            textFont.drawText(minuteText, captionX, captionY, 24, false, graphics);
            if (caption != null) {
                // The caption line is 16 pixels below the minute text.
                glyphFont.drawText(caption, captionX, captionY + 1 + 14 + 1, 24, false, graphics, 0);
            }
        }
        switch (opcode) {
            case 0:
                // nextStep rounded the start offset to a multiple of scrollStep, so the two copies
                // meet exactly and the equality test ends the slide.
                scrollLeft += scrollStep;
                scrollRight -= scrollStep;
                if (scrollLeft == scrollRight) {
                    drawFrame();
                    nextStep();
                    break;
                }
                drawTiles();
                break;
            case 1:
                drawFrame();
                if (waitUntil <= frameCount) {
                    nextStep();
                }
                break;
            case 2:
                int remaining = waitUntil - frameCount;
                if (remaining < 0) {
                    drawFrame();
                    nextStep();
                    break;
                } else {
                    // Blinks in blocks of interval frames. With interval 5, remaining values 42 to
                    // 40 give 8 (drawn), 39 to 35 give 7 (hidden), and 34 to 30 give 6 (drawn).
                    if ((remaining / interval & 1) == 0) {
                        drawFrame();
                    }
                    break;
                }
            case 3:
                scrollLeft += scrollStep;
                scrollRight -= scrollStep;
                // Only the left copy's position ends the slide-out. It is over once it has passed
                // the right edge at 320.
                if (scrollLeft > 320) {
                    nextStep();
                    break;
                }
                drawTiles();
                break;
        }
        if (game.stage == 33) {
            return;
        }
        // Advances each sprite's tween. Kind 0 adds a fixed step per frame for a set number of
        // frames. Kinds 1 to 3 hand the sine or cosine of the angle, converted from degrees by
        // pi/180, to apply. A finished tween snaps to its end point, marks the sprite paused and
        // is dropped.
        for (int i = 0; i < 6; i++) {
            Slider sprite = sprites[i];
            if (sprite.tween != null) {
                Animator animator = sprite.tween;
                if (!animator.finished) {
                    switch (animator.kind) {
                        case 0:
                            if (--animator.frames > 0) {
                                animator.slider.targetX += animator.stepX;
                                animator.slider.targetY += animator.stepY;
                            } else {
                                animator.finished = true;
                            }
                            break;
                        case 1:
                            animator.apply((float) Math.sin(animator.angle * 0.017453292F));
                            break;
                        case 2:
                        case 3:
                            animator.apply((float) Math.cos(animator.angle * 0.017453292F));
                            break;
                    }
                    if (animator.finished) {
                        animator.slider.targetX = animator.endX;
                        animator.slider.targetY = animator.endY;
                    }
                }
                if (sprite.tween.finished) {
                    sprite.paused = true;
                    sprite.tween = null;
                }
                sprite.done = true;
            }
        }
        // Sprites outside the current group are switched off once their exit tween has finished.
        // Sprites in the group keep drawing where they came to rest.
        int[] slots = rowOrder[selected];
        for (int i = slots.length - 1; i >= 0; i--) {
            int slot = slots[i];
            Slider sprite = sprites[slot];
            if (sprite.paused) {
                sprite.active = false;
                sprite.paused = false;
            }
        }
        Slider sprite = sprites[1];
        if (sprite.active && sprite.done) {
            sprite.done = false;
        }
        if (effect != null && effect.swaying) {
            // For example, with a sway range of 0 to 200 and a swing of 50, percent is 25.
            percent = (effect.swing - effect.swayMin) * 100.0F / (effect.swayMax - effect.swayMin);
        }
        if (swinging) {
            // With swingMax 100 and step 3, the value climbs 0, 3 … 99, then 102 is clamped to 100
            // and the step becomes -3.
            swingValue += swingStep;
            if (swingValue >= swingMax) {
                swingValue = swingMax;
                swingStep = -swingStep;
            } else if (swingValue <= 0.0F) {
                swingValue = 0.0F;
                swingStep = -swingStep;
            }
        }
        Slider panel = sprites[0];
        if (panel.active) {
            int x = (int) panel.targetX;
            int y = (int) panel.targetY;
            setGraphics(graphics);
            graphics.drawImage(background, x, y, 20);
            int labelY = y + 6;
            // The two counts flank the panel centre: the left one is right-aligned 3 pixels before
            // it, the right one left-aligned 4 pixels after it.
            textFont.drawText(labelBytes[0], x + halfWidth - 3, labelY, 24, true, graphics, 0);
            textFont.drawText(labelBytes[1], x + halfWidth + 3 + 1, labelY, 20, true, graphics);
        }
        Slider strip = sprites[1];
        if (strip.active) {
            int x = (int) strip.targetX;
            int y = (int) strip.targetY;
            setGraphics(graphics);
            graphics.drawImage(numberStrip, x, y, 20);
            glyphFont.drawText(labelBytes[0], x + halfWidth2 - 3, y, 24, true, graphics, 0);
            glyphFont.drawText(labelBytes[1], x + halfWidth2 + 3 + 1, y, 20, true, graphics);
        }
        Slider gauge = sprites[2];
        if (gauge.active) {
            int x = (int) gauge.targetX;
            int y = (int) gauge.targetY;
            setGraphics(graphics);
            graphics.drawImage(loadIcon(43), x, y, 20);
            // The needle moves 0.37 pixels per percent, so 50 percent puts it 18 pixels from the
            // gauge's left edge.
            graphics.drawImage(loadIcon(44), x + (int) (percent * 0.37F), y + 18, 20);
        }
        Slider meter = sprites[3];
        if (meter.active) {
            int x = (int) meter.targetX;
            int y = (int) meter.targetY;
            setGraphics(graphics);
            graphics.drawImage(loadIcon(46), x + 5, y + 19, 20);
            // The boundary is the swing value scaled by 1.03, rounded, plus 4. At swingValue 100
            // it falls at 107 of the meter's 113 pixels.
            int split = (int) (swingValue * 1.03F + 0.5F) + 4;
            // Left of the boundary the image is drawn 113 pixels further left, and right of it at
            // x, so two parts of icon 45 share the meter.
            graphics.setClip(x, y, split, 28);
            graphics.drawImage(loadIcon(45), x - 113, y, 20);
            graphics.setClip(x + split, y, 113 - split, 28);
            graphics.drawImage(loadIcon(45), x, y, 20);
        }

        for (int i = 0; i <= 1; i++) {
            Slider box = sprites[i + 4];
            if (box.active) {
                int x = (int) box.targetX;
                // The box y is lowered by half its bottom margin. Anchor 6 then centres the icons
                // on that y.
                int y = (int) (box.targetY + box.bottomMargin / 2.0F);
                setGraphics(graphics);
                graphics.drawImage(loadIcon(48), x, y, 6);
                graphics.drawRegion(numberImages[i], 0, 0, numberW, numberH, numberOffsets[i], x + 19, y, 6);
                y -= 2;
                int labelX = x + numberW + 30;
                glyphFont.drawText(labelsRaw[i], labelX, y, 6, true, graphics, 1);
                glyphFont.drawText(captions[i], (int) (box.targetX + box.leftMargin / 2.0F), y, 3, true, graphics);
            }
        }
        // Cases 1 to 4 move until the text has left the bar. Cases 5 to 8 move until endTime.
        // Cases 0 and 9 only wait. Each then calls setupMovement to read the next opcode of the
        // clip's script.
        switch (trigger) {
            case 0:
                if (frameCount >= endTime) {
                    setupMovement();
                }
                break;
            case 1:
                if (textX > 317) {
                    setupMovement();
                    break;
                }
                textX += stepX;
                break;
            case 2:
                // Scrolling left ends once the text's right edge has passed x 3, the bar's left
                // end.
                if (textX + textWidth < 3) {
                    setupMovement();
                    break;
                }
                textX += stepX;
                break;
            case 3:
                if (textY > 237) {
                    setupMovement();
                    break;
                }
                textY += stepX;
                break;
            case 4:
                if (textY + 14 < 223) {
                    setupMovement();
                    break;
                }
                textY += stepX;
                break;
            case 5:
                if (frameCount > endTime) {
                    setupMovement();
                    break;
                }
                textX += stepX;
                break;
            case 6:
                if (frameCount > endTime) {
                    setupMovement();
                    break;
                }
                textX += stepX;
                break;
            case 7:
                if (frameCount > endTime) {
                    setupMovement();
                    break;
                }
                textY += stepX;
                break;
            case 8:
                if (frameCount > endTime) {
                    setupMovement();
                    break;
                }
                textY += stepX;
                break;
            case 9:
                if (endTime - frameCount <= 0) {
                    setupMovement();
                }
                break;
        }
        // Clipping to the 314 by 14 bar keeps ticker text from drawing outside it.
        graphics.setClip(3, 223, 314, 14);
        graphics.drawImage(barImage, 3, 223, 20);
        // During a blink (trigger 9) the text shows only in even blocks of period frames, as the
        // banner blink does.
        if ((trigger != 9 || ((endTime - frameCount) / period & 1) == 0) && currentClip != null) {
            textFont.drawText(currentClip, textX, textY, 20, true, graphics, 0);
        }
    }

    /**
     * Centres the chosen icon vertically in the EffectLayer view and starts a stageScripts row.
     * tileHeight rounds height / (2 * strips) half-up: a height of 40 with 3 strips gives 43 / 6 =
     * 7.
     */
    public final void showMessage(int spriteId, int stripCount, int stage) {
        this.spriteId = spriteId;
        Image image = loadIcon(this.spriteId);
        spriteWidth = image.getWidth();
        this.spriteHeight = image.getHeight();
        baseY = EffectLayer.viewY + (EffectLayer.viewHeight - this.spriteHeight >> 1);
        tileCount = stripCount;
        tileHeight = (this.spriteHeight + stripCount) / (stripCount + stripCount);
        script = stageScripts[stage];
        scriptPos = 0;
        nextStep();
    }

    /**
     * Switches a running banner to the slide-out-only script. It does nothing when idle (-1) or
     * already sliding out (3).
     */
    public final void resetSequence() {
        if (opcode != -1 && opcode != 3) {
            script = stageScripts[1];
            scriptPos = 0;
            nextStep();
        }
    }

    private void drawFrame() {
        setGraphics(graphics);
        graphics.drawImage(loadIcon(spriteId), scrollLeft, baseY, 20);
    }

    // Alternate strips come from the left and right copies until they meet.
    private void drawTiles() {
        Image image = loadIcon(spriteId);
        int leftY = baseY;
        int stride = tileHeight + tileHeight;
        int i = 0;
        while (i < tileCount) {
            graphics.setClip(0, leftY, 320, tileHeight);
            graphics.drawImage(image, scrollLeft, baseY, 20);
            i++;
            leftY += stride;
        }
        int rightY = baseY + tileHeight;
        int remaining = tileCount - 1;
        while (remaining > 0) {
            graphics.setClip(0, rightY, 320, tileHeight);
            graphics.drawImage(image, scrollRight, baseY, 20);
            remaining--;
            rightY += stride;
        }
        graphics.setClip(0, rightY, 320, 240 - rightY);
        graphics.drawImage(image, scrollRight, baseY, 20);
    }

    private void nextStep() {
        // Reads one opcode and its arguments, advancing scriptPos past them. Any opcode without a
        // case, such as the -1 end marker, ends the script.
        opcode = script[scriptPos++];
        switch (opcode) {
            case 0:
                scrollStep = script[scriptPos++];
                int x = 320 - spriteWidth >> 1;
                // Rounds the distance to the off-screen start up to a multiple of the step. With
                // width 100 and step 37: x = 110, offset = 246 / 37 * 37 = 222, so the copies
                // start at -112 and 332 and meet at 110 after 6 frames.
                int offset = (x + spriteWidth + scrollStep - 1) / scrollStep * scrollStep;
                scrollLeft = x - offset;
                scrollRight = x + offset;
                return;
            case 1:
                waitUntil = frameCount + script[scriptPos++];
                return;
            case 2:
                waitUntil = frameCount + script[scriptPos++];
                interval = script[scriptPos++];
                return;
            case 3:
                // The slide-out continues from where the copies stopped, normally both at the
                // centred x.
                scrollStep = script[scriptPos++];
                return;
        }
        script = null;
        System.gc();
    }

    /**
     * Builds the player name, a space, the minute and an apostrophe, with text 34 appended when
     * flip is set.
     */
    public static byte[] buildLabel(Letter message, int progress, boolean flip) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(textOf(message.name));
        buffer.append(" " + progress);
        buffer.append("'");
        if (flip) {
            buffer.append(textOf(loadText(34)));
        }
        return toBytes(buffer.toString());
    }

    public final void show(byte[] clip, int movement, int priority) {
        // Lower priority values win: a clip is accepted only if its priority is no greater than
        // that of the playback in progress, and minPriority is reset to the maximum once the
        // queue runs dry.
        if (minPriority >= priority) {
            minPriority = priority;
            singleClip[0] = clip;
            // The movement becomes the single index into trackData for this one-clip playback.
            shortBuf[0] = (short) movement;
            startPlayback(singleClip, shortBuf);
        }
    }

    /**
     * indexes must have one trackData row per clip, since playNext reads them in step.
     */
    public final void queueClips(byte[][] clips, short[] indexes, int priority) {
        if (minPriority >= priority) {
            minPriority = priority;
            startPlayback(clips, indexes);
        }
    }

    public final void post(byte[] clip) {
        // Clips arriving within 9 frames of the last playback start are dropped. Others play with
        // movement row 1 at priority 20.
        if (frameCount >= nextTime + 9) {
            show(clip, 1, 20);
        }
    }

    /**
     * Replaces whatever is playing, from the first clip of the new set, and records the start
     * frame for post.
     */
    private void startPlayback(byte[][] clips, short[] indexes) {
        if (game.stage != 33) {
            queuedClips = clips;
            clipIndexes = indexes;
            clipIdx = 0;
            playNext();
            nextTime = frameCount;
        }
    }

    /**
     * Plays queued clips in order, each with the movement script chosen by its index into
     * trackData; after the last one all queue state and the shown clip are cleared so any new clip
     * is accepted.
     */
    private void playNext() {
        if (clipIdx < queuedClips.length) {
            currentClip = queuedClips[clipIdx];
            textWidth = textFont.textWidth(currentClip);
            // clipIdx is advanced here, so the next playNext call moves on to the following clip.
            triggerArgs = trackData[clipIndexes[clipIdx++]];
            argPos = 0;
            setupMovement();
            return;
        }
        queuedClips = null;
        clipIndexes = null;
        triggerArgs = null;
        currentClip = null;
        minPriority = Integer.MAX_VALUE;
    }

    /**
     * Takes the next opcode from the clip's script, sets the text's start position and step, and
     * consumes the opcode's arguments. Any opcode without a case, such as -1, moves on to the next
     * clip.
     */
    private void setupMovement() {
        trigger = triggerArgs[argPos++];
        switch (trigger) {
            case 0:
                textX = 320 - textWidth >> 1;
                textY = 223;
                endTime = frameCount + triggerArgs[argPos++] + 1;
                return;
            case 1:
                textX = 3 - textWidth;
                textY = 223;
                stepX = triggerArgs[argPos++];
                return;
            case 2:
                textX = 317;
                textY = 223;
                stepX = -triggerArgs[argPos++];
                return;
            case 3:
                textX = 320 - textWidth >> 1;
                textY = 209;
                stepX = triggerArgs[argPos++];
                return;
            case 4:
                textX = 320 - textWidth >> 1;
                textY = 251;
                stepX = -triggerArgs[argPos++];
                return;
            case 5:
                textX = 320 - textWidth >> 1;
                textY = 223;
                stepX = -triggerArgs[argPos++];
                // Slides in from the right edge to the centre. With textWidth 100 and step 4:
                // textX = 110, 207 / 4 = 51 frames, and the start is 110 + 204 = 314.
                endTime = (317 - textX) / -stepX;
                textX -= stepX * endTime;
                endTime += frameCount;
                return;
            case 6:
                textX = 320 - textWidth >> 1;
                textY = 223;
                stepX = triggerArgs[argPos++];
                // Mirrors case 5: the start is set left of the centre by a whole number of steps,
                // so the text moves right and comes to rest at about the centre.
                endTime = (3 - textWidth - textX) / -stepX;
                textX -= stepX * endTime;
                endTime += frameCount;
                return;
            case 7:
                textX = 320 - textWidth >> 1;
                textY = 223;
                stepX = triggerArgs[argPos++];
                // With step 1 this gives 14 frames, starting at y 209 and moving down to rest at
                // 223.
                endTime = (209 - textY) / -stepX;
                textY -= stepX * endTime;
                endTime += frameCount;
                return;
            case 8:
                textX = 320 - textWidth >> 1;
                textY = 223;
                stepX = -triggerArgs[argPos++];
                // Starts 14 steps-worth below 223 (y 237 for step 1) and moves up to rest at 223.
                endTime = (237 - textY) / -stepX;
                textY -= stepX * endTime;
                endTime += frameCount;
                return;
            case 9:
                textX = 320 - textWidth >> 1;
                textY = 223;
                endTime = frameCount + triggerArgs[argPos++] + 1;
                period = triggerArgs[argPos++];
                return;
        }
        playNext();
    }

    /**
     * Slides out the current group's sprites and positions the new group's, each with a randomly
     * chosen row. Group 3 owns no sprites, so leaving it only slides in and entering it only
     * slides out. Entering group 2 resets the gauge to 50 percent.
     */
    public final void setMode(int newSlot) {
        if (selected != newSlot) {
            int oldSlot = selected;
            int[] exits = optionsB[random(optionsB.length)][oldSlot];
            switch (oldSlot) {
                case 0:
                    sprites[0].slideFrom(1, exits[0]);
                    break;
                case 1:
                    sprites[1].slideFrom(1, exits[0]);
                    break;
                case 2:
                    sprites[2].slideFrom(1, exits[0]);
                    sprites[3].slideFrom(1, exits[1]);
                    break;
                case 4:
                    sprites[4].slideFrom(1, exits[0]);
                    break;
                case 5:
                    sprites[5].slideFrom(1, exits[0]);
                    break;
            }
            int[] entries = optionsA[random(optionsA.length)][newSlot];
            switch (newSlot) {
                case 0:
                    sprites[0].setPosition(entries[0]);
                    break;
                case 1:
                    sprites[1].setPosition(entries[0]);
                    break;
                case 2:
                    sprites[2].setPosition(entries[0]);
                    sprites[3].setPosition(entries[1]);
                    percent = 50.0F;
                    break;
                case 4:
                    sprites[4].setPosition(entries[0]);
                    break;
                case 5:
                    sprites[5].setPosition(entries[0]);
                    break;
            }
            selected = newSlot;
        }
    }

    /**
     * Creates a sway effect at track's position, reads its parameters from effectParams, and
     * registers it with the layer and with the layer's pass 0. While it sways, update derives the
     * gauge percent from it.
     */
    public final void attachEffect(int kind, float x, float y) {
        // Effect parameters come from effectParams by row; kind must be 0 to 3.
        effect = new Effect(track.posX, track.posY, track.posZ, effectParams[kind][0], effectParams[kind][1], 6, -66048, -110592, 1073741824, x, y);
        effects.getPass(0).add(effect);
        effects.add(effect);
    }

    /**
     * Removes the effect from both places it was added and clears the field, so update stops
     * reading it. The effect must have been attached first.
     */
    public final void detachEffect() {
        effects.getPass(0).remove(effect);
        effects.remove(effect);
        effect = null;
    }
}
