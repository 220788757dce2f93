/**
 * Drives one computer-controlled actor through per-state update methods: approach (0), advance
 * (1), hold (2), engage (3), return (4) and rest (5). Each method starts with setState, which runs
 * onExit when state 3 is left and clears the engage counters and pattern weights when it is
 * entered. Most of them act only once actionDelay is zero or below, then branch on mode, subMode,
 * team zone, profile level and chance rolls before moving, firing or picking an action through
 * makeAction. engageTicks, patternWeights and lastPattern carry engage state across ticks,
 * scanBonus and nextScanTick carry the target scan, and closingIn carries the approach.
 */
public final class Turret extends Actor {
    private int lastPattern;
    /**
     * One weight per attack pattern 0..3; a weight is 0 when its pattern is freshly picked and
     * gains 1 with each repeat.
     */
    private float[] patternWeights;
    /**
     * Engage updates spent against a ball holder; it selects the row of the attack table.
     */
    private int engageTicks;
    /**
     * Odds per 1000, indexed by team.zone 0..4, that a scan grants scanBonus; the 0 for zone 4
     * never grants it.
     */
    private static int[] scanChance = {100, 400, 700, 100, 0};
    private float scanBonus;
    private int nextScanTick;
    /**
     * Set in updateApproach once near the target, so the next approach tick tries fireNearby
     * instead of advancing.
     */
    private boolean closingIn;

    public Turret(Letter message, int col, int row, Lane lane, Lane targetLane, int type) {
        super(message, col, row, lane, targetLane, type);
        this.patternWeights = new float[4];
    }

    /**
     * State 2: in mode 0 the subMode work runs between beginCycle and endCycle; subMode 0 only
     * checks for an interrupt.
     */
    public final void updateHold() {
        this.setState(2);
        if (this.actionDelay <= 0) {
            switch (this.mode) {
                case 0:
                    this.beginCycle();
                    switch (this.subMode) {
                        case 0:
                            this.checkInterrupt();
                            break;
                        case 1:
                            if (this.ready == 1) {
                                // Recoil grows by 18 while ready is 1, zone is at least 3, |posX|
                                // is at least 1476 and angleDelta to goalHeading is under 60; from
                                // 0 it climbs 0, 18, …, 252, 270 and then stops, since 270 is not
                                // below 256, and otherwise it falls back by 18 to 0.
                                if (this.team.zone >= 3 && Math.abs(this.posX) >= 1476.0F && angleDelta(this.ownAngle(), this.goalHeading) < 60.0F) {
                                    if (this.recoil < 256) {
                                        this.recoil += 18;
                                    }
                                } else if (this.recoil > 0) {
                                    this.recoil -= 18;
                                }
                            } else {
                                // Any ready value other than 1 drops recoil straight to 0.
                                this.recoil = 0;
                            }

                            this.updateRecoil();
                            // The message is shown only on the tick where frameCounter equals 19.
                            if (this.frameCounter == 19) {
                                this.messages.show(this.makeMessage(53, this.profile.id), 1, 20);
                            }
                    }

                    this.endCycle();
            }
        }

    }

    /**
     * State 3: subMode 0 picks attack patterns against a ball holder or shoots when there is none;
     * subMode 1 chooses between acting, turning, moving ahead and retreating.
     */
    public final void updateEngage() {
        this.setState(3);
        if (this.actionDelay <= 0) {
            switch (this.mode) {
                case 0:
                    // Outside play, beginCycle and the interrupt check are skipped but the rest
                    // still runs.
                    if (this.team.playing) {
                        this.beginCycle();
                    }

                    switch (this.subMode) {
                        case 0:
                            if (this.team.playing && this.checkInterrupt()) {
                                break;
                            }

                            Actor opponent = this.ball.holder;
                            if (opponent != null) {
                                // A holder in subMode 2 is only advanced on; engageTicks and the
                                // pattern weights stay as they are.
                                if (opponent.subMode == 2) {
                                    this.advance(0.8F, 0);
                                } else {
                                    ++this.engageTicks;
                                    this.setCooldown(227);
                                    // Lookup by time and place: engageTicks 40 gives row 3 (capped
                                    // at 7), team.cell 250 gives column 3 (capped at 3), and the
                                    // pattern is attackPatterns[zone][column][row].
                                    int phase = this.engageTicks / 13;
                                    int row = phase > 7 ? 7 : phase;
                                    int band = this.team.cell / 66;
                                    int column = band > 3 ? 3 : band;
                                    byte pattern = attackPatterns[this.team.zone][column][row];
                                    // Increment and then reset on change: repeating pattern 2
                                    // gives weights 0, 1, 2, …, and switching to another pattern
                                    // starts it at 0.
                                    this.patternWeights[pattern] += 1.0F;
                                    if (pattern != this.lastPattern) {
                                        this.patternWeights[pattern] = 0.0F;
                                    }

                                    this.lastPattern = pattern;
                                    // Pattern 0 heads 200 ahead of the ball along team.direction,
                                    // pattern 3 and above call fireNearby at 1.2, and patterns 1
                                    // and 2 fall through with bases 0.65 and 0.80.
                                    float speedScale = 0.65F;
                                    switch (pattern) {
                                        case 0:
                                            this.moveTo(1.1F, this.ball.posX, this.ball.posZ + 200.0F * this.team.direction, false, false, 0);
                                            return;
                                        case 1:
                                            break;
                                        case 2:
                                            speedScale += 0.15F;
                                            break;
                                        default:
                                            this.fireNearby(1.2F);
                                            return;
                                    }

                                    // The weight is capped at 66 and adds at most 0.2: pattern 2
                                    // with weight 33 gives 0.8 + 0.1 = 0.9, and a long run reaches
                                    // 1.0.
                                    this.fireNearby(speedScale + 0.2F * ((this.patternWeights[pattern] > 66.0F ? 66.0F : this.patternWeights[pattern]) / 66.0F));
                                }
                            } else {
                                // With no holder the engage counter restarts, and the speed scale
                                // is 0.9 plus team.random(0, 0.1).
                                this.engageTicks = 0;
                                this.setSpeedScale(0.9F + this.team.random(0.0F, 0.1F));
                                // Leaves without firing when a close fast shot is taken, when the
                                // ball is not moving, when the 200 in 660 roll fails, or when
                                // canFire is false; otherwise it falls through to fire.
                                if (this.x < 300.0F && this.speed > 22.727272F && this.ball.posY <= 185.0F && this.ball.lastToucher != this && this.chance(5 + (int) this.team.random(-50.0F, 50.0F), 660) && this.tryShoot() || !this.ball.moving || !this.chance(200, 660) || !this.canFire()) {
                                    break;
                                }

                                this.fire(this.shotType, 0.0F, 0.0F);
                            }

                            return;
                        case 1:
                            if (this.team.playing) {
                                // busy keeps any true from updateRecoil through |=; setState
                                // clears it when state 3 is entered.
                                this.busy |= this.updateRecoil();
                            }

                            if (!this.busy) {
                                if (this.team.cooldown <= 0) {
                                    if (this.canChase()) {
                                        // While playing with team.cooldown exactly 0 the choice
                                        // depends only on zone: zone 4 moves ahead and every other
                                        // zone turns.
                                        if (this.team.playing && this.team.cooldown == 0) {
                                            switch (this.team.zone) {
                                                case 4:
                                                    this.moveAhead(0.8F);
                                                    return;
                                                default:
                                                    this.turnTo(1.0F, 90.0F);
                                                    return;
                                            }
                                        }

                                        float aim = this.aimDirection();
                                        // Zone 4 gives action 1 higher odds (120 against 20 in
                                        // 660) and action 0 on a target lower odds (80 against
                                        // 120) than other zones; when neither is taken it moves
                                        // ahead with message 51 instead of turning with message
                                        // 52.
                                        float aimOffset = angleDelta(this.goalHeading, aim);
                                        if (this.team.zone == 4) {
                                            if (aimOffset < 110.0F && this.chance(120, 660)) {
                                                this.busy = this.makeAction(1);
                                                return;
                                            }

                                            if (this.target != null && this.chance(80, 660)) {
                                                this.busy = this.makeAction(0);
                                                this.clearTarget();
                                                return;
                                            }

                                            this.moveAhead(0.8F);
                                            this.messages.post(this.makeMessage(51, this.profile.id));
                                        } else {
                                            if (aimOffset < 110.0F && this.chance(20, 660)) {
                                                this.busy = this.makeAction(1);
                                                return;
                                            }

                                            if (this.target != null && this.chance(120, 660)) {
                                                this.busy = this.makeAction(0);
                                                this.clearTarget();
                                                return;
                                            }

                                            this.turnTo(1.0F, 90.0F);
                                            this.messages.post(this.makeMessage(52, this.profile.id));
                                        }
                                    } else if (this.isClose()) {
                                        if (this.team.playing && this.team.cooldown == 0) {
                                            this.moveAhead(1.0F);
                                            return;
                                        }

                                        if (this.inRange()) {
                                            // This is the distance to the point at posX 0 and
                                            // |posZ| 4016: posX 300 and posZ 3616 give dy 400 and
                                            // dist 500, under 800, so it acts at once; at dist
                                            // 1200 the roll is 800 in 7920, and from 2000 on the
                                            // first argument is zero or below.
                                            float dy = 4016.0F - Math.abs(this.posZ);
                                            float dist = (float) Math.sqrt(this.posX * this.posX + dy * dy);
                                            if (dist < 800.0F || this.chance((int) (2000.0F - dist), 7920)) {
                                                // When isFlanked holds and the 300 in 1000 roll
                                                // succeeds it takes action 0; otherwise it takes
                                                // action 1.
                                                if (this.isFlanked() && this.chance(300, 1000)) {
                                                    this.busy = this.makeAction(0);
                                                    return;
                                                }

                                                this.busy = this.makeAction(1);
                                                return;
                                            }
                                        }

                                        if (this.target != null && this.chance(60, 660)) {
                                            this.busy = this.makeAction(0);
                                            this.clearTarget();
                                            return;
                                        }

                                        this.moveAhead(1.0F);
                                        this.messages.show(this.makeMessage(51, this.profile.id), 1, 20);
                                    } else {
                                        // levelIndex is level - 1, so these three-entry tables
                                        // cover levels 1 to 3.
                                        int levelIndex = this.profile.level - 1;
                                        float turnSpeed = (new float[]{0.7F, 0.7F, 0.8F})[levelIndex];
                                        int retreatChance = (new int[]{50, 50, 40})[levelIndex];
                                        int farRetreatChance = (new int[]{150, 130, 100})[levelIndex];
                                        float turned = this.turnTo(turnSpeed, 90.0F);
                                        // The actor retreats once frameCounter passes retreatTicks
                                        // for its level. Before that it retreats only when turned
                                        // is not negative and either the retreatChance roll
                                        // succeeds, or turned is below retreatRange and the
                                        // farRetreatChance roll succeeds; the far roll is made
                                        // only after the first roll fails.
                                        if (this.frameCounter <= retreatTicks[this.profile.level] && (turned < 0.0F || !this.chance(retreatChance, 660) && (turned >= retreatRange[this.profile.level] || !this.chance(farRetreatChance, 660)))) {
                                            return;
                                        }

                                        this.retreat();
                                    }
                                } else {
                                    // Reached while team.cooldown is positive: the actor turns the
                                    // other way, and a retreat that leaves it busy takes one off
                                    // the team cooldown.
                                    this.turnTo(0.6F, -90.0F);
                                    if (this.chance(200, 660)) {
                                        this.retreat();
                                        if (this.busy) {
                                            --this.team.cooldown;
                                            return;
                                        }
                                    }
                                }
                            }
                    }
            }

        }
    }

    /**
     * Acts only while x is in [0, 300); opponent comes from ball.holder and is used without a
     * null check, so callers pass through here only when a target exists.
     */
    private void fireNearby(float speedScale) {
        this.setSpeedScale(speedScale);
        // Outside x 0..300 only the speed scale changes.
        if (this.x >= 0.0F && this.x < 300.0F) {
            Actor opponent = this.ball.holder;
            if (this.speed > 22.727272F && this.ball.posY <= 185.0F && this.chance(5 + this.chanceBonus(), 660)) {
                this.tryShoot();
            } else if (opponent.ready != 0) {
                float dx = opponent.posX - this.posX;
                float dy = opponent.posZ - this.posZ;
                // 6400 is 80 squared, so the opponent must be within 80 in the posX and posZ
                // plane.
                if (dx * dx + dy * dy < 6400.0F) {
                    if (opponent.power > 0) {
                        // A charged opponent sets the tackle strength from its power times the
                        // zone's damageScale, followed by the shorter 2500 cooldown.
                        this.standingTackle((int) (opponent.power * damageScale[this.team.zone]));
                        this.setCooldown(2500);
                    } else if (this.chance(140, 660)) {
                        // Integer scaling: a roll total of 10 with damageScale 1 gives (int) 10 *
                        // 33 / 50 = 6; this path sets the longer 5000 cooldown.
                        this.standingTackle((int) ((6 + random(6)) * damageScale[this.team.zone]) * 33 / 50);
                        this.setCooldown(5000);
                    } else {
                        if (this.chance(45, 660)) {
                            this.lunge();
                        }

                    }
                }
            }
        }
    }

    /**
     * State 4: moves back towards the ball until x is at or below 170, then idles.
     */
    public final void updateReturn() {
        this.setState(4);
        if (this.actionDelay <= 0) {
            if (this.x > 170.0F) {
                this.moveTo(0.8F, this.ball.posX, this.ball.posZ, false, true, 0);
            } else {
                this.idle();
                // Beyond bound, lastTarget is forgotten while the actor idles.
                if (this.x > this.bound) {
                    this.lastTarget = null;
                }
            }

        }
    }

    /**
     * State 5 only idles, and only once actionDelay has run out.
     */
    public final void updateRest() {
        this.setState(5);
        if (this.actionDelay <= 0) {
            this.idle();
        }

    }

    public final void scanForTarget() {
        // the scan bonus is rerolled every 6 ticks
        if (this.nextScanTick < this.tick) {
            // The bonus of 10 needs team.cooldown at 0, |posX| under 680 and a successful
            // scanChance roll for the zone.
            if (this.team.cooldown == 0 && Math.abs(this.posX) < 680.0F && this.chance(scanChance[this.team.zone], 1000)) {
                this.scanBonus = 10.0F;
            } else {
                this.scanBonus = 0.0F;
            }

            this.nextScanTick = this.tick + 6;
        }

        // findTarget runs on every call, using the bonus held since the last reroll.
        this.target = this.team.findTarget(this, this.scanBonus);
    }

    /**
     * State 0: levels 1 and 2 in zone 0 with a ball holder close in over successive ticks, other
     * cases at levels 1 to 3 just advance at 1.0, and any other level does nothing.
     */
    public final void updateApproach() {
        this.setState(0);
        if (this.actionDelay <= 0) {
            switch (this.mode) {
                case 0:
                    switch (this.profile.level) {
                        case 1:
                        case 2:
                            if (this.team.zone == 0 && this.ball.holder != null) {
                                if (!this.closingIn) {
                                    this.advance(1.0F, 0);
                                    // 22500 is 150 squared: once within 150 of the target with x
                                    // below 800, closingIn is set and the next tick tries
                                    // fireNearby.
                                    if (this.x < 800.0F && this.targetDistanceSq() < 22500.0F) {
                                        this.closingIn = true;
                                        return;
                                    }
                                    break;
                                }

                                // fireNearby is used while within 400 (160000 is 400 squared);
                                // outside that range the actor advances and closingIn is cleared.
                                if (this.x < 800.0F && this.targetDistanceSq() < 160000.0F) {
                                    this.fireNearby(1.0F);
                                    return;
                                }

                                this.advance(1.0F, 0);
                                this.closingIn = false;
                                return;
                            }

                            this.advance(1.0F, 0);
                            return;
                        case 3:
                            this.advance(1.0F, 0);
                    }
            }
        }

    }

    public final void updateAdvance() {
        this.setState(1);
        switch (this.mode) {
            case 0:
                if (this.actionDelay <= 0) {
                    // A shot is tried only while the ball is moving, the team is in phase 1 and
                    // lanePattern allows it for this ready value; a shot breaks out of the mode
                    // switch and skips the advance.
                    if (this.ball.moving && this.team.phaseIndex == 1 && lanePattern[this.ready][15]) {
                        if (this.isClose()) {
                            // dy is posZ + 3578 * direction, so the odds of 600 - dist in 528 are
                            // highest near that point and reach zero or below from dist 600 on.
                            float dy = this.posZ - 3578.0F * -this.team.direction;
                            if (this.chance((int) (600.0F - (float) Math.sqrt(this.posX * this.posX + dy * dy)), 528)) {
                                this.setSpeedScale(1.0F);
                                this.fire(this.shotType, 0.0F, 0.0F);
                                break;
                            }
                        } else if (this.chance(300, 660) && this.hasLine()) {
                            this.setSpeedScale(1.0F);
                            this.fire(this.shotType, 0.0F, 0.0F);
                            break;
                        }
                    }

                    // Higher levels advance faster: 0.7, 0.8 and 0.9.
                    switch (this.profile.level) {
                        case 1:
                            this.advance(0.7F, 0);
                            break;
                        case 2:
                            this.advance(0.8F, 0);
                            break;
                        case 3:
                            this.advance(0.9F, 0);
                    }
                }
        }

    }

    /**
     * While playing with team.cooldown at 0 the zone picks a turn or a forward move and busy is
     * left alone; zones outside 0..4 do nothing. Otherwise the level decides, taking action 0 on a
     * target when there is one and turning with message 53 when there is not.
     */
    private void retreat() {
        if (this.team.playing && this.team.cooldown == 0) {
            switch (this.team.zone) {
                case 0:
                    this.turnTo(0.75F, 90.0F);
                    return;
                case 1:
                case 2:
                    this.turnTo(0.7F, 90.0F);
                    return;
                case 3:
                case 4:
                    this.moveAhead(0.9F);
                    return;
                default:
            }
        } else {
            switch (this.profile.level) {
                case 1:
                    // Level 1 only: in zones below 1 the odds are 20 plus team.random(-80, 80),
                    // which can fall below zero, and zones up to 1 also get a plain 70 in 660
                    // chance of action 2.
                    if (this.team.zone < 1 && this.chance(20 + (int) this.team.random(-80.0F, 80.0F), 660)) {
                        this.messages.show(this.makeMessage(54, this.profile.id), 1, 15);
                        this.busy = this.makeAction(2);
                    } else if (this.target != null) {
                        this.busy = this.makeAction(0);
                        this.clearTarget();
                    } else if (this.team.zone <= 1 && this.chance(70, 660)) {
                        this.busy = this.makeAction(2);
                    } else {
                        this.turnTo(0.75F, 90.0F);
                        this.messages.post(this.makeMessage(53, this.profile.id));
                    }
                    break;
                case 2:
                    if (this.target != null) {
                        this.busy = this.makeAction(0);
                        this.clearTarget();
                    } else {
                        this.turnTo(0.7F, 90.0F);
                        this.messages.post(this.makeMessage(53, this.profile.id));
                    }
                    break;
                case 3:
                    if (this.target != null) {
                        this.busy = this.makeAction(0);
                        this.clearTarget();
                    } else {
                        this.turnTo(0.9F, 90.0F);
                        this.messages.post(this.makeMessage(53, this.profile.id));
                    }
            }

        }
    }

    /**
     * The hooks run only on a real change, so the update methods can call this every tick without
     * resetting the engage state while staying in state 3.
     */
    private void setState(int newState) {
        if (this.state != newState) {
            switch (this.state) {
                case 3:
                    this.onExit();
            }

            switch (newState) {
                case 3:
                    this.engageTicks = 0;
                    this.patternWeights[0] = this.patternWeights[1] = this.patternWeights[2] = this.patternWeights[3] = 0.0F;
                    this.busy = false;
            }

            this.state = newState;
        }
    }
}
