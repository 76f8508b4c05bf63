/*
 * Draws a string over several lines, breaking at a newline or where the next character would pass
 * maxWidth pixels, as shadowed or plain text. Each method asks measureFit how many characters of
 * the remaining text form the next line, draws them, cuts them off and moves y down by spacing;
 * the final piece is drawn last. lineCount counts the lines broken off before that final piece,
 * and ItemPanel reads it to tell when scrolled text has left its area.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Pixel-width word wrap. lineCount and maxLineY are static, shared by every caller and
 * overwritten per call.
 */
public final class TextWrap {

    /**
     * Never reset, so it keeps the largest y reached across all calls.
     */
    public static int maxLineY; // 已绘制行的最大 y 坐标
    public static int lineCount;    // 已渲染行数

    /**
     * Returns the count up to and including the first newline, or the count that fits before the
     * width is exceeded, or 0 when the rest fits. E.g. 6-pixel characters with maxWidth 20 return
     * 3, since the fourth reaches 24. A first character wider than maxWidth also yields 0.
     */
    private static int measureFit(String text, Font font, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                return i + 1;
            }
            width += font.charWidth(ch);
            if (width > maxWidth) {
                return i;
            }
        }
        return 0;
    }

    public static void drawWrapped(Graphics g, String text, int maxWidth,
            int x, int y, int spacing, byte anchor, int color, int shadowColor) {
        lineCount = 0;
        while (true) {
            int fit = measureFit(text, g.getFont(), maxWidth);
            if (fit == 0) break;

            String line;
            // A trailing newline is consumed from the text but not drawn.
            if (text.charAt(fit - 1) == '\n') {
                line = text.substring(0, fit - 1);
            } else {
                line = text.substring(0, fit);
            }

            UiDrawer.drawShadowString(g, line, x, y, anchor, color, shadowColor);

            text = text.substring(fit, text.length());
            y += spacing;
            lineCount++;
            if (maxLineY < y) {
                maxLineY = y;
            }
        }
        // The remainder that fit on one line is drawn at the y after the last break.
        UiDrawer.drawShadowString(g, text, x, y, anchor, color, shadowColor);
    }

    /**
     * Same loop as drawWrapped, drawing with g.drawString and anchor 0 without a shadow.
     */
    public static void drawWrappedPlain(Graphics g, String text, int maxWidth,
            int x, int y, int spacing) {
        lineCount = 0;
        while (true) {
            int fit = measureFit(text, g.getFont(), maxWidth);
            if (fit == 0) break;

            String line;
            if (text.charAt(fit - 1) == '\n') {
                line = text.substring(0, fit - 1);
            } else {
                line = text.substring(0, fit);
            }

            g.drawString(line, x, y, 0);

            text = text.substring(fit, text.length());
            y += spacing;
            lineCount++;
            if (maxLineY < y) {
                maxLineY = y;
            }
        }
        g.drawString(text, x, y, 0);
    }
}
