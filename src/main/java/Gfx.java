/*
 * Reads classpath resources into byte arrays and paints the frame that the screens share. The
 * frame is a black clear of the game area, then the title and soft-key labels in white through
 * TextUtil.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public final class Gfx {
   private Gfx() {
   }

   public static byte[] load(String path) throws Exception {
      // The path is resolved from the classpath root, so callers pass bare names such as
      // "strings.txt". A missing resource throws instead of returning null.
      InputStream in = Gfx.class.getResourceAsStream("/" + path);
      if (in == null) {
         throw new Exception("missing resource " + path);
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer)) > 0) {
         out.write(buffer, 0, n);
      }

      in.close();
      return out.toByteArray();
   }

   // The screen's frame: a cleared screen, the title in the top 18 pixels and the soft-key
   // labels in the bottom 16; each a text id, -1 for none.
   public static void drawFrame(Graphics g, int title, int left, int right) throws Exception {
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.gameWidth, MainCanvas.gameHeight);
      g.setColor(16777215);
      if (title != -1) {
         // Anchor 3 is HCENTER | VCENTER, so the title centres on halfWidth and y 9.
         TextUtil.drawText(g, MainCanvas.halfWidth, 9, 3, TextUtil.getString(title));
      }

      // Anchor TOP puts the label's middle 8 pixels above the bottom: for a 320 high game and a 14
      // pixel line, labelY is 320 - 8 - 7 = 305.
      int labelY = MainCanvas.gameHeight - 8 - TextUtil.lineHeight() / 2;
      if (left != -1) {
         TextUtil.drawText(g, 2, labelY, 20, TextUtil.getString(left));
      }

      if (right != -1) {
         TextUtil.drawText(g, MainCanvas.gameWidth - 2, labelY, 24, TextUtil.getString(right));
      }
   }
}
