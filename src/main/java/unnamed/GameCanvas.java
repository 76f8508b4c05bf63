package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public static byte requestedScreen = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static long frameDelay = 40;
    public static byte keyLeft = -6;
    public static byte keyRight = -7;
    public static int lastKey = 0;

    public final void paint(Graphics g) {
    }

    /**
     * Soft keys and digit keys are matched against lastKey, while the game actions (FIRE 8, UP 1,
     * DOWN 6, LEFT 2, RIGHT 5) are matched against keyCode. Math.abs lets soft-key codes match
     * either sign. Soft keys win over everything else, and both FIRE and any unmatched key give 0.
     */
    public static int mapKeyToAction(int keyCode) {
        if (Math.abs(lastKey) == Math.abs(keyLeft)) {
            return 17;
        } else if (Math.abs(lastKey) == Math.abs(keyRight)) {
            return 18;
        } else if (keyCode == Math.abs(8)) {
            return 0;
        } else if (keyCode == Math.abs(1)) {
            return 1;
        } else if (keyCode == Math.abs(6)) {
            return 2;
        } else if (keyCode == Math.abs(2)) {
            return 3;
        } else if (keyCode == Math.abs(5)) {
            return 4;
        } else if (Math.abs(lastKey) == Math.abs(49)) {
            return 5;
        } else if (Math.abs(lastKey) == Math.abs(50)) {
            return 6;
        } else if (Math.abs(lastKey) == Math.abs(51)) {
            return 7;
        } else if (Math.abs(lastKey) == Math.abs(52)) {
            return 8;
        } else if (Math.abs(lastKey) == Math.abs(53)) {
            return 9;
        } else if (Math.abs(lastKey) == Math.abs(54)) {
            return 10;
        } else if (Math.abs(lastKey) == Math.abs(55)) {
            return 11;
        } else if (Math.abs(lastKey) == Math.abs(56)) {
            return 12;
        } else if (Math.abs(lastKey) == Math.abs(57)) {
            return 13;
        } else if (Math.abs(lastKey) == Math.abs(48)) {
            return 14;
        } else if (Math.abs(lastKey) == Math.abs(42)) {
            return 16;
        } else if (Math.abs(lastKey) == Math.abs(35)) {
            return 15;
        } else {
            return 0;
        }
    }
}
