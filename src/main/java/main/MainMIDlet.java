/*
 * Entry point. The first startApp hands the screen to a splash, and the splash thread later calls
 * initGame and then showGame to build the game canvas and make it current.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvasView;
import unnamed.SplashCanvas;

public class MainMIDlet extends MIDlet {  
	public GameCanvasView canvas;
	/**
	 * This is static, so it counts starts across calls. Any startApp after the first skips the
	 * splash and shows the existing canvas again.
	 */
	public static int startCount = 0;

    //首次启动时显示闪屏，其余激活时直接显示游戏画布
 public void startApp() {
	 if(startCount == 0) {
		 SplashCanvas splash = new SplashCanvas(this);
		 splash.start();
		 startCount++;
	 } else {
		 showCanvas();		 
	 }
 }

    public void pauseApp() {
    }

	public void destroyApp(boolean unconditional){
    }
	
	public void createCanvas() {
		canvas = new GameCanvasView(this);
		Runtime.getRuntime().totalMemory();
	}
	
	public void showCanvas() {
       Display.getDisplay(this).setCurrent(canvas);
   }

	public void initGame() {
		createCanvas();
	}
	

	public void showGame() {
		showCanvas();
	}
	
}
