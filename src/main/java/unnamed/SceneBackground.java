/*
 * Draws a battle backdrop whose scene kind is fixed at construction. The constructor loads that
 * kind's images. paintScene fills the screen with a solid colour and tiles one or two horizontally
 * scrolling layers over it, and paintForeground tiles a bottom strip for kinds 0 and 2 only. Both
 * paint methods add the same shake offsets to every tile position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneBackground {
    /**
     * Kinds 0 to 3 load images. Any other value leaves sceneImages null, so paintScene draws only
     * the fill and paintForeground draws nothing.
     */
    private int sceneKind;
    /**
     * Index 0 is the main scrolling layer, index 2 (kind 0 only) is the slow layer, and index 1
     * (kinds 0 and 2) is the foreground strip.
     */
    private Image[] sceneImages = null;

    public SceneBackground(int kind) {
        
        this.sceneKind = kind;
        switch (this.sceneKind) {
            // Kind 0 needs three images, because paintScene reads indices 0 and 2 and
            // paintForeground reads index 1.
            case 0:
                if (sceneImages == null) 
                    sceneImages = UiDrawer.loadImages(3, 0, "/Battle/scense/kind0/", ".png");
                break;
            // Kinds 1 and 3 use a single image, for the main layer only.
            case 1:
                if (sceneImages == null)  {
                    sceneImages = new Image[1];
                    for (int i = 0; i < sceneImages.length; i++) 
                        sceneImages[i] = UiDrawer.loadImage("/Battle/scense/kind1/" + i + ".png");
                }
                break;
            case 2:
                if (sceneImages == null) 
					sceneImages = UiDrawer.loadImages(2, 0, "/Battle/scense/kind2/", ".png");
                break;
            case 3:
                if (sceneImages == null) {
                    sceneImages = new Image[1];
                    for (int i = 0; i < sceneImages.length; i++) 
                        sceneImages[i] = UiDrawer.loadImage("/Battle/scense/kind3/" + i + ".png");
                }
                break;
        }
    }

    public final void paintScene(Graphics g, int scrollX, int shakeX, int shakeY) {
        // offsets[0] is the slow layer's shift at 1/18 of scrollX and offsets[1] is the main
        // layer's shift. Each branch reduces them modulo the tile width before use.
        int[] offsets = {scrollX / 18, scrollX};

        g.setColor(0x00A9C7);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch (sceneKind) {
            case 1:
            case 3: {
				// With a 100-pixel tile, a 240-pixel screen and scrollX 250, the offset is 50 and
				// i runs from -1 to 3, giving x = -150, -50, 50, 150, 250. The range test drops
				// -150 (left of -100) and keeps the rest. Anchor 20 is TOP|LEFT.
				offsets[1] = scrollX % sceneImages[0].getWidth();
                for (int i = -1; i <= GameCanvas.screenWidth / sceneImages[0].getWidth() + 1; i++) {
                    if (i * sceneImages[0].getWidth() - offsets[1] >= -sceneImages[0].getWidth() && i * sceneImages[0].getWidth() - offsets[1] <= GameCanvas.screenWidth + sceneImages[0].getWidth()) {
                        g.drawImage(sceneImages[0], i * sceneImages[0].getWidth() - offsets[1] + shakeX, shakeY, 20);
                    }
                }
                break;
            }
            case 0: {
				// The far layer moves 18 times slower: scrollX 900 shifts it by 50 before the
				// modulo, against 900 for the main layer. It is drawn first so the main layer
				// covers it.
				offsets[0] = scrollX / 18 % sceneImages[2].getWidth();
                offsets[1] = scrollX % sceneImages[0].getWidth();
				
                for (int i = -1; i <= GameCanvas.screenWidth / sceneImages[2].getWidth() + 1; i++) {
                    if (i * sceneImages[2].getWidth() - offsets[0] >= -sceneImages[2].getWidth() && i * sceneImages[2].getWidth() - offsets[0] <= GameCanvas.screenWidth + sceneImages[2].getWidth()) {
                        g.drawImage(sceneImages[2], i * sceneImages[2].getWidth() - offsets[0] + shakeX, shakeY, 20);
                    }
                }
				for (int i = -1; i <= GameCanvas.screenWidth / sceneImages[0].getWidth() + 1; i++) {
                    if (i * sceneImages[0].getWidth() - offsets[1] >= -sceneImages[0].getWidth() && i * sceneImages[0].getWidth() - offsets[1] <= GameCanvas.screenWidth + sceneImages[0].getWidth()) {
                        g.drawImage(sceneImages[0], i * sceneImages[0].getWidth() - offsets[1] + shakeX, shakeY, 20);
                    }
                }
                break;
            }
            case 2: {
				offsets[1] = scrollX % sceneImages[0].getWidth();

                for (int i = -1; i <= GameCanvas.screenWidth / sceneImages[0].getWidth() + 1; i++) {
                    if (i * sceneImages[0].getWidth() - offsets[1] >= -sceneImages[0].getWidth() && i * sceneImages[0].getWidth() - offsets[1] <= GameCanvas.screenWidth + sceneImages[0].getWidth()) {
                        g.drawImage(sceneImages[0], i * sceneImages[0].getWidth() - offsets[1] + shakeX, shakeY, 20);
                    }
                }
                break;
            }
        }
    }

    public final void paintForeground(Graphics g, int scrollX, int shakeX, int shakeY, int height) {
        int yOffsetAdj = 0;
        switch (sceneKind) {
            case 0:
            case 2: {
                // The strip is anchored at its bottom-left corner (36 = BOTTOM|LEFT) at
                // screenHeight - height, then pushed down 25 pixels for kind 0 or 10 for kind 2.
                // The loop starts at -2, but the range test still discards tiles more than one
                // width left of the screen.
                int scrollOffset = scrollX % sceneImages[1].getWidth();
                if (sceneKind == 2) yOffsetAdj = 10;
                else yOffsetAdj = 25;
                for (int i = -2; i <= GameCanvas.screenWidth / sceneImages[1].getWidth() + 1; i++) {
                    if (i * sceneImages[1].getWidth() - scrollOffset >= -sceneImages[1].getWidth() && i * sceneImages[1].getWidth() - scrollOffset <= GameCanvas.screenWidth + sceneImages[1].getWidth()) {
                        g.drawImage(sceneImages[1], i * sceneImages[1].getWidth() - scrollOffset + shakeX, GameCanvas.screenHeight - height + shakeY + yOffsetAdj, 36);
                    }
                }
                break;
            }
        }
    }
}
