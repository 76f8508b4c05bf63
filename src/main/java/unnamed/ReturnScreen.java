/*
 * Draws an overlay with a volume readout, and lets held left and right keys change the shared
 * MusicPlayer volume. Each paint first advances the slide animation in change(), then draws the
 * frame and widgets shifted up by yChange, then steps the volume while a direction flag is set.
 * Key presses set the flags or start the exit slide, and releasing a direction key applies the
 * volume to MusicPlayer. When the exit slide reaches the screen height, GameCanvas.requestedScreen
 * is set to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReturnScreen {
	public Image frameImage;
	public Image yumaoImage;
	private Image mathImage;
	private Image volumeImage;

	// 可以封装到一起
	private int yChange;
	private boolean reachedTop;
	private int yChangeSpeed;
	/**
	 * Set by key 18; once set it stays true for this instance.
	 */
	private boolean slidingDown;

	public ReturnScreen() {
		frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
		yumaoImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
		mathImage = UiDrawer.loadImage("/other/drawitem/math.png");
		volumeImage = UiDrawer.loadImage("/other/Frame/vol.png");
	}

	public final void paint(Graphics g) {
		change();
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		drawBack(g);

		// The y works out to screenHeight/2 - 60 + lineHeight + 5 - yChange, which is 105 +
		// lineHeight when screenHeight is 320. The widgets below sit 10 pixels lower. Anchor 4|16
		// is Graphics.LEFT|TOP.
		g.drawImage(volumeImage, 30,
				-GameCanvas.screenHeight / 2 - yChange + GameCanvas.screenHeight - 60 + UiDrawer.lineHeight + 5,
				4 | 16);
		TransformedImageDrawer.drawTransformed(g, yumaoImage, 50 + volumeImage.getWidth(),
				-GameCanvas.screenHeight / 2 + 10 - yChange + GameCanvas.screenHeight - 60 + UiDrawer.lineHeight + 5,
				4 | 16, 1);
		// The 7 here matches the per-character step used next to place the second yumao image
		// after the number, so volume 100 shifts it by 21 pixels.
		UiDrawer.drawImageString(g, mathImage,
				5 + yumaoImage.getWidth() + 50 + volumeImage.getWidth(),
				-GameCanvas.screenHeight / 2 + 10 - yChange + GameCanvas.screenHeight - 60 + UiDrawer.lineHeight + 5,
				7, 11, String.valueOf(MusicPlayer.volume));
		g.drawImage(yumaoImage, 50 + volumeImage.getWidth() + yumaoImage.getWidth() + 10 + 2
				+ String.valueOf(MusicPlayer.volume).length() * 7,
				-GameCanvas.screenHeight / 2 + 10 - yChange + GameCanvas.screenHeight - 60 + UiDrawer.lineHeight + 5,
				4 | 16);

		// 按住左右键时调节音量,范围0~100
		if (leftPressed) {
			MusicPlayer.volume--;
			if (MusicPlayer.volume < 0) {
				MusicPlayer.volume = 0;
			}
		} else if (rightPressed) {
			MusicPlayer.volume++;
			if (MusicPlayer.volume > 100) {
				MusicPlayer.volume = 100;
			}
		}
	}

	/**
	 * The first call ends the entry phase at once, since yChange and speed start at 0, and leaves
	 * speed 5. The exit then accelerates by 10 per frame (yChange 5, 20, 45, 80...) until clamped
	 * at screenHeight, after which requestedScreen is set to 1 on every frame.
	 */
	private void change() {
		if (!reachedTop) {
			yChange -= yChangeSpeed;
			yChangeSpeed += 10;
			if (yChange <= 0) {
				yChangeSpeed = 5;
				yChange = 0;
				reachedTop = true;
			}
		}
		if (slidingDown) {
			yChange += yChangeSpeed;
			yChangeSpeed += 10;
			if (yChange >= GameCanvas.screenHeight) {
				yChange = GameCanvas.screenHeight;
				GameCanvas.requestedScreen = 1;
			}
		}
	}

	private void drawBack(Graphics g) {
		UiDrawer.drawFrame(g, frameImage, 0, -yChange, GameCanvas.screenWidth, GameCanvas.screenHeight - yChange, true);
		// 16777215 is white text, drawn with a black (0) shadow.
		UiDrawer.drawShadowString(g, "返回", GameCanvas.screenWidth - 10, GameCanvas.screenHeight - yChange - 5,
				(byte) (Graphics.RIGHT | Graphics.BOTTOM), 16777215, 0);
	}

	private boolean leftPressed;
	private boolean rightPressed;

	public final void onKeyPressed(int keyCode) {
		// Codes 0, 9 and 17 are taken and ignored. Each direction clears the other flag so only
		// one of them steps the volume.
		switch (keyCode) {
		case 0:
		case 9:
		case 17:
			break;
		case 3:
		case 8:
			leftPressed = true;
			rightPressed = false;
			break;
		case 4:
		case 10:
			leftPressed = false;
			rightPressed = true;
			break;
		case 18:
			// 开始向下滑出,结束后切换状态
			slidingDown = true;
		default:
			break;
		}

	}

	public final void onKeyReleased(int keyCode) {
		switch (keyCode) {
		case 3:
		case 8:
			leftPressed = false;
			break;
		case 4:
		case 10:
			rightPressed = false;
			break;
		default:
			// Other keys return early, so only releasing a direction key calls setVolume.
			return;
		}
		MusicPlayer.setVolume(MusicPlayer.volume);
	}
}
