/*
 * Slides a stats panel up from the bottom of the screen. It draws each stat with its summed bonus,
 * an experience bar, and the values of GameState.getLevel and getMaxHealth, then slides away after
 * key 18 and sets finished. render must be called each frame, because it advances offsetY before
 * drawing and every drawn position derives from offsetY. The images loaded in the constructor are
 * dropped by release, so release must follow the last render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusPanel{

    public ItemTable itemTable;
    private Image frameImage;
    private Image[] iconImages;
    private Image[] wordImages;
    private Image mathImage;
    private Image[] expImages;
    private Image headImage;
    /**
     * Top edge of the lower frame. It starts at screenHeight, off screen, moves to targetY, and
     * later moves back.
     */
    private int offsetY;
    private int[][] bonusTable;
    private int[] bonusTotals;
    public int[] values;
    private int targetY;
    private boolean slideDone;
    /**
     * Starts at 0 and grows by 10 each frame, which makes the slide accelerate. It is reset to 5
     * for the slide out.
     */
    private int slideSpeed;
    private boolean slidingOut;
    public boolean finished;

    public StatusPanel(int targetY)  {
        offsetY = GameCanvas.screenHeight;
        this.targetY = targetY;
        
        itemTable = new ItemTable();
        frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
        iconImages = UiDrawer.loadImages(5, 0, "/State/icon", ".png");
        wordImages = UiDrawer.loadImages(5, 0, "/State/word", ".png");
        mathImage = UiDrawer.loadImage("/other/drawitem/math.png");
        headImage = UiDrawer.loadImage("/State/head.png");
        expImages = UiDrawer.loadImages(2, 0, "/State/exp", ".png");
        
        values = GameState.getStats();
		bonusTable = GameState.getShopTable();
		// For each stat i, sums over every shop row j the item field at reservedType8 + i for
		// bonusTable[j][0], plus five times bonusTable[j][1]; that second term is the same for
		// every stat. Example: rows whose second columns are 2 and 3 add 25 to every stat on top
		// of the item fields.
		bonusTotals = new int[values.length];
        for(int i = 0; i < bonusTotals.length; i++)
			for(int j = 0; j < bonusTable.length; j++){
				    bonusTotals[i] += itemTable.getField(bonusTable[j][0], itemTable.reservedType8 + i);
			    bonusTotals[i] += bonusTable[j][1] * 5;
            }
    }

    public final void render(Graphics g){
        updateSlide();
        drawBackground(g);
        drawStats(g);
    }

    private void updateSlide(){
        if(!slideDone){
            // Example with screenHeight 320 and targetY 100: offsetY goes 320, 310, 290, 260, 220,
            // 170, 110, then 40, which is clamped to 100 on the eighth frame.
            offsetY -= slideSpeed;
            slideSpeed += 10;
            if(offsetY <= targetY){
                slideSpeed = 5;
                offsetY = targetY;
                slideDone = true;
            }
        }
        // Once slidingOut is set after the slide in, offsetY rises by 5, 15, 25 and so on until it
        // reaches screenHeight, where finished becomes true.
        if(slidingOut){
            offsetY += slideSpeed;
            slideSpeed += 10;
            if(offsetY >= GameCanvas.screenHeight){
                offsetY = GameCanvas.screenHeight;
                finished = true;
            }
        }
    }

    private void drawStats(Graphics g){
        // Rows start 33 pixels below the panel top and are spaced by the word image width minus
        // 10.
        int startY = offsetY + 33;
        int gap = wordImages[0].getWidth() - 10;
        // values and bonusTotals are indexed with the same i, so getStats must return at least as
        // many entries as there are icon images.
        for(int i = 0; i < iconImages.length; i++){
            g.drawImage(iconImages[i], 40, startY + gap * i, 20);
            g.drawImage(wordImages[i], 40 + iconImages[0].getWidth() + 10, startY - 2 + gap * i, 20);
			// Shows "value+bonus" only when the bonus is non-zero.
			if(bonusTotals[i] != 0)
				UiDrawer.drawImageString(g, mathImage, GameCanvas.screenWidth / 2, startY - 2 + gap * i + 2, 7, 11, 
					(new StringBuffer()).append(values[i]).append("+").append(bonusTotals[i]).toString()
				);
			else
			    UiDrawer.drawImageString(g, mathImage, GameCanvas.screenWidth / 2, startY - 2 + gap * i + 2, 7, 11, 
				    (new StringBuffer()).append(values[i]).toString()
				);
        }

        // These positions use screenHeight - offsetY, so they move opposite to the panel. At rest
        // with targetY 100 on a 320-pixel screen, the experience bar sits at y = 136.
        int headY = -64 - offsetY + GameCanvas.screenHeight;
		UiDrawer.drawShadowString(g, "", headImage.getWidth(), headY,(byte)20, 0xFFF18C, 0);
		
        int expY = -84 - offsetY + GameCanvas.screenHeight;
        g.drawImage(expImages[0], 19, expY, 20);
        // Clipping to a width from Trig.scaleProportion of exp, expNeeded and the bar width
        // reveals only that part of the fill image. The clip is then reset to the full screen so
        // later drawing is not cut.
        g.setClip(20 + 5, expY + 5, 
		    Trig.scaleProportion(GameState.exp, GameState.expNeeded, expImages[1].getWidth()), 
			expImages[1].getHeight()
		);
        g.drawImage(expImages[1], 20 + 5, expY + 5, 20);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        int headImgY = -headImage.getHeight() - 100 - offsetY + GameCanvas.screenHeight;
		g.drawImage(headImage, 19, headImgY, 20);
		
        int otherY = -headImage.getHeight() - 100 - offsetY + GameCanvas.screenHeight;
		UiDrawer.drawShadowString(g, "", headImage.getWidth() + 30, otherY,(byte)20, 0xFFF18C, 0);
        
		UiDrawer.drawShadowString(g, "", headImage.getWidth() + 30, otherY + 20,(byte)20, 0xFFF18C, 0);
        UiDrawer.drawImageString(g, mathImage, headImage.getWidth() + 30 + 40, otherY + 24, 7, 11, (new StringBuffer()).append(GameState.getLevel()).toString());
        
		UiDrawer.drawShadowString(g, "", headImage.getWidth() + 30 + 80, otherY,(byte)20, 0xFFF18C, 0);
        UiDrawer.drawImageString(g, mathImage, headImage.getWidth() + 30 + 80 + 40, otherY + 4, 7, 11, (new StringBuffer()).append(GameState.getMaxHealth()).toString());
    }

    private void drawBackground(Graphics g){
        // The two frames move in opposite directions as offsetY changes: one is placed from
        // offsetY, the other mirrored from screenHeight - offsetY.
        UiDrawer.drawFrame(g, frameImage, 0, -targetY - offsetY + GameCanvas.screenHeight, GameCanvas.screenWidth, -offsetY + GameCanvas.screenHeight, true);
        UiDrawer.drawFrame(g, frameImage, 0, offsetY, GameCanvas.screenWidth, offsetY + (GameCanvas.screenHeight - targetY), true);
    }

    public final void onKey(int input) {
        switch (input) {
            // Key code 18 starts the slide out; all other codes are ignored.
            case 18: {
                if(!slidingOut)
					slidingOut = true;
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void release(){
        frameImage = null;
        iconImages = null;
        wordImages = null;
        mathImage = null;
        expImages = null;
        headImage = null;
        // Only the image fields are cleared. itemTable, values and the bonus tables stay
        // referenced.
        System.gc();
    }
}
