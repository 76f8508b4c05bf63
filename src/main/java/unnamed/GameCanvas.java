/*
 * Canvas subclass whose paint draws nothing. It carries screen-wide static settings (requested
 * screen, a 240 by 320 size, frame delay, soft-key codes, last key) and turns key presses into the
 * action numbers that panels such as QuestPanel switch on.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public static byte requestedScreen = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static long frameDelay = 40;
    /**
     * Soft-key codes are stored negative, but mapKeyToAction compares absolute values, so a device
     * reporting +6 or -6 matches either way.
     */
    public static byte keyLeft = -6;
    public static byte keyRight = -7;
    public static int lastKey = 0;

    public final void paint(Graphics g) {
    }

    /**
     * Checks run in a fixed order: the soft keys from lastKey come first (17 and 18), then keyCode
     * against the Canvas game actions, then digits, star and pound from lastKey. lastKey must
     * therefore be set before the call. Unmatched keys return 0, the same as FIRE.
     */
    public static int mapKeyToAction(int keyCode) {
        if (Math.abs(lastKey) == Math.abs(keyLeft)) {
            return 17;
        } else if (Math.abs(lastKey) == Math.abs(keyRight)) {
            return 18;
        } else if (keyCode == FIRE) {
            return 0;
        } else if (keyCode == UP) {
            return 1;
        } else if (keyCode == DOWN) {
            return 2;
        } else if (keyCode == LEFT) {
            return 3;
        } else if (keyCode == RIGHT) {
            return 4;
        } else if (Math.abs(lastKey) == KEY_NUM1) {
            return 5;
        } else if (Math.abs(lastKey) == KEY_NUM2) {
            return 6;
        } else if (Math.abs(lastKey) == KEY_NUM3) {
            return 7;
        } else if (Math.abs(lastKey) == KEY_NUM4) {
            return 8;
        } else if (Math.abs(lastKey) == KEY_NUM5) {
            return 9;
        } else if (Math.abs(lastKey) == KEY_NUM6) {
            return 10;
        } else if (Math.abs(lastKey) == KEY_NUM7) {
            return 11;
        } else if (Math.abs(lastKey) == KEY_NUM8) {
            return 12;
        } else if (Math.abs(lastKey) == KEY_NUM9) {
            return 13;
        } else if (Math.abs(lastKey) == KEY_NUM0) {
            return 14;
        } else if (Math.abs(lastKey) == KEY_STAR) {
            return 16;
        } else if (Math.abs(lastKey) == KEY_POUND) {
            return 15;
        } else {
            return 0;
        }
    }
}
