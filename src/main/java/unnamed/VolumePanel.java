/*
 * Draws a framed volume panel that slides toward targetY and later out past the screen bottom,
 * showing a label, icons and the digits of MusicPlayer.volume. Holding the decrease or increase
 * codes changes the shared volume by one per paint, clamped to 0–100, and release pushes the value
 * to the player. Code 18 starts the slide-out, and slideDone tells the owner when it has finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 音量调节面板，支持快捷键增减音量与滑出动画
public final class VolumePanel {
	
	// 当前滑动偏移
	private int slideY;
	
	// 目标位置
	private int targetY;
	
	//已滑动完成
	public boolean slideDone;
	
	// 已抵达顶部标志
	private boolean reachedTop;

	// 滑动速度
	private int slideSpeed;
	
	// 是否下滑中
	private boolean slidingDown;

	// 音量减少中
	private boolean volumeDown;
	
	 // 音量增加中
	private boolean volumeUp;
	
	// 框架
	public Image frameImage;
	
    // 小图标
	public Image iconImage;
	
	// 数字图片
	private Image mathImage;
	
	// 音量标签图
	private Image volumeImage;

	// 构造：初始化资源与目标位置
	public VolumePanel(final int target) {
		targetY = target;
		frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
		iconImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
		mathImage = UiDrawer.loadImage("/other/drawitem/math.png");
		volumeImage = UiDrawer.loadImage("/other/Frame/vol.png");
	}

	// 渲染面板与音量调整
	public final void paint(final Graphics g) {
		updateSlide();
		drawFrame(g);
		drawVolume(g);
		
	    // 按住时持续减少音量
		if (volumeDown) {
			// The step happens once per paint, so the rate follows the frame rate; 0–100 matches
			// the VolumeControl range.
			if (--MusicPlayer.volume < 0) {
				MusicPlayer.volume = 0;
			}
		// 按住时持续增加音量
		} else if (volumeUp) {
			if (++MusicPlayer.volume > 100) {
				MusicPlayer.volume = 100;
			}
		}
	}
	
	// 绘制音量图标与数值
	private void drawVolume(final Graphics g) {
		final int y = UiDrawer.lineHeight + 5;
		g.drawImage(volumeImage, 30, -50 - slideY + GameCanvas.screenHeight - 60 + y, 20);
		
		TransformedImageDrawer.drawTransformed(g, iconImage, 50 + volumeImage.getWidth(), -40 - slideY + GameCanvas.screenHeight - 60 + y, 20, 1);
		
		UiDrawer.drawImageString(g, mathImage, 50 + volumeImage.getWidth() + 5 + iconImage.getWidth(), -40 - slideY + GameCanvas.screenHeight - 60 + y, 7, 11, String.valueOf(MusicPlayer.volume));
		
		// The x after the digits adds 7 px per character, the same 7 passed to drawImageString, so
		// the second icon follows the length of the number.
		g.drawImage(iconImage, 50 + volumeImage.getWidth() + iconImage.getWidth() + 10 + String.valueOf(MusicPlayer.volume).length() * 7 + 2, -40 - slideY + GameCanvas.screenHeight - 60 + y, 20);
	}

	// 渲染音量框架
	private void drawFrame(final Graphics g) {
		UiDrawer.drawFrame(g, frameImage, 0, -targetY - slideY + GameCanvas.screenHeight,
				GameCanvas.screenWidth, -slideY + GameCanvas.screenHeight, true);
	}
	  
	 // 处理面板滑出/滑入动画
	private void updateSlide() {
		if (!reachedTop) {
			// The slide-in step accelerates (0, 10, 20, ...) until slideY reaches targetY; it then
			// snaps to targetY and primes slideSpeed at 5 for the slide-out.
			slideY -= slideSpeed;
			slideSpeed += 10;
			if (slideY <= targetY) {
				slideSpeed = 5;
				slideY = targetY;
				reachedTop = true;
			}
		}

		if (slidingDown) {
			// The slide-out accelerates 5, 15, 25, ... until slideY reaches screenHeight, where
			// slideDone is set.
			slideY += slideSpeed;
			slideSpeed += 10;
			if (slideY >= GameCanvas.screenHeight) {
				slideY = GameCanvas.screenHeight;
				slideDone = true;
			}
		}
	}
	
    // 处理按键按下，触发滑出、音量增减
	public final void onKeyPressed(int key) {
		switch (key) {
		case 3:
		case 8:
			volumeDown = true;
			volumeUp = false;
			break;
		case 4:
		case 10:
			volumeDown = false;
			volumeUp = true;
			break;
		case 18:
			slidingDown = true;
			return;

		case 0:
		case 9:
		case 17:
			return;
		}
	}

	// 处理按键释放，根据状态应用音量变化
	public final void onKeyReleased(int key) {
		switch (key) {
		case 3:
		case 8:
			volumeDown = false;
			break;
		case 4:
		case 10:
			volumeUp = false;
			break;
		default:
			return;
		}

		// Only released volume keys reach this call, because other keys return in default, so the
		// player level changes once per release.
		MusicPlayer.setVolume(MusicPlayer.volume);
	}
}
