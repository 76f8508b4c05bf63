/*
 * Drives the player fighter in a battle scene: it loads its sprite sets and turns key presses into
 * walking, a four-stage combo, a shockwave that leads into one of three skills chosen by skillId,
 * a magic cast that ends in falling stars or a shield, and a knock-down that ends in blinking and
 * dust. The key handlers only set flags such as moveDir, moveState, attackPressed or casting.
 * update() then advances timers, frames and position once per call. draw() picks at most one body
 * animation by priority and rewrites hitBox and attackBox from the frame it draws, so those boxes
 * follow the latest draw. Several timers also advance inside draw unless it is passed paused =
 * true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation counters sit beside public flags such as guarding, dying and hurt, which this class
 * reads but never sets to true. Changing one state flag usually means checking both update and
 * draw.
 */
public final class BattlePlayer {
	private Image[] runImages;      // 跑路:6张
	private Image[] waitImages;     // 待机:3张
	private Image[] attackImages;   // 普通攻击:12张
	private Image[] effectImages;   // 攻击特效:8张
	private Image[] guardImages;    // 防御/特殊攻击:2张
	private Image[] dieImages;      // 死亡:7张
	private Image[] skillImages;    // 招数:6张
	private Image[] skillEffectImages; // 招数特效:15张
	private Image[] magicImages;    // 大招:3张
	private Image[] starImages;	    // 星星掉落：3张
	/**
	 * Loaded only when skillId is 1; drawSkillFrames picks one by chainIndex and copies its bounds
	 * into attackBox.
	 */
	private Image[] skill1Images;
	/**
	 * Normal combo table with one row per stage (comboPos[0]) and one attackImages index per step
	 * (comboPos[1]). Stage 3 shows image 11 for two steps, and update wraps back to stage 0 after
	 * stage 3.
	 */
	private int[][] comboFrames = { {0, 1, 2}, {3, 4}, {5, 6, 7, 8, 9}, {10, 11, 11}};

	/**
	 * Per-step hold values with the same shape as comboFrames. update advances a step when
	 * comboTick exceeds the value and then counts again from 0, so a 1 shows the step for 3
	 * updates and the 2 in stage 2 shows it for 4.
	 */
	private int[][] comboDurations = { {1, 1, 1}, {1, 1}, {1, 1, 1, 1, 2}, {1, 1, 1}};
	/**
	 * Knock-down frame holds, indexed by animFrame 0..6: frames 0-2 play in the air, and 3-6 play
	 * only for a hurt without death. A frame advances when animTick reaches its value, so 2 means
	 * 3 updates and 1 means 2.
	 */
	private int[] frameDurations = { 2, 2, 1, 1, 1, 1, 1};
	/**
	 * Run-cycle order into runImages; walkIndex steps through it and wraps after the sixth entry.
	 */
	private int[] walkSequence = {0, 1, 2, 3, 4, 5};
	/**
	 * Run-frame holds: a frame changes when moveTimer exceeds its value, so each 1 lasts 3
	 * updates.
	 */
	private int[] walkDurations = {1, 1, 1, 1, 1, 1};

	/**
	 * Starts 50 px left of the screen's left edge. While pinnedLeft is false, update keeps
	 * moveState at 1, so the player walks in until posX passes wallLeft + 10.
	 */
	public int posX = -50;
	/**
	 * Foot line of the sprite: most frames are drawn with their bottom at posY, and moveVertical
	 * keeps it within minY..maxY.
	 */
	public int posY;
	/**
	 * Horizontal position that keeps counting while posX is held at the left wall. moveHorizontal
	 * compares it, not posX, with wallLeft and wallRight, and without pinnedLeft it simply equals
	 * posX.
	 */
	public int anchorX;
	/**
	 * Body rectangle {x, y, width, height}. Each walk or idle draw rebuilds it from the frame
	 * drawn; the other draw paths leave the last value in place.
	 */
	public int[] hitBox = new int[4];
	/**
	 * Strike rectangle {x, y, width, height}. Combo and skill draws set it to the bounds of the
	 * active effect; clearHitBox and reset write -100 into every field, and drawComboEffects
	 * writes zeros when nothing strikes.
	 */
	public int[] attackBox = new int[4];
	/**
	 * 0 is left and 1 is right. Frames are drawn as loaded for 1 and through
	 * TransformedImageDrawer with argument 1 for 0, and the effect offsets change sign with it.
	 */
	public int facing = 1;
	// 0：向左    1：向右   2：不动

	public int moveState = 2;

	/**
	 * Vertical input: 0 up, 1 down, 2 none. Keys 1/6 and 2/12 set it, and it is cleared only by
	 * the release of the matching key.
	 */
	private int moveDir = 2;

	// 0：向上    1：向下    2：不动

	private int moveTimer;
	/**
	 * Position in walkSequence. Only wrapping resets it, so a new run resumes mid-cycle.
	 */
	private int walkIndex;
	/**
	 * Vertical limits for posY. moveVertical clamps to them after each step, and loadImages starts
	 * the player 50 px above maxY.
	 */
	public int minY;
	public int maxY;
	/**
	 * Base step in px: walking moves 6 per update horizontally and 3 vertically, a combo lunge
	 * moves 3, a guard push moves 6, and knock-back starts at 3 × 6 = 18.
	 */
	private int speed = 6;
	/**
	 * Left limit for the body edge posX - halfWidth once pinnedLeft is set; the entry walk instead
	 * stops at wallLeft + 10.
	 */
	private int wallLeft;
	/**
	 * Right limit, compared with anchorX + halfWidth in moveHorizontal.
	 */
	private int wallRight;
	/**
	 * Half the width of run frame 0, refreshed on every walk draw and used for all wall and screen
	 * clamps.
	 */
	public int halfWidth;
	/**
	 * Wait-frame height minus 18 after loading, then the run-frame height after any walk draw.
	 */
	public int bodyHeight;
	/**
	 * Index into guardImages (0 or 1); drawGuard also takes the push direction from it.
	 */
	public int guardFrame;
	/**
	 * Shake offset added to x in guard, skill, magic and knock-down draws. Only drawGuard changes
	 * it, toggling between 0 and 1, so elsewhere it keeps whatever value the last guard left.
	 */
	private int bobOffset;
	/**
	 * Counts guard draws and goes back to 0 when the guard ends.
	 */
	private int guardTimer;
	/**
	 * Index into waitImages. It cycles every 4 idle updates and is set to 0 whenever the player
	 * moves.
	 */
	private int waitFrame;
	/**
	 * Combo position: [0] is the stage row in comboFrames and [1] is the step inside it.
	 */
	private int[] comboPos = new int[2];
	/**
	 * Updates spent on the current combo step.
	 */
	private int comboTick;
	/**
	 * Offset added to each stage's base index into effectImages; drawComboEffects advances it.
	 */
	private int effectFrame;
	/**
	 * Draws spent on the current combo effect frame. It advances in drawComboEffects, not in
	 * update.
	 */
	private int effectTick;
	/**
	 * True from the first attack press until a stage ends with attack neither held nor latched and
	 * with its effect finished.
	 */
	public boolean inAttack;
	/**
	 * True while attack key 0 or 9 is held.
	 */
	private boolean attackPressed;
	/**
	 * Latched when attack is held on the last step of a stage, so the next stage or the restart
	 * still follows if the key is let go before that step's time is up. Any other step clears it.
	 */
	private boolean comboLast;
	/**
	 * Whether the current stage's slash effect is still playing. It is set at each stage start and
	 * cleared by drawComboEffects when the effect's frames run out.
	 */
	private boolean effectActive;
	/**
	 * Guard animation flag. drawGuard clears it, and this class never sets it to true.
	 */
	public boolean guarding;
	/**
	 * While true, drawGuard keeps the guard going past its usual length.
	 */
	public boolean showHitEffect;
	/**
	 * Start point copied into the next projectile slot by showDamage, which adds its scroll value
	 * to the x part.
	 */
	public int shotOffsetX;
	public int	shotOffsetY;
	public int shotCount;
	// Hit state that only BattleScreen sets and reads: the damage of the last hit, its effect
	// animation, whether the damage numbers show, and whether the hit was critical.
	public int damageTaken;
	public int hitEffectFrame;
	public int hitEffectTick;
	public boolean showHitNumbers;
	public boolean critical;
	/**
	 * Ten dust slots. knockDown fills them after a death landing and drawDying empties each one as
	 * it shrinks away; null marks a free slot.
	 */
	public Particle[] particles;
	/**
	 * Six falling-star slots, allocated only when powerLevel is 1, the only case in which
	 * drawStars and update touch them.
	 */
	public Sprite[] stars;
	/**
	 * Ten slots filled by showDamage. loadImages allocates all of them, so showDamage reads active
	 * without null checks.
	 */
	public Sprite[] projectiles;
	public int comboHits;
	/**
	 * When true at the end of a combo stage with attack held or latched, the next stage follows;
	 * otherwise the combo restarts at stage 0. It is cleared when used and by drawWalk.
	 */
	public boolean comboAdvance;
	public boolean wasHit;
	/**
	 * Set once counter [0] has ticked three times; together with chargeFlip it ends charging.
	 */
	public boolean chargeDone;
	/**
	 * While true, update runs the two charge counters; the cycle clears this flag after 6 updates.
	 */
	public boolean charging;
	/**
	 * Tick counts of the two charge counters. [0] advances every update and [1] every second
	 * update, and each wraps after 3.
	 */
	public int[] chargeCounts = new int[2];
	/**
	 * Set when counter [1] wraps and cleared when counter [0] reaches 1.
	 */
	public boolean chargeFlip;
	/**
	 * Per-counter wait. [0] is always 0 at its check, so counter [0] advances every update; [1]
	 * alternates between 0 and 1.
	 */
	private int[] chargeTimers = new int[2];
	/**
	 * Copied into each projectile's direction by showDamage.
	 */
	public byte shotType;
	public int maxHp;
	/**
	 * Death flag, read here but never set here. Together with landed it switches the knock-down to
	 * blinking and dust.
	 */
	public boolean dying;
	/**
	 * Hurt flag, cleared by update once hurt frames 3..6 finish after landing.
	 */
	public boolean hurt;
	/**
	 * Index into dieImages and frameDurations during a knock-down. It is held at 2 in the air and
	 * during a death.
	 */
	private int animFrame;
	private int animTick;
	/**
	 * Direction given to knockDown. It chooses mirroring and the slide direction in drawDying and
	 * is passed again when a death landing restarts knockDown.
	 */
	public int lastFacing;
	/**
	 * Height above posY during a knock-down, which drawDying subtracts from y. It settles at -15,
	 * so a dying body rests 15 px lower, while a hurt sets it back to 0.
	 */
	private int jumpOffset;
	/**
	 * Horizontal knock-back speed, falling from 18 by 1 per update to a floor of 2.
	 */
	private int jumpSpeed;
	/**
	 * During the fall it counts updates spent at the -15 floor until landing. After a death
	 * landing it climbs to 23 and drives the blink in drawDying.
	 */
	private int jumpTick;
	private int shadowOffset;
	/**
	 * Set when the knock-down fall ends.
	 */
	public boolean landed;
	/**
	 * True once every dust slot is empty again after a death.
	 */
	public boolean dustDone;
	/**
	 * Skill chosen at construction from GameState.counters[0]. Values 0, 1 and 2 have images,
	 * tables and timing; any other value matches no case in these switches.
	 */
	public int skillId = GameState.counters[0];
	/**
	 * Magic variant from GameState.counters[1]: 1 ends a cast with falling stars and a heal, and 2
	 * ends it with a shield.
	 */
	public int powerLevel = GameState.counters[1];
	/**
	 * True while a skill animation runs. drawShockwave sets it when the wave finishes, and
	 * advanceFrame clears it.
	 */
	public boolean skillActive;
	/**
	 * Updates spent on the current skill step.
	 */
	private int stepTick;
	/**
	 * Per-step hold values for the skill. They are all zero, so each step lasts 2 updates.
	 */
	private int[] stepDurations;
	/**
	 * Current skill step, indexing frameIndices, stepDurations and overlayFrames.
	 */
	public int frame;
	/**
	 * Lift of the skill-0 body and effects above posY: 3 px more per step before step 13, after
	 * which it falls by yVelocity.
	 */
	private int yOffset;
	/**
	 * Fall speed for yOffset. It starts at 8 and grows by 4 per update from step 13.
	 */
	private int yVelocity;
	/**
	 * Set by resetSpecial and cleared when key 11 is released. While it is true and energy lasts,
	 * skills 0, 1 and 2 loop instead of ending.
	 */
	private boolean canRepeat;
	private int savedVelocity;
	private int savedOffset;
	/**
	 * True from the magic key until the star or shield phase ends. It freezes movement and takes
	 * draw priority over everything but release and knock-down.
	 */
	public boolean casting;
	/**
	 * Index into specialFrames, stepping on every update while casting.
	 */
	private int specialFrame;
	private int[] specialFrames = {0, 1, 2};
	public boolean castTriggered;
	/**
	 * Cycles 0, 1, 2, one step every second update, while casting or shielded.
	 */
	public int auraIndex;
	/**
	 * Alternates between 0 and 1 to halve the rate of auraIndex.
	 */
	private int dustTick;
	/**
	 * When true, draw frees the image arrays instead of drawing, and update stops the knock-down
	 * and walk-cycle animation.
	 */
	public boolean releasing;
	/**
	 * Overlay image index per step: into skillEffectImages for skill 1 and into skillImages for
	 * skill 2, where -1 means no overlay.
	 */
	private int[] overlayFrames;
	/**
	 * Index into skill1Images, advanced with each skill-1 step. It is held to 0..1 while looping
	 * and may reach 3 at the end.
	 */
	private int chainIndex;
	/**
	 * Center of the bubble effect, fixed at cast time 100 px above the feet.
	 */
	private int specialStartX;
	private int specialStartY;
	/**
	 * False while the bubbles gather and the flat ring spreads. It is set once the ring is wide
	 * enough, which starts the star or shield phase.
	 */
	public boolean effectRunning;
	/**
	 * Ten orbiting bubble slots, created on the first bubble draw.
	 */
	private Bubble[] bubbles;
	/**
	 * Number of odd-slot bubbles that have reached the center. It grows the central orb and stops
	 * new bubbles at 3.
	 */
	private int bubbleCount;
	/**
	 * Extra width of the flat ring; after bubblesDone it grows by bubbleVel on each update.
	 */
	private int bubbleRise;
	private int bubbleVel;
	/**
	 * Cycles 0..2 so the orb and the rings pulse by a pixel.
	 */
	private int bubbleWobble;
	/**
	 * Set when all the orbiting bubbles are gone; it switches drawBubbles to the flat spreading
	 * ring.
	 */
	private boolean bubblesDone;
	/**
	 * Makes update walk the player right with no wall clamp until fully off screen; it also blocks
	 * key input.
	 */
	public boolean freezeRight;
	/**
	 * False during the entry walk and the scripted text. Key input and the left-wall clamp in
	 * moveHorizontal need it true.
	 */
	public boolean pinnedLeft;
	/**
	 * Set once a freezeRight walk has carried posX - halfWidth past the screen width.
	 */
	public boolean reachedRight;
	/**
	 * Required for the shockwave special on key 11.
	 */
	public boolean energyFull;
	/**
	 * While true, key presses page through UiDrawer's text instead of moving the player.
	 */
	public boolean scriptMode;
	/**
	 * Chosen in the constructor: true makes the entry walk end in scriptMode, false makes it end
	 * in pinnedLeft.
	 */
	private boolean wrapMode;
	/**
	 * Stars started in this cast. It is capped at 25, and the fifth star grants the heal.
	 */
	private int dropCount;
	private boolean paused;
	/**
	 * Magic is refused once this reaches 3.
	 */
	public int magicUses;
	/**
	 * Heal amount for powerLevel 1, computed at cast time and shown as "+N".
	 */
	private int bonusValue;
	private boolean bonusShown;
	private int bonusX;
	private int bonusY;
	private int bonusSpeed;
	/**
	 * Set when a powerLevel 2 cast ends. It skips the key-11 energy cost and the per-step costs of
	 * skills 0 and 1, blocks casting, and lasts until shieldTimer exceeds
	 * GameState.getSellValue(2).
	 */
	public boolean shielded;
	private int shieldTimer;
	/**
	 * True while the shockwave runs. It blocks movement in both move methods, and when the wave
	 * ends the skill starts.
	 */
	public boolean waveActive;
	/**
	 * Three spinning spark arcs drawn with the shockwave.
	 */
	public Sprite[] waveSparks;
	/**
	 * Shockwave diameter. It grows by waveSpeed, which itself grows by 2 per draw.
	 */
	private int waveRadius;
	private int waveSpeed;
	/**
	 * Set on key 15; this class never clears it.
	 */
	public boolean itemKeyPressed;
	// integrity values compared against SplashCanvas.keyTable before each method runs
	public static int checkKey8 = 57755;
	public static int checkKey9 = 51680;
	public static int checkKey10 = 25833;
	public static int checkKey11 = 37687;
	public static int checkKey12 = 39411;
	public static int checkKey13 = 56978;

	/**
	 * Keeps the vertical band, the walls and the entry mode, allocates the particle and spark
	 * arrays that later code indexes without creating them, and loads every image at once.
	 */
	public BattlePlayer(int minY, int maxY, int wallLeft, int wallRight, boolean mode) {
		super();
		this.minY = minY;
		this.maxY = maxY;
		this.wallLeft = wallLeft;
		this.wallRight = wallRight;
		wrapMode = mode;
		particles = new Particle[10];
		waveSparks = new Sprite[3];
		loadImages();
	}

	/**
	 * Loads the base sets once, guarded by runImages being null, then derives size and start
	 * position from them. bodyHeight subtracts 18 because drawWalk draws wait frames 18 px lower.
	 * moveVertical(0) adds nothing but clamps the start posY = maxY - 50 into minY..maxY. Skill
	 * images are loaded after attackImages, which skill 2 reuses, and they load again even when
	 * the base sets already exist.
	 */
	private void loadImages() {
		if (checkKey11 != SplashCanvas.keyTable[11]) return;
		if (runImages == null) {
			dieImages = UiDrawer.loadImages(7, 0, "/Battle/player/die/", ".png");
			runImages = UiDrawer.loadImages(6, 0, "/Battle/player/run/", ".png");
			guardImages = UiDrawer.loadImages(2, 0, "/Battle/player/isatk/", ".png");
			attackImages = UiDrawer.loadImages(12, 0, "/Battle/player/normalatk/", ".png");
			effectImages = UiDrawer.loadImages(8, 0, "/Battle/player/atkeffect/", ".png");
			waitImages = UiDrawer.loadImages(3, 0, "/Battle/player/wait/daiji", ".png");

			halfWidth = runImages[0].getWidth() / 2;
			bodyHeight = waitImages[0].getHeight() - 18;
			posY = maxY - 50;
			moveVertical(0);
			// Initial body box: it starts half of halfWidth left of posX and is twice halfWidth
			// wide.
			hitBox[0] = posX - halfWidth / 2; hitBox[1] = posY - bodyHeight;
			hitBox[2] = halfWidth * 2; hitBox[3] = bodyHeight;
			projectiles = new Sprite[10];
			for (int i = 0; i < projectiles.length; i++) {
				projectiles[i] = new Sprite();
			} }
		loadSkillImages();
	}

	/**
	 * Loads the magic frames once, and the star frames and six star slots only for powerLevel 1.
	 * onKeyPressed calls it at cast time, before drawMagic or drawStars can need them.
	 */
	private void loadMagicImages() {
		if (checkKey12 != SplashCanvas.keyTable[12]) return;
		if (magicImages == null) magicImages = UiDrawer.loadImages(3, 0, "/Battle/player/magic/", ".png");
		if (powerLevel == 1) {
			if (starImages == null) {
				starImages = UiDrawer.loadImages(3, 0, "/Battle/player/star/", ".png");
				stars = new Sprite[6];
			}
		}
	}

	/**
	 * Prepares the skill that follows the shockwave: step 0, no lift, fall speed 8, repeat allowed
	 * until key 11 is released, and every spark arc off so drawShockwave starts them again.
	 */
	private void resetSpecial() {
		if (checkKey12 != SplashCanvas.keyTable[12]) return;
		waveRadius = 0;
		waveSpeed = 1;
		canRepeat = true;
		frame = 0;
		chainIndex = 0;
		stepTick = 0;
		yOffset = 0;
		yVelocity = 8;
		castTriggered = false;
		for (int i = 0; i < waveSparks.length; i++) {
			if (waveSparks[i] != null) {
				waveSparks[i].active = false;
			} } }

	/**
	 * Loads images and step tables for skillId. Any other value loads nothing and leaves
	 * frameIndices null.
	 */
	private void loadSkillImages() {
		if (checkKey11 != SplashCanvas.keyTable[11]) return;
		switch (skillId) {
			case 0:
				skillImages = UiDrawer.loadImages(6, 0, "/Battle/player/skill0/", ".png");
				skillEffectImages = UiDrawer.loadImages(15, 0, "/Battle/player/skill0/effect/", ".png");
				// In skill 0's table, 6 is not a skillImages index: drawAttackFrames draws
				// attackImages[11] for it. Zero holds make each of the 19 steps last 2 updates.
				setSkillTables(new int[] {
						0, 1, 2, 3, 4, 2, 3, 4, 4, 2, 3, 4, 4, 6, 6, 6, 6, 6, 5
				}, new int[19]);
				break;
			case 1:
				skillImages = UiDrawer.loadImages(6, 0, "/Battle/player/skill1/", ".png");
				skillEffectImages = UiDrawer.loadImages(5, 6, "/Battle/player/skill1/", ".png");
				skill1Images = UiDrawer.loadImages(4, 11, "/Battle/player/skill1/", ".png");
				// Skill-1 overlay for each step, indexing the 5 images in skillEffectImages; only
				// steps 0..11 draw it.
				overlayFrames = new int[] {
						0, 1, 2, 3, 4, 1, 0, 1, 2, 3, 4, 1, 0, 1, 2, 3, 4, 1
				};
				setSkillTables(new int[] {
						0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5
				}, new int[18]);
				break;
			case 2:
				skillImages = new Image[8];
				// Skill 2 reuses two combo frames in slots 0 and 3, so attackImages must already
				// be loaded, and the loop skips slot 3 to keep the reused frame.
				skillImages[0] = attackImages[8]; skillImages[3] = attackImages[9];
				for (int i = 1; i < skillImages.length; i++) {
					if (i != 3) skillImages[i] = UiDrawer.loadImage("/Battle/player/skill2/" + i + ".png");
				}
				// Steps 0 and 1 have no overlay; steps 2..5 draw skillImages[4..7] before the body
				// frame.
				overlayFrames = new int[] {
						-1, -1, 4, 5, 6, 7
				};
				setSkillTables(new int[] {
						0, 3, 1, 2, 3, 3
				}, new int[6]);
				break;
		} }

	/**
	 * Both arrays need one entry per step: advanceFrame reads stepDurations[frame] and ends skill
	 * 0 by frameIndices.length.
	 */
	private void setSkillTables(int[] frames, int[] durations) {
		if (checkKey10 != SplashCanvas.keyTable[10]) return;
		frameIndices = frames;
		stepDurations = durations;
	}

	/**
	 * Draws at most one body animation, chosen by priority: release, knock-down, magic, skill,
	 * guard, combo, then walk or idle. The last branch is reached only with inAttack false, so it
	 * always runs there. paused is stored for the helpers, several of which skip their own
	 * per-draw steps while it is true. The shockwave is drawn over whichever body was chosen.
	 */
	public final void draw(Graphics g, boolean paused) {
		if (checkKey10 != SplashCanvas.keyTable[10]) return;
		this.paused = paused;
		if (releasing) {
			releaseImages();
		} else if (dying || hurt) {
			drawDying(g);
		} else if (casting) {
			drawMagic(g);
		} else if (skillActive) {
			drawAttackFrames(g);
		} else if (guarding) {
			drawGuard(g);
		} else if (inAttack) {
			drawCombo(g);
		} else if (!inAttack || freezeRight) {
			drawWalk(g);
		}
		if (waveActive) drawShockwave(g);
	}

	/**
	 * Right-facing frames get bobOffset added. Before effectRunning, the bubble effect is drawn
	 * around the fixed cast point; after it, stars fall for powerLevel 1, while for powerLevel 2
	 * update ends the cast and nothing extra is drawn.
	 */
	private void drawMagic(Graphics g) {
		if (checkKey13 != SplashCanvas.keyTable[13]) return;
		if (facing == 0) {
			TransformedImageDrawer.drawTransformed(g, magicImages[specialFrames[specialFrame]], posX - magicImages[specialFrames[specialFrame]].getWidth() / 2, posY - magicImages[specialFrames[specialFrame]].getHeight(),
					20, 1);
		} else {
			g.drawImage(magicImages[specialFrames[specialFrame]], posX - magicImages[specialFrames[specialFrame]].getWidth() / 2 + bobOffset, posY - magicImages[specialFrames[specialFrame]].getHeight(), 20);
		}
		if (effectRunning && powerLevel == 1) {
			drawStars(g);
		}
		if (!effectRunning) drawBubbles(g, specialStartX, specialStartY);
	}

	/**
	 * Starts a star in every empty or finished slot until 25 have dropped in this cast, then draws
	 * every active star centered (anchor 3). On the fifth star the heal is applied once, and a
	 * "+N" label starts rising 3 px per unpaused draw; it is hidden once it is above posY minus
	 * the height of magic frame 0. Stars fall and finish in update.
	 */
	private void drawStars(Graphics g) {
		if (checkKey8 != SplashCanvas.keyTable[8]) return;
		for (int i = 0; i < stars.length; i++) {
			// Busy slots are skipped, and no new star starts while paused.
			if (paused || dropCount >= 25 || stars[i] != null && stars[i].active) continue;
			if (stars[i] == null) {
				stars[i] = new Sprite();
			}
			dropCount++;
			if (dropCount == 5 && !bonusShown) {
				bonusShown = true;
				bonusX = posX; bonusY = posY;
				bonusSpeed = 3;
				GameState.changeHealth(bonusValue);
			}
			stars[i].active = true;
			stars[i].x = posX - magicImages[0].getWidth() / 2 + Trig.randomInRange(0, magicImages[0].getWidth());
			stars[i].y = posY - magicImages[0].getHeight();
			stars[i].frameDelay = Trig.randomInRange(0, 2);
			stars[i].frame = 0;
			stars[i].velocity = 3 + Trig.randomInRange(1, 2);
		}
		for (int i = 0; i < stars.length; i++) {
			if (stars[i] == null || !stars[i].active) continue;
			g.drawImage(starImages[stars[i].frame], stars[i].x, stars[i].y, 3);
		}
		if (bonusShown) {
			UiDrawer.drawShadowString(g, "+" + String.valueOf(bonusValue), bonusX, bonusY, (byte) 33, 0xf846, 0);
			if (!paused) {
				bonusY -= bonusSpeed;
				if (bonusY < posY - magicImages[0].getHeight()) {
					bonusShown = false;
				} } } }

	/**
	 * Draws the gather phase of the magic: up to ten bubbles circle (cx, cy), slot i starting at
	 * radius i × 20 + 1 as update pulls them inward, around a white orb with three blue rings
	 * whose diameter bubbleCount + bubbleWobble + 2 grows as bubbles arrive. After bubblesDone it
	 * draws three flat rings of width n and height n / 6, where n = bubbleCount + i + bubbleWobble
	 * + bubbleRise. Example: count 3, wobble 1, rise 60 and i 0 give a 64 × 10 ring.
	 */
	private void drawBubbles(Graphics g, int cx, int cy) {
		if (checkKey13 != SplashCanvas.keyTable[13]) return;
		if (bubbles == null) {
			bubbles = new Bubble[10];
		}
		// The clip is reset to the whole screen so the rings are not cut by a clip left from
		// earlier drawing.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (!bubblesDone) {
			for (int i = 0; i < bubbles.length; i++) {
				// A free slot restarts only while fewer than 3 bubbles have arrived, so no new
				// bubbles appear once the orb is complete.
				if (!paused && (bubbles[i] == null || !bubbles[i].active) && bubbleCount < 3) {
					if (bubbles[i] == null) {
						bubbles[i] = new Bubble();
					}
					bubbles[i].angle = Trig.randomInRange(0, 360);
					bubbles[i].radius = i * 20 + 1;
					bubbles[i].speed = Trig.randomInRange(5, 5);
					bubbles[i].active = true;
					bubbles[i].x = cx + UiDrawer.offsetX(bubbles[i].angle, bubbles[i].radius);
					bubbles[i].y = cy + UiDrawer.offsetY(bubbles[i].angle, bubbles[i].radius);
					bubbles[i].size = Trig.randomInRange(2, 3) * 2;
				}
				if (!bubbles[i].active) continue;
				// Position is recomputed from the angle and from the radius that update shrinks.
				bubbles[i].x = cx + UiDrawer.offsetX(bubbles[i].angle, bubbles[i].radius);
				bubbles[i].y = cy + UiDrawer.offsetY(bubbles[i].angle, bubbles[i].radius);
				g.setColor(0xffffff);
				g.fillArc(bubbles[i].x, bubbles[i].y, bubbles[i].size, bubbles[i].size, 0, 360);
				g.setColor(0x6982ff);
				g.drawArc(bubbles[i].x - 1, bubbles[i].y - 1, bubbles[i].size + 1, bubbles[i].size + 1, 0, 360);}
			g.setColor(0xffffff);
			g.fillArc(cx + 2 - (bubbleCount + bubbleWobble + 2) / 2, cy - (bubbleCount + bubbleWobble + 2) / 2, 
					bubbleCount + bubbleWobble + 2, bubbleCount + bubbleWobble + 2, 0, 360);
			for (int i = 0; i < 3; i++) {
				if (i == 0) g.setColor(0xc7cffa);
				if (i == 1) g.setColor(0xb1bdff);
				if (i == 2) g.setColor(0x6982ff);
				g.drawArc(cx + 2 - (bubbleCount + i + bubbleWobble + 2) / 2, cy - (bubbleCount + i + bubbleWobble + 2) / 2, 
						bubbleCount + i + bubbleWobble + 2, bubbleCount + i + bubbleWobble + 2, 0, 360);
			}
		}
		if (bubblesDone) {
			for (int i = 0; i < 3; i++) {
				if (i == 0) g.setColor(0xc7cffa);
				if (i == 1) g.setColor(0xb1bdff);
				if (i == 2) g.setColor(0x6982ff);
				g.drawArc(cx - (bubbleCount + i + bubbleWobble + bubbleRise) / 2, cy - (bubbleCount + i + bubbleWobble + bubbleRise) / 12, 
						bubbleCount + i + bubbleWobble + bubbleRise, (bubbleCount + i + bubbleWobble + bubbleRise) / 6, 0, 360);
			} } }

	/**
	 * Skill step table giving, for each step, the index of the body image to draw.
	 */
	private int[] frameIndices;
	/**
	 * Draws the body of the active skill at step frame. Skill 0 draws effects in two passes around
	 * the body, the behind pass first, and lifts everything by yOffset. Skill 1 draws the body
	 * plus an overlay 60 px above posY through step 11, then its chain image. Skill 2 draws the
	 * overlay, then the body, both centered on posX (anchor 3), and sets a fixed strike box from
	 * image 2's width and image 0's height.
	 */
	private void drawAttackFrames(Graphics g) {
		if (checkKey12 != SplashCanvas.keyTable[12]) return;
		switch (skillId) {
			case 0:
				drawSkillFrames(g, true);
				if (facing == 0) {
					if (frameIndices[frame] == 6) {
						TransformedImageDrawer.drawTransformed(g, attackImages[11], posX - attackImages[11].getWidth() / 2,
								posY - yOffset - attackImages[11].getHeight(), 20, 1);
					} else {
						TransformedImageDrawer.drawTransformed(g, skillImages[frameIndices[frame]], posX - skillImages[frameIndices[frame]].getWidth() / 2 + bobOffset,
								posY - yOffset - skillImages[frameIndices[frame]].getHeight(), 20, 1);
					}
				} else {
					if (frameIndices[frame] == 6) {
						g.drawImage(attackImages[11], posX - attackImages[11].getWidth() / 2, posY - yOffset - attackImages[11].getHeight(), 20);
					} else {
						g.drawImage(skillImages[frameIndices[frame]], posX - skillImages[frameIndices[frame]].getWidth() / 2 + bobOffset,
								posY - yOffset - skillImages[frameIndices[frame]].getHeight(), 20);	}}
				drawSkillFrames(g, false);
				break;
			case 1:
				yOffset = 0;
				if (facing == 0) {
					TransformedImageDrawer.drawTransformed(g, skillImages[frameIndices[frame]], posX - skillImages[frameIndices[frame]].getWidth() / 2 + bobOffset,
							posY - yOffset - skillImages[frameIndices[frame]].getHeight(), 20, 1);
					if (frame <= 11) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[overlayFrames[frame]],
								posX - skillEffectImages[overlayFrames[frame]].getWidth() / 2 + bobOffset,
								posY - 60 - skillEffectImages[overlayFrames[frame]].getHeight() / 2, 20, 1);
					} } else {
						g.drawImage(skillImages[frameIndices[frame]], posX - skillImages[frameIndices[frame]].getWidth() / 2 + bobOffset,
								posY - yOffset - skillImages[frameIndices[frame]].getHeight(), 20);
						if (frame <= 11) {
							g.drawImage(skillEffectImages[overlayFrames[frame]],
									posX - skillEffectImages[overlayFrames[frame]].getWidth() / 2 + bobOffset,
									posY - 60 - skillEffectImages[overlayFrames[frame]].getHeight() / 2, 20);
						} }
				drawSkillFrames(g, false);
				break;
			case 2:
				yOffset = 0;
				if (facing == 0) {
					// A value of -1 in overlayFrames means that step has no overlay image.
					if (overlayFrames[frame] != -1) {
						TransformedImageDrawer.drawTransformed(g, skillImages[overlayFrames[frame]], posX + bobOffset,
								posY - skillImages[frameIndices[frame]].getHeight() / 2, 3, 1);
					}
					TransformedImageDrawer.drawTransformed(g, skillImages[frameIndices[frame]], posX + bobOffset,
							posY - skillImages[frameIndices[frame]].getHeight() / 2, 3, 1);
				} else {
					if (overlayFrames[frame] != -1) {
						g.drawImage(skillImages[overlayFrames[frame]], posX + bobOffset, posY - skillImages[frameIndices[frame]].getHeight() / 2, 3);
					}
					g.drawImage(skillImages[frameIndices[frame]], posX + bobOffset, posY - skillImages[frameIndices[frame]].getHeight() / 2, 3);
				}
				attackBox[0] = posX - skillImages[2].getWidth() / 2;
				attackBox[1] = posY - skillImages[0].getHeight();
				attackBox[2] = skillImages[2].getWidth();
				attackBox[3] = skillImages[0].getHeight();
				break;
		} }

	/**
	 * Draws an expanding double ring centered 20 px below the middle of a wait frame standing on
	 * posY, plus three spinning spark fans. Each unpaused draw adds waveSpeed to the diameter and
	 * 2 to waveSpeed, so the diameter runs 1, 4, 9 … n². 121 is the first value above 100, so the
	 * wave lasts 11 draws, then turns its sparks off and sets skillActive to start the skill.
	 */
	private void drawShockwave(Graphics g) {
		if (checkKey13 != SplashCanvas.keyTable[13]) return;
		g.setColor(0xf0f0f0);
		g.setColor(0x6982ff);
		g.drawArc(posX - waveRadius / 2, posY - waitImages[0].getHeight() / 2 + 20 - waveRadius / 2, waveRadius, waveRadius, 0, 360);
		g.setColor(0xf0f0f0);
		g.drawArc(posX - waveRadius / 2 - 1, posY - 1 - waitImages[0].getHeight() / 2 + 20 - waveRadius / 2, waveRadius, waveRadius, 0, 360);
		if (!paused) {
			for (int i = 0; i < waveSparks.length; i++) {
				if (waveSparks[i] == null) waveSparks[i] = new Sprite();
				if (!waveSparks[i].active) {
					waveSparks[i].active = true;
					// Sparks start spread around the circle, one per 120° for the three slots,
					// plus a random part from Trig.randomInRange.
					waveSparks[i].startAngle = Trig.randomInRange((i + 1) * (360 / waveSparks.length), 5);
					waveSparks[i].angleStep = Trig.randomInRange(5, 7);
					waveSparks[i].arcAngle = Trig.randomInRange(5, 9);
					waveSparks[i].size = 10;
					waveSparks[i].maxSize = 80 + Trig.randomInRange(5, 20) * 2;
				} }
		}
		for (int i = 0; i < waveSparks.length; i++) {
			if (!waveSparks[i].active) continue;
			g.fillArc(posX - waveSparks[i].size / 2, posY - waitImages[0].getHeight() / 2 + 20 - waveSparks[i].size / 2, waveSparks[i].size, waveSparks[i].size, waveSparks[i].startAngle, waveSparks[i].arcAngle);
			if (!paused) {
				waveSparks[i].startAngle += waveSparks[i].angleStep;
				// Each spark grows by twice its step until it passes maxSize and then holds at
				// maxSize; the growing step also spins it faster.
				waveSparks[i].size = waveSparks[i].size > waveSparks[i].maxSize ? waveSparks[i].maxSize : waveSparks[i].size + waveSparks[i].angleStep * 2;
				waveSparks[i].angleStep++;
			} }
		if (!paused) {
			waveRadius += waveSpeed;
			waveSpeed += 2;
			if (waveRadius > 100) {
				waveRadius = 0;
				waveSpeed = 1;
				waveActive = false;
				skillActive = true;
				for (int i = 0; i < waveSparks.length; i++) {
					waveSparks[i].active = false;
				} }
		} }

	/**
	 * Draws the skill effect images for the current step and sets attackBox to cover them. For
	 * skill 0 it is called twice per draw, behind = true before the body and false after; steps
	 * that test behind draw each image in one pass only, while steps 7, 8 and 11..16 draw in both
	 * calls. Left-facing draws flip the sign of the offsets, and steps 17 and 18 clear the box.
	 * Skill 1 draws its chain image and uses its bounds; skill 2 draws nothing here.
	 */
	private void drawSkillFrames(Graphics g, boolean behind) {
		if (checkKey11 != SplashCanvas.keyTable[11]) return;
		switch (skillId) {
			case 0:
				if (frame == 0) {
					if (!behind) {
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[0], posX - 10 - skillEffectImages[0].getWidth() / 2 + bobOffset, posY - yOffset - 5 - skillEffectImages[0].getHeight(),
									20, 1);
							attackBox[0] = posX - 10 - skillEffectImages[0].getWidth() / 2 + bobOffset;
						} else {
							g.drawImage(skillEffectImages[0], posX + 10 - skillEffectImages[0].getWidth() / 2 + bobOffset, posY - yOffset - 5 - skillEffectImages[0].getHeight(), 20);
							attackBox[0] = posX + 10 - skillEffectImages[0].getWidth() / 2 + bobOffset;
						} 
						attackBox[1] = posY - yOffset - 5 - skillEffectImages[0].getHeight();
						attackBox[2] = skillEffectImages[0].getWidth();
						attackBox[3] = skillEffectImages[0].getHeight();
					}
				} else if (frame == 1) {
					if (!behind) {
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[4], posX + 10 - skillEffectImages[4].getWidth() / 2 + bobOffset, posY - yOffset + 12 - skillEffectImages[4].getHeight(),
									20, 1);
						} else {
							g.drawImage(skillEffectImages[4], posX - 10 - skillEffectImages[4].getWidth() / 2 + bobOffset, posY - yOffset + 12 - skillEffectImages[4].getHeight(), 20);
						}
					} else {
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[1], posX - 33 - skillEffectImages[1].getWidth() / 2 + bobOffset, posY - yOffset - 2 - skillEffectImages[1].getHeight(),
									20, 1);
						} else {
							g.drawImage(skillEffectImages[1], posX + 33 - skillEffectImages[1].getWidth() / 2 + bobOffset, posY - yOffset - 2 - skillEffectImages[1].getHeight(), 20);
						} }
					// The box spans both effect images of this step, trimmed. Facing right, it
					// starts 3 px left of image 1 centered on posX and is 10 px narrower than the
					// two widths together.
					if (facing == 0) {
						attackBox[0] = posX - 33 - skillEffectImages[1].getWidth() / 2 + bobOffset;
						attackBox[2] = skillEffectImages[1].getWidth() + skillEffectImages[4].getWidth();
					} else {
						attackBox[0] = posX - 3 - skillEffectImages[1].getWidth() / 2 + bobOffset;
						attackBox[2] = skillEffectImages[1].getWidth() + skillEffectImages[4].getWidth() - 10;
					}
					attackBox[1] = posY - yOffset - 2 - skillEffectImages[1].getHeight();
					attackBox[3] = skillEffectImages[1].getHeight() + skillEffectImages[4].getHeight() - 20;
				} else if (frame == 3 || frame == 6 || frame == 10) {
					if (!behind) {
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[2], posX + 13 - skillEffectImages[2].getWidth() / 2 + bobOffset, posY - yOffset + 6 - skillEffectImages[2].getHeight(),
									20, 1);
						} else {
							g.drawImage(skillEffectImages[2], posX - 13 - skillEffectImages[2].getWidth() / 2 + bobOffset, posY - yOffset + 6 - skillEffectImages[2].getHeight(), 20);
						}
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[0], posX - 10 - skillEffectImages[0].getWidth() / 2 + bobOffset, posY - yOffset - 10 - skillEffectImages[0].getHeight(),
									20, 1);
						} else {
							g.drawImage(skillEffectImages[0], posX + 10 - skillEffectImages[0].getWidth() / 2 + bobOffset, posY - yOffset - 10 - skillEffectImages[0].getHeight(), 20);
						} }
					if (facing == 0) {
						attackBox[0] = posX - 10 - skillEffectImages[0].getWidth() / 2 + bobOffset;
						attackBox[2] = skillEffectImages[2].getWidth() + skillEffectImages[0].getWidth() - 35;
					} else {
						attackBox[0] = posX - 13 - skillEffectImages[2].getWidth() / 2 + bobOffset;
						attackBox[2] = skillEffectImages[2].getWidth() + skillEffectImages[0].getWidth() - 40;
					}
					attackBox[1] = posY - yOffset - 10 - skillEffectImages[0].getHeight();
					attackBox[3] = skillEffectImages[2].getHeight() + skillEffectImages[0].getHeight() - 40;
				} else if (frame == 2 || frame == 5 || frame == 9) {
					if (!behind) {
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[6], posX + 5 - skillEffectImages[6].getWidth() / 2 + bobOffset, posY - yOffset + 16 - skillEffectImages[6].getHeight(),
									20, 1);
						} else {
							g.drawImage(skillEffectImages[6], posX - 5 - skillEffectImages[6].getWidth() / 2 + bobOffset, posY - yOffset + 16 - skillEffectImages[6].getHeight(), 20);
						}
					} else {
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[3], posX - 15 - skillEffectImages[3].getWidth() / 2 + bobOffset, posY - yOffset + 2 - skillEffectImages[3].getHeight(),
									20, 1);
						} else {
							g.drawImage(skillEffectImages[3], posX + 15 - skillEffectImages[3].getWidth() / 2 + bobOffset, posY - yOffset + 2 - skillEffectImages[3].getHeight(), 20);
						} }
					if (facing == 0) {
						attackBox[0] = posX - 15 - skillEffectImages[3].getWidth() / 2 + bobOffset;
						attackBox[2] = skillEffectImages[3].getWidth() + skillEffectImages[6].getWidth() - 30;
					} else {
						attackBox[0] = posX - 5 - skillEffectImages[3].getWidth() / 2 + bobOffset;
						attackBox[2] = skillEffectImages[3].getWidth() + skillEffectImages[6].getWidth() - 25;
					}
					attackBox[1] = posY - yOffset + 7 - skillEffectImages[3].getHeight();
					attackBox[3] = skillEffectImages[3].getHeight() + skillEffectImages[6].getHeight() - 20;
				} else if (frame == 4) {
					if (!behind) {
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[5], posX + 7 - skillEffectImages[5].getWidth() / 2 + bobOffset, posY - yOffset + 17 - skillEffectImages[5].getHeight(),
									20, 1);
						} else {
							g.drawImage(skillEffectImages[5], posX - 7 - skillEffectImages[5].getWidth() / 2 + bobOffset, posY - yOffset + 17 - skillEffectImages[5].getHeight(), 20);
						}
					} else {
						if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, skillEffectImages[1], posX - 35 - skillEffectImages[1].getWidth() / 2 + bobOffset, posY - yOffset - 20 - skillEffectImages[1].getHeight(),
									20, 1);
						} else {
							g.drawImage(skillEffectImages[1], posX + 35 - skillEffectImages[1].getWidth() / 2 + bobOffset, posY - yOffset - 20 - skillEffectImages[1].getHeight(), 20);
						} }
					if (facing == 0) {
						attackBox[0] = posX - 35 - skillEffectImages[1].getWidth() / 2 + bobOffset;
					} else {
						attackBox[0] = posX - 7 - skillEffectImages[5].getWidth() / 2 + bobOffset;
					}
					attackBox[2] = skillEffectImages[1].getWidth() + skillEffectImages[5].getWidth() - 5;
					attackBox[1] = posY - yOffset - 20 - skillEffectImages[1].getHeight();
					attackBox[3] = skillEffectImages[1].getHeight() + skillEffectImages[5].getHeight() - 10;
				} else if (frame == 7 || frame == 11) {
					if (facing == 0) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[7], posX - 32 - skillEffectImages[7].getWidth() / 2 + bobOffset, posY - yOffset - 12 - skillEffectImages[7].getHeight(),
								20, 1);
					} else {
						g.drawImage(skillEffectImages[7], posX + 32 - skillEffectImages[7].getWidth() / 2 + bobOffset, posY - yOffset - 12 - skillEffectImages[7].getHeight(), 20);
					}
					if (facing == 0) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[8], posX - 5 - skillEffectImages[8].getWidth() / 2 + bobOffset, posY - yOffset + 2 - skillEffectImages[8].getHeight(),
								20, 1);
					} else {
						g.drawImage(skillEffectImages[8], posX + 5 - skillEffectImages[8].getWidth() / 2 + bobOffset, posY - yOffset + 2 - skillEffectImages[8].getHeight(), 20);
					}
					if (facing == 0) {
						attackBox[0] = posX - 32 - skillEffectImages[7].getWidth() / 2 + bobOffset;
					} else {
						attackBox[0] = posX + 5 - skillEffectImages[8].getWidth() / 2 + bobOffset;
					}
					attackBox[2] = skillEffectImages[7].getWidth() + skillEffectImages[8].getWidth() - 15;
					attackBox[1] = posY - yOffset - 20 - skillEffectImages[1].getHeight() + 20;
					attackBox[3] = skillEffectImages[7].getHeight() + skillEffectImages[8].getHeight() - 30;
				} else if (frame == 8 || frame == 12) {
					if (facing == 0) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[10], posX - 34 - skillEffectImages[10].getWidth() / 2 + bobOffset,
								posY - yOffset - 14 - skillEffectImages[10].getHeight(), 20, 1);
					} else {
						g.drawImage(skillEffectImages[10], posX + 34 - skillEffectImages[10].getWidth() / 2 + bobOffset,
								posY - yOffset - 14 - skillEffectImages[10].getHeight(), 20);
					}
					if (facing == 0) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[9], posX - skillEffectImages[9].getWidth() / 2 + bobOffset, posY - yOffset + 2 - skillEffectImages[9].getHeight(),
								20, 1);
					} else {
						g.drawImage(skillEffectImages[9], posX - skillEffectImages[9].getWidth() / 2 + bobOffset, posY - yOffset + 2 - skillEffectImages[9].getHeight(), 20);
					}
					if (facing == 0) {
						attackBox[0] = posX - 32 - skillEffectImages[10].getWidth() / 2 + bobOffset;
					} else {
						attackBox[0] = posX + 5 - skillEffectImages[9].getWidth() / 2 + bobOffset;
					}
					attackBox[2] = skillEffectImages[10].getWidth() + skillEffectImages[9].getWidth() - 15;
					attackBox[1] = posY - yOffset - 14 - skillEffectImages[10].getHeight();
					attackBox[3] = skillEffectImages[10].getHeight() + skillEffectImages[9].getHeight() - 20;
				} else if (frame == 13) {
					// Steps 13..16 anchor the wave image by its bottom-left corner (anchor 36), 46
					// px in front of posX and 5 px above the lifted feet.
					if (facing == 0) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[11], posX - 46 - skillEffectImages[11].getWidth() / 2 + bobOffset, posY - 5 - yOffset,
								36, 1);
					} else {
						g.drawImage(skillEffectImages[11], posX + 46 - skillEffectImages[11].getWidth() / 2 + bobOffset, posY - 5 - yOffset, 36);
					}
					if (facing == 0) {
						attackBox[0] = posX - 46 - skillEffectImages[11].getWidth() / 2 + bobOffset;
					} else {
						attackBox[0] = posX + 46 - skillEffectImages[11].getWidth() / 2 + bobOffset;
					}
					attackBox[2] = skillEffectImages[11].getWidth();
					attackBox[1] = posY - yOffset - 5 - skillEffectImages[11].getHeight();
					attackBox[3] = skillEffectImages[11].getHeight();
				} else if (frame == 14) {
					if (facing == 0) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[12], posX - 46 - skillEffectImages[12].getWidth() / 2 + bobOffset, posY - 5 - yOffset,
								36, 1);
					} else {
						g.drawImage(skillEffectImages[12], posX + 46 - skillEffectImages[12].getWidth() / 2 + bobOffset, posY - 5 - yOffset, 36);
					}
					if (facing == 0) {
						attackBox[0] = posX - 46 - skillEffectImages[12].getWidth() / 2 + bobOffset;
					} else {
						attackBox[0] = posX + 46 - skillEffectImages[12].getWidth() / 2 + bobOffset;
					}
					attackBox[2] = skillEffectImages[12].getWidth();
					attackBox[1] = posY - yOffset - 5 - skillEffectImages[12].getHeight();
					attackBox[3] = skillEffectImages[12].getHeight();
				} else if (frame == 15) {
					if (facing == 0) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[13], posX - 46 - skillEffectImages[13].getWidth() / 2 + bobOffset, posY - 5 - yOffset,
								36, 1);
					} else {
						g.drawImage(skillEffectImages[13], posX + 46 - skillEffectImages[13].getWidth() / 2 + bobOffset, posY - 5 - yOffset, 36);
					}
					if (facing == 0) {
						attackBox[0] = posX - 46 - skillEffectImages[13].getWidth() / 2 + bobOffset;
					} else {
						attackBox[0] = posX + 46 - skillEffectImages[13].getWidth() / 2 + bobOffset;
					}
					attackBox[2] = skillEffectImages[13].getWidth();
					attackBox[1] = posY - yOffset - 5 - skillEffectImages[13].getHeight();
					attackBox[3] = skillEffectImages[13].getHeight();
				} else if (frame == 16) {
					if (facing == 0) {
						TransformedImageDrawer.drawTransformed(g, skillEffectImages[14], posX - 46 - skillEffectImages[14].getWidth() / 2 + bobOffset, posY - 5 - yOffset,
								36, 1);
					} else {
						g.drawImage(skillEffectImages[14], posX + 46 - skillEffectImages[14].getWidth() / 2 + bobOffset, posY - 5 - yOffset, 36);
					}
					if (facing == 0) {
						attackBox[0] = posX - 46 - skillEffectImages[14].getWidth() / 2 + bobOffset;
					} else {
						attackBox[0] = posX + 46 - skillEffectImages[14].getWidth() / 2 + bobOffset;
					}
					attackBox[2] = skillEffectImages[14].getWidth();
					attackBox[1] = posY - yOffset - 5 - skillEffectImages[14].getHeight();
					attackBox[3] = skillEffectImages[14].getHeight();
				} else {
					clearHitBox();
				}
				break;
			case 1:
				if (facing == 0) {
					TransformedImageDrawer.drawTransformed(g, skill1Images[chainIndex], posX - skill1Images[chainIndex].getWidth() / 2 + bobOffset, posY - skill1Images[chainIndex].getHeight(),
							20, 1);
				} else {
					g.drawImage(skill1Images[chainIndex], posX - skill1Images[chainIndex].getWidth() / 2 + bobOffset, posY - skill1Images[chainIndex].getHeight(), 20);
				}
				attackBox[0] = posX - skill1Images[chainIndex].getWidth() / 2 + bobOffset;
				attackBox[1] = posY - skill1Images[chainIndex].getHeight();
				attackBox[2] = skill1Images[chainIndex].getWidth();
				attackBox[3] = skill1Images[chainIndex].getHeight();
				break;
			case 2:
				break;
		} }

	/**
	 * Draws the knock-down. The body shows while hurt, while a dying body is still airborne, and
	 * after a death landing only when jumpTick % 4 < 2; jumpTick then stops at 23 (23 % 4 = 3), so
	 * the body ends up hidden. While airborne it also slides away from lastFacing by jumpSpeed.
	 * After a death landing it draws and ages the dust and sets dustDone once every slot is empty.
	 */
	private void drawDying(Graphics g) {
		if (checkKey9 != SplashCanvas.keyTable[9]) return;
		if (!dying || (dying && !landed) || (dying && landed && jumpTick % 4 < 2)) {
			if (dying && animFrame > 2) animFrame = 2;
			if (lastFacing == 0) {
				TransformedImageDrawer.drawTransformed(g, dieImages[animFrame], posX - dieImages[animFrame].getWidth() / 2 + bobOffset,
						posY - jumpOffset - dieImages[animFrame].getHeight() - shadowOffset, 20, 1);
				// Facing left means being knocked to the right, so the slide is +jumpSpeed.
				if (!landed) moveHorizontal(jumpSpeed);
			} else {
				g.drawImage(dieImages[animFrame], posX - dieImages[animFrame].getWidth() / 2 + bobOffset,
						posY - jumpOffset - dieImages[animFrame].getHeight() - shadowOffset, 20);
				if (!landed) moveHorizontal(-jumpSpeed);
			} }
		if (dying && landed) {
			for (int i = 0; i < particles.length; i++) {
				if (particles[i] != null) {
					g.setColor(0xffffff);
					// The offset along the angle is distance times Trig.cos or Trig.sin, shifted
					// right by 10, which divides the product by 1024.
					g.fillArc(particles[i].x - particles[i].size / 2 + (particles[i].distance * Trig.cos(particles[i].angle) >> 10),
							particles[i].y + (particles[i].distance * Trig.sin(particles[i].angle) >> 10) - particles[i].size / 2, 
							particles[i].size, particles[i].size, 0, 360);
					particles[i].distance += particles[i].speed;
					// A particle loses 1 px every 7 draws: tick counts 0..5, the particle shrinks
					// when tick passes shrinkDelay 5, and the slot empties when size drops below
					// 1.
					if (particles[i].tick > particles[i].shrinkDelay) {
						particles[i].size--; particles[i].tick = 0;
						if (particles[i].size < 1) particles[i] = null;
					} else particles[i].tick++; }}
			for (int i = 0; i < particles.length; i++) {
				if (particles[i] != null) { dustDone = false; break;
				} else if (i == particles.length - 1) dustDone = true;	}} }

	/**
	 * Starts or finishes a knock-down toward dir. While not dying, or while still airborne, it
	 * restarts the fall with frame 0, knock-back 18, landed false, and facing and lastFacing set
	 * to dir. It leaves dying and hurt unchanged, so draw and update follow this path only while
	 * one of them is true. When update lands a dying body it calls this again, and every empty
	 * dust slot is then filled at the feet, spread over the die frame's width.
	 */
	public final void knockDown(int dir) {
		if (checkKey12 != SplashCanvas.keyTable[12]) return;
		if (!dying || (dying && !landed)) {
			animFrame = 0; animTick = 0;
			jumpSpeed = speed * 3;
			landed = false;
			lastFacing = dir;
			facing = dir; }
		if (dying && landed) {
			for (int i = 0; i < particles.length; i++) {
				if (particles[i] == null) {
					particles[i] = new Particle();
					particles[i].x = Trig.randomInRange(posX - dieImages[animFrame].getWidth() / 2, dieImages[animFrame].getWidth());
					particles[i].y = posY; particles[i].angle = 270;
					particles[i].distance = Trig.randomInRange(0, 5);
					particles[i].size = Trig.randomInRange(1, 5);
					particles[i].speed = Trig.randomInRange(1, 3);
					particles[i].tick = 0; particles[i].shrinkDelay = 5;
				} } } }

	/**
	 * Draws the guard frame and runs the push and countdown once per unpaused draw, so guard
	 * timing follows draws rather than update.
	 */
	private void drawGuard(Graphics g) {
		if (checkKey8 != SplashCanvas.keyTable[8]) return;
		if (facing == 0) {
			TransformedImageDrawer.drawTransformed(g, guardImages[guardFrame], posX - guardImages[guardFrame].getWidth() / 2 + bobOffset,
					posY - guardImages[guardFrame].getHeight(), 20, 1);
		} else {
			g.drawImage(guardImages[guardFrame], posX - guardImages[guardFrame].getWidth() / 2 + bobOffset,
					posY - guardImages[guardFrame].getHeight(), 20);
		}
		if (!paused) {
			bobOffset++;
			if (bobOffset > 1) {
				bobOffset = 0;
			}
			// A guard pushes the player 6 px per update for its first 3 updates: toward the facing
			// side with guardFrame 0, away from it otherwise. It ends after 5 updates unless
			// showHitEffect keeps it on.
			if (guardTimer < 3) {
				if (facing == 0) {
					if (guardFrame != 0) {
						moveHorizontal(speed);
					} else {
						moveHorizontal(-speed);
					}
				} else {
					if (guardFrame == 0) {
						moveHorizontal(speed);
					} else {
						moveHorizontal(-speed);
					} } }
			if (guardTimer > 3 && !showHitEffect) {
				guardTimer = 0;
				guarding = false;
			} else guardTimer++; }
	}

	/**
	 * Draws the run or idle frame and rebuilds hitBox from it. The run frame shows when moving
	 * horizontally or vertically; a right-facing run trims 30 px from the left of the box, and a
	 * left-facing run trims 8 from the left and 40 from the width. Idle frames sit 18 px lower,
	 * and their box runs from 30 px below the frame's top down to posY and is 45 px narrower.
	 * Reaching this path also drops a pending comboAdvance and returns the combo to stage 0.
	 */
	private void drawWalk(Graphics g) {
		if (checkKey11 != SplashCanvas.keyTable[11]) return;
		if (comboAdvance) {
			comboAdvance = false; 
			comboPos[0] = 0;
		}
		// Sizes come from run frame 0, whichever frame is drawn.
		halfWidth = runImages[walkSequence[0]].getWidth() / 2;
		bodyHeight = runImages[walkSequence[0]].getHeight();
		if (moveState == 1 || (moveDir != 2 && facing == 1)) {
			g.drawImage(runImages[walkSequence[walkIndex]],
					posX - runImages[walkSequence[walkIndex]].getWidth() / 2,
					posY - runImages[walkSequence[walkIndex]].getHeight(), 20);
			// 跑
			hitBox[0] = posX - runImages[walkSequence[walkIndex]].getWidth() / 2 + 30; hitBox[1] = posY - runImages[walkSequence[walkIndex]].getHeight();
			hitBox[2] = runImages[walkSequence[walkIndex]].getWidth() - 30; hitBox[3] = runImages[walkSequence[walkIndex]].getHeight();
		} else if (moveState == 0 || (moveDir != 2 && facing == 0)) {
			TransformedImageDrawer.drawTransformed(g, runImages[walkSequence[walkIndex]],
					posX - runImages[walkSequence[walkIndex]].getWidth() / 2,
					posY - runImages[walkSequence[walkIndex]].getHeight(), 20, 1);
			// 跑
			hitBox[0] = posX - runImages[walkSequence[walkIndex]].getWidth() / 2 + 8; hitBox[1] = posY - runImages[walkSequence[walkIndex]].getHeight();
			hitBox[2] = runImages[walkSequence[walkIndex]].getWidth() - 40; hitBox[3] = runImages[walkSequence[walkIndex]].getHeight();	}
		if (moveState == 2 && moveDir == 2) {
			switch (facing) {
				case 0:
					TransformedImageDrawer.drawTransformed(g, waitImages[waitFrame],
							posX - waitImages[waitFrame].getWidth() / 2,
							posY - waitImages[waitFrame].getHeight() + 18, 20, 1);
					// 等待
					hitBox[0] = posX - waitImages[waitFrame].getWidth() / 2 + 30; hitBox[1] = posY - waitImages[waitFrame].getHeight() + 48;
					hitBox[2] = waitImages[waitFrame].getWidth() - 45; hitBox[3] = waitImages[waitFrame].getHeight() - 48;
					break;
				case 1:
					g.drawImage(waitImages[waitFrame],
							posX - waitImages[waitFrame].getWidth() / 2,
							posY - waitImages[waitFrame].getHeight() + 18, 20);
					// 等待
					hitBox[0] = posX - waitImages[waitFrame].getWidth() / 2 + 10; hitBox[1] = posY - waitImages[waitFrame].getHeight() + 48;
					hitBox[2] = waitImages[waitFrame].getWidth() - 45; hitBox[3] = waitImages[waitFrame].getHeight() - 48;
					break;	}	}
	}

	/**
	 * Draws the combo frame for comboPos and sets the default strike box inset from it: 35 px in
	 * from each side, from 25 px below the top to 5 px above posY. A 100 × 80 frame at posX 200
	 * gives x 185 and width 30. Stage 1 and the last step of stage 2 use other insets, and
	 * drawComboEffects then overwrites or clears the box.
	 */
	private void drawCombo(Graphics g) {
		if (checkKey10 != SplashCanvas.keyTable[10]) return;
		attackBox[0] = posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2 + 35;
		attackBox[1] = posY - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight() + 25;
		attackBox[2] = attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() - 70;
		attackBox[3] = attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight() - 30;
		if (comboPos[0] == 1) {
			attackBox[1] = posY - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight() + 32;
			attackBox[3] = attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight() - 35;
		} else if (comboPos[0] == 2 && comboPos[1] == comboFrames[comboPos[0]].length - 1) {
			attackBox[0] = posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2 + 15;
			attackBox[1] = posY - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight() + 20;
			attackBox[2] = attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() - 20;
			attackBox[3] = attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight() - 25;
		}
		if (facing == 1) {
			g.drawImage(attackImages[comboFrames[comboPos[0]][comboPos[1]]],
					posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
					posY - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight(), 20);
		} if (facing == 0) {
			TransformedImageDrawer.drawTransformed(g, attackImages[comboFrames[comboPos[0]][comboPos[1]]],
					posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
					posY - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight(), 20, 1);
			// Facing left, stage 2's last step keeps the same box size but starts at the frame's
			// left edge instead of 15 px in.
			if (comboPos[0] == 2 && comboPos[1] == comboFrames[comboPos[0]].length - 1) {
				attackBox[0] = posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2;
				attackBox[1] = posY - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight() + 20;
				attackBox[2] = attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() - 20;
				attackBox[3] = attackImages[comboFrames[comboPos[0]][comboPos[1]]].getHeight() - 25;
			} }
		drawComboEffects(g);
	}

	/**
	 * While effectActive, draws the current stage's slash effect on that stage's chosen steps and
	 * sets attackBox to the effect's bounds; any other step zeroes the box, and so does a finished
	 * effect. Facing right, the effect's bottom-right corner (anchor 40) sits on the frame's right
	 * edge; facing left, its bottom-left corner (anchor 36) sits on the frame's left edge. Effect
	 * frames advance per draw, not per update.
	 */
	private void drawComboEffects(Graphics g) {
		if (checkKey8 != SplashCanvas.keyTable[8]) return;
		if (effectActive) {
			switch (comboPos[0]) {
				// Stage 0 uses effectImages 0 and 1 on its last step, 2 draws each, then the
				// effect ends.
				case 0:
					if (comboPos[1] == comboFrames[comboPos[0]].length - 1) {
						if (facing == 1) {
							g.drawImage(effectImages[effectFrame],
									posX + 0 + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 30, 40);
							attackBox[0] = posX + 0 + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2 - effectImages[effectFrame].getWidth();
							attackBox[1] = posY - 30 - effectImages[effectFrame].getHeight();
							attackBox[2] = effectImages[effectFrame].getWidth();
							attackBox[3] = effectImages[effectFrame].getHeight();
						} else if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, effectImages[effectFrame],
									posX + 0 - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 30, 36, 1);
							attackBox[0] = posX + 0 - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2;
							attackBox[1] = posY - 30 - effectImages[effectFrame].getHeight();
							attackBox[2] = effectImages[effectFrame].getWidth();
							attackBox[3] = effectImages[effectFrame].getHeight();	}
						if (effectTick > 0) {
							effectFrame++;
							if (effectFrame > 1) {
								effectFrame = 0;
								effectActive = false;	}
							effectTick = 0;
						} else effectTick++;
					} else {
						attackBox[0] = 0;
						attackBox[1] = 0;
						attackBox[2] = 0;
						attackBox[3] = 0; }
					break;
				// Stage 1 uses images 2 and 3 on its last step, 3 draws each.
				case 1:
					if (comboPos[1] == comboFrames[comboPos[0]].length - 1) {
						if (facing == 1) {
							g.drawImage(effectImages[effectFrame + 2],
									posX + 0 + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 30, 40);
							attackBox[0] = posX + 0 + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2 - effectImages[effectFrame + 2].getWidth();
							attackBox[1] = posY - 30 - effectImages[effectFrame + 2].getHeight();
							attackBox[2] = effectImages[effectFrame + 2].getWidth();
							attackBox[3] = effectImages[effectFrame + 2].getHeight();
						} else if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, effectImages[effectFrame + 2],
									posX + 0 - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 30, 36, 1);
							attackBox[0] = posX + 0 - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2;
							attackBox[1] = posY - 30 - effectImages[effectFrame + 2].getHeight();
							attackBox[2] = effectImages[effectFrame + 2].getWidth();
							attackBox[3] = effectImages[effectFrame + 2].getHeight();	}
						if (effectTick > 1) {
							effectFrame++;
							if (effectFrame > 1) {
								effectFrame = 0;
								effectActive = false;	}
							effectTick = 0;
						} else effectTick++;
					} else {
						attackBox[0] = 0;
						attackBox[1] = 0;
						attackBox[2] = 0;
						attackBox[3] = 0; }
					break;
				// Stage 2 shows image 4 on step 1 and image 5 on step 3 without advancing; on step
				// 4, image 6 ends the effect after 3 draws.
				case 2:
					if (comboPos[1] == 1) {
						if (facing == 1) {
							g.drawImage(effectImages[effectFrame + 4],
									-35 + posX + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2 + effectImages[effectFrame + 4].getWidth(),
									posY - 20, 40);
							attackBox[0] = posX - 35 + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2;
							attackBox[1] = posY - 20 - effectImages[effectFrame + 4].getHeight();
							attackBox[2] = effectImages[effectFrame + 4].getWidth();
							attackBox[3] = effectImages[effectFrame + 4].getHeight();
						} else if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, effectImages[effectFrame + 4],
									-35 + posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 20, 36, 1);
							attackBox[0] = posX - 35 - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2;
							attackBox[1] = posY - 20 - effectImages[effectFrame + 4].getHeight();
							attackBox[2] = effectImages[effectFrame + 4].getWidth();
							attackBox[3] = effectImages[effectFrame + 4].getHeight();	}
					} else if (comboPos[1] == 3) {
						if (facing == 1) {
							g.drawImage(effectImages[effectFrame + 5],
									10 + posX + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 10, 40);
							attackBox[0] = posX + 10 + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2 - effectImages[effectFrame + 5].getWidth();
							attackBox[1] = posY - 10 - effectImages[effectFrame + 5].getHeight();
							attackBox[2] = effectImages[effectFrame + 5].getWidth();
							attackBox[3] = effectImages[effectFrame + 5].getHeight();
						} else if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, effectImages[effectFrame + 5],
									-10 + posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 10, 36, 1);
							attackBox[0] = posX - 10 - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2;
							attackBox[1] = posY - 10 - effectImages[effectFrame + 5].getHeight();
							attackBox[2] = effectImages[effectFrame + 5].getWidth();
							attackBox[3] = effectImages[effectFrame + 5].getHeight();	}
					} else if (comboPos[1] == 4) {
						if (facing == 1) {
							g.drawImage(effectImages[effectFrame + 6],
									10 + posX + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 10, 40);
							attackBox[0] = posX + 10 + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2 - effectImages[effectFrame + 6].getWidth();
							attackBox[1] = posY - 10 - effectImages[effectFrame + 6].getHeight();
							attackBox[2] = effectImages[effectFrame + 6].getWidth();
							attackBox[3] = effectImages[effectFrame + 6].getHeight();
						} else if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, effectImages[effectFrame + 6],
									-10 + posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY - 10, 36, 1);
							attackBox[0] = posX - 10 - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2;
							attackBox[1] = posY - 10 - effectImages[effectFrame + 6].getHeight();
							attackBox[2] = effectImages[effectFrame + 6].getWidth();
							attackBox[3] = effectImages[effectFrame + 6].getHeight();	}
						if (effectTick > 1) {
							effectFrame++;
							if (effectFrame > 0) {
								effectFrame = 0;
								effectActive = false;	}
							effectTick = 0;
						} else effectTick++;
					} else {
						attackBox[0] = 0;
						attackBox[1] = 0;
						attackBox[2] = 0;
						attackBox[3] = 0; }
					break;
				// Stage 3 shows image 7 on step 1 for 3 draws.
				case 3:
					if (comboPos[1] == 1) {
						if (facing == 1) {
							g.drawImage(effectImages[effectFrame + 7],
									30 + posX + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY + 0, 40);
							attackBox[0] = posX + 30 + attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2 - effectImages[effectFrame + 7].getWidth();
							attackBox[1] = posY + 0 - effectImages[effectFrame + 7].getHeight();
							attackBox[2] = effectImages[effectFrame + 7].getWidth();
							attackBox[3] = effectImages[effectFrame + 7].getHeight();
						} else if (facing == 0) {
							TransformedImageDrawer.drawTransformed(g, effectImages[effectFrame + 7],
									-30 + posX - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2,
									posY + 0, 36, 1);
							attackBox[0] = posX - 30 - attackImages[comboFrames[comboPos[0]][comboPos[1]]].getWidth() / 2;
							attackBox[1] = posY + 0 - effectImages[effectFrame + 7].getHeight();
							attackBox[2] = effectImages[effectFrame + 7].getWidth();
							attackBox[3] = effectImages[effectFrame + 7].getHeight();	}
						if (effectTick > 1) {
							effectFrame++;
							if (effectFrame > 0) {
								effectFrame = 0;
								effectActive = false;	}
							effectTick = 0;
						} else effectTick++;
					} else {
						attackBox[0] = 0;
						attackBox[1] = 0;
						attackBox[2] = 0;
						attackBox[3] = 0; }
					break;
				default:
					break;	} } 
		if (!effectActive) {
			attackBox[0] = 0;
			attackBox[1] = 0;
			attackBox[2] = 0;
			attackBox[3] = 0; }
	}

	/**
	 * Returns the combo stage 0..3, or 0 when the key check fails.
	 */
	public final int getComboStage() {
		if (checkKey8 != SplashCanvas.keyTable[8]) return 0;
		return comboPos[0];
	}

	/**
	 * Handles one key press. In scriptMode any key pages UiDrawer's text: it first completes the
	 * current line, then moves to the next, and on a fully shown last line ends the script and
	 * gives control to the player. Otherwise codes act only once pinnedLeft is set and no
	 * knock-down, guard, cast, release or freezeRight walk is running; each action has two codes.
	 */
	public final void onKeyPressed(int code) {
		if (checkKey8 != SplashCanvas.keyTable[8]) return;
		if (scriptMode) {
			if (UiDrawer.lineIndex == UiDrawer.lineCount - 1 && UiDrawer.charPos == UiDrawer.lineEnds[UiDrawer.lineIndex]) {
				pinnedLeft = true;
				scriptMode = false;
			} else if (UiDrawer.charPos < UiDrawer.lineEnds[UiDrawer.lineIndex]) UiDrawer.charPos = UiDrawer.lineEnds[UiDrawer.lineIndex];
			else {
				UiDrawer.lineIndex++;
				if (UiDrawer.lineIndex > UiDrawer.lineCount - 1) {
					UiDrawer.lineIndex = UiDrawer.lineCount - 1;
					if (UiDrawer.lineIndex < 0) { UiDrawer.lineIndex = 0; }	} } }
		else if (pinnedLeft && !dying && !hurt && !guarding && !guarding && !casting && !releasing && !freezeRight) {
			switch (code) {
				case 1:
				case 6:
					moveDir = 0;
					break;
				case 2:
				case 12:
					moveDir = 1;
					break;
				case 3:
				case 8:
					// Turning is allowed during the shockwave, but walking is not.
					facing = 0;
					if (!waveActive) { 
						moveState = 0;
					} break;
				case 4:
				case 10:
					facing = 1;
					if (!waveActive) { 
						moveState = 1;
					} break;
				case 0:
				case 9:
					if (!attackPressed) {
						attackPressed = true;
					} break;
				case 11:
					// Shockwave special: it needs energyFull, no other special or skill, and at
					// least 10 energy, which is charged unless shielded. It stops the combo and
					// horizontal walking; the skill itself starts when drawShockwave finishes.
					if (energyFull && !waveActive && !skillActive && !casting && GameState.getEnergy() >= 10) {
						if (!shielded) GameState.changeEnergy(-10);
						attackPressed = false;
						moveState = 2;
						inAttack = false;
						waveActive = true;
						comboPos[1] = 0; comboPos[0] = 0; comboTick = 0;
						resetSpecial();
					} break;
				case 15:
					if (!itemKeyPressed) {
						itemKeyPressed = true;
					} break;
				case 13:
					// Refused while shielded, attacking, in a skill or special, or when magicUses
					// has reached 3.
					if ( !shielded && !inAttack && !casting && !skillActive && magicUses < 3) {
						casting = true;
						effectRunning = false;
						comboPos[1] = 0; comboPos[0] = 0; comboTick = 0;
						// The bubbles gather around a point fixed 100 px above the feet at cast
						// time.
						specialStartX = posX; specialStartY = posY - 100;
						if (powerLevel == 1) {
							// The heal is computed now from GameState values, so it stays fixed
							// for the whole cast.
							bonusValue = Trig.scaleProportion(GameState.getSellValue(1), 100, GameState.getMaxHealth());
						}
						dropCount = 0;
						// Loaded here, before the first drawMagic needs magicImages.
						loadMagicImages();
					}
					break;
			} } }

	/**
	 * Releases are handled in every state, so a key let go during a knock-down or the script does
	 * not leave movement stuck. Each release clears its flag only if the flag still holds that
	 * key's value, so letting go of left after pressing right keeps the player running right.
	 */
	public final void onKeyReleased(int code) {
		if (checkKey8 != SplashCanvas.keyTable[8]) return;
		switch (code) {
			case 1:
			case 6:
				if (moveDir == 0) {
					moveDir = 2;
				} break;
			case 2:
			case 12:
				if (moveDir == 1) {
					moveDir = 2;
				} break;
			case 0:
			case 9:
				if (attackPressed) {
					attackPressed = false;
				} break;
			case 3:
			case 8:
				if (moveState == 0) { 
					moveState = 2;
				} break;
			case 4:
			case 10:
				if (moveState == 1) { 
					moveState = 2;
				} break;
			case 11:
				// Ends skill looping, since advanceFrame repeats only while canRepeat is true.
				if (canRepeat) canRepeat = false;
				break;
		}
	}

	/**
	 * Restarts combo timing at stage 0 and parks attackBox at -100 without changing inAttack.
	 */
	public final void reset() {
		if (checkKey13 != SplashCanvas.keyTable[13]) return;
		effectTick = 0; comboTick = 0;
		comboPos[0] = 0; comboPos[1] = 0;
		attackBox[0] = -100; attackBox[1] = -100;
		attackBox[2] = -100; attackBox[3] = -100;
	}

	/**
	 * Drops the image arrays once, using runImages as the done marker, and asks the VM to collect
	 * garbage; draw keeps calling this on every frame while releasing is true.
	 */
	private void releaseImages() {
		if (checkKey13 != SplashCanvas.keyTable[13]) return;
		if (runImages != null) {
			runImages = null;
			waitImages = null;
			attackImages = null;
			effectImages = null;
			guardImages = null;
			dieImages = null;
			skillImages = null;
			skillEffectImages = null;
			magicImages = null;
			System.gc();	}	}

	/**
	 * Called when no strike should register: skill-0 steps without an effect, and update whenever
	 * neither an attack nor a skill is running.
	 */
	private void clearHitBox() {
		if (checkKey11 != SplashCanvas.keyTable[11]) return;
		attackBox[0] = -100;
		attackBox[1] = -100;
		attackBox[2] = -100;
		attackBox[3] = -100;
	}

	/**
	 * Moves posY by dis after scaling it: no movement during the shockwave, casting or release; a
	 * third during skill 0 before step 13 and none after; a third during skill 1; full speed
	 * otherwise, including skill 2. The division is integer, so a 3 px walk step becomes 1 px. The
	 * result is clamped to minY..maxY.
	 */
	private void moveVertical(int dis) {
		if (checkKey10 != SplashCanvas.keyTable[10]) return;
		if (!waveActive) {
			int step = dis;
			if (skillActive) switch (skillId) {
				case 0:
					if (frame < 13) step = dis / 3;
					else step = 0;
					break;
				case 1:
					step = dis / 3;
					break;
			} if (casting || releasing) step = 0;
			posY += step;
			if (posY > maxY) posY = maxY;
			if (posY < minY) posY = minY;
		}
	}

	/**
	 * Moves posX by dis with the same freezes as moveVertical, but skills 1 and 2 move at a
	 * quarter (6 becomes 1). When pinnedLeft, anchorX collects the step and the body edge stays
	 * right of wallLeft; once anchorX - halfWidth is at or left of wallLeft, posX is instead held
	 * to at least halfWidth and anchorX follows it. When unpinned, anchorX is posX.
	 */
	private void moveHorizontal(int dis) {
		if (checkKey11 != SplashCanvas.keyTable[11]) return;
		int step = dis;
		if (!waveActive) { 		if (skillActive) {
			switch (skillId) {
					case 0:
						if (frame < 13) step = dis / 3;
						else step = 0;
						break;
					case 1:
						step = dis / 4;
						break;
					case 2:
						step = dis / 4;
						break;
				} }
			if (casting || releasing) step = 0;
			posX += step;
			if (pinnedLeft) {
				anchorX += step;
				if (anchorX - halfWidth > wallLeft) {
					if (posX - halfWidth < wallLeft) {
						posX = wallLeft + halfWidth; 
					}
				} else if (posX - halfWidth < 0) {
					posX = halfWidth;
					anchorX = posX;
				}
			} else anchorX = posX;
			// On the right, posX stays 20 px short of the screen edge until anchorX reaches
			// wallRight - halfWidth; from then on it may reach the edge, and freezeRight lets it
			// go past. With screen width 240 and halfWidth 30, the limit is 190 before the wall
			// and 210 at it.
			if (anchorX + halfWidth >= wallRight) {
				anchorX = wallRight - halfWidth;
				if (!freezeRight && halfWidth + posX >= GameCanvas.screenWidth) posX = GameCanvas.screenWidth - halfWidth;
			} else if (halfWidth + posX > GameCanvas.screenWidth - 20) { posX = GameCanvas.screenWidth - 20 - halfWidth; } }
	}

	/**
	 * Puts the damage into the first inactive of the ten slots, at shotOffsetX + scrollX and
	 * shotOffsetY with speed 18. When all ten are active it takes the first slot not yet lingering
	 * and marks it; if every slot is both active and lingering, the value is dropped.
	 */
	public final void showDamage(int damage, int scrollX) {
		if (checkKey10 != SplashCanvas.keyTable[10]) return;
		for (int i = 0; i < projectiles.length; i++) {
			if (!projectiles[i].active) {
				projectiles[i].active = true;
				projectiles[i].value = damage;
				projectiles[i].direction = shotType;
				projectiles[i].x = shotOffsetX + scrollX;
				projectiles[i].y = shotOffsetY;
				projectiles[i].speed = 18; break;
			} else if (i == projectiles.length - 1) {
				for (int j = 0; j < projectiles.length; j++) {
					if (!projectiles[j].lingering) {
						projectiles[j].lingering = true;
						projectiles[j].value = damage;
						projectiles[j].direction = shotType;
						projectiles[j].x = shotOffsetX + scrollX;
						projectiles[j].y = shotOffsetY;
						projectiles[j].speed = 18; break;		}	} } }
	}

	/**
	 * Runs one game tick. The first part animates a knock-down or, when upright, the idle and run
	 * cycles. Everything after it runs on every tick: shield timeout, aura, cast phases or skill
	 * steps, the entry and exit walks, the charge counters, combo steps, and finally walking when
	 * no attack, guard or knock-down is active.
	 */
	public final void update() {
		if (checkKey8 != SplashCanvas.keyTable[8]) return;
		if (!releasing && (dying || hurt)) {
			// In a fall from 0, jumpOffset rises 12 px on each of the first five updates to 60,
			// then drops 9 per update to the -15 floor, while jumpSpeed decays to 2.
			if (!landed) {
				if (animTick >= frameDurations[animFrame]) {
					animFrame++;
					if (animFrame > 2) animFrame = 2;
					animTick = 0;
				} else animTick++;
				jumpSpeed--;
				if (jumpSpeed <= 2) jumpSpeed = 2;
				if (animFrame < 2) jumpOffset += speed * 2;
				else {
					jumpOffset -= speed + 3;
					if (jumpOffset <= -15) {
						jumpOffset = -15;
						jumpTick++;
						// Landing comes on the 9th update at the floor, when jumpTick passes 8.
						if (jumpTick > 8) {
							landed = true;
							jumpTick = 0;
							// A plain hurt returns to ground level. A death instead restarts
							// knockDown, which now spawns the dust particles because landed is
							// true.
							if (!dying) jumpOffset = 0;
							else knockDown(lastFacing);
						}	}	}
			} else if (hurt && !dying) {
				if (animTick >= frameDurations[animFrame]) {
					animFrame++;
					if (animFrame > 6) {
						animFrame = 6;
						hurt = false;
					} animTick = 0;
				} else animTick++;
			} else if (dying) {
				// Drives the death blink in drawDying; stopping at 23 leaves the body hidden.
				jumpTick++;
				if (jumpTick > 23) jumpTick = 23;
			} } else if (!releasing) {
				// When idle, waitFrame advances every 4 updates.
				if (moveState == 2 && moveDir == 2) {
					if (moveTimer > 2) {
						waitFrame++;
						if (waitFrame > waitImages.length - 1) waitFrame = 0;
						moveTimer = 0;
					} else moveTimer++; }
				// When moving, run frames advance every 3 updates; moveTimer is shared with the
				// idle cycle.
				if (moveDir != 2 || moveState != 2) {
					waitFrame = 0;
					if (moveTimer > walkDurations[walkIndex]) {
						walkIndex++;
						if (walkIndex > walkSequence.length - 1) walkIndex = 0;
						moveTimer = 0;
					} else moveTimer++; } }
			// The shield lasts until shieldTimer exceeds GameState.getSellValue(2), which is read
			// on each tick.
			if (shielded) {
				if (shieldTimer > GameState.getSellValue(2)) {
					shieldTimer = 0;
					shielded = false;	} else shieldTimer++; }
			if (casting || shielded) {
				if (dustTick > 0) {
					auraIndex++;
					if (auraIndex > 2) auraIndex = 0;
					dustTick = 0;
				} else dustTick++;
			} if (casting) {
				specialFrame++;
				if (specialFrame > specialFrames.length - 1) specialFrame = 0;
				// For powerLevel 2, the finished bubble phase turns straight into a shield and the
				// cast ends.
				if (effectRunning && powerLevel == 2) {
					shielded = true;
					effectRunning = false;
					casting = false;
					castTriggered = false;
				} else if (effectRunning && powerLevel == 1) {
					// Each star falls by its velocity. Every frame change lowers the velocity by
					// 1, and the star finishes at 0; frameDelay sets how many updates pass between
					// frame changes.
					for (int i = 0; i < stars.length; i++) {
						if (stars[i] == null || !stars[i].active) continue;
						stars[i].y += stars[i].velocity;
						if (stars[i].tick > stars[i].frameDelay) {
							stars[i].frame++;
							stars[i].velocity--;
							if (stars[i].frame > starImages.length - 1) stars[i].frame = 0;
							stars[i].tick = 0;
							if (stars[i].velocity <= 0) stars[i].active = false; 
						} else stars[i].tick++;	}
					// The cast ends only when every slot holds a star that is no longer active; a
					// null slot stops the check.
					for (int i = 0; i < stars.length; i++) {
						if (!effectRunning || stars[i] != null && !stars[i].active) { 
							if (i == stars.length - 1) {
								effectRunning = false;
								casting = false;
								castTriggered = false;
							} } else break; } }
					// In the gather phase, bubbles move inward with growing speed, and each odd
					// slot that arrives adds 1 to bubbleCount. bubbleRise and bubbleVel act as a
					// timer here: when bubbleRise dips below zero and every bubble is inactive,
					// bubblesDone starts the spread with bubbleVel 30.
					if (!effectRunning) {
						if (!bubblesDone && bubbles != null) {
							for (int i = 0; i < bubbles.length; i++) {
								if (bubbles[i] == null || !bubbles[i].active) continue;
								bubbles[i].radius -= bubbles[i].speed;
								bubbles[i].speed++;
								if (bubbles[i].radius <= 0) {
									bubbles[i].radius = 0;
									bubbles[i].active = false;
									if (i % 2 == 1) bubbleCount++;
								} }
							bubbleRise -= bubbleVel / 10; bubbleVel += 5;
							if (bubbleRise < 0) {
								bubbleRise = 0;
								bubbleVel = 10;
								for (int i = 0; i < bubbles.length; i++) {
									if (!bubbles[i].active) {
										if (i == bubbles.length - 1) {
											bubblesDone = true;
											bubbleVel = 30;	}	} else break;	} }
							if (bubbleWobble > 1) { bubbleWobble = 0;
							} else { bubbleWobble++; }
						} else { bubbleRise += bubbleVel; bubbleVel += 15; }
						// The spread ends when the flat ring's left edge passes a third of a
						// screen width left of 0. With specialStartX 120, screen width 240 and
						// bubbleCount 3, bubbleRise runs 30, 75, 135, 210, 300, 405, and the sixth
						// update ends it and starts the star or shield phase.
						if (bubblesDone && (specialStartX - (bubbleCount + bubbleWobble + bubbleRise) / 2) <= -GameCanvas.screenWidth / 3) { 
							effectRunning = true;
							bubblesDone = false; bubbleRise = 0;
							bubbleCount = 0; bubbleVel = 0;
						}
					}
			} else if (skillActive) {
				// Skills step only while not casting.
				advanceFrame();
			} if (freezeRight || !pinnedLeft) {
				if (!scriptMode) moveState = 1;
				if (!pinnedLeft && posX > wallLeft + 10) {
					posX = wallLeft + 10;
					anchorX = posX;
					if (wrapMode) scriptMode = true;
					else pinnedLeft = true;
					moveState = 2;
				} if (freezeRight) {
					if (posX - halfWidth >= GameCanvas.screenWidth) {
						posX = GameCanvas.screenWidth + halfWidth;
						reachedRight = true;
					}
				}
			} if (charging) {
				if (!chargeDone) {
					if (chargeTimers[0] >= 0) {
						chargeCounts[0]++;
						if (chargeCounts[0] == 1) chargeFlip = false;
						if (chargeCounts[0] > 2) {
							chargeCounts[0] = 0; chargeDone = true;
						} chargeTimers[0] = 0;
					} else chargeTimers[0]++;
				} if (chargeTimers[1] > 0) {
					chargeCounts[1]++;
					if (chargeCounts[1] > 2) {
						chargeCounts[1] = 0; chargeFlip = true;	}
					chargeTimers[1] = 0;
				} else chargeTimers[1]++;
			if (chargeFlip) if (chargeDone) {
				charging = false;
				chargeDone = false; } }
			// An attack press starts stage 0 with its effect; with neither an attack nor a skill
			// running, the strike box is parked at -100.
			if (!inAttack && attackPressed) {
				inAttack = true;
				effectActive = true;
				comboPos[1] = 0; comboPos[0] = 0; comboTick = 0;
			} else if (!inAttack && !skillActive) clearHitBox();
			if (inAttack || guarding || dying || hurt) {
				if (inAttack) {
					// At the last step, a held or latched attack starts the next stage (if
					// comboAdvance is set) or stage 0, with a 3 px lunge; otherwise the attack
					// ends once the effect has finished. Until one of these happens, the last
					// frame stays on screen.
					if (comboTick > comboDurations[comboPos[0]][comboPos[1]]) {
						comboPos[1]++;
						if (comboPos[1] > comboFrames[comboPos[0]].length - 1) {
							comboPos[1] = comboFrames[comboPos[0]].length - 1;
							if ((attackPressed || comboLast) ) {
								effectActive = true;
								if (comboAdvance) { comboPos[0]++; comboAdvance = false;
								} else { comboPos[0] = 0; }
								comboPos[1] = 0;
								effectFrame = 0;
								if (facing == 1) moveHorizontal(speed / 2);
								else if (facing == 0) moveHorizontal(-speed / 2);
								if (comboPos[0] > comboFrames.length - 1) comboPos[0] = 0;
							} else if (!effectActive && !attackPressed && !comboLast) {
								comboPos[0] = 0;
								inAttack = false;		} }
						comboTick = 0;
				} else {
					comboTick++;
					if (comboPos[1] == comboFrames[comboPos[0]].length - 1) {
						if (attackPressed) comboLast = true;
					} else comboLast = false; } }
			} else {
				// Free movement: 3 px per update vertically and 6 px per update horizontally.
				switch (moveDir) {
					case 0:
						moveVertical(-speed / 2); break;
					case 1:
						moveVertical(speed / 2); break;	}
				switch (moveState) {
					case 0: moveHorizontal(-speed); break;
					case 1: moveHorizontal(speed); break;	}
			}	}

	/**
	 * Advances the running skill by one update. The zero step holds mean each step takes 2
	 * updates.
	 */
	private void advanceFrame() {
		if (checkKey8 != SplashCanvas.keyTable[8]) return;
		switch (skillId) {
			case 0:
				// From step 13, skill 0 drops back: yOffset falls by yVelocity, which grows by 4,
				// and stops at 0.
				if (frame >= 13) {
					yOffset -= yVelocity;
					yVelocity += 4;
					if (yOffset <= 0) yOffset = 0;
				} if (stepTick > stepDurations[frame]) {
					frame++;
					if (frame == 0) {
						savedVelocity = yVelocity - 4;
						savedOffset = yOffset;
					} if (canRepeat && GameState.getEnergy() >= 1 && frame == 10) {
						frame = 0;
						yOffset = savedOffset;
						yVelocity = savedVelocity;
					} if (frame < 13) yOffset += 3;	
					if (frame > frameIndices.length - 1) {
						frame = frameIndices.length - 1;
						skillActive = false;
					} stepTick = 0;
				} else { stepTick++; if (!shielded) GameState.changeEnergy(-1); }
				break;
			case 1:
				if (stepTick > stepDurations[frame]) {
					chainIndex++; 
					frame++; 
					// Skill 1 loops steps 6..11 with chainIndex 0..1, paying 1 energy per step
					// unless shielded. Once repeat or energy stops, after step 11 canRepeat is
					// cleared for good and chainIndex runs on to 3, where the skill ends.
					if (canRepeat && GameState.getEnergy() >= 1) {
						if (!shielded) GameState.changeEnergy(-1);
						frame = frame > 11 ? 6 : frame; 
						chainIndex = chainIndex > 1 ? 0 : chainIndex;
					} else {
						if (frame > 11) {
							canRepeat = false;
							if (chainIndex > 3) {
								chainIndex = 3;
								skillActive = false;
							}
						} else {
							chainIndex = chainIndex > 1 ? 0 : chainIndex; 	
						} } stepTick = 0;
				} else stepTick++; break;
			// Skill 2 plays its 6 steps; at the end it loops for 3 energy while canRepeat holds
			// and energy is at least 1, and otherwise it ends.
			case 2:
				if (stepTick > stepDurations[frame]) {
					frame++;
					if (frame > stepDurations.length - 1) {
						if (canRepeat && GameState.getEnergy() >= 1) {
							GameState.changeEnergy(-3);
						} else {
							skillActive = false;
							canRepeat = false;
						} frame = 0;
					} stepTick = 0;
				} else stepTick++;
				break;
	} }

}
