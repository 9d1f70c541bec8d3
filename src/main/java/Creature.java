/**
 * Models one game creature whose behaviour is chosen by a numeric kind and driven by a numeric
 * action code. setKind fills in per-kind hitbox, animation frames, speeds, power and physics
 * flags, and must run before setAction or updateAction, because both branch on kind and read those
 * fields. setAction enters an action by resetting stepIndex and actionTime and picking a frame.
 * updateAction runs once per tick: the behaviour for the current action and kind, then the generic
 * animation step, off-screen culling, gravity and the actionTime increment. Movement goes one
 * pixel at a time through moveX and moveY, which test 24-pixel map tiles, the horizontal limits
 * and other World objects, and call updatePosition after each pixel. bounceSpeed is shared by
 * rising and falling and links bounceStep, updateBounce and the gravity block.
 */
public final class Creature extends GameObject {
    public byte phase;
    public boolean falling;
    /**
     * When true and the creature is active, onSolidGround also treats type-32 tiles as ground,
     * except for kind 15.
     */
    private boolean solidBelow;
    /**
     * Gates onSolidGround and the gravity block at the end of updateAction; an inactive creature
     * never lands and never falls on its own.
     */
    private boolean active;
    /**
     * When false, isBlocked and ceilingAbove always report a free path, so moves pass through
     * walls and ceilings; for World.launched objects it also decides whether they block others.
     */
    public boolean collidable;
    public boolean visible;
    /**
     * moveX and moveY return at once when this is false, so even forced moves such as moveForward
     * leave posX and posY unchanged.
     */
    private boolean movable;
    /**
     * Read as a frame when action 0 starts for most kinds, and as an action code when updateBounce
     * finds ground, where setAction receives this value.
     */
    private byte startFrame;
    /**
     * Frame shown on entering action 1 or 105.
     */
    private byte endFrame;
    private byte jumpFrame;
    private byte fallFrame;
    /**
     * Frame shown on entering action 5 for kinds 6, 11, 12, 17, 18, 19 and 27, and by
     * setActionWithFrame for action 5.
     */
    private byte idleFrame;
    /**
     * Frame shown on entering action 21 or 106.
     */
    private byte hitFrame;
    /**
     * Frame shown on entering action 22 or 107.
     */
    private byte deathFrame;
    /**
     * Frame shown on entering action 24.
     */
    private byte sleepFrame;
    private byte spawnFrame;
    public boolean ready;
    public boolean wasHit;
    /**
     * Horizontal pixels moved by each bounceStep; action 3 sets it to plus or minus moveRange for
     * kind 15, and action 0 clears it.
     */
    public int knockback;
    /**
     * Only while this is true does tickTimer count ticks and toggle the flip.
     */
    private boolean timerRunning;
    private int tickCount;
    private boolean gravityOn;
    /**
     * Upper bound for bounceSpeed while falling; updateBounce clamps the growth to this value.
     */
    private int maxBounce;
    public boolean bouncing;
    /**
     * Upward speed in pixels per tick given to bounceSpeed when action 3 starts a bounce.
     */
    private int bounceStart;
    /**
     * Pixels per tick for both rising and falling: it shrinks by a third per tick while bouncing
     * and grows by a third while falling, and setAction(0) resets it to 4.
     */
    private int bounceSpeed;
    /**
     * Horizontal step in pixels per tick for moveForward, the pixel count of the attack loops in
     * actions 101 to 103, and the step toward the target point for kind 4.
     */
    public int moveRange;
    /**
     * Vertical counterpart of moveRange, used by kind 4, the vertical loops of actions 102 and
     * 103, and actions 105 and 110.
     */
    public int speedY;
    public int power;
    /**
     * Horizontal position in pixels; the tile tests treat the box as spanning posX - hitOffsetX to
     * posX + hitWidth.
     */
    public int posX;
    /**
     * Vertical position in pixels; the tile tests treat it as the first pixel row below the box,
     * which spans posY - hitHeight to posY - 1.
     */
    public int posY;
    /**
     * Horizontal bounds checked by wallLeft and wallRight; setKind sets them to 0 and the map
     * width.
     */
    private int leftLimit;
    private int rightLimit;
    /**
     * Selects how updatePosition maps posX and posY to the screen: 0 converts world coordinates, 1
     * uses them as they are, and any other value leaves the screen position untouched.
     */
    public byte moveMode;
    private boolean lockedX = false;
    private boolean lockedY = false;
    /**
     * Current behaviour code read by updateAction; setAction assigns values 0 to 24, setAttack
     * assigns 101 to 103, and the code also handles 104 to 110.
     */
    public byte action;
    /**
     * Index of the current animation step within the action; setAction zeroes it, and
     * advanceFrame, showStep loops and isAtEnd compare it with stepCount().
     */
    public int stepIndex;
    public byte extra = 0;

    // Configures physics flags, hitbox, frames and stats for the given creature kind.
    public final void setKind(byte kind) {
        // Defaults shared by all kinds; each case below overrides only what differs, and fields
        // not touched here, such as startFrame, idleFrame, hitFrame, power or phase, keep the
        // values left by the previous kind.
        active = true;
        falling = true;
        solidBelow = true;
        collidable = true;
        visible = true;
        gravityOn = true;
        bouncing = false;
        ready = false;
        wasHit = false;
        this.kind = kind;
        // Clears the hitbox before the switch, so kinds that set no box of their own keep a zero
        // box.
        setBox(0, 0, 0, 0);
        timerRunning = true;
        tickCount = 0;
        moveRange = 0;
        speedY = 0;
        // By default the creature may roam the full map width; wallLeft and wallRight enforce
        // these bounds.
        setLimits(0, World.map.width);
        // Kinds not listed, such as 22 or anything above 36, take the default branch and keep only
        // the defaults above and whatever animation was set before.
        switch (kind) {
            case 0:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[14]);
                setBox(0, 0, 0, 0);
                return;

            case 1:
                phase = 0;
                active = false;
                movable = true;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[15]);
                setBox(12, 16, 68, -10);
                moveRange = 12;
                power = 10;
                return;

            case 2:
                phase = 0;
                active = false;
                movable = true;
                collidable = true;
                falling = false;
                setAnimation(GameData.units[16]);
                setBox(15, 13, 3, 2);
                startFrame = 2;
                endFrame = 0;
                moveRange = 12;
                // Power comes from the first entry of the shot power table, unlike the fixed
                // numbers used by most kinds.
                power = GameData.shotPowers[0];
                return;

            case 3:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[17]);
                setBox(0, 0, 0, 0);
                return;

            case 4:
                active = false;
                movable = true;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[18]);
                startFrame = 0;
                endFrame = 1;
                moveRange = 25;
                speedY = 35;
                setBox(0, 0, 0, 0);
                return;

            case 5:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                idleFrame = 3;
                setAnimation(GameData.units[19]);
                setBox(-9, 24, 0, 48);
                return;

            case 6:
                phase = 0;
                active = false;
                movable = true;
                collidable = true;
                falling = false;
                setAnimation(GameData.units[20]);
                setBox(22, 22, 18, 18);
                startFrame = 0;
                endFrame = 1;
                idleFrame = 1;
                moveRange = 0;
                // Power is looked up in the blast table with the first value of level entry 8 as
                // the index, so it follows that level setting.
                power = GameData.blastPowers[GameScreen.levels[8][0]];
                return;

            case 7:
                phase = 0;
                active = false;
                movable = true;
                collidable = true;
                falling = false;
                setAnimation(GameData.units[21]);
                setBox(7, 7, 36, 0);
                endFrame = 0;
                startFrame = 1;
                moveRange = 16;
                // Power is indexed by the first value of level entry 7 in the portal table.
                power = GameData.portalPowers[GameScreen.levels[7][0]];
                return;

            case 8:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[22]);
                setBox(0, 0, 0, 0);
                moveRange = 0;
                power = 56;
                return;

            case 9:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[23]);
                setBox(0, 0, 0, 0);
                startFrame = 2;
                return;

            case 10:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[24]);
                setBox(0, 0, 0, 0);
                endFrame = startFrame = 0;
                return;

            case 11:
                active = false;
                movable = false;
                collidable = false;
                falling = true;
                startFrame = 0;
                idleFrame = 1;
                setAnimation(GameData.units[25]);
                setBox(0, 100, 0, 25);
                return;

            case 12:
                active = false;
                movable = false;
                collidable = false;
                falling = true;
                startFrame = 0;
                idleFrame = 2;
                hitFrame = 3;
                setAnimation(GameData.units[26]);
                setBox(0, 24, 0, 8);
                return;

            case 13:
                phase = 1;
                active = false;
                movable = true;
                collidable = false;
                falling = false;
                hitFrame = 5;
                deathFrame = 2;
                spawnFrame = 0;
                sleepFrame = 4;
                setAnimation(GameData.units[27]);
                setBox(0, 0, 0, 0);
                moveRange = 0;
                power = 20;
                return;

            case 14:
                phase = 1;
                active = false;
                movable = true;
                collidable = true;
                // Kind 14 is movable and falling but starts inactive, so gravity and ground checks
                // do nothing for it until active is set.
                falling = true;
                setAnimation(GameData.units[28]);
                setBox(3, 3, 3, 2);
                endFrame = 0;
                moveRange = 8;
                speedY = 8;
                power = 15;
                return;

            case 15:
                active = false;
                movable = true;
                collidable = true;
                falling = false;
                setAnimation(GameData.units[29]);
                setBox(6, 7, 7, 7);
                // Kind 15 rises with an upward speed of 8 when a bounce starts and falls at no
                // more than 24 pixels per tick.
                maxBounce = 24;
                bounceStart = 8;
                endFrame = 0;
                startFrame = 1;
                moveRange = 12;
                speedY = 10;
                power = 50;
                return;

            case 16:
                active = false;
                movable = true;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[30]);
                setBox(40, 40, 40, 40);
                maxBounce = 24;
                bounceStart = 8;
                startFrame = 0;
                endFrame = 1;
                moveRange = 16;
                speedY = 20;
                return;

            case 17:
                active = false;
                movable = false;
                collidable = false;
                falling = true;
                setAnimation(GameData.units[31]);
                setBox(0, 24, 48, 0);
                maxBounce = 0;
                bounceStart = 0;
                startFrame = 0;
                idleFrame = 1;
                moveRange = 0;
                speedY = 0;
                return;

            case 18:
                active = false;
                movable = false;
                collidable = false;
                falling = true;
                setAnimation(GameData.units[32]);
                setBox(0, 24, 24, 0);
                maxBounce = 0;
                bounceStart = 0;
                startFrame = 0;
                idleFrame = 1;
                moveRange = 0;
                speedY = 0;
                return;

            case 19:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[33]);
                setBox(0, 24, 24, 0);
                maxBounce = 0;
                bounceStart = 0;
                startFrame = 0;
                idleFrame = 1;
                moveRange = 0;
                speedY = 0;
                return;

            case 20:
                phase = 1;
                // Among the listed kinds only 20 and 30 stay active after setup, so gravity pulls
                // them from the first tick.
                active = true;
                movable = true;
                collidable = true;
                falling = true;
                gravityOn = true;
                setAnimation(GameData.units[34]);
                setBox(10, 10, 20, 0);
                maxBounce = 24;
                bounceStart = 0;
                startFrame = 0;
                endFrame = 0;
                jumpFrame = 0;
                fallFrame = 0;
                moveRange = 5;
                speedY = 8;
                power = 25;
                return;

            case 21:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[35]);
                setBox(0, 24, 24, 0);
                maxBounce = 0;
                bounceStart = 0;
                startFrame = 0;
                hitFrame = 1;
                deathFrame = 2;
                moveRange = 0;
                speedY = 0;
                power = 25;
                return;

            case 23:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[37]);
                setBox(0, 0, 0, 0);
                maxBounce = 0;
                bounceStart = 0;
                startFrame = 0;
                moveRange = 0;
                speedY = 0;
                return;

            case 24:
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[38]);
                setBox(0, 0, 0, 0);
                maxBounce = 0;
                bounceStart = 0;
                startFrame = 0;
                hitFrame = 1;
                moveRange = 0;
                speedY = 0;
                return;

            case 25:
                active = false;
                movable = true;
                collidable = true;
                falling = false;
                setAnimation(GameData.units[39]);
                setBox(0, 6, 2, 3);
                maxBounce = 0;
                bounceStart = 0;
                endFrame = 0;
                hitFrame = 1;
                moveRange = 30;
                speedY = 0;
                power = 10;
                return;

            case 26:
                phase = 1;
                active = false;
                movable = true;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[40]);
                setBox(18, 18, 18, 18);
                endFrame = 0;
                moveRange = 20;
                speedY = 10;
                power = 10;
                return;

            case 27:
                active = false;
                movable = false;
                collidable = true;
                falling = false;
                startFrame = 3;
                deathFrame = 1;
                idleFrame = 0;
                hitFrame = 2;
                setAnimation(GameData.units[41]);
                setBox(-7, 17, 48, 0);
                return;

            case 28:
                phase = 1;
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                // Kind 28 and kinds 31 to 34 switch gravity off; since they are also inactive, the
                // gravity block ignores them in any case.
                gravityOn = false;
                setAnimation(GameData.units[42]);
                setBox(0, 0, 0, 0);
                startFrame = 0;
                return;

            case 29:
                phase = 1;
                active = false;
                movable = true;
                collidable = true;
                falling = false;
                setAnimation(GameData.units[43]);
                setBox(20, 12, 10, 8);
                endFrame = 0;
                moveRange = 20;
                speedY = 10;
                power = 10;
                return;

            case 30:
                phase = 1;
                gravityOn = true;
                active = true;
                movable = true;
                collidable = true;
                falling = true;
                setAnimation(GameData.units[44]);
                setBox(16, 16, 48, 0);
                maxBounce = 24;
                startFrame = 1;
                endFrame = 1;
                jumpFrame = 0;
                fallFrame = 0;
                moveRange = 20;
                speedY = 10;
                power = 30;
                return;

            case 31:
                phase = 1;
                gravityOn = false;
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[45]);
                setBox(12, 12, 312, 0);
                startFrame = 0;
                power = 30;
                return;

            case 32:
                phase = 1;
                gravityOn = false;
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[46]);
                setBox(0, 0, 0, 0);
                startFrame = 0;
                return;

            case 33:
                phase = 1;
                gravityOn = false;
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[47]);
                setBox(0, 0, 0, 0);
                startFrame = 0;
                return;

            case 34:
                gravityOn = false;
                active = false;
                movable = false;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[48]);
                setBox(12, 12, 312, 0);
                startFrame = 2;
                return;

            case 35:
                phase = 0;
                active = false;
                movable = true;
                collidable = true;
                falling = false;
                setAnimation(GameData.units[49]);
                setBox(7, 7, 36, 0);
                startFrame = 0;
                power = GameData.gatePowers[GameScreen.levels[10][0]];
                // Uses break rather than return, with the same effect, since nothing follows the
                // switch.
                break;

            case 36:
                active = false;
                movable = true;
                collidable = false;
                falling = false;
                setAnimation(GameData.units[50]);
                setBox(40, 40, 40, 40);
                maxBounce = 24;
                bounceStart = 8;
                startFrame = 1;
                hitFrame = 0;
                moveRange = 16;
                speedY = 20;
                return;

            default:
                return;
        }
    }

    /**
     * Sets the horizontal bounds, in pixels, that wallLeft and wallRight test against the hitbox
     * edges.
     */
    public final void setLimits(int minX, int maxX) {
        leftLimit = minX;
        rightLimit = maxX;
    }

    /**
     * Pushes posX and posY to the screen position; moveX and moveY call it after every pixel so
     * the drawn sprite tracks each step.
     */
    public final void updatePosition() {
        switch (moveMode) {
            case 0:
                setScreenPosition(World.toScreenX(posX), World.toScreenY(posY));
                return;

            case 1:
                setScreenPosition(posX, posY);
                return;
        }
    }

    /**
     * One tick of bounce motion: horizontal knockback first, then a rise by bounceSpeed while
     * bouncing, then updateBounce adjusts the speed for the next tick.
     */
    private void bounceStep() {
        if (knockback != 0)
            moveX(knockback);
        if (bouncing)
            moveY(-bounceSpeed);
        updateBounce();
    }

    /**
     * Adjusts bounceSpeed by a third each tick, using integer division. Rising from 8 it goes 8,
     * 6, 4, 3 and the bounce ends at 3 or below. Falling from 4 it grows 4, 5, 6, 8, 10, 13, 17,
     * 22, then 22 + 7 = 29 exceeds a maxBounce of 24, so it is clamped to 24 and stays there.
     */
    private void updateBounce() {
        if (bouncing) {
            bounceSpeed -= bounceSpeed / 3;
            // Drops back to frame 0 once the rise slows below 10 pixels per tick.
            if (bounceSpeed < 10 && currentFrame() != 0)
                setFrame(0);
            if (bounceSpeed <= 3)
                bouncing = false;
            // Hitting a ceiling ends the rise at once and leaves the fall starting from 4.
            if (ceilingAbove()) {
                bouncing = false;
                bounceSpeed = 4;
            }
        } else {
            // A zero or negative speed would never grow by a third, so the fall restarts at 4.
            if (bounceSpeed <= 0)
                bounceSpeed = 4;
            if (bounceSpeed + bounceSpeed / 3 > maxBounce)
                bounceSpeed = maxBounce;
            else
                bounceSpeed += bounceSpeed / 3;
            // While falling faster than 5 pixels per tick the creature is held on frame 0.
            if (bounceSpeed > 5 && currentFrame() != 0)
                setFrame(0);
            // On landing, startFrame is passed to setAction as an action code: kind 15 (startFrame
            // 1) enters action 1, which updateAction turns into action 0; kind 30 (startFrame 1)
            // enters action 1 and dies after 12 ticks; kind 20 (startFrame 0) enters action 0,
            // which setAction redirects to action 1.
            if (onSolidGround())
                setAction(startFrame);
        }
    }

    /**
     * Starts one of three attack actions: type 0, 1 or 2 becomes action 101, 102 or 103. Any other
     * type keeps the current action but still resets the frame, stepIndex and actionTime.
     */
    public final void setAttack(int type) {
        switch (type) {
            case 0:
                action = 101;
                break;

            case 1:
                action = 102;
                break;

            case 2:
                action = 103;
                break;
        }
        setFrame(0);
        stepIndex = 0;
        actionTime = 0;
    }

    /**
     * Sets the action without resetting stepIndex or actionTime, unlike setAction; only action 0,
     * which shows the given frame, and action 5, which shows idleFrame, change the frame.
     */
    public final void setActionWithFrame(byte action, int frame) {
        this.action = action;
        switch (action) {
            case 0:
                setFrame(frame);
                return;

            case 5:
                setFrame(idleFrame);
                break;
        }
    }

    /**
     * Shows the given frame and then enters action 0. Since action 0 sets a frame of its own for
     * many kinds, such as startFrame or a random frame for kind 0, the argument survives only for
     * kinds with no frame branch there, such as 1, 3, 5, 8 or 13.
     */
    public final void startFrame(int frame) {
        setFrame(frame);
        setAction((byte) 0);
    }

    public final void setAction(byte action) {
        this.action = action;
        // Every action change restarts the animation step and the tick counter, which many
        // updateAction branches compare against.
        stepIndex = 0;
        actionTime = 0;
        switch (this.action) {
            case 0:
                // Action 0 is the resting state: it clears knockback and restores the fall speed
                // to 4 so the next fall starts slowly.
                knockback = 0;
                bounceSpeed = 4;
                lockedX = false;
                lockedY = false;
                switch (kind) {
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 12:
                    case 16:
                    case 18:
                    case 21:
                    case 23:
                    case 24:
                    case 27:
                    case 28:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                        // These kinds show startFrame when they return to rest.
                        setFrame(startFrame);
                        return;

                    // Kind 20 never rests in action 0; it goes straight on to action 1, where it
                    // walks forward each tick.
                    case 20:
                        setAction((byte) 1);
                        return;

                    case 0:
                        // Kind 0 shows frame 0, 1 or 2 according to GameUtil.randomInt(3); any
                        // other result leaves the current frame.
                        switch (GameUtil.randomInt(3)) {
                            case 0:
                                setFrame(0);
                                return;

                            case 1:
                                setFrame(1);
                                return;

                            case 2:
                                setFrame(2);
                                break;
                        }
                        return;

                    case 2:
                        // When kind 2 is alive, World.partner is placed 20 pixels ahead on the
                        // side it faces, at the same height, started on frame 1 and made alive.
                        if (isAlive()) {
                            if (facingLeft()) {
                                World.partner.setFacing(true);
                                World.partner.posX = posX - 20;
                            } else {
                                World.partner.setFacing(false);
                                World.partner.posX = posX + 20;
                            }
                            World.partner.posY = posY;
                            World.partner.startFrame(1);
                            World.partner.setAlive(true);
                        }
                        // Restores the full hitbox, since entering action 1 narrows the left
                        // extent to 0.
                        setBox(15, 13, 3, 2);
                        setFrame(startFrame);
                        return;

                    case 15:
                        // Kind 15 stops bouncing and goes inactive at rest; updateAction makes it
                        // active again once its action is no longer 0.
                        active = false;
                        bouncing = false;
                        knockback = 0;
                        setFrame(startFrame);
                        break;
                }
                return;

            case 1:
                switch (kind) {
                    case 2:
                        // Entering action 1, kind 2 shifts 25 pixels in the facing direction, sets
                        // the flip and shows endFrame.
                        setBox(0, 13, 3, 2);
                        // Switches on the action field, which equals 1 here because the outer case
                        // is 1.
                        switch (action) {
                            case 1:
                                if (facingLeft())
                                    moveX(-25);
                                else
                                    moveX(25);
                                setFlipped(true);
                                setFrame(endFrame);
                                return;

                            default:
                                setFrame(endFrame);
                                return;
                        }
                }
                setFrame(endFrame);
                return;

            case 21:
                setFrame(hitFrame);
                return;

            case 22:
                setFrame(deathFrame);
                return;

            case 23:
                setFrame(0);
                return;

            case 24:
                setFrame(sleepFrame);
                return;

            case 3:
                // A bounce for kind 15 also carries it sideways by moveRange pixels per tick in
                // its facing direction, for example 12 to the right when facing right.
                if (kind == 15) {
                    if (facingLeft())
                        knockback = -moveRange;
                    else
                        knockback = moveRange;
                }
                bouncing = true;
                // The rise starts at bounceStart; for kind 15 that is 8, which updateBounce decays
                // to 3 within three ticks.
                bounceSpeed = bounceStart;
                setFrame(0);
                break;

            case 5:
                switch (kind) {
                    case 17:
                    case 18:
                    case 19:
                        // Kinds 17 to 19 first clear their tiles through World.clearTiles and then
                        // fall through to show idleFrame like the kinds below.
                        World.clearTiles(this);
                        // fall through
                    case 6:
                    case 11:
                    case 12:
                    case 27:
                        setFrame(idleFrame);
                        break;
                }
                return;

            case 6:
                setFrame(0);
                return;

            case 104:
                // Action 104 always shows frame 4, whatever the kind.
                setFrame(4);
                return;

            case 105:
                setFrame(endFrame);
                return;

            case 106:
                setFrame(hitFrame);
                return;

            case 107:
                setFrame(deathFrame);
                return;
        }
    }

    /**
     * Per-tick update. It runs the branch for the current action and kind, then the generic
     * advanceFrame unless the kind or action steps its own animation, then culls kinds 2 and 14
     * when they are more than a screen away from the player, then applies gravity, and finally
     * increments actionTime, except for kind 12, which manages actionTime itself.
     */
    public final void updateAction() {
        switch (action) {
            case 0:
                switch (kind) {
                    case 0:
                    case 3:
                        // Kinds 0 and 3 play their animation once and are removed on the last
                        // step, with the facing reset.
                        if (isAtEnd()) {
                            setFacing(false);
                            setAlive(false);
                        }
                        break;

                    case 2:
                        // After 50 ticks at rest kind 2 starts toggling its flip every third tick;
                        // after 70 ticks it enters action 5, which removes it on the next tick.
                        if (actionTime > 50)
                            tickTimer();
                        if (actionTime > 70)
                            setAction((byte) 5);
                        break;

                    case 4:
                        // Kind 4 is removed once it is more than a base screen width or height
                        // away from the player.
                        if (World.horizontalGap(World.player, this) > MainCanvas.baseWidth || World.verticalGap(World.player, this) > MainCanvas.baseHeight)
                            setAlive(false);
                        if (collidesWith(World.player)) {
                            // On touching the player, the per-tick steps toward screen point (36,
                            // 21) are set to a quarter of the screen distance; a screen x of 100
                            // gives (100 - 36) / 4 = 16.
                            if (World.toScreenX(posX) > 36)
                                moveRange = (World.toScreenX(posX) - 36) / 4;
                            else
                                moveRange = (36 - World.toScreenX(posX)) / 4;
                            if (World.toScreenY(posY) > 21)
                                speedY = (World.toScreenY(posY) - 21) / 4;
                            else
                                speedY = (21 - World.toScreenY(posY)) / 4;
                            World.spawn(this, World.toScreenX(posX), World.toScreenY(posY), (byte) 1, false, true, (byte) 1, true);
                        }
                        break;

                    case 6:
                        World.applyEffect(this, false, 6);
                        // At step 11, if the player is in state 18, the player is marked ready and
                        // returned to action 0.
                        if (stepIndex == 11 && World.player.state == 18) {
                            World.player.ready = true;
                            World.player.setAction((byte) 0);
                        }
                        if (isAtEnd()) {
                            // On its last step kind 6 marks every sprite in World.sprites dead
                            // before entering action 5.
                            if (World.spriteCount > 0)
                                for (int i = 0; i < World.spriteCount; i++)
                                    World.sprites[i].dead = true;

                            setAction((byte) 5);
                        }
                        break;

                    case 7:
                        World.applyEffect(this, false, 6);
                        // At tick 25 the camera is held on this creature's position.
                        if (actionTime == 25)
                            World.holdCamera(posX, posY);
                        // When the animation ends, the player is moved to this creature's
                        // position, reset and revived, and the camera switches to mode 1, after
                        // the creature itself is removed.
                        if (isAtEnd()) {
                            setAlive(false);
                            World.player.targetX = posX;
                            World.player.targetY = posY;
                            World.player.reset();
                            World.player.setAlive(true);
                            World.setCameraMode((byte) 1);
                        }
                        break;

                    case 8:
                    case 9:
                    case 23:
                    case 28:
                    case 34:
                        if (isAtEnd())
                            setAlive(false);
                        break;

                    case 12:
                        // While the player overlaps it in state 0 or 1, or it already shows frame
                        // 1, kind 12 counts actionTime up; frame 1 appears after the first tick
                        // and, after more than 10 ticks, it enters action 5. When released it
                        // counts down and returns to frame 0 at 0.
                        if ((World.player.collidesWith(this) && (World.player.state == 0 || World.player.state == 1)) || currentFrame() == 1) {
                            actionTime++;
                            if (actionTime > 0 && currentFrame() == 0)
                                setFrame(1);
                            if (actionTime > 10 && currentFrame() == 1) {
                                actionTime = 0;
                                setAction((byte) 5);
                            }
                        } else if (actionTime > 0) {
                            actionTime--;
                            if (actionTime == 0)
                                setFrame(0);
                        }
                        // Kind 12 is excluded from the generic advanceFrame below, so it steps its
                        // animation here.
                        advanceFrame();
                        break;

                    case 15:
                        // Kind 15 applies its effect only on step 0 of its animation.
                        if (stepIndex == 0)
                            World.apply(this, false, false);
                        if (isAtEnd())
                            setAlive(false);
                        break;

                    case 16: {
                        GameObject target = World.player;
                        // Kind 16 does its own edge-inclusive box overlap test with the player and
                        // starts its exit action 105 on contact.
                        if (target.left <= right && target.right >= left && target.top <= bottom && target.bottom >= top)
                            setAction((byte) 105);
                        break;
                    }

                    case 24:
                        if (actionTime > 20)
                            setAction((byte) 21);
                        break;

                    case 30:
                    case 32:
                    case 33:
                        if (isAtEnd())
                            setAlive(false);
                        break;

                    case 31:
                        World.apply(this, true, true);
                        if (actionTime > 15)
                            setAlive(false);
                        break;

                    case 35:
                        World.applyEffect(this, false, 6);
                        if (actionTime > 37) {
                            World.player.targetX = posX;
                            World.player.targetY = posY;
                            World.player.reset();
                            World.player.setAlive(true);
                            World.setCameraMode((byte) 1);
                            setAlive(false);
                        }
                        break;

                    case 36:
                        // Kind 36 leaves rest on any tick where randomInt(100) comes out below 15.
                        if (GameUtil.randomInt(100) < 15)
                            setAction((byte) 21);
                        break;
                }
                break;

            case 1:
                switch (kind) {
                    case 1: {
                        // From the second tick of the action the area effect runs each tick as the
                        // creature moves.
                        if (actionTime > 0)
                            World.applyArea(this, true, 6);
                        // Speed decays over the first few ticks of the action
                        int distance = 0;
                        // With moveRange 12: ticks 0 and 1 move 12 pixels, ticks 2 to 4 move 6,
                        // ticks 5 to 8 move 3, and from tick 9 the distance is 0 and a spawn of
                        // type 99 is requested on each tick.
                        if (actionTime < 2)
                            distance = moveRange;
                        else if (actionTime < 5)
                            distance = moveRange / 2;
                        else if (actionTime < 9)
                            distance = moveRange / 4;
                        if (facingLeft())
                            moveX(-distance);
                        else
                            moveX(distance);
                        if (distance == 0)
                            World.spawn(this, 0, 0, (byte) 99, false, false, (byte) 0, false);
                        break;
                    }

                    case 2:
                        if (actionTime > 0)
                            World.applyArea(this, true, 6);
                        moveForward();
                        // Kind 2 returns to rest on meeting a wall or a blocking object on either
                        // side.
                        if (wallLeft((byte) 1) || wallRight((byte) 1) || blockedLeft() || blockedRight())
                            setAction((byte) 0);
                        break;

                    case 4:
                        // Kind 4 steps posX toward 36 by moveRange and snaps to 36 once a full
                        // step would reach or pass it; posY is handled the same way toward 21 with
                        // speedY.
                        if (posX > 36) {
                            if (posX - moveRange > 36)
                                moveX(-moveRange);
                            else
                                posX = 36;
                        } else if (posX + moveRange < 36)
                            moveX(moveRange);
                        else
                            posX = 36;
                        if (posY > 21) {
                            if (posY - speedY > 21)
                                moveY(-speedY);
                            else
                                posY = 21;
                        } else if (posY + speedY < 21)
                            moveY(speedY);
                        else
                            posY = 21;
                        updatePosition();
                        // Reaching within 4 pixels of (36, 21) on both axes grants 5 plus
                        // randomInt(3) pending experience, triggers the xpFlash object and removes
                        // the creature.
                        if (posX > 31 && posX < 41 && posY > 16 && posY < 26) {
                            GameScreen.pendingXp += 5 + GameUtil.randomInt(3);
                            World.xpFlash.setAction((byte) 0);
                            World.xpFlash.setAlive(true);
                            setAlive(false);
                        }
                        break;

                    case 6:
                        // Kind 6 drops back to action 0 as soon as any sprite exists.
                        if (World.spriteCount > 0)
                            setAction((byte) 0);
                        // stepIndex is advanced here on top of the generic advanceFrame; two steps
                        // before the end the player is made ready and returned to action 0, and
                        // this creature is removed.
                        if (stepIndex + 2 == stepCount()) {
                            World.player.ready = true;
                            World.player.setAction((byte) 0);
                            setAlive(false);
                        }
                        stepIndex++;
                        break;

                    case 7:
                        moveForward();
                        // For its first three steps, and from its second tick, kind 7 stops on
                        // touching any sprite that is alive, ready and has health above 0.
                        if (stepIndex < 3)
                            for (int i = 0; i < World.spriteCount; i++)
                                if (collidesWith(World.sprites[i]) && World.sprites[i].isAlive() && actionTime > 0 && World.sprites[i].ready && World.sprites[i].health > 0) {
                                    setAction((byte) 0);
                                    return;
                                }

                        // On reaching the end unblocked, kind 7 is removed and the player is reset
                        // to its position and revived.
                        if (isAtEnd()) {
                            setAlive(false);
                            World.player.setAction((byte) 0);
                            World.player.targetX = posX;
                            World.player.targetY = posY;
                            World.player.reset();
                            World.player.setAlive(true);
                            return;
                        }
                        break;

                    case 15:
                        // Kind 15 does not stay in action 1; it returns to rest, which also
                        // deactivates it.
                        setAction((byte) 0);
                        break;

                    case 20:
                        // Kind 20 skips its effect on the first tick of the action and walks
                        // forward every tick.
                        if (actionTime > 0)
                            World.apply(this, true, false);
                        moveForward();
                        break;

                    case 25:
                    case 29:
                        moveForward();
                        World.apply(this, true, true);
                        break;

                    case 30:
                        // Kind 30 is removed after more than 12 ticks in action 1.
                        if (actionTime > 12)
                            setAlive(false);
                        break;
                }
                break;

            case 3:
                switch (kind) {
                    case 15:
                        // A bouncing kind 15 that touches a ready player stops at once, clears its
                        // hit flags and returns to rest without the rest of this tick's bounce.
                        if (collidesWith(World.player) && World.player.ready) {
                            bouncing = false;
                            knockback = 0;
                            ready = false;
                            wasHit = false;
                            setAction((byte) 0);
                            return;
                        }
                        break;
                }
                bounceStep();
                break;

            case 5:
                switch (kind) {
                    case 2:
                        setAlive(false);
                        break;

                    case 5:
                        // Kind 5 flushes World.spawner on its last step and then holds frame 2.
                        if (isAtEnd()) {
                            World.spawner.flush();
                            setFrame(2);
                        }
                        break;

                    case 6:
                        // For its first 10 ticks kind 6 flickers through tickTimer, then moves to
                        // (0, 0) and is removed.
                        if (actionTime < 10) {
                            tickTimer();
                            break;
                        }
                        posX = 0;
                        posY = 0;
                        setAlive(false);
                        break;

                    case 11:
                        if (isAtEnd())
                            setAlive(false);
                        break;

                    case 12:
                        // Kind 12 plays to its last step and then clears the flip; it waits 30
                        // ticks, counting them itself, and once the player no longer overlaps it,
                        // it sets the flip and enters action 21.
                        if (stepIndex + 1 < stepCount())
                            advanceFrame();
                        else
                            setFlipped(false);
                        if (actionTime < 30) {
                            actionTime++;
                            break;
                        }
                        if (!World.player.collidesWith(this)) {
                            setFlipped(true);
                            setAction((byte) 21);
                            // setAction already zeroes actionTime; this repeats it for kind 12,
                            // which does not get the final increment.
                            actionTime = 0;
                        }
                        break;

                    case 17:
                    case 18:
                    case 19:
                        // Kinds 17 to 19 play their steps once and then hold the last one, since
                        // the generic advanceFrame skips them.
                        if (stepIndex + 1 != stepCount()) {
                            showStep();
                            stepIndex++;
                        }
                        break;
                }
                break;

            // Action 6 is the state the gravity block sets while falling; kinds 15 and 30 keep
            // moving with bounceStep in it.
            case 6:
                switch (kind) {
                    case 15:
                        if (collidesWith(World.player) && World.player.ready) {
                            bouncing = false;
                            knockback = 0;
                            ready = false;
                            wasHit = false;
                            setAction((byte) 0);
                            return;
                        }
                        bounceStep();
                        break;

                    case 30:
                        bounceStep();
                        World.apply(this, true, true);
                        break;
                }
                break;

            case 21:
                switch (kind) {
                    case 12:
                        // Kind 12 plays each step of action 21 once and returns to rest on the
                        // last.
                        if (stepIndex + 1 == stepCount())
                            setAction((byte) 0);
                        else {
                            showStep();
                            stepIndex++;
                        }
                        break;

                    case 13:
                        World.apply(this, false, false);
                        if (isAtEnd())
                            setAlive(false);
                        break;

                    case 24:
                        // Kind 24 steps to its last frame; after more than 10 ticks it spawns from
                        // World.spawner 15 pixels below itself, facing the same way, if the
                        // spawner is not empty, or restarts the wait otherwise.
                        if (!isAtEnd()) {
                            stepIndex++;
                            showStep();
                        }
                        if (actionTime > 10)
                            if (!World.spawner.isEmpty()) {
                                setAction((byte) 0);
                                World.spawnAt(posX, posY + 15, facingLeft());
                            } else {
                                actionTime = 0;
                            }
                        break;

                    case 25:
                        if (isAtEnd()) {
                            setAlive(false);
                        } else {
                            stepIndex++;
                            showStep();
                        }
                        break;

                    case 27:
                        // Until its last step kind 27 sets World flag 1 on even ticks and clears
                        // it on odd ticks, then enters action 5.
                        if (stepIndex + 1 == stepCount())
                            setAction((byte) 5);
                        else if (actionTime % 2 == 0)
                            World.setFlag(1, true);
                        else
                            World.setFlag(1, false);
                        break;

                    case 36:
                        if (stepIndex + 1 == stepCount())
                            setAction((byte) 0);
                        break;
                }
                break;

            case 22:
                switch (kind) {
                    case 13:
                        // Kind 13 in action 22 is excluded from the generic advanceFrame, so it
                        // steps here and is removed after the last step.
                        if (stepIndex + 1 < stepCount())
                            advanceFrame();
                        else
                            setAlive(false);
                        break;

                    case 27:
                        // Kind 27 toggles flag 1 the same way during action 22 and returns to rest
                        // at the end.
                        if (isAtEnd())
                            setAction((byte) 0);
                        else if (actionTime % 2 == 0)
                            World.setFlag(1, true);
                        else
                            World.setFlag(1, false);
                        break;
                }
                break;

            case 23:
                // Action 23 moves forward and halves moveRange each tick: 16, 8, 4, 2, 1. While
                // World.sprites[6] is not in state 17, frame 1 shows at tick 2, and the first tick
                // after tick 3 with moveRange above 0 removes it; with 16 that is tick 4, moving 1
                // pixel.
                moveForward();
                if (moveRange > 0 && actionTime == 2 && World.sprites[6].state != 17)
                    setFrame(1);
                if (moveRange > 0 && actionTime > 3 && World.sprites[6].state != 17) {
                    moveRange = 0;
                    setAlive(false);
                }
                moveRange /= 2;
                break;

            case 101:
                // Action 101 moves the creature up to moveRange pixels, one at a time, in its
                // facing direction. After each pixel a hit on a ready, living player not in state
                // 5 deals damage and removes the creature, and a wall also removes it.
                if (facingLeft()) {
                    for (int i = 0; i < moveRange; i++) {
                        moveX(-1);
                        if (collidesWithin(World.player, 0, 1, 1) && World.player.ready && World.player.isAlive() && World.player.state != 5) {
                            // Damage is power minus one random draw plus another: with power 10
                            // and draws 3 and 7 it is 10 - 3 + 7 = 14, then clamped to 0 and to
                            // the player's remaining health.
                            int damage = power - GameUtil.randomInt(10) + GameUtil.randomInt(10);
                            if (damage < 0)
                                damage = 0;
                            if (damage > World.player.health)
                                damage = World.player.health;
                            World.unlink(World.player);
                            World.applyEffect(World.player, true, damage);
                            if (damage > 0)
                                GameData.addHitEffect(damage);
                            // A player at 0 health enters action 5 unless already in state 5;
                            // otherwise the player is put in state 6.
                            if (World.player.health <= 0) {
                                if (World.player.state != 5)
                                    World.player.setAction((byte) 5);
                            } else {
                                World.player.setState(6, false);
                            }
                            setAlive(false);
                            return;
                        }
                        if (wallLeft((byte) 1)) {
                            setAlive(false);
                            return;
                        }
                    }

                } else {
                    for (int i = 0; i < moveRange; i++) {
                        moveX(1);
                        if (collidesWithin(World.player, 0, 1, 1) && World.player.ready && World.player.isAlive() && World.player.state != 5) {
                            int damage = power - GameUtil.randomInt(10) + GameUtil.randomInt(10);
                            if (damage < 0)
                                damage = 0;
                            if (damage > World.player.health)
                                damage = World.player.health;
                            World.unlink(World.player);
                            World.applyEffect(World.player, true, damage);
                            if (damage > 0)
                                GameData.addHitEffect(damage);
                            if (World.player.health <= 0) {
                                if (World.player.state != 5)
                                    World.player.setAction((byte) 5);
                            } else {
                                World.player.setState(6, false);
                            }
                            setAlive(false);
                            return;
                        }
                        if (wallRight((byte) 1)) {
                            setAlive(false);
                            return;
                        }
                    }

                }
                break;

            case 102:
                // Action 102 steps half of moveRange pixels, moving left when not facing left and
                // right when facing left, with the same hit test as action 101, then falls.
                if (!facingLeft()) {
                    for (int i = 0; i < moveRange / 2; i++) {
                        moveX(-1);
                        if (collidesWithin(World.player, 0, 1, 1) && World.player.ready && World.player.isAlive() && World.player.state != 5) {
                            int damage = power - GameUtil.randomInt(10) + GameUtil.randomInt(10);
                            if (damage < 0)
                                damage = 0;
                            if (damage > World.player.health)
                                damage = World.player.health;
                            World.unlink(World.player);
                            World.applyEffect(World.player, true, damage);
                            if (damage > 0)
                                GameData.addHitEffect(damage);
                            if (World.player.health <= 0) {
                                if (World.player.state != 5)
                                    World.player.setAction((byte) 5);
                            } else {
                                World.player.setState(6, false);
                            }

                            setAlive(false);
                            return;
                        }
                        if (wallLeft((byte) 1)) {
                            setAlive(false);
                            return;
                        }
                    }

                } else {
                    for (int i = 0; i < moveRange / 2; i++) {
                        moveX(1);
                        if (collidesWithin(World.player, 0, 1, 1) && World.player.ready && World.player.isAlive() && World.player.state != 5) {
                            int damage = power - GameUtil.randomInt(10) + GameUtil.randomInt(10);
                            if (damage < 0)
                                damage = 0;
                            if (damage > World.player.health)
                                damage = World.player.health;
                            World.unlink(World.player);
                            World.applyEffect(World.player, true, damage);
                            if (damage > 0)
                                GameData.addHitEffect(damage);
                            if (World.player.health <= 0) {
                                if (World.player.state != 5)
                                    World.player.setAction((byte) 5);
                            } else {
                                World.player.setState(6, false);
                            }

                            setAlive(false);
                            return;
                        }
                        if (wallRight((byte) 1)) {
                            setAlive(false);
                            return;
                        }
                    }

                }
                // It then descends up to speedY pixels and is removed when onSolidGround reports
                // ground; that test needs active to be true.
                for (int i = 0; i < speedY; i++) {
                    moveY(1);
                    if (onSolidGround()) {
                        setAlive(false);
                        return;
                    }
                }
                break;

            case 103:
                // Action 103 moves three quarters of moveRange, for example 12 - 12 / 4 = 9
                // pixels, in the facing direction; unlike 101 and 102, its hit test does not
                // exclude a player in state 5.
                if (facingLeft()) {
                    for (int i = 0; i < moveRange - (moveRange / 4); i++) {
                        moveX(-1);
                        if (collidesWithin(World.player, 0, 1, 1) && World.player.ready && World.player.isAlive()) {
                            int damage = power - GameUtil.randomInt(10) + GameUtil.randomInt(10);
                            if (damage < 0)
                                damage = 0;
                            if (damage > World.player.health)
                                damage = World.player.health;
                            World.unlink(World.player);
                            World.applyEffect(World.player, true, damage);
                            if (damage > 0)
                                GameData.addHitEffect(damage);
                            if (World.player.health <= 0) {
                                if (World.player.state != 5)
                                    World.player.setAction((byte) 5);
                            } else {
                                World.player.setState(6, false);
                            }
                            setAlive(false);
                            return;
                        }
                        if (wallLeft((byte) 1)) {
                            setAlive(false);
                            return;
                        }
                    }

                } else {
                    for (int i = 0; i < moveRange - (moveRange / 4); i++) {
                        moveX(1);
                        if (collidesWithin(World.player, 0, 1, 1) && World.player.ready && World.player.isAlive()) {
                            int damage = power - GameUtil.randomInt(10) + GameUtil.randomInt(10);
                            if (damage < 0)
                                damage = 0;
                            if (damage > World.player.health)
                                damage = World.player.health;
                            World.unlink(World.player);
                            World.applyEffect(World.player, true, damage);
                            if (damage > 0)
                                GameData.addHitEffect(damage);
                            if (World.player.health <= 0) {
                                if (World.player.state != 5)
                                    World.player.setAction((byte) 5);
                            } else {
                                World.player.setState(6, false);
                            }

                            setAlive(false);
                            return;
                        }
                        if (wallRight((byte) 1)) {
                            setAlive(false);
                            return;
                        }
                    }

                }
                // It then rises up to speedY pixels and is removed at a ceiling.
                for (int i = 0; i < speedY; i++) {
                    moveY(-1);
                    if (ceilingAbove()) {
                        setAlive(false);
                        return;
                    }
                }
                break;

            case 105:
                // Action 105 moves right and up at a quarter of moveRange and speedY for steps 0
                // to 2, then at full speed, and the creature is removed once its screen y is above
                // 0.
                if (stepIndex > 2) {
                    moveX(moveRange);
                    moveY(-speedY);
                } else {
                    moveX(moveRange / 4);
                    moveY(-(speedY / 4));
                }
                if (World.toScreenY(posY) < 0)
                    setAlive(false);
                break;

            case 106:
                // Action 106 applies its effect every tick and plays to the last step, then holds
                // it; it is excluded from the generic advanceFrame.
                World.apply(this, true, false);
                if (!isAtEnd())
                    advanceFrame();
                break;

            case 107:
                // Action 107 behaves like 106 but returns to rest when the animation ends.
                World.apply(this, true, false);
                if (!isAtEnd())
                    advanceFrame();
                else
                    setAction((byte) 0);
                break;

            case 108:
                World.apply(this, true, true);
                // Action 108 applies its effect and is removed after more than 6 ticks.
                if (actionTime > 6)
                    setAlive(false);
                break;

            case 109:
                // Action 109 moves forward and is removed once more than a base screen width from
                // the player; action 110 below also rises by speedY each tick.
                World.apply(this, true, true);
                moveForward();
                if (World.horizontalGap(World.player, this) > MainCanvas.baseWidth)
                    setAlive(false);
                break;

            case 110:
                World.apply(this, true, true);
                moveForward();
                moveY(-speedY);
                if (World.horizontalGap(World.player, this) > MainCanvas.baseWidth)
                    setAlive(false);
                break;

            default:
                break;
        }
        // These kinds and actions step their animation themselves, so the shared advanceFrame is
        // skipped for them; kind 13 is skipped only in action 22.
        if (kind != 12 && kind != 17 && kind != 18 && kind != 19 && kind != 25 && kind != 24 && (kind != 13 || action != 22) && action != 23 && action != 106 && action != 107)
            advanceFrame();
        // Kinds 2 and 14 are removed when more than a base screen width or height away from the
        // player.
        switch (kind) {
            case 2:
            case 14:
                if ((World.horizontalGap(World.player, this) > MainCanvas.baseWidth) || (World.verticalGap(World.player, this) > MainCanvas.baseHeight))
                    setAlive(false);
                break;
        }
        if (active) {
            // Gravity: an active creature with gravity on that is not mid-bounce and has no ground
            // below enters action 6, shows frame 0 and falls by bounceSpeed, which updateBounce
            // then grows toward maxBounce.
            if (gravityOn && !bouncing && !onSolidGround()) {
                if (action != 6)
                    setAction((byte) 6);
                if (currentFrame() != 0)
                    setFrame(0);
                moveY(bounceSpeed);
                updateBounce();
            }
        } else {
            switch (kind) {
                case 15:
                    // An inactive kind 15 becomes active once it has left action 0, so gravity
                    // applies from the next tick.
                    if (action != 0 && !active)
                        active = true;
                    break;
            }
        }
        // Kind 12 counts actionTime up and down itself in its branches.
        if (kind != 12)
            actionTime++;
    }

    /**
     * True on the last step: with 4 steps it holds at stepIndex 3, and with a single step at
     * stepIndex 0.
     */
    public final boolean isAtEnd() {
        return stepIndex + 1 == stepCount();
    }

    /**
     * Steps the animation only when there is more than one step and the action has run at least
     * one tick, so the frame chosen by setAction shows for the first tick. An index at the end, or
     * past stepCount(), wraps to 0 first; then either resetSteps is called when atLastStep()
     * holds, or showStep runs and the index advances.
     */
    private void advanceFrame() {
        if (stepCount() > 1 && actionTime > 0) {
            if (isAtEnd() || stepCount() < stepIndex)
                stepIndex = 0;
            if (atLastStep())
                resetSteps();
            else {
                showStep();
                stepIndex++;
            }
        }
    }

    /**
     * Moves moveRange pixels in the facing direction through moveX, so walls, limits and the
     * movable flag apply.
     */
    private void moveForward() {
        if (facingLeft())
            moveX(-moveRange);
        else
            moveX(moveRange);
    }

    /**
     * Moves one pixel per iteration, testing isBlocked before each. On a block: kinds 14 and 29
     * are removed and the loop goes on testing; kind 15 returns to rest and stops; kind 20 turns
     * around and stops; kind 25 enters action 21 and the loop goes on; other kinds skip that pixel
     * and keep trying.
     */
    private void moveX(int distance) {
        if (!movable)
            return;
        if (distance < 0)
            for (int i = 0; i < -distance; i++)
                if (isBlocked("LEFT"))
                    switch (kind) {
                        case 14:
                        case 29:
                            setAlive(false);
                            break;

                        case 15:
                            setAction((byte) 0);
                            return;

                        case 20:
                            setFacing(!facingLeft());
                            return;

                        case 25:
                            setAction((byte) 21);
                            break;
                    }
                else {
                    posX--;
                    updatePosition();
                }

        if (distance > 0)
            for (int i = 0; i < distance; i++)
                if (isBlocked("RIGHT"))
                    switch (kind) {
                        case 14:
                        case 29:
                            setAlive(false);
                            break;

                        case 15:
                            setAction((byte) 0);
                            return;

                        case 20:
                            setFacing(!facingLeft());
                            return;

                        case 25:
                            setAction((byte) 21);
                            break;
                    }
                else {
                    posX++;
                    updatePosition();
                }

    }

    /**
     * Moves one pixel per iteration. Going up, a ceiling makes kind 15 stop bouncing, rest and go
     * inactive, while other kinds keep looping without moving. Going down, ground makes kinds 15
     * and 30 return to rest and go inactive unless already resting, and stop; other kinds keep
     * looping without moving.
     */
    private void moveY(int distance) {
        if (!movable)
            return;
        if (distance < 0)
            for (int i = 0; i < -distance; i++)
                if (ceilingAbove()) {
                    switch (kind) {
                        case 15:
                            bouncing = false;
                            setAction((byte) 0);
                            active = false;
                            return;
                    }
                } else {
                    posY--;
                    updatePosition();
                }

        if (distance > 0)
            for (int i = 0; i < distance; i++)
                if (onSolidGround()) {
                    switch (kind) {
                        case 15:
                        case 30:
                            if (action != 0) {
                                setAction((byte) 0);
                                active = false;
                            }
                            return;
                    }
                } else {
                    posY++;
                    updatePosition();
                }

    }

    /**
     * Tests the tile row containing posY across all columns the box spans, with 24-pixel tiles. A
     * row at or past the map's last row counts as a hit, so the map bottom acts as a floor. Type 1
     * hits on any such tile. Type 32 hits only when posY is less than 2 pixels into the row: 49 in
     * row 2 hits, 50 does not. Other types never hit.
     */
    private boolean hitsTile(byte type) {
        int leftCol = (posX - hitOffsetX) / 24;
        int rightCol = (posX + hitWidth - 1) / 24;
        int row;
        if ((row = posY / 24) >= World.map.rows())
            return true;
        for (int col = leftCol; col <= rightCol; col++)
            if (World.map.hasTile((byte) 0, type, col, row))
                switch (type) {
                    case 1:
                        return true;

                    case 32:
                        if (posY - (row * 24) < 2)
                            return true;
                        break;
                }

        return false;
    }

    /**
     * Reports an overlap of the box, extended one pixel to the left with edges inclusive, against
     * World.placed objects that are alive and resting, then World.launched objects that are alive,
     * resting and collidable.
     */
    private boolean blockedLeft() {
        if (World.placedCount > 0)
            for (int i = 0; i < World.placed.length; i++)
                if (World.placed[i].isAlive() && World.placed[i].action == 0)
                    if (World.placed[i].left <= right && World.placed[i].right >= left - 1 && World.placed[i].top <= bottom && World.placed[i].bottom >= top)
                        return true;
                    else if (i == World.placed.length - 1)
                        return false;
        if (World.launchedCount > 0)
            for (int i = 0; i < World.launched.length; i++)
                if (World.launched[i].isAlive() && World.launched[i].action == 0 && World.launched[i].collidable)
                    if (World.launched[i].left <= right && World.launched[i].right >= left - 1 && World.launched[i].top <= bottom && World.launched[i].bottom >= top)
                        return true;
                    else if (i == World.launched.length - 1)
                        return false;

        return false;
    }

    /**
     * Mirror of blockedLeft with the box extended one pixel to the right.
     */
    private boolean blockedRight() {
        if (World.placedCount > 0)
            for (int i = 0; i < World.placed.length; i++)
                if (World.placed[i].isAlive() && World.placed[i].action == 0)
                    if (World.placed[i].left <= right + 1 && World.placed[i].right >= left && World.placed[i].top <= bottom && World.placed[i].bottom >= top)
                        return true;
                    else if (i == World.placed.length - 1)
                        return false;
        if (World.launchedCount > 0)
            for (int i = 0; i < World.launched.length; i++)
                if (World.launched[i].isAlive() && World.launched[i].action == 0 && World.launched[i].collidable)
                    if (World.launched[i].left <= right + 1 && World.launched[i].right >= left && World.launched[i].top <= bottom && World.launched[i].bottom >= top)
                        return true;
                    else if (i == World.launched.length - 1)
                        return false;

        return false;
    }

    /**
     * Combines the tile or limit wall test with the object test for one side; a non-collidable
     * creature is never blocked.
     */
    private boolean isBlocked(String direction) {
        if (collidable) {
            if (direction == "LEFT") {
                if (wallLeft((byte) 1))
                    return true;
                if (blockedLeft())
                    return true;
            }
            if (direction == "RIGHT") {
                if (wallRight((byte) 1))
                    return true;
                if (blockedRight())
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks the column one pixel left of the box across every row the box spans, then the left
     * limit. Since Java integer division truncates toward zero, a pixel at x = -1 gives column 0,
     * so the last line is what catches a box at the map's left edge.
     */
    private boolean wallLeft(byte type) {
        int col = (posX - hitOffsetX - 1) / 24;
        int topRow = (posY - hitHeight) / 24;
        int bottomRow = (posY - 1) / 24;
        if (col < 0)
            return true;
        for (int row = topRow; row <= bottomRow; row++)
            if (World.map.hasTile((byte) 0, (byte) 1, col, row))
                return true;

        if (posX - 1 - hitOffsetX < leftLimit)
            return true;
        return posX - hitOffsetX - 1 < 0;
    }

    /**
     * Checks the right limit first, then the tiles in column (posX + hitWidth + 1) / 24 across
     * every row the box spans.
     */
    private boolean wallRight(byte type) {
        int col = (posX + hitWidth + 1) / 24;
        int topRow = (posY - hitHeight) / 24;
        int bottomRow = (posY - 1) / 24;
        if (posX + 1 + hitWidth > rightLimit)
            return true;
        for (int row = topRow; row <= bottomRow; row++)
            if (World.map.hasTile((byte) 0, (byte) 1, col, row))
                return true;

        return false;
    }

    /**
     * An inactive creature never reports ground. Type-1 tiles count when falling is set; type-32
     * tiles count when solidBelow is set and the kind is not 15.
     */
    private boolean onSolidGround() {
        if (active) {
            if (falling && hitsTile((byte) 1))
                return true;
            if (solidBelow && kind != 15 && hitsTile((byte) 32))
                return true;
        }
        return false;
    }

    /**
     * Tests the tile row holding the pixel row just above the box for type-1 tiles across the
     * box's columns. A negative row index counts as a ceiling; with truncating division this needs
     * that pixel row to be -24 or lower. A non-collidable creature never meets a ceiling.
     */
    private boolean ceilingAbove() {
        if (collidable) {
            int leftCol = (posX - hitOffsetX) / 24;
            int rightCol = (posX + hitWidth - 1) / 24;
            int ceilRow;
            boolean blocked;
            if ((ceilRow = (posY - (hitHeight + 1)) / 24) >= 0) {
                blocked = false;
                for (int i = leftCol; i <= rightCol; i++)
                    if (World.map.hasTile((byte) 0, (byte) 1, i, ceilRow)) {
                        blocked = true;
                        break;
                    }

            } else {
                blocked = true;
            }
            if (blocked)
                return true;
        }
        return false;
    }

    /**
     * Toggles the flip on every third call while the timer runs: calls 3, 6, 9 and so on, called
     * once per tick.
     */
    private void tickTimer() {
        if (timerRunning) {
            tickCount++;
            if (tickCount > 2) {
                if (isFlipped())
                    setFlipped(false);
                else
                    setFlipped(true);
                tickCount = 0;
            }
        }
    }

    /**
     * Restores the same physics defaults as setKind's opening lines and also clears owner, makes
     * the creature movable and zeroes the bounce settings; kind, action, frames, position, limits
     * and power are left unchanged.
     */
    public final void reset() {
        owner = null;
        movable = true;
        active = true;
        falling = true;
        solidBelow = true;
        collidable = true;
        visible = true;
        gravityOn = true;
        bouncing = false;
        ready = false;
        wasHit = false;
        setBox(0, 0, 0, 0);
        timerRunning = true;
        maxBounce = 0;
        bounceStart = 0;
        tickCount = 0;
        moveRange = 0;
        speedY = 0;
    }
}
