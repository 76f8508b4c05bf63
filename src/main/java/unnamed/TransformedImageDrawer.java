/*
 * Draws a whole image under a numbered transform, translating the caller's codes 1 to 7 into MIDP
 * Sprite transform constants for Graphics.drawRegion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransformedImageDrawer {

    public static void drawTransformed(Graphics g, Image image, int x, int y, int anchor, int trans) {
        transform(g, image, x, y, anchor, trans);
    }

    private static void transform(Graphics g, Image image, int x, int y, int anchor, int trans) {
        int k = trans;
        if (trans == 0) {
            g.drawImage(image, x, y, anchor);
            return;
        }
        // The mapping is 1 mirror, 2 rotate 90, 3 rotate 180, 4 rotate 270, 5 mirror plus rotate
        // 90, 6 mirror plus rotate 180, 7 mirror plus rotate 270; e.g. code 6 becomes 1,
        // TRANS_MIRROR_ROT180. Other codes reach drawRegion unchanged.
        if (k == 1) {
            k = 2;
        } else if (k == 2) {
            k = 5;
        } else if (k == 3) {
            k = 3;
        } else if (k == 4) {
            k = 6;
        } else if (k == 5) {
            k = 7;
        } else if (k == 6) {
            k = 1;
        } else if (k == 7) {
            k = 4;
        } else {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), trans, x, y, anchor);
            return;
        }

        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), k, x, y, anchor);
        return;
    }



}
