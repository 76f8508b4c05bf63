/*
 * Runs the title menu. The constructor loads images and starts the menu MIDI looping. paint draws
 * the background, then either a blinking prompt until a key is pressed, or the menu image revealed
 * row by row by drawWave with a highlight bar, and then falling petals. The key handlers only set
 * flags and counters that the next paint consumes, so a held direction keeps stepping the
 * selection. Confirming an item sets GameCanvas.requestedScreen; the second item first reloads
 * GameState from the "sanguo" record store.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主菜单界面，支持粒子飘落、按键导航与动画渲染
public final class MenuScreen {

	// 背景
	public Image bgImage;

	 // 开始文本
	public Image startImage;
	
	 // 当前选中高亮
	public Image selectImage;
	
	// 闪烁提示
	private Image blinkImage;

	 // 粒子特效
	public Particle2[] particles;
	
	 // 菜单项文字
	public String[] menuItems = { "初入江湖", "前尘旧梦", "游戏设置", "游戏帮助", "游戏关于", "归隐山林" };
	
	// 当前选中
	private int menuIndex;
	
	 // 方向键状态
	private boolean scrollUp;
	private boolean scrollDown;

	// 长按延迟计数
	private int scrollCounter;
	
	// 长按阈值
	private int scrollDelay = 10; 
	
	// 是否已进入菜单
	private boolean started = false;
	
	// 提示闪烁计数
	private int blinkTick;
	
	// 暂不能用
	private boolean notAvailable;

	 // 展开动画目标值
	public int targetY = 50;
	
	// 已绘制过首帧
	private boolean entered;

	// 展开动画进度
	private int slideOffset;
	
	// 是否显示闪烁提示
	private boolean showStart;
	
    // 花瓣图像数组
	public Image[] flowerImages;

	// 构造：加载图像、粒子并启动菜单音乐
	public MenuScreen() {
		particles = new Particle2[8];
		bgImage = UiDrawer.loadImage("/GameBegin/fengmian.png");
		blinkImage = UiDrawer.loadImage("/GameBegin/jx.png");
		startImage = UiDrawer.loadImage("/GameBegin/kaishi.png");
		selectImage = UiDrawer.loadImage("/GameBegin/xuantiao.png");

		flowerImages = UiDrawer.loadImages(4, 0, "/GameBegin/flower/", ".png");

		MusicPlayer.playMidi("/mid/2.mid", -1);
		MusicPlayer.resume();
	}

	// 菜单字的滚出动画
	private static void drawWave(Graphics g, int cur, int total, int mode, Image img, int x, int y, int amplitude) {
		int width, height;
		if (mode == 0) {
			width = img.getWidth();
			height = img.getHeight();
		} else {
			width = img.getHeight();
			height = img.getWidth();
		}
		int segment = height / 1; // 扫描行数
		int offsetBase = width / 2;
		// Example with width 100, total 50 and cur 25: visible width 50, waveOffset 100*25/200 =
		// 12 px and start angle 180; the sway shrinks to 0 as cur reaches total.
		int currentWidth = width * cur / total; // 当前可见宽
		int waveOffset = width * (total - cur) / (total * 4); // 出现时波动
		int angle = 360 * cur / total; // 波动角度
		// Phase added per row, so the cosine completes amplitude full cycles down the image; for
		// example, a 120-row image with amplitude 6 advances 360*6/120 = 18 degrees per row.
		int angleStep = 360 * amplitude / segment;
		for (int i = 0; i < segment; i++) {
			int dx = waveOffset * Trig.cos(angle) >> 10;
			if (mode == 0) {
				// Clips to a single row of the current visible width, centred on the image and
				// shifted by dx; the whole image is drawn, but only that row shows. Mode 1 does
				// the same with columns.
				g.setClip(x + offsetBase - currentWidth / 2 + dx, y + i * 1, currentWidth, 1);

				g.drawImage(img, x + dx, y, 20);
			} else {
				g.setClip(x + i * 1, y + offsetBase - currentWidth / 2 + dx, 1, currentWidth);
				g.drawImage(img, x, y + dx, 20);
			}
			angle += angleStep;
		}
	}

	// 渲染菜单与特效
	public final void paint(Graphics g) {
		g.drawImage(bgImage, 0, 0, 20);
		
		// 第二帧起显示提示
		if (entered) {
			// showStart turns on at the second paint, because entered is set only after this
			// check, so the prompt never shows on the first frame.
			showStart = true;
		}
		entered = true;
		
		if (notAvailable) {
			UiDrawer.drawShadowString(g, "暂不能用", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 10, (byte) 17, 0xFFFFFF,
					0);
		}

		// Restores the full clip, since drawWave and drawParticles leave it narrowed to one row or
		// one sprite cell.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		if (started) {
			drawStartButton(g, 10, GameCanvas.screenHeight - 5);
		} else {
			// blinkTick cycles through 1 to 21, and the prompt is hidden on ticks 16 to 19 of each
			// cycle.
			if (blinkTick % 20 < 16 && showStart) {
				g.drawImage(blinkImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25 - blinkImage.getHeight(),
						17);
			}
			if (blinkTick > 20) {
				blinkTick = 0;
			}
			blinkTick += 1;
		}

		// 花飘落效果
		if (entered) {
			drawParticles(g);
		}
	}

	// 粒子更新与绘制
	private void drawParticles(Graphics g) {
		for (int i = 0; i < particles.length; i++) {
			// The break respawns at most one empty or dead slot per frame, so petals enter one at
			// a time.
			if (particles[i] == null || (particles[i] != null && !particles[i].active)) {
				if (particles[i] == null) {
					particles[i] = new Particle2();
				}
				particles[i].angle = 225 + Trig.randomInRange(0, 30);
				// randomInRange returns min to min+range, so the radius spans screenWidth/3 to
				// screenWidth*4/3 and the speed is 1 or 2 degrees per frame.
				particles[i].radius = Trig.randomInRange(GameCanvas.screenWidth / 3, GameCanvas.screenWidth);
				particles[i].frame = Trig.randomInRange(0, 3);
				particles[i].column = Trig.randomInRange(0, 3);
				particles[i].speed = Trig.randomInRange(1, 1);
				particles[i].active = true;
				break;
			}
		}

		for (int i = 0; i < particles.length; i++) {
			Particle2 p = particles[i];
			if (p != null && p.active) {
				// Petals move on circles centred at the top-right corner (screenWidth, 0), with
				// the angle falling from 225–255 past 180. Example: radius 240 at angle 180 gives
				// x = screenWidth - 240 and y = 0.
				p.x = GameCanvas.screenWidth + (p.radius * Trig.cos(p.angle) >> 10);
				p.y = (p.radius * Trig.sin(p.angle)) >> 10;
				// Each flower image is a strip of four cells; clipping to a quarter width and
				// shifting the image left by column quarters shows the cell for column.
				g.setClip(p.x, p.y, flowerImages[p.frame].getWidth() / 4, flowerImages[p.frame].getHeight());
				g.drawImage(flowerImages[p.frame], p.x - flowerImages[p.frame].getWidth() / 4 * p.column, p.y, 20);
				p.angle -= p.speed;
				if (p.angle < 0) {
					p.angle = 360 + p.angle;
				}

				// The cell advances once every five frames (tick counts 0 to 4) and wraps after
				// the fourth cell.
				if (p.tick > 3) {
					p.column += 1;
					if (p.column > 3) {
						p.column = 0;
					}
					p.tick = 0;
				} else {
					p.tick += 1;
				}
				if (p.x > GameCanvas.screenWidth || p.y > GameCanvas.screenHeight) {
					p.active = false;
				}
			}
		}
	}

	// 绘制菜单图与选中条，并处理长按滚动
	private void drawStartButton(Graphics g, int x, int y) {
		// slideOffset grows by 2 per frame up to targetY, so the reveal takes 25 frames at 50; the
		// highlight bar is drawn only once the reveal is complete.
		if (slideOffset >= targetY) {
			slideOffset = targetY;
			// The menu image is split into six equal rows, one per menu item; row menuIndex starts
			// menuIndex*height/6 below the image top, plus 5 px.
			g.setClip(x - 10, y + 5 - startImage.getHeight() + menuIndex * startImage.getHeight() / 6,
					selectImage.getWidth(), selectImage.getHeight());
			g.drawImage(selectImage, x - 10, y + 5 - startImage.getHeight() + menuIndex * startImage.getHeight() / 6, 20);
		} else {
			slideOffset += 2;
		}

		drawWave(g, slideOffset, targetY, 0, startImage, x, y - startImage.getHeight(), 6);

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (scrollDown) {
			// A press sets scrollCounter to scrollDelay, so the first frame wraps it to 0 and
			// moves at once; while the key is held it then moves every 11 frames, wrapping past
			// either end.
			scrollCounter = (scrollCounter >= scrollDelay ? 0 : (scrollCounter + 1));
			menuIndex = (scrollCounter ==0 ? menuIndex+1 : menuIndex);
			if (menuIndex > menuItems.length - 1) {
				menuIndex = 0;
			}
		}

		if (scrollUp) {
			scrollCounter = (scrollCounter >= scrollDelay ? 0 : (scrollCounter + 1));
			menuIndex = (scrollCounter ==0 ? menuIndex-1 : menuIndex);
			if (menuIndex < 0) {
				menuIndex = menuItems.length - 1;
			}
		}
	}

	// 资源释放
	public final void release() {
		bgImage = null;
		blinkImage = null;
		flowerImages = null;
		startImage = null;
		selectImage = null;
		particles = null;
		System.gc();
	}

	// 按键处理，启动游戏并选择菜单
	public final void onKeyPressed(int key) {
		// Key handling order: a key before the prompt appears only forces the prompt on; the next
		// key starts the menu; a key during the reveal skips it; while the "暂不能用" notice shows, a
		// key only clears it. Only after all of these are the navigation and confirm codes
		// handled.
		if (started || showStart) {
			if (!started) {
				started = true;
				return;
			}
			if (slideOffset < targetY) {
				slideOffset = targetY;
				return;
			}
			if (notAvailable) {
				notAvailable = false;
				return;
			}
			switch (key) {
			case 1:
			case 6:
				scrollUp = true;
				scrollDown = false;
				scrollCounter = scrollDelay;
				break;
			case 2:
			case 12:
				scrollUp = false;
				scrollDown = true;
				scrollCounter = scrollDelay;
				break;
			case 0:
			case 9:
			case 17:
				switch (menuIndex) {
				case 0: // 初入江湖
					GameState.reset(); // 重置
					GameCanvas.requestedScreen = 16;
					break;
				case 1: // 前尘旧梦
					if (RecordStoreUtil.hasRecords("sanguo")) {
						loadGame();
						GameCanvas.requestedScreen = 23;
					} else {
						notAvailable = true;
					}
					break;
				case 2: // 游戏设置
					GameCanvas.requestedScreen = 5;
					break;
				case 3: // 游戏帮助
					GameCanvas.requestedScreen = 6;
					break;
				case 4: // 游戏关于
					GameCanvas.requestedScreen = 7;
					break;
				case 5: // 归隐山林
					GameCanvas.requestedScreen = 8;
					break;
				}
				break;
			}
		} else {
			entered = true;
			showStart = true;
		}
	}

	// 按键释放，停止长按
	public final void onKeyReleased(int key) {
		switch (key) {
		case 1:
		case 6:
			if (scrollUp) {
				scrollUp = false;
			}
			break;
		case 2:
		case 12:
			if (scrollDown) {
				scrollDown = false;
			}
			break;
		}
	}

	// 读取存档并同步全局进度
	private static void loadGame() {
		GameState.reset();
		
		int index = 0;
		
		// Records start at index 1. Each readIntArrays call covers one record per row of the
		// returned array, and every other read covers one record, so index advances by that length
		// or by 1. For example, a 3-row storage uses records 1 to 3 and inventory starts at 4.
		GameState.storage = RecordStoreUtil.readIntArrays("sanguo", GameState.storage, index = 1);
		GameState.inventory = RecordStoreUtil.readIntArrays("sanguo", GameState.inventory, index += GameState.storage.length);
		index += GameState.inventory.length;
		GameState.counters = RecordStoreUtil.readIntArray("sanguo", GameState.counters, index++);
		GameState.levels = RecordStoreUtil.readIntArray("sanguo", GameState.levels, index++);
		GameState.counts = RecordStoreUtil.readIntArray("sanguo", GameState.counts, index++);
		GameState.questStates = RecordStoreUtil.readIntArrays("sanguo", GameState.questStates, index);
		index += GameState.questStates.length;
		GameState.tokens = RecordStoreUtil.readInt("sanguo", GameState.getTokens(), index++);
		GameState.level = RecordStoreUtil.readInt("sanguo", GameState.getLevel(), index++);
		GameState.exp = RecordStoreUtil.readInt("sanguo", GameState.getExp(), index++);
		GameState.stats = RecordStoreUtil.readIntArray("sanguo", GameState.getStats(), index++);
		GameState.shopItems = RecordStoreUtil.readIntArrays("sanguo", GameState.getShopTable(), index);
		index += GameState.shopItems.length;
		GameState.unlocks = RecordStoreUtil.readIntArray("sanguo", GameState.unlocks, index++);
		GameState.turns = RecordStoreUtil.readInt("sanguo", GameState.turns, index++);
		GameState.rounds = RecordStoreUtil.readInt("sanguo", GameState.rounds, index++);
		GameState.gold = RecordStoreUtil.readInt("sanguo", GameState.getGold(), index++);
		GameState.searchUsed = RecordStoreUtil.readByte("sanguo", GameState.searchUsed, index);
		// expNeeded is not saved: adding no exp recomputes it for the loaded level (StatusPanel).
		GameState.addExp(0);
	}
}
