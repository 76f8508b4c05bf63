/*
 * Drives an item panel that slides up from the screen bottom, lists the owned items from
 * GameState.inventory with icons and counts, and shows a looping description of the selected item.
 * An action menu on the right half offers use, hotkey assignment and discard, the last behind a
 * yes/no question. paint advances the slide before drawing, and both key handlers ignore input
 * until the panel has reached topY. selectedRow and scrollOffset pick a slot through
 * selectedIndex. After a discard the inventory is re-sorted and ownedNames rebuilt, so list rows
 * keep matching inventory slots. Back starts a closing slide that ends with slideDone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen {

    //init 全局变量
    //menuIndex:主菜单栏索引，menuLabels:主菜单栏数组，rowHeight:每行文字的高度，
    //selectedRow:当前选行，panelY:整个背包的起始Y轴坐标，topY：记录初Y轴坐标，headerHeight:背包头部信息高度,opened：是否打开背包,
    //scrollOffset:列表中文字滚动页显的索引偏移，visibleRows:列表显示行数，slideDone:背包是否已滑出关闭
    //locked,paused,在该类中不会被赋值
    //slideSpeed:背包打开/关闭时的滑动速度 ,keyLabels，初始键符
    public String[] menuLabels = {"道具", "整理", "设置", "丢弃"};
    private int menuIndex;
    private int rowHeight;
    /**
     * Cursor row within the visible window, kept from 0 to visibleRows - 1. The inventory slot is
     * derived from it and scrollOffset in selectedIndex.
     */
    private int selectedRow;
    /**
     * Current top of the sliding panel. It starts at screenHeight - headerHeight, moves to topY
     * while opening and to screenHeight while closing, and every draw position is measured from
     * it.
     */
    private int panelY;
    /**
     * Set once the closing slide reaches the screen bottom; nothing here clears it again.
     */
    public boolean slideDone;
    //引用道具表
    public ItemTable itemData;
    private int topY;
    private boolean locked;
    private boolean paused;
    private int headerHeight;
    private int visibleRows;
    private int scrollOffset;
    private boolean opened;
    /**
     * True while up/down releases move the list cursor, false while the action menu takes up/down
     * presses instead.
     */
    private boolean listActive = true;
    /**
     * While set, handleKey sends every key to handleKeySlotKey and paintActionMenu draws the
     * hotkey picker.
     */
    private boolean keyBinding;
    /**
     * Step added to panelY per frame. It grows by 10 each frame, so the slide accelerates, and it
     * is reset to 5 when opening completes, so closing also starts at 5.
     */
    private int slideSpeed = 5;
    //是否正在关闭背包
    private boolean closing;
    /**
     * One entry per hotkey slot. loadKeyLabels fills it from GameState.counters starting at index
     * 5.
     */
    public String[] keyLabels = new String[]{"无"};
    /**
     * Hotkey picker cursor, clamped rather than wrapped to the range of keyLabels. With one label
     * it always stays 0.
     */
    private int keySlot;
    //图片初始化
    private Image borderImage;//背包边界图片
    private Image frameImage;//背包底图
    private Image cursorImage;//选择光标
    private Image countDigits;//数字图片

    private Image[] kindIcons;//种类图标
    private Image positionDigits;//数字图片
    //选择光标闪烁
    private int flickerFrame;
    //init end
    private String descText;//描述文本
    /**
     * 菜单操作
     */
    private String[] actionLabels = {"使用", "设置", "丢弃"};
    private boolean detailOpen;//是否打开操作菜单
    private int actionIndex;//菜单操作索引
    private boolean discardConfirm;//是否在确认丢弃
    private int discardIndex;//丢弃确认选项索引
    //文字滚动
    private int textTimer;
    /**
     * Vertical offset of the description. It stays 0 for the first 30 frames after a selection
     * change, then drops 2 px per frame.
     */
    private int textScroll;
    //end
    private String[] ownedNames;

    public InventoryScreen(int topY) {
        //加载图片
        //边框(背包上半部的图片)
        this.borderImage = UiDrawer.loadImage("/other/drawitem/kuang2.png");
        //道具种类
        this.kindIcons = UiDrawer.loadImages(8, 0, "/other/drawitem/itemkind", ".png");
        //背包底图
        this.frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
        //光标
        this.cursorImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
        //数字
        this.countDigits = UiDrawer.loadImage("/other/drawitem/math.png");
        //数字
        this.positionDigits = UiDrawer.loadImage("/other/drawitem/math.png");
        //加载结束

        //初始化

        this.itemData = new ItemTable(); //引用道具表

        this.topY = topY;
        // Each list row is a text line plus 5 px.
        this.rowHeight = UiDrawer.lineHeight + 5;
        this.headerHeight = this.borderImage.getHeight() + 5;
        // Opening starts with only the header height visible above the bottom edge.
        this.panelY = GameCanvas.screenHeight - this.headerHeight;
        // Rows that fit below the border image, minus 2. For example, screen 208, topY 40, border
        // 48 and row 21 give (208 - 40 - 48) / 21 - 2 = 5 - 2 = 3.
        this.visibleRows = (GameCanvas.screenHeight - this.topY - this.borderImage.getHeight()) / this.rowHeight - 2;
        //获取道具相关名字
        GameState.sortInventory();
        this.loadKeyLabels();
        this.loadOwnedNames();
        this.loadDescription();
    }
    //加载快捷键对应的道具名字
    private void loadKeyLabels() {
        for (int slot = 0; slot < this.keyLabels.length; ++slot) {
            // Slot k reads its item id from GameState.counters[5 + k] and looks up the name in
            // itemData.
            this.keyLabels[slot] = this.itemData.getName(GameState.counters[5 + slot]);
        }

    }

    //加载所持道具名字
    private void loadOwnedNames() {
        // The names come from the first count slots, so they match the filled slots only when
        // those are packed at the front of the array.
        int count = 0;
        this.ownedNames = null;
        int i;
        for (i = 0; i < GameState.inventory.length; ++i) {
            if (GameState.inventory[i][0] != 0) {
                ++count;
            }
        }

        this.ownedNames = new String[count];

        for (i = 0; i < this.ownedNames.length; ++i) {
            this.ownedNames[i] = this.itemData.getName(GameState.inventory[i][0]);
        }

    }
    //加载文字描述
    private void loadDescription() {
        // selectedIndex is 1-based, hence the -1. With an empty list it yields 1, so slot 0 is
        // read.
        this.descText = this.itemData.getDescription(GameState.inventory[this.selectedIndex() - 1][0]);
    }

    //背包总绘制
    public final void paint(Graphics g) {
        // updateSlide runs first, so the whole frame is drawn at this frame's panelY. The
        // description and the action menu share the right half, so only one of them is drawn.
        this.updateSlide();
        this.paintHeader(g);
        this.paintItemList(g);
        if (!this.detailOpen) {
            this.paintDescription(g);
        } else {
            this.paintActionMenu(g);
        }

    }
    //菜单
    private void paintActionMenu(Graphics g) {
        // Three modes share the right half from panelY + 40: the hotkey picker, the
        // use/set/discard list and the discard question. Each puts the cursor one lineStep lower
        // per selected index, nudged 0 to 2 px by flickerFrame.
        int x = GameCanvas.screenWidth / 2 + 40;
        int y = this.panelY + 40;
        int lineStep = UiDrawer.lineHeight + 2;
        if (this.keyBinding) {
            UiDrawer.drawShadowString(g, "#键", x, y, (byte)20, 16777215, 5658198);
            g.drawImage(this.cursorImage, x - 5 - this.cursorImage.getWidth() + this.flickerFrame, y + 3 + this.keySlot * lineStep, 20);
        } else if (!this.discardConfirm) {
            for (int i = 0; i < this.actionLabels.length; ++i) {
                UiDrawer.drawShadowString(g, this.actionLabels[i], x, y + i * lineStep, (byte)20, 16777215, 0);
            }

            g.drawImage(this.cursorImage, x - 5 - this.cursorImage.getWidth() + this.flickerFrame, y + 3 + this.actionIndex * lineStep, 20);
        } else {
            int leftX = GameCanvas.screenWidth / 2 + 10;
            UiDrawer.drawShadowString(g, "丢弃", leftX, y, (byte)20, 16777215, 5658198);
            UiDrawer.drawShadowString(g, this.ownedNames[this.selectedIndex() - 1] + "?", leftX, y + lineStep, (byte)20, 16777215, 5658198);
            x = GameCanvas.screenWidth / 2 + 40;
            UiDrawer.drawShadowString(g, "是", x, y + 2 * lineStep, (byte)20, 16777215, 5658198);
            UiDrawer.drawShadowString(g, "否", x, y + 3 * lineStep, (byte)20, 16777215, 5658198);
            // The yes/no rows start two lines below the question, so the cursor offset adds 2 *
            // lineStep before discardIndex.
            g.drawImage(this.cursorImage, x - 5 - this.cursorImage.getWidth() + this.flickerFrame, y + 3 + 2 * lineStep + this.discardIndex * lineStep, 20);
        }

    }
    //背包道具列表
    private void paintItemList(Graphics g) {
        int shown = 0;
        UiDrawer.drawShadowString(g, "所持:", 27, 53 + this.panelY - 35, (byte)20, 16777215, 0);
        int listY = this.panelY + 42;
        if (this.ownedNames.length != 0) {
            // Shows the 1-based position over the total; for example, the third of seven items
            // reads "3/7". It is skipped for an empty list.
            UiDrawer.drawImageString(g, this.positionDigits, 67, listY - 19, 7, 11, new StringBuffer(String.valueOf(this.selectedIndex())).append("/").append(String.valueOf(this.ownedNames.length)).toString());
        }

        g.setColor(8719360);
        // Bar under the selected row, drawn even when the list is empty.
        g.fillRect(14, listY + this.selectedRow * this.rowHeight + this.rowHeight - 5 - 4, 80, 3);

        for (int row = 0; row < this.visibleRows; ++row) {
            int index = this.scrollOffset + row;
            // Window rows past the end of the list stay blank.
            if (this.ownedNames.length != 0 && index < this.ownedNames.length && this.ownedNames[index] != null) {
                UiDrawer.drawShadowString(g, this.ownedNames[index], 12 + this.kindIcons[0].getWidth() + 2, listY + row % this.visibleRows * this.rowHeight + this.rowHeight - 5, (byte)36, 16777215, 0);
                // The item's type value indexes kindIcons, which holds the 8 images loaded in the
                // constructor.
                g.drawImage(this.kindIcons[this.itemData.getType(GameState.inventory[index][0])], 12, listY + row % this.visibleRows * this.rowHeight + 1, 20);
                // The count goes after the name, placed as if every character were cjkCharWidth
                // wide. For example, a 3-character name with width 12 puts "*5" 36 px right of the
                // name's start.
                UiDrawer.drawImageString(g, this.countDigits, 12 + this.kindIcons[0].getWidth() + 2 + this.ownedNames[index].length() * UiDrawer.cjkCharWidth, listY + row % this.visibleRows * this.rowHeight + 3, 7, 11, new StringBuffer("*").append(GameState.inventory[index][1]).toString());
            }
        }

        if (!this.detailOpen) {
            // Hidden while the action menu is open, because that menu draws its own cursor.
            g.drawImage(this.cursorImage, 7 - this.cursorImage.getWidth() + this.flickerFrame, listY + 4 + this.selectedRow * this.rowHeight, 20);
        }

        // Cycles 0, 1, 2 on each list paint, which shifts every cursor by up to 2 px.
        ++this.flickerFrame;
        if (this.flickerFrame > 2) {
            this.flickerFrame = 0;
        }

    }
    //头部信息
    private void paintHeader(Graphics g) {
        // The header spans screenHeight - topY - panelY to screenHeight - panelY, so it moves
        // opposite to the panel. For example, screen 208 and topY 40 put it at 128 to 168 once
        // opened.
        UiDrawer.drawFrame(g, this.frameImage, 0, -this.topY - this.panelY + GameCanvas.screenHeight, GameCanvas.screenWidth, -this.panelY + GameCanvas.screenHeight, true);
        // Each half spans screenHeight - topY down from panelY, so once panelY reaches topY both
        // halves end exactly at the screen bottom.
        UiDrawer.drawFrame(g, this.frameImage, 0, this.panelY, GameCanvas.screenWidth / 2, this.panelY + (GameCanvas.screenHeight - this.topY), true);
        UiDrawer.drawFrame(g, this.frameImage, GameCanvas.screenWidth / 2, this.panelY, GameCanvas.screenWidth, this.panelY + (GameCanvas.screenHeight - this.topY), true);
        UiDrawer.drawShadowString(g, new StringBuffer("生命:").append(GameState.getHealth()).append("/").append(GameState.getMaxHealth()).toString(), 40, -this.topY - this.panelY + GameCanvas.screenHeight + 30, (byte)20, 16777215, 5658198);
        UiDrawer.drawShadowString(g, new StringBuffer("键#:").append(this.keyLabels[0]).toString(), 40, -this.topY - this.panelY + GameCanvas.screenHeight + 30 + 20, (byte)20, 16777215, 5658198);
    }
    //画文字
    private void paintDescription(Graphics g) {
        // The description is clipped to the right half, from topY + 20 down.
        g.setClip(GameCanvas.screenWidth / 2, this.topY + 20, GameCanvas.screenWidth, GameCanvas.screenHeight - this.borderImage.getHeight());
        int x = GameCanvas.screenWidth / 2 + 10;
        int y = this.panelY + 40;
        int lineStep = UiDrawer.lineHeight + 2;
        if (this.descText != null) {
            TextWrap.drawWrapped(g, this.descText, GameCanvas.screenWidth / 2 - 20, x, y + this.textScroll, lineStep, (byte)20, 16777215, 0);
        }

        // After 30 idle frames the text climbs 2 px per frame. Once its last line passes above
        // topY + 20 it jumps back below the panel. For example, screen 208, y 80 and border 48
        // restart it at 80 + 80 = 160.
        if (this.textTimer > 30) {
            this.textScroll -= 2;
            if (y + this.textScroll + (TextWrap.lineCount + 1) * lineStep <= this.topY + 20) {
                this.textScroll = GameCanvas.screenHeight - y - this.borderImage.getHeight();
            }
        } else {
            ++this.textTimer;
        }

        // Restores the full-screen clip so later drawing is not cut to the description area.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    //释放图片内存
    public final void release() {
        // paint uses every one of these images, so release belongs after the last paint.
        this.borderImage = null;
        this.positionDigits = null;
        this.frameImage = null;
        this.cursorImage = null;
        this.countDigits = null;
        this.kindIcons = null;
        System.gc();
    }

    public final void handleKey(int key) {
        // Keys wait until the opening slide has finished. The discard question takes precedence
        // over the hotkey picker, which takes precedence over normal keys.
        if (this.opened) {
            if (this.discardConfirm) {
                this.handleActionKey(key);
            } else if (this.keyBinding) {
                this.handleKeySlotKey(key);
            } else {
                switch (key) {
                    case 0:
                    case 9:
                    case 17:
                        // The first confirm only opens the action menu, and only if the selected
                        // slot holds an item.
                        if (!this.detailOpen) {
                            if (GameState.inventory[this.selectedIndex() - 1][0] != 0) {
                                this.listActive = false;
                                this.detailOpen = true;
                            }
                            return;
                        }

                        switch (this.actionIndex) {
                            case 0:
                                //如果存在道具，并且道具数量大于0，并且道具类型不大于难度值，使用
                                if (GameState.inventory[this.selectedIndex() - 1][0] != 0 && GameState.inventory[this.selectedIndex() - 1][1] > 0 && this.itemData.getType(GameState.inventory[this.selectedIndex() - 1][0]) <= GameState.difficulty) {
                                    // Applies the item's hp and extra values through GameState,
                                    // then spends one. When the count reaches 0, discardItem
                                    // clears the slot and rebuilds the list.
                                    GameState.changeHealth(this.itemData.getHp(GameState.inventory[this.selectedIndex() - 1][0]));
                                    GameState.changeEnergy(this.itemData.getExtra(GameState.inventory[this.selectedIndex() - 1][0]));
                                    GameState.inventory[this.selectedIndex() - 1][1]--;
                                    if (GameState.inventory[this.selectedIndex() - 1][1] == 0) {
                                        this.discardItem();
                                    }
                                }
                                break;
                            case 1:
                                //设置
                                if (!this.keyBinding) {
                                    if (GameState.inventory[this.selectedIndex() - 1][0] != 0) {
                                        if (this.itemData.getType(GameState.inventory[this.selectedIndex() - 1][0]) <= GameState.difficulty) {
                                            // Same type-versus-difficulty rule as using an item.
                                            this.keyBinding = true;
                                        }
                                    }
                                }
                                break;
                            case 2:
                                //丢弃
                                if (!this.keyBinding && GameState.inventory[this.selectedIndex() - 1][0] != 0) {
                                    // Only opens the yes/no question; the item is removed on
                                    // confirm in handleActionKey.
                                    this.discardConfirm = true;
                                }
                        }
                        break;

                    case 1:
                    case 6:
                        // Presses move the action cursor with wrap-around over 0 to 2. List
                        // movement happens on release in handleKeyReleased, and listActive keeps
                        // the two apart.
                        if (!this.listActive && this.detailOpen) {
                            --this.actionIndex;
                            if (this.actionIndex < 0) {
                                this.actionIndex = 2;
                            }
                        }
                        break;
                    case 2:
                    case 12:
                        if (!this.listActive && this.detailOpen) {
                            ++this.actionIndex;
                            if (this.actionIndex > 2) {
                                this.actionIndex = 0;
                            }
                        }
                        break;
                    case 3:
                    case 8:
                        // menuIndex wraps over the indexes of menuLabels in both directions.
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuLabels.length - 1;
                        }
                        break;
                    case 4:
                    case 10:
                        ++this.menuIndex;
                        if (this.menuIndex > this.menuLabels.length - 1) {
                            this.menuIndex = 0;
                        }
                        break;
                    case 18:
                        // Back either starts the closing slide or, with the action menu open,
                        // returns to the list and restarts the description loop from the start.
                        if (!this.detailOpen) {
                            this.closing = true;
                        } else {
                            this.detailOpen = false;
                            this.listActive = true;
                            this.textTimer = 0;
                            this.textScroll = 0;
                        }
                }

            }
        }
    }

    private void discardItem() {
        // Clear the slot, then re-sort so the remaining items close the gap before the names are
        // reloaded; the description follows once the selection is clamped.
        GameState.inventory[this.selectedIndex() - 1][0] = 0;
        GameState.inventory[this.selectedIndex() - 1][1] = 0;
        GameState.sortInventory();
        this.loadOwnedNames();
        // The list is one shorter, so the window moves up a row; for example, an offset of 2
        // becomes 1.
        --this.scrollOffset;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        // Clamps the cursor into the shorter list. An empty list first gives -1, which the next
        // check lifts to 0.
        if (this.selectedRow > this.ownedNames.length - 1) {
            this.selectedRow = this.ownedNames.length - 1;
        }

        if (this.selectedRow < 0) {
            this.selectedRow = 0;
        }

        this.loadDescription();
    }

    /**
     * discardIndex 0 is the "是" row and 1 is the "否" row. Confirm discards only on 0 and either
     * way closes the menu back to the item list.
     */
    private void handleActionKey(int key) {
        switch(key) {
            case 0:
            case 9:
            case 17:
                if (this.discardIndex == 0) {
                    this.discardItem();
                }

                this.discardIndex = 0;
                this.discardConfirm = false;
                this.detailOpen = false;
                this.listActive = true;
                break;
            case 1:
            case 6:
                --this.discardIndex;
                if (this.discardIndex < 0) {
                    this.discardIndex = 1;
                }
                break;
            case 2:
            case 12:
                ++this.discardIndex;
                if (this.discardIndex > 1) {
                    this.discardIndex = 0;
                }
                break;
            // Back only cancels the question; detailOpen stays set, so the action menu remains.
            case 18:
                this.discardIndex = 0;
                this.discardConfirm = false;
        }

    }

    private void handleKeySlotKey(int key) {
        switch(key) {
            case 0:
            case 9:
            case 17:
                // Stores the selected item's id in GameState.counters at index counters.length - 1
                // + keySlot and refreshes keyLabels. The picker stays open until back.
                GameState.counters[GameState.counters.length - 1 + this.keySlot] = GameState.inventory[this.selectedIndex() - 1][0];
                this.loadKeyLabels();
                break;
            case 1:
            case 6:
                --this.keySlot;
                if (this.keySlot < 0) {
                    this.keySlot = 0;
                }
                break;
            case 2:
            case 12:
                ++this.keySlot;
                if (this.keySlot > this.keyLabels.length - 1) {
                    this.keySlot = this.keyLabels.length - 1;
                }
                break;
            case 18:
                this.keyBinding = false;
                this.keySlot = 0;
        }

    }

    public final void handleKeyReleased(int key) {
        // List movement happens on release, so each press-release pair moves one row.
        if (this.opened && !this.paused && !this.locked) {
            switch(key) {
                case 1:
                case 6:
                    if (this.listActive) {
                        this.scrollUp();
                    }
                    break;
                case 2:
                case 12:
                    if (this.listActive) {
                        this.scrollDown();
                    }
            }

        }
    }

    private void scrollDown() {
        // previous lets the description reload only when the selected slot actually changes.
        int previous = this.selectedIndex() - 1;
        ++this.selectedRow;
        if (this.selectedRow > this.ownedNames.length - 1) {
            this.selectedRow = this.ownedNames.length - 1;
        }

        // Past the last window row the window scrolls instead, capped so the last item sits on the
        // bottom row. For example, 7 items and 3 rows cap scrollOffset at 7 - 1 - 2 = 4.
        if (this.selectedRow > this.visibleRows - 1) {
            this.selectedRow = this.visibleRows - 1;
            ++this.scrollOffset;
            if (this.scrollOffset > this.ownedNames.length - 1 - this.selectedRow) {
                this.scrollOffset = this.ownedNames.length - 1 - this.selectedRow;
                if (this.ownedNames.length == 0) {
                    this.scrollOffset = 0;
                }
            }
        }

        if (this.selectedRow < 0) {
            this.selectedRow = 0;
        }

        if (previous != this.selectedIndex() - 1) {
            this.textTimer = 0;
            this.textScroll = 0;
            this.loadDescription();
        }

    }

    private void scrollUp() {
        int previous = this.selectedIndex() - 1;
        // At row 0 the window scrolls up instead, stopping at offset 0.
        --this.selectedRow;
        if (this.selectedRow < 0) {
            this.selectedRow = 0;
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }

        if (previous != this.selectedIndex() - 1) {
            this.textTimer = 0;
            this.textScroll = 0;
            this.loadDescription();
        }

    }

    /**
     * Returns scrollOffset + selectedRow + 1 and wraps once by the list length if that passes it.
     * For example, offset 4, row 2 and 6 items give 7 - 6 = 1, and an empty list gives 1.
     */
    private int selectedIndex() {
        int index;
        if ((index = this.scrollOffset + this.selectedRow + 1) > this.ownedNames.length) {
            index -= this.ownedNames.length;
        }

        return index;
    }
    //滑动底图
    private void updateSlide() {
        // Opening raises panelY by a growing step: 5, 15, 25 and so on. For example, 160 goes to
        // 155, 140, 115, 80 and then 35, which is clamped to a topY of 40 on the fifth frame.
        if (!this.opened) {
            this.panelY -= this.slideSpeed;
            this.slideSpeed += 10;
            if (this.panelY <= this.topY) {
                this.slideSpeed = 5;
                this.panelY = this.topY;
                this.opened = true;
            }
        }

        if (this.closing) {
            this.panelY += this.slideSpeed;
            this.slideSpeed += 10;
            // closing stays set, so panelY is pinned at screenHeight on every later frame.
            if (this.panelY >= GameCanvas.screenHeight) {
                this.panelY = GameCanvas.screenHeight;
                this.slideDone = true;
            }
        }

    }
}
