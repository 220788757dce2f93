import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ProgressScreen extends Drawable {
    private GameContext game;
    private Car track;
    private Lane[] lanes;
    private EffectLayer effects;
    Image[] leftIcons;
    boolean scoreVisible;
    private int captionX = 304;
    private int captionY = 3;
    byte[] caption;
    byte[][] labelBytes = new byte[2][];
    private static final int[][][] optionsA = {
            {{3}, {2}, {0, 1}, null, {3}, {3}},
            {{3}, {2}, {3, 3}, null, {3}, {3}},
            {{3}, {0}, {3, 1}, null, {3}, {3}}
    };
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
    private short opcode;
    private short[] script;
    private int scriptPos;
    private int spriteId;
    private int spriteWidth;
    private int spriteHeight;
    private int tileCount;
    private int tileHeight;
    private int scrollLeft;
    private int scrollRight;
    private int baseY;
    private int scrollStep;
    private int waitUntil;
    private int interval;
    private Slider[] sprites = new Slider[6];
    private int selected = 3;
    private int[][] rowOrder = {
            {1, 2, 3, 4, 5}, {0, 2, 3, 4, 5}, {0, 1, 4, 5},
            {2, 3, 0, 1, 4, 5}, {2, 3, 0, 1}, {2, 3, 0, 1}
    };
    private Image background;
    private int halfWidth;
    Image[] frames;
    private Vector[] pending = {new Vector<>(), new Vector<>()};
    byte[][][] clips = new byte[2][][];
    private Image numberStrip;
    private int halfWidth2;
    float swingValue;
    float percent;
    private float swingMax;
    private float swingStep;
    private boolean swinging;
    private Image[] numberImages;
    private int numberW;
    private int numberH;
    private static int[] numberOffsets = {0, 3};
    private byte[][] labelsRaw = {loadText(97), loadText(96)};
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
    private byte[][] singleClip = new byte[1][];
    private byte[] currentClip;
    private short[] clipIndexes;
    private int clipIdx;
    private short[] shortBuf = new short[1];
    private int minPriority;
    private short trigger;
    private int nextTime;
    private short[] triggerArgs;
    private int argPos;
    private int textX;
    private int textY;
    private int textWidth;
    private int stepX;
    private int endTime;
    private int period;
    boolean visible = true;
    private int countdown;
    private int target;
    private Image barImage;
    Effect effect;
    private static short[][] effectParams = {
            {600, 16}, {500, 13}, {430, 12}, {600, 13}
    };

    public final void refreshLabels() {
        labelBytes[0] = toBytes("" + lanes[0].stats.goals);
        labelBytes[1] = toBytes("" + lanes[1].stats.goals);
    }

    public final void queueEntry(Actor actor, boolean flip) {
        Lane lane = actor.game;
        int index = lane.teamIndex;
        // A flipped entry is credited to the paired lane, and its index is flipped to match.
        if (flip) {
            index ^= 1;
            lane = lane.pairLane;
        }
        // Only the first ten entries per lane get a label kept for display, but the tally keeps
        // counting past ten.
        if (lane.stats.goals < 10) {
            byte[] bs = buildLabel(actor.profile, game.progress, flip);
            pending[index].addElement(bs);
            // The array is rebuilt from the vector on each add so clips[index] always holds every
            // pending label in order.
            clips[index] = new byte[pending[index].size()][];
            pending[index].copyInto(clips[index]);
        }
        lane.stats.goals++;
        refreshLabels();
    }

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
        captions[0] = concat(toBytes("" + actor.profile.slot + " "), actor.profile.text);
    }

    public final void updateRightCaption(Actor actor) {
        captions[1] = concat(toBytes("" + actor.profile.slot + " "), actor.profile.text);
    }

    public ProgressScreen(GameContext game, Image[] leftIcons, Image[] frames) {
        this.leftIcons = leftIcons;
        this.frames = frames;
        this.game = game;
        effects = this.game.engine;
        track = this.game.world;
        lanes = this.game.racers;
        opcode = -1;
        if (this.game.stage != 33) {
            Image image;
            int width = (image = loadIcon(48)).getWidth();
            image.getHeight();
            int rowHeight = panelHeight;
            halfWidth = width >> 1;
            Chromosome chromosomeA = lanes[0].squad;
            Chromosome chromosomeB = lanes[1].squad;
            Image image1;
            (image1 = loadIcon(49)).getWidth();
            ImageBuilder builder;
            Painter painter;
            (painter = (builder = ImageBuilder.create(width, rowHeight, 0)).getPainter()).drawImage(image, 0, 5, 20);
            painter.drawImage(leftIcons[0], 3, 0, 20);
            painter.drawImage(leftIcons[1], width - 3, 0, 24);
            painter.drawImage(image1, halfWidth, 5, 17);
            glyphFont.drawText(chromosomeA.genes, 3 + iconWidth + 4, 7, 20, false, painter, 1);
            glyphFont.drawText(chromosomeB.genes, width - 3 - iconWidth - 4, 7, 24, false, painter, 1);
            background = builder.toImage();
            releaseImages(48, 49);
            int i = 320 - width >> 1;
            sprites[0] = new Slider(i, 220 - rowHeight, width, rowHeight);
            Image image2;
            int width2 = (image2 = loadIcon(47)).getWidth();
            int height = image2.getHeight();
            halfWidth2 = width2 >> 1;
            ImageBuilder builder1;
            Painter painter1;
            (painter1 = (builder1 = ImageBuilder.create(width2, height, 0)).getPainter()).drawImage(image2, 0, 0, 20);
            glyphFont.drawText(chromosomeA.genes, halfWidth2 - 30, 0, 24, false, painter1, 1);
            glyphFont.drawText(chromosomeB.genes, halfWidth2 + 30, 0, 20, false, painter1);
            numberStrip = builder1.toImage();
            drawFrame(47);
            sprites[1] = new Slider(9.0F, 5.0F, width2, height);
            refreshLabels();
            sprites[2] = new Slider(39.0F, 169.0F, 51.0F, 51.0F);
            sprites[3] = new Slider(152.0F, 192.0F, 113.0F, 28.0F);
            numberImages = new Image[]{loadIcon(41), loadIcon(41)};
            numberW = numberImages[0].getWidth();
            numberH = numberImages[0].getHeight();
            int i1 = numberImages[0].getHeight() + 2;
            for (int i2 = 4; i2 <= 5; i2++) {
                sprites[i2] = new Slider(i, 220 - i1 - 2, width, i1);
            }
            ProgressScreen self = this;
            barImage = ImageBuilder.create(314, 14, Integer.MIN_VALUE).toImage();
            self.minPriority = Integer.MAX_VALUE;
            self.trigger = -1;
        }
    }

    public final void update() {
        if (visible) {
            Actor actor;
            if ((actor = game.playerRacer.focusTarget) != null) {
                target = game.order[actor.slotIndex];
                countdown = 5;
            }
            // The position tick is drawn only while the bottom panel is hidden, for five updates
            // after a focus target appears.
            if (countdown > 0 && (sprites[0] == null || !sprites[0].active)) {
                GameContext.tick(target, 7, 171, graphics);
                countdown--;
            }
        }
        if (scoreVisible) {
            byte[] bs = toBytes(game.progress + "'");
            textFont.drawText(bs, captionX, captionY, 24, false, graphics);
            if (caption != null) {
                glyphFont.drawText(caption, captionX, captionY + 1 + 14 + 1, 24, false, graphics, 0);
            }
        }
        switch (opcode) {
            case 0:
                scrollLeft += scrollStep;
                scrollRight -= scrollStep;
                // Equality only holds because nextStep rounded the start offset to a multiple of
                // scrollStep; a step that is not honoured there would make the copies cross and
                // never stop.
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
                int i;
                if ((i = waitUntil - frameCount) < 0) {
                    drawFrame();
                    nextStep();
                    break;
                } else {
                    // Blinks by drawing only on even halves of the remaining ticks; with period 5
                    // the banner shows for 5 ticks, hides for 5, and so on.
                    if ((i / interval & 1) == 0) {
                        drawFrame();
                    }
                    break;
                }
            case 3:
                scrollLeft += scrollStep;
                scrollRight -= scrollStep;
                if (scrollLeft > 320) {
                    nextStep();
                    break;
                }
                drawTiles();
                break;
        }
        // Stage 33 builds no sprites in the constructor, so everything below that touches them
        // must be skipped.
        if (game.stage == 33) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            Slider sprite;
            if ((sprite = sprites[i]).tween != null) {
                Animator animator;
                if (!(animator = sprite.tween).finished) {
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
                        animator.slider.targetX = animator.startX;
                        animator.slider.targetY = animator.startY;
                    }
                }
                if (sprite.tween.finished) {
                    sprite.paused = true;
                    sprite.tween = null;
                }
                sprite.done = true;
            }
        }
        int[] is;
        // Walks the slots listed for the selected view in reverse and hides every sprite whose
        // tween has finished.
        for (int i = (is = rowOrder[selected]).length - 1; i >= 0; i--) {
            int i1 = is[i];
            Slider sprite;
            if (sprites[i1].paused && (sprite = sprites[i1]).paused) {
                sprite.active = false;
                sprite.paused = false;
            }
        }
        Slider sprite;
        if ((sprite = sprites[1]).active && sprite.done) {
            sprite.done = false;
        }
        if (effect != null && effect.swaying) {
            // Maps the effect value onto 0 to 100 percent of its range; a range where max equals
            // min would divide by zero.
            percent = (effect.swing - effect.swayMin) * 100.0F / (effect.swayMax - effect.swayMin);
        }
        if (swinging) {
            swingValue += swingStep;
            // Bounces swingValue between 0 and swingMax by reversing the step at each end.
            if (swingValue >= swingMax) {
                swingValue = swingMax;
                swingStep = -swingStep;
            } else if (swingValue <= 0.0F) {
                swingValue = 0.0F;
                swingStep = -swingStep;
            }
        }
        Slider sprite0;
        if ((sprite0 = sprites[0]).active) {
            int i = (int) sprite0.targetX;
            int i1 = (int) sprite0.targetY;
            setGraphics(graphics);
            graphics.drawImage(background, i, i1, 20);
            int i2 = i1 + 6;
            textFont.drawText(labelBytes[0], i + halfWidth - 3, i2, 24, true, graphics, 0);
            textFont.drawText(labelBytes[1], i + halfWidth + 3 + 1, i2, 20, true, graphics);
        }
        Slider sprite1;
        if ((sprite1 = sprites[1]).active) {
            int i = (int) sprite1.targetX;
            int i1 = (int) sprite1.targetY;
            setGraphics(graphics);
            graphics.drawImage(numberStrip, i, i1, 20);
            int i2 = i1;
            glyphFont.drawText(labelBytes[0], i + halfWidth2 - 3, i2, 24, true, graphics, 0);
            glyphFont.drawText(labelBytes[1], i + halfWidth2 + 3 + 1, i2, 20, true, graphics);
        }
        Slider sprite2;
        if ((sprite2 = sprites[2]).active) {
            int i = (int) sprite2.targetX;
            int i1 = (int) sprite2.targetY;
            setGraphics(graphics);
            graphics.drawImage(loadIcon(43), i, i1, 20);
            // Needle travel is percent times 0.37, so 0 to 100 percent moves it 37 pixels across
            // the gauge.
            graphics.drawImage(loadIcon(44), i + (int) (percent * 0.37F), i1 + 18, 20);
        }
        Slider sprite3;
        if ((sprite3 = sprites[3]).active) {
            int i = (int) sprite3.targetX;
            int i1 = (int) sprite3.targetY;
            setGraphics(graphics);
            graphics.drawImage(loadIcon(46), i + 5, i1 + 19, 20);
            // The split point of the bar grows with swingValue, offset by 4 pixels; the two clip
            // regions together always cover the 113 pixel width.
            int i2 = (int) (swingValue * 1.03F + 0.5F) + 4;
            graphics.setClip(i, i1, i2, 28);
            graphics.drawImage(loadIcon(45), i - 113, i1, 20);
            graphics.setClip(i + i2, i1, 113 - i2, 28);
            graphics.drawImage(loadIcon(45), i, i1, 20);
        }

        for (int i = 0; i <= 1; i++) {
            Slider sprite5;
            if ((sprite5 = sprites[i + 4]).active) {
                int i1 = (int) sprite5.targetX;
                int i2 = (int) (sprite5.targetY + sprite5.bottomMargin / 2.0F);
                setGraphics(graphics);
                graphics.drawImage(loadIcon(48), i1, i2, 6);
                graphics.drawRegion(numberImages[i], 0, 0, numberW, numberH, numberOffsets[i], i1 + 19, i2, 6);
                i2 -= 2;
                int i3 = i1 + numberW + 30;
                glyphFont.drawText(labelsRaw[i], i3, i2, 6, true, graphics, 1);
                glyphFont.drawText(captions[i], (int) (sprite5.targetX + sprite5.leftMargin / 2.0F), i2, 3, true, graphics);
            }
        }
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
        // All ticker text is clipped to the 314 by 14 bar so entries sliding in from outside stay
        // hidden until they cross into it.
        graphics.setClip(3, 223, 314, 14);
        graphics.drawImage(barImage, 3, 223, 20);
        // Blinking clips, opcode 9, are drawn only on even periods of the remaining time; other
        // clips are drawn every tick while one is loaded.
        if ((trigger != 9 || ((endTime - frameCount) / period & 1) == 0) && currentClip != null) {
            textFont.drawText(currentClip, textX, textY, 20, true, graphics, 0);
        }
    }

    public final void showMessage(int spriteId, int spriteHeight, int stage) {
        this.spriteId = spriteId;
        Image image = loadIcon(this.spriteId);
        spriteWidth = image.getWidth();
        this.spriteHeight = image.getHeight();
        baseY = EffectLayer.viewY + (EffectLayer.viewHeight - this.spriteHeight >> 1);
        tileCount = spriteHeight;
        // Strip height is the sprite height divided by twice the count, rounded to nearest; a 60
        // pixel sprite with 4 strips gives (60+4)/8 = 8, so each pair of strips covers 16 pixels.
        tileHeight = (this.spriteHeight + spriteHeight) / (spriteHeight + spriteHeight);
        script = stageScripts[stage];
        scriptPos = 0;
        nextStep();
    }

    public final void resetSequence() {
        // Only a banner that is on screen and not already sliding out is switched to the slide out
        // script; a finished or absent banner is left alone.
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
        int k = baseY;
        // Left copy strips sit at even positions, right copy strips at odd positions, so the
        // stride between strips of one copy is two strip heights.
        int i = tileHeight + tileHeight;
        int i1 = 0;
        while (i1 < tileCount) {
            graphics.setClip(0, k, 320, tileHeight);
            graphics.drawImage(image, scrollLeft, baseY, 20);
            i1++;
            k += i;
        }
        int i2 = baseY + tileHeight;
        int i3 = tileCount - 1;
        while (i3 > 0) {
            graphics.setClip(0, i2, 320, tileHeight);
            graphics.drawImage(image, scrollRight, baseY, 20);
            i3--;
            i2 += i;
        }
        // The last right strip is clipped to the bottom of the 240 pixel screen so any rounding
        // remainder of the sprite height is still drawn.
        graphics.setClip(0, i2, 320, 240 - i2);
        graphics.drawImage(image, scrollRight, baseY, 20);
    }

    /**
     * Reads one opcode and its arguments from the banner script; any opcode outside 0 to 3,
     * including the -1 terminator, ends the script and leaves opcode at that value so update draws
     * nothing.
     */
    private void nextStep() {
        opcode = script[scriptPos++];
        switch (opcode) {
            case 0:
                scrollStep = script[scriptPos++];
                int i;
                // Starting offset is the distance from centre to the right screen edge, rounded up
                // to a multiple of the step, so that scrollLeft and scrollRight meet exactly at
                // the centre; with width 100 and step 37, centre 110 gives 210 rounded to 222, so
                // the strips start at -112 and 332 and meet after six steps.
                int i1 = ((i = 320 - spriteWidth >> 1) + spriteWidth + scrollStep - 1) / scrollStep * scrollStep;
                scrollLeft = i - i1;
                scrollRight = i + i1;
                return;
            case 1:
                waitUntil = frameCount + script[scriptPos++];
                return;
            case 2:
                waitUntil = frameCount + script[scriptPos++];
                interval = script[scriptPos++];
                return;
            case 3:
                scrollStep = script[scriptPos++];
                return;
        }
        script = null;
        System.gc();
    }

    public static byte[] buildLabel(Letter message, int progress, boolean flip) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(textOf(message.text));
        buffer.append(" " + progress);
        buffer.append("'");
        if (flip) {
            buffer.append(textOf(loadText(34)));
        }
        return toBytes(buffer.toString());
    }

    public final void show(byte[] clip, int priority, int time) {
        // Lower time values win: a clip is accepted only if its time is no greater than that of
        // the playback in progress, and minPriority is reset to the maximum once the queue runs
        // dry.
        if (minPriority >= time) {
            minPriority = time;
            singleClip[0] = clip;
            shortBuf[0] = (short) priority;
            startPlayback(singleClip, shortBuf);
        }
    }

    public final void queueClips(byte[][] clips, short[] indexes, int time) {
        if (minPriority >= time) {
            minPriority = time;
            startPlayback(clips, indexes);
        }
    }

    public final void post(byte[] clip) {
        // Gives the ticker at least nine ticks after the last playback start before this low
        // priority clip may replace it.
        if (frameCount >= nextTime + 9) {
            show(clip, 1, 20);
        }
    }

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
     * Reads the next movement opcode from the clip's trackData script; -1 or any unknown value
     * moves on to the next queued clip.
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
                // Runs the slide in reverse: starts the text at the right edge by computing how
                // many ticks it takes to reach the centre, so endTime marks arrival at the centre
                // position.
                endTime = (317 - textX) / -stepX;
                textX -= stepX * endTime;
                endTime += frameCount;
                return;
            case 6:
                textX = 320 - textWidth >> 1;
                textY = 223;
                stepX = triggerArgs[argPos++];
                // Same back-computation for entering from the left, so the text stops centred when
                // endTime passes.
                endTime = (3 - textWidth - textX) / -stepX;
                textX -= stepX * endTime;
                endTime += frameCount;
                return;
            case 7:
                textX = 320 - textWidth >> 1;
                textY = 223;
                stepX = triggerArgs[argPos++];
                // Vertical variant: the text starts at row 209 and moves down to the bar row 223
                // by endTime.
                endTime = (209 - textY) / -stepX;
                textY -= stepX * endTime;
                endTime += frameCount;
                return;
            case 8:
                textX = 320 - textWidth >> 1;
                textY = 223;
                stepX = -triggerArgs[argPos++];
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

    public final void setMode(int newSlot) {
        if (selected != newSlot) {
            int oldSlot = selected;
            ProgressScreen self = this;
            // The outgoing view's sprites take an exit state chosen at random from optionsB, the
            // incoming ones an entry position from optionsA; slot 3 has a null row and is never
            // used as a target here.
            int[] is = optionsB[random(optionsB.length)][oldSlot];
            switch (oldSlot) {
                case 0:
                    self.sprites[0].applyState(1, is[0]);
                    break;
                case 1:
                    self.sprites[1].applyState(1, is[0]);
                    break;
                case 2:
                    self.sprites[2].applyState(1, is[0]);
                    self.sprites[3].applyState(1, is[1]);
                    break;
                case 4:
                    self.sprites[4].applyState(1, is[0]);
                    break;
                case 5:
                    self.sprites[5].applyState(1, is[0]);
                    break;
            }
            self = this;
            int[] is1 = optionsA[random(optionsA.length)][newSlot];
            switch (newSlot) {
                case 0:
                    self.sprites[0].setPosition(is1[0]);
                    break;
                case 1:
                    self.sprites[1].setPosition(is1[0]);
                    break;
                case 2:
                    self.sprites[2].setPosition(is1[0]);
                    self.sprites[3].setPosition(is1[1]);
                    // Entering the gauge view resets the needle to the middle.
                    self.percent = 50.0F;
                    break;
                case 4:
                    self.sprites[4].setPosition(is1[0]);
                    break;
                case 5:
                    self.sprites[5].setPosition(is1[0]);
                    break;
            }
            self.selected = newSlot;
        }
    }

    public final void attachEffect(int i, float x, float y) {
        // Effect parameters come from effectParams by row; i must be 0 to 3.
        effect = new Effect(track.posX, track.posY, track.posZ, effectParams[i][0], effectParams[i][1], 6, -66048, -110592, 1073741824, x, y);
        effects.getLayer(0).add(effect);
        effects.add(effect);
    }

    /**
     * Removes the effect from both the layer and the world list it was added to in attachEffect.
     */
    public final void detachEffect() {
        effects.getLayer(0).remove(effect);
        effects.remove(effect);
        effect = null;
    }
}
