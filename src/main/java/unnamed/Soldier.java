/*
 * Drives one soldier in a scrolling battle. Each frame, update receives the target's screen
 * position and the scroll offset, then runs one of three things: the death countdown, a knockback
 * slide and arc, or a state machine over the init, move, attack, hurt and skill states.
 * advanceMove and moveAndAttack walk the soldier toward a point derived from the target, and
 * advanceState and resetState pick the next state with random rolls from Trig. initType must run
 * first so that stats, kind and the attack interval are set. currentFrame and projectileFrame map
 * the state to animation indices, and spawnDamageNumber places hit numbers into a fixed pool of
 * three sprites.
 */
package unnamed;

public final class Soldier {
    /**
     * Values held in stat. advanceState and resetState make most transitions, startCharge enters
     * STATE_SKILL, and update forces STATE_DEAD while dead is set.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_MOVE = 1;
    public static final int STATE_ATTACK = 2;
    public static final int STATE_WAVE = 3;
    public static final int STATE_SKILL = 4;
    public static final int STATE_DEAD = 5;

    public Particle[] particles;
    /**
     * Fixed pool of three. spawnDamageNumber writes damage values into it and never grows it.
     */
    public Sprite[] skillSprites;//伤害数字
    public int life;
    public int attack;
    public int defense;
    public int type;
    /**
     * World x position. Adding offsetX (minus scrollX) gives the screen x that is compared against
     * targetX throughout update.
     */
    public int fBaseX;
    public int posY;
    /**
     * Four-entry boxes. update zeroes every entry of attackBox on any frame where the soldier is
     * not attacking or is paused.
     */
    public int[] hurtBox = new int[4];
    public int[] attackBox = new int[4];
    public int fFace = 1;//面对方向 0:左 1:右
    /**
     * Animation sequence that fIndex walks through, wrapping to 0 after the last entry. Types 2
     * and 7 replace it with a six-entry sequence.
     */
    public int[] fFrames;
    public byte moveStandIdle;
    /**
     * moveStandD and moveStandA serve as the two tokens for wanderDirY. D moves the soldier toward
     * minY (posY decreasing) and A moves it toward maxY.
     */
    public byte moveStandD;
    public byte moveStandA;
    public boolean paused;
    public boolean alive;
    public boolean dead;
    public int speed;
    /**
     * Current state, one of the STATE_ constants.
     */
    public byte stat;
    /**
     * Counts frames spent in STATE_WAVE, capped at hurtLength. advanceState resets it when the
     * hurt state is left.
     */
    private int hurtTimer;
    /**
     * Set and cleared with hysteresis in update. It decides whether advanceMove chases the target
     * or wanders.
     */
    private boolean foundEnemy;
    /**
     * wanderTimer counts wander frames up to 51. wanderMode picks horizontal (0) or vertical (1)
     * wandering, and wanderDirY holds one of the moveStand tokens.
     */
    private int wanderTimer;
    private int wanderMode;
    private byte wanderDirY;
    public int halfWidth;
    public int bodyHeight;
    /**
     * Frames spent in STATE_MOVE. Once it passes moveDuration, advanceMove calls advanceState.
     */
    private int moveTimer;
    public int screenX;
    public int screenY;
    /**
     * Hit-flash flags. update advances hitEffectFrame every other frame while shock is set and
     * clears shock and shockFlag after four advances.
     */
    public boolean shock;
    public int hitEffectFrame;
    public int shockDelay;
    /**
     * Two counters used by the action blink in update, one per channel.
     */
    public int[] actionCounts;
    public boolean action;
    /**
     * Per-channel frame delays. Channel 0 steps every frame and channel 1 every other frame.
     */
    private int[] actionDelay;
    /**
     * Set when channel 0 has finished. The action ends only once valid is also back to true.
     */
    public boolean actionDone;
    public boolean valid;
    /**
     * Destination picked once per approach. moveNow (moving) and approaching (attacking) mark that
     * a destination is current, and clearing either makes the next call pick a new one.
     */
    private int destX;
    private int destY;
    private boolean moveNow;
    public int fIndex;
    private int frameDelay;
    /**
     * atkCount counts attack ticks. atkDelay counts calls between ticks, and a tick fires once
     * atkDelay exceeds atkInterval.
     */
    public int atkCount;
    private int atkDelay;
    private int atkInterval;
    private boolean approaching;
    public boolean atking;
    /**
     * Counts every moveAndAttack call. When the soldier is not yet attacking and this passes 100
     * (150 for kind 3), it attacks where it stands.
     */
    private int waitTimer;
    public boolean attackStart;
    /**
     * Skill animation state. skillFrame advances every skillTick steps while skillPlaying is set,
     * and skillDone records that one full pass has ended.
     */
    public int skillFrame;
    public boolean skillPlaying;
    private int skillTick;
    private boolean skillDone;
    public boolean shockFlag;
    /**
     * Knockdown state. groundTimer counts frames on the ground before getting up, and slideSpeed
     * is the per-frame horizontal slide, reduced by 1 each frame.
     */
    public boolean knockedDown;
    private int groundTimer;
    public int slideSpeed;
    public String fName;
    public boolean enabled;
    public int value;
    public byte mode;
    /**
     * Frames counted while dead is set. dead and alive are cleared once it passes 20.
     */
    public int deathTimer;
    public boolean hidden;
    public byte numberDirection;
    public int power;
    public int critRate;
    /**
     * Shot hand-off written by kind 1 on its first attack tick: start position, facing and speed
     * 15. shotReady marks that a shot was just fired.
     */
    public int projectileX;
    public int projectileY;
    public boolean shotReady;
    public int shotDir;
    public int shotSpeed;
    /**
     * Per-frame dash distance in STATE_SKILL. Starting at 20 and dropping by 2 after each step, it
     * moves 20+18+...+2 = 110 px over 10 frames.
     */
    private int jmpPower;
    /**
     * Set when startCharge enters the dash. Only resetState clears it.
     */
    public boolean superArmor;
    /**
     * Vertical arc of a knockdown. While rising, vY decreases by fallSpeed until it drops below
     * -60. It then increases by the same fallSpeed (at least 1) until it is back to 0.
     */
    public int vY;
    public boolean rising;
    public int fallSpeed;
    public int hitCount;
    public int hurtFrame;
    private int moveDuration;
    public int hurtLength;
    public int skIndex;
    public int auraIndex;
    private int effectDelay;
    /**
     * Behaviour class set by initType. Kinds 0, 2 and 4 fight in melee, kind 1 shoots, and kind 3
     * also has the dash skill and the aura cycle.
     */
    public int kind;
    /**
     * Stays -1 unless initType assigns one for the type.
     */
    public int classId;
    public int pay;
    public int skillStep;
    public int exp;
    public int skillPoints;
    // Battle state that only BattleScreen sets and reads.
    public int imageRow;
    public int damageTaken;
    public int hitEffectDirection;
    public boolean damageVisible;
    public boolean hpBarShown;
    // Pixels a melee hit pushes the soldier back, and the vertical offset of the hurt pose.
    public int knockback = 3;
    public int recoilY;
    // 校验值，与 SplashCanvas.keyTable 比对
    public static int keyCheck18 = 39411;
    public static int keyCheck19 = 7194;

    /**
     * Sets defaults used before and alongside initType. fFrames is five frames and moveDuration is
     * 30.
     */
    public Soldier() {
        super();

        fFrames = new int[]{0, 1, 2, 3, 4};
        moveStandIdle = 2;
        moveStandD = 0;
        moveStandA = 1;
        // Index 0 and index 1 are the two channels of the action blink in update.
        actionCounts = new int[2];
        actionDelay = new int[2];
        valid = true;
        shotSpeed = 2;
        moveDuration = 30;
        // -1 marks a soldier whose type sets no classId.
        classId = -1;

        // Every slot is filled up front so spawnDamageNumber can read flags without null checks.
        // particles entries start null.
        skillSprites = new Sprite[3];
        for (int i = 0; i < skillSprites.length; i++) {
            skillSprites[i] = new Sprite();
        }

        // Ten slots, none of them filled here.
        particles = new Particle[10];
    }

    /**
     * targetX is the target's screen x and scrollX is the world scroll. maxY and minY bound
     * vertical wandering, and minY also floors the destination y. moveEnd freezes the move and
     * attack states, and yOffset shifts the destination y and the archer spacing. Death,
     * knockdown, the action blink and shock still run when moveEnd is set.
     */
    public final void update(int targetX, int targetY, int targetW, int targetH, int scrollX, int maxY, int minY, boolean moveEnd, int yOffset) {

        if (keyCheck18 != SplashCanvas.keyTable[18]) {
            return;
        }

        // Negated so that fBaseX + offsetX is the soldier's screen x and targetX - offsetX is the
        // target's world x.
        int offsetX = -scrollX;

        // For kind 3, auraIndex cycles 0, 1, 2 and advances once every two frames, since
        // effectDelay toggles between 0 and 1.
        if (kind == 3) {
            if (effectDelay > 0) {
                auraIndex++;
                if (auraIndex > 2) {
                    auraIndex = 0;
                }
                effectDelay = 0;
            } else {
                effectDelay++;
            }
        }
        // While dead is set, the soldier is forced into STATE_DEAD. dead and alive are cleared
        // after deathTimer passes 20, about 21 frames later.
        if (dead) {
            if (stat != STATE_DEAD) {
                stat = STATE_DEAD;
            }
            if (deathTimer > 20) {
                dead = false;
                alive = false;
                deathTimer = 0;
            } else {
                deathTimer++;
            }
        } else if (knockedDown) {
            // 被击退
            switch (fFace) {
                // The slide goes opposite to the facing, so a soldier facing right (1) slides
                // left. Any other fFace value leaves x unchanged. Example: slideSpeed 5 moves
                // 5+4+3+2+1 = 15 px, then stays at 0.
                case 0:
                    fBaseX += slideSpeed;
                    break;
                case 1:
                    fBaseX -= slideSpeed;
                    break;
                default:
                    break;
            }

            slideSpeed--;

            if (slideSpeed <= 0) {
                slideSpeed = 0;
            }
            if (rising) {
                vY -= fallSpeed;
                if (vY < -60) {
                    rising = false;
                }
                // fallSpeed shrinks while rising but never below 1. The fall then reuses whatever
                // value the rise left, so the descent is at constant speed.
                fallSpeed--;
                if (fallSpeed <= 1) {
                    fallSpeed = 1;
                }
            } else {
                vY += fallSpeed;

                if (vY >= 0) {
                    vY = 0;
                    // The soldier must lie on the ground for 21 frames before knockedDown clears.
                    // Only a soldier with life left moves to a new state then.
                    groundTimer++;
                    if (groundTimer > 20) {
                        knockedDown = false;
                        groundTimer = 0;
                        if (life > 0) {
                            advanceState();
                        }
                    }
                }
            }
        } else {
            // Hysteresis: the enemy is noticed within halfWidth + 40 but only lost beyond halfWidth + 80, so the
            // soldier does not flicker at the edge. For example, with halfWidth 30 it is noticed at 70 and
            // lost at 110. Kind 1 never loses an enemy once found.
            if (!foundEnemy && Math.abs(fBaseX + offsetX - targetX) <= halfWidth + 40) {
                foundEnemy = true;
            } else if (foundEnemy && kind != 1 && Math.abs(fBaseX + offsetX - targetX) >= halfWidth + 80) {
                foundEnemy = false;
            }
            if (!atking || paused) {
                attackBox[0] = 0;
                attackBox[1] = 0;
                attackBox[2] = 0;
                attackBox[3] = 0;
            }
            switch (stat) {
                case STATE_INIT:
                    // Activates once the horizontal screen distance to the target is within
                    // screenWidth - halfWidth - 20. Example: with screenWidth 240 and halfWidth
                    // 30, that is within 190 px.
                    if (Math.abs(fBaseX + offsetX - targetX) <= GameCanvas.screenWidth - halfWidth - 20) {
                        advanceState();
                    }
                    break;
                case STATE_MOVE:
                    if (!moveEnd) {
                        advanceMove(targetX, targetY, targetW, offsetX, maxY, minY, yOffset);
                    }
                    break;
                case STATE_ATTACK:
                    if (!moveEnd) {
                        moveAndAttack(targetX, targetY, targetW, offsetX, minY, yOffset);
                    }
                    break;
                case STATE_WAVE:
                    hurtTimer++;
                    if (hurtTimer > hurtLength) {
                        hurtTimer = hurtLength;
                    }
                    // The hurt state is left only once hurtTimer has reached hurtLength, shock has
                    // ended and the action blink is over.
                    if (!shock && hurtTimer == hurtLength && !action) {
                        advanceState();
                    }
                    // Cycles the hurt animation through 0, 1, 2, one step per frame.
                    hurtFrame++;
                    if (hurtFrame > 2) {
                        hurtFrame = 0;
                    }
                    break;
                case STATE_SKILL:
                    switch (kind) {
                        case 3:
                            // Only kind 3 moves in this state. It dashes toward its facing until
                            // jmpPower reaches 0, then leaves through advanceState, which goes
                            // through resetState back to STATE_MOVE.
                            if (fFace == 0) {
                                fBaseX -= jmpPower;
                            }
                            if (fFace == 1) {
                                fBaseX += jmpPower;
                            }
                            jmpPower -= 2;
                            if (jmpPower <= 0) {
                                jmpPower = 0;
                                atking = false;
                                advanceState();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Channel 0 clears valid on its first step and sets actionDone after three steps. Channel 1
        // steps every other frame and restores valid after three steps. The action ends only when
        // both have finished.
        if (action) {
            if (!actionDone) {
                // The delay is reset to 0 after each step, and 0 passes this test, so channel 0
                // steps every frame. valid drops on the first frame and actionDone is set on the
                // third.
                if (actionDelay[0] >= 0) {
                    actionCounts[0]++;
                    if (actionCounts[0] == 1) {
                        valid = false;
                    }
                    if (actionCounts[0] > 2) {
                        actionCounts[0] = 0;
                        actionDone = true;
                    }
                    actionDelay[0] = 0;
                } else {
                    actionDelay[0]++;
                }
            }

            // Needs a delay above 0, so it alternates idle and step frames. valid returns after
            // three steps, about six frames.
            if (actionDelay[1] > 0) {
                actionCounts[1]++;
                if (actionCounts[1] > 2) {
                    actionCounts[1] = 0;
                    valid = true;
                }
                actionDelay[1] = 0;
            } else {
                actionDelay[1]++;
            }

            if (valid && actionDone) {
                action = false;
                actionDone = false;
            }
        }
        // shockDelay toggles between 0 and 1, so hitEffectFrame advances every other frame. Shock
        // clears after 4 advances, about 8 frames.
        if (shock) {
            if (shockDelay > 0) {
                hitEffectFrame++;
                if (hitEffectFrame > 3) {
                    hitEffectFrame = 0;
                    shock = false;
                    shockFlag = false;
                }
                shockDelay = 0;
            } else {
                shockDelay++;
            }
        }
    }

    /**
     * Called each frame in STATE_ATTACK. It first picks a spot next to the target, then steps
     * toward it, then runs timed attack ticks until the kind's tick count is used up, and then
     * hands over to advanceState. Running out of the wait limit starts the attack without reaching
     * the spot.
     */
    private void moveAndAttack(int targetX, int targetY, int targetW, int offsetX, int minY, int yOffset) {

        if (keyCheck18 != SplashCanvas.keyTable[18]) {
            return;
        }

        // Counts during attacks as well. The check below only applies while atking is false.
        waitTimer++;
        if (!atking) {
            // The destination is fixed on the first call of an approach, so a moving target is not
            // tracked until the next approach.
            if (!approaching) {
                switch (kind) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                        // Melee kinds stop halfWidth short of the target on their own side. advanceMove
                        // uses the opposite sign and ends halfWidth past the target.
                        if (fBaseX >= targetX - offsetX) {
                            fFace = 0;
                            destX = targetX - offsetX + halfWidth;
                        } else {
                            fFace = 1;
                            destX = targetX - offsetX - halfWidth;
                        }
                        break;
                    case 1:
                        // Archers keep 3*halfWidth beyond the target's width, shifted by yOffset*2, and
                        // turn away when closer than 3*halfWidth. For example, with halfWidth 20, target x 200,
                        // targetW 30, yOffset 0 and the soldier at 230: the gap 30 is under 60, so
                        // it faces right and heads to 290.
                        if (fBaseX >= targetX - offsetX) {
                            if (fBaseX - (targetX - offsetX) < 3 * halfWidth) {
                                fFace = 1;
                            } else {
                                fFace = 0;
                            }
                            destX = targetX - offsetX + targetW + 3 * halfWidth - yOffset * 2;
                        } else {
                            if (targetX - offsetX - fBaseX < 3 * halfWidth) {
                                fFace = 0;
                            } else {
                                fFace = 1;
                            }
                            destX = targetX - offsetX - targetW - 3 * halfWidth + yOffset * 2;
                        }
                        break;
                    default:
                        break;
                }
                // Only the minY floor is applied here. A destination below maxY is not clamped.
                destY = targetY + yOffset;
                if (destY < minY) {
                    destY = minY;
                }
                approaching = true;
            } else {
                // Kind 3 approaches 1 px faster than speed. If the soldier has already passed
                // the destination, it turns around instead of stepping.
                if (fFace == 1) {
                    if (fBaseX < destX) {
                        if (kind == 3) {
                            fBaseX += speed + 1;
                        } else {
                            fBaseX += speed;
                        }
                        if (fBaseX >= destX) {
                            fBaseX = destX;
                        }
                    }
                    if (fBaseX > destX) {
                        fFace = 0;
                    }
                } else if (fFace == 0) {
                    if (fBaseX > destX) {
                        if (kind == 3) {
                            fBaseX -= speed + 1;
                        } else {
                            fBaseX -= speed;
                        }
                        if (fBaseX <= destX) {
                            fBaseX = destX;
                        }
                    }
                    if (fBaseX < destX) {
                        fFace = 1;
                    }
                }
                if (posY < destY) {
                    posY += speed;
                    if (posY > destY) {
                        posY = destY;
                    }
                } else if (posY > destY) {
                    posY -= speed;
                    if (posY < destY) {
                        posY = destY;
                    }
                }
                // Arrival needs exact equality on both axes, which is why each step snaps to the
                // destination. With speed 0 this never happens, and only the waitTimer wait limit
                // below starts the attack.
                if (fBaseX == destX && posY == destY) {
                    approaching = false;
                    atking = true;
                    attackStart = false;
                    skillPlaying = false;
                    skillDone = false;
                    if (fBaseX >= targetX - offsetX) {
                        fFace = 0;
                    } else {
                        fFace = 1;
                    }
                    startCharge();
                }
            }
        }

        // During the kind 3 dash none of the frame, tick or wait logic runs. update moves the
        // soldier instead.
        if (stat != STATE_SKILL) {
            if (!atking) {
                // Walking frames advance once every third call, since frameDelay counts 0, 1, 2.
                if (frameDelay > 1) {
                    fIndex++;
                    if (fIndex > fFrames.length - 1) {
                        fIndex = 0;
                    }
                    frameDelay = 0;
                } else {
                    frameDelay++;
                }
            } else {//到目的地了，开始攻击
                // For type 5, skillFrame steps every 2nd call and wraps after 0..5, so the animation
                // takes 12 calls. For other types it wraps after one step taken every 3rd call.
                // The wrap sets skillDone, and for kind 3 it also ends skillPlaying.
                if (skillPlaying) {
                    int skillDelay = 1;
                    if (type == 5) {
                        skillDelay = 0;
                    }

                    if (skillTick > skillDelay) {
                        skillFrame++;

                        int skillFrames = 0;
                        if (type == 5) {
                            skillFrames = 5;
                        }

                        if (skillFrame > skillFrames) {
                            skillFrame = 0;
                            if (kind == 3) {
                                skillPlaying = false;
                            }
                            skillDone = true;
                        }

                        skillTick = 0;
                    } else {
                        skillTick++;
                    }
                }
                // An archer's first tick waits atkInterval 10, which takes 12 calls.
                if (kind == 1 && atkCount == 0) {
                    atkInterval = 10;
                }
                // A tick fires every atkInterval + 2 calls. For example, with atkInterval 10, atkDelay
                // counts 1..11 and the tick fires on the 12th call.
                if (atkDelay > atkInterval) {
                    // Example for kind 0, starting from atkInterval 5 set by initType: the first
                    // tick comes after 7 calls and sets the interval to 8. The second comes 10
                    // calls later and sets it to 2. The third comes 4 calls later, and atkCount 3
                    // then ends the attack.
                    atkCount++;
                    if (attackStart) {
                        attackStart = false;
                    }
                    if (kind == 1) {
                        // 第一次攻击时发射
                        if (atkCount == 1 && !skillPlaying) {
                            skillPlaying = true;
                            shotReady = true;
                            shotDir = fFace;
                            shotSpeed = 15;
                            projectileX = fBaseX;
                            projectileY = posY;
                            skillFrame = 0;
                            skillTick = 0;
                        }
                        if (atkCount == 1) {
                            atkInterval = 10;
                        }
                        // The shot starts on the first tick, and the attack ends on the second.
                        // advanceState then goes through resetState back to STATE_MOVE.
                        if (atkCount > 1 || !skillPlaying) {
                            atkCount = 0;
                            approaching = false;
                            atking = false;
                            advanceState();
                        }
                    } else if (kind == 3 || kind == 0 || kind == 2 || kind == 4) {
                        // Kind 3 starts its skill animation on its second tick, unless one has
                        // already played during this attack.
                        int skillCount = 2;
                        if (kind == 0 || kind == 2 || kind == 4) {
                            skillCount = 1;
                        }
                        if (kind == 3 && atkCount == skillCount && !skillPlaying && !skillDone) {
                            skillPlaying = true;
                            skillStep = 0;
                            skillFrame = 0;
                            skillTick = 0;
                        }
                        // Kind 0 waits 8 after its first tick and 2 afterwards. Kinds 2 and 4 do
                        // the opposite. Kind 3 keeps its atkInterval unchanged.
                        if (kind != 2 && kind != 4) {
                            if (kind == 0) {
                                if (atkCount == 1) {
                                    atkInterval = 8;
                                } else {
                                    atkInterval = 2;
                                }
                            }
                        } else {
                            if (atkCount != 1) {
                                atkInterval = 8;
                            } else {
                                atkInterval = 2;
                            }
                        }
                        int maxCount = 2;
                        if (kind == 2 || kind == 4) {
                            maxCount = 1;
                        }
                        // The attack ends only when the skill animation is not running. While
                        // skillPlaying is still set, atkCount is held at maxCount, so the state change
                        // waits for the animation to finish.
                        if (atkCount > maxCount && !skillPlaying) {
                            atkCount = 0;
                            approaching = false;
                            skillDone = false;
                            atking = false;
                            waitTimer = 0;
                            atkDelay = 0;
                            atkCount = 0;
                            advanceState();
                        } else if (atkCount > maxCount) {
                            atkCount = maxCount;
                        }
                    }
                    atkDelay = 0;
                } else {
                    atkDelay++;
                }
            }
            if (!atking) {
                // 等待过久则原地开始攻击
                int waitLimit = 100;
                if (kind == 3) {
                    waitLimit = 150;
                }
                if (waitTimer > waitLimit) {
                    atking = true;
                    approaching = false;
                    waitTimer = 0;
                    atkDelay = 0;
                    atkCount = 0;
                    startCharge();
                }
            }
        }
    }

    /**
     * Rolls a dash for kind 3 when the number is under 50. The dash sets jmpPower to 20, raises
     * superArmor and enters STATE_SKILL. Other kinds, and kind 3 on a higher roll, keep attacking
     * normally.
     */
    private void startCharge() {

        if (keyCheck19 != SplashCanvas.keyTable[19]) {
            return;
        }

        if (kind == 3) {
            int jumpTime;
            jumpTime = Trig.randomInRange(0, 100);
            if (jumpTime < 50) {
                jmpPower = 20;
                atkCount = 0;
                superArmor = true;
                stat = STATE_SKILL;
            }
        }
    }

    /**
     * Called each frame in STATE_MOVE. With foundEnemy set, it walks to a point beside the target:
     * melee kinds end halfWidth past the target's x, and kind 1 keeps 4*halfWidth beyond targetW.
     * Without foundEnemy it wanders. In either case moveDuration caps the time spent here.
     */
    private void advanceMove(int targetX, int targetY, int targetW, int offsetX, int maxY, int minY, int yOffset) {

        if (keyCheck18 != SplashCanvas.keyTable[18]) {
            return;
        }

        moveTimer++;

        if (foundEnemy) {
            if (!moveNow) {
                switch (kind) {
                    case 0:
                    case 2:
                    case 3:
                    case 4: {
                        // The sign is the reverse of moveAndAttack. A soldier right of the target
                        // aims halfWidth left of it, which sends it past the target.
                        if (fBaseX >= targetX - offsetX) {
                            fFace = 0;
                            destX = targetX - offsetX - halfWidth;
                        } else {
                            fFace = 1;
                            destX = targetX - offsetX + halfWidth;
                        }
                        break;
                    }
                    case 1: {
                        // Example: with halfWidth 20, targetW 30, yOffset 0 and the target at
                        // world x 200, a soldier at 250 has gap 50, which is under 80. It faces
                        // right and heads to 200 + 30 + 80 = 310.
                        if (fBaseX >= targetX - offsetX) {
                            if (fBaseX - (targetX - offsetX) < 4 * halfWidth) {
                                fFace = 1;
                            } else {
                                fFace = 0;
                            }
                            destX = targetX - offsetX + targetW + 4 * halfWidth - yOffset * 2;
                        } else {
                            if (targetX - offsetX - fBaseX < 4 * halfWidth) {
                                fFace = 0;
                            } else {
                                fFace = 1;
                            }
                            destX = targetX - offsetX - targetW - 4 * halfWidth + yOffset * 2;
                        }
                        break;
                    }
                    default:
                        break;
                }

                destY = targetY + yOffset;
                if (destY < minY) {
                    destY = minY;
                }
                moveNow = true;
            } else {
                if (fFace == 1) {
                    if (fBaseX < destX) {
                        fBaseX += speed;
                        if (fBaseX >= destX) {
                            fBaseX = destX;
                        }
                    }
                    if (fBaseX > destX) {
                        fFace = 0;
                    }
                } else if (fFace == 0) {
                    if (fBaseX > destX) {
                        fBaseX -= speed;
                        if (fBaseX <= destX) {
                            fBaseX = destX;
                        }
                    }
                    if (fBaseX < destX) {
                        fFace = 1;
                    }
                }
            }
            // Vertical movement starts only within 5 px of the x destination, at half speed. If
            // speed is 1, the step is 0 and the y destination is never reached.
            if (Math.abs(fBaseX - destX) <= 5) {
                if (posY < destY) {
                    posY += speed / 2;
                    if (posY > destY) {
                        posY = destY;
                    }
                } else if (posY > destY) {
                    posY -= speed / 2;
                    if (posY < destY) {
                        posY = destY;
                    }
                }
            }
            // Arrival clears moveNow, so melee kinds pick a fresh destination from the target's
            // current position on the next call. Kind 1 instead asks advanceState whether to
            // attack.
            if (fBaseX == destX && posY == destY) {
                moveNow = false;
                if (kind == 1) {
                    advanceState();
                }
            }

        } else if (wanderTimer > 50) {
            // 没有发现敌人时来回游荡
            wanderMode = Trig.randomInRange(0, 1);
            if (fFace == 0) {
                fFace = 1;
            } else {
                fFace = 0;
            }
            if (wanderDirY == moveStandD) {
                wanderDirY = moveStandA;
            } else {
                wanderDirY = moveStandD;
            }
            wanderTimer = 0;
        } else {
            wanderTimer++;
            if (wanderMode == 0) {
                if (fFace == 0) {
                    fBaseX -= speed;
                } else if (fFace == 1) {
                    fBaseX += speed;
                }
            } else if (wanderMode == 1) {
                // Vertical wandering bounces between minY and maxY, turning around whenever it
                // clamps at one of them.
                if (wanderDirY == moveStandD) {
                    posY -= speed;
                    if (posY < minY) {
                        posY = minY;
                        wanderDirY = moveStandA;
                    }
                } else if (wanderDirY == moveStandA) {
                    posY += speed;
                    if (posY > maxY) {
                        posY = maxY;
                        wanderDirY = moveStandD;
                    }
                }
            }
        }
        if (frameDelay > 1) {
            fIndex++;
            if (fIndex > fFrames.length - 1) {
                fIndex = 0;
            }
            frameDelay = 0;
        } else {
            frameDelay++;
        }
        // advanceState rolls a new moveDuration and resets moveTimer, so the soldier reconsiders
        // its choice every 30 to 50 frames.
        if (moveTimer > moveDuration) {
            advanceState();
        }
    }

    /**
     * From STATE_INIT it sets STATE_MOVE and then runs the move branch in the same call, so kind 3
     * goes straight to STATE_ATTACK. From STATE_WAVE it rolls attack (at most 50) or move. From
     * STATE_MOVE, kind 3 always attacks. Kinds 0, 2 and 4 attack under 30 and kind 1 under 20, and
     * the rest stay moving through resetState. Any other state goes through resetState.
     */
    private void advanceState() {

        if (keyCheck19 != SplashCanvas.keyTable[19]) {
            return;
        }

        if (stat == STATE_INIT) {
            stat = STATE_MOVE;
        }
        if (stat == STATE_WAVE) {
            hurtTimer = 0;
            int roll;
            roll = Trig.randomInRange(0, 100);
            if (roll <= 50) {
                stat = STATE_ATTACK;
            } else {
                stat = STATE_MOVE;
            }
            atking = false;
            moveTimer = 0;
            waitTimer = 0;
            return;
        }
        if (stat == STATE_MOVE) {
            moveTimer = 0;
            moveDuration = Trig.randomInRange(30, 50);
            if (kind == 3) {
                moveDuration = Trig.randomInRange(30, 40);
            }
            if (kind == 3) {
                stat = STATE_ATTACK;
                return;
            }
            int roll = Trig.randomInRange(0, 100);
            switch (kind) {
                case 0:
                case 2:
                case 4:
                    if (roll < 30) {
                        stat = STATE_ATTACK;
                        return;
                    }
                    break;
                case 1:
                    if (roll < 20) {
                        stat = STATE_ATTACK;
                        return;
                    }
                    break;
                // A kind outside 0 to 4 returns here without resetState, so only the move timer
                // and duration change.
                default:
                    return;
            }
            resetState();
            return;
        }
        resetState();
    }

    /**
     * A soldier with life left returns to STATE_MOVE with every approach, attack and wait flag
     * cleared, and superArmor dropped. With no life left, it becomes STATE_DEAD unless a knockdown
     * is still running.
     */
    private void resetState() {

        if (keyCheck18 != SplashCanvas.keyTable[18]) {
            return;
        }

        if (life > 0) {
            stat = STATE_MOVE;
            moveNow = false;
            atking = false;
            approaching = false;
            atkCount = 0;
            moveTimer = 0;
            waitTimer = 0;
            superArmor = false;
            return;
        }
        if (!knockedDown) {
            stat = STATE_DEAD;
        }
    }

    /**
     * Checks the states in a fixed order: init, kind 3 skill, hurt, dead, move, then attacking.
     * The first match wins, and anything unmatched, such as STATE_ATTACK while not atking, gets 0.
     * Type 5 has its own indices within kind 3.
     */
    public final int currentFrame() {

        if (keyCheck19 != SplashCanvas.keyTable[19]) {
            return 0;
        }

        if (stat == STATE_INIT) {
            if (kind == 3) {
                if (type == 5) {
                    return 5;
                }
                return 6;
            }
            if (kind == 0) {
                return 5;
            }
            if (kind == 1) {
                return 4;
            }
            if (kind == 2 || kind == 4) {
                return 1;
            }
        }
        if (stat == STATE_SKILL && kind == 3) {
            if (type == 5) {
                return 6;
            }
            return 11;
        }
        // In the hurt state, the knocked-down pose is one index past the standing pose for kinds
        // 0, 1, 2 and 4 and for type 5. Other kind 3 types use 9 in both cases.
        if (stat == STATE_WAVE) {
            if (!knockedDown) {
                if (kind == 3 && type == 5) {
                    return 15;
                }
                if (kind == 1 || kind == 2 || kind == 4) {
                    return 7;
                }
                if (kind == 0) {
                    return 8;
                }
            } else {
                if (kind == 3 && type == 5) {
                    return 16;
                }
                if (kind == 1 || kind == 2 || kind == 4) {
                    return 8;
                }
                if (kind == 0) {
                    return 9;
                }
            }
            if (kind == 3 && type != 5) {
                return 9;
            }
        }
        if (stat == STATE_DEAD) {
            if (kind == 3 || kind == 0) {
                if (kind == 3 && type == 5) {
                    return 16;
                }
                return 9;
            }
            if (kind == 1 || kind == 2 || kind == 4) {
                return 8;
            }
        }

        if (stat == STATE_MOVE) {
            return 0;
        }
        if (atking) {
            if (kind == 1 || kind == 0 || kind == 2 || kind == 4) {
                return 5;
            }
            if (kind == 3) {
                if (type == 5) {
                    return 6;
                }
                return 6;
            }
        }
        return 0;
    }

    /**
     * Call before the first update. It sets stat to STATE_INIT, fills the stats for type, sets
     * atkInterval to 5 and marks the soldier alive. A type outside 0 to 10 keeps its previous
     * stats and kind.
     */
    public final void initType(int stageNo) {
        if (keyCheck19 != SplashCanvas.keyTable[19]) {
            return;
        }

        stat = STATE_INIT;
        int stageBonus = 0;
        // Before stage 4, stageBonus adds 10 to most stats and scales pay. For example, type 0 at
        // stage 2 gets life 160 and pay 55; from stage 4 on it gets life 150 and pay 5.
        if (stageNo < 4) {
            stageBonus = 10;
        }

        switch (type) {
            case 0:
                defense = 2 + stageBonus;
                attack = 20 + stageBonus;
                critRate = 5 + stageBonus;
                speed = 3;
                life = 150 + stageBonus;
                fName = "藤甲兵";
                kind = 0;
                pay = 5 + 5 * stageBonus;
                exp = 5 + stageBonus;
                break;
            case 1:
                defense = 2 + stageBonus;
                attack = 20 + stageBonus;
                critRate = 5 + stageBonus;
                speed = 2;
                life = 180 + stageBonus;
                fName = "弓箭兵";
                kind = 1;
                pay = 5 + 5 * stageBonus;
                exp = 8 + stageBonus;
                break;
            case 2:
                defense = 10 + stageBonus;
                attack = 25 + stageBonus;
                critRate = 10 + stageBonus;
                speed = 2;
                life = 250 + stageBonus;
                fName = "长矛兵";
                fFrames = new int[]{
                    1, 2, 0, 3, 4, 0
                };
                kind = 2;
                pay = 10 + 10 * stageBonus;
                exp = 15 + stageBonus;
                break;
            case 3:
                defense = 10 + stageBonus;
                attack = 50 + stageBonus;
                speed = 3;
                critRate = 10 + stageBonus;
                life = 1000 + stageBonus;
                pay = 50 + 50 * stageBonus;
                classId = 1000;
                fName = "乐进";
                kind = 3;
                exp = 50 + stageBonus;
                break;
            case 4:
                defense = 15 + stageBonus;
                attack = 20 + stageBonus;
                speed = 2;
                critRate = 10 + stageBonus;
                life = 300 + stageBonus;
                fName = "铁甲兵";
                exp = 25 + stageBonus;
                kind = 2;
                pay = 20 + 20 * stageBonus;
                break;
            case 5:
                defense = 10 + stageBonus;
                attack = 80 + stageBonus;
                speed = 4;
                critRate = 10 + stageBonus;
                life = 1000 + stageBonus;
                pay = 50 + 50 * stageBonus;
                classId = 1002;
                fName = "赵子龙";
                kind = 3;
                exp = 100 + stageBonus;
                break;
            case 6:
                // Types 6 to 9 scale with GameState.level instead of stageBonus. Example: type 8
                // at level 3 gets life 120 + 2*25 = 170, pay 5 + 2*20 = 45 and exp 27.
                defense = 2 + (GameState.level - 1) * 2;
                attack = 20 + (GameState.level - 1) * 3;
                critRate = 5 + (GameState.level - 1) * 3;
                speed = 2;
                life = 180 + (GameState.level - 1) * 20;
                fName = "黄巾余党";
                classId = 1003;
                kind = 1;
                pay = 5 + (GameState.level - 1) * 5;
                exp = 5 + (GameState.level - 1) * 5;
                break;
            case 7:
                defense = 5 + (GameState.level - 1) * 5;
                attack = 5 + (GameState.level - 1) * 3;
                critRate = 20 + (GameState.level - 1) * 4;
                speed = 2;
                life = 200 + (GameState.level - 1) * 20;
                fName = "山贼";
                classId = 1004;
                fFrames = new int[]{
                    1, 2, 0, 3, 4, 0
                };
                kind = 2;
                pay = 10 + (GameState.level - 1) * 4;
                exp = 6 + (GameState.level - 1) * 7;
                break;
            case 8:
                defense = 2 + (GameState.level - 1) * 4;
                attack = 10 + (GameState.level - 1) * 4;
                critRate = 5 + (GameState.level - 1) * 2;
                speed = 3;
                life = 120 + (GameState.level - 1) * 25;
                classId = 1005;
                fName = "绿林大盗";
                kind = 0;
                pay = 5 + (GameState.level - 1) * 20;
                exp = 7 + (GameState.level - 1) * 10;
                break;
            case 9:
                defense = 10 + (GameState.level - 1) * 5;
                attack = 15 + (GameState.level - 1) * 3;
                speed = 2;
                critRate = 10 + (GameState.level - 1) * 5;
                life = 200 + (GameState.level - 1) * 25;
                fName = "百夫长";
                classId = 1006;
                kind = 2;
                pay = 20 + (GameState.level - 1) * 12;
                exp = 15 + (GameState.level - 1) * 12;
                break;
            case 10:
                defense = 10 + stageBonus;
                attack = 50 + stageBonus;
                speed = 3;
                critRate = 10 + stageBonus;
                life = 1000 + stageBonus;
                pay = 50 + 50 * stageBonus;
                classId = 1001;
                fName = "李典";
                kind = 3;
                exp = 60 + stageBonus;
                break;
            default:
                break;
        }
        // Keeps the starting life, since life itself drops as the soldier takes damage.
        power = life;
        atkInterval = 5;
        // Follows directly from type, so type 0 gives 1 and type 10 gives 11.
        skillPoints = type + 1;
        alive = true;
    }

    /**
     * Returns an animation index chosen by kind, with type 5 separate within kind 3. Any kind
     * other than 0 to 3 gets 0.
     */
    public final int projectileFrame() {

        if (keyCheck18 != SplashCanvas.keyTable[18]) {
            return 0;
        }

        if (kind == 3) {
            if (type == 5) {
                return 9;
            }
            return 10;
        }
        if (kind == 1) {
            return 9;
        }
        if (kind == 0) {
            return 7;
        }
        if (kind == 2) {
            return 6;
        }
        return 0;
    }

    /**
     * Stores a damage number at the soldier's world position (screen position plus scroll). It
     * uses the first inactive sprite, with speed 30 and holdTick reset. If all three are active,
     * it reuses the first sprite not yet lingering by marking it lingering, with speed 18. If all
     * are lingering, the damage is dropped.
     */
    public final void spawnDamageNumber(int damage, int scrollX) {

        if (keyCheck19 != SplashCanvas.keyTable[19]) {
            return;
        }
        for (int i = 0; i < skillSprites.length; i++) {
            if (!skillSprites[i].active) {
                skillSprites[i].active = true;
                skillSprites[i].value = damage;
                skillSprites[i].direction = numberDirection;
                skillSprites[i].x = screenX + scrollX;
                skillSprites[i].y = screenY;
                skillSprites[i].speed = 30;
                skillSprites[i].holdTick = 0;
                return;
            }
            // 全部占用时改用未在消失中的特效
            if (i == skillSprites.length - 1) {
                // This runs only when the outer loop reaches its last slot without finding a free
                // one, and it overwrites value and position while leaving active set.
                for (int j = 0; j < skillSprites.length; j++) {
                    if (!skillSprites[j].lingering) {
                        skillSprites[j].lingering = true;
                        skillSprites[j].value = damage;
                        skillSprites[j].direction = numberDirection;
                        skillSprites[j].x = screenX + scrollX;
                        skillSprites[j].y = screenY;
                        skillSprites[j].speed = 18;
                        break;
                    }
                }
            }
        }
    }
}
