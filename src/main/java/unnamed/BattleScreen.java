/*
 * Runs one battle stage of a side-scrolling brawler, one frame per paint call. While loaded is
 * false, paint only runs drawLoading, which creates one resource per frame. After that each frame
 * updates the player and depth-sorts soldiers, the player and the eight shared projectile slots
 * through drawOrder. It then draws them, resolves hits in updateEnemies, and paints the HUD, pause
 * menu and win overlays. onKey and onKeyRelease either drive the player or set menu flags that the
 * next paint acts on, and nextWave clears loaded so the next wave is rebuilt. Every method except
 * the constructor first compares one checkKey field with its SplashCanvas.keyTable entry and
 * returns at once, with false, 0 or null where a value is expected, when they differ.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    /**
     * Column indices into a GameState.questStates row, used by loadQuestText. updateQuestKill reads the
     * same columns by literal index (2 target, 3 progress, 4 goal), so both must change together.
     */
    public byte questTargetColumn = 2;
    public byte questProgressColumn = 3;
    public byte questGoalColumn = 4;
    /**
     * The order is tied to handleMenuKey: menuIndex 0 requests a resume, 1 opens the quest panel,
     * 2 the sound panel and 3 the quit confirmation. drawMenu draws the rows starting two line
     * heights above the screen middle, so adding a row also shifts the block.
     */
    private String[] pauseMenuItems = {"继续游戏", "查看任务", "游戏设置", "撤出战役"};
    /**
     * Indexed by GameState.counters[0] in the constructor to fill hudLabels[0], so that counter
     * must stay within 0 to 2.
     */
    private String[] weaponNames = {"龙翔", "烈风", "紫电"};
    /**
     * Indexed by GameState.counters[1] for hudLabels[1], so that counter must stay within 0 to 3.
     */
    private String[] magicNames = {"雷狱", "天怒", "屠戮", "龙炮"};
    /**
     * Two tabs. handleQuestKey wraps questTabIndex between 0 and 1, and loadQuestText uses the
     * same index as the GameState.questStates row.
     */
    private String[] questTabs = {"主线任务", "支线任务"};
    /**
     * Each row holds an item id, a display name and a heal amount, all as strings. findItemIndex
     * matches the id column, the constructor shows the name in hudLabels[2] and onKey parses the
     * third column, so using item id 3 heals 500.
     */
    private String[][] foodItems = {{"1", "烤串", "50"}, {"2", "馒头", "200"}, {"3", "烤肉", "500"},
            {"4", "包子", "1000"}, {"5", "烤鸡", "9999"}};
    /**
     * Body and title for the quest detail view, both filled by loadQuestText. An empty questTitle
     * makes drawQuestPanel skip the text, scroll bar and arrows and show only the back label.
     */
    private String questText;
    private String questTitle;
    public ItemTable itemTable;
    /**
     * Pool of eight slots created in the constructor and reused by thunder, fireball, skill 1 and
     * skill 2. drawOrder reserves one depth entry per slot, so the pool size also caps how many
     * effects are in flight.
     */
    public Projectile[] projectiles;
    public BattlePlayer player;
    /**
     * Built by drawLoading with one entry per waveEnemies value, and dropped by reset. A soldier's
     * array index is also its entityIndex in drawOrder.
     */
    public Soldier[] soldiers;
    public SceneBackground background;
    /**
     * Three floating gold labels created by drawLoading. spawnMoney takes the first inactive one
     * and shows nothing when all three are busy, although the gold is still added.
     */
    public Sprite[] moneyPopups;
    /**
     * Three combo counters that slide in from the right; drawComboPopups fills and moves them.
     */
    public ItemRecord[] comboPopups;
    /**
     * HUD texts set once in the constructor: the weapon name, the magic name, and the equipped
     * food name or a placeholder when no food is equipped.
     */
    private String[] hudLabels;
    /**
     * Loading percentage drawn by drawLoading. It grows by loadStep on every loading frame and is
     * reset to 0 by nextWave, so the next wave's scene is chosen again.
     */
    private int loadProgress;
    /**
     * Per-frame increment for loadProgress. It stays 2 while resources are still being created,
     * then grows by 2 each frame so the bar speeds up, and drawLoading puts it back to 2 when
     * loading ends.
     */
    private int loadStep = 2;
    private Image[] comboImages;
    private Image mapUpImage;
    private Image skillBarImage;
    private Image uiImage;
    /**
     * Six HUD images. Indices 0, 1 and 3 are the health, magic and energy-level bars, and drawHUD
     * cycles the energy bar through indices 2, 4, 5 and 4. Index 2's width is also the size of one
     * energy segment.
     */
    private Image[] hudBarImages;
    private Image[] hitEffectImages;
    /**
     * One row of animation frames per distinct unit type in the wave, in the order built by
     * buildDistinctTypes. Each soldier draws from the row named by its imageRow.
     */
    private Image[][] enemyImages;
    private Image[] loadingImages;
    private Image[] numberImages;
    private Image shadowImage;
    private Image[] skillIcons;
    private Image[] skillImages;
    /**
     * Spell frames set by loadSkillImages. For powerLevel 0, indices 0 to 3 are thunder strike
     * frames and 4 to 6 are impact frames; for powerLevel 3, all seven are fireball frames.
     */
    private Image[] magicImages;
    private Image winImage;
    private Image frameImage;
    private Image featherImage;
    private Image arrowImage;
    private Image tileImage;
    private Image volumeImage;
    private Image digitsImage;
    /**
     * Six aura images used in pairs. auraIndex * 2 is drawn over the unit and auraIndex * 2 + 1
     * under it, for both the player and kind-3 soldiers.
     */
    private Image[] magicLightImages;
    private Image moneyImage;
    private Image timeUpImage;
    /**
     * Depth-sorted draw list of length soldiers + 1 + projectiles. An entityIndex below
     * soldiers.length is a soldier, one equal to it is the player, and one above it is projectile
     * slot entityIndex - soldiers.length - 1.
     */
    public DrawSlot[] drawOrder;
    /**
     * Top-left corners for the HUD bars in drawHUD, which clips each bar to its computed width.
     * Its loop stops two entries short, and the x values of the last two entries match the skill
     * icon positions in drawSkillIcons.
     */
    public int[][] hudBarPositions = {{32, 8}, {33, 17}, {79, 11}, {169, 12}, {37, 288}, {179, 288}};
    /**
     * One colour per 10000 HP of the targeted enemy. drawEnemyBar caps the layer at the last
     * index, so 70000 HP and above all use index 7.
     */
    public int[] hpBarColors = {16711680, 255, 65280, 15793920, 16711920, 16777215, 65520, 9437439};
    /**
     * Unit types of the current wave, from LevelLayouts.createWaveEnemies(stageId)[waveIndex].
     */
    private int[] waveEnemies = {3};
    /**
     * drawHUD picks one line at random per battle screen, and drawTaunt types it out while the
     * player is in script mode.
     */
    public String[] tauntLines = {"这里就由我来攻破吧!~", "尔等乱贼还不快快降来!~", "今天就是尔等的祭日!~"};
    /**
     * Clip widths for the four HUD bars, recomputed by drawHUD every frame.
     */
    public int[] hudBarWidths = new int[4];
    /**
     * Width of the walkable strip. The constructor sets fieldRight 20 px inside it, at 460, and
     * drawMapUp compares the player's right edge against that.
     */
    private int fieldWidth = 480;
    /**
     * Vertical shake offset added to most sprite positions. paint steps it through 0, 1, 2 and
     * wraps while shaking is set.
     */
    private int shakeY;
    private int shakeX;
    /**
     * World x of the left screen edge, kept by drawBackground. Every world position becomes a
     * screen x by subtracting it.
     */
    private int scrollX;
    private boolean loaded;
    private boolean showEnemyBar;
    /**
     * fieldTop and fieldBottom bound the band where units walk. The per-scene topOffset and
     * bottomOffset are added wherever the band is used.
     */
    private int fieldTop;
    private int fieldBottom;
    /**
     * Gap that drawBackground's scrolling keeps between the player's left edge and the screen's
     * left edge.
     */
    private int scrollMargin;
    private int fieldRight;
    /**
     * Snapshot of the last soldier involved in a hit, copied by updateEnemies and shown by
     * drawEnemyBar.
     */
    private String targetName;
    private int targetHp;
    /**
     * Set by hitMonster or when a soldier hits the player, and cleared later in the same
     * updateEnemies iteration, so it never carries over to another soldier.
     */
    private boolean hitRegistered;
    /**
     * While set, drawEnemyBar blinks the bar for 21 frames and then hides it.
     */
    private boolean barBlinking;
    private int barBlinkTick;
    /**
     * Battle stats summed once by computeStats. hitMonster uses attackPower, magicPower and
     * critChance; updateEnemies uses defense and evasion against soldier attacks.
     */
    private int attackPower;
    private int defense;
    private int critChance;
    private int targetMaxHp;
    private int evasion;
    /**
     * Distinct unit types of the current wave, from buildDistinctTypes. Their order gives the
     * enemyImages rows.
     */
    public int[] enemyTypes;
    /**
     * Set by hitMonster when a kind-3 soldier drops to 0 life. While it is set, updateEnemies
     * kills every remaining soldier without rewards and drawBackground flashes the screen. After
     * 16 frames it clears itself and sets victory.
     */
    private boolean bossDefeated;
    /**
     * Counts the boss-defeat flash frames. savedFrameDelay keeps the normal frame delay while the
     * flash slows the game.
     */
    private int flashTick;
    private long savedFrameDelay;
    /**
     * Spell counts for the current cast. They are compared with the level-based limits in
     * spawnFireball and spawnThunder and reset by resetSkillState.
     */
    private int fireballCount;
    private int thunderCount;
    /**
     * Strike frame sequence for thunder, set by loadSkillImages. drawPlayerEffect draws
     * magicImages[thunderFrames[frame]] while frame is 0 to 5.
     */
    private int[] thunderFrames;
    /**
     * Set when the last wave is cleared or the boss flash ends. From then on onKey only serves the
     * result panel and updateEnemies grants no death rewards.
     */
    private boolean victory;
    /**
     * Screen shake request, set when a thunder strike ends or a fireball lands. paint counts wraps
     * of shakeY in shakeCount and clears shaking once the count passes 1.
     */
    private boolean shaking;
    private int shakeCount;
    /**
     * resultShown flips once the win ribbon has played and the rewards have been granted.
     * winAnimTick drives the ribbon reveal from 0 to 50.
     */
    private boolean resultShown;
    private int winAnimTick;
    /**
     * Skill 1 launch state. spiralReady means the next spawnSkill1 call fills the ring, and
     * spiralTimer counts frames since the last launch.
     */
    private boolean spiralReady;
    private int spiralTimer;
    /**
     * magicPower is halved for spell and skill damage. computeStats sets weaponBonus, which is
     * added for skills, and magicBonus, which is added for spells.
     */
    private int magicPower;
    private int weaponBonus;
    private int magicBonus;
    /**
     * Pause state. paused freezes updates and menuIndex is the highlighted pause row. Key handlers
     * set the request flags, and applyMenuRequests acts on them in the next drawMenu call.
     */
    private boolean paused;
    private int menuIndex;
    private boolean questDetailOpen;
    private boolean menuOpen;
    private boolean resumeRequested;
    private boolean questPanelOpen;
    private boolean soundPanelOpen;
    private boolean quitPanelOpen;
    private boolean subPanelRequested;
    private boolean subPanelOpen;
    /**
     * Seconds left in the wave, refilled to 99 by nextWave. drawTimer drains all health when it
     * reaches 0.
     */
    private int timeLeft = 99;
    private int menuBlinkTick;
    private int questTabIndex;
    /**
     * questTargetName and questProgress are filled by loadQuestText, which appends the kill target
     * and its count to the quest text.
     */
    private String questTargetName;
    private int[] questProgress = new int[2];
    /**
     * Vertical offset of the quest text: 0 at the top, negative as the text scrolls down.
     * drawQuestPanel clamps it.
     */
    private int questScroll;
    /**
     * Held-key flags shared by the sound panel and the quest detail view. Key handlers set them
     * and onKeyRelease clears them. The drawing methods act on them once per frame while set, so
     * holding a key keeps adjusting.
     */
    private boolean decreasePressed;
    private boolean increasePressed;
    /**
     * Background scene for the wave, chosen by drawLoading. Scene 3 lifts both field bounds by 18
     * px, and scene 2 moves the upper bound down by 15 px.
     */
    private int sceneId = 3;
    /**
     * Set by updateEnemies when no soldier is alive. paint then either declares victory on the
     * last wave or shows the forward arrow.
     */
    private boolean waveCleared = false;
    /**
     * Horizontal bob of the forward arrow, cycling 0 to 5 px.
     */
    private int arrowBob;
    /**
     * Index of the current wave in LevelLayouts.createWaveEnemies(stageId) and
     * createWaveScenes(stageId).
     */
    private int waveIndex;
    /**
     * Set by drawPlayer once player.dustDone is true; from then on paint only requests screen 9.
     */
    private boolean gameOver;
    /**
     * comboActive gates drawComboPopups. comboCount counts hits from hitMonster, comboShown is the
     * highest count already given a popup, and comboTimer counts idle frames.
     */
    private boolean comboActive = true;
    private int comboCount;
    private int comboShown;
    private int comboTimer;
    /**
     * energyLevel is the number of full energy segments, computed by drawHUD. The other two fields
     * animate the glow when energy is near full.
     */
    private int energyLevel;
    private int energyAnimFrame;
    private int energyAnimTick;
    /**
     * Frames since the last timer second. drawTimer compares it with 1000 / GameCanvas.frameDelay.
     */
    private int timerTick;
    private int tauntOffset;
    /**
     * Opening taunt state. tauntPending blocks the pause key until the taunt is over, and
     * tauntChosen makes the random pick happen once.
     */
    private boolean tauntChosen;
    private int tauntIndex;
    private boolean tauntPending = true;
    /**
     * While set, key presses go through handleMenuKey to helpScreen, and drawMenu paints the help
     * screen over the menu.
     */
    private boolean helpOpen;
    public HelpScreen helpScreen;
    /**
     * Skill 2 launch pacing. skill2Timer counts up to skill2Interval between launches.
     * skill2Active stays set until paint finds every slot idle, even after player.skillActive
     * clears.
     */
    private int skill2Interval;
    private int skill2Timer;
    private boolean skill2Active;
    /**
     * Time-up banner. It slides across once per wave when 20 seconds remain, and nextWave re-arms
     * timeUpPending.
     */
    private boolean timeUpShowing;
    private int timeUpX;
    private boolean timeUpPending = true;
    public LevelLayouts levelLayouts;
    /**
     * Result tallies summed across all waves: best combo, kills, experience, skill points and
     * total damage taken. drawWinPanel and drawResultPanel read them.
     */
    private int maxCombo;
    private int killCount;
    private int stageId;
    private int expEarned;
    /**
     * Set when GameState.addExp reports a level-up, which adds a line to the result panel.
     */
    private boolean leveledUp;
    private int totalDamageTaken;
    /**
     * Number of result rows shown. drawResultPanel reveals one more every four frames until all
     * six are shown.
     */
    private int resultLines = 1;
    private int resultTick;
    private boolean resultDone;
    private int blinkTick;
    /**
     * Inventory count of the equipped food item, shown beside the item label and decremented on
     * each use.
     */
    private int itemCount;
    /**
     * healAmount is shown above the player for 12 frames after an item use while showHeal is set;
     * healTick counts those frames.
     */
    private int healAmount;
    private boolean showHeal;
    private int healTick;
    /**
     * Scene-specific shifts of the field's upper and lower bounds, set by drawLoading when a wave
     * starts loading.
     */
    private int topOffset;
    private int bottomOffset;
    /**
     * Skill points from kills, added to GameState.tokens when the rewards are granted.
     */
    private int skillPointsEarned;
    // 完整性校验值,与 SplashCanvas.keyTable 比对
    public static int checkKey0 = 49254;
    public static int checkKey1 = 39015;
    public static int checkKey2 = 40148;
    public static int checkKey3 = 62698;
    public static int checkKey4 = 25833;
    public static int checkKey5 = 25818;
    public static int checkKey6 = 39411;
    public static int checkKey7 = 27172;

    /**
     * Prepares a stage without loading its graphics. It fixes the field bounds, takes the first
     * wave's unit list, refills health, and builds the projectile pool and HUD labels. Player,
     * soldiers, background and most images stay null until drawLoading creates them over the next
     * frames, so paint must take its loading path first.
     */
    public BattleScreen(int stageId) {
        fieldTop = 150;
        levelLayouts = new LevelLayouts();
        this.stageId = stageId;
        // Stage 0 is treated as stage 1, and the corrected value is the one used by
        // createWaveEnemies and every later stage check.
        if (this.stageId == 0) {
            this.stageId = 1;
        }
        waveEnemies = LevelLayouts.createWaveEnemies(this.stageId)[waveIndex];
        UiDrawer.resetTypewriter();
        // Leaves 70 px at the bottom for the HUD and skill bar.
        fieldBottom = GameCanvas.screenHeight - 70;
        scrollMargin = 20;
        fieldRight = fieldWidth - 20;
        timerTick = 0;
        moneyImage = UiDrawer.loadImage("/charstate/money.png");
        GameState.changeHealth(GameState.getMaxHealth());
        projectiles = new Projectile[8];
        for (int n = 0; n < projectiles.length; n++) {
            projectiles[n] = new Projectile();
        }
        hudLabels = new String[3];
        // counters[0] selects the weapon name, counters[1] the magic name, and counters[5] the
        // equipped food item id, where 0 means none.
        hudLabels[0] = weaponNames[GameState.counters[0]];
        hudLabels[1] = magicNames[GameState.counters[1]];
        if (GameState.counters[5] != 0) {
            // findItemIndex returns row 0 for an id not in foodItems, so an unknown id shows the
            // first food's name.
            hudLabels[2] = foodItems[findItemIndex(GameState.counters[5])][1];
            itemCount = GameState.getInventoryCount(GameState.counters[5]);
            // Returns early so the placeholder label below is used only when no food is equipped.
            return;
        }
        hudLabels[2] = "无";
    }

    //释放技能或法术时初始化
    private void resetSkillState() {
        // Called by onKey the first time a cast or skill 1/2 is triggered. For anything but skill
        // 2 it empties the whole pool, so the new effect starts from free slots. For skill 2 it
        // keeps the slots and primes skill2Timer at 20, so spawnSkill2's timer check passes on its
        // first call.
        if (checkKey7 != SplashCanvas.keyTable[7]) {
            return;
        }
        if (!player.skillActive || player.skillId != 2) {
            for (int n = 0; n < projectiles.length; n++) {
                projectiles[n].active = false;
                projectiles[n].hidden = false;
            }
        } else {
            skill2Interval = 20;
            skill2Timer = skill2Interval;
        }
        // Skill 1 returns early, so spawnSkill1 launches its ring on the next frame and the spell
        // counters below stay untouched.
        if (player.skillActive && player.skillId == 1) {
            spiralReady = true;
            return;
        }
        // Resetting the counter restarts the per-cast limit checked in spawnThunder or
        // spawnFireball.
        if (player.casting) {
            // powerLevel 0 is handled as thunder and 3 as fireball throughout the spawn and draw
            // code; paint spawns nothing for other levels.
            switch (player.powerLevel) {
                case 0:
                    thunderCount = 0;
                    break;
                case 3:
                    fireballCount = 0;
                    return;
                default:
                    break;
            }
        }
    }

    //技能一:环绕飞出
    private void spawnSkill1() {
        // Launches the skill 1 ring and re-arms it. When spiralReady is set, every free slot gets
        // a projectile at the player's position, spread evenly by angle. Otherwise it waits until
        // spiralTimer passes 30 and re-arms only once every slot is free, so a new ring starts
        // only after the previous one has left the field.
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        if (spiralReady) {
            for (int n = 0; n < projectiles.length; n++) {
                if (!projectiles[n].active) {
                    // Shares fireballCount with the fireball spell; resetSkillState returns before
                    // resetting any counter when skill 1 starts.
                    fireballCount++;
                    projectiles[n].active = true;
                    projectiles[n].distance = 0;
                    // With eight slots the step is 45 degrees, so slot 3 starts at 135.
                    projectiles[n].angle = 360 / projectiles.length * n;
                    projectiles[n].speed = 5;
                    projectiles[n].tick = 0;
                    projectiles[n].frame = 0;
                    projectiles[n].baseX = player.posX;
                    projectiles[n].baseY = player.posY;
                }
            }
            spiralReady = false;
            spiralTimer = 0;
        } else {
            // spiralTimer counts 0 to 31 on the calls before this check passes, so the first
            // re-arm check comes 32 calls after a launch.
            if (spiralTimer > 30) {
                // Returns at the first active slot; reaching the last index means all slots are
                // free.
                for (int n = 0; n < projectiles.length; n++) {
                    if (projectiles[n].active) {
                        return;
                    }
                    if (n == projectiles.length - 1) {
                        spiralReady = true;
                    }
                }
                return;
            }
            spiralTimer++;
        }
    }

    //火球法术:slot 为 -1 时寻找空位
    private void spawnFireball(int slot) {
        // Launches fireballs for the current cast. With slot -1, called from paint each frame, it
        // fills the first free slot while under the limit. Once the limit is reached and all slots
        // are idle, it ends the cast by clearing castTriggered and casting. With a slot number,
        // called by drawPlayerEffect when a fireball finishes, it relaunches that slot only if the
        // slot is free and the limit allows.
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        if (slot == -1) {
            // The per-cast fireball limit is counts[3] * 10 + 20, for example 40 at level 2.
            // With slot -1, at most one fireball is launched per call, into the first free slot.
            if (fireballCount < GameState.counts[3] * 10 + 20) {
                for (int n = 0; n < projectiles.length; n++) {
                    if (!projectiles[n].active) {
                        fireballCount++;
                        projectiles[n].active = true;
                        // The fireball starts screenHeight away from its landing point along angle
                        // 225; drawPlayerEffect reduces distance by speed each frame until it is
                        // 0.
                        projectiles[n].distance = GameCanvas.screenHeight;
                        projectiles[n].angle = 225;
                        projectiles[n].speed = Trig.randomInRange(15, 20);
                        projectiles[n].tick = 0;
                        projectiles[n].frame = 0;
                        // The landing x keeps half the width of magicImages[6] clear of both
                        // screen edges, and the landing y is drawn from the field band shifted by
                        // the scene offsets.
                        projectiles[n].baseX = Trig.randomInRange(magicImages[6].getWidth() / 2,
                                GameCanvas.screenWidth - magicImages[6].getWidth() / 2);
                        projectiles[n].baseY = Trig.randomInRange(fieldTop + topOffset - 20,
                                fieldBottom - fieldTop + bottomOffset - topOffset);
                        return;
                    }
                }
                return;
            }
            // Limit reached. The loop returns at the first active slot, so the cast ends only when
            // every fireball has finished.
            for (int n = 0; n < projectiles.length; n++) {
                if (projectiles[n].active) {
                    return;
                }
                if (n == projectiles.length - 1) {
                    player.castTriggered = false;
                    player.casting = false;
                }
            }
            return;
        }
        // Fixed-slot relaunch: nothing happens when the count has reached the limit or the slot is
        // still busy.
        if (fireballCount >= GameState.counts[3] * 10 + 20 || projectiles[slot].active) {
            return;
        }
        fireballCount++;
        projectiles[slot].active = true;
        projectiles[slot].distance = GameCanvas.screenHeight;
        projectiles[slot].angle = 225;
        projectiles[slot].speed = Trig.randomInRange(15, 20);
        projectiles[slot].tick = 0;
        projectiles[slot].frame = 0;
        projectiles[slot].baseX = Trig.randomInRange(magicImages[6].getWidth() / 2,
                GameCanvas.screenWidth - magicImages[6].getWidth() / 2);
        projectiles[slot].baseY = Trig.randomInRange(fieldTop + topOffset - 20,
                fieldBottom - fieldTop + bottomOffset - topOffset);
    }

    //雷电法术:slot 为 -1 时寻找空位
    private void spawnThunder(int slot) {
        // Thunder counterpart of spawnFireball, with the limit counts[0] * 10 + 30. Strikes are
        // placed straight at a random point, because thunder has no flight phase. Slot -1 comes
        // from paint; a slot number comes from drawPlayerEffect when a strike's impact ends.
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        if (slot == -1) {
            // The thunder limit is counts[0] * 10 + 30 strikes per cast, for example 40 at
            // level 1. hidden is cleared so the strike phase plays before the impact phase.
            if (thunderCount < GameState.counts[0] * 10 + 30) {
                for (int n = 0; n < projectiles.length; n++) {
                    if (!projectiles[n].active) {
                        thunderCount++;
                        projectiles[n].active = true;
                        projectiles[n].hidden = false;
                        projectiles[n].tick = 0;
                        projectiles[n].frame = 0;
                        // The x bounds keep half the width of magicImages[3] clear of each screen
                        // edge; y comes from the field band like the fireball's.
                        projectiles[n].baseX = Trig.randomInRange(magicImages[3].getWidth() / 2,
                                GameCanvas.screenWidth - magicImages[3].getWidth() / 2);
                        projectiles[n].baseY = Trig.randomInRange(fieldTop + topOffset - 20,
                                fieldBottom - fieldTop + bottomOffset - topOffset);
                        return;
                    }
                }
                return;
            }
            // Limit reached: the cast ends only once every strike has played out, since the loop
            // returns at the first active slot.
            for (int n = 0; n < projectiles.length; n++) {
                if (projectiles[n].active) {
                    return;
                }
                if (n == projectiles.length - 1) {
                    player.castTriggered = false;
                    player.casting = false;
                }
            }
            return;
        }
        // A relaunch needs both spare count and a free slot; otherwise the slot stays idle.
        if (thunderCount >= GameState.counts[0] * 10 + 30 || projectiles[slot].active) {
            return;
        }
        thunderCount++;
        projectiles[slot].active = true;
        projectiles[slot].hidden = false;
        projectiles[slot].tick = 0;
        projectiles[slot].frame = 0;
        projectiles[slot].baseX = Trig.randomInRange(magicImages[3].getWidth() / 2,
                GameCanvas.screenWidth - magicImages[3].getWidth() / 2);
        projectiles[slot].baseY = Trig.randomInRange(fieldTop + topOffset - 20,
                fieldBottom - fieldTop + bottomOffset - topOffset);
    }

    //加载技能与法术图片
    private void loadSkillImages() {
        // Loads the player's skill and spell graphics once, when drawLoading creates the player.
        // Skills 1 and 2 fill skillImages, and powerLevel 0 or 3 fills magicImages. Other power
        // levels leave magicImages null, and paint spawns no spell for them.
        if (checkKey7 != SplashCanvas.keyTable[7]) {
            return;
        }
        if (player.skillId == 1) {
            skillImages = UiDrawer.loadImages(3, 15, "/Battle/player/skill1/", ".png");
        }
        if (player.skillId == 2) {
            skillImages = UiDrawer.loadImages(11, 0, "/Battle/player/skill2/skilleffect/", ".png");
        }
        switch (player.powerLevel) {
            case 0:
                // Thunder uses seven frames: four strike frames from the thunder folder and three
                // impact frames, indices 4 to 6, from the fireball folder.
                magicImages = new Image[7];
                for (int n = 0; n < magicImages.length; n++) {
                    if (n < 4) {
                        magicImages[n] = UiDrawer.loadImage("/Battle/player/magic/thunder/" + n + ".png");
                    } else {
                        magicImages[n] = UiDrawer.loadImage("/Battle/player/magic/fireball/" + n + ".png");
                    }
                }
                // The strike frames rise to 3 and fall back, six steps in all, and
                // drawPlayerEffect hides the strike after the last step.
                thunderFrames = new int[]{0, 1, 2, 3, 1, 0};
                break;
            case 3:
                // spawnFireball uses the width of index 6 to keep landings on screen.
                magicImages = UiDrawer.loadImages(7, 0, "/Battle/player/magic/fireball/", ".png");
                return;
            default:
                break;
        }
    }

    /**
     * Boxes are {x, y, width, height} arrays, as filled by drawPlayerEffect, drawSkill2Wave,
     * drawEnemy and updateEnemyBoxes.
     */
    private boolean boxesOverlap(int[] first, int[] second) {
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return false;
        }
        return rectsOverlap(first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
    }

    /**
     * Edges that only touch count as overlapping because the tests use >= and <=. For example, {0,
     * 0, 10, 10} and {10, 5, 4, 4} overlap at x 10.
     */
    private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return false;
        }
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    //逐行裁剪绘制波浪展开的图片
    private static void drawWaveImage(Graphics g, int progress, int total, int orientation, Image image, int x, int y,
            int waves) {
        // Reveals an image as a band that widens from its centre while each one-pixel row is
        // pushed sideways by a fading cosine wave. progress runs from 0 to total; at total the
        // band is full width and the shift is 0, so the image rests in place. orientation 0 clips
        // rows; any other value clips columns, with width and height swapped.
        if (checkKey2 != SplashCanvas.keyTable[2]) {
            return;
        }
        int width;
        int height;
        if (orientation == 0) {
            width = image.getWidth();
            height = image.getHeight();
        } else {
            width = image.getHeight();
            height = image.getWidth();
        }
        int half = width / 2;
        int lines = height;
        // With width 100 and total 50, progress 25 gives a 50 px band, amplitude 100 * 25 / 200 =
        // 12 and a starting phase of 180 degrees. Progress 50 gives 100 px and amplitude 0.
        int visible = width * progress / total;
        int amplitude = width * (total - progress) / (total * 4);
        int phase = 360 * progress / total;
        // The phase advances per row so that waves full cycles fit down the image: 6 waves over 60
        // rows is 36 degrees per row.
        int phaseStep = 360 * waves / lines;
        for (int row = 0; row < lines; row++) {
            // The >> 10 scales the amplitude-times-cosine product down, the same way drawParticles
            // scales its Trig.cos and Trig.sin products.
            int shift = amplitude * Trig.cos(phase) >> 10;
            if (orientation == 0) {
                g.setClip(x + half - visible / 2 + shift, y + row, visible, 1);
                // Anchor 20 is TOP | LEFT. The whole image is drawn on every row, and the one-row
                // clip keeps only that row.
                g.drawImage(image, x + shift, y, 20);
            } else {
                g.setClip(x + row, y + half - visible / 2 + shift, 1, visible);
                g.drawImage(image, x, y + shift, 20);
            }
            phase += phaseStep;
        }
        // Restores the full-screen clip that later drawing expects.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * One call is one game frame: update, sort, draw, hit tests, then HUD and overlays. While
     * paused the updates are skipped but everything is still drawn. Once gameOver is set, each
     * call only posts requestedScreen 9.
     */
    public final void paint(Graphics g) {
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        if (!gameOver) {
            // While loading, each frame only advances drawLoading, so no game logic runs against
            // the null player or soldiers.
            if (!loaded) {
                drawLoading(g);
                return;
            }
            // The scene is drawn first and its foreground pass after the entities, so foreground
            // elements cover the units.
            drawBackground(g, false);
            if (!paused) {
                // While paused the player is not updated and no depths are rebuilt, so the last
                // sorted order is drawn again.
                if (player != null) {
                    player.update();
                }
                // Builds one depth per entry from the y where each entity meets the ground, so
                // units lower on screen are drawn later and overlap the ones above.
                for (int n = 0; n < drawOrder.length; n++) {
                    if (n <= soldiers.length - 1) {
                        if (soldiers[n].alive) {
                            drawOrder[n].depth = soldiers[n].posY;
                        } else {
                            // Dead soldiers get depth 0 and sort to the front of the list, where
                            // the draw pass skips them.
                            drawOrder[n].depth = 0;
                        }
                    } else if (n == soldiers.length) {
                        drawOrder[n].depth = player.posY;
                    } else if (player.casting) {
                        drawOrder[n].depth = projectiles[n - soldiers.length - 1].baseY + 20;
                    } else if (player.skillActive && player.skillId == 1) {
                        drawOrder[n].depth = projectiles[n - soldiers.length - 1].y;
                    } else if (player.skillActive && player.skillId == 2) {
                        drawOrder[n].depth = projectiles[n - soldiers.length - 1].groundY;
                    }
                    drawOrder[n].entityIndex = n;
                }
                //按纵坐标排序(异或交换)
                for (int n = 0; n < drawOrder.length; n++) {
                    for (int m = n + 1; m < drawOrder.length; m++) {
                        if (drawOrder[n].depth > drawOrder[m].depth) {
                            drawOrder[n].depth = drawOrder[n].depth ^ drawOrder[m].depth;
                            drawOrder[m].depth = drawOrder[n].depth ^ drawOrder[m].depth;
                            drawOrder[n].depth = drawOrder[n].depth ^ drawOrder[m].depth;
                            drawOrder[n].entityIndex = drawOrder[n].entityIndex ^ drawOrder[m].entityIndex;
                            drawOrder[m].entityIndex = drawOrder[n].entityIndex ^ drawOrder[m].entityIndex;
                            drawOrder[n].entityIndex = drawOrder[n].entityIndex ^ drawOrder[m].entityIndex;
                        }
                    }
                }
                // After victory, once no soldier is alive, the player is released and the enemy
                // images are freed; the loop reaches the last index only when every soldier is not
                // alive. drawWinPanel waits for player.releasing.
                if (victory && !player.releasing) {
                    player.castTriggered = false;
                    player.casting = false;
                    for (int n = 0; n < soldiers.length && !soldiers[n].alive; n++) {
                        if (n == soldiers.length - 1) {
                            player.releasing = true;
                            releaseEnemyImages();
                        }
                    }
                }
                // One spawner runs per frame, in the same priority as drawPlayerEffect uses: a
                // spell first, then skill 1, then skill 2.
                if (player.casting) {
                    switch (player.powerLevel) {
                        case 0:
                            spawnThunder(-1);
                            break;
                        case 3:
                            spawnFireball(-1);
                            break;
                        default:
                            break;
                    }
                } else if (player.skillActive && player.skillId == 1) {
                    spawnSkill1();
                } else if (player.skillActive && player.skillId == 2) {
                    spawnSkill2();
                }
            }
            // Draw pass over the sorted list. Projectile entries are drawn only while a spell,
            // skill 1/2 or the skill 2 tail is running.
            for (int n = 0; n < drawOrder.length; n++) {
                if (drawOrder[n].entityIndex == soldiers.length) {
                    drawPlayer(g);
                } else if (drawOrder[n].entityIndex < soldiers.length) {
                    if (soldiers[drawOrder[n].entityIndex].alive) {
                        drawEnemy(g, drawOrder[n].entityIndex);
                    }
                } else {
                    if (!skill2Active && !player.casting) {
                        if (!player.skillActive) {
                            continue;
                        }
                        if (player.skillId != 1 && player.skillId != 2) {
                            continue;
                        }
                    }
                    if (skill2Active || player.effectRunning || player.skillActive) {
                        drawPlayerEffect(g, drawOrder[n].entityIndex - soldiers.length - 1);
                    }
                    // skill2Active ends once no slot is active. The loop stops at the first active
                    // slot, so it reaches the last index only when all slots are idle.
                    if (skill2Active) {
                        for (int m = 0; m < projectiles.length && !projectiles[m].active; m++) {
                            if (m == projectiles.length - 1) {
                                skill2Active = false;
                            }
                        }
                    }
                }
            }
            // The damage numbers the player took are drawn over the sorted entities.
            if (player.showHitNumbers) {
                drawPlayerDamage(g);
            }
            // Hit tests run after drawing because drawEnemy, drawPlayerEffect and drawSkill2Wave
            // fill this frame's hit boxes while they draw.
            if (!paused) {
                updateEnemies();
            }
            drawBackground(g, true);
            drawHUD(g);
            if (victory && player.releasing) {
                drawWinPanel(g);
            }
            // shakeY steps 0, 1, 2 and wraps. Each wrap adds to shakeCount, and shaking stops once
            // shakeCount passes 1.
            if (!paused && shaking) {
                shakeY++;
                if (shakeY > 2) {
                    shakeY = 0;
                    shakeCount++;
                }
                if (shakeCount > 1) {
                    shaking = false;
                }
            }
            // Clearing the last wave sets victory. On earlier waves the forward arrow shows until
            // the player walks off the right edge and drawMapUp starts the next wave.
            if (!victory && waveCleared && !paused && waveIndex == LevelLayouts.createWaveEnemies(stageId).length - 1) {
                victory = true;
            } else if (waveCleared && !paused && !victory) {
                drawMapUp(g);
            }
            // The pause menu is drawn after the HUD so that it covers it.
            if (paused) {
                drawMenu(g);
            }
            if (comboActive) {
                drawComboPopups(g);
                return;
            }
            // The combo display restarts only from 3 hits. Setting comboShown = comboCount - 1
            // makes the next drawComboPopups call show the current count at once.
            if (comboCount >= 3) {
                comboShown = comboCount - 1;
                comboActive = true;
            }
            return;
        }
        GameCanvas.requestedScreen = 9;
    }

    //技能二:发射冲击波
    private void spawnSkill2() {
        // Fires one skill 2 shockwave on every sixth call, because the timer counts from 0 to 5
        // between launches. Each launch takes the first free slot and faces the way the player
        // faces. It starts half an image width in front of the player at the player's ground y,
        // with speed 8, and its three tail children are reset to inactive.
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return;
        }
        // Overrides the 20 set by resetSkillState. Since skill2Timer was primed at 20, the first
        // call fires at once and later calls wait for 5.
        skill2Interval = 5;
        if (skill2Timer >= skill2Interval) {
            if (!skill2Active) {
                skill2Active = true;
            }
            for (int n = 0; n < projectiles.length; n++) {
                if (!projectiles[n].active) {
                    // Children are created once per slot and then reused, so later launches only
                    // reset them.
                    if (projectiles[n].children == null) {
                        projectiles[n].children = new Projectile[3];
                    }
                    for (int m = 0; m < projectiles[n].children.length; m++) {
                        if (projectiles[n].children[m] == null) {
                            projectiles[n].children[m] = new Projectile();
                        }
                        projectiles[n].children[m].active = false;
                    }
                    projectiles[n].facing = player.facing;
                    projectiles[n].active = true;
                    projectiles[n].speed = 8;
                    projectiles[n].shooting = false;
                    // At GameState.levels[2] of 5 or more the wave animates from image 0 up to
                    // image 2; below that it uses the fixed image at index 4.
                    if (GameState.levels[2] >= 5) {
                        projectiles[n].frameIndex = 0;
                        projectiles[n].frame = 0;
                    } else {
                        projectiles[n].frameIndex = 4;
                    }
                    if (projectiles[n].facing == 0) {
                        projectiles[n].x = player.posX - skillImages[projectiles[n].frameIndex].getWidth() / 2;
                    } else {
                        projectiles[n].x = player.posX + skillImages[projectiles[n].frameIndex].getWidth() / 2;
                    }
                    projectiles[n].groundY = player.posY;
                    // Only one slot is filled per launch.
                    break;
                }
            }
            skill2Timer = 0;
        } else {
            skill2Timer++;
        }
    }

    //连击数显示
    private void drawComboPopups(Graphics g) {
        // Shows the current combo as popups sliding in from the right. It adds one popup per frame
        // until the display catches up with comboCount, and ends the combo after 20 idle frames.
        // maxCombo is only updated here, so it only changes while comboActive is set.
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        // comboPopups fields carry popup data: x and y are the position, value the combo number
        // shown and offset the slide offset.
        if (maxCombo < comboCount) {
            maxCombo = comboCount;
        }
        // Only one popup starts per frame, so if comboCount jumps from 3 to 5, the popups for 4
        // and 5 appear on consecutive frames. When all three slots are busy no popup starts, and
        // comboShown is not raised either.
        if (comboCount > comboShown) {
            int n = 0;
            while (n < comboPopups.length) {
                if (comboPopups[n].active) {
                    n++;
                    continue;
                }
                comboPopups[n].active = true;
                comboPopups[n].x = GameCanvas.screenWidth;
                comboPopups[n].y = uiImage.getHeight() + 5;
                comboShown++;
                comboPopups[n].value = comboShown;
                // Later slots start further left: offset 10, 15 and 20 for slots 0, 1 and 2. Each
                // frame the offset grows by 25 + n * 5.
                comboPopups[n].offset = 10 + n * 5;
                break;
            }
            comboTimer = 0;
        } else {
            if (!paused) {
                comboTimer++;
            }
            // 20 unpaused frames without a new hit end the combo. The popups are freed, the counts
            // reset and comboActive stays false until paint sees at least 3 hits again.
            if (comboTimer >= 20) {
                for (int n = 0; n < comboPopups.length; n++) {
                    if (comboPopups[n].active) {
                        comboPopups[n].active = false;
                    }
                    comboCount = 0;
                    comboShown = 0;
                    comboActive = false;
                }
            }
        }
        // Each active popup moves left by its growing offset until its right edge reaches
        // screenWidth - 5, where x is pinned. Then the values of slots 1 to n move down one slot
        // and slot n is freed, so the newest settled number ends up in slot 0.
        for (int n = 0; n < comboPopups.length; n++) {
            if (comboPopups[n].active) {
                // The combo label image sits to the right of the digits. Each digit cell is a
                // tenth of comboImages[1]'s width, so with a 100 px strip the value 12 shifts the
                // label by 2 * 10 + 2 = 22 px.
                g.drawImage(comboImages[0], comboPopups[n].x
                        + String.valueOf(comboPopups[n].value).length() * comboImages[1].getWidth() / 10 + 2
                        - comboPopups[n].offset, comboPopups[n].y, 20);
                UiDrawer.drawImageString(g, comboImages[1], comboPopups[n].x - comboPopups[n].offset,
                        comboPopups[n].y + 5, comboImages[1].getWidth() / 10, comboImages[1].getHeight(),
                        String.valueOf(comboPopups[n].value));
                if (comboPopups[n].x + comboImages[0].getWidth()
                        + String.valueOf(comboPopups[n].value).length() * comboImages[1].getWidth() / 10 + 2
                        - comboPopups[n].offset <= GameCanvas.screenWidth - 5) {
                    comboPopups[n].x = GameCanvas.screenWidth - 5
                            - (String.valueOf(comboPopups[n].value).length() * comboImages[1].getWidth() / 10 + 2
                            - comboPopups[n].offset + comboImages[0].getWidth());
                    for (int m = 0; m < n; m++) {
                        comboPopups[m].x = comboPopups[m + 1].x;
                        comboPopups[m].value = comboPopups[m + 1].value;
                    }
                    if (n != 0) {
                        comboPopups[n].active = false;
                    }
                    continue;
                }
                comboPopups[n].offset += 25 + n * 5;
            }
        }
    }

    //清空本波敌人后显示前进箭头
    private void drawMapUp(Graphics g) {
        // Shows the forward arrow after a non-final wave is cleared, and starts the next wave once
        // the player has walked off the right edge.
        if (checkKey2 != SplashCanvas.keyTable[2]) {
            return;
        }
        if (mapUpImage == null) {
            mapUpImage = UiDrawer.loadImage("/Battle/mapup.png");
        }
        // Anchor 24 is TOP | RIGHT, so the arrow's right edge sits 10 px from the screen edge plus
        // the bob.
        g.drawImage(mapUpImage, GameCanvas.screenWidth - 10 + arrowBob,
                GameCanvas.screenHeight / 2 - mapUpImage.getHeight() - 20, 24);
        arrowBob++;
        if (arrowBob > 5) {
            arrowBob = 0;
        }
        // When the idle player's right edge is exactly at fieldRight, freezeRight is set unless
        // moveState is 2; BattlePlayer reads that flag.
        if (!player.skillActive && !player.casting && !player.inAttack
                && player.anchorX + player.halfWidth == fieldRight) {
            if (player.moveState != 2 && !player.freezeRight) {
                player.freezeRight = true;
            }
        }
        // reset() clears reachedRight inside nextWave, so this fires once per wave.
        if (player.reachedRight) {
            nextWave();
        }
    }

    //进入下一波
    private void nextWave() {
        // Advances to the next wave. It refills the timer, takes the next unit list, drops the
        // per-wave objects through reset and clears loaded. paint then returns to drawLoading,
        // which rebuilds soldiers and background while keeping the player, the pools and the HUD
        // images.
        if (checkKey3 != SplashCanvas.keyTable[3]) {
            return;
        }
        timerTick = 0;
        timeLeft = 99;
        // paint reaches this only when waveIndex is not yet the last, so waveIndex + 1 stays
        // inside the createWaveEnemies array.
        waveIndex++;
        // Any running combo display is dropped; paint restarts it from 3 hits.
        comboActive = false;
        waveEnemies = LevelLayouts.createWaveEnemies(stageId)[waveIndex];
        reset();
        timeUpX = 0;
        // loadProgress 0 makes drawLoading choose the new wave's scene and field offsets.
        loadProgress = 0;
        scrollX = 0;
        timeUpShowing = false;
        // Re-arms the time-up banner for the new wave.
        timeUpPending = true;
        waveCleared = false;
        loaded = false;
    }

    //胜利面板
    private void drawWinPanel(Graphics g) {
        // Plays the win ribbon, grants the rewards once and then shows the result panel.
        // drawWaveImage reveals the ribbon over 50 frames, and resultTick holds it for 11 more.
        // The rewards are then added to GameState in one step before resultShown is set, so they
        // cannot be granted twice.
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        if (!resultShown) {
            if (winImage == null) {
                winImage = UiDrawer.loadImage("/Battle/player/win/gamewin.png");
            }
            drawWaveImage(g, winAnimTick, 50, 0, winImage, GameCanvas.screenWidth / 2 - winImage.getWidth() / 2,
                    GameCanvas.screenHeight / 2 - winImage.getHeight() - 40, 6);
        } else {
            // Once the result panel shows, the ribbon is no longer drawn, so its image is dropped.
            winImage = null;
        }
        if (!paused && !resultShown) {
            winAnimTick++;
            if (winAnimTick > 50) {
                winAnimTick = 50;
                if (resultTick > 10) {
                    resultShown = true;
                    // The experience total must match row 3 of drawResultPanel. Its combo term,
                    // (maxCombo - 10) / 5 * 10 + 10, is taken out of 100 against expEarned, with
                    // integer division. maxCombo 25 gives 40, 7 gives 10, and 2 gives 0, since -8
                    // / 5 is -1 in Java.
                    if (GameState.addExp(expEarned + killCount * 50
                            + Trig.scaleProportion((maxCombo - 10) / 5 * 10 + 10, 100, expEarned))) {
                        leveledUp = true;
                    }
                    GameState.tokens += skillPointsEarned;
                    if (stageId < 4) {
                        GameState.unlocks[GameState.turns] = 1;
                        GameState.unlocks[GameState.rounds] = 2;
                        GameState.rounds = GameState.turns;
                    }
                    // Resets resultTick so drawResultPanel can reuse it from 0 to pace its rows.
                    resultTick = 0;
                } else {
                    resultTick++;
                }
            }
        }
        if (resultShown) {
            drawResultPanel(g);
        }
    }

    //战斗结算面板
    private void drawResultPanel(Graphics g) {
        // Draws the result rows one by one, then a blinking prompt. Row 0 gives damage taken as a
        // percentage of maximum health and sets the grade shown in the last row. Rows 1 to 4 show
        // best combo, kills, experience and skill points.
        if (checkKey3 != SplashCanvas.keyTable[3]) {
            return;
        }
        String grade = null;
        String[] labels = {"所受伤害:", "连击数:", "击倒数:", "获得经验:", "技能点:", "评价:"};
        UiDrawer.drawFrame(g, frameImage, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
        int centerX = GameCanvas.screenWidth / 2;
        int lineHeight = UiDrawer.lineHeight + 2;
        // Centres the six rows: with lineHeight 20 the block starts 3 * 20 = 60 px above the
        // middle.
        int top = GameCanvas.screenHeight / 2 - labels.length / 2 * lineHeight;
        int value = 0;
        // onKey can also set resultDone, which shows all rows at once.
        if (resultDone) {
            resultLines = labels.length;
        } else {
            // One row is added every four calls: resultTick counts 0 to 3, and the row appears
            // when it passes 2.
            if (resultTick > 2) {
                if (resultLines >= labels.length) {
                    resultLines = labels.length;
                    resultDone = true;
                } else {
                    resultLines++;
                }
                resultTick = 0;
            } else {
                resultTick++;
            }
        }
        for (int n = 0; n < resultLines; n++) {
            if (n == 0) {
                // Grade thresholds are at 50, 100 and 150 percent. Damage is summed over the whole
                // battle, so values above 100 percent are possible when health was restored
                // between hits.
                if ((value = Trig.scaleProportion(totalDamageTaken, GameState.getMaxHealth(), 100)) <= 50) {
                    grade = "特等";
                } else if (value <= 100) {
                    grade = "上等";
                } else if (value <= 150) {
                    grade = "中等";
                } else {
                    grade = "下等";
                }
            } else if (n == 1) {
                value = maxCombo;
            } else if (n == 2) {
                value = killCount;
            } else if (n == 3) {
                // Uses the same formula as the reward in drawWinPanel, so the shown value equals
                // what was added.
                value = expEarned + killCount * 50 + Trig.scaleProportion((maxCombo - 10) / 5 * 10 + 10, 100, expEarned);
            } else if (n == 4) {
                value = skillPointsEarned;
            }
            String line;
            if (n == 0) {
                line = labels[n] + value + "%";
            } else if (n < labels.length - 1) {
                line = labels[n] + value;
            } else {
                line = labels[n] + grade;
            }
            UiDrawer.drawShadowString(g, line, centerX, top + lineHeight * n, (byte) 17, 16777215, 0);
        }
        if (leveledUp) {
            UiDrawer.drawShadowString(g, "升级了!", centerX, top + lineHeight * labels.length, (byte) 17, 16777215, 0);
        }
        if (resultDone) {
            // The prompt shows 4 of every 10 frames until blinkTick is held at 20. After that, 20
            // % 10 is 0, so it stays visible.
            if (blinkTick % 10 < 4) {
                UiDrawer.drawShadowString(g, "按任意键返回", GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight - lineHeight - 5, (byte) 17, 16777215, 0);
            }
            blinkTick++;
            if (blinkTick > 20) {
                blinkTick = 20;
            }
        }
    }

    //暂停菜单
    private void drawMenu(Graphics g) {
        // Draws the pause menu with the highlighted row, then the open sub-panel and the help
        // screen over it. applyMenuRequests runs first, so a request set by the last key press
        // takes effect in this frame.
        if (checkKey2 != SplashCanvas.keyTable[2]) {
            return;
        }
        applyMenuRequests();
        int lineHeight = UiDrawer.lineHeight + 5;
        UiDrawer.drawFrame(g, frameImage, 10, 10, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 20, true);
        for (int n = 0; n < pauseMenuItems.length; n++) {
            int color = 16777215;
            // The selected row is drawn in a highlight colour and the others in white.
            if (menuIndex == n) {
                color = 16763904;
            }
            UiDrawer.drawShadowString(g, pauseMenuItems[n], GameCanvas.screenWidth / 2,
                    GameCanvas.screenHeight / 2 - 2 * lineHeight + n * lineHeight, (byte) 17, color, 0);
        }
        UiDrawer.drawShadowString(g, "#帮助", GameCanvas.screenWidth / 2, 15, (byte) 17, 16777215, 0);
        if (subPanelOpen) {
            if (questPanelOpen) {
                drawQuestPanel(g);
            } else if (soundPanelOpen) {
                drawSoundOptions(g);
            } else if (quitPanelOpen) {
                drawQuitConfirm(g);
            }
        }
        // The help screen is created on first use and released as soon as it reports closed, which
        // returns to the menu.
        if (helpOpen) {
            if (helpScreen == null) {
                helpScreen = new HelpScreen(true, 1);
            }
            helpScreen.paint(g);
            if (helpScreen.closed) {
                helpScreen.release();
                helpScreen = null;
                helpOpen = false;
            }
        }
    }

    //撤退确认
    private void drawQuitConfirm(Graphics g) {
        // Asks for confirmation before leaving the battle, with the confirm label at the left edge
        // and the back label at the right; the keys are interpreted by handleMenuKey.
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        int lineHeight = UiDrawer.lineHeight + 2;
        int top = GameCanvas.screenHeight / 2 - lineHeight + 5;
        UiDrawer.drawFrame(g, frameImage, 0, GameCanvas.screenHeight / 2 - 2 * lineHeight / 2 - 5,
                GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 5 + 6 * lineHeight / 2, true);
        UiDrawer.drawShadowString(g, "留得青山在,", GameCanvas.screenWidth / 2, top - 2, (byte) 17, 16777215, 0);
        UiDrawer.drawShadowString(g, "不怕没柴烧!", GameCanvas.screenWidth / 2, top + lineHeight - 2, (byte) 17,
                16777215, 0);
        UiDrawer.drawShadowString(g, "暂且撤退吧!?", GameCanvas.screenWidth / 2, top + 2 * lineHeight - 2, (byte) 17,
                16777215, 0);
        UiDrawer.drawShadowString(g, "确定", 5, top + 3 * lineHeight - 2, (byte) 20, 16777215, 0);
        UiDrawer.drawShadowString(g, "返回", GameCanvas.screenWidth - 5, top + 3 * lineHeight - 2, (byte) 24, 16777215, 0);
    }

    //音量设置
    private void drawSoundOptions(Graphics g) {
        // Shows and adjusts the music volume. While a held-key flag is set, the volume changes by
        // 1 every frame, clamped to 0 to 100. onKeyRelease then passes the final value to
        // MusicPlayer.setVolume.
        if (checkKey3 != SplashCanvas.keyTable[3]) {
            return;
        }
        int lineHeight = UiDrawer.lineHeight + 2;
        UiDrawer.drawFrame(g, frameImage, 0, GameCanvas.screenHeight / 2 - 2 * lineHeight / 2 - 5,
                GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 5 + 5 * lineHeight / 2, true);
        int top = GameCanvas.screenHeight / 2;
        // The three images are loaded together while volumeImage is null, and handleSoundKey
        // drops them together on exit.
        if (volumeImage == null) {
            digitsImage = UiDrawer.loadImage("/other/drawitem/math.png");
            volumeImage = UiDrawer.loadImage("/other/Frame/vol.png");
            featherImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
        }
        g.drawImage(volumeImage, 30, top, 20);
        UiDrawer.drawShadowString(g, "返回", GameCanvas.screenWidth - 5,
                GameCanvas.screenHeight / 2 - lineHeight + 3 * lineHeight - 2, (byte) 24, 16769416, 0);
        int rowY = GameCanvas.screenHeight / 2 + 10;
        // The feather image is drawn transformed to the left of the number and plain to its right;
        // the digits use 7 by 11 px cells from digitsImage.
        TransformedImageDrawer.drawTransformed(g, featherImage, 50 + volumeImage.getWidth(), rowY, 20, 1);
        UiDrawer.drawImageString(g, digitsImage, 50 + volumeImage.getWidth() + 5 + featherImage.getWidth(), rowY, 7, 11,
                String.valueOf(MusicPlayer.volume));
        g.drawImage(featherImage, 50 + volumeImage.getWidth() + featherImage.getWidth() + 10
                + String.valueOf(MusicPlayer.volume).length() * 7 + 2, rowY, 20);
        if (decreasePressed) {
            MusicPlayer.volume--;
            if (MusicPlayer.volume < 0) {
                MusicPlayer.volume = 0;
            }
        } else if (increasePressed) {
            MusicPlayer.volume++;
            if (MusicPlayer.volume > 100) {
                MusicPlayer.volume = 100;
            }
        }
    }

    //任务面板
    private void drawQuestPanel(Graphics g) {
        // Shows either the quest tab list or, when questDetailOpen is set, the selected quest's
        // text with a scroll bar. Its images are loaded on first use and dropped by handleQuestKey
        // when the panel closes.
        if (checkKey5 != SplashCanvas.keyTable[5]) {
            return;
        }
        if (tileImage == null) {
            arrowImage = UiDrawer.loadImage("/other/drawitem/jiantou.png");
            tileImage = UiDrawer.loadImage("/other/drawitem/tile.png");
        }
        int lineHeight = UiDrawer.lineHeight + 2;
        if (!questDetailOpen) {
            UiDrawer.drawFrame(g, frameImage, 0, GameCanvas.screenHeight / 2 - 2 * lineHeight / 2 - 5,
                    GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 5 + 4 * lineHeight / 2, true);
            for (int n = 0; n < questTabs.length; n++) {
                if (n == questTabIndex) {
                    UiDrawer.drawShadowString(g, questTabs[n], GameCanvas.screenWidth / 2,
                            GameCanvas.screenHeight / 2 - lineHeight + n * lineHeight, (byte) 17, 16769416, 0);
                } else {
                    UiDrawer.drawShadowString(g, questTabs[n], GameCanvas.screenWidth / 2,
                            GameCanvas.screenHeight / 2 - lineHeight + n * lineHeight, (byte) 17, 16777215, 0);
                }
            }
            UiDrawer.drawShadowString(g, "确定", 5, GameCanvas.screenHeight / 2 - lineHeight + 2 * lineHeight, (byte) 20,
                    16777215, 0);
            UiDrawer.drawShadowString(g, "返回", GameCanvas.screenWidth - 5,
                    GameCanvas.screenHeight / 2 - lineHeight + 2 * lineHeight, (byte) 24, 16777215, 0);
            menuBlinkTick++;
            if (menuBlinkTick > 2) {
                menuBlinkTick = 0;
            }
            return;
        }
        // The detail frame spans four line heights above the middle and three below. The text is
        // clipped to the band between the title row and the bottom row.
        int top = GameCanvas.screenHeight / 2 - 8 * lineHeight / 2 - 5;
        int bottom = GameCanvas.screenHeight / 2 + 5 + 6 * lineHeight / 2;
        UiDrawer.drawFrame(g, frameImage, 0, top, GameCanvas.screenWidth, bottom, true);
        if (!questTitle.equals("")) {
            g.setClip(0, top + lineHeight, GameCanvas.screenWidth, bottom - top - lineHeight * 2);
            g.setColor(16777215);
            // questScroll is added to the first line's y, so negative values move the text up.
            TextWrap.drawWrappedPlain(g, questText, GameCanvas.screenWidth - 10 - 30, 8, top + lineHeight + questScroll,
                    lineHeight);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            //滚动任务文本
            if (increasePressed) {
                if (top + lineHeight + questScroll + (TextWrap.lineCount + 1) * lineHeight > bottom - lineHeight) {
                    questScroll -= 8;
                    if (top + lineHeight + questScroll + (TextWrap.lineCount + 1) * lineHeight < bottom - lineHeight) {
                        questScroll = bottom - lineHeight - (top + lineHeight + (TextWrap.lineCount + 1) * lineHeight);
                    }
                }
            } else if (decreasePressed && questScroll < 0) {
                questScroll += 8;
                if (questScroll > 0) {
                    questScroll = 0;
                }
            }
            UiDrawer.drawShadowString(g, questTitle, GameCanvas.screenWidth / 2, top + 5, (byte) 17, 16769416, 0);
            // The top half of arrowImage is drawn at the top of the track and its bottom half at
            // the bottom.
            UiDrawer.drawImageClipped(g, arrowImage, GameCanvas.screenWidth - 8 - arrowImage.getWidth(), top + 5,
                    arrowImage.getWidth(), arrowImage.getHeight() / 2, 0, 0, (byte) 20);
            //滚动条滑块
            int thumbY = Trig.scaleProportion(questScroll,
                    bottom - lineHeight - (top + lineHeight + (TextWrap.lineCount + 1) * lineHeight),
                    bottom - arrowImage.getHeight() / 2 - 5 - tileImage.getHeight()
                            - (top + 5 + arrowImage.getHeight() / 2));
            // thumbY scales questScroll against the lowest reachable scroll onto the track length
            // between the two arrows, so the thumb moves down as the text scrolls.
            g.drawImage(tileImage, GameCanvas.screenWidth - 8 - 1 - arrowImage.getWidth() / 2 - tileImage.getWidth() / 2,
                    top + 5 + arrowImage.getHeight() / 2 + thumbY, 20);
            UiDrawer.drawImageClipped(g, arrowImage, GameCanvas.screenWidth - 8 - arrowImage.getWidth(),
                    bottom - arrowImage.getHeight() / 2 - 5, arrowImage.getWidth(), arrowImage.getHeight() / 2, 0,
                    arrowImage.getHeight() / 2, (byte) 20);
        }
        UiDrawer.drawShadowString(g, "返回", GameCanvas.screenWidth - 5 - 3 - arrowImage.getWidth(), bottom, (byte) 40,
                16769416, 0);
    }

    //菜单状态切换
    private void applyMenuRequests() {
        // Turns the request flags into menu state once per frame. A resume request alone unpauses
        // and closes the menu. A panel request opens the sub-panel, so drawMenu draws it and
        // handleMenuKey routes keys to it. Requests are ignored while a sub-panel is already open.
        if (checkKey5 != SplashCanvas.keyTable[5]) {
            return;
        }
        if (!menuOpen) {
            menuOpen = true;
        }
        if ((resumeRequested || subPanelRequested) && !subPanelOpen) {
            if (!subPanelRequested) {
                menuOpen = false;
                paused = false;
                resumeRequested = false;
                return;
            }
            subPanelOpen = true;
        }
    }

    /**
     * Drops every enemy animation row but keeps the array, so loadMonsterImages can refill rows by
     * index. Called by paint when the player is released after victory, and by reset.
     */
    private void releaseEnemyImages() {
        if (checkKey7 != SplashCanvas.keyTable[7]) {
            return;
        }
        for (int n = 0; n < enemyImages.length; n++) {
            enemyImages[n] = null;
        }
    }

    //绘制并推进玩家的法术与技能效果
    private void drawPlayerEffect(Graphics g, int slot) {
        // Draws one projectile slot and advances its animation. A running spell takes priority:
        // powerLevel 0 draws a thunder strike and impact, and powerLevel 3 a falling fireball.
        // Otherwise skill 1 draws a spiral orb and skill 2 a shockwave. Each branch also fills the
        // slot's hitBox for updateEnemies and frees the slot when its effect ends.
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        if (player.casting) {
            switch (player.powerLevel) {
                case 0:
                    if (projectiles[slot].active) {
                        // The strike hangs one magicImages[3] height above baseY, and groundY is
                        // baseY itself, so depth sorting and lane checks use the point where the
                        // strike lands.
                        projectiles[slot].x = projectiles[slot].baseX;
                        projectiles[slot].y = projectiles[slot].baseY - magicImages[3].getHeight();
                        projectiles[slot].groundY = projectiles[slot].baseY;
                        // During the strike phase the hit box matches the current strike frame; in
                        // the impact phase it is zeroed.
                        if (!projectiles[slot].hidden) {
                            projectiles[slot].hitBox[0] = projectiles[slot].x
                                    - magicImages[thunderFrames[projectiles[slot].frame]].getWidth() / 2;
                            projectiles[slot].hitBox[1] = projectiles[slot].y + 20;
                            projectiles[slot].hitBox[2] = magicImages[thunderFrames[projectiles[slot].frame]].getWidth();
                            projectiles[slot].hitBox[3] = magicImages[thunderFrames[projectiles[slot].frame]].getHeight();
                            g.drawImage(magicImages[thunderFrames[projectiles[slot].frame]], projectiles[slot].x
                                    - magicImages[thunderFrames[projectiles[slot].frame]].getWidth() / 2,
                                    projectiles[slot].y + 20, 20);
                        } else {
                            projectiles[slot].hitBox[0] = 0;
                            projectiles[slot].hitBox[1] = 0;
                            projectiles[slot].hitBox[2] = 0;
                            projectiles[slot].hitBox[3] = 0;
                        }
                        // Frames 4 to 6 are impact images drawn at ground level, so the impact
                        // starts under the last two strike frames and finishes alone at frame 6.
                        if (projectiles[slot].frame > 3) {
                            g.drawImage(magicImages[projectiles[slot].frame],
                                    projectiles[slot].x - magicImages[projectiles[slot].frame].getWidth() / 2,
                                    projectiles[slot].y + magicImages[3].getHeight(), 20);
                        }
                        if (!paused) {
                            // tick only ever starts at 0 and is reset to 0 here, so this branch
                            // runs on every unpaused frame and the frame advances once per paint.
                            if (projectiles[slot].tick >= 0) {
                                projectiles[slot].frame++;
                                if (!projectiles[slot].hidden) {
                                    // Trace: strike frames 0 to 5 play first. Moving to frame 6
                                    // hides the strike and shakes the screen. Frame 6 then draws
                                    // the last impact image, and at frame 7 the slot is freed and
                                    // spawnThunder(0) tries to relaunch slot 0.
                                    if (projectiles[slot].frame > thunderFrames.length - 1) {
                                        projectiles[slot].hidden = true;
                                        shaking = true;
                                    }
                                } else if (projectiles[slot].frame > magicImages.length - 1) {
                                    projectiles[slot].active = false;
                                    spawnThunder(0);
                                }
                                projectiles[slot].tick = 0;
                                return;
                            }
                            projectiles[slot].tick++;
                        }
                    }
                    return;
                case 3:
                    if (projectiles[slot].active) {
                        if (!paused) {
                            // Distance drops by speed, 15 to 20 px a frame, and is clamped at 0
                            // with a screen shake on landing.
                            projectiles[slot].distance -= projectiles[slot].speed;
                            if (projectiles[slot].distance < 0) {
                                projectiles[slot].distance = 0;
                                shaking = true;
                            }
                        }
                        // The position is the landing point plus the remaining distance along the
                        // slot's angle, computed through UiDrawer.offsetX and offsetY.
                        projectiles[slot].x = projectiles[slot].baseX
                                + UiDrawer.offsetX(projectiles[slot].angle, projectiles[slot].distance);
                        projectiles[slot].y = projectiles[slot].baseY
                                + UiDrawer.offsetY(projectiles[slot].angle, projectiles[slot].distance);
                        projectiles[slot].groundY = projectiles[slot].y;
                        // The hit box covers the current frame, whose bottom sits 20 px below y.
                        projectiles[slot].hitBox[0] = projectiles[slot].x
                                - magicImages[projectiles[slot].frame].getWidth() / 2;
                        projectiles[slot].hitBox[1] = projectiles[slot].y
                                - magicImages[projectiles[slot].frame].getHeight() + 20;
                        projectiles[slot].hitBox[2] = magicImages[projectiles[slot].frame].getWidth();
                        projectiles[slot].hitBox[3] = magicImages[projectiles[slot].frame].getHeight();
                        g.drawImage(magicImages[projectiles[slot].frame],
                                projectiles[slot].x - magicImages[projectiles[slot].frame].getWidth() / 2,
                                projectiles[slot].y - magicImages[projectiles[slot].frame].getHeight() + 20, 20);
                        if (!paused) {
                            // In flight the frames loop 0, 1, 2. After landing, the frame jumps to
                            // at least 2 and plays on to the last image. The slot is then freed
                            // and spawnFireball(0) tries to relaunch slot 0.
                            if (projectiles[slot].tick >= 0) {
                                projectiles[slot].frame++;
                                int lastFrame = magicImages.length - 1;
                                if (projectiles[slot].distance > 0) {
                                    lastFrame = 2;
                                } else if (projectiles[slot].frame < 2) {
                                    projectiles[slot].frame = 2;
                                }
                                if (projectiles[slot].frame > lastFrame) {
                                    if (projectiles[slot].distance > 0) {
                                        projectiles[slot].frame = 0;
                                    } else {
                                        projectiles[slot].active = false;
                                        spawnFireball(0);
                                    }
                                }
                                projectiles[slot].tick = 0;
                                return;
                            }
                            projectiles[slot].tick++;
                            return;
                        }
                    }
                    return;
                default:
                    break;
            }
            return;
        }
        if (player.skillActive || skill2Active) {
            switch (player.skillId) {
                case 1:
                    if (projectiles[slot].active) {
                        // Skill 1 orbs spiral outward: distance and angle both grow by speed each
                        // frame, and the vertical offset uses half the distance, so the spiral is
                        // flattened.
                        projectiles[slot].x = projectiles[slot].baseX
                                + UiDrawer.offsetX(projectiles[slot].angle, projectiles[slot].distance);
                        projectiles[slot].y = projectiles[slot].baseY
                                + UiDrawer.offsetY(projectiles[slot].angle, projectiles[slot].distance / 2);
                        projectiles[slot].groundY = projectiles[slot].y;
                        if (!paused) {
                            projectiles[slot].distance += projectiles[slot].speed;
                            projectiles[slot].angle += projectiles[slot].speed;
                        }
                        projectiles[slot].hitBox[0] = projectiles[slot].x
                                - skillImages[projectiles[slot].frame].getWidth() / 2;
                        projectiles[slot].hitBox[1] = projectiles[slot].y
                                - skillImages[projectiles[slot].frame].getHeight();
                        projectiles[slot].hitBox[2] = skillImages[projectiles[slot].frame].getWidth();
                        projectiles[slot].hitBox[3] = skillImages[projectiles[slot].frame].getHeight();
                        // An orb that leaves the field band or the screen is freed, but it is
                        // still drawn once in this frame.
                        if (projectiles[slot].y < fieldTop + topOffset || projectiles[slot].y > fieldBottom + bottomOffset
                                || projectiles[slot].x < 0 || projectiles[slot].x > GameCanvas.screenWidth) {
                            projectiles[slot].active = false;
                        }
                        // A small grey ellipse under the orb marks its ground position.
                        g.setColor(5131854);
                        g.fillArc(projectiles[slot].x - 2, projectiles[slot].y, 10, 5, 0, 360);
                        g.drawImage(skillImages[projectiles[slot].frame],
                                projectiles[slot].x - skillImages[projectiles[slot].frame].getWidth() / 2,
                                projectiles[slot].y - skillImages[projectiles[slot].frame].getHeight(), 20);
                        if (!paused) {
                            projectiles[slot].frame++;
                            if (projectiles[slot].frame > skillImages.length - 1) {
                                projectiles[slot].frame = 0;
                                return;
                            }
                        }
                    }
                    break;
                case 2:
                    // Skill 2 has two phases. First the wave slides out, slowing by 1 per frame
                    // from 8. When its speed reaches 0 shooting starts: it then speeds up by 4 per
                    // frame to at most 20 while its three tail children switch on and animate.
                    if (projectiles[slot].active) {
                        drawSkill2Wave(g, slot);
                        if (!paused) {
                            if (projectiles[slot].facing == 0) {
                                projectiles[slot].x = projectiles[slot].x - projectiles[slot].speed;
                            } else {
                                projectiles[slot].x = projectiles[slot].x + projectiles[slot].speed;
                            }
                            if (projectiles[slot].shooting) {
                                if (projectiles[slot].active && projectiles[slot].shooting) {
                                    // Children switch on one per frame in order, each only after
                                    // the previous child's subFrame has passed that child's index.
                                    // The last child starts at subFrame 2.
                                    for (int n = 0; n < projectiles[slot].children.length; n++) {
                                        if (!projectiles[slot].children[n].active && (n == 0
                                                || n > 0 && projectiles[slot].children[n - 1].subFrame > n - 1)) {
                                            projectiles[slot].children[n].active = true;
                                            if (n != projectiles[slot].children.length - 1) {
                                                projectiles[slot].children[n].subFrame = 0;
                                            } else {
                                                projectiles[slot].children[n].subFrame = 2;
                                            }
                                            projectiles[slot].children[n].subTick = 0;
                                            break;
                                        }
                                    }
                                }
                                projectiles[slot].speed += 4;
                                if (projectiles[slot].speed > 20) {
                                    projectiles[slot].speed = 20;
                                }
                                for (int n = 0; n < projectiles[slot].children.length; n++) {
                                    if (projectiles[slot].children[n].active && !paused) {
                                        if (projectiles[slot].children[n].subTick > 0) {
                                            projectiles[slot].children[n].subFrame++;
                                            // Child 0 loops subFrames 0 to 1, child 1 loops 0 to
                                            // 2, and child 2 loops 0 to 5; drawSkill2Wave draws
                                            // skillImages[5 + subFrame].
                                            if (n < 2 ? projectiles[slot].children[n].subFrame > n + 1
                                                    : projectiles[slot].children[n].subFrame > 5) {
                                                projectiles[slot].children[n].subFrame = 0;
                                            }
                                            projectiles[slot].children[n].subTick = 0;
                                        } else {
                                            projectiles[slot].children[n].subTick++;
                                        }
                                    }
                                }
                            } else {
                                // At level 5 or more the wave frame advances every other frame and
                                // stops at 2. Below that it stays at 0, which with frameIndex 4
                                // shows image 4.
                                if (GameState.levels[2] >= 5) {
                                    if (projectiles[slot].subTick > 0) {
                                        projectiles[slot].frame++;
                                        if (projectiles[slot].frame > 2) {
                                            projectiles[slot].frame = 2;
                                        }
                                        projectiles[slot].subTick = 0;
                                    } else {
                                        projectiles[slot].subTick++;
                                    }
                                } else {
                                    projectiles[slot].frame = 0;
                                }
                                projectiles[slot].speed--;
                                if (projectiles[slot].speed <= 0) {
                                    projectiles[slot].speed = 0;
                                    projectiles[slot].shooting = true;
                                }
                            }
                            // The wave stays active until it is more than 60 px past the right
                            // edge, or more than the width of skillImages[4] plus 60 px past the
                            // left edge.
                            if (projectiles[slot].x >= -skillImages[4].getWidth() - 60
                                    && projectiles[slot].x <= GameCanvas.screenWidth + 60) {
                                break;
                            }
                            projectiles[slot].active = false;
                            for (int n = 0; n < projectiles[slot].children.length; n++) {
                                if (!projectiles[slot].children[n].active) {
                                    projectiles[slot].children[n].active = false;
                                    projectiles[slot].children[n].subFrame = 0;
                                    projectiles[slot].children[n].subTick = 0;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //技能二冲击波绘制
    private void drawSkill2Wave(Graphics g, int slot) {
        // Positions and draws one skill 2 wave and its tail, and fills the wave's hit box. The
        // image bottom sits 5 px below groundY. Facing 0 draws the wave transformed, left of x,
        // with the tail to its right. Facing 1 draws it plainly from x, with the tail to its left.
        // Only the wave gets a hit box; the tail children are drawn but not hit-tested.
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        if (projectiles[slot].active) {
            projectiles[slot].y = projectiles[slot].groundY
                    - skillImages[projectiles[slot].frameIndex + projectiles[slot].frame].getHeight() + 5;
            //朝向左
            if (projectiles[slot].facing == 0) {
                TransformedImageDrawer.drawTransformed(g, skillImages[projectiles[slot].frameIndex + projectiles[slot].frame],
                        projectiles[slot].x - skillImages[projectiles[slot].frameIndex + projectiles[slot].frame].getWidth(),
                        projectiles[slot].y, 20, 1);
                projectiles[slot].hitBox[0] = projectiles[slot].x
                        - skillImages[projectiles[slot].frameIndex + projectiles[slot].frame].getWidth();
                if (projectiles[slot].shooting) {
                    for (int n = 0; n < projectiles[slot].children.length; n++) {
                        if (projectiles[slot].children[n].active) {
                            // Tail pieces are spaced by the width of skillImages[5] and centred
                            // with anchor 3, HCENTER | VCENTER.
                            projectiles[slot].children[n].x = projectiles[slot].x + n * skillImages[5].getWidth();
                            projectiles[slot].children[n].y = projectiles[slot].groundY;
                            g.drawImage(skillImages[5 + projectiles[slot].children[n].subFrame],
                                    projectiles[slot].children[n].x, projectiles[slot].children[n].y + 5, 3);
                        }
                    }
                }
            //朝向右
            } else {
                g.drawImage(skillImages[projectiles[slot].frameIndex + projectiles[slot].frame], projectiles[slot].x,
                        projectiles[slot].y, 20);
                projectiles[slot].hitBox[0] = projectiles[slot].x;
                if (projectiles[slot].shooting) {
                    for (int n = 0; n < projectiles[slot].children.length; n++) {
                        if (projectiles[slot].children[n].active) {
                            projectiles[slot].children[n].x = projectiles[slot].x - n * skillImages[5].getWidth();
                            projectiles[slot].children[n].y = projectiles[slot].groundY;
                            TransformedImageDrawer.drawTransformed(g,
                                    skillImages[5 + projectiles[slot].children[n].subFrame],
                                    projectiles[slot].children[n].x, projectiles[slot].children[n].y + 5, 3, 1);
                        }
                    }
                }
            }
            projectiles[slot].hitBox[1] = projectiles[slot].y;
            projectiles[slot].hitBox[2] = skillImages[projectiles[slot].frameIndex + projectiles[slot].frame].getWidth();
            projectiles[slot].hitBox[3] = skillImages[projectiles[slot].frameIndex + projectiles[slot].frame].getHeight();
        }
    }

    //敌人更新与攻击判定
    private void updateEnemies() {
        // Runs the per-frame combat rules for each live soldier. In order: the boss-defeat sweep,
        // death rewards, the soldier's own update, the player's melee and projectile hits, the
        // soldier's hits on the player, and the enemy bar snapshot. Afterwards it marks the wave
        // cleared when no soldier is alive.
        if (checkKey2 != SplashCanvas.keyTable[2]) {
            return;
        }
        for (int n = 0; n < soldiers.length; n++) {
            if (soldiers[n].alive) {
                // After the boss falls, every remaining soldier is knocked down, keeping its
                // current facing, and set to 0 life. The death block below then marks it dead
                // without rewards, because bossDefeated is set.
                if (bossDefeated) {
                    if (!soldiers[n].knockedDown) {
                        soldiers[n].stat = 3;
                        knockDownSoldier(n, true);
                    }
                    soldiers[n].life = 0;
                }
                // Rewards are granted once per soldier, because dead is set here, and only while
                // it is not knocked down. A boss's rewards were already added in hitMonster, which
                // also sets bossDefeated, so the check here skips them.
                if (!soldiers[n].knockedDown && soldiers[n].life <= 0 && !soldiers[n].dead) {
                    if (!bossDefeated && !victory) {
                        spawnMoney(soldiers[n].pay);
                        killCount++;
                        expEarned += soldiers[n].exp;
                        skillPointsEarned += soldiers[n].skillPoints;
                    }
                    soldiers[n].life = 0;
                    soldiers[n].dead = true;
                    spawnDeathParticles(n);
                }
                soldiers[n].update(player.posX, player.posY, player.halfWidth, player.bodyHeight, scrollX,
                        fieldBottom + bottomOffset, fieldTop + topOffset, player.casting, 10 - 3 * n);
                // A melee hit needs the two to be within 10 px on y, which is the same lane, as
                // well as overlapping boxes.
                if ((player.inAttack || player.skillActive) && !player.dying && !soldiers[n].knockedDown
                        && !player.hurt && !soldiers[n].dead && !soldiers[n].action
                        && Math.abs(player.posY - soldiers[n].posY) <= 10
                        && boxesOverlap(player.attackBox, soldiers[n].hurtBox)) {
                    hitMonster(n);
                }
                if (skill2Active || (player.casting && player.effectRunning
                        || (player.skillId == 1 || player.skillId == 2) && player.skillActive) && !soldiers[n].dead) {
                    // Each overlapping projectile slot calls hitMonster, so several slots can hit
                    // one soldier in a frame; hitMonster ignores soldiers already in stat 3.
                    for (int m = 0; m < projectiles.length; m++) {
                        if (projectiles[m].active && Math.abs(projectiles[m].groundY - soldiers[n].posY) <= 10
                                && boxesOverlap(projectiles[m].hitBox, soldiers[n].hurtBox)) {
                            hitMonster(n);
                        }
                    }
                }
                //敌人攻击命中玩家
                if (soldiers[n].atking && !player.casting && !player.skillActive && !player.hurt
                        && !player.dying && !soldiers[n].dead && Math.abs(player.posY - soldiers[n].posY) <= 10
                        && !soldiers[n].attackStart && boxesOverlap(player.hitBox, soldiers[n].attackBox)) {
                    if (player.charging) {
                        player.charging = false;
                    }
                    // A kind-1 shot is used up on contact: shotReady is cleared and its box
                    // emptied. Other kinds set attackStart, which blocks further hits from the
                    // same attack.
                    if (soldiers[n].kind == 1) {
                        soldiers[n].shotReady = false;
                        soldiers[n].attackBox[0] = 0;
                        soldiers[n].attackBox[1] = 0;
                        soldiers[n].attackBox[2] = 0;
                        soldiers[n].attackBox[3] = 0;
                    } else {
                        soldiers[n].attackStart = true;
                    }
                    player.showHitNumbers = true;
                    if (!hitRegistered) {
                        hitRegistered = true;
                    }
                    // A kind-3 soldier in stat 4 knocks the player down, away from the soldier's
                    // side, instead of letting the player guard.
                    if (soldiers[n].stat == 4 && soldiers[n].kind == 3) {
                        player.hurt = true;
                        if (soldiers[n].fBaseX - scrollX <= player.posX) {
                            player.knockDown(0);
                        } else {
                            player.knockDown(1);
                        }
                    }
                    // Otherwise the player guards. guardFrame is 0 when the player's facing equals
                    // the soldier's fFace and 1 when they differ.
                    if (!player.hurt) {
                        if (soldiers[n].fFace == 0) {
                            if (player.facing != 1) {
                                player.guardFrame = 0;
                            } else {
                                player.guardFrame = 1;
                            }
                        } else if (soldiers[n].fFace == 1) {
                            if (player.facing == 1) {
                                player.guardFrame = 0;
                            } else {
                                player.guardFrame = 1;
                            }
                        }
                        player.guarding = true;
                    }
                    // Critical chance is the soldier's critRate minus the player's evasion,
                    // floored at 0, against a roll of 1 to 99. With critRate 30 and evasion 12,
                    // rolls up to 18 are criticals.
                    int critRate;
                    if ((critRate = soldiers[n].critRate - evasion) < 0) {
                        critRate = 0;
                    }
                    if (Trig.randomInRange(1, 99) <= critRate) {
                        player.critical = true;
                    }
                    if (!player.showHitEffect) {
                        player.showHitEffect = true;
                        player.shotOffsetX = player.posX;
                        player.shotOffsetY = player.posY - player.bodyHeight / 2;
                    }
                    // Damage rises by half while the player is knocked down and by half again on a
                    // critical, then defense is subtracted. Attack 100 on a downed player with a
                    // critical and defense 20 gives 150 * 150 / 100 - 20 = 205. A jitter of up to
                    // 10 percent either way follows, then a floor of 0.
                    int damage = soldiers[n].attack;
                    if (player.hurt) {
                        damage = damage * 150 / 100;
                    }
                    if (player.critical) {
                        player.damageTaken = damage * 150 / 100 - defense;
                        player.shotType = soldiers[n].moveStandIdle;
                    } else {
                        player.damageTaken = damage - defense;
                        player.shotType = (byte) Trig.randomInRange(0, 1);
                    }
                    player.damageTaken += Trig.scaleProportion(Trig.randomInRange(-10, 10), 100, player.damageTaken);
                    if (player.damageTaken < 0) {
                        player.damageTaken = 0;
                    }
                    totalDamageTaken += player.damageTaken;
                    GameState.changeHealth(-player.damageTaken);
                    // Taking damage also charges energy by half the damage.
                    GameState.changeEnergy(player.damageTaken / 2);
                    // Health at or below 0 ends guarding and knocks the player down away from the
                    // soldier; drawPlayer later sets gameOver once player.dustDone is true.
                    if (GameState.getHealth() <= 0) {
                        player.guarding = false;
                        player.dying = true;
                        if (soldiers[n].fBaseX - scrollX <= player.posX) {
                            player.knockDown(0);
                        } else {
                            player.knockDown(1);
                        }
                    }
                    player.showDamage(player.damageTaken, scrollX);
                    player.reset();
                }
                // hitRegistered is set either by hitMonster for this soldier or by this soldier
                // hitting the player, and it is consumed in the same iteration. The enemy bar
                // therefore shows the soldier just involved. On its first drop to 0 HP the bar
                // blinks before drawEnemyBar hides it.
                if (hitRegistered) {
                    hitRegistered = false;
                    showEnemyBar = true;
                    barBlinking = soldiers[n].hpBarShown;
                    if (soldiers[n].life <= 0) {
                        soldiers[n].life = 0;
                        if (!soldiers[n].hpBarShown) {
                            soldiers[n].life = 0;
                            soldiers[n].hpBarShown = true;
                            if (!barBlinking) {
                                barBlinkTick = 0;
                                barBlinking = true;
                            }
                        }
                    }
                    targetMaxHp = soldiers[n].power;
                    targetHp = soldiers[n].life;
                    targetName = soldiers[n].fName;
                }
            }
        }
        // The wave counts as cleared only when no soldier is alive, and only while loaded and
        // outside the boss sequence and victory. The loop returns at the first live soldier.
        if (!bossDefeated && !waveCleared && !victory && loaded) {
            for (int n = 0; n < soldiers.length; n++) {
                if (soldiers[n].alive) {
                    return;
                }
                if (n == soldiers.length - 1) {
                    waveCleared = true;
                }
            }
        }
    }

    //玩家攻击命中敌人
    private void hitMonster(int index) {
        // Applies one player hit to a soldier. Soldiers in stat 3 or with super armor ignore it.
        // Otherwise the combo grows, damage is rolled and subtracted, and the soldier is pushed or
        // knocked down. A boss brought to 0 life grants its rewards and starts the boss-defeat
        // sequence.
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        if (soldiers[index].stat != 3 && !soldiers[index].superArmor) {
            comboCount++;
            if (!hitRegistered) {
                hitRegistered = true;
            }
            // A kind-3 soldier in stat 2 hit by a plain attack gains super armor instead of
            // reeling, so later plain hits are ignored.
            if (soldiers[index].kind == 3 && !player.casting && soldiers[index].stat == 2 && !player.skillActive) {
                soldiers[index].superArmor = true;
            } else {
                soldiers[index].stat = 3;
            }
            player.comboAdvance = true;
            int roll = Trig.randomInRange(1, 99);
            // Plain hits set hurtLength to 5; spell and skill hits set it to 0.
            if (!player.skillActive && !player.casting) {
                soldiers[index].hurtLength = 5;
            } else {
                soldiers[index].hurtLength = 0;
            }
            // Halving the roll during skills makes criticals twice as likely: with critChance 20,
            // rolls up to 41 of 1 to 99 become criticals.
            if (player.skillActive) {
                roll /= 2;
            }
            // Power comes from attackPower for plain hits, from magicPower / 2 + magicBonus for
            // thunder or fireball, and from magicPower / 2 + weaponBonus for skills.
            int power = attackPower;
            if (player.casting && (player.powerLevel == 0 || player.powerLevel == 3)) {
                power = magicPower / 2 + magicBonus;
            } else if (player.skillActive) {
                power = magicPower / 2 + weaponBonus;
            }
            // A critical multiplies power by 1.5 and sets the soldier's shockFlag. Plain and spell
            // hits charge energy by 3 on a critical and by 1 otherwise; skills charge none.
            if (roll <= critChance) {
                soldiers[index].shockFlag = true;
                power = power * 150 / 100;
                if (!player.skillActive) {
                    GameState.changeEnergy(3);
                }
            } else if (!player.skillActive) {
                GameState.changeEnergy(1);
            }
            // Damage is power with a jitter of up to 20 percent either way, minus the soldier's
            // defense and floored at 0. Power 120 against defense 30 gives 90 when the jitter is
            // 0.
            int damage = power + Trig.scaleProportion(Trig.randomInRange(-20, 20), 100, power);
            soldiers[index].damageTaken = damage - soldiers[index].defense;
            if (soldiers[index].damageTaken < 0) {
                soldiers[index].damageTaken = 0;
            }
            soldiers[index].damageVisible = true;
            if (!soldiers[index].shockFlag) {
                soldiers[index].numberDirection = (byte) Trig.randomInRange(0, 1);
            } else {
                soldiers[index].numberDirection = soldiers[index].moveStandIdle;
            }
            if (soldiers[index].damageTaken <= 0) {
                soldiers[index].damageTaken = 0;
            }
            soldiers[index].life -= soldiers[index].damageTaken;
            // Skill 0 knocks the soldier down once the player's animation frame reaches 13.
            if (player.skillActive && player.skillId == 0 && player.frame >= 13 && !soldiers[index].knockedDown) {
                knockDownSoldier(index, false);
            }
            // Below combo stage 3 the soldier is pushed away from the player by its knockback, or
            // by 1 px during a cast. From stage 3 on it is knocked down instead.
            if (player.getComboStage() < 3) {
                int push = soldiers[index].knockback;
                if (player.casting) {
                    push = 1;
                }
                if (player.posX < soldiers[index].fBaseX - scrollX) {
                    soldiers[index].fBaseX += push;
                } else {
                    soldiers[index].fBaseX -= push;
                }
            } else if (!soldiers[index].knockedDown) {
                knockDownSoldier(index, false);
            }
            // Any hit that brings life to 0 knocks the soldier down, so the death check in
            // updateEnemies waits while knockedDown is set.
            if (soldiers[index].life <= 0 && !soldiers[index].knockedDown) {
                knockDownSoldier(index, false);
            }
            if (soldiers[index].life <= 0 && soldiers[index].kind == 3 && !bossDefeated) {
                spawnMoney(soldiers[index].pay);
                expEarned += soldiers[index].exp;
                skillPointsEarned += soldiers[index].skillPoints;
                killCount++;
                bossDefeated = true;
            }
            // The hit spark is pinned at the soldier's screen position at the moment of the hit.
            soldiers[index].shock = true;
            if (player.posX > soldiers[index].fBaseX - scrollX) {
                soldiers[index].hitEffectDirection = 1;
            } else {
                soldiers[index].hitEffectDirection = 0;
            }
            soldiers[index].hitEffectFrame = 0;
            soldiers[index].shockDelay = 0;
            soldiers[index].screenX = soldiers[index].fBaseX - scrollX + shakeX;
            soldiers[index].screenY = soldiers[index].posY
                    - enemyImages[soldiers[index].imageRow][soldiers[index].currentFrame()].getHeight() / 2;
            soldiers[index].spawnDamageNumber(soldiers[index].damageTaken, scrollX);
        }
    }

    //击杀任务计数
    private void updateQuestKill(int index) {
        // Counts a kill toward the quests; spawnDeathParticles calls it once per death. Only class
        // ids of 1000 or more count, only rows in state 1 advance, and the side quest also needs a
        // quest id other than -1. Reaching the goal clamps progress and sets state 2, which stops
        // counting: with goal 5, progress 4 becomes 5 and the state becomes 2.
        if (checkKey7 != SplashCanvas.keyTable[7]) {
            return;
        }
        if (soldiers[index].classId >= 1000) {
            for (int n = 0; n < GameState.questStates.length; n++) {
                if (GameState.questStates[n][1] == 1
                        && (n == 0 && GameState.questStates[n][1] != 0 || n == 1 && GameState.questStates[n][0] != -1)
                        && GameState.questStates[n][2] == soldiers[index].classId) {
                    GameState.questStates[n][3]++;
                    if (GameState.questStates[n][3] >= GameState.questStates[n][4]) {
                        GameState.questStates[n][3] = GameState.questStates[n][4];
                        GameState.questStates[n][1] = 2;
                    }
                }
            }
        }
    }

    //击倒敌人
    private void knockDownSoldier(int index, boolean keepFacing) {
        // Starts a knockdown. Unless keepFacing is set, the soldier turns to face the player, with
        // fFace 1 when the player is to its right on screen. It sets knockedDown and rising, plus
        // slide and fall speeds of 15 for the soldier's own update to use.
        if (checkKey2 != SplashCanvas.keyTable[2]) {
            return;
        }
        if (!keepFacing) {
            if (player.posX > soldiers[index].fBaseX - scrollX) {
                soldiers[index].fFace = 1;
            } else {
                soldiers[index].fFace = 0;
            }
        }
        soldiers[index].knockedDown = true;
        soldiers[index].slideSpeed = 15;
        soldiers[index].fallSpeed = 15;
        soldiers[index].rising = true;
    }

    //死亡粒子
    private void spawnDeathParticles(int index) {
        // Runs once per death from updateEnemies. It advances the quest kills and fills every
        // empty particle slot with a dot at angle 270. drawParticles frees the slots, so a
        // soldier's particles are refilled only after earlier ones have faded.
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        if (soldiers[index].dead) {
            updateQuestKill(index);
            for (int n = 0; n < soldiers[index].particles.length; n++) {
                if (soldiers[index].particles[n] == null) {
                    soldiers[index].particles[n] = new Particle();
                    soldiers[index].particles[n].x = Trig.randomInRange(soldiers[index].fBaseX
                            - enemyImages[soldiers[index].imageRow][soldiers[index].currentFrame()].getWidth() / 2,
                            enemyImages[soldiers[index].imageRow][soldiers[index].currentFrame()].getWidth());
                    soldiers[index].particles[n].y = soldiers[index].posY;
                    soldiers[index].particles[n].angle = 270;
                    soldiers[index].particles[n].distance = Trig.randomInRange(0, 5);
                    soldiers[index].particles[n].size = Trig.randomInRange(1, 5);
                    soldiers[index].particles[n].speed = Trig.randomInRange(1, 2);
                    soldiers[index].particles[n].tick = 0;
                    soldiers[index].particles[n].shrinkDelay = 5;
                }
            }
        }
    }

    //绘制敌人
    private void drawEnemy(Graphics g, int index) {
        // Draws one soldier in its current state: shadow, aura for kind 3, a body frame chosen by
        // stat, shots, the hit spark and damage numbers, then updates its boxes. Screen x is
        // fBaseX - scrollX + shakeX, and frames are bottom-aligned at posY. fFace 0 draws plain
        // images and fFace 1 transformed ones.
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        if (soldiers[index].alive) {
            Image[] frames = enemyImages[soldiers[index].imageRow];
            if (soldiers[index].kind == 3) {
                // The odd aura image goes under the soldier here; the even one is drawn over it at
                // the end.
                g.drawImage(magicLightImages[soldiers[index].auraIndex * 2 + 1], soldiers[index].fBaseX - scrollX
                        - magicLightImages[soldiers[index].auraIndex * 2 + 1].getWidth() / 2 + shakeX,
                        soldiers[index].posY - magicLightImages[soldiers[index].auraIndex * 2 + 1].getHeight() + 10
                                + shakeY, 20);
            }
            g.drawImage(shadowImage, soldiers[index].fBaseX - scrollX - shadowImage.getWidth() / 2,
                    soldiers[index].posY - shadowImage.getHeight() / 2, 20);
            // A kind-3 soldier in stat 4 leaves two trailing copies of the next frame, 20 and 10
            // px behind it.
            if (soldiers[index].stat == 4) {
                if (soldiers[index].fFace == 0) {
                    if (soldiers[index].kind == 3) {
                        g.drawImage(frames[soldiers[index].currentFrame() + 1], soldiers[index].fBaseX + 20 - scrollX
                                + shakeX - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY - frames[soldiers[index].currentFrame()].getHeight() + shakeY, 20);
                        g.drawImage(frames[soldiers[index].currentFrame() + 1], soldiers[index].fBaseX + 10 - scrollX
                                + shakeX - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY - frames[soldiers[index].currentFrame()].getHeight() + shakeY, 20);
                    }
                    g.drawImage(frames[soldiers[index].currentFrame()], soldiers[index].fBaseX - scrollX + shakeX
                            - frames[soldiers[index].currentFrame()].getWidth() / 2,
                            soldiers[index].posY - frames[soldiers[index].currentFrame()].getHeight() + shakeY, 20);
                } else {
                    if (soldiers[index].kind == 3) {
                        TransformedImageDrawer.drawTransformed(g, frames[soldiers[index].currentFrame() + 1],
                                soldiers[index].fBaseX - 20 - scrollX + shakeX
                                        - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY - frames[soldiers[index].currentFrame()].getHeight() + shakeY, 20, 1);
                        TransformedImageDrawer.drawTransformed(g, frames[soldiers[index].currentFrame() + 1],
                                soldiers[index].fBaseX - 10 - scrollX + shakeX
                                        - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY - frames[soldiers[index].currentFrame()].getHeight() + shakeY, 20, 1);
                    }
                    TransformedImageDrawer.drawTransformed(g, frames[soldiers[index].currentFrame()],
                            soldiers[index].fBaseX - scrollX + shakeX - frames[soldiers[index].currentFrame()].getWidth() / 2,
                            soldiers[index].posY - frames[soldiers[index].currentFrame()].getHeight() + shakeY, 20, 1);
                }
            }
            // Dying soldiers blink, showing 2 of every 4 deathTimer ticks. They are drawn lower by
            // 8 px for kind 3 and 10 px for kinds 2 and 4, and they shed particles.
            if (soldiers[index].stat == 5) {
                int drop = 0;
                if (soldiers[index].kind == 3) {
                    drop = 8;
                }
                if (soldiers[index].kind != 2) {
                    if (soldiers[index].kind == 4) {
                        drop = 10;
                    }
                } else {
                    drop = 10;
                }
                if (soldiers[index].deathTimer % 4 < 2) {
                    if (soldiers[index].fFace == 0) {
                        g.drawImage(frames[soldiers[index].currentFrame()], soldiers[index].fBaseX - scrollX + shakeX
                                - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY + drop - frames[soldiers[index].currentFrame()].getHeight() + shakeY,
                                20);
                    } else {
                        TransformedImageDrawer.drawTransformed(g, frames[soldiers[index].currentFrame()],
                                soldiers[index].fBaseX - scrollX + shakeX
                                        - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY + drop - frames[soldiers[index].currentFrame()].getHeight() + shakeY,
                                20, 1);
                    }
                }
                drawParticles(g, index);
            }
            // Live soldiers, and knocked-down ones even at 0 life, are drawn according to their
            // stat.
            if (!soldiers[index].dead && soldiers[index].life > 0 || soldiers[index].knockedDown) {
                if (soldiers[index].stat == 0) {
                    if (soldiers[index].fFace == 0) {
                        g.drawImage(frames[soldiers[index].currentFrame()], soldiers[index].fBaseX - scrollX + shakeX
                                - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY - frames[soldiers[index].currentFrame()].getHeight() + shakeY, 20);
                    } else {
                        TransformedImageDrawer.drawTransformed(g, frames[soldiers[index].currentFrame()],
                                soldiers[index].fBaseX - scrollX + shakeX
                                        - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY - frames[soldiers[index].currentFrame()].getHeight() + shakeY, 20, 1);
                    }
                }
                if (soldiers[index].stat == 1 || soldiers[index].stat == 2) {
                    int shot = soldiers[index].projectileFrame() + soldiers[index].skillFrame;
                    //远程攻击飞行物
                    if (soldiers[index].shotReady) {
                        // The shot's attack box is filled while drawing, so updateEnemies tests
                        // the drawn position. The shot moves by shotSpeed, which grows by 1 each
                        // frame, so it accelerates.
                        soldiers[index].attackBox[1] = soldiers[index].projectileY - soldiers[index].bodyHeight / 2 - 20
                                - frames[shot].getHeight() - frames[shot].getHeight() / 2 + shakeY + 25;
                        soldiers[index].attackBox[2] = frames[shot].getWidth();
                        soldiers[index].attackBox[3] = frames[shot].getHeight();
                        if (soldiers[index].shotDir == 0) {
                            soldiers[index].attackBox[0] = soldiers[index].projectileX - scrollX + shakeX
                                    - frames[shot].getWidth() / 2 - frames[shot].getWidth();
                            g.drawImage(frames[shot], soldiers[index].projectileX - scrollX + shakeX
                                    - frames[shot].getWidth() / 2, soldiers[index].projectileY
                                    - soldiers[index].bodyHeight / 2 - 20 - frames[shot].getHeight() / 2 + shakeY + 25, 40);
                            soldiers[index].projectileX = soldiers[index].projectileX - soldiers[index].shotSpeed;
                        } else {
                            soldiers[index].attackBox[0] = soldiers[index].projectileX - scrollX + shakeX
                                    + frames[shot].getWidth() / 2;
                            TransformedImageDrawer.drawTransformed(g, frames[shot], soldiers[index].projectileX - scrollX
                                    + shakeX + frames[shot].getWidth() / 2, soldiers[index].projectileY
                                    - soldiers[index].bodyHeight / 2 - 20 - frames[shot].getHeight() / 2 + shakeY + 25,
                                    36, 1);
                            soldiers[index].projectileX = soldiers[index].projectileX + soldiers[index].shotSpeed;
                        }
                        soldiers[index].shotSpeed++;
                    }
                    // Attack poses are currentFrame plus atkCount. Kind 3 also draws its skill
                    // effect, which type 5 slides outward by skillStep.
                    if (soldiers[index].atking) {
                        int pose = soldiers[index].currentFrame() + soldiers[index].atkCount;
                        if (soldiers[index].fFace == 0) {
                            g.drawImage(frames[pose], soldiers[index].fBaseX - scrollX + shakeX - frames[pose].getWidth() / 2,
                                    soldiers[index].posY - frames[pose].getHeight() + shakeY, 20);
                            if (soldiers[index].skillPlaying && soldiers[index].kind == 3) {
                                if (soldiers[index].type == 5) {
                                    g.drawImage(frames[shot], soldiers[index].fBaseX - 30 - soldiers[index].skillStep
                                            - scrollX + shakeX - frames[shot].getWidth() / 2, soldiers[index].posY
                                            - frames[soldiers[index].projectileFrame() + 1].getHeight() + shakeY, 24);
                                } else {
                                    g.drawImage(frames[shot], soldiers[index].fBaseX - scrollX + shakeX
                                            - frames[shot].getWidth() / 2, soldiers[index].posY
                                            - frames[shot].getHeight() / 2 + shakeY + 25, 40);
                                }
                            }
                        } else {
                            TransformedImageDrawer.drawTransformed(g, frames[pose], soldiers[index].fBaseX - scrollX
                                    + shakeX - frames[pose].getWidth() / 2,
                                    soldiers[index].posY - frames[pose].getHeight() + shakeY, 20, 1);
                            if (soldiers[index].skillPlaying && soldiers[index].kind == 3) {
                                if (soldiers[index].type != 5) {
                                    TransformedImageDrawer.drawTransformed(g, frames[shot], soldiers[index].fBaseX - scrollX
                                            + shakeX + frames[shot].getWidth() / 2, soldiers[index].posY
                                            - frames[shot].getHeight() / 2 + shakeY + 25, 36, 1);
                                } else {
                                    TransformedImageDrawer.drawTransformed(g, frames[shot], soldiers[index].fBaseX + 30
                                            + soldiers[index].skillStep - scrollX + shakeX
                                            + frames[shot].getWidth() / 2, soldiers[index].posY
                                            - frames[soldiers[index].projectileFrame() + 1].getHeight() + shakeY, 20, 1);
                                }
                            }
                        }
                    } else {
                        // Walking maps the animation step to a frame index through fFrames.
                        int walk = soldiers[index].fFrames[soldiers[index].currentFrame() + soldiers[index].fIndex];
                        if (soldiers[index].fFace == 0) {
                            g.drawImage(frames[walk], soldiers[index].fBaseX - scrollX + shakeX - frames[walk].getWidth() / 2,
                                    soldiers[index].posY - frames[walk].getHeight() + shakeY, 20);
                        } else {
                            TransformedImageDrawer.drawTransformed(g, frames[walk], soldiers[index].fBaseX - scrollX
                                    + shakeX - frames[walk].getWidth() / 2,
                                    soldiers[index].posY - frames[walk].getHeight() + shakeY, 20, 1);
                        }
                    }
                }
                // Reeling soldiers are offset by hurtFrame on x and by recoilY plus vY on y. They
                // drop 8 px for kind 3, and 10 px for kinds 2 and 4 when knocked down.
                if (soldiers[index].stat == 3) {
                    int drop = 0;
                    if (soldiers[index].kind == 3) {
                        drop = 8;
                    }
                    if ((soldiers[index].kind == 2 || soldiers[index].kind == 4) && soldiers[index].knockedDown) {
                        drop = 10;
                    }
                    if (soldiers[index].fFace == 0) {
                        g.drawImage(frames[soldiers[index].currentFrame()], soldiers[index].fBaseX + soldiers[index].hurtFrame
                                - scrollX + shakeX - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY + drop + soldiers[index].recoilY
                                        - frames[soldiers[index].currentFrame()].getHeight() + soldiers[index].vY
                                        + shakeY, 20);
                    } else {
                        TransformedImageDrawer.drawTransformed(g, frames[soldiers[index].currentFrame()],
                                soldiers[index].fBaseX + soldiers[index].hurtFrame - scrollX + shakeX
                                        - frames[soldiers[index].currentFrame()].getWidth() / 2,
                                soldiers[index].posY + drop + soldiers[index].recoilY
                                        - frames[soldiers[index].currentFrame()].getHeight() + soldiers[index].vY
                                        + shakeY, 20, 1);
                    }
                }
            }
            if (soldiers[index].shock) {
                // The spark uses the screenX and screenY stored by hitMonster and is drawn
                // transformed when hitEffectDirection is 1.
                if (soldiers[index].hitEffectDirection == 0) {
                    g.drawImage(hitEffectImages[soldiers[index].hitEffectFrame], soldiers[index].screenX
                            - hitEffectImages[soldiers[index].hitEffectFrame].getWidth() / 2, soldiers[index].screenY
                            - hitEffectImages[soldiers[index].hitEffectFrame].getHeight() / 2, 20);
                } else if (soldiers[index].hitEffectDirection == 1) {
                    TransformedImageDrawer.drawTransformed(g, hitEffectImages[soldiers[index].hitEffectFrame],
                            soldiers[index].screenX - hitEffectImages[soldiers[index].hitEffectFrame].getWidth() / 2,
                            soldiers[index].screenY - hitEffectImages[soldiers[index].hitEffectFrame].getHeight() / 2,
                            20, 1);
                }
            }
            //伤害数字飞出
            if (soldiers[index].damageVisible) {
                // Numbers drift sideways by half their speed and rise by their speed. Speed falls
                // by 8 per frame and, once it reaches 0, the number holds for 9 frames. Numbers
                // with a direction other than 0 or 1 rise straight up using numberImages[2].
                for (int n = 0; n < soldiers[index].skillSprites.length; n++) {
                    if (soldiers[index].skillSprites[n].active || soldiers[index].skillSprites[n].lingering) {
                        int digits = 0;
                        if (soldiers[index].skillSprites[n].direction == 0) {
                            soldiers[index].skillSprites[n].x -= soldiers[index].skillSprites[n].speed / 2;
                        } else if (soldiers[index].skillSprites[n].direction == 1) {
                            soldiers[index].skillSprites[n].x += soldiers[index].skillSprites[n].speed / 2;
                        } else {
                            digits = 2;
                        }
                        soldiers[index].skillSprites[n].y -= soldiers[index].skillSprites[n].speed;
                        UiDrawer.drawImageString(g, numberImages[digits], soldiers[index].skillSprites[n].x - scrollX,
                                soldiers[index].skillSprites[n].y, numberImages[digits].getWidth() / 10,
                                numberImages[digits].getWidth(), String.valueOf(soldiers[index].skillSprites[n].value));
                        if (!paused) {
                            soldiers[index].skillSprites[n].speed -= 8;
                            if (soldiers[index].skillSprites[n].speed <= 0) {
                                soldiers[index].skillSprites[n].holdTick++;
                                soldiers[index].skillSprites[n].speed = 0;
                                if (soldiers[index].skillSprites[n].holdTick > 8) {
                                    soldiers[index].skillSprites[n].active = false;
                                    soldiers[index].skillSprites[n].lingering = false;
                                }
                            }
                        }
                    }
                }
                // damageVisible clears once no sprite is active or lingering; the loop stops at
                // the first busy one.
                for (int n = 0; n < soldiers[index].skillSprites.length
                        && (!soldiers[index].skillSprites[n].active && !soldiers[index].skillSprites[n].lingering); n++) {
                    if (n == soldiers[index].skillSprites.length - 1) {
                        soldiers[index].damageVisible = false;
                    }
                }
            }
            if (soldiers[index].kind == 3) {
                g.drawImage(magicLightImages[soldiers[index].auraIndex * 2], soldiers[index].fBaseX - scrollX
                        - magicLightImages[soldiers[index].auraIndex * 2].getWidth() / 2 + shakeX,
                        soldiers[index].posY - magicLightImages[soldiers[index].auraIndex * 2].getHeight() + 10 + shakeY,
                        20);
            }
            // Boxes are updated after drawing, from the frame just shown, for the hit tests in
            // updateEnemies.
            updateEnemyBoxes(index);
        }
    }

    //掉落金钱
    private void spawnMoney(int amount) {
        // The gold is added to GameState even when all three popup slots are busy and no label is
        // shown.
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        GameState.addGold(amount);
        for (int n = 0; n < moneyPopups.length; n++) {
            if (!moneyPopups[n].active) {
                moneyPopups[n].active = true;
                moneyPopups[n].amount = amount;
                moneyPopups[n].y = player.posY - player.bodyHeight;
                moneyPopups[n].speed = 20;
                moneyPopups[n].holdTick = 0;
                return;
            }
        }
    }

    //按敌人类型与动作更新受击框和攻击框
    private void updateEnemyBoxes(int index) {
        // Sets the soldier's hurt box and, during attacks, its attack box from the current frame,
        // as {x, y, width, height} in screen coordinates including scroll and shake. The trims per
        // kind fit each sprite set. An attack box exists only on certain attack steps, and kind
        // 1's comes from its shot in drawEnemy.
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return;
        }
        // The attack box is cleared whenever the soldier is not attacking, so no box from an
        // earlier attack remains.
        if (!soldiers[index].atking) {
            soldiers[index].attackBox[0] = 0;
            soldiers[index].attackBox[1] = 0;
            soldiers[index].attackBox[2] = 0;
            soldiers[index].attackBox[3] = 0;
        }
        Image[] frames = enemyImages[soldiers[index].imageRow];
        int current = soldiers[index].currentFrame();
        int left = soldiers[index].fBaseX - scrollX + shakeX;
        switch (soldiers[index].stat) {
            case 0:
            case 1:
            case 2:
                if (soldiers[index].atking) {
                    int pose = current + soldiers[index].atkCount;
                    switch (soldiers[index].kind) {
                        case 0:
                            soldiers[index].hurtBox[0] = left - frames[pose].getWidth() / 2 + 20;
                            soldiers[index].hurtBox[1] = soldiers[index].posY - frames[pose].getHeight() + shakeY;
                            soldiers[index].hurtBox[2] = frames[pose].getWidth() - 20;
                            soldiers[index].hurtBox[3] = frames[pose].getHeight();
                            if (soldiers[index].atkCount == 2) {
                                // Kind 0 hits on atkCount 2 with a 55 by 82 box on its facing
                                // side. With left 100 and an 80 px frame, the box spans 60 to 115
                                // for fFace 0 and 85 to 140 for fFace 1.
                                soldiers[index].attackBox[0] = left - frames[pose].getWidth() / 2;
                                soldiers[index].attackBox[1] = soldiers[index].posY - frames[pose].getHeight() + shakeY;
                                soldiers[index].attackBox[2] = 55;
                                soldiers[index].attackBox[3] = 82;
                                if (soldiers[index].fFace == 1) {
                                    soldiers[index].attackBox[0] = left + frames[current].getWidth() / 2 - 55;
                                }
                            }
                            return;
                        case 1:
                            soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2;
                            soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY + 20;
                            soldiers[index].hurtBox[2] = frames[current].getWidth() - 10;
                            soldiers[index].hurtBox[3] = frames[current].getHeight() - 20;
                            if (soldiers[index].fFace == 0) {
                                soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2 + 10;
                                soldiers[index].hurtBox[2] = frames[current].getWidth() - 10;
                            }
                            return;
                        case 2:
                            soldiers[index].hurtBox[0] = left - frames[pose].getWidth() / 2 + 20;
                            if (soldiers[index].fFace == 1) {
                                soldiers[index].hurtBox[0] = left - frames[pose].getWidth() / 2 + 40;
                            }
                            soldiers[index].hurtBox[1] = soldiers[index].posY - frames[pose].getHeight() + shakeY;
                            soldiers[index].hurtBox[2] = frames[pose].getWidth() - 60;
                            soldiers[index].hurtBox[3] = frames[pose].getHeight();
                            if (soldiers[index].atkCount == 1) {
                                soldiers[index].attackBox[0] = left - frames[pose].getWidth() / 2;
                                soldiers[index].attackBox[1] = soldiers[index].posY - frames[pose].getHeight() + shakeY + 22;
                                soldiers[index].attackBox[2] = 50;
                                soldiers[index].attackBox[3] = 6;
                                if (soldiers[index].fFace == 1) {
                                    soldiers[index].attackBox[0] = left + frames[current].getWidth() / 2 - 25;
                                }
                            }
                            return;
                        // Kind 3 hits up close on atkCount 1 and with its skill effect on atkCount
                        // 2; type 5 reaches 20 px further in both.
                        case 3: {
                            if (soldiers[index].type != 5) {
                                soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2;
                                soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY + 40;
                                soldiers[index].hurtBox[2] = frames[current].getWidth();
                                soldiers[index].hurtBox[3] = frames[current].getHeight() - 40;
                                if (soldiers[index].fFace == 0) {
                                    soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2;
                                }
                            }
                            if (soldiers[index].type == 5) {
                                soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2;
                                soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY;
                                soldiers[index].hurtBox[2] = frames[current].getWidth();
                                soldiers[index].hurtBox[3] = frames[current].getHeight();
                            }
                            int reach = 0;
                            if (soldiers[index].type == 5) {
                                reach = 20;
                            }
                            if (soldiers[index].atkCount == 1) {
                                soldiers[index].attackBox[0] = soldiers[index].fBaseX + reach - scrollX + shakeX
                                        + frames[current].getWidth() / 2 - 170;
                                soldiers[index].attackBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY + 55;
                                soldiers[index].attackBox[2] = 40;
                                soldiers[index].attackBox[3] = 30;
                                if (soldiers[index].fFace == 0) {
                                    soldiers[index].attackBox[0] = soldiers[index].fBaseX - reach - scrollX + shakeX
                                            + frames[current].getWidth() / 2 + 20;
                                }
                                return;
                            }
                            if (soldiers[index].atkCount == 2) {
                                int shot = soldiers[index].projectileFrame() + soldiers[index].skillFrame;
                                soldiers[index].attackBox[0] = soldiers[index].fBaseX + reach - scrollX + shakeX
                                        + frames[shot].getWidth() / 2;
                                soldiers[index].attackBox[1] = soldiers[index].posY - frames[shot].getHeight()
                                        - frames[shot].getHeight() / 2 + shakeY + 25;
                                soldiers[index].attackBox[2] = frames[shot].getWidth();
                                soldiers[index].attackBox[3] = frames[shot].getHeight();
                                if (soldiers[index].fFace == 0) {
                                    soldiers[index].attackBox[0] = soldiers[index].fBaseX - reach - scrollX + shakeX
                                            - frames[shot].getWidth() - frames[shot].getWidth() / 2;
                                }
                            }
                            return;
                        }
                        case 4:
                            soldiers[index].hurtBox[0] = left - frames[pose].getWidth() / 2 + 30;
                            soldiers[index].hurtBox[1] = soldiers[index].posY - frames[pose].getHeight() + shakeY;
                            soldiers[index].hurtBox[2] = frames[pose].getWidth() - 60;
                            soldiers[index].hurtBox[3] = frames[pose].getHeight();
                            if (soldiers[index].atkCount == 1) {
                                soldiers[index].attackBox[0] = left - frames[pose].getWidth() / 2;
                                soldiers[index].attackBox[1] = soldiers[index].posY - frames[pose].getHeight() + shakeY;
                                soldiers[index].attackBox[2] = 36;
                                soldiers[index].attackBox[3] = 18;
                                if (soldiers[index].fFace == 1) {
                                    soldiers[index].attackBox[0] = left + frames[current].getWidth() / 2 - 36;
                                }
                            }
                            return;
                        default:
                            return;
                    }
                }
                if (soldiers[index].kind == 0) {
                    soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2 + 40;
                    soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY;
                    soldiers[index].hurtBox[2] = frames[current].getWidth() - 70;
                    soldiers[index].hurtBox[3] = frames[current].getHeight();
                    return;
                }
                if (soldiers[index].kind == 3) {
                    if (soldiers[index].type != 5) {
                        soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2;
                        soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY + 20;
                        soldiers[index].hurtBox[2] = frames[current].getWidth() - 30;
                        soldiers[index].hurtBox[3] = frames[current].getHeight() - 20;
                        if (soldiers[index].fFace == 0) {
                            soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2 + 30;
                            soldiers[index].hurtBox[2] = frames[current].getWidth() - 30;
                        }
                        return;
                    }
                    if (soldiers[index].type == 5) {
                        soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2 + 60;
                        soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY;
                        if (soldiers[index].fFace == 0) {
                            soldiers[index].hurtBox[2] = frames[current].getWidth() - 90;
                        } else {
                            soldiers[index].hurtBox[2] = frames[current].getWidth() - 120;
                        }
                        soldiers[index].hurtBox[3] = frames[current].getHeight();
                    }
                    return;
                }
                if (soldiers[index].kind != 1 && soldiers[index].kind != 2 && soldiers[index].kind != 4) {
                    return;
                }
                soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2;
                soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY + 20;
                if (soldiers[index].kind == 1) {
                    soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY;
                }
                soldiers[index].hurtBox[2] = frames[current].getWidth() - 10;
                if (soldiers[index].kind == 1) {
                    soldiers[index].hurtBox[3] = frames[current].getHeight();
                } else if (soldiers[index].kind == 2 || soldiers[index].kind == 4) {
                    soldiers[index].hurtBox[3] = frames[current].getHeight() - 20;
                }
                if (soldiers[index].fFace == 0) {
                    soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2 + 10;
                    soldiers[index].hurtBox[2] = frames[current].getWidth() - 10;
                }
                return;
            case 3:
                if (soldiers[index].kind == 0) {
                    soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2;
                    soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY + 40;
                    soldiers[index].hurtBox[2] = frames[current].getWidth() - 40;
                    soldiers[index].hurtBox[3] = frames[current].getHeight() - 40;
                    if (soldiers[index].fFace == 0) {
                        soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2 + 20;
                        soldiers[index].hurtBox[2] = frames[current].getWidth() - 60;
                    }
                    return;
                }
                if (soldiers[index].kind == 3) {
                    soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2;
                    soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY;
                    soldiers[index].hurtBox[2] = frames[current].getWidth() - 40;
                    soldiers[index].hurtBox[3] = frames[current].getHeight();
                    if (soldiers[index].fFace == 0) {
                        soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2 + 40;
                    }
                    return;
                }
                if (soldiers[index].kind != 1 && soldiers[index].kind != 2 && soldiers[index].kind != 4) {
                    return;
                }
                soldiers[index].hurtBox[0] = left - frames[current].getWidth() / 2 + 10;
                soldiers[index].hurtBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY - 5;
                soldiers[index].hurtBox[2] = frames[current].getWidth() - 10;
                soldiers[index].hurtBox[3] = frames[current].getHeight();
                return;
            // In stat 4, types 3, 5 and 10 have their hurt box zeroed, while a 62 by 120 attack
            // box covers their facing side.
            case 4:
                switch (soldiers[index].type) {
                    case 3:
                    case 5:
                    case 10:
                        soldiers[index].hurtBox[0] = 0;
                        soldiers[index].hurtBox[1] = 0;
                        soldiers[index].hurtBox[2] = 0;
                        soldiers[index].hurtBox[3] = 0;
                        soldiers[index].attackBox[0] = left - frames[current].getWidth() / 2;
                        soldiers[index].attackBox[1] = soldiers[index].posY - frames[current].getHeight() + shakeY;
                        soldiers[index].attackBox[2] = 62;
                        soldiers[index].attackBox[3] = 120;
                        if (soldiers[index].fFace == 1) {
                            soldiers[index].attackBox[0] = left + frames[current].getWidth() / 2 - 62;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                return;
        }
    }

    //战斗UI
    private void drawHUD(Graphics g) {
        // Draws the HUD: the black strip at the bottom, the enemy bar, the status frame, the three
        // bars and the energy level clipped to computed widths, the skill bar, the timer and the
        // opening taunt.
        if (checkKey3 != SplashCanvas.keyTable[3]) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, GameCanvas.screenHeight - 60, GameCanvas.screenWidth, 60);
        if (showEnemyBar) {
            drawEnemyBar(g, 10, uiImage.getHeight());
        }
        g.drawImage(uiImage, 0, 0, 20);
        // Health width is health's share of the bar image. The magic bar loses a third per use, so
        // with a 90 px image one use leaves 60 px and three leave 0.
        hudBarWidths[0] = Trig.scaleProportion(GameState.getHealth(), GameState.getMaxHealth(), hudBarImages[0].getWidth());
        hudBarWidths[1] = hudBarImages[1].getWidth() - player.magicUses * hudBarImages[1].getWidth() / 3;
        // Energy is split into segments one energy image wide, and drawLoading sets the maximum to
        // four segments. With a 60 px image and 150 energy, energyLevel is 2 and the bar shows the
        // remaining 30, half full, while the level bar shows two thirds.
        int energy = GameState.getEnergy();
        energyLevel = energy / hudBarImages[2].getWidth();
        if (energyLevel <= 3 && energy > hudBarImages[2].getWidth()) {
            energy -= energyLevel * hudBarImages[2].getWidth();
        }
        if (energyLevel > 3 && energyLevel * hudBarImages[2].getWidth() - energy > hudBarImages[2].getWidth()) {
            energy = hudBarImages[2].getWidth();
        }
        int[] glowFrames = {2, 4, 5, 4};
        // The glow starts when total energy is more than one segment's width minus 30. It then
        // steps through glowFrames every fourth frame.
        if (GameState.getEnergy() > hudBarImages[2].getWidth() - 30) {
            player.energyFull = true;
        } else {
            player.energyFull = false;
            energyAnimFrame = 0;
            energyAnimTick = 0;
        }
        if (player.energyFull) {
            if (energyAnimTick > 2) {
                energyAnimFrame++;
                if (energyAnimFrame > glowFrames.length - 1) {
                    energyAnimFrame = 0;
                }
                energyAnimTick = 0;
            } else {
                energyAnimTick++;
            }
        }
        hudBarWidths[2] = Trig.scaleProportion(energy, hudBarImages[2].getWidth(), hudBarImages[2].getWidth());
        hudBarWidths[3] = energyLevel * hudBarImages[3].getWidth() / 3;
        // Each bar is drawn through a clip of its computed width, so only the filled part of the
        // image shows.
        for (int n = 0; n < hudBarPositions.length - 2; n++) {
            g.setClip(hudBarPositions[n][0], hudBarPositions[n][1], hudBarWidths[n], hudBarImages[n].getHeight());
            if (n == 2) {
                g.drawImage(hudBarImages[glowFrames[energyAnimFrame]], hudBarPositions[n][0], hudBarPositions[n][1], 20);
            } else {
                g.drawImage(hudBarImages[n], hudBarPositions[n][0], hudBarPositions[n][1], 20);
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Anchor 36 is BOTTOM | LEFT, which pins the skill bar to the screen bottom.
        g.drawImage(skillBarImage, 0, GameCanvas.screenHeight, 36);
        drawSkillIcons(g);
        drawTimer(g);
        // The taunt line is picked once and typed out while the player is in script mode.
        // tauntPending clears once the player is pinned left and out of script mode, which also
        // frees the pause key in onKey.
        if (player.scriptMode && tauntPending) {
            if (!tauntChosen) {
                tauntIndex = Trig.randomInRange(0, tauntLines.length - 1);
                tauntChosen = true;
                UiDrawer.resetTypewriter();
            }
            drawTaunt(g);
        }
        if (player.pinnedLeft && tauntPending && !player.scriptMode) {
            tauntPending = false;
        }
    }

    //开场喊话
    private void drawTaunt(Graphics g) {
        // Draws the taunt box over the skill bar, with a 31 by 32 region from the top-left of
        // uiImage and the chosen line typed out beside it.
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, GameCanvas.screenHeight - skillBarImage.getHeight() - tauntOffset, GameCanvas.screenWidth - 1,
                skillBarImage.getHeight() - 1);
        g.setColor(16777215);
        g.drawRect(0, GameCanvas.screenHeight - skillBarImage.getHeight() - tauntOffset, GameCanvas.screenWidth - 1,
                skillBarImage.getHeight() - 1);
        int textY = GameCanvas.screenHeight - skillBarImage.getHeight() + 20;
        UiDrawer.drawImageClipped(g, uiImage, 5, textY - 10, 31, 32, 0, 0, (byte) 20);
        UiDrawer.drawTypewriterText(g, 40, textY, GameCanvas.screenWidth, skillBarImage.getHeight() - UiDrawer.lineHeight,
                16777215, 0, tauntLines[tauntIndex]);
    }

    //计时器
    private void drawTimer(Graphics g) {
        // Runs the wave clock and the time-up banner. A second passes every 1000 / frameDelay
        // counted frames, which is 20 frames at a 50 ms delay. The clock counts only while the
        // player is pinned left, unpaused, and before boss defeat or victory. At 0 it drains all
        // health and knocks the player down.
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return;
        }
        if (timeUpPending && timeUpShowing) {
            if (timeUpImage == null) {
                timeUpImage = UiDrawer.loadImage("/Battle/timeup.png");
            }
            // The banner slides in from the right by 4 px per frame with anchor 36 and is dropped
            // once it is fully past the left edge; it shows once per wave.
            g.drawImage(timeUpImage, GameCanvas.screenWidth - timeUpX, GameCanvas.screenHeight / 2, 36);
            timeUpX += 4;
            if (GameCanvas.screenWidth - timeUpX < -timeUpImage.getWidth()) {
                timeUpX = 0;
                timeUpShowing = false;
                timeUpPending = false;
                timeUpImage = null;
            }
        }
        // The number is centred by whole digit cells: 99 has two digits and starts one cell left
        // of centre, while 9 starts at the centre.
        UiDrawer.drawImageString(g, comboImages[1],
                GameCanvas.screenWidth / 2 - String.valueOf(timeLeft).length() / 2 * comboImages[1].getWidth() / 10,
                GameCanvas.screenHeight - skillBarImage.getHeight() + 25, comboImages[1].getWidth() / 10,
                comboImages[1].getHeight(), String.valueOf(timeLeft));
        if (player.pinnedLeft && !paused && !bossDefeated && !victory) {
            timerTick++;
        }
        if (timerTick >= 1000L / GameCanvas.frameDelay) {
            timeLeft--;
            if (timeUpPending && !timeUpShowing && timeLeft <= 20) {
                timeUpShowing = true;
            }
            if (timeLeft < 1) {
                timeLeft = 0;
                GameState.changeHealth(-GameState.getMaxHealth());
                if (GameState.getHealth() <= 0 && !player.dying) {
                    player.dying = true;
                    if (player.facing == 0) {
                        player.knockDown(0);
                    } else {
                        player.knockDown(1);
                    }
                }
            }
            timerTick = 0;
        }
    }

    //技能图标与道具
    private void drawSkillIcons(Graphics g) {
        // Draws the item hint with its count, the two skill icons, and the weapon and magic names
        // below them. The count is left out when itemCount is 0.
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return;
        }
        int iconY = GameCanvas.screenHeight - skillBarImage.getHeight() + 41;
        String countText = "";
        if (itemCount != 0) {
            countText = "x" + itemCount;
        }
        UiDrawer.drawShadowString(g, "#键:" + hudLabels[2] + countText, 27, iconY - 31, (byte) 36, 16777215, 0);
        g.drawImage(skillIcons[0], 37, iconY, 20);
        g.drawImage(skillIcons[1], 179, iconY, 20);
        int labelY = GameCanvas.screenHeight - 6;
        UiDrawer.drawShadowString(g, hudLabels[0], 37 + skillIcons[0].getWidth() + 4, labelY, (byte) 36, 16777215, 0);
        UiDrawer.drawShadowString(g, hudLabels[1], 175, labelY, (byte) 40, 16777215, 0);
    }

    //敌人血条
    private void drawEnemyBar(Graphics g, int x, int y) {
        // Draws the last hit soldier's name and HP as stacked layers of 10000 HP, each in its own
        // colour. Below 10000 max HP, the fill is HP over max. From 10000 on, the lower layer is
        // drawn full and the fill shows HP modulo 10000: at 23000 HP, the layer 1 colour fills the
        // bar and the layer 2 colour covers 3000 / 10000 of it. While blinking, the bar shows 2 of
        // every 4 frames and hides after 21.
        if (checkKey5 != SplashCanvas.keyTable[5]) {
            return;
        }
        if (!barBlinking || barBlinking && barBlinkTick % 4 < 2) {
            int maxHp = this.targetMaxHp;
            int fill = Trig.scaleProportion(targetHp, maxHp, GameCanvas.screenWidth / 2 - x - 16);
            if (maxHp >= 10000) {
                fill = Trig.scaleProportion(targetHp % 10000, 10000, GameCanvas.screenWidth / 2 - x - 16);
            }
            if (targetHp <= 0) {
                // A cross beside the bar marks a target at 0 HP.
                g.drawLine(x - 1, y + 4, x - 1 + 16 + 1, y + 4 + 16 + 1);
                g.drawLine(x - 1, y + 4 + 16 + 1, x - 1 + 16 + 1, y + 4);
            }
            g.setColor(16777215);
            g.drawRect(x + 16 + 5 - 1, y + 5 - 1 + 16 - 4, GameCanvas.screenWidth / 2 + 1 - x - 16, 5);
            //每一万血一层颜色
            if (targetHp >= 10000) {
                int lowerLayer;
                if ((lowerLayer = targetHp / 10000 - 1) > hpBarColors.length - 1) {
                    lowerLayer = hpBarColors.length - 1;
                }
                g.setColor(hpBarColors[lowerLayer]);
                g.fillRect(x + 16 + 5, y + 5 + 16 - 4, GameCanvas.screenWidth / 2 - x - 16, 4);
            }
            int layer;
            if ((layer = targetHp / 10000) > hpBarColors.length - 1) {
                layer = hpBarColors.length - 1;
            }
            g.setColor(hpBarColors[layer]);
            g.fillRect(x + 16 + 5, y + 5 + 16 - 4, fill, 4);
            UiDrawer.drawShadowString(g, targetName, x + 16 + 5, y + 5 + 16 - 4, (byte) 36, 16777215, 0);
        }
        if (barBlinking) {
            barBlinkTick++;
            if (barBlinkTick > 20) {
                barBlinkTick = 0;
                barBlinking = false;
                showEnemyBar = false;
            }
        }
    }

    //死亡粒子绘制
    private void drawParticles(Graphics g, int index) {
        // Each particle moves along its angle by a distance that grows by speed each frame. It
        // shrinks by 1 every seventh frame, since tick must pass shrinkDelay 5, and its slot is
        // freed below size 1. Particles are neither drawn nor advanced during the boss-defeat
        // flash.
        if (checkKey7 != SplashCanvas.keyTable[7]) {
            return;
        }
        if (!bossDefeated) {
            for (int n = 0; n < soldiers[index].particles.length; n++) {
                if (soldiers[index].particles[n] != null) {
                    g.setColor(16777215);
                    g.fillArc(soldiers[index].particles[n].x - scrollX - soldiers[index].particles[n].size / 2
                            + (soldiers[index].particles[n].distance * Trig.cos(soldiers[index].particles[n].angle) >> 10),
                            soldiers[index].particles[n].y
                                    + (soldiers[index].particles[n].distance * Trig.sin(soldiers[index].particles[n].angle) >> 10)
                                    - soldiers[index].particles[n].size / 2,
                            soldiers[index].particles[n].size, soldiers[index].particles[n].size, 0, 360);
                    soldiers[index].particles[n].distance += soldiers[index].particles[n].speed;
                    if (soldiers[index].particles[n].tick > soldiers[index].particles[n].shrinkDelay) {
                        soldiers[index].particles[n].size--;
                        soldiers[index].particles[n].tick = 0;
                        if (soldiers[index].particles[n].size < 1) {
                            soldiers[index].particles[n] = null;
                        }
                    } else {
                        soldiers[index].particles[n].tick++;
                    }
                }
            }
        }
    }

    //绘制战斗背景
    private void drawBackground(Graphics g, boolean foreground) {
        // Draws the scene, or, with foreground set, its foreground layer over the entities. The
        // scene pass also keeps scrollX following the player and, after a boss defeat, replaces
        // the scene with a flashing screen.
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return;
        }
        if (foreground) {
            background.paintForeground(g, scrollX, shakeX, shakeY, skillBarImage.getHeight());
            return;
        }
        // scrollX keeps the player's right edge 20 px inside the screen and the left edge
        // scrollMargin inside, and never goes below 0. The player's screen x is anchorX - scrollX.
        if (player.anchorX - scrollX + player.halfWidth >= GameCanvas.screenWidth - 20) {
            // Example: with screen 240, halfWidth 15 and anchorX 230 at scrollX 0, the right edge
            // is at 245, past 220, so scrollX becomes 230 - 240 + 20 + 15 = 25.
            scrollX = player.anchorX - GameCanvas.screenWidth + 20 + player.halfWidth;
        }
        if (player.anchorX - scrollX - player.halfWidth <= scrollMargin) {
            scrollX = player.anchorX - scrollMargin - player.halfWidth;
            if (scrollX < 0) {
                scrollX = 0;
            }
        }
        //击败头目后闪屏并放慢
        if (bossDefeated) {
            // Flashes red and white on alternate frames, starting with red, for 16 frames. For the
            // first nine the frame delay is quadrupled, then the saved delay is restored. After
            // the 16th, bossDefeated clears and victory is set.
            if (flashTick % 2 < 1) {
                g.setColor(16711680);
            } else {
                g.setColor(16777215);
            }
            if (flashTick == 0) {
                savedFrameDelay = GameCanvas.frameDelay;
            }
            flashTick++;
            GameCanvas.frameDelay = flashTick < 10 ? savedFrameDelay * 4L : savedFrameDelay;
            if (flashTick > 15) {
                bossDefeated = false;
                victory = true;
            }
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        background.paintScene(g, scrollX, shakeX, shakeY);
    }

    //玩家受伤数字
    private void drawPlayerDamage(Graphics g) {
        // Moves and draws the numbers for damage the player took. They fly diagonally by their
        // speed, which drops by 3 per frame, and vanish when it reaches 0, with no hold.
        // showHitNumbers clears once no number is active or lingering.
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        if (player.showHitNumbers) {
            for (int n = 0; n < player.projectiles.length; n++) {
                if (player.projectiles[n].active || player.projectiles[n].lingering) {
                    int digits = 1;
                    if (player.projectiles[n].direction == 0) {
                        player.projectiles[n].x -= player.projectiles[n].speed;
                    } else if (player.projectiles[n].direction == 1) {
                        player.projectiles[n].x += player.projectiles[n].speed;
                    } else {
                        digits = 2;
                    }
                    player.projectiles[n].y -= player.projectiles[n].speed;
                    UiDrawer.drawImageString(g, numberImages[digits], player.projectiles[n].x - scrollX,
                            player.projectiles[n].y, numberImages[digits].getWidth() / 10, numberImages[digits].getWidth(),
                            String.valueOf(player.projectiles[n].value));
                    player.projectiles[n].speed -= 3;
                    if (player.projectiles[n].speed <= 0) {
                        player.projectiles[n].speed = 0;
                        player.projectiles[n].active = false;
                        player.projectiles[n].lingering = false;
                    }
                }
            }
            for (int n = 0; n < player.projectiles.length && !player.projectiles[n].active; n++) {
                if (player.projectiles[n].lingering) {
                    return;
                }
                if (n == player.projectiles.length - 1) {
                    player.showHitNumbers = false;
                }
            }
        }
    }

    //绘制玩家
    private void drawPlayer(Graphics g) {
        // Draws the player with auras while casting or shielded, its shadow, the heal and gold
        // labels, and the hit spark it received. It sets gameOver once player.dustDone is true.
        if (checkKey4 != SplashCanvas.keyTable[4]) {
            return;
        }
        if (player != null) {
            if (player.casting || player.shielded) {
                g.drawImage(magicLightImages[player.auraIndex * 2 + 1],
                        player.posX - magicLightImages[player.auraIndex * 2 + 1].getWidth() / 2 + shakeX,
                        player.posY - magicLightImages[player.auraIndex * 2 + 1].getHeight() + 10, 20);
            }
            if (!player.dustDone) {
                g.drawImage(shadowImage, player.posX - shadowImage.getWidth() / 2,
                        player.posY - shadowImage.getHeight() / 2, 20);
            }
            player.draw(g, paused);
            if (showHeal) {
                drawHealAmount(g);
            }
            // Gold labels are drawn here because they follow the player's x.
            drawCoinFloaters(g);
            if (player.casting || player.shielded) {
                g.drawImage(magicLightImages[player.auraIndex * 2],
                        player.posX - magicLightImages[player.auraIndex * 2].getWidth() / 2 + shakeX,
                        player.posY - magicLightImages[player.auraIndex * 2].getHeight() + 10, 20);
            }
            if (player.showHitEffect) {
                // The hit effect uses the transformed image when guardFrame equals facing. It
                // runs four frames, each held for two.
                if (player.facing == 0 && player.guardFrame == 1 || player.facing == 1 && player.guardFrame == 0) {
                    g.drawImage(hitEffectImages[player.hitEffectFrame],
                            player.shotOffsetX - hitEffectImages[player.hitEffectFrame].getWidth() / 2,
                            player.shotOffsetY - hitEffectImages[player.hitEffectFrame].getHeight() / 2, 20);
                } else if (player.facing == 0 && player.guardFrame == 0
                        || player.facing == 1 && player.guardFrame == 1) {
                    TransformedImageDrawer.drawTransformed(g, hitEffectImages[player.hitEffectFrame],
                            player.shotOffsetX - hitEffectImages[player.hitEffectFrame].getWidth() / 2,
                            player.shotOffsetY - hitEffectImages[player.hitEffectFrame].getHeight() / 2, 20, 1);
                }
                if (player.hitEffectTick > 0) {
                    player.hitEffectFrame++;
                    if (player.hitEffectFrame > 3) {
                        player.hitEffectFrame = 0;
                        player.showHitEffect = false;
                        // A critical hit lasts as long as its hit effect, as the soldiers' does.
                        player.critical = false;
                    }
                    player.hitEffectTick = 0;
                } else {
                    player.hitEffectTick++;
                }
            }
            // gameOver makes the next paint post requestedScreen 9.
            if (player.dustDone) {
                gameOver = true;
            }
        }
    }

    //使用道具回血数值
    private void drawHealAmount(Graphics g) {
        // Shows the heal amount above the player for 12 frames, then clears itemKeyPressed so the
        // item key works again; onKey refuses a new use while showHeal is set.
        if (checkKey2 != SplashCanvas.keyTable[2]) {
            return;
        }
        UiDrawer.drawShadowString(g, "+" + String.valueOf(healAmount), player.posX, player.posY - player.bodyHeight,
                (byte) 17, 5701462, 0);
        if (healTick > 10) {
            showHeal = false;
            healTick = 0;
            player.itemKeyPressed = false;
            return;
        }
        healTick++;
    }

    //金钱飞出
    private void drawCoinFloaters(Graphics g) {
        // Each popup rises by its speed, 20 px and then 10 px, holds for 11 unpaused frames and
        // then frees its slot. Once a popup has stopped, every earlier slot is freed, so only the
        // latest settled label remains.
        if (checkKey7 != SplashCanvas.keyTable[7]) {
            return;
        }
        for (int n = 0; n < moneyPopups.length; n++) {
            if (moneyPopups[n].active) {
                g.drawImage(moneyImage, player.posX - moneyImage.getWidth(), moneyPopups[n].y, 20);
                UiDrawer.drawImageString(g, numberImages[0], player.posX, moneyPopups[n].y,
                        numberImages[0].getWidth() / 10, numberImages[0].getHeight(),
                        String.valueOf(moneyPopups[n].amount));
                if (!paused) {
                    moneyPopups[n].y -= moneyPopups[n].speed;
                    moneyPopups[n].speed -= 10;
                }
                if (moneyPopups[n].speed <= 0) {
                    moneyPopups[n].speed = 0;
                    if (!paused) {
                        moneyPopups[n].holdTick++;
                    }
                    if (moneyPopups[n].holdTick > 10) {
                        moneyPopups[n].active = false;
                    }
                    for (int m = 0; m < n; m++) {
                        moneyPopups[m].active = false;
                    }
                }
            }
        }
    }

    /**
     * Handles a key press. During victory it serves the result panel. During play it may pause,
     * passes the key to the player, starts spell or skill effects and uses food items. While
     * paused or in help it hands the key to handleMenuKey, and after game over it ignores keys.
     */
    public final void onKey(int key) {
        if (checkKey3 != SplashCanvas.keyTable[3]) {
            return;
        }
        // After victory keys wait for the result panel, which comes with the rewards. The first key
        // completes the result rows, the second leaves: requestedScreen 22 after stage 3, 23 otherwise.
        if (victory) {
            if (!resultShown) {
                return;
            }
            if (resultDone) {
                GameCanvas.requestedScreen = stageId == 3 ? (byte) 22 : (byte) 23;
                GameState.searchUsed = 0;
                return;
            }
            resultDone = true;
            return;
        }
        if (!gameOver) {
            if (!paused && !helpOpen) {
                // Key 17 pauses only in normal play: after the taunt, once loaded, before the wave
                // is cleared or the boss falls, and while the player is alive.
                if (key == 17 && !tauntPending && loaded && !waveCleared && !paused && !bossDefeated && player != null
                        && !player.dying) {
                    paused = true;
                    menuIndex = 0;
                }
                if (player != null) {
                    player.onKeyPressed(key);
                    // A cast or skill 1/2 started by the key runs resetSkillState once per
                    // trigger; for spells, castTriggered stays set until the spawner ends the
                    // cast. Only spells count toward the limit of three magicUses, which also
                    // empties the magic bar.
                    if (player.magicUses < 3) {
                        if (player.casting || player.skillActive && (player.skillId == 1 || player.skillId == 2)) {
                            if (!player.castTriggered) {
                                if (!player.skillActive) {
                                    player.magicUses++;
                                }
                                player.castTriggered = true;
                                resetSkillState();
                            }
                        }
                    }
                    //使用回血道具
                    if (player.itemKeyPressed) {
                        // Using food heals by the row's amount, removes one from the first
                        // matching inventory entry and lowers itemCount. With no items, or while a
                        // heal is still shown, the flag is cleared instead.
                        if (itemCount > 0 && !showHeal) {
                            healAmount = Integer.parseInt(foodItems[findItemIndex(GameState.counters[5])][2]);
                            healTick = 0;
                            GameState.changeHealth(healAmount);
                            showHeal = true;
                            for (int n = 0; n < GameState.inventory.length; n++) {
                                if (GameState.inventory[n][0] == GameState.counters[5]) {
                                    GameState.reduceInventory(n, 1);
                                    break;
                                }
                            }
                            itemCount--;
                            return;
                        }
                        player.itemKeyPressed = false;
                    }
                }
            } else {
                handleMenuKey(key);
            }
        }
    }

    /**
     * Routes a key while paused: to help first, then to an open sub-panel, then to the main menu.
     * The main menu ignores keys while a resume request is waiting for applyMenuRequests.
     */
    private void handleMenuKey(int key) {
        if (checkKey3 != SplashCanvas.keyTable[3]) {
            return;
        }
        if (helpOpen) {
            if (helpScreen != null) {
                helpScreen.handleKey(key);
            }
        } else if (subPanelOpen) {
            if (questPanelOpen) {
                handleQuestKey(key);
                return;
            }
            if (soundPanelOpen) {
                handleSoundKey(key);
                return;
            }
            if (quitPanelOpen) {
                // Confirming the quit leaves with requestedScreen 23, the same action as leaving after a
                // win outside stage 3.
                if (key == 9 || key == 0 || key == 17) {
                    GameCanvas.requestedScreen = 23;
                    return;
                }
                // Key 18 closes the confirmation and the menu; drawMenu reopens the main menu on
                // the next frame because paused stays set.
                if (key == 18) {
                    quitPanelOpen = false;
                    closeMenu();
                }
            }
        } else if (menuOpen && !resumeRequested) {
            switch (key) {
                case 0:
                case 9:
                case 17:
                    // Row 0 requests a resume. Any other row also requests its sub-panel, which
                    // applyMenuRequests opens on the next drawMenu.
                    if (menuIndex == 0) {
                        resumeRequested = true;
                    } else if (menuIndex == 1) {
                        questPanelOpen = true;
                    } else if (menuIndex == 2) {
                        soundPanelOpen = true;
                    } else if (menuIndex == 3) {
                        quitPanelOpen = true;
                    }
                    if (menuIndex != 0) {
                        subPanelRequested = true;
                    }
                    break;
                case 1:
                case 6:
                    // Moving past either end wraps: up from row 0 lands on row 3.
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = pauseMenuItems.length - 1;
                    }
                    break;
                case 2:
                case 12:
                    menuIndex++;
                    if (menuIndex > pauseMenuItems.length - 1) {
                        menuIndex = 0;
                    }
                    break;
                case 15:
                    if (!questDetailOpen) {
                        helpOpen = true;
                    }
                    break;
                case 18:
                    if (!questDetailOpen) {
                        resumeRequested = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //音量设置按键
    private void handleSoundKey(int key) {
        // Sets the held flags for the volume keys, which drawSoundOptions applies each frame. Key
        // 18 drops the panel's images and closes the menu; confirm keys do nothing here.
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return;
        }
        switch (key) {
            case 0:
            case 9:
            case 17:
                return;
            case 3:
            case 8:
                decreasePressed = true;
                increasePressed = false;
                return;
            case 4:
            case 10:
                decreasePressed = false;
                increasePressed = true;
                return;
            case 18:
                digitsImage = null;
                volumeImage = null;
                featherImage = null;
                soundPanelOpen = false;
                closeMenu();
                break;
            default:
                break;
        }
    }

    //任务面板按键
    private void handleQuestKey(int key) {
        // Works in two modes. In the tab list, confirm opens the detail view and loads its text,
        // the direction keys switch tabs with wrap, and 18 closes the panel and drops its images.
        // In the detail view, the direction keys set the scroll flags and 18 returns to the list.
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        switch (key) {
            case 0:
            case 9:
            case 17:
                if (!questDetailOpen) {
                    questScroll = 0;
                    questDetailOpen = true;
                    loadQuestText();
                }
                break;
            case 1:
            case 6:
                if (!questDetailOpen) {
                    questTabIndex--;
                    if (questTabIndex < 0) {
                        questTabIndex = 1;
                    }
                    break;
                }
                // In the detail view, decreasePressed scrolls back toward the top and
                // increasePressed scrolls down through the text.
                decreasePressed = true;
                increasePressed = false;
                break;
            case 2:
            case 12:
                if (!questDetailOpen) {
                    questTabIndex++;
                    if (questTabIndex > 1) {
                        questTabIndex = 0;
                    }
                    break;
                }
                decreasePressed = false;
                increasePressed = true;
                break;
            case 18:
                if (!questDetailOpen) {
                    arrowImage = null;
                    tileImage = null;
                    featherImage = null;
                    questPanelOpen = false;
                    closeMenu();
                    questTabIndex = 0;
                    return;
                }
                questDetailOpen = false;
                break;
            default:
                break;
        }
    }

    private void closeMenu() {
        if (checkKey3 != SplashCanvas.keyTable[3]) {
            return;
        }
        // paused stays set, so the next paint redraws the main pause menu and applyMenuRequests
        // reopens it. Only a resume request unpauses.
        menuOpen = false;
        subPanelRequested = false;
        subPanelOpen = false;
        frameImage = null;
    }

    //任务文本加载
    private void loadQuestText() {
        // Builds the text for the selected tab. A quest shows when its state column is above 0,
        // and for the side tab only when its quest id is also above -1. The text then gets a last
        // line like name:3/5 with the kill target's name and progress. Otherwise a placeholder
        // text and an empty title are set.
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        if (GameState.questStates[questTabIndex][1] > 0
                && (questTabIndex == 1 && GameState.questStates[questTabIndex][0] > -1 || questTabIndex == 0)) {
            questText = new MissionData().getText(questTabIndex, GameState.questStates[questTabIndex][0], 3);
            questTitle = new MissionData().getText(questTabIndex, GameState.questStates[questTabIndex][0], 1);
            questTargetName = itemTable.getName(GameState.questStates[questTabIndex][questTargetColumn]);
            questProgress[0] = GameState.questStates[questTabIndex][questProgressColumn];
            questProgress[1] = GameState.questStates[questTabIndex][questGoalColumn];
            questText = questText + "\n" + questTargetName + ":" + questProgress[0] + "/" + questProgress[1];
            return;
        }
        questText = "没有任务";
        questTitle = "";
    }

    /**
     * Handles a key release in every mode. It forwards the key to the help screen when open,
     * clears the held flags in the quest detail and sound panels, and passes the volume to
     * MusicPlayer when a volume key is released. It always forwards the key to the player when one
     * exists.
     */
    public final void onKeyRelease(int key) {
        if (checkKey2 != SplashCanvas.keyTable[2]) {
            return;
        }
        if (helpOpen && helpScreen != null) {
            helpScreen.handleKeyReleased(key);
        }
        if (questPanelOpen && questDetailOpen || soundPanelOpen) {
            switch (key) {
                case 1:
                case 6:
                    decreasePressed = false;
                    break;
                case 2:
                case 12:
                    increasePressed = false;
                    break;
                case 3:
                case 8:
                    if (soundPanelOpen) {
                        decreasePressed = false;
                        MusicPlayer.setVolume(MusicPlayer.volume);
                    }
                    break;
                case 4:
                case 10:
                    if (soundPanelOpen) {
                        increasePressed = false;
                        MusicPlayer.setVolume(MusicPlayer.volume);
                    }
                    break;
                default:
                    break;
            }
        }
        if (player != null) {
            player.onKeyReleased(key);
        }
    }

    //绘制加载界面,每帧加载一项资源
    private void drawLoading(Graphics g) {
        // Each call advances loadProgress and creates at most one missing resource, except that
        // numberImages and the player share a frame, then returns so the next frame continues. On
        // a later wave only the objects dropped by reset are rebuilt. First-wave trace: 13
        // creation frames bring progress to 26, then steps of 2, 4, up to 18 reach 116 on frame
        // 22, which sets progress to 100 and loaded.
        if (checkKey5 != SplashCanvas.keyTable[5]) {
            return;
        }
        if (loadingImages == null) {
            loadingImages = UiDrawer.loadImages(2, 1, "/Battle/gameload/loading", ".png");
        }
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setClip(GameCanvas.screenWidth / 2 - loadingImages[1].getWidth() / 2, GameCanvas.screenHeight - 50 + 8,
                Trig.scaleProportion(loadProgress, 100, loadingImages[1].getWidth()), loadingImages[1].getHeight());
        g.drawImage(loadingImages[1], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 50 + 8, 17);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(loadingImages[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 50, 17);
        g.setColor(16777215);
        g.drawString("读取中..." + loadProgress + "%", GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight - 50, 33);
        // The scene and field offsets are chosen when each wave starts loading. An existing player
        // gets the new bounds here; a new player receives them in its constructor.
        if (loadProgress == 0) {
            if (stageId < 4) {
                sceneId = LevelLayouts.createWaveScenes(stageId)[waveIndex];
            } else {
                sceneId = Trig.randomInRange(2, 1);
            }
            if (sceneId == 3) {
                topOffset = -18;
                bottomOffset = -18;
            } else {
                if (sceneId == 2) {
                    topOffset = 15;
                } else {
                    topOffset = 0;
                }
                bottomOffset = 0;
            }
            if (player != null) {
                player.minY = fieldTop + topOffset;
                player.maxY = fieldBottom + bottomOffset;
            }
        }
        loadProgress += loadStep;
        if (moneyPopups == null) {
            moneyPopups = new Sprite[3];
            for (int n = 0; n < moneyPopups.length; n++) {
                moneyPopups[n] = new Sprite();
            }
            return;
        }
        if (magicLightImages == null) {
            magicLightImages = UiDrawer.loadImages(6, 0, "/Battle/player/magic/skilllight/", ".png");
            return;
        }
        if (comboImages == null) {
            comboImages = UiDrawer.loadImages(2, 0, "/Battle/battle", ".png");
            comboPopups = new ItemRecord[3];
            for (int n = 0; n < comboPopups.length; n++) {
                comboPopups[n] = new ItemRecord();
            }
            return;
        }
        if (itemTable == null) {
            itemTable = new ItemTable();
            computeStats();
            return;
        }
        if (shadowImage == null) {
            shadowImage = UiDrawer.loadImage("/Battle/shadow.png");
            return;
        }
        if (hitEffectImages == null) {
            hitEffectImages = UiDrawer.loadImages(4, 0, "/Battle/atkeffect/", ".png");
            return;
        }
        if (hudBarImages == null) {
            hudBarImages = UiDrawer.loadImages(6, 0, "/Battle/UI/hpui/", ".png");
            // Maximum energy is four segments of the energy image's width, the unit drawHUD
            // divides by.
            GameState.setMaxEnergy(hudBarImages[2].getWidth() * 4);
            GameState.changeEnergy(-GameState.getTokens());
            return;
        }
        if (uiImage == null) {
            uiImage = UiDrawer.loadImage("/Battle/UI/ui.png");
            return;
        }
        if (skillBarImage == null) {
            skillBarImage = UiDrawer.loadImage("/Battle/UI/jineng.png");
            return;
        }
        if (numberImages == null) {
            numberImages = UiDrawer.loadImages(3, 0, "/Battle/atknum/", ".png");
        }
        // loadSkillImages reads the player's skillId and powerLevel, so it runs right after the
        // player is created. numberImages has no return, so both happen in the same frame.
        if (player == null) {
            player = new BattlePlayer(fieldTop + topOffset, fieldBottom + bottomOffset, scrollMargin, fieldRight,
                    tauntPending);
            loadSkillImages();
            return;
        }
        if (background == null) {
            background = new SceneBackground(sceneId);
            return;
        }
        if (soldiers == null) {
            soldiers = new Soldier[waveEnemies.length];
            // drawOrder holds the soldiers, one player entry and one entry per projectile slot.
            drawOrder = new DrawSlot[soldiers.length + 1 + projectiles.length];
            for (int n = 0; n < drawOrder.length; n++) {
                drawOrder[n] = new DrawSlot();
            }
            enemyTypes = buildDistinctTypes(waveEnemies);
            enemyImages = new Image[enemyTypes.length][];
            for (int n = 0; n < soldiers.length; n++) {
                if (soldiers[n] == null) {
                    soldiers[n] = new Soldier();
                    soldiers[n].type = waveEnemies[n];
                    // A negative type leaves the soldier uninitialised at 0, 0 with no image row.
                    if (soldiers[n].type >= 0) {
                        soldiers[n].initType(stageId);
                        loadMonsterImages(n);
                        soldiers[n].halfWidth = enemyImages[soldiers[n].imageRow][0].getWidth() / 2;
                        soldiers[n].bodyHeight = enemyImages[soldiers[n].imageRow][0].getHeight();
                        soldiers[n].fFace = 0;
                        // Soldiers start just past the right screen edge, further right by 20 px
                        // per index, on a random lane in the field band.
                        soldiers[n].fBaseX = GameCanvas.screenWidth + 20 * n + Trig.randomInRange(20, 20);
                        soldiers[n].posY = fieldTop + topOffset
                                + Trig.randomInRange(0, fieldBottom - fieldTop + bottomOffset - topOffset);
                    } else {
                        soldiers[n].fBaseX = 0;
                        soldiers[n].posY = 0;
                    }
                }
            }
            return;
        }
        if (skillIcons == null) {
            skillIcons = UiDrawer.loadImages(2, 0, "/Battle/player/skillicon/", ".png");
            return;
        }
        // Reached only once every resource exists. The step grows by 2 each frame, so the bar
        // fills faster.
        loadStep += 2;
        if (loadProgress >= 100) {
            loadStep = 2;
            // Finishing starts the battle music and drops the loading images, and loadStep is back
            // at 2 for the next wave.
            MusicPlayer.playMidi("/mid/1.mid", -1);
            MusicPlayer.resume();
            loadingImages = null;
            loadProgress = 100;
            loaded = true;
        }
    }

    //去重后的敌人类型列表
    private int[] buildDistinctTypes(int[] types) {
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return null;
        }
        // Keeps first-appearance order and drops -1, so {2, 2, 5, 2, 3} gives {2, 5, 3}. A
        // soldier's index into this array becomes its imageRow, which is its row in enemyImages.
        int[] copy = new int[types.length];
        int[] distinct = new int[countDistinct(types)];
        // The copy loop uses waveEnemies.length, which matches because drawLoading passes
        // waveEnemies itself.
        for (int n = 0; n < waveEnemies.length; n++) {
            copy[n] = types[n];
        }
        for (int n = 0; n < distinct.length; n++) {
            distinct[n] = -1;
        }
        // Each output slot takes the first unmarked value from its own index onward and marks all
        // later copies of it with -1.
        for (int n = 0; n < distinct.length; n++) {
            for (int m = n; m < copy.length; m++) {
                if (copy[m] != -1 && distinct[n] != copy[m]) {
                    distinct[n] = copy[m];
                    for (int k = m; k < copy.length; k++) {
                        if (distinct[n] == copy[k]) {
                            copy[k] = -1;
                        }
                    }
                    break;
                }
            }
        }
        return distinct;
    }

    /**
     * Counts distinct values, ignoring -1: {2, 2, 5, 2, 3} gives 3 and {-1, 4} gives 1. It sizes
     * enemyImages, so it must agree with buildDistinctTypes.
     */
    private static int countDistinct(int[] types) {
        if (checkKey0 != SplashCanvas.keyTable[0]) {
            return 0;
        }
        int count = 0;
        int[] copy = new int[types.length];
        for (int n = 0; n < types.length; n++) {
            copy[n] = types[n];
        }
        for (int n = 0; n < copy.length; n++) {
            if (copy[n] != -1) {
                for (int m = n + 1; m < copy.length; m++) {
                    if (copy[n] == copy[m]) {
                        copy[m] = -1;
                    }
                }
            }
        }
        for (int n = 0; n < copy.length; n++) {
            if (copy[n] != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Several unit types share a sprite set (0/8, 1/6, 2/4/7/9, 3/10). Each distinct type's row
     * loads once, and imageRow records which row this soldier draws from. A type matching no entry
     * leaves imageRow as it was.
     */
    private void loadMonsterImages(int index) {
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return;
        }
        for (int n = 0; n < enemyTypes.length; n++) {
            if (enemyTypes[n] != -1 && soldiers[index].type == enemyTypes[n]) {
                switch (soldiers[index].type) {
                    case 0:
                    case 8:
                        if (enemyImages[n] == null) {
                            enemyImages[n] = UiDrawer.loadImages(10, 0, "/Battle/Enemy/npc0/", ".png");
                        }
                        break;
                    case 1:
                    case 6:
                        if (enemyImages[n] == null) {
                            enemyImages[n] = UiDrawer.loadImages(10, 0, "/Battle/Enemy/npc1/", ".png");
                        }
                        break;
                    case 2:
                    case 4:
                    case 7:
                    case 9:
                        if (enemyImages[n] == null) {
                            enemyImages[n] = UiDrawer.loadImages(9, 0, "/Battle/Enemy/npc2/", ".png");
                        }
                        break;
                    case 3:
                    case 10:
                        if (enemyImages[n] == null) {
                            enemyImages[n] = UiDrawer.loadImages(13, 0, "/Battle/Enemy/boss0/", ".png");
                        }
                        break;
                    case 5:
                        if (enemyImages[n] == null) {
                            enemyImages[n] = UiDrawer.loadImages(17, 0, "/Battle/Enemy/boss1/", ".png");
                        }
                        break;
                    default:
                        break;
                }
                soldiers[index].imageRow = n;
                return;
            }
        }
    }

    //根据装备与属性计算战斗数值
    private void computeStats() {
        // Runs once per battle screen, when drawLoading first creates itemTable, so the sums start
        // from 0 and are not repeated on later waves.
        if (checkKey1 != SplashCanvas.keyTable[1]) {
            return;
        }
        int[][] equipped = GameState.getShopData();
        for (int n = 0; n < equipped.length; n++) {
            // Each equipped entry adds its item's four stat fields, and its second column adds 5
            // attack per point, so an entry with 3 there adds 15.
            attackPower += itemTable.getField(equipped[n][0], itemTable.reservedType8) + equipped[n][1] * 5;
            magicPower += itemTable.getField(equipped[n][0], itemTable.reservedType9);
            defense += itemTable.getField(equipped[n][0], itemTable.reservedType10);
            critChance += itemTable.getField(equipped[n][0], itemTable.reservedType11);
        }
        attackPower += GameState.getStrength();
        magicPower += GameState.getWisdom();
        critChance += GameState.getAgility();
        evasion += GameState.getLuck();
        weaponBonus = GameState.getUpgradeCost(GameState.counters[0]);
        // magicBonus is set only when counters[1] is 0 or 3 and stays 0 otherwise.
        if (GameState.counters[1] == 0 || GameState.counters[1] == 3) {
            magicBonus = GameState.getSellValue(GameState.counters[1]);
        }
    }

    /**
     * Drops the per-wave objects so drawLoading rebuilds them. The player is kept, moved to screen
     * x -50 with anchorX 0 and its exit and battle flags cleared, so player must already exist.
     */
    public final void reset() {
        if (checkKey6 != SplashCanvas.keyTable[6]) {
            return;
        }
        releaseEnemyImages();
        frameImage = null;
        featherImage = null;
        arrowImage = null;
        tileImage = null;
        volumeImage = null;
        digitsImage = null;
        soldiers = null;
        player.reachedRight = false;
        player.freezeRight = false;
        player.pinnedLeft = false;
        player.anchorX = 0;
        background = null;
        player.posX = -50;
        comboCount = 0;
        comboShown = 0;
        // Asks the VM to collect the dropped images before the next wave loads its own.
        System.gc();
    }

    /**
     * Returns the foodItems row whose id matches. An unknown id gives row 0, so it shows and heals
     * as the first food.
     */
    private int findItemIndex(int itemId) {
        if (checkKey4 != SplashCanvas.keyTable[4]) {
            return 0;
        }
        for (int n = 0; n < foodItems.length; n++) {
            if (itemId == Integer.parseInt(foodItems[n][0])) {
                return n;
            }
        }
        return 0;
    }
}
