/*
 * Runs a skill menu that slides in as a curtain, lists weapon skills on tab 0 and strategies on
 * tab 1, and lets the player spend tokens to upgrade an item or make it the current one. paint is
 * the per-frame tick: animate moves offsetY, then the curtain, description, list and info are
 * drawn shifted by that offset, and the marquee and cursor counters advance. handleKey changes the
 * selection and mode fields that paint reads, and while choosing is set it hands keys to
 * confirmKey. Item progress lives in GameState: levels for tab 0, counts for tab 1, counters[tab]
 * for the current pick, plus the token total.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillPanel {
	/**
	 * Its length bounds the rows drawList shows on tab 0.
	 */
	public String[] weaponNames = { "龙翔" };
	public String[] strategyNames = { "雷狱", "天怒", "屠戮", "龙炮" };
	/**
	 * Row is tabIndex and column is item index; weaponCost and strategyCost read the base cost
	 * from here.
	 */
	public static int[][] upgradeCosts = { { 45, 50, 55 }, { 40, 25, 55, 50 } };
	/**
	 * Outer index is tabIndex and inner is the item; the inner lengths (1 and 4) set the range
	 * that handleKey wraps selectedIndex within.
	 */
	public String[][] descriptions = {
			{ "宛如黄龙出山，在天空飞翔，将周围的敌人如灰尘一般击飞." },
			{
					"从天而降的落雷,将整个战场变成地狱.",
					"恢复人物生命值.",
					"一定时间内无双槽不减.",
					"后方的几十门龙袍一齐发射,将目标变成一片焦土." } };
	private Image frameImage;
	private Image markerImage;
	private boolean slideDone;
	/**
	 * Starts at screenHeight so the panel opens fully off screen; every draw call adds or
	 * subtracts it.
	 */
	private int offsetY = GameCanvas.screenHeight;
	private int slideSpeed;
	private int targetY;
	private boolean slidingOut;
	public boolean closed;
	private int visibleRows;
	private int tabIndex;
	/**
	 * Cycles 0, 1, 2 in drawDescription and shifts each marker image by that many pixels, giving a
	 * small wiggle.
	 */
	private int cursorFrame;
	private int scrollIndex;
	/**
	 * Kept equal to selectedIndex by handleKey; picks the description text.
	 */
	private int descIndex;
	/**
	 * Together with descPauseTicks this drives the description marquee: 31 still frames, then 2 px
	 * per frame to the left.
	 */
	private int descScrollX;
	private int descPauseTicks;
	private int selectedIndex;
	/**
	 * True while the upgrade/set action menu for the selected item is open.
	 */
	private boolean detailMode;
	/**
	 * 0 selects upgrade, 1 selects set.
	 */
	private int actionIndex;
	/**
	 * True on the confirm screen comparing the current pick with the selected item; handleKey then
	 * sends keys to confirmKey.
	 */
	private boolean choosing;
	/**
	 * Marquee state for the next-level line in drawInfo, with the same timing as the description
	 * marquee.
	 */
	private int textScrollX;
	private int textPauseTicks;

	public SkillPanel(int targetY) {
		this.targetY = targetY;
		this.frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
		this.markerImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
		// Counts the rows that fit below targetY after 42 px of margins. With
		// screenHeight 320, targetY 100 and lineHeight 16: (320 - 100 - 42) / 18 = 9. The
		// result must be at least 1, since drawList takes selectedIndex % visibleRows.
		this.visibleRows = (GameCanvas.screenHeight - this.targetY - 10
				- 10 - 2 - 20) / (UiDrawer.lineHeight + 2);
	}

	/**
	 * offsetY starts at screenHeight and slides up to targetY, gaining 10 px of speed each
	 * frame, so the steps are 0, 10, 20 and so on. On arrival the speed resets to 5 for the way
	 * back. Once slidingOut is set, it slides down, accelerating, and closed becomes true when it
	 * reaches screenHeight.
	 */
	private void animate() {
		// Worked example with screenHeight 320 and targetY 100: the drops are 0, 10, 20 … 70 over
		// eight frames, totalling 280, so frame 8 reaches 40 and snaps to 100.
		if (!this.slideDone) {
			this.offsetY -= this.slideSpeed;
			this.slideSpeed += 10;
			if (this.offsetY <= this.targetY) {
				this.slideSpeed = 5;
				this.offsetY = this.targetY;
				this.slideDone = true;
			}
		}

		// From 100 the slide out steps 5, 15, 25 …, totalling 245 after seven frames, which passes
		// 320 and sets closed.
		if (this.slidingOut) {
			this.offsetY += this.slideSpeed;
			this.slideSpeed += 10;
			if (this.offsetY >= GameCanvas.screenHeight) {
				this.offsetY = GameCanvas.screenHeight;
				this.closed = true;
			}
		}

	}

	/**
	 * The top frame, of height targetY, moves up while the two lower halves move down. At
	 * offsetY == screenHeight all three lie entirely off screen.
	 */
	private void drawCurtain(Graphics graphics) {
		UiDrawer.drawFrame(
				graphics,
				this.frameImage,
				0,
				-this.targetY - this.offsetY + GameCanvas.screenHeight,
				GameCanvas.screenWidth,
				-this.offsetY + GameCanvas.screenHeight, true);
		UiDrawer.drawFrame(graphics, this.frameImage, 0, this.offsetY,
				GameCanvas.screenWidth / 2, this.offsetY
						+ (GameCanvas.screenHeight - this.targetY), true);
		UiDrawer.drawFrame(graphics, this.frameImage, GameCanvas.screenWidth / 2,
				this.offsetY, GameCanvas.screenWidth, this.offsetY
						+ (GameCanvas.screenHeight - this.targetY), true);
	}

	/**
	 * animate runs first so every part of the frame uses the same offsetY. drawDescription
	 * advances cursorFrame after drawing its own markers, so the list and info markers use the new
	 * value.
	 */
	public final void paint(Graphics graphics) {
		this.animate();
		this.drawCurtain(graphics);
		this.drawDescription(graphics);
		this.drawList(graphics);
		this.drawInfo(graphics);
	}

	/**
	 * Fills the right half. In list mode it shows stats and cost for an unlocked item, in detail
	 * mode the upgrade/set menu, and while choosing the current item against its replacement.
	 */
	private void drawInfo(Graphics graphics) {
		short top = 55;
		int left = GameCanvas.screenWidth / 2 + 10;
		int lineStep = UiDrawer.lineHeight + 2;
		if (!this.detailMode) {
			// Returns with nothing drawn when the selected item is locked, that is level 0 or less
			// on tab 0 or count 0 or less on tab 1.
			if (this.tabIndex != 0 || GameState.levels[this.selectedIndex] <= 0) {
				if (this.tabIndex != 1
						|| GameState.counts[this.selectedIndex] <= 0) {
					return;
				}
			}

			String text;
			switch (this.tabIndex) {
			case 0:
				UiDrawer.drawShadowString(graphics, "基础伤害:", left, top + this.offsetY
						+ lineStep, (byte) 36, 16777215, 0);
				text = String
						.valueOf(GameState.getUpgradeCost(this.selectedIndex));
				UiDrawer.drawShadowString(graphics, text, left + 30, top + 20 + this.offsetY
						+ lineStep, (byte) 36, 16777215, 0);
				// Level 10 is the cap, so only below it is there a next-level line and a cost; at
				// the cap the cost shows as "---".
				if (GameState.levels[this.selectedIndex] < 10) {
					// Clips the marquee to the column, from left to 5 + cjkCharWidth px short of
					// the right edge, so the scrolling line stays inside it.
					graphics.setClip(left, top, GameCanvas.screenWidth - left - 5
							- UiDrawer.cjkCharWidth, GameCanvas.screenHeight);
					text = "下一级伤害增加"
							+ GameState
									.getUpgradeIncrease(this.selectedIndex);
					UiDrawer.drawShadowString(graphics, text, left + this.textScrollX,
							top + this.offsetY, (byte) 36, 16777215, 0);
					// Wraps once the text end, estimated as length × cjkCharWidth, passes left.
					// For 10 chars at 12 px that end is 120 px, so the wrap comes at textScrollX =
					// -122 after 61 steps. The text then restarts at the clip's right edge. Only
					// handleKey's up/down zeroes the tick count, so the pause repeats only after a
					// selection change.
					if (this.textPauseTicks > 30) {
						this.textScrollX -= 2;
						if (left + this.textScrollX
								+ text.length() * UiDrawer.cjkCharWidth < left) {
							this.textScrollX = GameCanvas.screenWidth - 5
									- UiDrawer.cjkCharWidth - left;
						}
					} else {
						++this.textPauseTicks;
					}

					// Restores the full-screen clip so the cost line and everything drawn later is
					// not cut by the marquee clip.
					graphics.setClip(0, 0, GameCanvas.screenWidth,
							GameCanvas.screenHeight);
					// Shows the same weaponCost amount that handleKey deducts on upgrade.
					text = String
							.valueOf(weaponCost(this.selectedIndex));
					UiDrawer.drawShadowString(graphics, text, left + 30, 40 + top
							+ this.offsetY + lineStep * 2, (byte) 36, 16777215, 0);
				} else {
					UiDrawer.drawShadowString(graphics, "---", left + 30, 40 + top
							+ this.offsetY + lineStep * 2, (byte) 36, 16777215, 0);
				}
				break;
			case 1:
				// Labels depend on the strategy: items 0 and 3 show damage, 1 shows a heal
				// percentage, 2 shows a duration.
				switch (this.selectedIndex) {
				case 0:
				case 3:
					UiDrawer.drawShadowString(graphics, "基础伤害:", left, top
							+ this.offsetY + lineStep, (byte) 36, 16777215, 0);
					text = String
							.valueOf(GameState.getSellValue(this.selectedIndex));
					UiDrawer.drawShadowString(graphics, text, left + 30, 20
							+ top + this.offsetY + lineStep, (byte) 36,
							16777215, 0);
					break;
				case 1:
					UiDrawer.drawShadowString(graphics, "恢复生命:", left, top
							+ this.offsetY + lineStep, (byte) 36, 16777215, 0);
					text = String.valueOf(GameState
							.getSellValue(this.selectedIndex))
							+ "%";
					UiDrawer.drawShadowString(graphics, text, left + 30, 20
							+ top + this.offsetY + lineStep, (byte) 36,
							16777215, 0);
					break;
				case 2:
					UiDrawer.drawShadowString(graphics, "持续时间:", left, top
							+ this.offsetY + lineStep, (byte) 36, 16777215, 0);
					// Integer division: 250 and 260 both show as 10 before the seconds suffix.
					text = String.valueOf(GameState
							.getSellValue(this.selectedIndex) / 25)
							+ "秒";
					UiDrawer.drawShadowString(graphics, text, left + 30, 20
							+ top + this.offsetY + lineStep, (byte) 36,
							16777215, 0);
					break;
				default:
					break;
				}

				// Same cap and marquee as tab 0, and all three cases share textScrollX; only the
				// text changes per item.
				if (GameState.counts[this.selectedIndex] < 10) {
					graphics.setClip(left, top, GameCanvas.screenWidth - left - 5
							- UiDrawer.cjkCharWidth, GameCanvas.screenHeight);
					switch (this.selectedIndex) {
					case 0:
					case 3:
						text = "下一级伤害增加"
								+ GameState
										.getSellIncrease(this.selectedIndex);
						UiDrawer.drawShadowString(graphics, text, left
								+ this.textScrollX, top + this.offsetY,
								(byte) 36, 16777215, 0);
						if (this.textPauseTicks > 30) {
							this.textScrollX -= 2;
							if (left + this.textScrollX
									+ text.length() * UiDrawer.cjkCharWidth < left) {
								this.textScrollX = GameCanvas.screenWidth - 5
										- UiDrawer.cjkCharWidth - left;
							}
						} else {
							++this.textPauseTicks;
						}
						break;
					case 1:
						text = "下一级提升恢复生命"
								+ GameState
										.getSellIncrease(this.selectedIndex)
								+ "%";
						UiDrawer.drawShadowString(graphics, text, left
								+ this.textScrollX, top + this.offsetY,
								(byte) 36, 16777215, 0);
						if (this.textPauseTicks > 30) {
							this.textScrollX -= 2;
							if (left + this.textScrollX
									+ text.length() * UiDrawer.cjkCharWidth < left) {
								this.textScrollX = GameCanvas.screenWidth - 5
										- UiDrawer.cjkCharWidth - left;
							}
						} else {
							++this.textPauseTicks;
						}
						break;
					case 2:
						text = "下一级持续时间增加"
								+ GameState
										.getSellIncrease(this.selectedIndex)
								+ "秒";
						UiDrawer.drawShadowString(graphics, text, left
								+ this.textScrollX, top + this.offsetY,
								(byte) 36, 16777215, 0);
						if (this.textPauseTicks > 30) {
							this.textScrollX -= 2;
							if (left + this.textScrollX
									+ text.length() * UiDrawer.cjkCharWidth < left) {
								this.textScrollX = GameCanvas.screenWidth - 5
										- UiDrawer.cjkCharWidth - left;
							}
						} else {
							++this.textPauseTicks;
						}
					}

					graphics.setClip(0, 0, GameCanvas.screenWidth,
							GameCanvas.screenHeight);
					text = String
							.valueOf(strategyCost(this.selectedIndex));
					UiDrawer.drawShadowString(graphics, text, left + 30, 40 + top
							+ this.offsetY + lineStep * 2, (byte) 36, 16777215, 0);
				} else {
					UiDrawer.drawShadowString(graphics, "---", left + 30, 40 + top
							+ this.offsetY + lineStep * 2, (byte) 36, 16777215, 0);
				}
			}

			// Drawn for both tabs; locked items have already returned above.
			UiDrawer.drawShadowString(graphics, "升级所需点:", left, top + 40
					+ this.offsetY + lineStep, (byte) 36, 16777215, 0);
		} else {
			if (!this.choosing) {
				int color = 5658198;
				// "Upgrade" is grey (5658198) unless the item is unlocked and below 10, the same
				// bounds handleKey checks before upgrading; the token check is not reflected in
				// the colour.
				if ((this.tabIndex == 0
						&& GameState.levels[this.selectedIndex] > 0 && GameState.levels[this.selectedIndex] < 10)
						|| (this.tabIndex == 1
								&& GameState.counts[this.selectedIndex] > 0 && GameState.counts[this.selectedIndex] < 10)) {
					color = 16777215;
				}

				UiDrawer.drawShadowString(graphics, "升级", 40 + left, top
						+ this.offsetY + lineStep, (byte) 36, color, 0);
				UiDrawer.drawShadowString(graphics, "设置", 40 + left, top
						+ this.offsetY + lineStep * 2, (byte) 36, 16777215, 0);
				// Anchor 20 is TOP|LEFT in MIDP Graphics. The marker sits on row actionIndex and
				// shifts left by cursorFrame.
				graphics.drawImage(this.markerImage, left + 40
						- this.markerImage.getWidth() - this.cursorFrame, top
						+ 5 + this.offsetY + this.actionIndex * lineStep, 20);
				return;
			}

			if (!this.choosing) {
				return;
			}

			// The current pick comes from GameState.counters[tabIndex] and the replacement is
			// selectedIndex; the -25 lifts this block above the normal info rows.
			if (this.tabIndex == 0) {
				UiDrawer.drawShadowString(graphics, "当前武技:", left, top
						+ this.offsetY + lineStep - 25, (byte) 36, 16777215, 0);
				UiDrawer.drawShadowString(graphics,
						this.weaponNames[GameState.counters[0]], left + 40,
						top + lineStep - 25 + this.offsetY + lineStep, (byte) 36, 16777215, 0);
				UiDrawer.drawShadowString(graphics, "替换为:", left, top
						+ this.offsetY + 3 * lineStep - 25, (byte) 36, 16777215, 0);
				UiDrawer.drawShadowString(graphics, this.weaponNames[this.selectedIndex], left
						+ 40, top - 25 + 4 * lineStep + this.offsetY, (byte) 36,
						16777215, 0);
			} else {
				if (this.tabIndex != 1) {
					return;
				}

				UiDrawer.drawShadowString(graphics, "当前计策:", left, top
						+ this.offsetY - 25 + lineStep, (byte) 36, 16777215, 0);
				UiDrawer.drawShadowString(graphics, this.strategyNames[GameState
						.counters[1]], left + 40, top + lineStep - 25 + this.offsetY
						+ lineStep, (byte) 36, 16777215, 0);
				UiDrawer.drawShadowString(graphics, "替换为:", left, top
						+ this.offsetY + 3 * lineStep - 25, (byte) 36, 16777215, 0);
				UiDrawer.drawShadowString(graphics, this.strategyNames[this.selectedIndex], left
						+ 40, top - 25 + 4 * lineStep + this.offsetY, (byte) 36,
						16777215, 0);
			}
		}

	}

	/**
	 * Fills the left column with one row per visible slot, starting at item scrollIndex.
	 */
	private void drawList(Graphics graphics) {
		int pad = 10;
		int lineStep = UiDrawer.lineHeight + 2;
		graphics.setColor(8719360);
		// The highlight bar goes under row selectedIndex % visibleRows. With visibleRows 9 and
		// selectedIndex 3 the bar is at 33 + offsetY + 4 × lineStep.
		graphics.fillRect(pad + 20, 33 + this.offsetY + this.selectedIndex
				% this.visibleRows * lineStep + lineStep, 60, 3);

		for (int row = 0; row < this.visibleRows; ++row) {
			int index = this.scrollIndex + row;
			if (this.tabIndex == 0) {
				// Rows past the end of the tab's array are left empty rather than ending the loop.
				if (index >= this.weaponNames.length) {
					continue;
				}

				// Locked items show as grey question marks, so names appear only once unlocked.
				if (GameState.levels[index] > 0) {
					UiDrawer.drawShadowString(graphics, this.weaponNames[index],
							pad + 20, 38 + this.offsetY + row % this.visibleRows
									* lineStep + lineStep, (byte) 36, 16777215, 0);
				} else {
					UiDrawer.drawShadowString(graphics, "????????", pad + 20,
							38 + this.offsetY + row % this.visibleRows * lineStep
									+ lineStep, (byte) 36, 5658198, 0);
				}
			} else {
				// Any tabIndex other than 0 or 1 draws no rows.
				if (this.tabIndex != 1
						|| index >= this.strategyNames.length) {
					continue;
				}

				if (GameState.counts[index] > 0) {
					UiDrawer.drawShadowString(graphics, this.strategyNames[index],
							pad + 20, 38 + this.offsetY + row % this.visibleRows
									* lineStep + lineStep, (byte) 36, 16777215, 0);
				} else {
					UiDrawer.drawShadowString(graphics, "????????", pad + 20,
							38 + this.offsetY + row % this.visibleRows * lineStep
									+ lineStep, (byte) 36, 5658198, 0);
				}
			}
		}

		// In detail mode the marker moves to the action menu in drawInfo, so it is hidden here.
		if (!this.detailMode) {
			graphics.drawImage(this.markerImage, pad + 10 - this.markerImage.getWidth() - this.cursorFrame, 38 + this.offsetY + 5 + this.selectedIndex * lineStep, 20);
		}

	}

	/**
	 * Fills the top frame. Its y values use screenHeight - offsetY - 100, so this text moves up
	 * while the lower panels move down.
	 */
	private void drawDescription(Graphics graphics) {
		int lineStep = UiDrawer.lineHeight + 5;
		String hint = "(左右键切换武技/计策)";
		UiDrawer.drawShadowString(graphics, hint, GameCanvas.screenWidth / 2, -10 * 10 - this.offsetY
				+ GameCanvas.screenHeight - 60 + lineStep, (byte) 17, 16777215, 0);
		String points = "技能点:"
				+ GameState.getTokens();
		UiDrawer.drawShadowString(graphics, points, GameCanvas.screenWidth / 2, -10 * 10 - this.offsetY
				+ GameCanvas.screenHeight - 40 + lineStep, (byte) 17, 16777215, 0);
		String level;
		if (this.tabIndex == 0) {
			level = "等级:"
					+ GameState.levels[this.selectedIndex];
			UiDrawer.drawShadowString(graphics, level, 30, -10 * 10 - this.offsetY
					+ GameCanvas.screenHeight - 20 + lineStep, (byte) 20,
					16777215, 0);
		} else if (this.tabIndex == 1) {
			level = "等级:"
					+ GameState.counts[this.selectedIndex];
			UiDrawer.drawShadowString(graphics, level, 30, -10 * 10 - this.offsetY
					+ GameCanvas.screenHeight - 20 + lineStep, (byte) 20,
					16777215, 0);
		}

		UiDrawer.drawShadowString(graphics, "技能说明", 30, -10 * 10 - this.offsetY
				+ GameCanvas.screenHeight + lineStep, (byte) 20, 16777215, 0);
		// Clips the description to a 20 px tall band starting at x 30, leaving room for a CJK
		// character at the right.
		graphics.setClip(30, -10 * 10 - this.offsetY
				+ GameCanvas.screenHeight + 10 * 2 + lineStep, GameCanvas.screenWidth
				- 10 * 3 - UiDrawer.cjkCharWidth, 10 * 2);
		UiDrawer.drawShadowString(graphics, this.descriptions[this.tabIndex][this.descIndex], 10 * 5
				+ this.descScrollX, -10 * 10 - this.offsetY
				+ GameCanvas.screenHeight + 10 * 2 + lineStep, (byte) 20, 16777215, 0);
		// The text is drawn at 50 + descScrollX, so it wraps once its right end passes x 30, the
		// clip's left side. A 24-char text at 12 px wraps at descScrollX < -308 and restarts at
		// screenWidth - 20.
		if (this.descPauseTicks > 30) {
			this.descScrollX -= 2;
			if (10 * 3 + this.descScrollX + 10 * 2 + this.descriptions[this.tabIndex][this.descIndex]
					.length() * UiDrawer.cjkCharWidth < 10 * 3) {
				this.descScrollX = GameCanvas.screenWidth - 10 * 2;
			}
		} else {
			++this.descPauseTicks;
		}

		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// The two markers frame the heading row: the left one moves right and the right one moves
		// left as cursorFrame grows.
		TransformedImageDrawer.drawTransformed(graphics, this.markerImage, this.cursorFrame, -this.offsetY + GameCanvas.screenHeight - 10 * 10 + 4 + 2, 20, 1);
		graphics.drawImage(this.markerImage, GameCanvas.screenWidth - this.markerImage.getWidth() - this.cursorFrame, -this.offsetY + GameCanvas.screenHeight - 10 * 10 + 4 + 2, 20);
		// Wraps after 2, so cursorFrame takes the values 0, 1, 2 once per frame.
		++this.cursorFrame;
		if (this.cursorFrame > 2) {
			this.cursorFrame = 0;
		}

	}

	/**
	 * Keys are grouped by effect: 0, 9 and 17 confirm; 1 and 6 move back; 2 and 12 move forward;
	 * 3, 4, 8 and 10 switch tab; 18 goes back. Other keys are ignored.
	 */
	public final void handleKey(int key) {
		if (this.choosing) {
			this.confirmKey(key);
		} else {
			int upgraded;
			boolean newDetailMode;
			switch (key) {
			case 0:
			case 9:
			case 17:
				// The block is entered in detail mode or when the item is locked. A locked item in
				// list mode returns here; an unlocked item in list mode skips it and opens the
				// action menu at the assignment below.
				if (this.detailMode
						|| (this.tabIndex != 0 || GameState.levels[this.selectedIndex] <= 0)
						&& (this.tabIndex != 1 || GameState.counts[this.selectedIndex] <= 0)) {
					if (!this.detailMode) {
						return;
					}

					// The cost is computed from the level before the increment. weaponCost at
					// level 1 is 45, so the level becomes 2 and the next cost is (45 - 5) × 3 =
					// 120.
					if (this.actionIndex == 0) {
						upgraded = 0;
						switch (this.tabIndex) {
						case 0:
							if (GameState.levels[this.selectedIndex] < 10
									&& GameState.getTokens() >= weaponCost(this.selectedIndex)) {
								GameState.addTokens(-weaponCost(this.selectedIndex));
								upgraded = 1;
								GameState.levels[this.selectedIndex]++;
							}
							break;
						case 1:
							if (GameState.counts[this.selectedIndex] < 10
									&& GameState.getTokens() >= strategyCost(this.selectedIndex)) {
								GameState.addTokens(-strategyCost(this.selectedIndex));
								upgraded = 1;
								GameState.counts[this.selectedIndex]++;
							}
						}

						// On success the action menu closes. On failure, from the cap or too few
						// tokens, the method returns and detail mode stays open.
						if (upgraded != 0) {
							newDetailMode = false;
							break;
						}

						return;
					}

					// "Set" opens the confirm screen and keeps detailMode true, so cancelling from
					// it returns to the action menu.
					if (this.actionIndex != 1 || this.choosing) {
						return;
					}

					newDetailMode = true;
					this.choosing = true;
					break;
				}

				newDetailMode = true;
				break;
			case 1:
			case 6:
				if (this.detailMode) {
					--this.actionIndex;
					if (this.actionIndex < 0) {
						this.actionIndex = 1;
					}
				} else {
					// Wraps to the last item. On tab 1, for example, 0 goes to 3. The marquee
					// fields are zeroed so the new texts start at their beginning after the usual
					// pause.
					--this.selectedIndex;
					if (this.selectedIndex < 0) {
						this.selectedIndex = this.descriptions[this.tabIndex].length - 1;
					}

					this.descIndex = this.selectedIndex;
					this.descScrollX = 0;
					this.descPauseTicks = 0;
					this.textScrollX = 0;
					this.textPauseTicks = 0;
				}

				return;
			case 2:
			case 12:
				if (this.detailMode) {
					++this.actionIndex;
					if (this.actionIndex > 1) {
						this.actionIndex = 0;
					}
				} else {
					++this.selectedIndex;
					// Uses the tab's description count as the bound, so 3 wraps to 0 on tab 1 and
					// tab 0 stays at 0.
					if (this.selectedIndex > this.descriptions[this.tabIndex].length - 1) {
						this.selectedIndex = 0;
					}

					this.descIndex = this.selectedIndex;
					this.descScrollX = 0;
					this.descPauseTicks = 0;
					this.textScrollX = 0;
					this.textPauseTicks = 0;
				}

				return;
			case 3:
			case 4:
			case 8:
			case 10:
				if (this.detailMode) {
					return;
				}

				// Tab switching is ignored in detail mode. The selection resets to 0 because tab 0
				// has a single item and an index from tab 1 could fall out of range.
				++this.tabIndex;
				if (this.tabIndex > 1) {
					this.tabIndex = 0;
				}

				this.selectedIndex = 0;
				this.descIndex = 0;
				this.descScrollX = 0;
				this.descPauseTicks = 0;
				return;
			case 18:
				// Key 18 backs out of detail mode. From the list it starts the slide that ends
				// with closed set.
				if (this.detailMode) {
					this.actionIndex = 0;
					newDetailMode = false;
				} else {
					this.slidingOut = true;
					return;
				}
				break;
			default:
				return;
			}

			// Reached only through the breaks above; every return leaves detailMode unchanged.
			this.detailMode = newDetailMode;

		}
	}

	/**
	 * Confirm keys store selectedIndex in counters[tabIndex] and fall through to key 18's case,
	 * which clears choosing. Key 18 alone cancels without storing. detailMode stays set either
	 * way.
	 */
	private void confirmKey(int key) {
		switch (key) {
		case 0:
		case 9:
		case 17:
			GameState.counters[this.tabIndex] = this.selectedIndex;
		case 18:
			this.choosing = false;
		default:
		}
	}

	/**
	 * Level 1 pays the base cost; any other level pays (base - 5) × (level + 1). With base 45 at
	 * level 4 that is 40 × 5 = 200.
	 */
	private static int weaponCost(int index) {
		return GameState.levels[index] == 1 ? upgradeCosts[0][index] : (upgradeCosts[0][index] - 5) * (GameState.levels[index] + 1);
	}

	/**
	 * Same formula on counts. Strategy 1 at count 3 costs (25 - 5) × 4 = 80.
	 */
	private static int strategyCost(int index) {
		return GameState.counts[index] == 1 ? upgradeCosts[1][index] : (upgradeCosts[1][index] - 5) * (GameState.counts[index] + 1);
	}
}
