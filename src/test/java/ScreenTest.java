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

   @After
   public void restore() throws Exception {
      Phone.resize(240, 320);
      Phone.waitFor(120, 160, 1, 1, Phone.HELP);
   }

   // The game's point (150, 200) lies in the menu's picture, which a 1:1 drawing leaves black.
   @Test
   public void largeScreensRunTheGameAt240x320Stretched() throws Exception {
      Phone.resize(480, 640);
      assertEquals(240, MainCanvas.gameWidth);
      assertEquals(320, MainCanvas.gameHeight);
      Phone.waitFor(300, 400, 1, 1, Phone.HELP);
      Phone.resize(360, 480);
      assertEquals(240, MainCanvas.gameWidth);
      assertEquals(320, MainCanvas.gameHeight);
      Phone.waitFor(225, 300, 1, 1, Phone.HELP);
   }

   @Test
   public void tapsOnA480x640ScreenActWhereTheyLand() throws Exception {
      Phone.resize(480, 640);
      Phone.waitFor(240, 320, 1, 1, Phone.HELP);
      Phone.tap(400, 560);
      assertEquals(Phone.ABOUT, Phone.pixel(Phone.paint(), 240, 320));
      Phone.tap(470, 630);
      Phone.waitFor(0, 608, 120, 32, Phone.WHITE);
      Phone.tap(10, 630);
      Phone.waitFor(240, 320, 1, 1, Phone.HELP);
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
      Phone.waitFor(88, 217, 1, 1, Phone.TOP);
      Image screen = Phone.paint();
      assertEquals(Phone.WHITE, Phone.pixel(screen, 170, 200));
      assertEquals(0, Phone.pixel(screen, 170, 210));
      Phone.press(-6);
      Phone.waitFor(88, 110, 1, 1, Phone.HELP);
   }
}
