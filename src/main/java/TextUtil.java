/*
 * Text services for the screens: strings loaded from strings.txt on first use, one static current
 * font, word wrapping, measuring and drawing of text with several lines. The font set by setFont
 * governs wrap, lineHeight, textHeight and drawText alike, so text wrapped and measured now is
 * drawn to match only while the font stays the same. A rectangle given to setClip is intersected
 * with the Graphics clip in each drawText call until resetClip.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {
   private static String[] strings;
   private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private static boolean clipped;
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;

   private TextUtil() {
   }

   // Text ids are line numbers in strings.txt (UTF-8, one string a line).
   public static String getString(int id) throws Exception {
      // The first call reads and splits the whole file; later calls only index the array, and an
      // id past the last line throws ArrayIndexOutOfBoundsException.
      if (strings == null) {
         String text = new String(Gfx.load("strings.txt"), "UTF-8");
         int count = lineCount(text);
         strings = new String[count];
         int start = 0;
         for (int i = 0; i < count; i++) {
            // A final newline yields one more, empty, string, since lineCount counts it: "a\nb\n"
            // gives "a", "b" and "".
            int end = text.indexOf('\n', start);
            if (end < 0) {
               end = text.length();
            }

            strings[i] = text.substring(start, end);
            start = end + 1;
         }
      }

      return strings[id];
   }

   // "fs" is the small font; other names take the system's default font.
   public static void setFont(String name) {
      if (name.equals("fs")) {
         font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      } else {
         font = Font.getDefaultFont();
      }
   }

   public static int lineHeight() {
      return font.getHeight();
   }

   // Breaks the text between words so that each line fits in maxWidth; a longer word stands alone.
   public static String wrap(String text, int maxWidth) {
      StringBuffer out = new StringBuffer();
      String line = null;
      int start = 0;
      // The loop runs once past the last space so the final word is taken; empty text gives one
      // empty word and returns "", and two spaces in a row give an empty word.
      while (start <= text.length()) {
         int end = text.indexOf(' ', start);
         if (end < 0) {
            end = text.length();
         }

         String word = text.substring(start, end);
         if (line == null) {
            line = word;
         } else if (font.stringWidth(line + " " + word) <= maxWidth) {
            line = line + " " + word;
         } else {
            out.append(line).append('\n');
            line = word;
         }

         start = end + 1;
      }

      return out.append(line).toString();
   }

   public static int textHeight(String text) {
      return lineCount(text) * font.getHeight();
   }

   private static int lineCount(String text) {
      int lines = 1;
      for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
         lines++;
      }

      return lines;
   }

   // Draws the text's lines one under the other; a VCENTER anchor centres the whole block on y.
   public static void drawText(Graphics g, int x, int y, int anchor, String text) {
      if ((anchor & Graphics.VCENTER) != 0) {
         // Moving y up by half the block and switching to TOP centres all lines together; a
         // two-line text in a 14 pixel font moves y up 14.
         y -= textHeight(text) / 2;
         anchor = anchor - Graphics.VCENTER + Graphics.TOP;
      }

      // The clip in force is saved and restored at the end, so setClip limits only this call's
      // drawing.
      int oldX = g.getClipX();
      int oldY = g.getClipY();
      int oldWidth = g.getClipWidth();
      int oldHeight = g.getClipHeight();
      if (clipped) {
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      }

      g.setFont(font);
      int start = 0;
      while (start <= text.length()) {
         int end = text.indexOf('\n', start);
         if (end < 0) {
            end = text.length();
         }

         g.drawString(text.substring(start, end), x, y, anchor);
         y += font.getHeight();
         start = end + 1;
      }

      g.setClip(oldX, oldY, oldWidth, oldHeight);
   }

   public static void setClip(int x, int y, int width, int height) {
      clipped = true;
      clipX = x;
      clipY = y;
      clipWidth = width;
      clipHeight = height;
   }

   public static void resetClip() {
      clipped = false;
   }
}
