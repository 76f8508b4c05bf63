/*
 * Runs a shop panel that slides up from the bottom of the screen, with a buy list from a stock
 * chosen by GameState.turns and a sell list built from GameState.storage. Each paint call advances
 * the slide, draws the frames, the item list, the scrolling description and any dialog, then
 * repeats held up/down moves. Key presses and releases change mode, move the cursor, buy items or
 * open a sell confirmation. The parallel arrays are rebuilt by reloadItems whenever the mode or
 * storage changes, and loadDescription must follow, because it reads the entry at the reset
 * selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop panel -- slides up from the bottom of the screen.
 * Allows buying items (mode 0) and selling items from storage (mode 1)
 * with a scrollable item list, description, and confirmation dialog.
 */
public final class SearchPanel
{
	// ---- Item data (parallel arrays) ----
	public int[]			itemIds				= new int[] { 100, 101, 200, 201, 300, 301, 1, 2, 501, 600, 601, 602, 603, 604 };
	/**
	 * itemNames, itemKinds and prices always share one length. In buy mode, entry i matches
	 * itemIds[i]; in sell mode, it matches storage row i.
	 */
	public String[]			itemNames;
	public int[]			itemKinds;
	/**
	 * Holds the selected entry's text on one line, which drawDescription scrolls sideways.
	 */
	public String			description;
	public int[]			prices;

	// ---- UI images ----
	private Image			frameImage;
	private Image			moneyIcon;
	private Image			numberImage;
	private Image			cursorImage;
	private Image[]			kindImages;
	private Image			arrowImage;
	private Image			tileImage;

	// ---- Transition ----
	private int				slideY				= GameCanvas.screenHeight;
	/**
	 * Grows by 10 every frame while sliding in either direction, so the motion accelerates.
	 */
	private int				slideSpeed;
	private int				rowHeight			= UiDrawer.lineHeight + 2;
	private int				visibleRows;
	private boolean			slideInDone;
	private boolean			slidingOut;
	public boolean			finished;

	// ---- Navigation state ----
	private int				scrollIndex;
	private String[]		actionLabels		= new String[] { "买", "卖" };
	/** 0 = buy mode, 1 = sell mode */
	private int				mode;
	/**
	 * Cycles 0, 1, 2 each frame so both cursors bob to the left.
	 */
	private int				cursorOffset;
	private int				selectedRow;
	/**
	 * textTimer counts frames before the description starts scrolling; textOffset is the scroll
	 * distance in pixels.
	 */
	private int				textOffset;
	private int				textTimer;
	/**
	 * Set while an up or down key is held; paint repeats the move after a short delay.
	 */
	private boolean			scrollUpFlag;
	private boolean			scrollDownFlag;
	private int				repeatCount;
	private boolean			dialogOpen;
	/** 0=失败(金钱不足), 1=失败(物品已满), 2=购买成功, 3=学会技能, 4=已学会 */
	private int				resultCode;
	private String			dialogText;
	public boolean			confirming;			// confirmation dialog
	private String			learnedName;

	// ---- Tile scroll ----
	private int				tileOffset;

	// ==================== Constructor ====================

	public SearchPanel()
	{
		arrowImage = UiDrawer.loadImage ("/other/drawitem/jiantou.png");
		tileImage = UiDrawer.loadImage ("/other/drawitem/tile.png");
		kindImages = UiDrawer.loadImages (8, 0, "/other/drawitem/itemkind", ".png");
		frameImage = UiDrawer.loadImage ("/other/Frame/frame1.png");
		cursorImage = UiDrawer.loadImage ("/other/drawitem/yumao0.png");

		// Subtracts the 150 pixels used by the header, footer and margins. For example, a height
		// of 208 with rowHeight 14 gives (208-150)/14 = 4 rows.
		visibleRows = (GameCanvas.screenHeight - 60 - 70 - 20) / rowHeight;

		moneyIcon = UiDrawer.loadImage ("/State/moneyicon.png");
		numberImage = UiDrawer.loadImage ("/other/drawitem/math.png");

		// Must exist before reloadItems and loadDescription, since both query it.
		itemTable = new ItemTable ();

		// Any other turns value keeps the stock from the field initializer.
		if (GameState.turns == 0)
			itemIds = new int[] { 100, 101, 200, 201, 300, 301, 1, 2, 501, 600, 601, 602, 603, 604 };
		else if (GameState.turns == 1)
			itemIds = new int[] { 101, 102, 200, 201, 202, 300, 301, 302, 1, 2, 3, 502, 600, 601, 602, 603, 604 };
		else if (GameState.turns == 2)
			itemIds = new int[] { 102, 103, 202, 203, 302, 303, 1, 2, 3, 503, 600, 601, 602, 603, 604 };

		reloadItems ();
		loadDescription ();
	}

	// ==================== Helpers ====================

	private void loadDescription ()
	{
		// In buy mode the id comes from itemIds; in sell mode it comes from column 0 of the
		// storage row.
		if (mode == 0)
			description = flattenLines (itemTable.getDescription (itemIds[selectedIndex () - 1]));
		else if (mode == 1)
			description = flattenLines (itemTable.getDescription (GameState.storage[selectedIndex () - 1][0]));
		description.trim ();
	}

	/** Replace newlines with spaces for single-line scrolling. */
	private static String flattenLines (final String text)
	{
		// A null or empty text becomes a single space, so drawing and length calls still have a
		// string.
		if (text == null || text == "") return " ";
		String result = null;
		// Works on a char array so that only '\n' is swapped for a space, with every other
		// character kept.
		final char[] chars = text.toCharArray ();
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == '\n') chars[i] = ' ';
		result = String.valueOf (chars);
		return result;
	}

	private void reloadItems ()
	{
		// Buy prices come from the materialType field; sell prices come from the skillType field.
		if (mode == 0)
		{
			// Buy mode: load all items from the item table
			itemNames = new String[itemIds.length];
			itemKinds = new int[itemIds.length];
			prices = new int[itemIds.length];
			for (int i = 0; i < itemNames.length; i++)
				itemNames[i] = itemTable.getName (itemIds[i]);
			for (int i = 0; i < itemKinds.length; i++)
			{
				itemKinds[i] = itemTable.getType (itemIds[i]);
				prices[i] = itemTable.getField (itemIds[i], itemTable.materialType);
			}
		}
		else if (mode == 1)
		{
			// Sell mode: load items from storage
			itemNames = new String[GameState.countStorage ()];
			itemKinds = new int[itemNames.length];
			prices = new int[itemNames.length];
			for (int i = 0; i < itemNames.length; i++)
			{
				// A second column of 1 or more is appended as "+n", for example name+2.
				if (GameState.storage[i][1] >= 1)
					itemNames[i] = itemTable.getName (GameState.storage[i][0])
							+ "+" + GameState.storage[i][1];
				else
					itemNames[i] = itemTable.getName (GameState.storage[i][0]);
				prices[i] = itemTable.getField (GameState.storage[i][0], itemTable.skillType);
			}
			for (int i = 0; i < itemKinds.length; i++)
				itemKinds[i] = itemTable.getType (GameState.storage[i][0]);
		}

		// Moving back to the top keeps the selection inside the newly built list.
		scrollIndex = 0;
		selectedRow = 0;
	}

	// ==================== Drawing ====================

	public final void paint (final Graphics g)
	{
		// drawDescription leaves a narrow clip behind, so the full screen is restored at the start
		// of every frame.
		g.setClip (0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Updated before drawing so this frame's elements all use the same slideY.
		updateSlide ();

		drawFrame (g);
		drawItemList (g);
		drawDescription (g);

		// The sell confirmation takes priority over the result dialog.
		if (confirming)
			drawConfirmDialog (g);
		else if (dialogOpen) drawDialog (g);

		// Key-repeat for scrolling
		if (scrollUpFlag || scrollDownFlag)
		{
			// repeatCount counts frames 0 to 6 while a key is held, so the first repeated move
			// comes on the seventh frame, then one move follows every frame.
			if (repeatCount > 5)
			{
				if (scrollUpFlag) moveUp ();
				else if (scrollDownFlag) moveDown ();
			}
			else repeatCount++;
		}
		else repeatCount = 0;
	}

	// ---- Sub-draw helpers ----

	private void drawConfirmDialog (final Graphics g)
	{
		UiDrawer.drawFrame (g, frameImage, 0, GameCanvas.screenHeight / 2 - 20, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 20, true);
		UiDrawer.drawShadowString (g, "确定卖出" + dialogText + "?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 10, (byte) (Graphics.TOP | Graphics.HCENTER), 0xFFFFFF, 0);
	}

	private void drawDialog (final Graphics g)
	{
		UiDrawer.drawFrame (g, frameImage, 0, GameCanvas.screenHeight / 2 - 20, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 20, true);
		UiDrawer.drawShadowString (g, dialogText, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 10, (byte) (Graphics.TOP | Graphics.HCENTER), 0xFFFFFF, 0);
	}

	private void drawDescription (final Graphics g)
	{
		final int descY = GameCanvas.screenHeight - 53;
		g.setClip (5, descY, GameCanvas.screenWidth - 5 + slideY - UiDrawer.cjkCharWidth, UiDrawer.lineHeight);
		UiDrawer.drawShadowString (g, description, 20 + textOffset, descY + slideY, (byte) (Graphics.TOP | Graphics.LEFT), 0xFFFFFF, 0);
		// After 30 idle frames the text moves 2 px left per frame. Its width is estimated as
		// length × cjkCharWidth, treating every character as full-width. Once its right end passes
		// x=20, the offset becomes screenWidth-25, so the text restarts at x = screenWidth-5.
		if (textTimer > 30)
		{
			textOffset -= 2;
			if (20 + textOffset + description.length () * UiDrawer.cjkCharWidth < 20)
				textOffset = GameCanvas.screenWidth - 5 - 20;
		}
		else
			textTimer++;
	}

	/**
	 * Called on every selection change so the new description starts at the left after the pause.
	 */
	private void resetScroll ()
	{
		textTimer = 0;
		textOffset = 0;
	}

	private void drawItemList (final Graphics g)
	{
		int i;

		// Headers
		for (i = 0; i < actionLabels.length; i++)
		{
			UiDrawer.drawShadowString (g, actionLabels[i], 30 + i * 40, 38 + slideY, (byte) (Graphics.TOP | Graphics.LEFT), 0xFFFFFF, 0);
			UiDrawer.drawShadowString (g, "物品", 40, 65 + slideY, (byte) (Graphics.TOP | Graphics.LEFT), 0xFFE188, 0);
			UiDrawer.drawShadowString (g, "价格", GameCanvas.screenWidth - 30, 65 + slideY, (byte) (Graphics.TOP | Graphics.RIGHT), 0xFFE188, 0);
		}

		// Mode cursor
		g.drawImage (cursorImage, 30 + mode * 40 - cursorOffset - cursorImage.getWidth (), 40 + slideY + 2, Graphics.TOP | Graphics.LEFT);

		// Right scrollbar arrows
		UiDrawer.drawImageClipped (g, arrowImage, GameCanvas.screenWidth - arrowImage.getWidth () - 5, 60 + slideY, arrowImage.getWidth (), arrowImage.getHeight () / 2, 0, 0, (byte) (Graphics.TOP | Graphics.LEFT));
		// An empty list parks the scrollbar tile at its own height, a single item at the top.
		if (itemNames.length == 0) tileOffset = tileImage.getHeight ();
		else if (itemNames.length == 1) tileOffset = 0;
		else tileOffset = Trig.scaleProportion (selectedIndex () - 1, itemNames.length - 1, GameCanvas.screenHeight / 2 + 30 - tileImage.getHeight () - arrowImage.getHeight () / 2);
		// The track tile sits below the top half of the arrow image; the bottom half is drawn
		// screenHeight/2+30 lower.
		g.drawImage (tileImage, GameCanvas.screenWidth - arrowImage.getWidth () - 4, 60 + slideY + arrowImage.getHeight () / 2 + tileOffset, Graphics.TOP | Graphics.LEFT);
		UiDrawer.drawImageClipped (g, arrowImage, GameCanvas.screenWidth - arrowImage.getWidth () - 5, 60 + slideY + GameCanvas.screenHeight / 2 + 30, arrowImage.getWidth (), arrowImage.getHeight () / 2, 0, arrowImage.getHeight () / 2, (byte) (Graphics.TOP | Graphics.LEFT));

		// Gold display
		g.drawImage (moneyIcon, GameCanvas.screenWidth / 2 + 10, 40 + slideY, Graphics.TOP | Graphics.LEFT);
		// Digits are 7×11 glyphs, right-aligned. For example, 1234 gold on a width of 176 starts
		// at 176-7-28 = 141.
		UiDrawer.drawImageString (g, numberImage, GameCanvas.screenWidth - 7 - String.valueOf (GameState.getGold ()).length () * 7, 40 + slideY + 3, 7, 11, String.valueOf (GameState.getGold ()));

		// Item list entries
		for (i = 0; i < visibleRows; i++)
		{
			// Rows past the end of a short list are left blank.
			final int idx = scrollIndex + i;
			if (idx < itemNames.length)
			{
				g.setColor (0xFFFFFF);
				g.drawString (itemNames[idx], 50, 90 + i * rowHeight + slideY, Graphics.TOP | Graphics.LEFT);
				g.drawImage (kindImages[itemKinds[idx]], 30, 90 + i * rowHeight + slideY + 1, Graphics.TOP | Graphics.LEFT);
				UiDrawer.drawShadowString (g, "X" + String.valueOf (prices[idx]), GameCanvas.screenWidth - 25, 90 + i * rowHeight + slideY, (byte) (Graphics.TOP | Graphics.RIGHT), 0xFFFFFF, 0);
			}
		}

		// Row cursor
		g.drawImage (cursorImage, 30 - cursorOffset - cursorImage.getWidth (), 90 + slideY + 3 + selectedRow * rowHeight, Graphics.TOP | Graphics.LEFT);

		// Produces the 0,1,2 bob cycle that both cursors share.
		cursorOffset++;
		if (cursorOffset > 2) cursorOffset = 0;
	}

	// ---- Slide animation ----

	private void updateSlide ()
	{
		if (!slideInDone)
		{
			// Speed starts at 0, so the positions run H, H-10, H-30, H-60 and so on, then snap to
			// 0. Speed is then set to 5 so the later slide-out moves 5, 15, 25 and so on.
			slideY -= slideSpeed;
			slideSpeed += 10;
			if (slideY <= 0)
			{
				slideSpeed = 5;
				slideY = 0;
				slideInDone = true;
			}
		}
		// Set only by key 18. Once slideY reaches the screen height, finished tells the owner to
		// close the panel.
		if (slidingOut)
		{
			slideY += slideSpeed;
			slideSpeed += 10;
			if (slideY >= GameCanvas.screenHeight)
			{
				slideY = GameCanvas.screenHeight;
				finished = true;
			}
		}
	}

	// ---- Frame drawing ----

	private void drawFrame (final Graphics g)
	{
		// The outer frame and the three inner boxes are all offset by slideY.
		UiDrawer.drawFrame (g, frameImage, 0, slideY + 30, GameCanvas.screenWidth, slideY + GameCanvas.screenHeight - 30, true);

		// Box 1: top-left (买|卖)
		UiDrawer.drawFrame (g, frameImage, 0, slideY + 30, GameCanvas.screenWidth / 2, slideY + 60, true);

		// Box 2: top-right
		UiDrawer.drawFrame (g, frameImage, GameCanvas.screenWidth / 2, slideY + 30, GameCanvas.screenWidth, slideY + 60, true);

		// Box 3: bottom (description)
		UiDrawer.drawFrame (g, frameImage, 0, slideY + GameCanvas.screenHeight - 60, GameCanvas.screenWidth, slideY + GameCanvas.screenHeight - 30, true);
	}

	// ==================== Navigation helpers ====================

	private void moveDown ()
	{
		// The cursor is first clamped to the last item, then to the window. At the bottom row the
		// window scrolls instead, clamped so the last item sits on the bottom row. For example,
		// with 10 items and 4 rows, from row 3 at scroll 6 the next move gives scroll 7, which is
		// clamped back to 6.
		final int prev = selectedIndex () - 1;
		selectedRow++;
		if (selectedRow > itemNames.length - 1)
		{
			selectedRow = itemNames.length - 1;
			if (selectedRow < 0) selectedRow = 0;
		}
		if (selectedRow > visibleRows - 1)
		{
			selectedRow = visibleRows - 1;
			scrollIndex++;
			if (scrollIndex > itemNames.length - 1 - selectedRow)
			{
				scrollIndex = itemNames.length - 1 - selectedRow;
				if (itemNames.length == 0) scrollIndex = 0;
			}
		}
		// The description reloads only when the index really changed, so pushing past either end
		// keeps its scroll.
		if (prev != selectedIndex () - 1)
		{
			resetScroll ();
			loadDescription ();
		}
	}

	private void moveUp ()
	{
		// At the top row the window scrolls up instead, stopping at 0.
		final int prev = selectedIndex () - 1;
		selectedRow--;
		if (selectedRow < 0)
		{
			selectedRow = 0;
			scrollIndex--;
			if (scrollIndex < 0) scrollIndex = 0;
		}
		if (prev != selectedIndex () - 1)
		{
			resetScroll ();
			loadDescription ();
		}
	}

	private int selectedIndex ()
	{
		// Returns a 1-based index, which callers reduce by 1. A value past the end wraps by
		// subtracting the length; an empty list yields 1.
		int val = scrollIndex + selectedRow + 1;
		if (val > itemNames.length) val -= itemNames.length;
		return val;
	}

	// ==================== Key handling ====================

	public final void handleKeyPress (final int key)
	{
		// Any key only closes the result dialog.
		if (dialogOpen)
		{
			dialogOpen = false;
			return;
		}

		if (confirming)
		{
			// Confirmation: OK sells, CANCEL aborts
			if (key == 17 || key == 0 || key == 9)
			{
				// The text is built before the slot is cleared. The gold uses the old prices array
				// because reloadItems runs only afterwards.
				dialogText = "卖出" + itemNames[selectedIndex () - 1] + "1个";
				GameState.clearStorageSlot (selectedIndex () - 1);
				GameState.sortStorage ();
				GameState.addGold (prices[selectedIndex () - 1]);
				reloadItems ();
				loadDescription ();
				dialogOpen = true;
				confirming = false;
			}
			else if (key == 18) confirming = false;
			return;
		}

		// Confirm, navigation and mode keys are ignored until the slide-in completes.
		if (!slideInDone) return;

		switch (key)
		{
			case 0:
			case 9:
			case 17:
				if (mode == 0)
				{
					// BUY mode
					if (GameState.getGold () >= prices[selectedIndex () - 1])
					{
						// Ids 400-599 are skills: below 500 they set levels, from 500 they set
						// counts, with the slot read from field 8. Ids 100-399 go to storage; all
						// other ids go to the inventory. Gold is deducted only when the item is
						// added or the skill is learned.
						if (itemIds[selectedIndex () - 1] >= 400
								&& itemIds[selectedIndex () - 1] < 600)
						{
							// Skill learning
							final int skillSlot = itemTable.getField (
									itemIds[selectedIndex () - 1], 8);
							final boolean notYetLearned = (itemIds[selectedIndex () - 1] < 500 && GameState.levels[skillSlot] == 0)
									|| (itemIds[selectedIndex () - 1] >= 500 && GameState.counts[skillSlot] == 0);
							if (notYetLearned)
							{
								GameState.addGold (-prices[selectedIndex () - 1]);
								resultCode = 3; // learn skill
								learnedName = itemTable.getName (itemIds[selectedIndex () - 1]);
								if (itemIds[selectedIndex () - 1] < 500)
									GameState.levels[skillSlot] = 1;
								else if (itemIds[selectedIndex () - 1] >= 500) GameState.counts[skillSlot] = 1;
							}
							else
								resultCode = 4; // already learned
						}
						else if (itemIds[selectedIndex () - 1] >= 100
								&& itemIds[selectedIndex () - 1] < 400)
						{
							// Storage item
							if (GameState.addStorageSlot (itemIds[selectedIndex () - 1]))
							{
								GameState.addGold (-prices[selectedIndex () - 1]);
								resultCode = 2;
								GameState.sortStorage ();
							}
							else
								resultCode = 1; // full
						}
						else
						{
							// Inventory item
							if (GameState.addItem (itemIds[selectedIndex () - 1], 1))
							{
								GameState.addGold (-prices[selectedIndex () - 1]);
								resultCode = 2;
								GameState.sortInventory ();
							}
							else
								resultCode = 1; // full
						}
					}
					else
						resultCode = 0; // not enough gold

					// Show result dialog
					switch (resultCode)
					{
						case 0:
							dialogText = "金钱不够";
							break;
						case 1:
							dialogText = "物品已满";
							break;
						case 2:
							dialogText = "购买" + itemNames[selectedIndex () - 1] + "1个";
							break;
						case 3:
							dialogText = "习得" + learnedName;
							break;
						case 4:
							dialogText = "已习得技能";
							break;
					}
					dialogOpen = true;
				}
				else if (mode == 1)
				{
					// SELL mode — open confirmation
					if (GameState.storage[selectedIndex () - 1][0] != 0)
					{
						dialogText = itemNames[selectedIndex () - 1];
						confirming = true;
					}
				}
				break;

			case 1:
			case 6:
				// A press only sets the flag; each step happens on release or through paint's
				// repeat.
				scrollUpFlag = true;
				scrollDownFlag = false;
				break;

			case 2:
			case 12:
				scrollUpFlag = false;
				scrollDownFlag = true;
				break;

			case 3:
			case 8:
				// Left and right both toggle between the two modes and rebuild the list from the
				// top.
				mode--;
				if (mode < 0) mode = 1;
				reloadItems ();
				loadDescription ();
				break;

			case 4:
			case 10:
				mode++;
				if (mode > 1) mode = 0;
				reloadItems ();
				loadDescription ();
				break;

			case 18:
				if (dialogOpen || confirming) break;
				slidingOut = true;
				break;
		}
	}

	public final void handleKeyRelease (final int key)
	{
		// An open confirmation keeps the row it names.
		if (confirming) return;
		switch (key)
		{
			case 1:
			case 6:
				scrollUpFlag = false;
				moveUp ();
				break;
			case 2:
			case 12:
				scrollDownFlag = false;
				moveDown ();
				break;
		}
	}

	// ==================== Cleanup ====================

	public final void release ()
	{
		// Paint must not run after this, as it would dereference the nulled images.
		arrowImage = null;
		tileImage = null;
		kindImages = null;
		frameImage = null;
		cursorImage = null;
		moneyIcon = null;
		numberImage = null;
		itemTable = null;
	}

	/**
	 * Created in the constructor; release sets it to null.
	 */
	public ItemTable	itemTable;
}
