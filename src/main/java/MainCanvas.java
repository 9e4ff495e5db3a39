/*
 * Runs one full-screen GameCanvas that holds the shared logical game size, a stack of up to ten
 * scenes, and the buffers used to scale the picture on a few screen sizes. show builds and
 * configures the instance once, and later resize checks redo the sizing and restart every scene.
 * Each paint clears the screen and renders the optional back buffer and every active scene, in
 * stack order, into a game-sized target. When scaling is on, that target is then stretched onto
 * the real screen. Key and pointer events go only to the top scene, and only while it is active.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas {
   public static int screenWidth;
   public static int screenHeight;
   public static int gameWidth;
   public static int gameHeight;
   public static int halfWidth;
   public static int halfHeight;
   private static MainCanvas instance;
   /**
    * Set once in show for screens at least 176 wide; only then do refresh and paint poll for size
    * changes.
    */
   private static boolean largeScreen;
   private static Scene[] scenes;
   private static int sceneCount;
   private static boolean paused;
   private static Image backBuffer;
   /**
    * Offset used for the next back-buffer draw only; paint resets it to 0 afterwards.
    */
   private static int shakeX;
   private static int shakeY;
   private static boolean snapshotTaken;
   private static boolean bufferShown;
   private static boolean offscreenEnabled;
   private static Image offscreenImage;
   private static Graphics offscreenGraphics;
   private static int offscreenWidth;
   private static int offscreenHeight;
   private static String debugText;
   private static boolean alphaBlendOk;
   private static boolean scaled;
   /**
    * 1 doubles the game image in both axes; 2 scales it by 1.5.
    */
   private static int scaleMode;
   private static int offsetX;
   private static int offsetY;
   private static Image scaledImage;
   private static Graphics scaledGraphics;
   private static Image wideImage;
   private static Graphics wideGraphics;

   /**
    * Only the first call builds the instance, but every call makes it the current display. The
    * screen size is stored before applySize because the centring branch reads screenWidth and
    * screenHeight.
    */
   public static void show() {
      if (instance == null) {
         instance = new MainCanvas();
         instance.setFullScreenMode(true);
         screenWidth = instance.getWidth();
         screenHeight = instance.getHeight();
         applySize(screenWidth, screenHeight);
         largeScreen = screenWidth >= 176;
         scenes = new Scene[10];
         sceneCount = 0;
         paused = true;
         backBuffer = null;
         shakeX = 0;
         shakeY = 0;
         snapshotTaken = false;
         bufferShown = false;
         offscreenEnabled = false;
         offscreenImage = null;
         offscreenGraphics = null;
         alphaBlendOk = probeAlphaBlend();
      }

      Display.getDisplay(AppLink.midlet).setCurrent(instance);
   }

   private static void applySize(int actualWidth, int actualHeight) {
      // Only these resolutions get a fixed logical size and scaling; any other screen keeps its
      // own size, unscaled.
      if (actualWidth == 480 && actualHeight == 640) {
         actualWidth = 240;
         actualHeight = 320;
         scaled = true;
         scaleMode = 1;
         offsetX = 0;
         offsetY = 0;
      } else if (actualWidth == 360 && actualHeight == 480) {
         actualWidth = 240;
         actualHeight = 320;
         scaled = true;
         scaleMode = 2;
         offsetX = 0;
         offsetY = 0;
      } else if (actualWidth == 360 || (actualHeight == 360 && actualWidth != 480)) {
         actualWidth = 240;
         actualHeight = 240;
         scaled = true;
         scaleMode = 2;
         // Centres a 360x360 picture, so a 640x360 screen gives offsetX (640-360)/2 = 140 and
         // offsetY 0.
         offsetX = (screenWidth - 360) / 2;
         offsetY = (screenHeight - 360) / 2;
      } else if (actualWidth == 480 && actualHeight == 360) {
         actualWidth = 320;
         actualHeight = 240;
         scaled = true;
         scaleMode = 2;
         offsetX = 0;
         offsetY = 0;
      } else {
         scaled = false;
      }

      gameWidth = actualWidth;
      halfWidth = actualWidth / 2;
      gameHeight = actualHeight;
      halfHeight = actualHeight / 2;
      if (scaled) {
         scaledImage = Image.createImage(actualWidth, actualHeight);
         scaledGraphics = scaledImage.getGraphics();
         // The wide image is full screen width but only game height, and holds the horizontally
         // stretched picture before its rows are stretched. It is filled black only here.
         wideImage = Image.createImage(screenWidth, actualHeight);
         wideGraphics = wideImage.getGraphics();
         wideGraphics.setColor(0);
         wideGraphics.fillRect(0, 0, screenWidth, actualHeight);
      }
   }

   /**
    * The back buffer is rebuilt only if one existed. Scenes restart from the top of the stack
    * down, and each failure is printed so that one scene cannot stop the rest.
    */
   private static void checkResize() {
      if (screenWidth != instance.getWidth() || screenHeight != instance.getHeight()) {
         screenWidth = instance.getWidth();
         screenHeight = instance.getHeight();
         applySize(screenWidth, screenHeight);
         rebuildBackBuffer();
         int i = sceneCount;

         while (--i >= 0) {
            try {
               scenes[i].restart();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   public static boolean isAlphaBlendOk() {
      return alphaBlendOk;
   }

   // Checks that semi-transparent pixels survive an RGB image round trip unchanged.
   private static boolean probeAlphaBlend() {
      // Needs more than four alpha levels. It then writes one translucent value into every
      // even-indexed pixel of a 15x15 image and reads the image back. It accepts only if the first
      // pixel keeps all four channels strictly between 0 and 255 and every even-indexed pixel
      // reads back identical.
      if (Display.getDisplay(AppLink.midlet).numAlphaLevels() > 4) {
         int[] pixels = new int[225];
         int val = (int)System.currentTimeMillis();
         int i = 10;

         // Ten throwaway images built from changing values come before the real test, and their
         // results are discarded.
         while (--i >= 0) {
            for (int j = 0; j < 225; j += 2) {
               pixels[j] = val++;
            }

            Image.createRGBImage(pixels, 15, 15, true);
         }

         for (int j = 0; j < 225; j += 2) {
            pixels[j] = -2139062144;
         }

         Image.createRGBImage(pixels, 15, 15, true).getRGB(pixels, 0, 15, 0, 0, 15, 15);
         int pixel = pixels[0];
         int a = pixel >> 24 & 255;
         int r = pixel >> 16 & 255;
         int g = pixel >> 8 & 255;
         int b = pixel & 255;
         if (a != 0 && r != 0 && g != 0 && b != 0 && a != 255 && r != 255 && g != 255 && b != 255) {
            for (int j = 0; j < 225; j += 2) {
               if (pixels[j] != pixel) {
                  return false;
               }
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * There is no bounds check, so an eleventh push or a pop on an empty stack throws
    * ArrayIndexOutOfBoundsException.
    */
   public static void pushScene(Scene scene) {
      scenes[sceneCount++] = scene;
   }

   public static void popScene() {
      scenes[--sceneCount] = null;
   }

   /**
    * Only queues a repaint; flushRepaint also calls serviceRepaints, so the paint is done before
    * it returns.
    */
   public static void refresh() {
      if (largeScreen) {
         checkResize();
      }

      instance.repaint();
   }

   public static void flushRepaint() {
      instance.repaint();
      instance.serviceRepaints();
   }

   private static void createBackBuffer() {
      // Allocates only when no buffer exists, after a garbage collection and a 250 ms wait, and
      // marks it shown so that paint draws it.
      if (backBuffer == null) {
         System.gc();
         Timing.waitFor(250L);
         backBuffer = Image.createImage(gameWidth, gameHeight);
         backBuffer.getGraphics();
         setBufferShown(true);
      }
   }

   private static void releaseBackBuffer() {
      clearSnapshot();
      backBuffer = null;
      System.gc();
   }

   private static void rebuildBackBuffer() {
      if (hasBackBuffer()) {
         releaseBackBuffer();
         createBackBuffer();
      }
   }

   private static boolean hasBackBuffer() {
      if (backBuffer != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Grants at most one claim until clearSnapshot runs, and no claim without a back buffer.
    */
   private static boolean claimSnapshot() {
      if (hasBackBuffer() && !snapshotTaken) {
         snapshotTaken = true;
         return true;
      } else {
         return false;
      }
   }

   private static void clearSnapshot() {
      snapshotTaken = false;
   }

   private static void setBufferShown(boolean flag) {
      bufferShown = flag;
   }

   private MainCanvas() {
      super(false);
   }

   public final void sizeChanged(int width, int height) {
      checkResize();
   }

   public final void hideNotify() {
      int i = sceneCount;

      while (--i >= 0) {
         scenes[i].onHide();
      }

      paused = true;
   }

   public final void showNotify() {
   }

   /**
    * screen keeps the display Graphics while g may be swapped for the scaled or offscreen target,
    * so the final copies and the debug band always land on the display.
    */
   public final synchronized void paint(Graphics g) {
      Graphics screen = g;
      try {
         if (largeScreen) {
            checkResize();
         }

         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         if (scaled) {
            g = scaledGraphics;
         }

         // The offscreen target is used only when its size equals the screen size with width and
         // height swapped.
         if (offscreenEnabled && offscreenWidth == screenHeight && offscreenHeight == screenWidth) {
            g = offscreenGraphics;
         }

         if (backBuffer != null && bufferShown && claimSnapshot()) {
            g.drawImage(backBuffer, shakeX, shakeY, 20);
            shakeX = 0;
            shakeY = 0;
            clearSnapshot();
         }

         // Scenes paint from the bottom of the stack up, so the top scene is drawn last, over the
         // rest.
         for (int i = 0; i < sceneCount; i++) {
            if (scenes[i].active) {
               scenes[i].paintScene(g);
            }
         }

         if (offscreenEnabled) {
            // Transform 5 is TRANS_ROT90, which turns the swapped-size offscreen picture into
            // screen orientation.
            screen.drawRegion(
               offscreenImage, 0, 0, offscreenImage.getWidth(), offscreenImage.getHeight(), 5, 0, 0, 0
            );
         }

         if (scaled) {
            if (scaleMode == 1) {
               stretchDouble(screen, offsetY);
            } else if (scaleMode == 2) {
               stretchOneAndAHalf(screen, offsetY);
            }
         }

         paused = false;
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (debugText != null) {
         screen.setColor(0);
         screen.fillRect(0, 0, screenWidth, 25);
         screen.setColor(255);
         screen.drawString(debugText, 5, 5, 20);
      }
   }

   /**
    * Each 2-column copy puts source columns s and s+1 at 2s+1 and 2s+2, so after the loop column k
    * fills 2k and 2k+1. Column 0 and the last column each miss one slot, which the two edge copies
    * fill. Rows are doubled the same way from wideImage onto the screen.
    */
   private static void stretchDouble(Graphics g, int offset) {
      int srcX = 0;
      int dstX = 1;

      while (srcX < gameWidth - 1) {
         wideGraphics.drawRegion(scaledImage, srcX, 0, 2, gameHeight, 0, dstX, 0, 0);
         srcX++;
         dstX += 2;
      }

      wideGraphics.drawRegion(scaledImage, 0, 0, 1, gameHeight, 0, 0, 0, 0);
      wideGraphics.drawRegion(
         scaledImage, gameWidth - 1, 0, 1, gameHeight, 0, screenWidth - 1, 0, 0
      );
      int i = 0;
      int srcY = offset + 1;

      while (i < gameHeight - 1) {
         g.drawRegion(wideImage, 0, i, screenWidth, 2, 0, 0, srcY, 0);
         i++;
         srcY += 2;
      }

      g.drawRegion(wideImage, 0, 0, screenWidth, 1, 0, 0, 0, 0);
      g.drawRegion(wideImage, 0, gameHeight - 1, screenWidth, 1, 0, 0, screenHeight - 1, 0);
   }

   /**
    * Each pair of source columns becomes three: column sx once at dx, then columns sx and sx+1 at
    * dx+1 and dx+2. So 240 columns become 360, starting at offsetX. Rows repeat the pattern from
    * offset downward.
    */
   private static void stretchOneAndAHalf(Graphics g, int offset) {
      int sx = 0;
      int dx = offsetX;

      while (sx < gameWidth) {
         wideGraphics.drawRegion(scaledImage, sx, 0, 1, gameHeight, 0, dx, 0, 0);
         dx++;
         wideGraphics.drawRegion(scaledImage, sx, 0, 2, gameHeight, 0, dx, 0, 0);
         sx += 2;
         dx += 2;
      }

      int sy = 0;
      int dy = offset;

      while (sy < gameHeight) {
         g.drawRegion(wideImage, 0, sy, screenWidth, 1, 0, 0, dy, 0);
         dy++;
         g.drawRegion(wideImage, 0, sy, screenWidth, 2, 0, 0, dy, 0);
         sy += 2;
         dy += 2;
      }
   }

   /**
    * Keys reach only the top scene, only while it is active, and any exception the scene throws is
    * printed.
    */
   public final synchronized void keyPressed(int keyCode) {
      try {
         if (sceneCount > 0 && scenes[sceneCount - 1].active) {
            scenes[sceneCount - 1].onKey(mapKey(keyCode));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final synchronized void keyReleased(int keyCode) {
      try {
         if (sceneCount > 0 && scenes[sceneCount - 1].active) {
            mapKey(keyCode);
            scenes[sceneCount - 1].onKeyReleased();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Negative codes are made positive first, so -5, -6 and -7 return 5, 6 and 7. Digit, star,
    * pound and 'c' codes come back as the same values, because the KEY_NUM constants equal those
    * character codes. Other codes fall back to the game action of the raw code, which gives 12288,
    * 4096, 8192 or 16384 for up, left, right and down, and 0 for anything else.
    */
   private int mapKey(int keyCode) {
      int norm = keyCode < 0 ? -keyCode : keyCode;
      switch (norm) {
      case '0': return KEY_NUM0;
      case '1': return KEY_NUM1;
      case '2': return KEY_NUM2;
      case '3': return KEY_NUM3;
      case '4': return KEY_NUM4;
      case '5': return KEY_NUM5;
      case '6': return KEY_NUM6;
      case '7': return KEY_NUM7;
      case '8': return KEY_NUM8;
      case '9': return KEY_NUM9;
      case '#': return KEY_POUND;
      case '*': return KEY_STAR;
      case 5: return 5;
      case 8: return 8;
      case 'c': return 99;
      case 6: return 6;
      case 7: return 7;
      default:
         switch (getGameAction(keyCode)) {
         case UP: return 12288;
         case LEFT: return 4096;
         case RIGHT: return 8192;
         case DOWN: return 16384;
         default:
            if (keyCode == -5) return 5;
            if (keyCode == -6) return 6;
            if (keyCode == -7) return 7;
            return 0;
         }
      }
   }

   /**
    * Maps screen to game coordinates by subtracting the centring offsets, then halving in mode 1
    * or taking two thirds in mode 2. A mode-2 tap at x = 300 becomes 200.
    */
   public final void pointerPressed(int x, int y) {
      try {
         if (scaled) {
            x -= offsetX;
            y -= offsetY;
            x = scaleMode == 1 ? x / 2 : x * 2 / 3;
            y = scaleMode == 1 ? y / 2 : y * 2 / 3;
         }

         if (sceneCount > 0 && scenes[sceneCount - 1].active) {
            scenes[sceneCount - 1].onPointerPressed(x, y);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * No coordinates are passed on, so no mapping is done here.
    */
   public final void pointerReleased(int x, int y) {
      try {
         if (sceneCount > 0 && scenes[sceneCount - 1].active) {
            scenes[sceneCount - 1].onPointerReleased();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Uses the same screen-to-game mapping as pointerPressed.
    */
   public final void pointerDragged(int x, int y) {
      try {
         if (scaled) {
            x -= offsetX;
            y -= offsetY;
            x = scaleMode == 1 ? x / 2 : x * 2 / 3;
            y = scaleMode == 1 ? y / 2 : y * 2 / 3;
         }

         if (sceneCount > 0 && scenes[sceneCount - 1].active) {
            scenes[sceneCount - 1].onPointerDragged(x, y);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
