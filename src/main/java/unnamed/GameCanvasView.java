/*
 * Hosts every screen on one full-screen canvas. A background thread requests a repaint at a fixed
 * frame interval. Each paint first syncs the held screen with GameCanvas.requestedScreen,
 * releasing the old scene, then draws the current scene into an off-screen buffer that is copied
 * to the display. Key presses and releases are routed by the requested screen code to that
 * screen's scene, and are dropped while that scene is still null. Screen 23 pairs the city scene
 * with an overlay menu that lives only while the city is leaving, and screen 8 ends the MIDlet
 * instead of drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMIDlet;

/**
 * Screen host. GameCanvas.requestedScreen is the screen asked for, and state is the one whose scene is
 * held. Each scene is built lazily on first paint and released when the screen changes.
 */
public final class GameCanvasView extends Canvas implements Runnable {
	
   public MenuScreen menuScene;

	public SplashScreen splashScene;

	public StoryScreen introScene;


	public HelpScreen helpScene;

	private ReturnScreen settingsScene;

	public GameOverScreen gameOverScene;

	/*buffer*/
	public Image buffer;

	public Graphics bufferGraphics;


	/*界面状态*/
	private int state = GameCanvas.requestedScreen;


	private MainMIDlet midlet;
	private StoryScroller storyScroller;
	private MainMenu overlayScene;
	private BattleScreen battleScene;
	/**
	 * Read only when a battle scene is built, so it must be set before the first paint of screen
	 * 27; changing it later has no effect on a battle scene already held.
	 */
	public static int sceneArg;
	private CityScreen cityScene;

	public GameCanvasView(MainMIDlet midlet) {
		// Full-screen mode is set before the size is read, so the shared width and height, and the
		// buffer sized from them, cover the whole display.
		this.setFullScreenMode(true);
		GameCanvas.screenWidth = this.getWidth();
		GameCanvas.screenHeight = this.getHeight();
		this.midlet = midlet;
		new Thread(this).start();
		buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		bufferGraphics = buffer.getGraphics();
	}


	public final void paint(Graphics g) {
		// A scene may leave a narrower clip, and resetting it here makes each frame start on the
		// whole buffer. Font.getFont(0, 0, 8) is the small plain system font, the same font
		// UiDrawer measures its character widths and line height with.
		this.bufferGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.bufferGraphics.setFont(Font.getFont(0, 0, 8));
		// The switch happens inside paint, so the old scene is released and the new one built in
		// the same frame; e.g. when requestedScreen goes from 1 to 23, menuScene is released and
		// drawCity creates the CityScreen before drawing.
		if (this.state != GameCanvas.requestedScreen)
			setState(GameCanvas.requestedScreen);
		switch (this.state) {
			case 0 : this.drawSplash(this.bufferGraphics);
				break;
			case 1 : this.drawMenu(this.bufferGraphics);
				break;
			case 5 : this.drawSettings(this.bufferGraphics);
				break;
			case 6 : this.drawHelp(this.bufferGraphics);
				break;
			case 7 : this.drawAbout(this.bufferGraphics);
				break;
			// Screen 8 draws nothing and shuts the MIDlet down.
			case 8 : this.exitApp();
				break;
			case 9 : this.drawGameOver(this.bufferGraphics);
				break;
			case 16 : this.drawIntro(this.bufferGraphics);
				break;
			case 22 : this.drawStory(this.bufferGraphics);
				break;
			case 23 : this.drawCity(this.bufferGraphics);
				// While the city is leaving, the overlay is drawn over it each frame. drawOverlay
				// clears leaving once the overlay's slide is done.
				if (this.cityScene!=null&&this.cityScene.leaving) {
				  this.drawOverlay(this.bufferGraphics);
				}
				break;
			  case 27 : this.drawBattle(this.bufferGraphics);
				break;
			default :
				break;
		}
		this.bufferGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.bufferGraphics.setColor(16777215);
		// Anchor 20 is TOP|LEFT, so the buffer is copied to the display origin.
		g.drawImage(this.buffer, 0, 0, 20);
	}

 


	/**
	 * Differs from drawHelp only in the first HelpScreen argument, which is false here and true
	 * there.
	 */
	private void drawAbout(Graphics g) {
		if (this.helpScene == null)
			this.helpScene = new HelpScreen(false, 0);
		this.helpScene.paint(g);
	}

	private void drawSettings(Graphics g) {
		if (this.settingsScene == null) {
			this.settingsScene = new ReturnScreen();
		}
		this.settingsScene.paint(g);
	}


	/**
	 * Releases the scene of the outgoing state, not of s, then adopts s. Teardown varies by
	 * screen: some scenes get release(), the battle scene gets reset(), the intro triggers the
	 * static StoryScreen.collectGarbage(), and the rest are only dropped.
	 */
	private void setState(byte s) {
		switch (this.state) {
			case 0 : 
				if (this.splashScene != null) {
					this.splashScene.release();
					this.splashScene = null;
				}
				break;
			case 1 : 
				if (this.menuScene != null) {
					this.menuScene.release();
					this.menuScene = null;
				}
				break;
			case 5 : 
				if (this.settingsScene != null) {
					this.settingsScene = null;
				}
				break;
			case 6 : 
			case 7 : 
				// Screens 6 and 7 share helpScene but build it with different flags. It must be
				// dropped here, or the next screen would reuse the wrong one.
				if (this.helpScene != null) {
					this.helpScene.release();
					this.helpScene = null;
				}
				break;
			case 9 : 
				if (this.gameOverScene != null) {
					this.gameOverScene = null;
				}
				break;
			case 16 : 
				if (this.introScene != null) {
					StoryScreen.collectGarbage();
					this.introScene = null;
				}
				break;
			case 22 : 
				if (this.storyScroller != null) {
					this.storyScroller = null;
				}
				break;
			case 23 : 
				if (this.cityScene != null) {
					this.cityScene.release();
					this.cityScene = null;
				}
				break;
			case 27 : 
				if (this.battleScene != null) {
					this.battleScene.reset();
					this.battleScene = null;
				}
				break;
			default :
				break;
		}
		this.state = s;
	}


	private void drawIntro(Graphics g) {
		if (this.introScene == null)
			this.introScene = new StoryScreen();
		this.introScene.paint(g);
	}




	private void drawSplash(Graphics g) {
		if (this.splashScene == null)
			this.splashScene = new SplashScreen();
		this.splashScene.render(g);
	}

	private void drawCity(Graphics g) {
		if (this.cityScene == null)
			this.cityScene = new CityScreen();
		// The overlay is dropped as soon as the city stops leaving, so a later exit starts a
		// fresh overlay.
		if (!this.cityScene.leaving && this.overlayScene != null) {
		  this.overlayScene.release();
		  this.overlayScene = null;
		}
		// The city is painted before paint draws the overlay, so the overlay lands on top of it.
		this.cityScene.paint(g);
	}


	private void drawBattle(Graphics g) {
		if (this.battleScene == null)
			this.battleScene = new BattleScreen(sceneArg);
		this.battleScene.paint(g);
	}

	private void drawOverlay(Graphics g) {
		if (this.overlayScene == null)
			this.overlayScene = new MainMenu();
		// cityScene is never null here, because paint only calls this after drawCity has built it
		// in the same frame and found it leaving.
		this.overlayScene.render(g);
		if (this.overlayScene.slideDone)
		  this.cityScene.leaving = false;
	}

	private void drawGameOver(Graphics g) {
		if (this.gameOverScene == null)
			this.gameOverScene = new GameOverScreen();
		// Drawing goes through the static GameOverScreen.drawGameOver. The instance kept here
		// matters only as the non-null check that lets keyPressed react on screen 9.
		GameOverScreen.drawGameOver(g);
	}


	private void exitApp() {
		// destroyApp runs before notifyDestroyed, the MIDlet order for an application ending
		// itself.
		this.midlet.destroyApp(true);
		this.midlet.notifyDestroyed();
	}


	private void drawHelp(Graphics g) {
		if (this.helpScene == null)
			this.helpScene = new HelpScreen(true, 0);
		this.helpScene.paint(g);
	}

	private void drawStory(Graphics g) {
		if (this.storyScroller == null)
			this.storyScroller = new StoryScroller();
		this.storyScroller.paintStory(g);
	}


	/**
	 * 画菜单
	 */
	private void drawMenu(Graphics g) {
		if (this.menuScene == null)
			this.menuScene = new MenuScreen();
		this.menuScene.paint(g);
	}




	public final void keyPressed(int keyCode) {
		GameCanvas.lastKey = keyCode;
		int gameAction = this.getGameAction(keyCode);
		// Keys are routed by requestedScreen, not by state. Between a screen request and the next
		// paint, the new screen's scene is still null and the key is dropped, though
		// GameCanvas.lastKey still records the raw code.
		switch (GameCanvas.requestedScreen) {
			case 1 : 
				if (this.menuScene == null)
					break;
				this.menuScene.onKeyPressed(GameCanvas.mapKeyToAction(gameAction));
				break;
			case 2 : 
			case 23: 
			if (this.cityScene != null) {
			  this.cityScene.handleKey(GameCanvas.mapKeyToAction(gameAction));
			  // The same action goes to the city and, when one exists, to the overlay drawn over
			  // it.
			  if (this.overlayScene != null)
			    this.overlayScene.onKey(GameCanvas.mapKeyToAction(gameAction));
			}
			break;
			case 5 : 
				if (this.settingsScene == null)
					break;
				this.settingsScene.onKeyPressed(GameCanvas.mapKeyToAction(gameAction));
				break;
			case 6 : 
			case 7 : 
				if (this.helpScene == null)
					break;
				this.helpScene.handleKey(GameCanvas.mapKeyToAction(gameAction));
				break; 
			case 9 : 
				if (this.gameOverScene == null)
					break;
				// Any key on screen 9 triggers GameOverScreen.reset; the mapped action is not
				// passed on.
				GameCanvas.mapKeyToAction(gameAction);
				GameOverScreen.reset();
				break; 
			case 16 : 
				if (this.introScene == null)
					break;
				this.introScene.handleKeyPress(GameCanvas.mapKeyToAction(gameAction));
				break; 
			case 22 : 
				if (this.storyScroller == null) {
					break; 
				}
				GameCanvas.mapKeyToAction(gameAction);
				// Any key asks the scroller to end, and finishStory changes screen only once the
				// story has marked itself finished.
				this.storyScroller.finishStory();
			break;
			  case 27 : 
			    if (this.battleScene == null)
					break; 
			   this.battleScene.onKey(GameCanvas.mapKeyToAction(gameAction));
				break;
		}

	}


	public final void keyReleased(int keyCode) {
		GameCanvas.lastKey = keyCode;
		int gameAction = this.getGameAction(keyCode);
		// Screens 9 and 22 have no case here, so releases on them are ignored.
		switch (GameCanvas.requestedScreen) {
			case 1 : 
				if (this.menuScene == null)
					break;
				this.menuScene.onKeyReleased(GameCanvas.mapKeyToAction(gameAction));
			break;
			case 2 : 		
			case 23 :
			if (this.cityScene != null)
			  this.cityScene.handleKeyReleased(GameCanvas.mapKeyToAction(gameAction));
			// On release the overlay gets handleKeyHold. Unlike the press path, the overlay is
			// checked on its own, not only when a city scene exists.
			if (this.overlayScene != null)
			  this.overlayScene.handleKeyHold(GameCanvas.mapKeyToAction(gameAction));
			break;
			case 5 : 
				if (this.settingsScene == null)
					break;
				this.settingsScene.onKeyReleased(GameCanvas.mapKeyToAction(gameAction));
			break;
			case 6 : 
			case 7 : 
				if (this.helpScene == null)
					break;
				this.helpScene.handleKeyReleased(GameCanvas.mapKeyToAction(gameAction));
				break; 
			case 16 : 
				if (this.introScene == null)
					break;
				this.introScene.handleKeyRelease(GameCanvas.mapKeyToAction(gameAction));
			break;
			case 27 : 
				if (this.battleScene == null)
					break;
				this.battleScene.onKeyRelease(GameCanvas.mapKeyToAction(gameAction));
			break;
		}
	}


	public final void hideNotify() {}


	public final void showNotify() {
	}











	public final void run() {
		long frameStart = 0L,
			frameEnd = 0L, 
			elapsed = 0L,
			startTime = java.lang.System.currentTimeMillis();
		while (true) {
			frameStart = java.lang.System.currentTimeMillis();
			// repaint only queues a paint request, so elapsed usually measures just that call and
			// the thread sleeps for most of frameDelay; e.g. with frameDelay 80 and a 2 ms call it
			// sleeps 78 ms. The loop has no exit condition.
			this.repaint();
			frameEnd = java.lang.System.currentTimeMillis();
			elapsed = frameEnd - frameStart;
			if (elapsed < GameCanvas.frameDelay)
				try {
					java.lang.Thread.sleep(GameCanvas.frameDelay - elapsed);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
}
