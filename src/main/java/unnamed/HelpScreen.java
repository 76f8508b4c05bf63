/*
 * Shows one of two fixed texts, chosen at construction, as a full-screen page that scrolls while a
 * direction key is held. handleKey and handleKeyReleased only set or clear the two scroll flags
 * and the closed flag. paint draws the page and then moves scrollY by 8 px per call, so scroll
 * speed follows the paint rate. closed is set only by key 18 and is never cleared here. release
 * drops the arrow image after the page is done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen {
    // 关于文字
    public String aboutText = "游戏关于\n星辰游戏版权所有\n中国地区独家发行\nwww.publisher.example\n客服电话:\n010-00000000\n客服邮箱:\nservice@publisher.example\n内容提供\n青木工作室\n客服电话:\n021-00000000\n客服邮箱:\nsupport@studio.example\n网址:\nwww.studio.example";
    // 背景文字
    public String backgroundText = "游戏背景\n呜呼公瑾,不幸夭亡!修短故天,人岂不伤?\n话说周瑜夭亡后,看到孔明先生的悼词,小乔怒从中来,她认为此人实乃无耻卑鄙小人,誓要为夫君雪恨,取孔明项上人头……\n游戏操作\n非战斗中\n方向键上下左右：控制光标移动\n左软键/中键：确认/购买/选择\n右软键：返回\n战斗中\n方向键上：向上移动/进入下一张地图\n方向键下：向下移动/进入下一张地图\n方向键左：向后移动\n方向键右：向右移动\n键5：普通攻击\n键7：使用武技\n键9：使用计策\n键#：使用道具\n左软键：调出菜单";
    // 滚动文字
    public String scrollText;
    /**
     * Holds both arrows in one image. paint clips to half its height and shows the lower half when
     * more text lies below and the upper half when the text is scrolled.
     */
    private Image arrowImage;
    /**
     * Pixels the text has moved up. paint keeps it at 0 or more and, while scrolling down, no
     * higher than the bottom clamp.
     */
    private int scrollY;
    /**
     * A press sets one direction flag and clears the other, so at most one direction is active. A
     * release clears only its own flag.
     */
    private boolean scrollingUp;
    private boolean scrollingDown;
    // 标识是否关闭
    public boolean closed;
    private int returnMode;

    public HelpScreen(boolean showBackground, int returnMode) {
        // scrollText keeps the String chosen here, so later assignments to aboutText or
        // backgroundText do not change the page.
        this.scrollText = showBackground ? this.backgroundText : this.aboutText;
        this.returnMode = returnMode;
        this.arrowImage = UiDrawer.loadImage("/other/drawitem/jiantou.png");
        UiDrawer.loadImage("/other/Frame/frame1.png");// 结果未使用
    }

    // 画文字
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(16777215);
        // Anchor 40 is BOTTOM|RIGHT, so the label sits 6 px in from the right edge and 3 px above
        // the bottom, outside the text clip set next.
        g.drawString("返回", GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 3, 40);
        // Limits the text to rows 6 through screenHeight - 35, so scrolled lines cannot cover the
        // label.
        g.setClip(0, 6, GameCanvas.screenWidth, GameCanvas.screenHeight - 40);
        g.setColor(16777215);
        // The text starts at y = 10 - scrollY with a 5 px left margin and wraps to screenWidth -
        // 6.
        TextWrap.drawWrappedPlain(g, this.scrollText, GameCanvas.screenWidth - 6, 5, 10 - this.scrollY,
                UiDrawer.lineHeight);
        // 箭头处理
        if (10 + (TextWrap.lineCount + 3) * UiDrawer.lineHeight > GameCanvas.screenHeight) {
            // Content height is estimated as 10 + (lineCount + 3) * lineHeight, using
            // TextWrap.lineCount as read after the draw call. The down arrow shows while the text
            // bottom, shifted up by scrollY, is still below the screen edge.
            if (10 - this.scrollY + (TextWrap.lineCount + 3) * UiDrawer.lineHeight > GameCanvas.screenHeight) {
                g.setClip(GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight - 5 - this.arrowImage.getHeight() / 2, this.arrowImage.getWidth(),
                        this.arrowImage.getHeight() / 2);
                g.drawImage(this.arrowImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 5, 36);
            }

            // The image is drawn one width left of centre with its bottom half a height below the
            // clip, so only its upper half shows.
            if (this.scrollY > 0) {
                g.setClip(GameCanvas.screenWidth / 2 - this.arrowImage.getWidth(),
                        GameCanvas.screenHeight - 5 - this.arrowImage.getHeight() / 2, this.arrowImage.getWidth(),
                        this.arrowImage.getHeight() / 2);
                g.drawImage(this.arrowImage, GameCanvas.screenWidth / 2 - this.arrowImage.getWidth(),
                        GameCanvas.screenHeight - 5 + this.arrowImage.getHeight() / 2, 36);
            }
        }

        // 文字上下滚动
        if (this.scrollingDown) {
            // Scrolls 8 px per frame. The clamp keeps the text bottom 20 px inside the screen. For
            // example, screen 208, line 16 and 20 lines give a maximum scrollY of 368 + 30 - 208 =
            // 190. A page that fits gets a negative maximum, which the check below turns into 0.
            this.scrollY += 8;
            if (10 - this.scrollY + (TextWrap.lineCount + 3) * UiDrawer.lineHeight + 20 < GameCanvas.screenHeight) {
                this.scrollY = 10 - (GameCanvas.screenHeight - (TextWrap.lineCount + 3) * UiDrawer.lineHeight - 20);
            }
        } else if (this.scrollingUp) {
            // Scrolling up gets its floor of 0 from the shared check after this branch.
            this.scrollY -= 8;
        }

        if (this.scrollY < 0) {
            this.scrollY = 0;
        }

    }

    public final void release() {
        this.arrowImage = null;
        // paint reads arrowImage whenever the text is taller than the screen, so release belongs
        // after the last paint.
        System.gc();
    }

    // 按键处理
    public final void handleKey(int key) {
        // Key 18 closes; 1 and 6 start upward scrolling, 2 and 12 start downward scrolling; other
        // codes are ignored.
        switch (key) {
            case 18:
                this.closed = true;
                // Only returnMode 0 sets GameCanvas.requestedScreen on close.
                if (this.returnMode == 0) {
                    GameCanvas.requestedScreen = 1;
                }
                break;
            case 1:
            case 6:
                this.scrollingUp = true;
                this.scrollingDown = false;
                break;
            case 2:
            case 12:
                this.scrollingUp = false;
                this.scrollingDown = true;
        }

    }

    // 按键释放处理
    public final void handleKeyReleased(int key) {
        // Releasing a key of one direction stops only that direction, so releasing an up key while
        // scrolling down leaves the scroll running.
        switch (key) {
            case 1:
            case 6:
                if (this.scrollingUp) {
                    this.scrollingUp = false;
                }
                break;
            case 2:
            case 12:
                if (this.scrollingDown) {
                    this.scrollingDown = false;
                }
        }

    }
}
