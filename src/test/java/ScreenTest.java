import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The game fitted to other screens: each test ends back on a 240x320 screen at the main menu.
public class ScreenTest {
   @Before
   public void start() throws Exception {
      Phone.start();
   }

   /**
    * GameTest shares this JVM and expects 240x320 with Help selected.
    */
   @After
   public void restore() throws Exception {
      Phone.resize(240, 320);
      Phone.waitFor(120, 160, 1, 1, Phone.HELP);
   }

   // The game's point (150, 200) lies in the menu's picture, which a 1:1 drawing leaves black.
   @Test
   public void largeScreensRunTheGameAt240x320Stretched() throws Exception {
      // The scale is 2, so game point (150, 200) shows at (300, 400); at 360x480 the scale is 1.5,
      // so it shows at (225, 300).
      Phone.resize(480, 640);
      assertEquals(240, MainCanvas.gameWidth);
      assertEquals(320, MainCanvas.gameHeight);
      Phone.waitFor(300, 400, 1, 1, Phone.HELP);
      Phone.resize(360, 480);
      assertEquals(240, MainCanvas.gameWidth);
      assertEquals(320, MainCanvas.gameHeight);
      Phone.waitFor(225, 300, 1, 1, Phone.HELP);
   }

   // 480x360 runs the game at 320x240 over the whole screen; 640x360 centres its 360x360
   // picture of the 240x240 game between black margins, and taps act where they land.
   @Test
   public void landscapeScreensShowTheWholeGameWhereTapsLand() throws Exception {
      Phone.resize(480, 360);
      assertEquals(320, MainCanvas.gameWidth);
      assertEquals(240, MainCanvas.gameHeight);
      // At 1.5 times, the right arrow lies within the screen's last 12 columns.
      Phone.waitFor(468, 180, 12, 1, Phone.ARROW);
      Phone.resize(640, 360);
      assertEquals(240, MainCanvas.gameWidth);
      // The left margin is (640 - 360) / 2 = 140, so screen x 320 is game x 120, and x 630 is
      // margin.
      Phone.waitFor(320, 180, 1, 1, Phone.HELP);
      assertEquals(0, Phone.pixel(Phone.paint(), 630, 180));
      // Screen x 440 is game x (440 - 140) / 1.5 = 200, the right half; x 200 is game x 40, the
      // left half.
      Phone.tap(440, 150);
      assertEquals(Phone.ABOUT, Phone.pixel(Phone.paint(), 320, 180));
      Phone.tap(200, 150);
   }

   @Test
   public void tapsOnA480x640ScreenActWhereTheyLand() throws Exception {
      Phone.resize(480, 640);
      Phone.waitFor(240, 320, 1, 1, Phone.HELP);
      // Halved, (400, 560) is game (200, 280) and (470, 630) is game (235, 315), the right soft
      // key.
      Phone.tap(400, 560);
      assertEquals(Phone.ABOUT, Phone.pixel(Phone.paint(), 240, 320));
      Phone.tap(470, 630);
      // The Back label shows in game (0..60, 304..320), and the tap on (10, 630) lands on it.
      Phone.waitFor(0, 608, 120, 32, Phone.WHITE);
      Phone.tap(10, 630);
      Phone.waitFor(240, 320, 1, 1, Phone.HELP);
   }

   // A text exactly as high as the track between the title and the soft keys fits unscrolled.
   @Test
   public void aTextAsHighAsItsTrackPaints() throws Exception {
      TextUtil.setFont("fs");
      Phone.resize(240, 10 * TextUtil.lineHeight() + 37);
      ScrollScene scene = new ScrollScene(3, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10", false, 1, -1);
      Thread thread = Phone.run(scene);
      Phone.waitFor(0, MainCanvas.gameHeight - 16, 60, 16, Phone.WHITE);
      // Painting once more in this thread makes any exception from paintScene fail the test here.
      scene.paintScene(Phone.paint().getGraphics());
      Phone.press(-6);
      thread.join(5000);
   }

   // Laid out again for 176x220: back at the top, the scrollbar's track ends above y 202.
   @Test
   public void aSizeChangeLaysATextScreenOutAgain() throws Exception {
      Phone.press(-5);
      Phone.waitFor(120, 317, 1, 1, Phone.TOP);
      Phone.canvas.keyPressed(-2);
      Phone.waitFor(120, 317, 1, 1, Phone.BOTTOM);
      Phone.canvas.keyReleased(-2);
      Phone.resize(176, 220);
      // The top marker now sits at half the width of 176, 3 pixels above the bottom.
      Phone.waitFor(88, 217, 1, 1, Phone.TOP);
      Image screen = Phone.paint();
      // The thumb is at the top of the track; the pixel below y 202 is off the track.
      assertEquals(Phone.WHITE, Phone.pixel(screen, 170, 200));
      assertEquals(0, Phone.pixel(screen, 170, 210));
      Phone.press(-6);
      Phone.waitFor(88, 110, 1, 1, Phone.HELP);
   }
}
