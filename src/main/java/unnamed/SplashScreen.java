package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows logo0 up to logo(frameCount - 1) in turn, the earlier ones on white and the last on black,
 * then sets GameCanvas.requestedScreen to 1.
 */
public final class SplashScreen {
   private Image logoImage;
   private int frameCount = 3;
   public byte logoIndex = 0;
   public byte timer = 0;
   public byte delay = 0;

   public SplashScreen() {
   }

   public final void render(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // delay is forced to 10 each frame, so every logo stays 12 frames while timer counts up to
      // 11. On the last logo, requestedScreen is then set on every further frame.
      if (this.logoIndex == this.frameCount - 1) {
         if (this.logoImage == null) {
            try {
               this.logoImage = Image.createImage("/Gamelogo/logo" + this.logoIndex + ".png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         graphics.drawImage(this.logoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
         this.delay = 10;
         if (this.timer > this.delay) {
            GameCanvas.requestedScreen = 1;
         } else {
            this.timer++;
         }
      } else {
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         this.delay = 10;
         // The image loads lazily; clearing it on advance makes the next frame load the next
         // index.
         if (this.logoImage == null) {
            try {
               this.logoImage = Image.createImage("/Gamelogo/logo" + this.logoIndex + ".png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         graphics.drawImage(this.logoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
         if (this.timer > this.delay) {
            this.logoIndex++;
            this.logoImage = null;
            this.timer = 0;
         } else {
            this.timer++;
         }
      }
   }

   public final void release() {
      this.logoImage = null;
      System.gc();
   }
}
