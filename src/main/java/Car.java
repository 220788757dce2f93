/*
 * Moves a body along trajectory segments built from a sample table and keeps it inside a set of
 * limits. launch starts a segment from a heading, an elevation and a speed. Each tick advances one
 * step through integrateStep, which turns the samples into horizontal and vertical offsets from a
 * base point and restarts the segment whenever the height drops below zero. update compares the
 * current position with the prev values it stored at its own end last time. It tests both z ends,
 * the x and z outer walls and decays spin into the heading. simulateFrames predicts seven steps
 * ahead and then restores every field it touched.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Car extends Body implements Steerable {

    /**
     * One row of five entries, matching the five values of pointIndex (0 to 4) that update derives
     * from steerAngle / 36.
     */
    private static short[][] indexTable = new short[][]{{0, 1, 2, 3, 4}};
    private static short[][] offsetTable = new short[][]{{1024, 2048, 3072, 4096, 5120}};

    private GameContext game;
    private Goal[] signals;
    private Body ghost;
    /**
     * True from launch until stop; tick, moveBy and applyDelta only move the trajectory while it
     * is set.
     */
    boolean moving;
    /**
     * Position at the end of the last update; every crossing test compares it with the current
     * position, so placeAt sets both to the same point to avoid a false crossing.
     */
    float prevX;
    private float prevY;
    float prevZ;
    /**
     * Time-like parameter of the current segment: 0.6060606 after launch or a re-launch, 0 after a
     * ground bounce, and 0.6060606 more per step; the -196 * swayPhase term in integrateStep
     * lowers the height in proportion to it.
     */
    private float swayPhase;
    /**
     * Index into samples for the next step; a ground bounce sets it to -1 so the increment that
     * follows brings it back to 0.
     */
    private int sampleIndex;
    private float sample;
    private float sampleComplement;
    /**
     * Starting components of the current segment, horizontal along the heading and vertical.
     */
    private float dirX;
    private float dirY;
    /**
     * Cap on dirY after a ground bounce; each bounce sets it to 80% of the new dirY, so later
     * bounces cannot start higher.
     */
    private float maxTilt;
    /**
     * Displacement of the last step, horizontal along the heading and vertical; speed is its
     * length.
     */
    private float velX;
    private float velY;
    float speed;
    /**
     * Total horizontal and vertical offset of the current segment from base.
     */
    private float dxAccum;
    private float dyAccum;
    /**
     * Minus the height of base at the start of the segment, so dyAccum below it means the absolute
     * height has gone below zero.
     */
    private float negLaneY;
    /**
     * Cosine and sine of heading, refreshed only by setHeading and used to turn the horizontal
     * offset into x and z.
     */
    float cosAngle;
    float sinAngle;
    private int frameCount;
    /**
     * Start point of the current segment; each step rebuilds pos as base plus the offsets turned
     * by the heading.
     */
    private float baseX;
    private float baseY;
    private float baseZ;
    /**
     * Degrees added to heading per update; spinRate is added into spin before each decay.
     */
    float spin;
    float spinRate;
    /**
     * Kept in 0..179 and divided by 36 to choose the sprite point.
     */
    private int steerAngle;
    /**
     * Set by tick and placeAt; simulateFrames only recomputes the trail while it is set, and
     * clears it.
     */
    private boolean needsUpdate;
    float[] trailX;
    float[] trailY;
    float[] trailZ;
    boolean crashed;
    Actor holder;
    Actor lastToucher;
    Actor currentTarget;
    int targetSide;
    int laneIndex;

    private static float[] samples;
    private static int sampleCount;
    /**
     * Code of the last crossing at each z end (index 0 for the negative end), or -1; handleZone
     * compares a new code with it.
     */
    private int[] zoneCodes = new int[]{-1, -1};
    /**
     * Set when a crossing at a z end leads to applyWallBounce; while set, later updates beyond
     * that limit keep calling applyWallBounce instead of guardZone. Shared by both ends, and
     * cleared once an update finds the body back on the near side of the limit it was beyond.
     */
    private boolean wasStuck;
    /**
     * Cleared when an outer wall is crossed above height 100; isVisible and drawShadow then treat
     * the body as gone.
     */
    private boolean inRange = true;
    /**
     * Set by a ground bounce or any re-launch; update consumes it to apply the stronger spin
     * damping once.
     */
    private boolean justBounced;

    public Car(GameContext game) {
        super(7, 16.0F, 5);
        ghost = new Body(8, 0.0F, 1);
        ghost.sprite = new Sprite(this, 1, Sprite.volumeTable, Sprite.pitchTable, false, false);
        this.game = game;
        signals = this.game.stadium.goalMarkers;
        sprite = new Sprite(this, 1, indexTable, offsetTable, false, false);
        trailX = new float[7];
        trailY = new float[7];
        trailZ = new float[7];
    }

    /**
     * Must run before launch, tick or simulateFrames move anything, since every step reads
     * samples; the table length bounds how many steps a segment can take.
     */
    public static void loadSamples() throws IOException {
        samples = (float[]) readArray(0, 3, new DataInputStream(openStream("shot.bin")));
        sampleCount = samples.length;
    }

    /**
     * sampleCount keeps its old value, so loadSamples has to run again before the next launch.
     */
    public static void releaseSamples() {
        samples = null;
    }

    /**
     * Resets to a still body at the given point: prev equals pos so the next update sees no
     * crossing, zone codes and flags are cleared, and needsUpdate makes the next simulateFrames
     * refill the trail.
     */
    public final void placeAt(float x, float y, float z) {
        stop();
        prevX = x;
        posX = x;
        prevY = y;
        posY = y;
        prevZ = z;
        posZ = z;
        zoneCodes[0] = -1;
        zoneCodes[1] = -1;
        justBounced = false;
        needsUpdate = true;
        crashed = false;
        inRange = true;
        active = true;
        holder = null;
        lastToucher = null;
        currentTarget = null;
        targetSide = -1;
        wasStuck = false;
    }

    /**
     * Moves only the current position; prev stays, so the next update tests the jump as a
     * crossing, and while moving the next step rebuilds pos from base and overwrites this.
     */
    public final void setPosition(float x, float y, float z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    /**
     * Shifting base too keeps a moving trajectory offset by the same amount, because integrateStep
     * rebuilds pos from base on each step.
     */
    public final void moveBy(float dx, float dz) {
        posX += dx;
        posZ += dz;
        if (moving) {
            baseX += dx;
            baseZ += dz;
        }
    }

    public final Actor getTarget() {
        if (holder != null) {
            return holder;
        }
        return lastToucher;
    }

    /**
     * radiusSq is the squared radius; e.g. a point 3, 4, 0 away passes with radiusSq 25.
     */
    public final boolean isWithin(float x, float y, float z, float radiusSq) {
        float dx = x - posX;
        float dy = y - posY;
        float dz = z - posZ;
        return dx * dx + dy * dy + dz * dz <= radiusSq;
    }

    /**
     * heading is in degrees for setHeading and angle is the elevation in degrees; launchSpeed
     * splits into dirX along the heading and dirY upward.
     */
    public final void launch(float heading, float angle, float launchSpeed, float spinInput, Actor target, int side) {
        lastToucher = target;
        targetSide = side;
        setHeading(heading);
        float rad = angle * 0.017453292f;
        dirX = (float) Math.cos(rad) * launchSpeed;
        dirY = (float) Math.sin(rad) * launchSpeed;
        // No cap until the first ground bounce sets one.
        maxTilt = Float.MAX_VALUE;
        float magnitude = Math.abs(spinInput);
        // The speed factor caps at 1 from about speed 223.6; e.g. speed 100 and spinInput 10 give
        // (0.2 * 10 + 10) * 0.012 = 0.144.
        spin = (Math.min(launchSpeed * launchSpeed * 2.0E-5f, 1.0f) * magnitude + magnitude) * 0.012f;
        if (spinInput < 0.0f) {
            spin = -spin;
        }
        // With the numbers above, 100 * 0.144 * 0.0014 = 0.02016.
        spinRate = launchSpeed * spin * 0.0014f;
        baseX = posX;
        baseY = posY;
        baseZ = posZ;
        // Ground lies at absolute height 0, so the segment ends when dyAccum drops below -baseY.
        negLaneY = -baseY;
        float factor = 0.6060606f;
        swayPhase = factor;
        sampleIndex = 0;
        frameCount = 0;
        dxAccum = 0.0f;
        dyAccum = 0.0f;
        moving = true;
        // The first step is computed here with no previous offset, so velX and velY equal the
        // first displacement and speed is valid right after launch.
        sample = samples[sampleIndex];
        sampleComplement = 1.0f - sample;
        float scale = 20.0f * sampleComplement;
        velX = dirX * scale;
        velY = scale * (dirY + 196.0f) - 196.0f * factor;
        speed = (float) Math.sqrt(velX * velX + velY * velY);
    }

    public final void stop() {
        moving = false;
        speed = 0.0f;
        spinRate = 0.0f;
        spin = 0.0f;
    }

    /**
     * Moves x and z back to the prev values from the last update and shifts base by the same
     * amount, so the trajectory continues from there; height is untouched.
     */
    public final void applyDelta() {
        if (moving) {
            moveBy(prevX - posX, prevZ - posZ);
        }
    }

    // Predicts the next 7 positions into the trail arrays, then restores the simulation state.
    public final void simulateFrames() {
        if (!needsUpdate) {
            return;
        }
        // Every field a step or a bounce can change is saved; sample and sampleComplement are left
        // as they are because integrateStep reloads them before use.
        float savedSwayPhase = swayPhase;
        int savedSampleIndex = sampleIndex;
        int savedFrameCount = frameCount;
        float savedDxAccum = dxAccum;
        float savedDyAccum = dyAccum;
        float savedVelX = velX;
        float savedVelY = velY;
        float savedSpeed = speed;
        float savedDirX = dirX;
        float savedDirY = dirY;
        float savedMaxTilt = maxTilt;
        float savedBaseX = baseX;
        float savedBaseY = baseY;
        float savedBaseZ = baseZ;
        float savedPosX = posX;
        float savedPosY = posY;
        float savedPosZ = posZ;
        float savedNegLaneY = negLaneY;
        boolean savedJustBounced = justBounced;
        boolean savedCrashed = crashed;
        // Each trail slot holds the position after one more step; when not moving, or once the
        // next sample would be past the end of the table as in tick, the slots keep the last
        // position.
        for (int frame = 0; frame < 7; frame++) {
            if (moving && sampleIndex < sampleCount - 1) {
                integrateStep();
            }
            trailX[frame] = posX;
            trailY[frame] = posY;
            trailZ[frame] = posZ;
            swayPhase += 0.6060606f;
            sampleIndex++;
            frameCount++;
        }
        swayPhase = savedSwayPhase;
        sampleIndex = savedSampleIndex;
        frameCount = savedFrameCount;
        dxAccum = savedDxAccum;
        dyAccum = savedDyAccum;
        velX = savedVelX;
        velY = savedVelY;
        speed = savedSpeed;
        dirX = savedDirX;
        dirY = savedDirY;
        maxTilt = savedMaxTilt;
        baseX = savedBaseX;
        baseY = savedBaseY;
        baseZ = savedBaseZ;
        posX = savedPosX;
        posY = savedPosY;
        posZ = savedPosZ;
        negLaneY = savedNegLaneY;
        // A bounce found during prediction must not spend the live spin damping in update, and a
        // live bounce from tick must keep it, so both flags are put back too.
        justBounced = savedJustBounced;
        crashed = savedCrashed;
        // Stays false until tick or placeAt, so repeated calls in between reuse the same trail.
        needsUpdate = false;
    }

    /**
     * Advances one step, then ends the motion after 1024 steps, at the end of the sample table, or
     * when the body has nearly come to rest on the ground.
     */
    public final void tick() {
        if (!active || !moving) {
            return;
        }
        integrateStep();
        needsUpdate = true;
        swayPhase += 0.6060606f;
        sampleIndex++;
        frameCount++;
        // A ground bounce with |velX| under 0.06 forces speed to 0 at height 0, so 0 <= 0 stops
        // it; speed 0.5 at height 0.3 also stops.
        if (frameCount >= 1024 || sampleIndex >= sampleCount - 1 || (speed < 1.0f && posY <= speed)) {
            stop();
        }
    }

    /**
     * Reads the sample for this step, sets dxAccum and dyAccum to the total offsets from base
     * after it, and takes velX and velY as their change since the last step.
     */
    private void integrateStep() {
        sample = samples[sampleIndex];
        sampleComplement = 1.0f - sample;
        float scale = 20.0f * sampleComplement;
        float prevDx = dxAccum;
        float prevDy = dyAccum;
        dxAccum = dirX * scale;
        dyAccum = scale * (dirY + 196.0f) - 196.0f * swayPhase;
        velX = dxAccum - prevDx;
        velY = dyAccum - prevDy;
        speed = (float) Math.sqrt(velX * velX + velY * velY);
        // Dropped below the ground level: bounce and restart the trajectory from here.
        if (dyAccum < negLaneY) {
            // The outgoing components scale the last step's velocity with the vertical part
            // flipped; e.g. velY -10 gives dirY 12.2364 and maxTilt 9.789, so a later bounce with
            // the same velY is capped at 9.789.
            dirX = velX * 1.6104001f;
            dirY = Math.min(-velY * 1.22364f, maxTilt);
            maxTilt = dirY * 8.0f / 10.0f;
            swayPhase = 0.0f;
            sampleIndex = -1;
            // The new base keeps the horizontal offset reached and lies on the ground: negLaneY is
            // this segment's -baseY, so baseY becomes 0.
            baseX += cosAngle * dxAccum;
            baseY += negLaneY;
            baseZ -= sinAngle * dxAccum;
            posX = baseX;
            posY = baseY;
            posZ = baseZ;
            negLaneY = 0.0f;
            dxAccum = 0.0f;
            dyAccum = 0.0f;
            // Below 0.06 of horizontal step the speed is zeroed, and since posY is now 0 the stop
            // test in tick ends the motion in the same tick.
            if (Math.abs(velX) < 0.06f) {
                speed = 0.0f;
            }
            justBounced = true;
            crashed = false;
        } else {
            posX = baseX + cosAngle * dxAccum;
            posY = baseY + dyAccum;
            posZ = baseZ - sinAngle * dxAccum;
        }
    }

    /**
     * The end 1 test only runs when end 0 reports -1 (not beyond); results 6..11 are the re-launch
     * cases from handleZone, which also set pose 6 and commit.
     */
    public final void update() {
        int zoneResult = handleZone(0);
        switch (zoneResult) {
            case -1:
                zoneResult = handleZone(1);
                switch (zoneResult) {
                    case 7:
                    case 9:
                    case 11:
                        setPose(6);
                        commit();
                        break;
                }
                break;
            case 6:
            case 8:
            case 10:
                setPose(6);
                commit();
        }
        // Between 2516 and 2984 in |x| only the update of entry reports 3; past 2984 the crossing
        // update either re-launches from the wall (height up to 100) or marks the body out of
        // range, and later updates apply checkBoundary.
        final float BOUNDARY = 2516.0f;
        final float BOUNDARY_L = -2516.0f;
        final float BOUNDARY_R = 2984.0f;
        final float BOUNDARY_L2 = -2984.0f;
        if (posX < BOUNDARY_L) {
            if (prevX >= BOUNDARY_L) {
                zoneResult = 3;
            } else if (posX < BOUNDARY_L2) {
                if (prevX >= BOUNDARY_L2) {
                    if (posY <= 100.0f) {
                        // Angle 90 turns heading h into 180 - h, which reverses the x direction
                        // and keeps z; the velocity keeps 39.6%.
                        startArc(BOUNDARY_L2, posY, posZ, 90.0f, 0.39600003f);
                    } else {
                        inRange = false;
                    }
                } else {
                    // e.g. posX -3050 gives margin -50; at posY 130 slack is 60 - 50 = 10 and the
                    // body stays active, at posY 110 slack is -30 and active is cleared.
                    checkBoundary(posX + 3000.0f);
                }
            }
        } else if (posX > BOUNDARY) {
            if (prevX <= BOUNDARY) {
                zoneResult = 3;
            } else if (posX > BOUNDARY_R) {
                if (prevX <= BOUNDARY_R) {
                    if (posY <= 100.0f) {
                        startArc(BOUNDARY_R, posY, posZ, 90.0f, 0.39600003f);
                    } else {
                        inRange = false;
                    }
                } else {
                    checkBoundary(-posX + 3000.0f);
                }
            }
        }
        // Same pattern along z at 4484, with angle 0 turning h into -h, which reverses z.
        final float ZBOUND = 4484.0f;
        final float ZBOUND_L = -4484.0f;
        if (posZ < ZBOUND_L) {
            if (prevZ >= ZBOUND_L) {
                if (posY <= 100.0f) {
                    startArc(posX, posY, ZBOUND_L, 0.0f, 0.39600003f);
                } else {
                    inRange = false;
                }
            } else {
                checkBoundary(posZ + 4500.0f);
            }
        } else if (posZ > ZBOUND) {
            if (prevZ <= ZBOUND) {
                if (posY <= 100.0f) {
                    startArc(posX, posY, ZBOUND, 0.0f, 0.39600003f);
                } else {
                    inRange = false;
                }
            } else {
                checkBoundary(-posZ + 4500.0f);
            }
        }
        // After any bounce or re-launch the heading jumps by 25 times spin and spin and spinRate
        // keep 40%; otherwise they keep 92.8% per update. E.g. spin 0.144 and spinRate 0.02016
        // become 0.1523 and 0.0187.
        if (justBounced) {
            setHeading(heading + spin * 25.0f);
            spin = (spin + spinRate) * 0.4f;
            spinRate *= 0.4f;
            justBounced = false;
        } else {
            setHeading(heading + spin);
            spin = (spin + spinRate) * 0.928f;
            spinRate *= 0.928f;
        }
        // speed 10 and spin 0.1 give turn 3 * (10 + 30) = 120, so steerAngle 0 becomes 120 and
        // pointIndex 3; both terms are non-negative, so steerAngle stays in 0..179 and pointIndex
        // in 0..4.
        int turn = (int) (3.0f * (speed + Math.abs(spin) * 300.0f)) % 180;
        steerAngle = (steerAngle + turn + 180) % 180;
        sprite.pointIndex = steerAngle / 36;
        // zoneResult is the z-end result, or 3 when an x band was entered this update.
        game.aiDecision(zoneResult);
        // Stored last so the next update compares against this update's final position, including
        // any re-launch point set above.
        prevX = posX;
        prevY = posY;
        prevZ = posZ;
    }

    /**
     * Restarts the trajectory from the given point: heading h becomes 2 * angle - h, the last
     * step's velocity scaled by factor becomes the new dir, and the floor stays at height 0;
     * maxTilt is kept.
     */
    private void startArc(float x, float y, float z, float angle, float factor) {
        setHeading(-heading + angle + angle);
        dirY = velY * factor;
        dirX = velX * factor;
        swayPhase = 0.6060606f;
        sampleIndex = 0;
        baseY = y;
        posY = y;
        negLaneY = -y;
        baseX = x;
        posX = x;
        baseZ = z;
        posZ = z;
        dxAccum = 0.0f;
        dyAccum = 0.0f;
        justBounced = true;
    }

    /**
     * As startArc with extra degrees added; handleZone passes heading - 90 as the angle, which
     * makes the result h - 180 + extra.
     */
    private void startSpin(float x, float y, float z, float angle, float extra, float factor) {
        setHeading(-heading + angle + angle + extra);
        dirY = velY * factor;
        dirX = velX * factor;
        swayPhase = 0.6060606f;
        sampleIndex = 0;
        baseY = y;
        posY = y;
        negLaneY = -y;
        baseX = x;
        posX = x;
        baseZ = z;
        posZ = z;
        dxAccum = 0.0f;
        dyAccum = 0.0f;
        justBounced = true;
    }

    /**
     * Rotates the last step's direction in the vertical plane by bankAngle degrees, scales it to
     * speed * bankScale and restarts from the given point. When the rotated dirX comes out
     * negative it is made positive and the final heading equals the original; otherwise the
     * heading is negated, which reverses the z direction.
     */
    private void startBank(float x, float y, float z, float offset, float bankAngle, float bankScale) {
        float unitY = velY / speed;
        float unitX = velX / speed;
        float rad = bankAngle * 0.017453292f;
        float sinA = (float) Math.sin(rad);
        float cosA = (float) Math.cos(rad);
        float mag = speed * bankScale;
        dirY = (unitY * cosA - sinA * unitX) * mag;
        dirX = (unitX * cosA + unitY * sinA) * mag;
        if (dirX < 0.0f) {
            dirX = -dirX;
            heading = -heading;
        }
        swayPhase = 0.6060606f;
        sampleIndex = 0;
        negLaneY = -y;
        baseY = y;
        posY = y;
        baseX = x;
        posX = x;
        baseZ = z;
        posZ = z;
        dxAccum = 0.0f;
        dyAccum = 0.0f;
        setHeading(-heading);
        justBounced = true;
    }

    /**
     * Same rotation as startBank; the heading ends at 2 * offset - h + extra, or at 2 * offset + h
     * - extra when the rotated dirX was negative.
     */
    private void startSteer(float x, float y, float z, float offset, float extra, float angle, float scale) {
        float unitY = velY / speed;
        float unitX = velX / speed;
        float rad = angle * 0.017453292f;
        float sinA = (float) Math.sin(rad);
        float cosA = (float) Math.cos(rad);
        float mag = speed * scale;
        dirY = (unitY * cosA - sinA * unitX) * mag;
        dirX = (unitX * cosA + unitY * sinA) * mag;
        if (dirX < 0.0f) {
            dirX = -dirX;
            heading = -heading;
            extra = -extra;
        }
        swayPhase = 0.6060606f;
        sampleIndex = 0;
        negLaneY = -y;
        baseY = y;
        posY = y;
        baseX = x;
        posX = x;
        baseZ = z;
        posZ = z;
        dxAccum = 0.0f;
        dyAccum = 0.0f;
        setHeading(-heading + offset + offset + extra);
        justBounced = true;
    }

    /**
     * margin is 16 at the outer wall and 0 at 3000 out; each unit of height above 100 allows two
     * more units of distance before the body is deactivated.
     */
    private void checkBoundary(float margin) {
        float slack = (posY - 100.0f) * 2.0f + margin;
        if (slack <= 0.0f) {
            active = false;
        }
    }

    // Handles crossing the z limit of the given end; the returned code tells how the crossing went.
    private int handleZone(int zone) {
        int code;
        float limitZ;
        int beyond;
        int wasInside;
        float turnAngle;
        int result = -1;
        final float ZLIMIT = 4016.0f;
        final float ZLIMIT_NEG = -4016.0f;
        switch (zone) {
            case 0:
                limitZ = ZLIMIT_NEG;
                // beyond tells whether the body is past this end now and wasInside whether prev
                // was on the near side, so both true means this update crossed the limit.
                beyond = posZ < limitZ ? 1 : 0;
                wasInside = (prevZ >= limitZ) ? 1 : 0;
                turnAngle = -179.0f;
                break;
            default:
                limitZ = ZLIMIT;
                beyond = posZ > limitZ ? 1 : 0;
                wasInside = (prevZ <= limitZ) ? 1 : 0;
                turnAngle = 179.0f;
                break;
        }
        if (beyond != 0) {
            result = 0;
            if (wasInside != 0) {
                // Interpolates where the step met the plane z = limitZ; e.g. prevZ -4000 and posZ
                // -4032 give fraction 16/32, so prevX 100 and posX 120 cross at x 110.
                float dx = posX - prevX;
                float dy = posY - prevY;
                float dz = posZ - prevZ;
                float toZ = limitZ - prevZ;
                float hitX = dx * toZ / dz;
                float hitY = dy * toZ / dz;
                float crossX = hitX + prevX;
                float crossY = hitY + prevY;
                final float TARGET_L = -342.0f;
                final float TARGET_R = 342.0f;
                final float TARGET_L2 = -390.0f;
                final float TARGET_R2 = 390.0f;
                final float TY_MID = 220.0f;
                final float TY_BOT = 268.0f;
                final float edgeX = 366.0f;
                final float edgeY = 244.0f;
                // The x part adds 1 inside |x| < 342, 2 beyond |x| > 390 and 0 in the band
                // between; the y part adds 4 below 220, 8 above 268 and 0 between. So 5 is inside
                // both, 4 the x band below 220, 1 the y band inside 342, 0 both bands.
                code = 0;
                if (crossX > TARGET_L && crossX < TARGET_R) {
                    code++;
                } else if (crossX < TARGET_L2 || crossX > TARGET_R2) {
                    code += 2;
                }
                if (crossY < TY_MID) {
                    code += 4;
                } else if (crossY > TY_BOT) {
                    code += 8;
                }
                // zoneCodes is cleared on every update that is not a crossing, so a match means
                // this end was crossed on two updates in a row, as after a re-launch that leaves
                // posZ exactly on the limit.
                int sameCode = code == zoneCodes[zone] ? 1 : 0;
                zoneCodes[zone] = code;
                // Results add to the end index: 1 for guardZone, 4 for applyWallBounce, 6, 8 and
                // 10 for the re-launches, so end 0 gives 1, 4, 6, 8, 10 and end 1 gives 2, 5, 7,
                // 9, 11; 0 means beyond with nothing done.
                switch (code) {
                    case 4:
                        if (sameCode != 0) {
                            if (crossX > 0.0f) {
                                if (crossX < edgeX) {
                                    wasStuck = true;
                                    applyWallBounce(zone);
                                    result = zone + 4;
                                    break;
                                }
                            } else if (crossX > -edgeX) {
                                wasStuck = true;
                                applyWallBounce(zone);
                                result = zone + 4;
                                break;
                            }
                            guardZone(zone);
                            result = zone + 1;
                        } else {
                            float overX;
                            if (crossX > 0.0f) {
                                overX = edgeX - crossX;
                            } else {
                                overX = -edgeX - crossX;
                            }
                            // overX runs from -24 to 24 across the band, so the extra turn spans
                            // about 179 degrees either way; e.g. crossX 354 gives overX 12 and
                            // 89.5 degrees at end 1. The velocity keeps 148.5%.
                            startSpin(crossX, crossY, limitZ, heading - 90.0f, overX * turnAngle / 24.0f, 1.485f);
                            game.overlay.show(loadText(85), 1, 20);
                            result = zone + 6;
                        }
                        break;
                    case 1:
                        if (sameCode != 0) {
                            if (crossY < edgeY) {
                                wasStuck = true;
                                applyWallBounce(zone);
                                result = zone + 4;
                            } else {
                                guardZone(zone);
                                result = zone + 1;
                            }
                        } else {
                            // crossY runs 220..268 here, so the bank angle spans 179 down to -179
                            // degrees; crossY 232 gives 89.5.
                            startBank(crossX, crossY, limitZ, 0.0f, (edgeY - crossY) * 179.0f / 24.0f, 1.485f);
                            game.overlay.show(loadText(86), 1, 20);
                            result = zone + 8;
                        }
                        break;
                    case 0:
                        if (sameCode != 0) {
                            if (crossY < edgeY) {
                                if (crossX > 0.0f) {
                                    if (crossX < edgeX) {
                                        wasStuck = true;
                                        applyWallBounce(zone);
                                        result = zone + 4;
                                        break;
                                    }
                                } else {
                                    if (crossX > -edgeX) {
                                        wasStuck = true;
                                        applyWallBounce(zone);
                                        result = zone + 4;
                                        break;
                                    }
                                }
                            }
                            guardZone(zone);
                            result = zone + 1;
                        } else {
                            // outsideX means |crossX| above 366 and belowY crossY under 244;
                            // neither uses startBank, both use startSpin, and exactly one uses
                            // startSteer with both the turn and the bank angle.
                            boolean outsideX = false;
                            float overX;
                            if (crossX > 0.0f) {
                                overX = edgeX - crossX;
                                if (overX < 0.0f) {
                                    outsideX = true;
                                }
                            } else {
                                overX = -edgeX - crossX;
                                if (overX > 0.0f) {
                                    outsideX = true;
                                }
                            }
                            float overY = edgeY - crossY;
                            boolean belowY = overY > 0.0f;
                            switch ((outsideX ? 1 : 0) + (belowY ? 2 : 0)) {
                                case 0:
                                    startBank(crossX, crossY, limitZ, 0.0f, overY * 179.0f / 24.0f, 1.485f);
                                    break;
                                case 1:
                                case 2:
                                    startSteer(crossX, crossY, limitZ, heading - 90.0f, overX * turnAngle / 24.0f, overY * 179.0f / 24.0f, 1.485f);
                                    break;
                                case 3:
                                    startSpin(crossX, crossY, limitZ, heading - 90.0f, overX * turnAngle / 24.0f, 1.485f);
                            }
                            game.overlay.show(loadText(87), 1, 20);
                            result = zone + 10;
                        }
                        break;
                    case 5:
                        // While a holder in state 2 exists nothing is done and the result stays 0.
                        if (holder != null && holder.state == 2) {
                            break;
                        }
                        wasStuck = true;
                        applyWallBounce(zone);
                        result = zone + 4;
                        break;
                    default:
                        guardZone(zone);
                        result = zone + 1;
                        break;
                }
            } else {
                // Beyond the limit without a crossing this update: keep bouncing off the walls
                // once stuck, else only push back a body that entered the inner box from outside.
                if (wasStuck) {
                    applyWallBounce(zone);
                } else {
                    guardZone(zone);
                }
                zoneCodes[zone] = -1;
            }
        } else {
            zoneCodes[zone] = -1;
            // Back on the near side after having been beyond clears the stuck flag.
            if (wasInside == 0) {
                wasStuck = false;
            }
        }
        return result;
    }

    /**
     * Pushes the body back onto the box |x| <= 366, height <= 244, |z| <= 4260 from each side it
     * is past, emitting a code per side to this end's signal (1 and 2 for x, 3 for height, 0 for
     * z) with true; side and end faces keep 13.2% of the velocity.
     */
    private void applyWallBounce(int zone) {
        final float BOUNDARY_X = 366.0f;
        final float BOUNDARY_Y = 244.0f;
        if (posX > BOUNDARY_X) {
            signals[zone].emit(this, 1, true);
            startArc(BOUNDARY_X, posY, posZ, 90.0f, 0.132f);
        } else if (posX < -BOUNDARY_X) {
            signals[zone].emit(this, 2, true);
            startArc(-BOUNDARY_X, posY, posZ, 90.0f, 0.132f);
        }
        if (posY > BOUNDARY_Y) {
            signals[zone].emit(this, 3, true);
            // Rotating by 180 degrees reverses both components; when velX was positive the flip in
            // startSteer cancels the extra 180, so the heading is kept, the vertical direction
            // reverses and only 1% of the speed remains.
            startSteer(posX, BOUNDARY_Y, posZ, 90.0f, 180.0f, 180.0f, 0.01f);
        }
        int outside;
        float bound;
        final float TRACK_LIMIT = 4260.0f;
        final float TRACK_LIMIT_NEG = -4260.0f;
        switch (zone) {
            case 0:
                outside = posZ < TRACK_LIMIT_NEG ? 1 : 0;
                bound = TRACK_LIMIT_NEG;
                break;
            default:
                outside = posZ > TRACK_LIMIT ? 1 : 0;
                bound = TRACK_LIMIT;
                break;
        }
        if (outside != 0) {
            signals[zone].emit(this, 0, true);
            startArc(posX, posY, bound, 0.0f, 0.132f);
        }
    }

    /**
     * Acts only when the body is now inside the box and came in from outside on some side this
     * update; for each such side it emits that side's code with false and re-launches from the
     * face, keeping 13.2% for the sides and z ends and 163.2% off the top.
     */
    private void guardZone(int zone) {
        int inside;
        int wasOutside;
        float bound;
        final float LIMIT = 4260.0f;
        final float LIMIT_NEG = -4260.0f;
        switch (zone) {
            case 0:
                inside = posZ >= LIMIT_NEG ? 1 : 0;
                wasOutside = (prevZ < LIMIT_NEG) ? 1 : 0;
                bound = LIMIT_NEG;
                break;
            default:
                inside = posZ <= LIMIT ? 1 : 0;
                wasOutside = (prevZ > LIMIT) ? 1 : 0;
                bound = LIMIT;
                break;
        }
        if (inside != 0) {
            final float BORDER_X = 366.0f;
            final float BORDER_BOT = 244.0f;
            if (posY <= BORDER_BOT) {
                if (posX >= -BORDER_X && posX <= BORDER_X) {
                    if (prevX > BORDER_X) {
                        signals[zone].emit(this, 1, false);
                        startArc(BORDER_X, posY, posZ, 90.0f, 0.132f);
                    } else if (prevX < -BORDER_X) {
                        signals[zone].emit(this, 2, false);
                        startArc(-BORDER_X, posY, posZ, 90.0f, 0.132f);
                    }
                    if (prevY >= BORDER_BOT) {
                        signals[zone].emit(this, 3, false);
                        startSteer(posX, BORDER_BOT, posZ, 90.0f, 180.0f, 180.0f, 1.632f);
                    }
                    if (wasOutside != 0) {
                        signals[zone].emit(this, 0, false);
                        startArc(posX, posY, bound, 0.0f, 0.132f);
                    }
                }
            }
        }
    }

    /**
     * Reads this.heading back after applyHeading, so the cached cosine and sine follow whatever
     * value applyHeading stored; startBank and startSteer change heading directly and rely on a
     * later call here to refresh them.
     */
    private void setHeading(float heading) {
        applyHeading(heading);
        float rad = this.heading * 0.017453292f;
        cosAngle = (float) Math.cos(rad);
        sinAngle = (float) Math.sin(rad);
    }

    public final boolean isVisible() {
        return active && inRange;
    }

    /**
     * Only x and z are copied, so the ghost keeps its own height.
     */
    public final void drawShadow(int frame) {
        if (inRange) {
            ghost.posX = posX;
            ghost.posZ = posZ;
            ghost.attachTo(null, false);
            ghost.refresh();
        }
    }
}
