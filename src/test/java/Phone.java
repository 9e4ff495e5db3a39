import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

// Starts the real MIDlet once per test JVM in MicroEmulator's headless phone and drives its canvas.
final class Phone {
   /**
    * Colours of the menu's picture for each entry; TOP and BOTTOM share values with ABOUT and
    * EXIT.
    */
   static final int HELP = 0x3366CC;
   static final int ABOUT = 0x33AA55;
   static final int EXIT = 0xCC3333;
   static final int ARROW = 0xFFCC00;
   static final int WHITE = 0xFFFFFF;
   static final int TOP = 0x33AA55;
   static final int BOTTOM = 0xCC3333;
   static MainCanvas canvas;

   // Returns once the main menu shows with Help selected.
   static synchronized MainCanvas start() throws Exception {
      // MicroEmulator starts only once per JVM; later calls only wait for the menu.
      if (canvas == null) {
         // The system class loader makes the MIDlet's classes, and their static fields, the same
         // ones the tests read.
         Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "AppLink"});
         while (AppLink.midlet == null || !(Display.getDisplay(AppLink.midlet).getCurrent() instanceof MainCanvas)) {
            Thread.sleep(20);
         }

         canvas = (MainCanvas) Display.getDisplay(AppLink.midlet).getCurrent();
      }

      waitFor(120, 160, 1, 1, HELP);
      return canvas;
   }

   static Image paint() {
      // Paints the whole screen, not just the game, from the calling thread.
      Image image = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
      canvas.paint(image.getGraphics());
      return image;
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // Drops the alpha byte, so colours compare as 0xRRGGBB.
      return rgb[0] & 0xFFFFFF;
   }

   /**
    * The rectangle must lie inside the image, or getRGB throws.
    */
   static int count(Image image, int x, int y, int width, int height, int colour) {
      int found = 0;
      for (int i = 0; i < width; i++) {
         for (int j = 0; j < height; j++) {
            if (pixel(image, x + i, y + j) == colour) {
               found++;
            }
         }
      }

      return found;
   }

   // Paints until a pixel in the rectangle has the colour, then lets a fade-in run out: a scene
   // shows a moment before its fade-in starts, and the fade's last step still takes the keys.
   // Fails after five seconds.
   static void waitFor(int x, int y, int width, int height, int colour) throws Exception {
      // 250 tries of 20 ms make the five seconds.
      for (int i = 0; count(paint(), x, y, width, height, colour) == 0; i++) {
         if (i == 250) {
            throw new AssertionError("no " + Integer.toHexString(colour) + " at " + x + "," + y);
         }

         Thread.sleep(20);
      }

      Thread.sleep(500);
   }

   /**
    * Press and release together; tests that hold a key call the canvas themselves.
    */
   static void press(int keyCode) {
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
   }

   static void tap(int x, int y) {
      canvas.pointerPressed(x, y);
      canvas.pointerReleased(x, y);
   }

   // Resizes the phone's screen as MicroEmulator's window does.
   static void resize(int width, int height) throws Exception {
      ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
      // The size change reaches the canvas before the refresh repaints it.
      MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
      MainCanvas.refresh();
   }

   // Runs the scene as the game does, in a thread of its own.
   static Thread run(final Scene scene) {
      Thread thread = new Thread() {
         public void run() {
            try {
               // An exception ends only this thread, as a RuntimeException.
               scene.runModal();
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         }
      };
      thread.start();
      return thread;
   }
}
