/*
 * Runs the in-game pause menu: a 3-by-3 grid of icon boxes with a scrolling help panel and two
 * bottom corner labels, which slide out of the way before one of six sub-panels (menuIndex 0 to 5)
 * takes over the screen. render must be called once per frame. It advances slideMenu and
 * updateOpen, which move panelOffsets and menuOffsets a step at a time, and then draws either the
 * grid or the sub-panel chosen by menuIndex. onKey and handleKeyHold route keys to the grid or to
 * the current sub-panel. Each sub-panel is created on its first draw and is dropped with
 * resetState once it reports that it is done, and choosing save writes game state to the "sanguo"
 * record store.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {
   /**
    * Indexed by menuIndex rather than by icon: drawMainMenu shows helpTexts[menuIndex], so entry k
    * describes what confirming index k does in onKey (0 to 5 open sub-panels, 6 closes, 7 saves, 8
    * asks to quit).
    */
   public String[] helpTexts = new String[]{
      "装备:方向键上下选择不同部位,按左软键确认需要替换的装备和武器.",
      "道具:方向键上下选择不同道具,左软键装备或使用该道具,回复类药物商人不收购.",
      "状态:人物属性在此一览无遗.",
      "技能:方向键上下选择不同的武技或计策,左右可在武技和特技间切换.",
      "任务:方向键上下,选择不同任务查看任务,左软键放弃被选中的任务.",
      "设置:方向键左右调整游戏音量，左软键确认.",
      "返回:继续游戏.",
      "保存:记录游戏进度.",
      "退出:结束游戏."
   };
   /**
    * This class uses only its length, to size wordImages to one image per label after the first.
    */
   public String[] menuLabels = new String[]{"无", "道具", "整理", "设置", "丢弃", "返回", "使用", "确定", "放弃"};
   /**
    * Label numbers for the bottom-left [0] and bottom-right [1] corner boxes. drawCorners draws
    * wordImages[n - 1] for a value n, so 0 hides that corner. render zeroes [0] while the task
    * sub-panel is up, and resetState puts back 7.
    */
   private int[] sideSlots = new int[]{7, 5};
   /**
    * Maps grid cell i to charImages[menuOrder[i]]. Cells run down each column first (column i / 3,
    * row i % 3), so this transposed table puts charImages k at row k / 3, column k % 3. For
    * example, cell 1 (column 0, row 1) shows charImages[3]. Its length, 9, is also the wrap size
    * in moveSelection.
    */
   public byte[] menuOrder = new byte[]{0, 3, 6, 1, 4, 7, 2, 5, 8};
   private StatusPanel statusScreen;
   private InventoryScreen bagScreen;
   private ItemPanel equipScreen;
   private SkillPanel skillScreen;
   private TaskPanel taskScreen;
   private VolumePanel settingsScreen;
   private Image frameImage;
   public Image[] charImages;
   public Image[] boxImages;
   public Image[] wordImages;
   /**
    * Only [1] positions anything: drawCorners adds it to the corner boxes' y. [0] only takes part
    * in deciding when slideMenu has finished.
    */
   private int[] panelOffsets;
   private boolean opened = false;
   private boolean closeStarted = false;
   private boolean closing = false;
   /**
    * Set by the return item or key 18. It makes updateOpen slide the grid out without setting
    * menuSlideActive, so no sub-panel follows.
    */
   private boolean slideActive = false;
   /**
    * Set once slideMenu has moved the corner panels fully off; nothing in this class resets it.
    */
   public boolean slideDone = false;
   private boolean savedShown = false;
   private boolean quitShown = false;
   private int menuIndex = 0;
   /**
    * True from a confirm on indices 0 to 5 until resetState; it starts the grid's slide-out in
    * updateOpen.
    */
   private boolean menuActive = false;
   /**
    * [0] is subtracted from the grid's x, so negative values push the grid right. [1] is added to
    * the help frame's x, so negative values push it left.
    */
   private int[] menuOffsets;
   /**
    * True once the grid and help frame are fully off-screen for a sub-panel. render then draws the
    * sub-panel instead of the grid, and onKey forwards keys to it.
    */
   private boolean menuSlideActive = false;
   /**
    * Per-frame distance for menuOffsets. It grows by 10 each frame so the slides accelerate, and
    * it is reset to 10 when a slide completes.
    */
   private int slideStep = 10;
   private boolean menuSlideDone = false;
   /**
    * Computed once at construction and passed to every sub-panel as its resting offset.
    */
   public int subPanelTop = GameCanvas.screenHeight / 2;
   /**
    * Frames waited before the help text starts scrolling; moveSelection resets it together with
    * animOffset.
    */
   private int animTicks = 0;
   private int animOffset = 0;

   public MainMenu() {
      this.boxImages = UiDrawer.loadImages(3, 0, "/other/drawitem/kuang", ".png");
      this.frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
      UiDrawer.loadImage("/other/drawitem/math.png");
      this.panelOffsets = new int[]{-17, GameCanvas.screenHeight};
      this.menuOffsets = new int[2];
      this.charImages = UiDrawer.loadImages(9, 0, "/charstate/char", ".png");
      // Loads menuLabels.length - 1 images, so label numbers 1 to 8 in sideSlots each have an
      // image.
      this.wordImages = UiDrawer.loadImages(this.menuLabels.length - 1, 0, "/other/drawitem/word", ".png");
   }

   /**
    * The clip is reset after the sub-panel or grid is drawn, because drawMainMenu narrows it for
    * the help text, and then the corner labels go on top. Corners show while the grid sits idle
    * (menuSlideDone set, menuActive not) or while a sub-panel is up, but not during a grid
    * slide-out or slide-in.
    */
   public final void render(Graphics graphics) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.slideMenu();
      if (this.opened && !this.menuSlideActive) {
         this.updateOpen();
         this.drawMainMenu(graphics);
      } else if (this.menuSlideActive) {
         switch (this.menuIndex) {
            case 0:
               this.drawEquip(graphics);
               break;
            case 1:
               this.drawItems(graphics);
               break;
            case 2:
               this.drawStatus(graphics);
               break;
            case 3:
               this.drawSkills(graphics);
               break;
            case 4:
               this.drawTaskScreen(graphics);
               break;
            case 5:
               this.drawSettings(graphics);
         }
      }

      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if (this.menuSlideDone && !this.menuActive || this.menuActive && this.menuSlideActive) {
         // While a sub-panel is up, the left label follows menuIndex: none for the task panel (4),
         // label 7 otherwise. drawCorners also hides it for indices 2 and 5.
         if (this.menuSlideActive) {
            switch (this.menuIndex) {
               case 4:
                  this.sideSlots[0] = 0;
                  break;
               default:
                  this.sideSlots[0] = 7;
            }
         }

         this.drawCorners(graphics, 0, this.sideSlots);
      }
   }

   /**
    * Same lifecycle as the other sub-panel drawers. The panel is created at subPanelTop on the
    * first frame after menuSlideActive and painted every frame. Once it reports that its slide has
    * finished, it is dropped and resetState is called so that updateOpen slides the grid back in.
    */
   private void drawSettings(Graphics graphics) {
      if (this.settingsScreen == null) {
         this.settingsScreen = new VolumePanel(this.subPanelTop);
      }

      this.settingsScreen.paint(graphics);
      if (this.settingsScreen.slideDone) {
         this.settingsScreen = null;
         this.resetState();
      }
   }

   /**
    * The task panel's images are let go through release before the reference is dropped; the
    * volume and skill drawers only drop the reference.
    */
   private void drawTaskScreen(Graphics graphics) {
      if (this.taskScreen == null) {
         this.taskScreen = new TaskPanel(this.subPanelTop);
      }

      this.taskScreen.render(graphics);
      if (this.taskScreen.finished) {
         this.taskScreen.release();
         this.taskScreen = null;
         this.resetState();
      }
   }

   private void drawSkills(Graphics graphics) {
      if (this.skillScreen == null) {
         this.skillScreen = new SkillPanel(this.subPanelTop);
      }

      this.skillScreen.paint(graphics);
      // SkillPanel reports completion through its closed field.
      if (this.skillScreen.closed) {
         this.skillScreen = null;
         this.resetState();
      }
   }

   /**
    * Runs only while the grid is drawn. The first branch slides the grid and help frame back to
    * offset 0 after a sub-panel closes; on the very first call both offsets are already 0, so
    * menuSlideDone is set at once. The second branch slides them out when an item is chosen or the
    * menu is closing.
    */
   private void updateOpen() {
      if ((!this.menuActive || this.menuSlideActive) && !this.slideActive) {
         if (!this.menuActive && !this.menuSlideDone) {
            for (int i = 0; i < this.menuOffsets.length; i++) {
               if (this.menuOffsets[i] < 0) {
                  // A growing step can carry an offset past 0; the next frame snaps it back to 0.
                  this.menuOffsets[i] += this.slideStep;
               } else {
                  this.menuOffsets[i] = 0;
               }
            }

            this.slideStep += 10;
            if (this.menuOffsets[0] == 0 && this.menuOffsets[1] == 0) {
               this.slideStep = 10;
               this.menuSlideDone = true;
            }
         }
      } else {
         // Keeps moving the grid right until its first column's x, leftMargin - menuOffsets[0],
         // passes the screen width. For example, a 240-px screen with 50-px boxes gives leftMargin
         // 36. Steps of 10, 20, 30 and so on reach -210 after six frames, and 36 + 210 = 246 stops
         // the grid.
         if ((GameCanvas.screenWidth - 2 * (this.boxImages[0].getWidth() + 15)) / 3
               - this.menuOffsets[0]
            <= GameCanvas.screenWidth) {
            this.menuOffsets[0] = this.menuOffsets[0] - this.slideStep;
         }

         // Moves the help frame left until its right edge, screenWidth - 10 + menuOffsets[1],
         // falls below 0. In the example above that takes a seventh step, to -280.
         if (GameCanvas.screenWidth + this.menuOffsets[1] - 10 >= 0) {
            this.menuOffsets[1] = this.menuOffsets[1] - this.slideStep;
         }

         this.slideStep += 10;
         if ((GameCanvas.screenWidth - 2 * (this.boxImages[0].getWidth() + 15)) / 3
               - this.menuOffsets[0]
            > GameCanvas.screenWidth
            && GameCanvas.screenWidth + this.menuOffsets[1] - 10 < 0) {
            this.slideStep = 10;
            // When closing through slideActive, menuSlideActive stays false, so the grid just
            // stays off-screen while slideMenu finishes.
            if (!this.slideActive) {
               this.menuSlideActive = true;
            }
         }
      }
   }

   /**
    * Cell i sits at column i / 3 and row i % 3, starting 32 px from the top; each step is one box
    * plus 15 px, and menuOffsets[0] shifts the whole grid sideways. Anchor 20 is TOP|LEFT for the
    * boxes, and 3 centres each icon in its box.
    */
   private void drawMainMenu(Graphics graphics) {
      byte padding = 15;
      int rowHeight = this.boxImages[0].getHeight() + padding;
      int columnWidth = this.boxImages[0].getWidth() + padding;
      int leftMargin = (GameCanvas.screenWidth - 2 * columnWidth) / 3;
      byte topMargin = 32;

      for (int i = 0; i < this.menuOrder.length; i++) {
         if (i == this.menuIndex) {
            graphics.drawImage(
               this.boxImages[1],
               leftMargin + i / 3 * columnWidth - this.menuOffsets[0],
               topMargin + i % 3 * rowHeight,
               20
            );
         } else {
            graphics.drawImage(
               this.boxImages[0],
               leftMargin + i / 3 * columnWidth - this.menuOffsets[0],
               topMargin + i % 3 * rowHeight,
               20
            );
         }

         graphics.drawImage(
            this.charImages[this.menuOrder[i]],
            leftMargin + i / 3 * columnWidth - this.menuOffsets[0] + this.boxImages[0].getWidth() / 2,
            topMargin + i % 3 * rowHeight + this.boxImages[0].getHeight() / 2,
            3
         );
      }

      // The help panel is 85 px tall and starts 120 px above the screen bottom. savedShown replaces
      // its text with the after-save message and quitShown with the quit prompt.
      int panelTop = GameCanvas.screenHeight - 120;
      // The help frame is drawn only while the grid is the active view, shifted sideways by
      // menuOffsets[1].
      if (!this.menuSlideActive) {
         UiDrawer.drawFrame(
            graphics,
            this.frameImage,
            10 + this.menuOffsets[1],
            panelTop,
            GameCanvas.screenWidth - 10 + this.menuOffsets[1],
            panelTop + 85,
            true
         );
         if (this.savedShown) {
            UiDrawer.drawShadowString(
               graphics,
               "保存完毕",
               GameCanvas.screenWidth / 2,
               panelTop + 15 + 5 + 15,
               (byte)17,
               16777215,
               0
            );
         } else if (this.quitShown) {
            UiDrawer.drawShadowString(
               graphics, "退出游戏?", GameCanvas.screenWidth / 2, panelTop + 15 + 5 + 15, (byte)17, 16777215, 0
            );
         } else {
            // The clip keeps the scrolling help text inside the frame: it starts 8 px below the
            // frame top, 10 px inside its left edge, and is 74 px tall.
            graphics.setClip(10 + this.menuOffsets[1] + 10, panelTop + 8, GameCanvas.screenWidth, 74);
            TextWrap.drawWrapped(
               graphics,
               this.helpTexts[this.menuIndex],
               GameCanvas.screenWidth - 10 * 2 - 10 * 2,
               10 + this.menuOffsets[1] + 10,
               panelTop + 8 - this.animOffset,
               UiDrawer.lineHeight,
               (byte)20,
               16777215,
               0
            );
            if (this.animTicks > 20) {
               this.animOffset = this.animOffset + 4;
               if (panelTop + 8 - this.animOffset + TextWrap.lineCount * UiDrawer.lineHeight < panelTop + 8) {
                  this.animOffset = -88;
               }
            } else {
               this.animTicks++;
            }
         }
      }
   }

   private void drawEquip(Graphics graphics) {
      if (this.equipScreen == null) {
         this.equipScreen = new ItemPanel(this.subPanelTop);
      }

      this.equipScreen.paint(graphics);
      if (this.equipScreen.closed) {
         this.equipScreen.freeImages();
         this.equipScreen = null;
         this.resetState();
      }
   }

   /**
    * Returns to the idle grid state. With menuSlideDone false, updateOpen slides the grid back in
    * from wherever the slide-out left menuOffsets, and the left corner label goes back to 7.
    */
   private void resetState() {
      this.sideSlots[0] = 7;
      this.menuSlideDone = false;
      this.menuSlideActive = false;
      this.menuActive = false;
   }

   private void drawStatus(Graphics graphics) {
      if (this.statusScreen == null) {
         this.statusScreen = new StatusPanel(this.subPanelTop);
      }

      this.statusScreen.render(graphics);
      if (this.statusScreen.finished) {
         this.statusScreen.release();
         this.statusScreen = null;
         this.resetState();
      }
   }

   /**
    * Both boxes sit on the bottom edge and move down with panelOffsets[1] as the menu closes, with
    * each label image centred on its box. The left box is hidden while a sub-panel for index 2 or
    * 5 is active.
    */
   private void drawCorners(Graphics graphics, int x, int[] slots) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if (slots[1] != 0) {
         graphics.drawImage(
            this.boxImages[2],
            GameCanvas.screenWidth - this.boxImages[2].getWidth(),
            GameCanvas.screenHeight - this.boxImages[2].getHeight() + this.panelOffsets[1],
            20
         );
         graphics.drawImage(
            this.wordImages[slots[1] - 1],
            GameCanvas.screenWidth - this.boxImages[2].getWidth() + this.boxImages[2].getWidth() / 2,
            GameCanvas.screenHeight - this.boxImages[2].getHeight() / 2 + this.panelOffsets[1],
            3
         );
      }

      if (slots[0] != 0 && (this.menuIndex != 5 && this.menuIndex != 2 && this.menuActive || !this.menuActive)) {
         graphics.drawImage(
            this.boxImages[2], x, GameCanvas.screenHeight - this.boxImages[2].getHeight() + this.panelOffsets[1], 20
         );
         graphics.drawImage(
            this.wordImages[slots[0] - 1],
            x + this.boxImages[2].getWidth() / 2,
            GameCanvas.screenHeight - this.boxImages[2].getHeight() / 2 + this.panelOffsets[1],
            3
         );
      }
   }

   private void drawItems(Graphics graphics) {
      if (this.bagScreen == null) {
         this.bagScreen = new InventoryScreen(this.subPanelTop);
      }

      this.bagScreen.paint(graphics);
      if (this.bagScreen.slideDone) {
         this.bagScreen.release();
         this.bagScreen = null;
         this.resetState();
      }
   }

   /**
    * Forwards only while menuActive is set, and only for indices 0, 1 and 5. The null checks cover
    * frames before render has created the panel.
    */
   public final void handleKeyHold(int key) {
      if (this.menuActive) {
         switch (this.menuIndex) {
            case 0:
               if (this.equipScreen != null) {
                  this.equipScreen.handleScroll(key);
               }
               break;
            case 1:
               if (this.bagScreen != null) {
                  this.bagScreen.handleKeyReleased(key);
               }
               break;
            case 5:
               if (this.settingsScreen != null) {
                  this.settingsScreen.onKeyReleased(key);
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Checked in priority order: an open quit prompt, then the save notice (any key dismisses it),
    * then the active sub-panel, then grid navigation. Sub-panel keys are forwarded only after the
    * grid has fully slid out, so presses during the slide are dropped.
    */
   public final void onKey(int key) {
      if (this.quitShown) {
         // Key 18 cancels and 17 confirms, resetting menuIndex and setting GameCanvas.requestedScreen to
         // 1; other keys are ignored.
         if (key == 18) {
            this.quitShown = false;
         }

         if (key == 17) {
            this.quitShown = false;
            this.menuIndex = 0;
            GameCanvas.requestedScreen = 1;
         }
      } else if (this.savedShown) {
         this.savedShown = false;
      } else if (this.menuActive && this.menuSlideActive) {
         switch (this.menuIndex) {
            case 0:
               if (this.equipScreen != null) {
                  this.equipScreen.handleKey(key);
               }
               break;
            case 1:
               if (this.bagScreen != null) {
                  this.bagScreen.handleKey(key);
               }
               break;
            case 2:
               if (this.statusScreen != null) {
                  this.statusScreen.onKey(key);
               }
               break;
            case 3:
               if (this.skillScreen != null) {
                  this.skillScreen.handleKey(key);
               }
               break;
            case 4:
               if (this.taskScreen != null) {
                  this.taskScreen.onKey(key);
               }
               break;
            case 5:
               if (this.settingsScreen != null) {
                  this.settingsScreen.onKeyPressed(key);
               }
         }
      } else if (this.opened && !this.menuActive) {
         switch (key) {
            case 0:
            case 9:
            case 17:
               // Confirm keys 0, 9 and 17 work as follows. Index 7 saves and shows the notice, 0
               // to 5 start a sub-panel, 6 closes the menu the same way key 18 does, and 8 opens
               // the quit prompt.
               if (this.menuIndex == 7) {
                  saveGame();
                  this.savedShown = true;
                  return;
               }

               if (!this.menuActive && this.menuIndex != 6 && this.menuIndex != 8) {
                  this.menuActive = true;
                  return;
               }

               if (this.menuIndex == 6) {
                  this.slideActive = true;
                  this.closing = true;
                  return;
               }

               if (this.menuIndex != 8 || this.quitShown) {
                  return;
               }

               this.quitShown = true;
               return;
            case 1:
            case 6:
               // Steps of 1 move through the cells in index order, down a column and then on to
               // the next. Steps of 3 jump a whole column.
               this.moveSelection(-1);
               UiDrawer.resetTypewriter();
               return;
            case 2:
            case 12:
               this.moveSelection(1);
               UiDrawer.resetTypewriter();
               return;
            case 3:
            case 8:
               this.moveSelection(-3);
               UiDrawer.resetTypewriter();
               return;
            case 4:
            case 10:
               this.moveSelection(3);
               UiDrawer.resetTypewriter();
               return;
            case 18:
               if (!this.menuActive) {
                  this.slideActive = true;
                  this.closing = true;
               }
            default:
         }
      }
   }

   /**
    * Writes every block to the record store "sanguo" in a fixed order. With 3 storage arrays and 2
    * inventory arrays, for example, storage goes to records 1 to 3, inventory to 4 and 5, and
    * counters to 6.
    */
   private static void saveGame() {
      // Each block is stored at the record index that follows the previous block.
      int record = 1;
      RecordStoreUtil.writeIntArrays("sanguo", GameState.storage, record);
      record += GameState.storage.length;
      RecordStoreUtil.writeIntArrays("sanguo", GameState.inventory, record);
      record += GameState.inventory.length;
      RecordStoreUtil.writeIntArray("sanguo", GameState.counters, record++);
      RecordStoreUtil.writeIntArray("sanguo", GameState.levels, record++);
      RecordStoreUtil.writeIntArray("sanguo", GameState.counts, record++);
      RecordStoreUtil.writeIntArrays("sanguo", GameState.questStates, record);
      record += GameState.questStates.length;
      RecordStoreUtil.writeInt("sanguo", GameState.getTokens(), record++);
      RecordStoreUtil.writeInt("sanguo", GameState.getLevel(), record++);
      RecordStoreUtil.writeInt("sanguo", GameState.getExp(), record++);
      RecordStoreUtil.writeIntArray("sanguo", GameState.getStats(), record++);
      RecordStoreUtil.writeIntArrays("sanguo", GameState.getShopTable(), record);
      record += GameState.shopItems.length;
      RecordStoreUtil.writeIntArray("sanguo", GameState.unlocks, record++);
      RecordStoreUtil.writeInt("sanguo", GameState.turns, record++);
      RecordStoreUtil.writeInt("sanguo", GameState.rounds, record++);
      RecordStoreUtil.writeInt("sanguo", GameState.getGold(), record++);
      RecordStoreUtil.writeByte("sanguo", GameState.searchUsed, record);
   }

   /**
    * Wraps once in either direction, which is enough for the steps of 1 and 3 that onKey passes.
    * Index 1 minus 3 gives -2, then 9 - 2 = 7. Index 8 plus 1 gives 9, then 0. It also restarts
    * the help-text scroll delay.
    */
   private void moveSelection(int delta) {
      this.menuIndex += delta;
      if (this.menuIndex < 0) {
         this.menuIndex = this.menuOrder.length + this.menuIndex;
      }

      if (this.menuIndex > this.menuOrder.length - 1) {
         this.menuIndex -= this.menuOrder.length;
      }

      this.animTicks = 0;
      this.animOffset = 0;
   }

   /**
    * While opening, panelOffsets[0] rises 10 per frame from -17 to 0 and panelOffsets[1] falls 50
    * per frame to 0; on a 320-px screen that takes 7 frames. Once closing is set, the same
    * steps run in reverse and slideDone is set at {-17, screenHeight}.
    */
   private void slideMenu() {
      // After slideDone is set this branch is entered again, but opened is already true, so
      // nothing reopens.
      if (!this.closing || this.slideDone) {
         if (!this.closeStarted && !this.slideActive && !this.opened) {
            this.panelOffsets[0] = this.panelOffsets[0] + 10;
            if (this.panelOffsets[0] >= 0) {
               this.panelOffsets[0] = 0;
            }

            this.panelOffsets[1] = this.panelOffsets[1] - 50;
            if (this.panelOffsets[1] <= 0) {
               this.panelOffsets[1] = 0;
            }

            if (this.panelOffsets[0] == 0 && this.panelOffsets[1] == 0) {
               this.opened = true;
            }
         }
      } else {
         this.panelOffsets[0] = this.panelOffsets[0] - 10;
         if (this.panelOffsets[0] < -17) {
            this.panelOffsets[0] = -17;
         }

         this.panelOffsets[1] = this.panelOffsets[1] + 50;
         if (this.panelOffsets[1] >= GameCanvas.screenHeight) {
            this.panelOffsets[1] = GameCanvas.screenHeight;
         }

         if (this.panelOffsets[0] == -17 && this.panelOffsets[1] == GameCanvas.screenHeight) {
            this.slideDone = true;
         }
      }
   }

   /**
    * Drops the image references and asks for garbage collection. render reads boxImages and
    * charImages, so it must not run after this.
    */
   public final void release() {
      this.boxImages = null;
      this.charImages = null;
      this.frameImage = null;
      System.gc();
   }
}
