/*
 * Drives the running MIDlet through Phone, which sends keys, taps and drags to the canvas and
 * reads pixel colours from an image the canvas paints into. Screens are told apart by colour: the
 * menu's centre pixel shows the selected entry, white marks text and the scrollbar, and fixed
 * colours mark arrows and scroll ends. Most steps wait for a colour through Phone.waitFor rather
 * than for a fixed time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

// The game as AppLink starts it on a 240x320 phone; each test begins and ends at the main menu.
public class GameTest {
   @Before
   public void start() throws Exception {
      Phone.start();
   }

   @Test
   public void startShowsTheMenuOnTheFullScreen() {
      assertSame(Phone.canvas, Display.getDisplay(AppLink.midlet).getCurrent());
      assertEquals(320, Phone.canvas.getHeight());
      Image screen = Phone.paint();
      // White in the top 18 rows is the title and in the bottom-right 80x16 the right label; the
      // bottom-left strip stays empty because AppLink gives the menu no left label.
      assertEquals(Phone.HELP, Phone.pixel(screen, 120, 160));
      assertTrue(Phone.count(screen, 60, 0, 120, 18, Phone.WHITE) > 0);
      assertTrue(Phone.count(screen, 160, 304, 80, 16, Phone.WHITE) > 0);
      assertEquals(0, Phone.count(screen, 0, 304, 80, 16, Phone.WHITE));
   }

   @Test
   public void menuSelectionMovesAndIsHeldAtBothEnds() throws Exception {
      assertTrue(Phone.count(Phone.paint(), 100, 211, 40, 14, Phone.WHITE) > 0);
      Phone.waitFor(236, 160, 1, 1, Phone.ARROW);
      Phone.waitFor(236, 160, 1, 1, 0);
      assertEquals(0, Phone.count(Phone.paint(), 0, 150, 8, 20, Phone.ARROW));
      // -4 and a tap on the right half each move one entry right; at Exit, the last, '6' leaves it
      // there, and '4', a tap on the left half and -3 move back to Help.
      Phone.press(-4);
      assertEquals(Phone.ABOUT, Phone.pixel(Phone.paint(), 120, 160));
      Phone.tap(220, 160);
      assertEquals(Phone.EXIT, Phone.pixel(Phone.paint(), 120, 160));
      Phone.press('6');
      assertEquals(Phone.EXIT, Phone.pixel(Phone.paint(), 120, 160));
      Phone.waitFor(3, 160, 1, 1, Phone.ARROW);
      Phone.press('4');
      assertEquals(Phone.ABOUT, Phone.pixel(Phone.paint(), 120, 160));
      Phone.tap(20, 160);
      Phone.press(-3);
      assertEquals(Phone.HELP, Phone.pixel(Phone.paint(), 120, 160));
   }

   @Test
   public void backGoesBackOnlyWhereTheMenuHasABackLabel() throws Exception {
      // Presses of -6 and taps at the bottom-left label area leave the menu at Help, because this
      // menu has no left label.
      for (int i = 0; i < 10; i++) {
         Phone.press(-6);
         Phone.tap(10, 315);
         Thread.sleep(50);
      }

      assertEquals(Phone.HELP, Phone.pixel(Phone.paint(), 120, 160));
      // The same menu with text id 1 as its left label; -6 is pressed until its thread ends, at
      // most 250 times, and chosen must then be set.
      MenuScene menu = new MenuScene("menu.lmb", 3, 0, 1, 2);
      Thread thread = Phone.run(menu);
      for (int i = 0; thread.isAlive() && i < 250; i++) {
         Phone.press(-6);
         Thread.sleep(20);
      }

      assertTrue(menu.chosen);
   }

   @Test
   public void deviceKeysReachTheTopSceneAsTheGamesCodes() throws Exception {
      // Expected: -6, -7 and -5 arrive as 6, 7 and 5, -1 to -4 as 0x3000, 0x4000, 0x1000 and
      // 0x2000, and '2' and '5' keep their character codes 50 and 53.
      final int[] keys = {-6, -7, -5, -1, -2, -3, -4, '2', '5'};
      final int[] codes = new int[keys.length];
      Scene recorder = new Scene() {
         private int count;

         public void runScene() throws Exception {
            this.active = true;
            while (this.count < keys.length) {
               Thread.sleep(10);
            }
         }

         public void paintScene(Graphics g) {
         }

         public void onKey(int keyCode) {
            codes[this.count++] = keyCode;
         }
      };
      Thread thread = Phone.run(recorder);
      while (!recorder.active) {
         Thread.sleep(10);
      }

      for (int i = 0; i < keys.length; i++) {
         Phone.press(keys[i]);
      }

      thread.join(5000);
      assertArrayEquals(new int[] {6, 7, 5, 12288, 16384, 4096, 8192, 50, 53}, codes);
   }

   // Reads a 4x4 block of the menu's picture under a fade in and out: F where it is all fade
   // colour, M where fade and picture mix (the picture alone, between fades, is skipped).
   @Test
   public void fadesCoverTheScreenAtTheirOuterStepsAndBlendBetween() throws Exception {
      final FadeTransition fade = new FadeTransition(0xFF0000);
      Thread thread = new Thread() {
         public void run() {
            try {
               fade.fadeIn();
               fade.fadeOut();
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         }
      };
      thread.start();
      StringBuffer seen = new StringBuffer(" ");
      while (thread.isAlive()) {
         Image screen = Phone.paint();
         // A repeated letter is dropped against the last one kept, so the fade-in gives F then M,
         // the clear picture is skipped, the fade-out's M merges with the earlier one, and a final
         // F gives " FMF".
         char state = Phone.count(screen, 118, 158, 4, 4, 0xFF0000) == 16 ? 'F'
            : Phone.count(screen, 118, 158, 4, 4, Phone.HELP) < 16 ? 'M' : ' ';
         if (state != ' ' && seen.charAt(seen.length() - 1) != state) {
            seen.append(state);
         }
      }

      assertEquals(" FMF", seen.toString());
   }

   @Test
   public void helpScrollsBetweenItsEndsAndBackReturnsToTheMenu() throws Exception {
      Phone.press(-5);
      // -5 opens Help; the TOP marker shows it at its start, with the scrollbar white at (235, 19)
      // and black at (235, 299).
      Phone.waitFor(120, 317, 1, 1, Phone.TOP);
      Image screen = Phone.paint();
      assertEquals(Phone.WHITE, Phone.pixel(screen, 235, 19));
      assertEquals(0, Phone.pixel(screen, 235, 299));
      Phone.canvas.keyPressed(-2);
      Phone.waitFor(120, 317, 1, 1, Phone.BOTTOM);
      // Holding down 300 ms past the BOTTOM marker must not scroll past the end.
      Thread.sleep(300);
      Phone.canvas.keyReleased(-2);
      screen = Phone.paint();
      assertEquals(Phone.BOTTOM, Phone.pixel(screen, 120, 317));
      assertEquals(0, Phone.pixel(screen, 235, 19));
      assertEquals(Phone.WHITE, Phone.pixel(screen, 235, 299));
      Phone.canvas.keyPressed('2');
      Phone.waitFor(120, 317, 1, 1, Phone.TOP);
      Phone.canvas.keyReleased('2');
      Phone.canvas.pointerPressed(120, 200);
      Phone.canvas.pointerDragged(120, 190);
      Phone.waitFor(120, 317, 1, 1, Phone.WHITE);
      Phone.press(-6);
      Phone.waitFor(120, 160, 1, 1, Phone.HELP);
   }

   @Test
   public void shortTextIsCentredAndDoesNotScroll() throws Exception {
      Thread thread = Phone.run(new ScrollScene(3, "Short text", false, 1, -1));
      // The Back label shows the scene is up; after down is held the single line still lies in
      // rows 150 to 169, with rows 20 to 144 and 175 to 299 empty.
      Phone.waitFor(0, 304, 60, 16, Phone.WHITE);
      Phone.canvas.keyPressed(-2);
      Thread.sleep(300);
      Phone.canvas.keyReleased(-2);
      Image screen = Phone.paint();
      assertTrue(Phone.count(screen, 0, 150, 240, 20, Phone.WHITE) > 0);
      assertEquals(0, Phone.count(screen, 0, 20, 240, 125, Phone.WHITE));
      assertEquals(0, Phone.count(screen, 0, 175, 240, 125, Phone.WHITE));
      Phone.press(-6);
      thread.join(5000);
   }

   @Test
   public void aboutScrollsByItself() throws Exception {
      Phone.press(-4);
      Phone.press(-5);
      Phone.waitFor(0, 304, 60, 16, Phone.WHITE);
      int[] before = new int[240 * 283];
      int[] after = new int[240 * 283];
      // Rows 18 to 300 are captured 2.5 s apart with no input, so any difference shows the text
      // scrolled by itself.
      Phone.paint().getRGB(before, 0, 240, 0, 18, 240, 283);
      Thread.sleep(2500);
      Phone.paint().getRGB(after, 0, 240, 0, 18, 240, 283);
      assertFalse(Arrays.equals(before, after));
      Phone.press(-6);
      Phone.waitFor(120, 160, 1, 1, Phone.HELP);
   }

   @Test
   public void wrapBreaksBetweenWordsWithinTheWidth() throws Exception {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      TextUtil.setFont("fs");
      String text = TextUtil.getString(6);
      String wrapped = TextUtil.wrap(text, 100);
      // Rejoining with spaces must restore the text, so wrap only turns spaces into breaks; each
      // line before the last is checked against 100 pixels, and start > 0 proves at least one
      // break.
      assertEquals(text, wrapped.replace('\n', ' '));
      int start = 0;
      for (int end = wrapped.indexOf('\n'); end >= 0; end = wrapped.indexOf('\n', start)) {
         assertTrue(font.stringWidth(wrapped.substring(start, end)) <= 100);
         start = end + 1;
      }

      assertTrue(start > 0);
      assertEquals("a\nunbreakablewordsstandalone\nb", TextUtil.wrap("a unbreakablewordsstandalone b", 60));
   }

   @Test
   public void spriteCacheSharesOneSpritePerPathUntilAllRelease() throws Exception {
      Sprite arrows = SpriteCache.acquire("ha.lmb");
      assertEquals(2, arrows.frameCount);
      // Holds of ha.lmb go 1, 2, then 1 after a release, 2, and 0 after two releases; only then
      // must acquire return a new Sprite.
      assertSame(arrows, SpriteCache.acquire("ha.lmb"));
      assertNotSame(arrows, SpriteCache.acquire("va.lmb"));
      SpriteCache.release(arrows);
      assertSame(arrows, SpriteCache.acquire("ha.lmb"));
      SpriteCache.release(arrows);
      SpriteCache.release(arrows);
      assertNotSame(arrows, SpriteCache.acquire("ha.lmb"));
      SpriteCache.clear();
   }
}
