/*
 * Paints a black full-screen game-over page with three centred white strings; reset only sets
 * GameCanvas.requestedScreen to 1 for the canvas to act on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 游戏结束界面，显示结束提示
public final class GameOverScreen {

	// 渲染结束文字与提示
	public static void drawGameOver(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0xFFFFFF);
		// Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP.
		g.drawString("阵亡", GameCanvas.screenWidth / 2, 50, 33);
		g.drawString("游戏结束", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
		g.drawString("按任意键返回", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 5, 33);
	}

	// 切换到状态 1
	public static void reset() {
		GameCanvas.requestedScreen = 1;
	}
}
