/*
 * Scrolls a block of story text up through the top half of the screen by 4 pixels per paint. Once
 * the whole block has passed, it shows a closing message instead, counts a short delay, then marks
 * itself finished and blinks a return prompt. finishStory, driven by key presses, switches
 * requestedScreen to 1 only after that point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StoryScroller {
	private int scrollY;
  //剧情参数
  public String storyText = "    \u8d75\u5b50\u9f99\u4e3a\u4e86\u8ba9\u5b54\u660e\u64a4\u9000\uff0c\u88ab\u5c0f\u4e54\u6253\u6210\u91cd\u4f24\u3002\u5b54\u660e\u867d\u5df2\u9003\u81f3\u8700\u56fd\u8179\u5730\uff0c\u53ef\u5c0f\u4e54\u5e76\u4e0d\u6253\u7b97\u5584\u7f62\u7518\u4f11\u3002\u4e3a\u4e86\u590d\u4ec7\u5979\u51b3\u5b9a\u4e0d\u53bb\u4f9d\u9760\u4e1c\u5434\u7684\u529b\u91cf\uff0c\u72ec\u81ea\u6f5c\u5165\u8700\u56fd\u3002\u5c0f\u4e54\u56de\u5230\u5927\u8425\uff0c\u5c06\u519b\u6b63\u5728\u4e3e\u529e\u5e86\u529f\u5927\u4f1a\u7292\u52b3\u4e09\u519b\u3002\u6e05\u6668\uff0c\u5979\u4e58\u6240\u6709\u5175\u52c7\u9163\u7761\u4e4b\u9645\uff0c\u5f97\u8d70\u5411\u5bc6\u6797\u6df1\u5904\uff0c\u5979\u5230\u5e95\u80fd\u5426\u5b8c\u6210\u5927\u4e1a\u3002";
    
	public int delayTicks = 0;
	private boolean finished = false;
	private int blinkTimer, fadeAlpha = 0;
	//开始剧情
	public StoryScroller() {
     delayTicks = 0;
	}

	//画剧情
	public final void paintStory(Graphics g) {
      g.setClip(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setColor(0);
      g.fillRect(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setColor(16777215);
      // Switches once the text's top edge, screenHeight/2 + lineHeight - scrollY, is at least
      // (TextWrap.lineCount + 1) lines above 0; e.g. height 320, lineHeight 16 and 10 lines give
      // 176 - scrollY ≤ -176, so scrollY 352, reached after 88 paints.
      if (GameCanvas.screenHeight / 2 + UiDrawer.lineHeight - this.scrollY <= -(TextWrap.lineCount + 1) * UiDrawer.lineHeight) {
          g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
          g.setColor(16777215);
          TextWrap.drawWrappedPlain(g, "敬请期待：\n恋姬无双\n三国小乔传2 ", GameCanvas.screenWidth, 0, GameCanvas.screenHeight / 2, UiDrawer.lineHeight);
          
      if (this.finished) {
        // blinkTimer runs 0 to 20 and wraps, and the prompt shows while blinkTimer % 20 is below
        // 16, so it is hidden on 4 of every 21 frames.
        if (blinkTimer % 20 < 16) {
          g.drawString("按任意键返回", GameCanvas.screenWidth / 2, GameCanvas
                        .screenHeight - 30, 1 | 16);
        }
        blinkTimer++;
        if (blinkTimer > 20) {
          blinkTimer = 0;
        }
      }
          
    // fadeAlpha reaches its 255 cap on the second paint of this phase. delayTicks then counts 0 to
    // 10, so finished is set on the twelfth paint.
    this.fadeAlpha += 250;
    if (this.fadeAlpha >= 255) {
      this.fadeAlpha = 255;
			if (this.delayTicks >= 10) {
				this.delayTicks = 10;
        this.finished = true;
        return;
			}
      this.delayTicks ++;
      return;
    }
          return;
      }
      

    
    
    
      // The clip keeps the text inside a band from y 5 down to screenHeight/2 + lineHeight + 5.
      // The text starts near that band's bottom edge and rises as scrollY grows.
      g.setClip(0, 5, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + UiDrawer.lineHeight);
      TextWrap.drawWrappedPlain(g, this.storyText, GameCanvas.screenWidth - 5, 5, GameCanvas.screenHeight / 2 + UiDrawer.lineHeight - this.scrollY, UiDrawer.lineHeight);
      this.scrollY += 4;
	}

	public final void finishStory() {
    if (this.finished) {
      GameCanvas.requestedScreen = 1;
    }
	}
	
}
