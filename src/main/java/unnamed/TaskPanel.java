/*
 * Draws the task sub-panel as two frame halves that meet mid-screen: the upper one holds the task
 * titles with a blinking cursor, the lower one the selected task's scrolling text and an item-name
 * count line. Rows of GameState.questStates are turned into text through MissionData and
 * ItemTable, both when the panel is built and whenever the selection changes. render must run once
 * per frame: it advances slide and then draws. After key 18, slide pulls the halves apart and sets
 * finished for the owner to read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TaskPanel {
   private String[] titles;

   private Image frameImage;

   /**
    * Resting value of scrollOffset and also the height of the upper frame half; the lower half is
    * screenHeight minus this.
    */
   private int scrollLimit;

   public MissionData missions;
   public ItemTable itemTable;
   private Image[] markerImages;
   private Image cursorImage;
   private Image checkImage;
   /**
    * Zero at construction. The upper half is drawn at -scrollOffset and the lower half at
    * +scrollOffset, so raising it past scrollLimit moves them apart.
    */
   private int scrollOffset;
   /**
    * Copy of questStates[i][1] for each listed row; a value of 2 draws the title green with a
    * check mark.
    */
   private int[] states;
   private boolean openDone;
   private boolean closing;
   private int speed;
   public boolean finished;
   public String description;
   public String title;
   public int selected;
   private int[] counts;
   /**
    * Column indices into a questStates row: the item id looked up in itemTable, and the two
    * numbers shown as a/b.
    */
   public byte nameIndex = 2;
   public byte valueIndex = 3;
   public byte countIndex = 4;
   private int textScroll;
   private int pauseTicks;
   /**
    * When set, the next key 18 only clears it instead of closing.
    */
   private boolean keyHeld;
   /**
    * Cycles 0, 1, 2 each frame, shifting the cursor left by that many pixels.
    */
   private int arrowFrame;

   public TaskPanel(int max) {
      this.scrollLimit = max;
      this.frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
      this.cursorImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
      this.markerImages = UiDrawer.loadImages(2, 0, "/charstate/main", ".png");
      this.checkImage = UiDrawer.loadImage("/other/Frame/gou.png");
      this.missions = new MissionData();
      this.itemTable = new ItemTable();
      this.titles = new String[2];
      this.states = new int[2];
      this.counts = new int[2];
      this.loadStates();
      this.loadSelection();
   }

   /**
    * Fills the detail only for rows 0 or 1 whose state ([1]) is above 0. Otherwise description
    * becomes the empty literal, which drawDetail compares by reference as its nothing-to-show
    * mark.
    */
   private void loadSelection() {
      if (GameState.questStates[this.selected][1] > 0 && (this.selected == 1 || this.selected == 0)) {
         this.description = this.missions.getText(this.selected, GameState.questStates[this.selected][0], this.missions.completionColumn);
         this.title = this.itemTable.getName(GameState.questStates[this.selected][this.nameIndex]);
         this.counts[0] = GameState.questStates[this.selected][this.valueIndex];
         this.counts[1] = GameState.questStates[this.selected][this.countIndex];
      } else {
         this.description = "";
      }
   }

   /**
    * Row 0 is listed whenever its state ([1]) is above 0; later rows also need [0] above -1. Rows
    * that are not listed keep a null title and state 0.
    */
   private void loadStates() {
      for (int i = 0; i < GameState.questStates.length; i++) {
         if (GameState.questStates[i][1] > 0
            && (i == 0 || i > 0 && GameState.questStates[i][0] > -1)) {
            this.titles[i] = this.missions.getText(i, GameState.questStates[i][0], this.missions.titleColumn);
         }

         if (GameState.questStates[i][1] > 0
            && (i == 0 || i > 0 && GameState.questStates[i][0] > -1)) {
            this.states[i] = GameState.questStates[i][1];
         }
      }
   }

   public final void render(Graphics graphics) {
      this.slide();
      this.drawBackground(graphics);
      this.drawTaskList(graphics);
      this.drawDetail(graphics);
   }

   /**
    * Hidden entirely while the selected row's [0] is -1 or less. The text is clipped to the band
    * from 38 px below the lower frame's top down to three line steps above the screen bottom.
    */
   private void drawDetail(Graphics graphics) {
      int lineStep = UiDrawer.lineHeight + 2;
      if (GameState.questStates[this.selected][0] > -1) {
         graphics.setClip(
            0, 38 + this.scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - lineStep * 3 - (38 + this.scrollOffset)
         );
         if (this.description != "") {
            graphics.setColor(16777215);
            TextWrap.drawWrappedPlain(
               graphics,
               this.description,
               GameCanvas.screenWidth - 6 - 5,
               6,
               38 + this.scrollOffset + this.textScroll,
               lineStep
            );
         }

         // After 30 still frames the text moves up 2 px per frame. When its last line passes the
         // clip top, textScroll is set to the clip's height, so the text restarts just below the
         // clip's bottom edge.
         if (this.pauseTicks > 30) {
            this.textScroll -= 2;
            if (38 + this.scrollOffset + this.textScroll + TextWrap.lineCount * lineStep < 38 + this.scrollOffset) {
               this.textScroll = GameCanvas.screenHeight - lineStep * 3 - (38 + this.scrollOffset);
            }
         } else {
            this.pauseTicks++;
         }

         graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         if (this.description != "") {
            // Anchor 36 is BOTTOM|LEFT, so the name and a/b count end 4 line steps plus 5 px below
            // the text top.
            UiDrawer.drawShadowString(
               graphics,
               this.title + ":" + this.counts[0] + "/" + this.counts[1],
               26,
               38 + this.scrollOffset + lineStep * 4 + 5,
               (byte)36,
               16777215,
               0
            );
         }
      }
   }

   /**
    * Every y is measured from screenHeight - scrollOffset, the upper frame's bottom edge, so the
    * list rides up with that frame on close. Rows are lineHeight + 5 apart and the heading sits 20
    * px above row 0; row 0 uses markerImages[0] and the other rows markerImages[1].
    */
   private void drawTaskList(Graphics graphics) {
      int lineStep = UiDrawer.lineHeight + 5;
      String heading = "\u4efb\u52a1\u5217\u8868";
      UiDrawer.drawShadowString(
         graphics,
         heading,
         GameCanvas.screenWidth / 2,
         -80 - this.scrollOffset + GameCanvas.screenHeight - 60 + lineStep,
         (byte)17,
         16777215,
         0
      );

      for (int i = 0; i < this.titles.length; i++) {
         int color = 16777215;
         if (this.states[i] == 2) {
            color = 65280;
         }

         if (i == 0) {
            graphics.drawImage(this.markerImages[0], 30, -80 + i * lineStep - this.scrollOffset + GameCanvas.screenHeight - 40 + lineStep, 20);
         } else {
            graphics.drawImage(this.markerImages[1], 30, -80 + i * lineStep - this.scrollOffset + GameCanvas.screenHeight - 40 + lineStep, 20);
         }

         if (this.titles[i] != null) {
            UiDrawer.drawShadowString(
               graphics, this.titles[i], 50, -80 + i * lineStep - this.scrollOffset + GameCanvas.screenHeight - 40 + lineStep, (byte)20, color, 0
            );
         }

         if (this.states[i] == 2) {
            graphics.drawImage(this.checkImage, 50, -80 + i * lineStep - this.scrollOffset + GameCanvas.screenHeight - 40 + lineStep, 20);
         }
      }

      // The cursor sits 2 px lower than its row, just left of x 25.
      graphics.drawImage(this.cursorImage, 25 - this.cursorImage.getWidth() - this.arrowFrame, -80 + this.selected * lineStep - this.scrollOffset + GameCanvas.screenHeight - 38 + lineStep, 20);
      this.arrowFrame++;
      if (this.arrowFrame > 2) {
         this.arrowFrame = 0;
      }
   }

   /**
    * scrollOffset starts at 0, below scrollLimit, so the first call already ends the open: it
    * subtracts speed 0, sees 0 <= scrollLimit, snaps to the limit and sets speed to 5. Closing
    * then adds 5, 15, 25 and so on. With a 320-px screen and limit 160, the offset goes 165, 180,
    * 205, 240, 285 and caps at 320 on the sixth frame, which sets finished.
    */
   private void slide() {
      if (!this.openDone) {
         this.scrollOffset -= this.speed;
         this.speed += 10;
         if (this.scrollOffset <= this.scrollLimit) {
            this.speed = 5;
            this.scrollOffset = this.scrollLimit;
            this.openDone = true;
         }
      }

      if (this.closing) {
         this.scrollOffset += this.speed;
         this.speed += 10;
         if (this.scrollOffset >= GameCanvas.screenHeight) {
            this.scrollOffset = GameCanvas.screenHeight;
            this.finished = true;
         }
      }
   }

   /**
    * At rest on a 320-px screen with scrollLimit 160, the first frame covers y 0 to 160 and the
    * second 160 to 320. At scrollOffset 320 they sit at -160 to 0 and 320 to 480, both off-screen.
    */
   private void drawBackground(Graphics graphics) {
      UiDrawer.drawFrame(
         graphics,
         this.frameImage,
         0,
         -this.scrollLimit - this.scrollOffset + GameCanvas.screenHeight,
         GameCanvas.screenWidth,
         -this.scrollOffset + GameCanvas.screenHeight,
         true
      );
      UiDrawer.drawFrame(
         graphics,
         this.frameImage,
         0,
         this.scrollOffset,
         GameCanvas.screenWidth,
         this.scrollOffset + (GameCanvas.screenHeight - this.scrollLimit),
         true
      );
   }

   /**
    * Ignored until the open slide is done. Keys 0, 9 and 17 do nothing here. Keys 1/6 and 2/12
    * move the selection with wrap-around over the titles and reload the detail.
    */
   public final void onKey(int key) {
      if (this.openDone) {
         switch (key) {
            case 0:
            case 9:
            case 17:
               return;
            case 1:
            case 6:
               this.selected--;
               if (this.selected < 0) {
                  this.selected = this.titles.length - 1;
               }

               this.loadSelection();
               return;
            case 2:
            case 12:
               this.selected++;
               if (this.selected > this.titles.length - 1) {
                  this.selected = 0;
               }

               this.loadSelection();
               return;
            case 18:
               if (!this.keyHeld) {
                  this.closing = true;
                  return;
               }

               this.keyHeld = false;
            default:
         }
      }
   }

   /**
    * Drops the data tables and images. MainMenu calls this once finished is set, before discarding
    * the panel.
    */
   public final void release() {
      this.missions = null;
      this.itemTable = null;
      this.markerImages = null;
      this.frameImage = null;
      this.cursorImage = null;
      this.checkImage = null;
      System.gc();
   }
}
