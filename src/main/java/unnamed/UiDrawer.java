/*
 * Static drawing helpers shared by the screens: shadowed text, image loading, polar offsets via
 * Trig, sprite-sheet cutting for nine-tile frames and digit glyphs, and a typewriter that reveals
 * text a few characters per call. The frame, clipped-image and digit helpers narrow the clip per
 * piece and end by restoring the full screen. The typewriter keeps its layout and progress in
 * static fields. Because of that, one typewritten text is active at a time and resetTypewriter
 * must run before a new string is shown.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiDrawer {
	/*可以设置阴影和字符的颜色 g 图画笔  s 要画的数据  x y 左上角位置 anchor 画的方式  shadowColor 阴影颜色*/


	public static void drawShadowString(Graphics g, String s, int x, int y, byte anchor, int color, int shadowColor) {
		// The shadow is drawn first, one pixel down and right, so the main text lands on top of
		// it.
		g.setColor(shadowColor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}


	/*加载图片 path图片路径*/
	public static Image loadImage(String path) {
		Image image = null;
		// A missing resource is logged and yields null, so callers get a null image rather than an
		// exception.
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
		  System.out.println(new StringBuffer(String.valueOf(path)).append(" is not found").toString());
		} 
		return image;
	}


	/*加载多张图 count 数量 start 起始编号 prefix 路径前缀 suffix 路径后缀*/
	public static Image[] loadImages(int count, int start, String prefix, String suffix) {
		Image[] images = new Image[count];
		// Paths are prefix + (start + i) + suffix; e.g. count 3, start 1, prefix "/a", suffix
		// ".png" load /a1.png to /a3.png, with null left in any slot whose file is missing.
		for (int i = 0; i < images.length; i++) {
			images[i] = loadImage(new StringBuffer(String.valueOf(prefix)).append(start+i).append(suffix).toString());
		}
		return images;
	}

	/*获取横坐标*/
	public static int offsetX(int angle, int radius) {
		// The angle is wrapped by one turn only, so inputs from -360 to 720 land in 0..360; e.g.
		// -90 becomes 270. The product with radius is shifted right by 10, a division by 1024
		// rounding toward negative infinity; if Trig.cos returned 512, radius 100 would give 50.
		if (angle < 0) 
			angle += 360;
		if (angle > 360) 
			angle -= 360;
		int cos = Trig.cos(angle);
		return radius * cos >> 10;
	}



	/*获取纵坐标*/
	public static int offsetY(int angle, int radius) {
		if (angle < 0) 
			angle += 360;
		if (angle > 360) 
			angle -= 360;
		int sin = Trig.sin(angle);
		return radius * sin >> 10;
	}





	/*图片裁切 g 画笔 img 图片 x,y 开始点 w,h 裁切宽高 x0,y0 从何处开始裁剪 anchor 方式*/
	public static final void drawImageClipped(Graphics g, Image img, int x, int y, int w, int h, int x0, int y0, byte anchor) {
		// The image is shifted so its point (x0, y0) lands at (x, y) under a top-left anchor, and
		// only the w×h window shows; e.g. x 10 and x0 32 draw the image at x -22, so its column 32
		// appears at 10.
		g.setClip(x, y, w, h);
		g.drawImage(img, x-x0, y-y0, anchor);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * 画左右对齐字符串
	 * @param color 字符颜色
	 * @param shadowColor阴影颜色
	 * @param g 画笔
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param rx 最右端向左的偏移量
	 * @param s0 左边的文字
	 * @param s1 右边的文字
	 */
	public static void drawLeftRightText(Graphics g, int x, int y, int rx, String s0, String s1, int color, int shadowColor) {
		// Anchors 32|4 and 32|8 are BOTTOM|LEFT and BOTTOM|RIGHT, so y is the bottom of both
		// strings. s0 starts at x, and s1 ends at screenWidth - x - rx.
		drawShadowString(g, s0, x, y, (byte)(32|4), color, shadowColor);
		drawShadowString(g, s1, GameCanvas.screenWidth - x - rx, y, (byte)(32|8), color, shadowColor);
	}
	
	
	/*画特效框 image 框图片 注意需要3*3，左上，上，右上；
	左，中间，右，左下，下，右下。*/
	public static  void drawFrame(Graphics g,Image image,int left,int top,int right,int bottom,boolean realFrame){

	  // A passed image stays the frame for later null calls. (left, top) is the top-left corner and
	  // (right, bottom) the bottom-right. Tiles are a third of the sheet, so a 48×48 sheet gives 16×16
	  // tiles.
	  if (image!=null)
	    frameImage = image;
	  else if (frameImage==null)  
	    frameImage = loadImage("/other/Frame/frame1.png");
	    
	    // The tiled background goes down first so edges and corners are drawn over it.
	    drawFrameBackground(g,left,top,right,bottom);

    // Along the top edge, each tile's clip starts at left + i·t, where t is a third of the sheet
    // width. The sheet is drawn one t to the left, so its top-middle tile shows, and a tile that
    // would pass right is cut to end there. E.g. t 16, left 0, right 100: i runs 1 to 5, giving
    // tiles at 16 to 80.
    for (int i=1 ;i<=(right-left)/(frameImage.getWidth()/3) - 1; i++){
        int width = left+i*(frameImage.getWidth()/3)+frameImage.getWidth()/3<=right?frameImage.getWidth()/3:right-(left+i*(frameImage.getWidth()/3));
	      g.setClip(left+i*(frameImage.getWidth()/3), top, width, frameImage.getHeight()/3);
	      g.drawImage(frameImage,left+i*(frameImage.getWidth()/3)-frameImage.getWidth()/3,top,20);
	  }

    // The bottom edge runs one tile further than the top, and the sheet is drawn 2t above the tile
    // so its bottom row shows. With t 16 and right 100, the last tile (i 6) starts at 96 and is
    // cut to 4 pixels wide.
    for (int i=1 ;i<=(right-left)/(frameImage.getWidth()/3); i++){
        int width = left+i*(frameImage.getWidth()/3)+frameImage.getWidth()/3<=right?frameImage.getWidth()/3:right-(left+i*(frameImage.getWidth()/3));
	      g.setClip(left+i*(frameImage.getWidth()/3), bottom-frameImage.getHeight()/3, width, frameImage.getHeight()/3);
	      g.drawImage(frameImage,left+i*(frameImage.getWidth()/3)-frameImage.getWidth()/3,bottom-frameImage.getHeight()/3-2*frameImage.getHeight()/3,20);
	  }

    // The left edge shows the sheet's left column. The right edge below is drawn 2t left of the
    // tile so the right column shows, and both cut the last tile at bottom.
    for (int i=1 ;i<=(bottom-top)/(frameImage.getHeight()/3); i++){
          int height = top+i*(frameImage.getHeight()/3)+frameImage.getHeight()/3<=bottom?frameImage.getHeight()/3:bottom-(top+i*(frameImage.getHeight()/3));
	      g.setClip(left, top+i*(frameImage.getHeight()/3), frameImage.getWidth()/3, height);
	      g.drawImage(frameImage,left,top+i*(frameImage.getHeight()/3)-frameImage.getHeight()/3,20);
	  }

    for (int i=1 ;i<=(bottom-top)/(frameImage.getHeight()/3); i++){
        int height = top+i*(frameImage.getHeight()/3)+frameImage.getHeight()/3<=bottom?frameImage.getHeight()/3:bottom-(top+i*(frameImage.getHeight()/3));
	      g.setClip(right-frameImage.getWidth()/3, top+i*(frameImage.getHeight()/3), frameImage.getWidth()/3, height);
	      g.drawImage(frameImage,right-frameImage.getWidth()/3-2*frameImage.getWidth()/3,top+i*(frameImage.getHeight()/3)-frameImage.getHeight()/3,20);
	  }


	  // Corners use a clip of half the sheet, 24×24 for a 48×48 sheet, which is larger than a
	  // tile; drawn last, they cover the ends of the edge runs.
	  g.setClip(left, top, frameImage.getWidth()/2, frameImage.getHeight()/2);
	  g.drawImage(frameImage,left,top,20);

	  g.setClip(right-frameImage.getWidth()/2, top, frameImage.getWidth()/2, frameImage.getHeight()/2);
	  g.drawImage(frameImage,right-frameImage.getWidth(),top,20);

	  g.setClip(left, bottom-frameImage.getHeight()/2, frameImage.getWidth()/2, frameImage.getHeight()/2);
	  g.drawImage(frameImage,left,bottom-frameImage.getHeight(),20);

	  g.setClip(right-frameImage.getWidth()/2, bottom-frameImage.getHeight()/2, frameImage.getWidth()/2, frameImage.getHeight()/2);
	  g.drawImage(frameImage,right-frameImage.getWidth(),bottom-frameImage.getHeight(),20);

	  g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}

    /*0 1 2 3 4 5 6 7 8 9 * / +*/
    private static char[] digitChars = new char[]{'0', '1', '2', '3', '4',
			'5', '6', 
			'7',
					'8', '9', '*', '/', '+'};

	/*显示图片字符串 img 字符图片  x,y 起始横坐标 cw 单个字符宽 ch 单个字符高 s 显示的数据*/
	public static void drawImageString(Graphics g, Image img, int x, int y, int cw, int ch, String s) {


		// A character found in digitChars at index j picks the j-th cw-wide glyph of a horizontal
		// strip by drawing the strip j·cw left of the slot; e.g. "12" with cw 8 at x 0 shows glyph
		// 2 at x 8 by drawing the strip at -8. A character not in the table draws nothing but
		// still takes its slot, since the slot comes from i.
		for (int i = 0; i < s.length(); i++) {
			for (int j = 0; j < digitChars.length; j++) {
				if (s.charAt(i) == digitChars[j]) {
					g.setClip(x + i * cw, y, cw, ch);//设置显示区域
					g.drawImage(img, (x + i * cw) - j * cw, y, 20);
					break;
				}
			}
		}

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}
 
	//**画框背景图片**//
	private static void drawFrameBackground(Graphics g,int left,int top, int right,int bottom){
	  int cols,rows;
    if (frameBgImage==null)
      frameBgImage = loadImage("/other/Frame/framebg.png");

    // cols is the ceiling of (width - one tile) / tile width, and the loops run 0 to cols
    // inclusive, so tiles overrun right and the box clip trims them; e.g. left 0, right 100, tile
    // 32: 68/32 rounds up to 3, so tiles sit at 0, 32, 64 and 96.
    cols = ((right-frameBgImage.getWidth())-left)%frameBgImage.getWidth()==0?((right-frameBgImage.getWidth())-left)/frameBgImage.getWidth():((right-frameBgImage.getWidth())-left)/frameBgImage.getWidth() + 1;
    rows = ((bottom-frameBgImage.getHeight())-top)%frameBgImage.getHeight()==0?((bottom-frameBgImage.getHeight())-top)/frameBgImage.getHeight():((bottom-frameBgImage.getHeight())-top)/frameBgImage.getHeight() + 1;

    g.setClip(left, top, right -left, bottom-top);

    for(int col = 0;col <= cols;col++)
      for(int row = 0;row <= rows;row++)
        g.drawImage(frameBgImage,left + frameBgImage.getWidth()*col,top + frameBgImage.getHeight()*row,20);

  }



  public static void resetTypewriter() {
    // Clearing lineEnds is what makes the next drawTypewriterText lay out its string again;
    // without it, the old block table is reused.
    lineIndex = 0;
    lineStarts = null;
    lineEnds = null;
    charPos = 0;
  }

 private static Image frameImage = null;
private static Image frameBgImage = null;


  public static int cjkCharWidth = Font.getFont(0, 0, 8).charWidth('我');
  public static int latinCharWidth = Font.getFont(0, 0, 8).charWidth('W');
  public static int lineHeight = Font.getFont(0, 0, 8).getHeight();


  public static char[] textChars;


  /**
   * lineCount counts blocks that fit the box height, and lineStarts/lineEnds hold each block's
   * first and last index into textChars. lineIndex picks the block shown, and charPos is an
   * absolute index into textChars.
   */
  public static int lineIndex = 0, lineCount = 0, charPos = 0,charSpeed = 1;
  public static int[] lineStarts ;
  public static int[] lineEnds ;

 //---------- Color constants ----------//
 static {
   int[][] colorTable = new int[][] {
   { 'Æ', 'é', 'ù' },
   { 24, 48, 90 },
   { 57, 85, 173 },
   { 24, 48, 90 } };
 }


  //---------- Typewriter for text ----------//
  public static void drawTypewriterText(Graphics g,int x,int y,int iWidth,int iHeight,int color,int shadowColor,String s) {

    int x2 = x;
    int y2 = y;

    if (s == null || s.length() == 0)
      return;

    g.setClip(x-1, y-1, iWidth,iHeight);


    //排列计算
    if (lineEnds == null) {

      int y3=y2,y4=y2,x3=x2,x4=x2,lineNum=1;


      textChars = s.toCharArray();
      lineCount = 1;
        //获取画的横纵坐标(计算排列和分行)
      for (int i = 0; i <= textChars.length-1;i++){
        
        
              if (textChars[i]=='$'){ //换行
                y3 +=lineHeight;
                x3 = x2;
              } else if (y3 <= y2+iHeight-lineHeight) {
                for (int j = 0; j < digitChars.length; j++) {
                    if (textChars[i] == digitChars[j]) {
                      x3 += latinCharWidth;
                      break;
                    }
                    if (j == digitChars.length - 1) {
                      x3 += cjkCharWidth;
                      break;
                    }
                }


              // A line wraps once x passes iWidth - x - cjkCharWidth, unless the next character is
              // '$', which breaks the line itself.
              if (x3 > iWidth-x2 - cjkCharWidth) {//后面是$，不用换行
                if (i + 1 <= textChars.length - 1 && textChars[i + 1]
                          != '$') {
                  x3 = x2;
                  y3 += lineHeight;
                }

              }

            }

            // A block ends once y passes the last full line; e.g. with y 0, iHeight 60 and
            // lineHeight 16, lines at 0, 16 and 32 fit, and 48 > 44 starts a new block.
            if (y3 > y2 + iHeight - lineHeight) {//超出高度，换页
              x3 = x2;
              y3 = y2;
              lineCount++;
            }

      }

    lineStarts = new int[lineCount];
    lineEnds = new int[lineCount];


      //获取画的横纵坐标(分行)
      for (int i = 0; i <= textChars.length-1;i++){
        
        
              if (textChars[i]=='$'){ //换行
                y4 +=lineHeight;
                x4 = x2;
              } else if (y4 <= y2+iHeight - lineHeight) {
                 for (int j = 0; j < digitChars.length; j++) {
                    if (textChars[i] == digitChars[j]) {
                      x4 += latinCharWidth;
                      break;
                    }
                    if (j == digitChars.length - 1) {
                      x4 += cjkCharWidth;
                      break;
                    }
                }


                if (x4 > iWidth-x2 - cjkCharWidth) {//后面是$，不用换行
                  if (i + 1 <= textChars.length - 1 && textChars[i + 1]
                          != '$') {
                    x4 = x2;
                    y4 += lineHeight;
                  }

                }

            }

            if (y4 > y2 + iHeight - lineHeight) {//超出高度，换页
              y4 = y2;

              lineEnds[lineNum-1] = i;
              // The last block has no following start, hence this bound check; the clamp below
              // keeps lineNum within the arrays for the final lineEnds write.
              if (lineNum<= lineStarts.length-1)
                lineStarts[lineNum] = i+1;
              x4 = x2;
              lineNum++;

              if (lineNum-1 > lineEnds.length-1){
                lineNum = lineEnds.length;
              }


            }

        if (i == textChars.length-1){
          lineEnds[lineNum-1] = i;
        }

      }


      x3 = x2;
      y3 = y2;

    }

    // charPos moves by charSpeed each call and stops at the end of the current block. Since it
    // grows before drawing, the first call with charSpeed 1 draws indices 0 and 1.
    charPos +=charSpeed;

    if (charPos > lineEnds[lineIndex]) {
      charPos = lineEnds[lineIndex];
    }

      //画每个字符
      for (int i = lineStarts[lineIndex]; i <= charPos;i++){
        if (textChars[i]=='$'){ //换行
                y2 +=lineHeight;
                x2 = x;
        } else if (y2 <= y+iHeight - lineHeight) {
          UiDrawer.drawShadowString(g, String.valueOf(textChars[i]), x2, y2,
                (byte) 20, color, shadowColor);

           for (int j = 0; j < digitChars.length; j++) {
                    if (textChars[i] == digitChars[j]) {
                      x2 += latinCharWidth;
                      break;
                    }
                    if (j == digitChars.length - 1) {
                      x2 += cjkCharWidth;
                      break;
                    }
                }


          if (x2 > iWidth-x - cjkCharWidth) {//后面是$，不用换行
                  if (i + 1 <= textChars.length - 1 && textChars[i + 1]
                          != '$') {
                    x2 = x;
                    y2 += lineHeight;
                  }

                }
        
      }

      }






  }




}
