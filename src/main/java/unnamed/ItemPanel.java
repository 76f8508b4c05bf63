/*
 * Equipment screen that slides a three-frame panel up from the bottom edge, lists the three
 * equipped items and the storage items of the selected slot's kind, and lets the player swap or
 * discard them. The constructor sorts storage, reads the equipped table from GameState, builds
 * per-kind index arrays into GameState.storage, and caches labels and stat totals. Each frame,
 * paint runs animate and then the draw passes. handleKey steps through nested modes (slot column,
 * storage list, replace/discard menu, discard confirmation), while handleScroll moves within the
 * list. Each edit to storage or the equipped table is followed by refreshLabels, sumSlotValues and
 * updateBonus so the cached text and stat deltas match GameState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemPanel {

    // -- 装备栏图标与名称 --
    public String[] equipLabels;    // 装备栏显示名（含强化值）
    public String[] equipDescs;     // 装备栏描述
    /**
     * slotLabels[tab][i] pairs with slotIndexes[tab][i]; refreshLabels fills only the tab it is
     * asked for, so other tabs hold nulls until selected, which is why drawOwned skips null
     * entries.
     */
    public String[][] slotLabels;   // 背包三分页的物品显示名（含强化值）
    public String[][] slotDescs;    // 背包三分页描述
    /**
     * handleKey treats actionIndex 0 as the swap entry and 1 as the discard entry.
     */
    private String[] actionLabels = { "替换", "丢弃" }; // 操作栏（"替换","丢弃"）
    private String discardName;     // 丢弃确认时的物品名

    // -- 物品属性计算 --
    public ItemTable calc;          // 物品属性查询表
    /**
     * Each row is {item id, enhancement level}; the row index is the slot kind 0..2, matching
     * kindIcons and slotIndexes.
     */
    private int[][] equipped;       // 当前装备（{物品id, 强化值}）
    /**
     * One entry per state icon; entry 0 also adds 5 per enhancement level of every equipped item.
     */
    private int[] slotTotals;       // 各项属性合计
    /**
     * value is the stat difference between the highlighted storage item and the item equipped in
     * the same slot; offset drives the arrow bob.
     */
    public SlotAnim[] slotAnims;           // 属性变化量及箭头动画
    /**
     * Row 0 holds storage rows whose item type is 3, row 1 type 4, row 2 type 5; rebuilt whenever
     * storage is resorted.
     */
    private int[][] slotIndexes;    // 背包三分页各类物品在 storage 中的索引

    // -- 界面状态 --
    public boolean closed;          // 关闭完成
    /**
     * Keys are ignored until the opening slide sets this.
     */
    private boolean opened;
    private boolean closing;
    private boolean focused;        // 焦点在背包列表
    private boolean actionMode;     // 显示替换/丢弃菜单
    private boolean discardMode;    // 丢弃确认
    /**
     * Selected equipment slot 0..2, wrapping at both ends; it also chooses which storage list is
     * shown.
     */
    private int slotTab;            // 装备栏指向
    /**
     * Cursor row inside the visible window, 0..visibleRows-1; the list position is rowOffset +
     * row.
     */
    private int row;                // 背包内指向
    private int rowOffset;          // 背包滚动偏移
    private int actionIndex;        // "替换"与"丢弃"指向
    private int confirmChoice;      // "是"/"否"指向

    // -- 动画与坐标 --
    private int panelY;
    /**
     * Grows by 10 every frame of a slide, so the motion accelerates: 5, 15, 25, ...
     */
    private int slideSpeed;
    private int topY;
    /**
     * Cycles 0, 1, 2 once per paint in drawEquipped and nudges every cursor image right by that
     * many pixels.
     */
    private int blinkFrame;
    private int visibleRows;        // 可视行数
    /**
     * Vertical offset added to the description; 0 shows it from its first line.
     */
    private int textScroll;         // 描述文字滚动偏移
    /**
     * The description stays still for 31 frames before it starts scrolling.
     */
    private int pauseTicks;         // 滚动暂停计时

    // -- 图像素材 --
    private Image frameImage;
    private Image[] kindIcons;      // 背包类型图标
    private Image[] stateIcons;     // 属性图标
    private Image cursorImage;      // 选中指示
    private Image mathIcon;         // 数字图
    private Image arrowImage;       // 属性增减箭头

    /**
     * topY is the y where the panel comes to rest after the opening slide.
     */
    public ItemPanel(int topY) {
        panelY = GameCanvas.screenHeight;
        slideSpeed = 5;
        this.topY = topY;

        frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
        kindIcons  = UiDrawer.loadImages(3, 3, "/other/drawitem/itemkind", ".png");
        stateIcons = UiDrawer.loadImages(5, 0, "/State/icon", ".png");
        cursorImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
        mathIcon   = UiDrawer.loadImage("/other/drawitem/math.png");
        arrowImage = UiDrawer.loadImage("/other/drawitem/weaponarrow.png");

        calc = new ItemTable();
        // Sorting before buildSlotIndex makes the index arrays follow the sorted storage order.
        GameState.sortStorage();
        equipped = GameState.getShopTable();
        slotTotals = new int[stateIcons.length];
        equipLabels = new String[3];
        equipDescs = new String[3];
        slotDescs  = new String[3][];
        slotLabels = new String[3][];

        // buildSlotIndex must run before refreshLabels, which reads slotIndexes and the slotLabels
        // rows it allocates.
        buildSlotIndex();
        refreshLabels(-1);
        sumSlotValues();

        slotAnims = new SlotAnim[5];
        for (int i = 0; i < slotAnims.length; i++) {
            slotAnims[i] = new SlotAnim();
        }

        // Space left below topY after 42 pixels of margins, divided by the row pitch; e.g.
        // screenHeight 208, topY 40, lineHeight 14 gives 126 / 16 = 7 rows.
        visibleRows = (GameCanvas.screenHeight - topY - 22 - 20) / (UiDrawer.lineHeight + 2);
    }

    /**
     * Recomputes totals from scratch: field reservedType8 + i of each equipped item summed over
     * the three slots, with 5 per enhancement level added only to stat 0; levels 2, 0 and 1 add 15
     * to stat 0.
     */
    private void sumSlotValues() {
        for (int i = 0; i < slotTotals.length; i++) {
            for (int j = 0; j < equipped.length; j++) {
                slotTotals[i] = 0;
            }
        }
        for (int i = 0; i < slotTotals.length; i++) {
            for (int j = 0; j < equipped.length; j++) {
                if (i == 0) {
                    slotTotals[i] += calc.getField(equipped[j][0], calc.reservedType8 + i)
                                   + equipped[j][1] * 5;
                } else {
                    slotTotals[i] += calc.getField(equipped[j][0], calc.reservedType8 + i);
                }
            }
        }
    }

    /**
     * Two passes over storage: the first counts items of types 3, 4 and 5 to size the arrays, the
     * second fills them with storage row numbers in storage order. Empty rows (id 0) and other
     * types are skipped. The slotLabels and slotDescs rows are replaced by fresh null arrays of
     * matching size, so labels must be refreshed afterwards.
     */
    private void buildSlotIndex() {
        int weaponCount = 0, armourCount = 0, accessoryCount = 0;
        for (int i = 0; i < GameState.storage.length; i++) {
            if (GameState.storage[i][0] == 0) continue;
            switch (calc.getType(GameState.storage[i][0])) {
                case 3: weaponCount++;    break;
                case 4: armourCount++;    break;
                case 5: accessoryCount++; break;
            }
        }

        slotIndexes = new int[3][];
        slotIndexes[0] = new int[weaponCount];
        slotIndexes[1] = new int[armourCount];
        slotIndexes[2] = new int[accessoryCount];
        slotDescs[0]   = new String[weaponCount];
        slotDescs[1]   = new String[armourCount];
        slotDescs[2]   = new String[accessoryCount];
        slotLabels[0]  = new String[weaponCount];
        slotLabels[1]  = new String[armourCount];
        slotLabels[2]  = new String[accessoryCount];

        int wi = 0, ai = 0, ci = 0;
        for (int i = 0; i < GameState.storage.length; i++) {
            if (GameState.storage[i][0] == 0) continue;
            switch (calc.getType(GameState.storage[i][0])) {
                case 3: slotIndexes[0][wi++] = i; break;
                case 4: slotIndexes[1][ai++] = i; break;
                case 5: slotIndexes[2][ci++] = i; break;
            }
        }
    }

    /**
     * tab -1 rebuilds all three equipped labels plus the storage list of the current slotTab; any
     * other value rebuilds only that slot's equipped label and that tab's storage list. Level 0
     * gives the bare name; a higher level appends it, e.g. name + "+3".
     */
    private void refreshLabels(int tab) {
        if (tab == -1) {
            for (int i = 0; i < equipLabels.length; i++) {
                if (GameState.getShopTable()[i][1] > 0) {
                    equipLabels[i] = calc.getName(GameState.getShopTable()[i][0])
                                   + "+" + GameState.getShopTable()[i][1];
                } else {
                    equipLabels[i] = calc.getName(GameState.getShopTable()[i][0]);
                }
                equipDescs[i] = calc.getDescription(GameState.getShopTable()[i][0]);
            }
            for (int i = 0; i < slotLabels[slotTab].length; i++) {
                if (GameState.storage[slotIndexes[slotTab][i]][1] >= 1) {
                    slotLabels[slotTab][i] = calc.getName(GameState.storage[slotIndexes[slotTab][i]][0])
                                           + "+" + GameState.storage[slotIndexes[slotTab][i]][1];
                } else {
                    slotLabels[slotTab][i] = calc.getName(GameState.storage[slotIndexes[slotTab][i]][0]);
                }
                slotDescs[slotTab][i] = calc.getDescription(GameState.storage[slotIndexes[slotTab][i]][0]);
            }
        } else {
            if (equipLabels != null) {
                if (GameState.getShopTable()[tab][1] > 0) {
                    equipLabels[tab] = calc.getName(GameState.getShopTable()[tab][0])
                                     + "+" + GameState.getShopTable()[tab][1];
                } else {
                    equipLabels[tab] = calc.getName(GameState.getShopTable()[tab][0]);
                }
                equipDescs[tab] = calc.getDescription(GameState.getShopTable()[tab][0]);
            }
            for (int i = 0; i < slotLabels[tab].length; i++) {
                if (GameState.storage[slotIndexes[tab][i]][1] == 0) {
                    slotLabels[tab][i] = calc.getName(GameState.storage[slotIndexes[tab][i]][0]);
                } else {
                    slotLabels[tab][i] = calc.getName(GameState.storage[slotIndexes[tab][i]][0])
                                       + "+" + GameState.storage[slotIndexes[tab][i]][1];
                }
                slotDescs[tab][i] = calc.getDescription(GameState.storage[slotIndexes[tab][i]][0]);
            }
        }
    }

    /**
     * animate runs first so every draw pass uses this frame's panelY; frames are drawn before the
     * text that sits on them.
     */
    public final void paint(Graphics g) {
        animate();
        drawBackground(g);
        drawEquipped(g);
        drawOwned(g);
        drawDetail(g);
    }

    private void drawOwned(Graphics g) {
        // 背包区域渲染
        int n = UiDrawer.lineHeight + 2;
        UiDrawer.drawShadowString(g, "所持:", 25, panelY + 53 - 35, (byte) 20,
                0xffffff, 0x000000);

        // Counter reads "position/total" from currentIndex, e.g. rowOffset 2 and row 1 in a 5-item
        // list shows "4/5".
        if (slotLabels[slotTab].length != 0) {
            UiDrawer.drawImageString(g, mathIcon, 70, 53 + panelY - 32, 7, 11,
                    currentIndex() + "/" + slotLabels[slotTab].length);
        }

        if (focused) {
            g.setColor(0x850C00);
            // Underline beneath the highlighted list row.
            g.fillRect(30, 38 + panelY + row % visibleRows * n + n - 5, 80, 3);
        }

        for (int i = 0; i < visibleRows; i++) {
            int idx = rowOffset + i;
            if (slotLabels[slotTab].length != 0) {
                // Window rows past the end of a short list, or not yet labelled, are skipped.
                if (idx >= slotLabels[slotTab].length || slotLabels[slotTab][idx] == null)
                    continue;
                UiDrawer.drawShadowString(g, slotLabels[slotTab][idx], 30,
                    38 + panelY + i % visibleRows * n + n, (byte) 36,
                    0xffffff, 0x000000);
            }
        }

        if (focused && !actionMode) {
            g.drawImage(cursorImage,
                25 - cursorImage.getWidth() + blinkFrame,
                panelY + 53 - 15 + 4 + row * n, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 1-based list position rowOffset + row + 1; callers subtract 1 to index slotIndexes. A value
     * past the list length is wrapped back once, e.g. 6 in a 5-item list becomes 1.
     */
    private int currentIndex() {
        int idx = rowOffset + row + 1;
        if (idx > slotLabels[slotTab].length) idx -= slotLabels[slotTab].length;
        return idx;
    }

    private void drawEquipped(Graphics g) {
        // 装备栏渲染
        int n = UiDrawer.lineHeight + 5;
        String title = "现装备:";
        UiDrawer.drawShadowString(g, title, 30,
            -100 - panelY + GameCanvas.screenHeight - 20, (byte) 20,
            0xffffff, 0x000000);

        g.setColor(0x850C00);
        // Underline beneath the selected equipment slot.
        g.fillRect(30 + kindIcons[0].getWidth() + 5,
            -panelY + GameCanvas.screenHeight - 100 + slotTab * n + n - 5 - 5,
            80, 3);

        for (int i = 0; i < GameState.getShopTable().length; i++) {
            g.drawImage(kindIcons[i], 30,
                -panelY + GameCanvas.screenHeight + 2 - 100 + i * n,
                Graphics.TOP | Graphics.LEFT);

            if (i < equipLabels.length) {
                UiDrawer.drawShadowString(g, equipLabels[i],
                    30 + kindIcons[0].getWidth() + 5,
                    -panelY + GameCanvas.screenHeight - 100 + i * n + n - 5,
                    (byte) 36, 0xffffff, 0x000000);
            }
        }

        if (!focused) {
            g.drawImage(cursorImage,
                25 - cursorImage.getWidth() + blinkFrame,
                -panelY + GameCanvas.screenHeight - 100 + 4 + slotTab * n,
                Graphics.TOP | Graphics.LEFT);
        }

        // Advanced here, so the blink steps once per paint for every cursor drawn in the same
        // frame.
        blinkFrame++;
        if (blinkFrame > 2) blinkFrame = 0;

        // 属性显示
        int cx = GameCanvas.screenWidth / 2 + 20;
        int sn = stateIcons[0].getHeight() + 3;
        for (int j = 0; j < stateIcons.length; j++) {
            g.drawImage(stateIcons[j], cx,
                -panelY + GameCanvas.screenHeight + 2 - 100 + j * sn,
                Graphics.TOP | Graphics.LEFT);

            UiDrawer.drawImageString(g, mathIcon,
                cx + 30,
                -panelY + GameCanvas.screenHeight + 2 - 100 + j * sn,
                7, 11, String.valueOf(slotTotals[j]));

            // The arrow and delta are shown only while the storage list has focus and the stat
            // would change.
            if (!focused || slotAnims[j].value == 0) continue;

            int absVal = slotAnims[j].value;
            if (absVal < 0) absVal = -absVal;
            // up is 1 for a negative delta; it shifts the arrow image up by half its height so the
            // half-height clip shows its lower half, otherwise the upper half.
            int up = slotAnims[j].value < 0 ? 1 : 0;
            // offset alternates 0 and -1 (reaching -2 resets it to 0), a one-pixel bob per frame.
            slotAnims[j].offset--;
            if (slotAnims[j].offset < -1) slotAnims[j].offset = 0;

            // This clip stays set after the loop until drawDetail replaces it.
            g.setClip(cx + 10 + 30 + 20 - 5 - arrowImage.getWidth(),
                -panelY + GameCanvas.screenHeight + slotAnims[j].offset + 2 - 100 + j * sn,
                arrowImage.getWidth(), arrowImage.getHeight() / 2);

            g.drawImage(arrowImage,
                cx + 10 + 30 + 20 - arrowImage.getWidth() - 5,
                -panelY + GameCanvas.screenHeight + 2 - 100 + slotAnims[j].offset + j * sn - up * arrowImage.getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);

            UiDrawer.drawImageString(g, mathIcon,
                cx + 10 + 30 + 20,
                -panelY + GameCanvas.screenHeight + 2 - 100 + j * sn,
                7, 11, String.valueOf(absVal));
        }
    }

    /**
     * The right half shows either the description of the selection or the action/confirm menu. The
     * clip limits drawing to that half below topY + 20 and is reset to the full screen at the end.
     */
    private void drawDetail(Graphics g) {
        g.setClip(GameCanvas.screenWidth / 2, topY + 20,
                  GameCanvas.screenWidth, GameCanvas.screenHeight - 22);

        int dx = GameCanvas.screenWidth / 2 + 30;
        int dy = panelY + 40;
        int n  = UiDrawer.lineHeight + 2;

        if (!actionMode) {
            if (!focused) {
                if (slotTab < equipDescs.length) {
                    TextWrap.drawWrapped(g, equipDescs[slotTab],
                        GameCanvas.screenWidth / 2 - 20, dx, dy + textScroll, n,
                        (byte) 20, 0xffffff, 0x000000);
                }
            } else {
                if (row < slotDescs[slotTab].length) {
                    // The description is picked by list position, currentIndex() - 1, not by
                    // window row.
                    TextWrap.drawWrapped(g, slotDescs[slotTab][currentIndex() - 1],
                        GameCanvas.screenWidth / 2 - 20, dx, dy + textScroll, n,
                        (byte) 20, 0xffffff, 0x000000);
                }
            }
            // After the pause the text rises 2 pixels a frame; when its last line, (lineCount + 1)
            // * n below its top, reaches topY + 20, textScroll restarts it at screenHeight - 22.
            // TextWrap.lineCount comes from the drawWrapped call just made.
            if (pauseTicks > 30) {
                textScroll -= 2;
                if (dy + textScroll + (TextWrap.lineCount + 1) * n <= topY + 20) {
                    textScroll = GameCanvas.screenHeight - dy - 22;
                }
            } else {
                pauseTicks++;
            }

        } else {
            // Resetting here makes the description restart from the top once the menu closes.
            pauseTicks = 0;
            textScroll = 0;
            int cy;
            if (!discardMode) {
                for (int i = 0; i < actionLabels.length; i++) {
                    UiDrawer.drawShadowString(g, actionLabels[i],
                        dx, dy + i * n, (byte) 20, 0xffffff, 0x000000);
                }
                cy = 3;
                g.drawImage(cursorImage,
                    dx - 5 - cursorImage.getWidth() + blinkFrame,
                    dy + cy + actionIndex * n,
                    Graphics.TOP | Graphics.LEFT);
            } else {
                // Confirmation prompt; confirmChoice 0 points at "是" (yes), which handleConfirmKey
                // treats as discard.
                int cx = GameCanvas.screenWidth / 2 + 10;
                UiDrawer.drawShadowString(g, "丢弃", cx, dy,
                    (byte) 20, 0xffffff, 0x565656);
                UiDrawer.drawShadowString(g, discardName + "?", cx, dy + n,
                    (byte) 20, 0xffffff, 0x565656);
                cx = GameCanvas.screenWidth / 2 + 40;
                String[] yn = { "是", "否" };
                for (int j = 0; j < yn.length; j++) {
                    UiDrawer.drawShadowString(g, yn[j], cx, dy + (2 + j) * n,
                        (byte) 20, 0xffffff, 0x565656);
                }
                // cy holds the cursor's x coordinate here.
                cy = cx - 5 - cursorImage.getWidth() + blinkFrame;
                int cyTop = dy + 3 + 2 * n;
                g.drawImage(cursorImage, cy, cyTop + confirmChoice * n,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Opening moves panelY up by an accelerating step and clamps it at topY; e.g. screenHeight
     * 208, topY 40 gives 203, 188, 163, 128, 83, then 28 clamped to 40 on the sixth frame.
     * slideSpeed is reset to 5 so the closing slide starts slowly.
     */
    private void animate() {
        if (!opened) {
            panelY -= slideSpeed;
            slideSpeed += 10;
            if (panelY <= topY) {
                slideSpeed = 5;
                panelY = topY;
                opened = true;
            }
        }
        // Once panelY reaches screenHeight it is clamped there and closed is set again on each
        // later frame.
        if (closing) {
            panelY += slideSpeed;
            slideSpeed += 10;
            if (panelY >= GameCanvas.screenHeight) {
                panelY = GameCanvas.screenHeight;
                closed = true;
            }
        }
    }

    /**
     * The first frame's y values use -panelY and move opposite to the two half-width lower frames,
     * which share panelY.
     */
    private void drawBackground(Graphics g) {
        // 绘制三个 Frame 边框
        UiDrawer.drawFrame(g, frameImage, 0,
            -topY - panelY + GameCanvas.screenHeight,
            GameCanvas.screenWidth, -panelY + GameCanvas.screenHeight, true);

        UiDrawer.drawFrame(g, frameImage, 0, panelY,
            GameCanvas.screenWidth / 2, panelY + (GameCanvas.screenHeight - topY), true);

        UiDrawer.drawFrame(g, frameImage, GameCanvas.screenWidth / 2, panelY,
            GameCanvas.screenWidth, panelY + (GameCanvas.screenHeight - topY), true);
    }

    /**
     * For each stat, value = (field of the highlighted storage item + 5 × its level for stat 0) −
     * (the same for the item equipped in slotTab). E.g. field 12 at level 2 against field 10 at
     * level 0 gives 22 − 10 = 12. When the position falls outside the list, all deltas become 0.
     */
    private void updateBonus() {
        if (currentIndex() - 1 < slotIndexes[slotTab].length) {
            for (int i = 0; i < slotAnims.length; i++) {
                int curStrength = 0, prevStrength = 0;
                if (i == 0) {
                    curStrength  = GameState.storage[slotIndexes[slotTab][currentIndex() - 1]][1] * 5;
                    prevStrength = GameState.getShopTable()[slotTab][1] * 5;
                }
                slotAnims[i].value =
                    calc.getField(GameState.storage[slotIndexes[slotTab][currentIndex() - 1]][0],
                        calc.reservedType8 + i) + curStrength
                  - (calc.getField(GameState.getShopTable()[slotTab][0],
                        calc.reservedType8 + i) + prevStrength);
            }
        } else {
            for (int i = 0; i < slotAnims.length; i++) {
                slotAnims[i].value = 0;
            }
        }
    }

    /**
     * Codes 1/6 are up, 2/12 down, 18 cancel, 0/9/17 confirm. Cancel backs out one mode, and from
     * the slot column it starts the closing slide. Movement inside the list goes through
     * handleScroll.
     */
    public final void handleKey(int key) {
        if (!opened) return;
        if (discardMode) {
            handleConfirmKey(key);
            return;
        }
        switch (key) {
            case 1: // UP
            case 6:
                if (!focused) {
                    slotTab--;
                    if (slotTab < 0) slotTab = 2;
                    // The newly selected tab's labels may still be null, so they are built here.
                    refreshLabels(slotTab);
                    pauseTicks = 0;
                    textScroll = 0;
                } else if (actionMode) {
                    actionIndex--;
                    if (actionIndex < 0) actionIndex = 1;
                }
                break;

            case 2: // DOWN
            case 12:
                if (!focused) {
                    slotTab++;
                    if (slotTab > 2) slotTab = 0;
                    refreshLabels(slotTab);
                    pauseTicks = 0;
                    textScroll = 0;
                } else if (actionMode) {
                    actionIndex++;
                    if (actionIndex > 1) actionIndex = 0;
                }
                break;

            case 18: // 取消键
                if (!focused) {
                    if (!closing) closing = true;
                } else if (actionMode) {
                    actionMode = false;
                    actionIndex = 0;
                } else {
                    rowOffset = 0;
                    row = 0;
                    focused = false;
                }
                break;

            case 0: // 确定键
            case 9:
            case 17:
                if (!focused) {
                    focused = true;
                    row = 0;
                    textScroll = 0;
                    pauseTicks = 0;
                    // row is reset to 0 and rowOffset is already 0 from the cancel path, so the
                    // bonus is for the first item.
                    updateBonus();
                } else if (!actionMode) {
                    // The action menu opens only when the tab has items.
                    if (slotIndexes[slotTab].length != 0) {
                        actionMode = true;
                    }
                } else switch (actionIndex) {
                    case 0:
                        // 替换: 交换装备栏与背包槽内物品
                        if (slotIndexes[slotTab].length != 0) {
                            // The equipped pair is copied before setShopItem overwrites it, then
                            // written into the storage row the new item came from.
                            int[] unequipped = {
                                GameState.getShopTable()[slotTab][0],
                                GameState.getShopTable()[slotTab][1]
                            };
                            GameState.setShopItem(slotTab,
                                GameState.storage[slotIndexes[slotTab][currentIndex() - 1]][0],
                                GameState.storage[slotIndexes[slotTab][currentIndex() - 1]][1]);
                            GameState.setStorageSlot(
                                slotIndexes[slotTab][currentIndex() - 1],
                                unequipped[0], unequipped[1]);
                            actionMode = false;
                            refreshLabels(slotTab);
                            sumSlotValues();
                            updateBonus();
                        }
                        break;
                    case 1:
                        if (!discardMode) {
                            discardMode = true;
                            // Captured now because the confirmation screen draws this name each
                            // frame.
                            discardName = calc.getName(GameState.storage[slotIndexes[slotTab][currentIndex() - 1]][0]);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Confirm on choice 0 discards; any confirm leaves both the confirmation and the action menu.
     * Cancel leaves only the confirmation, returning to the action menu.
     */
    private void handleConfirmKey(int key) {
        switch (key) {
            case 1:
            case 6:
                confirmChoice--;
                if (confirmChoice < 0) confirmChoice = 1;
                break;
            case 2:
            case 12:
                confirmChoice++;
                if (confirmChoice > 1) confirmChoice = 0;
                break;
            case 0:
            case 9:
            case 17:
                if (confirmChoice == 0) {
                    discardItem();
                }
                discardMode = false;
                actionMode = false;
                actionIndex = 0;
                confirmChoice = 0;
                break;
            case 18:
                discardMode = false;
                confirmChoice = 0;
                break;
        }
    }

    /**
     * Storage row numbers shift after sortStorage, so the index arrays and labels are rebuilt;
     * rowOffset steps back one and row is clamped into the shorter list. E.g. discarding item 3 of
     * 3 at row 2 leaves 2 items and row 1.
     */
    private void discardItem() {
        // 清空物品槽（id 和 强化等级各为 0）
        GameState.storage[slotIndexes[slotTab][currentIndex() - 1]][0] = 0;
        GameState.storage[slotIndexes[slotTab][currentIndex() - 1]][1] = 0;
        GameState.sortStorage();
        buildSlotIndex();
        refreshLabels(-1);
        sumSlotValues();
        rowOffset--;
        if (rowOffset < 0) rowOffset = 0;
        if (row > slotLabels[slotTab].length - 1) {
            row = slotLabels[slotTab].length - 1;
        }
        if (row < 0) row = 0;
        updateBonus();
    }

    /**
     * row advances; at the last window row the window scrolls instead, with rowOffset capped at
     * length - 1 - row so it stops at the end. E.g. 10 items and 7 visible rows keep row at 6 with
     * rowOffset at most 3, showing items 4 to 10.
     */
    private void moveDown() {
        int oldIdx = currentIndex() - 1;
        row++;
        pauseTicks = 0;
        textScroll = 0;

        if (row > slotLabels[slotTab].length - 1) {
            row = slotLabels[slotTab].length - 1;
            if (row < 0) row = 0;
        } else if (row > visibleRows - 1) {
            row = visibleRows - 1;
            rowOffset++;
            if (rowOffset > slotLabels[slotTab].length - 1 - row) {
                rowOffset = slotLabels[slotTab].length - 1 - row;
                if (slotLabels[slotTab].length == 0) {
                    rowOffset = 0; // 列表为空时重置
                } else {
                    updateBonus();
                }
            }
        }
        if (slotLabels[slotTab].length != 0) {
            updateBonus();
        }
        if (oldIdx != currentIndex() - 1) {
            pauseTicks = 0;
            textScroll = 0;
        }
    }

    /**
     * At row 0 the window scrolls up; at rowOffset 0 the index does not change, so the bonus and
     * scroll state are left alone.
     */
    private void moveUp() {
        int oldIdx = currentIndex() - 1;
        row--;
        if (row < 0) {
            row = 0;
            rowOffset--;
            if (rowOffset < 0) rowOffset = 0;
        }
        if (oldIdx != currentIndex() - 1) {
            pauseTicks = 0;
            textScroll = 0;
            updateBonus();
        }
    }

    /**
     * Acts only while the storage list has focus and the action menu is closed; uses the same
     * up/down codes as handleKey.
     */
    public final void handleScroll(int key) {
        switch (key) {
            case 1:
            case 6:
                if (focused && !actionMode) moveUp();
                break;
            case 2:
            case 12:
                if (focused && !actionMode) moveDown();
                break;
        }
    }

    /**
     * Drops every image reference; the draw passes dereference them, so paint must not run after
     * this.
     */
    public final void freeImages() {
        frameImage  = null;
        kindIcons   = null;
        stateIcons  = null;
        cursorImage = null;
        mathIcon    = null;
        arrowImage  = null;
        System.gc();
    }
}
