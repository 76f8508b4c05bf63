package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 介绍界面 (opening story) -- auto-scrolling text with speed control.
 */
public final class StoryScreen
{
	/**
	 * The opening text rises from the bottom of the text area as scrollY grows.
	 */
	public String	storyText		= "     \"呜呼公瑾,不幸夭亡!修短故天,人岂不伤?\"话说周瑜夭亡后,看到孔明先生的悼词,小乔怒从中来,"
											+ "她认为此人实乃无耻卑鄙小人,誓要为夫君雪恨,取孔明项上人头……";
	private int			scrollY;
	private boolean		fastScroll;
	private boolean		skipRequested;

	public final void paint (final Graphics g)
	{
		g.setClip (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor (0);
		g.fillRect (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Speed / skip prompts
		UiDrawer.drawShadowString (g, "快进", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 2, (byte) (Graphics.BOTTOM | Graphics.RIGHT), 0xFFFFFF, 0);
		UiDrawer.drawShadowString (g, "跳过", 5, GameCanvas.screenHeight - 2, (byte) (Graphics.BOTTOM | Graphics.LEFT), 0xFFFFFF, 0);

		// Story text area
		g.setClip (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 40);
		g.setColor (0);

		// Scroll the text upward
		TextWrap.drawWrapped (g, storyText, GameCanvas.screenWidth, 0, GameCanvas.screenHeight - 40 - scrollY, UiDrawer.lineHeight, (byte) (Graphics.TOP | Graphics.LEFT), 0xFFED8C, 0x6D2624);

		// Advance scroll
		scrollY += fastScroll ? 8 : 4;

		// Text rises 4 pixels per frame, or 8 while a speed key is held. A skip jumps to the end
		// and sets the same requestedScreen 23 as finishing.
		if (skipRequested)
		{
			scrollY = TextWrap.maxLineY + UiDrawer.lineHeight;
			GameCanvas.requestedScreen = 23;
		}

		// Auto-exit at end
		if (scrollY >= TextWrap.maxLineY + UiDrawer.lineHeight)
		{
			scrollY = TextWrap.maxLineY + UiDrawer.lineHeight;
			GameCanvas.requestedScreen = 23;
		}
	}

	public final void handleKeyPress (final int key)
	{
		switch (key)
		{
			case 0:
			case 9:
			case 18:
				fastScroll = true;
				break;
			case 17:
				skipRequested = true;
				break;
		}
	}

	public final void handleKeyRelease (final int key)
	{
		switch (key)
		{
			case 0:
			case 9:
			case 17:
			case 18:
				// Releasing 17 also clears fast scroll, though pressing 17 only requests a skip.
				fastScroll = false;
				break;
		}
	}

	public static void collectGarbage ()
	{
		System.gc ();
	}
}
