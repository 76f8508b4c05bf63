/*
 * Runs a weapon-upgrade screen: the player fills a weapon slot and two material slots from lists
 * built out of GameState storage and inventory, sees a success chance, then starts a timed forge
 * that either raises the weapon's level or destroys it. paint drives each frame: it moves the
 * panel in or out, draws every panel and advances the forging progress bar, whose end sets the
 * result flag. onKey is the only input path, and it ignores keys while the panel slides in, while
 * forging runs and while closing. The key press after a result appears is what writes that result
 * into GameState. closed turns true once the slide-out after the back key finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Works in four modes: slot navigation (selecting false), picking from the lower list (selecting
 * true), forging (crafting) and showing a result (showResult).
 */
public final class ForgeScreen {

    /**
     * Shown wrapped in the lower-left panel whenever no list is open.
     */
    public String hintText = "选择升级所需要的材料,失败武器将消失.";
    /**
     * drawMaterialSlots reassigns this every frame from crafting, so writes from outside do not
     * last.
     */
    public String actionLabel = "开始铸造";
    /**
     * An empty string marks an empty slot, which is drawn with a placeholder label and no kind
     * icon. The array length, 3, is also the slotCursor value of the action row.
     */
    public String[] materialNames = new String[]{
            "", "", ""
    };        //装备名称列表
    /**
     * Rebuilt by loadItemList for the slot under slotCursor; rows the scan does not fill stay null
     * and are skipped when drawn or picked.
     */
    public String[] itemNames;                   //可选物品名称列表

    /**
     * Rows parallel itemNames: [0] is an index into GameState.storage (weapon list) or
     * GameState.inventory (material lists), [1] the weapon level or stack count, and [2], for
     * materials only, the value that feeds successRate.
     */
    public int[][] itemData;
    /**
     * Row 0 is {storage index, weapon level}; rows 1 and 2 are {inventory index, unused, rate
     * value}; an index of -1 means nothing is chosen.
     */
    public int[][] selectedSlots = new int[][]{
            new int[]{
                    -1, 0
            }, new int[]{
                    -1, 0, 0
            }, new int[]{
                    -1, 0, 0
            }
    };      //武器与两个材料所选的格子

    public ItemTable calculator;

    public Image[] kindIcons;

    private Image frameImage;

    private Image cursorImage;

    private Image slotFrame;

    /**
     * Only its length is read, to wrap animFrame while forging.
     */
    private int[] levelSteps = new int[]{
            2, 1, 0
    };
    /**
     * Stays false while the panel is still rising; onKey drops keys until it is true.
     */
    private boolean slideInDone;
    /**
     * Starts at 0 and grows by 10 each frame, so both slides accelerate.
     */
    private int slideSpeed;
    /**
     * Added to the y of every drawn element; screenHeight means fully below the screen, 0 means in
     * place.
     */
    private int offsetY;
    private boolean closing;
    /**
     * Nothing in this class sets it back to false.
     */
    public boolean closed;
    /**
     * When true, the next drawItemList call made while a list is open rebuilds the list.
     */
    public boolean needsRefresh;
    public int animFrame;
    /**
     * Percentage from computeSuccessRate, capped at 100 and reset to 0 after each result.
     */
    private int successRate;

    private int slotCursor;                     //列表光标 0:武器 1:材料1 2:材料2
    private int listCursor;                     //底部物品列表选择光标
    private int blinkTick;
    private boolean selecting;                  //正在从底部列表选择物品
    private boolean crafting;                   //正在铸造(显示进度)
    private int resultCode;//0:成功 1:失败 2:错误
    private boolean showResult;
    /**
     * Fill width in pixels, grown by one per frame while forging.
     */
    private int progressWidth;
    /**
     * Recomputed every frame in drawItemList; scrollDown uses it to decide when to scroll.
     */
    private int visibleRows;                    //底部列表显示行数

    /**
     * Index of the first visible list row; the highlighted item is scrollOffset + listCursor.
     */
    private int scrollOffset;
    private Image mathIcon;

    /**
     * offsetY starts at screen height so the first paints slide the panel up; slotCursor is 0
     * here, so the weapon list is built first.
     */
    public ForgeScreen() {
        frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
        slotFrame = UiDrawer.loadImage("/proitem/frame.png");
        cursorImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
        mathIcon = UiDrawer.loadImage("/other/drawitem/math.png");
        kindIcons = new Image[]{
                UiDrawer.loadImage("/other/drawitem/itemkind3.png"), UiDrawer.loadImage("/other/drawitem/itemkind6.png")
        };
        offsetY = GameCanvas.screenHeight;
        needsRefresh = true;
        animFrame = 0;
        calculator = new ItemTable();
        loadItemList();
    }

    /**
     * All animation, forging progress and cursor blink advance here, one step per call.
     * updateSlide runs first so every draw uses this frame's offset.
     */
    public final void paint(Graphics g) {
        updateSlide();
        drawBackground(g);
        drawMaterialSlots(g);
        drawSuccessRate(g);
        drawItemList(g);
        drawProgressBar(g);
        if (showResult) {
            drawResultMessage(g);
        }
        // blinkTick cycles 0, 1, 2 and is added to the cursor x, giving a small sideways wiggle.
        blinkTick++;
        if (blinkTick > 2) {
            blinkTick = 0;
        }
    }

    private void drawResultMessage(Graphics g) {
        UiDrawer.drawFrame(g, frameImage, 0, GameCanvas.screenHeight / 2 - 10, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 20, true);
        String text = null;
        switch (resultCode) {
            case 0:
                text = "锻造成功";
                break;
            case 1:
                text = "锻造失败";
                break;
            case 2:
                text = "材料错误";
                break;
        }
        UiDrawer.drawShadowString(g, text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, (byte) 17, 16777215, 0);
    }

    /**
     * visibleRows counts rows fitting between baseY and 30 px above the bottom: with screenHeight
     * 320, offsetY 0 and lineHeight 14, baseY is 180, rowHeight 16 and visibleRows (320-180-30)/16
     * = 6.
     */
    private void drawItemList(Graphics g) {
        int baseY = GameCanvas.screenHeight / 2 + 20 + offsetY;
        int rowHeight = UiDrawer.lineHeight + 2;
        visibleRows = (GameCanvas.screenHeight - baseY - 30) / rowHeight;
        if (selecting) {
            if (needsRefresh) {
                loadItemList();
                needsRefresh = false;
            }
            UiDrawer.drawShadowString(g, "所持:", 18, baseY + offsetY - rowHeight + 4, (byte) 20, 16777215, 0);
            if (itemNames.length != 0) {
                // Shows the 1-based position of the highlighted item over the total.
                UiDrawer.drawImageString(g, mathIcon, 58, baseY + offsetY - rowHeight + 3 + 4, 7, 11, selectedItemIndex() + "/" + itemNames.length);
            }
            for (int i = 0; i < visibleRows; i++) {
                int idx = scrollOffset + i;
                if (itemNames != null && idx < itemNames.length && itemNames[idx] != null) {
                    UiDrawer.drawShadowString(g, itemNames[idx], 18, baseY + i * rowHeight + rowHeight, (byte) 36, 16777215, 0);
                    // Counts appear only for the two material lists; the weapon list keeps levels
                    // in that column, and they are already in the names.
                    if (slotCursor != 0 && slotCursor != materialNames.length && itemData != null) {
                        UiDrawer.drawShadowString(g, "X" + itemData[idx][1], 18 + slotFrame.getWidth() + 30, baseY + i * rowHeight + slotFrame.getHeight() - 3, (byte) 36, 16777215, 0);
                    }
                }
            }
            // The cursor y uses listCursor, the row inside the window, not the absolute index.
            g.drawImage(cursorImage, 18 + blinkTick - cursorImage.getWidth() - 8, baseY + 5 + listCursor * rowHeight, 20);
        } else {
            TextWrap.drawWrapped(g, hintText, GameCanvas.screenWidth / 2 - 20, 10, baseY + offsetY, rowHeight, (byte) 20, 16777215, 0);
        }
    }

    private void drawSuccessRate(Graphics g) {
        int baseX = GameCanvas.screenWidth / 2 + 20;
        int baseY = GameCanvas.screenHeight / 2 + 20 + offsetY;
        int rowHeight = UiDrawer.lineHeight + 2;
        UiDrawer.drawShadowString(g, "成功率:", baseX, baseY + rowHeight, (byte) 20, 16777215, 0);
        UiDrawer.drawShadowString(g, String.valueOf(successRate) + "%", baseX + 30, baseY + rowHeight * 2, (byte) 20, 16777215, 0);
    }

    /**
     * Three slots are stacked slotSpacing apart, and the action label sits one step below the
     * third, at position 3, matching slotCursor == materialNames.length.
     */
    private void drawMaterialSlots(Graphics g) {
        int baseY = 40 + offsetY;
        int slotSpacing = slotFrame.getHeight() + 5;
        for (int i = 0; i < 3; i++) {
            g.drawImage(slotFrame, 35, baseY + i * slotSpacing, 20);
            // The weapon slot uses the first kind icon and both material slots the second.
            if (!materialNames[i].equals("")) {
                switch (i) {
                    case 0:
                        g.drawImage(kindIcons[0], 39, baseY + 4 + i * slotSpacing, 20);
                        break;
                    case 1:
                    case 2:
                        g.drawImage(kindIcons[1], 39, baseY + 4 + i * slotSpacing, 20);
                        break;
                    default:
                        break;
                }
            }
            String name = materialNames[i];
            if (materialNames[i].equals("")) {
                switch (i) {
                    case 0:
                        name = "武器";
                        break;
                    case 1:
                        name = "材料一";
                        break;
                    case 2:
                        name = "材料二";
                        break;
                    default:
                        break;
                }
            }
            UiDrawer.drawShadowString(g, name, 40 + slotFrame.getWidth(), baseY + i * slotSpacing + slotFrame.getHeight() - 2, (byte) 36, 16777215, 0);
        }
        // The slot cursor is hidden while a list is open or forging runs.
        if (!selecting && !crafting) {
            g.drawImage(cursorImage, 40 + blinkTick - cursorImage.getWidth() - 8, baseY + 5 + slotCursor * slotSpacing, 20);
        }
        actionLabel = crafting ? "铸造中" : "开始铸造";
        UiDrawer.drawShadowString(g, actionLabel, 40, baseY - 2 + slotFrame.getHeight() + slotSpacing * 3, (byte) 36, 16769416, 0);
    }

    /**
     * Besides drawing, this advances forging: progressWidth climbs to 51 over 51 frames, then
     * crafting ends and showResult is set, so the outcome appears only after the bar fills.
     */
    private void drawProgressBar(Graphics g) {
        int progressY = 65 + offsetY;
        int progressX = GameCanvas.screenWidth - 52 - 48 + 5;
        g.setColor(16777215);
        g.drawRect(progressX, progressY + 50 + 5, 51, 5);
        g.setColor(44800);
        g.fillRect(progressX + 1, progressY + 50 + 1 + 5, progressWidth, 4);
        if (crafting) {
            animFrame++;
            // While forging, animFrame cycles 1, 2, 1, 2, and is set back to 0 when the bar
            // completes.
            if (animFrame > levelSteps.length - 1) {
                animFrame = 1;
            }
            progressWidth++;
            if (progressWidth > 50) {
                animFrame = 0;
                progressWidth = 0;
                crafting = false;
                showResult = true;
            }
        }
    }

    /**
     * Slide-in trace with screenHeight 320: speeds 0, 10, 20 … 80 add up to 360, so the panel
     * lands on the ninth frame and offsetY is clamped to 0. slideSpeed is then set to 5 so closing
     * starts slowly.
     */
    private void updateSlide() {
        if (!slideInDone) {
            offsetY -= slideSpeed;
            slideSpeed += 10;
            if (offsetY <= 0) {
                slideSpeed = 5;
                offsetY = 0;
                slideInDone = true;
            }
        }
        // Closing keeps accelerating from the current slideSpeed and stops at screen height.
        if (closing) {
            offsetY += slideSpeed;
            slideSpeed += 10;
            if (offsetY >= GameCanvas.screenHeight) {
                offsetY = GameCanvas.screenHeight;
                closed = true;
            }
        }
    }

    /**
     * Draws three frames: the full-width top panel, the lower-right success panel and the
     * lower-left list or hint panel.
     */
    private void drawBackground(Graphics g) {
        UiDrawer.drawFrame(g, frameImage, 0, offsetY + 30, GameCanvas.screenWidth, offsetY + GameCanvas.screenHeight / 2, true);
        UiDrawer.drawFrame(g, frameImage, GameCanvas.screenWidth / 2, offsetY + GameCanvas.screenHeight / 2, GameCanvas.screenWidth, offsetY + GameCanvas.screenHeight - 30, true);
        UiDrawer.drawFrame(g, frameImage, 0, offsetY + GameCanvas.screenHeight / 2, GameCanvas.screenWidth / 2, offsetY + GameCanvas.screenHeight - 30, true);
    }

    /**
     * When the list is shorter than the window, the cursor just stops on the last item. Otherwise
     * moving past the bottom row scrolls: with 5 items and 3 rows, the cursor goes 0 to 2, then
     * scrollOffset goes 1, 2 and is clamped at 5-1-2 = 2, leaving the last item on the bottom row.
     */
    private void scrollDown() {
        listCursor++;
        if (listCursor > itemNames.length - 1) {
            listCursor = itemNames.length - 1;
            if (listCursor < 0) {
                listCursor = 0;
            }
        } else if (listCursor > visibleRows - 1) {
            listCursor = visibleRows - 1;
            scrollOffset++;
            if (scrollOffset > itemNames.length - 1 - listCursor) {
                scrollOffset = itemNames.length - 1 - listCursor;
                if (itemNames.length == 0) {
                    scrollOffset = 0;
                }
            }
        }
    }

    /**
     * At the top row, the window scrolls up instead, stopping at offset 0.
     */
    private void scrollUp() {
        listCursor--;
        if (listCursor < 0) {
            listCursor = 0;
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
    }

    public final void onKey(int keyCode) {
        if (closing || !slideInDone || crafting) {
            return;
        }
        // A key pressed while a result is shown only dismisses it and applies it; the key code
        // itself is ignored.
        if (showResult) {
            showResult = false;
            // Error result: no weapon was chosen, so only the selections are reset and GameState
            // is untouched.
            if (resultCode == 2) {
                selectedSlots = new int[][]{
                        new int[]{
                                -1, 0
                        }, new int[]{
                                -1, 0, 0
                        }, new int[]{
                                -1, 0, 0
                        }
                };
                materialNames = new String[]{
                        "", "", ""
                };
            } else if (resultCode == 1) {
                // Failure: the weapon's storage slot is cleared and storage sorted; each chosen
                // material loses one unit and the inventory is sorted, so stored indexes may no
                // longer match and every selection is reset.
                GameState.clearStorageSlot(selectedSlots[0][0]);
                GameState.sortStorage();
                if (selectedSlots[1][0] != -1) {
                    GameState.reduceInventory(selectedSlots[1][0], 1);
                }
                if (selectedSlots[2][0] != -1) {
                    GameState.reduceInventory(selectedSlots[2][0], 1);
                }
                GameState.sortInventory();
                selectedSlots = new int[][]{
                        new int[]{
                                -1, 0
                        }, new int[]{
                                -1, 0, 0
                        }, new int[]{
                                -1, 0, 0
                        }
                };
                materialNames = new String[]{
                        "", "", ""
                };
            } else if (resultCode == 0) {
                // Success: the level is raised in both the local copy and GameState.storage.
                // Storage is not sorted on this path, and the kept storage index is reused for the
                // new selection and name.
                selectedSlots[0][1]++;
                GameState.storage[selectedSlots[0][0]][1]++;
                if (selectedSlots[1][0] != -1) {
                    GameState.reduceInventory(selectedSlots[1][0], 1);
                }
                if (selectedSlots[2][0] != -1) {
                    GameState.reduceInventory(selectedSlots[2][0], 1);
                }
                GameState.sortInventory();
                // The new weapon row reads the old array's values before the assignment replaces
                // it; the material slots are emptied because the inventory was just sorted.
                selectedSlots = new int[][]{
                        new int[]{
                                selectedSlots[0][0], selectedSlots[0][1]
                        }, new int[]{
                                -1, 0, 0
                        }, new int[]{
                                -1, 0, 0
                        }
                };
                materialNames[0] = calculator.getName(GameState.storage[selectedSlots[0][0]][0]) + "+" + selectedSlots[0][1];
                materialNames[1] = "";
                materialNames[2] = "";
                // Makes the next opened list rebuild so the weapon shows its new level.
                needsRefresh = true;
            }
            successRate = 0;
            return;
        }
        switch (keyCode) {
            // Keys 2 and 12 move to the next slot, wrapping from the action row (3) to the weapon
            // (0), or scroll down while a list is open.
            case 2:
            case 12:
                if (!selecting) {
                    slotCursor++;
                    if (slotCursor > materialNames.length) {
                        slotCursor = 0;
                    }
                } else {
                    scrollDown();
                }
                break;
            // Keys 1 and 6 move the other way, wrapping from 0 to the action row.
            case 1:
            case 6:
                if (!selecting) {
                    slotCursor--;
                    if (slotCursor < 0) {
                        slotCursor = materialNames.length;
                    }
                } else {
                    scrollUp();
                }
                break;
            case 0:
            case 9:
            case 17:
                if (!selecting) {
                    // On the action row forging needs a weapon; the random draw fixes resultCode
                    // right away, and the progress bar only delays showing it.
                    if (slotCursor == materialNames.length) {
                        if (selectedSlots[0][0] != -1) {
                            crafting = true;
                            if (Trig.randomInRange(0, 100) < successRate) {
                                resultCode = 0;
                            } else {
                                resultCode = 1;
                            }
                        } else {
                            showResult = true;
                            resultCode = 2;
                        }
                    } else {
                        // needsRefresh makes the next paint build the list for this slot and reset
                        // its cursor and scroll.
                        selecting = true;
                        needsRefresh = true;
                    }
                } else if (itemNames != null && itemNames.length != 0 && itemNames[selectedItemIndex() - 1] != null) {
                    materialNames[slotCursor] = itemNames[selectedItemIndex() - 1];
                    selectedSlots[slotCursor][0] = itemData[selectedItemIndex() - 1][0];
                    // The weapon slot keeps its level, used in the rate formula and the success
                    // name; material slots keep their rate value.
                    if (slotCursor != 0) {
                        selectedSlots[slotCursor][2] = itemData[selectedItemIndex() - 1][2];
                    } else {
                        selectedSlots[slotCursor][1] = itemData[selectedItemIndex() - 1][1];
                    }
                    // Recomputed after every pick, including a weapon change, since the weapon's
                    // level and kind enter the formula.
                    computeSuccessRate();
                    selecting = false;
                } else {
                    materialNames[slotCursor] = "";
                }
                break;
            // Key 18 closes an open list first; pressed again, it starts the slide-out.
            case 18:
                if (selecting) {
                    selecting = false;
                } else {
                    closing = true;
                }
                break;
        }
    }

    /**
     * Returns the 1-based absolute index: scrollOffset 2 and listCursor 1 give 4; an index beyond
     * the end is wrapped back by subtracting the list length.
     */
    private int selectedItemIndex() {
        int idx = scrollOffset + listCursor + 1;
        if (idx > itemNames.length) {
            idx -= itemNames.length;
        }
        return idx;
    }

    /**
     * Material one adds value*10000 / ((100 + level*10) * weapon field), and material two adds its
     * value directly. For value 6, level 2 and field 10 the first term is 60000/1200 = 50, and a
     * second material worth 20 makes 70. Integer division truncates, and the sum is capped at 100.
     */
    private void computeSuccessRate() {
        if (selectedSlots[0][0] != -1) {
            successRate = (selectedSlots[1][0] == -1 ? 0 : selectedSlots[1][2] * 100 * 100 / ((100 + selectedSlots[0][1] * 10) * calculator.getField(GameState.storage[selectedSlots[0][0]][0], calculator.materialType)))
                    + (selectedSlots[2][0] == -1 ? 0 : selectedSlots[2][2]);
            if (successRate > 100) {
                successRate = 100;
            }
        } else {
            successRate = 0;
        }
    }

    /**
     * The scan depends on slotCursor: storage ids 100 to 199 for the weapon, inventory ids 600 to
     * 699 for material one, and ids of 700 or more for material two. For each row i the inner loop
     * takes the first match past the previous row's index, so rows follow storage order without
     * repeats; the row count comes from the GameState counters.
     */
    private void loadItemList() {
        listCursor = 0;
        scrollOffset = 0;
        int i;
        int j;
        switch (slotCursor) {
            case 0:
                itemNames = new String[GameState.countWeapons()];
                itemData = new int[itemNames.length][2];
                for (i = 0; i < itemNames.length; i++) {
                    for (j = 0; j < GameState.storage.length; j++) {
                        if (GameState.storage[j][0] >= 100 && GameState.storage[j][0] < 200 && (i == 0 || (i > 0 && j > itemData[i - 1][0]))) {
                            itemData[i][0] = j;
                            itemData[i][1] = GameState.storage[j][1];
                            // Level 0 shows the bare name; higher levels append "+level".
                            if (GameState.storage[j][1] == 0) {
                                itemNames[i] = calculator.getName(GameState.storage[j][0]);
                            } else {
                                itemNames[i] = calculator.getName(GameState.storage[j][0]) + "+" + GameState.storage[j][1];
                            }
                            break;
                        }
                    }
                }
                break;
            case 1:
                itemNames = new String[GameState.countPills()];
                itemData = new int[itemNames.length][3];
                for (i = 0; i < itemNames.length; i++) {
                    for (j = 0; j < GameState.inventory.length; j++) {
                        if (GameState.inventory[j][0] >= 600 && GameState.inventory[j][0] < 700 && (i == 0 || (i > 0 && j > itemData[i - 1][0]))) {
                            itemData[i][0] = j;
                            itemData[i][1] = GameState.inventory[j][1];
                            // The rate value comes from calculator's reservedType8 field for this
                            // item id.
                            itemData[i][2] = calculator.getField(GameState.inventory[j][0], calculator.reservedType8);
                            itemNames[i] = calculator.getName(GameState.inventory[j][0]);
                            break;
                        }
                    }
                }
                break;
            case 2:
                itemNames = new String[GameState.countMaterials()];
                itemData = new int[itemNames.length][3];
                for (i = 0; i < itemNames.length; i++) {
                    for (j = 0; j < GameState.inventory.length; j++) {
                        if (GameState.inventory[j][0] >= 700 && (i == 0 || (i > 0 && j > itemData[i - 1][0]))) {
                            itemData[i][0] = j;
                            itemData[i][1] = GameState.inventory[j][1];
                            itemData[i][2] = calculator.getField(GameState.inventory[j][0], calculator.reservedType8);
                            itemNames[i] = calculator.getName(GameState.inventory[j][0]);
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * paint draws with these three images, so it should not run after this call; mathIcon and
     * kindIcons are kept.
     */
    public final void releaseImages() {
        frameImage = null;
        cursorImage = null;
        slotFrame = null;
        System.gc();
    }
}
