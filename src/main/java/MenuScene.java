/*
 * Shows a menu one item at a time, where the choices are the frames of a sprite with optional
 * captions, and waits until the user confirms or goes back. runScene fades in, then loops,
 * repainting and calling Timing.waitFor(75L) each pass, until a key or pointer handler sets
 * finished, and then fades out. The caller reads selectedIndex and chosen afterwards; chosen is
 * true only for the back action.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScene extends Scene {
   /**
    * 1 while constructing, 2 idle, 4 fading in, 3 taking input, 5 fading out. Only 3 and 4 paint,
    * and only 3 takes keys.
    */
   private int state = 1;
   private Sprite menuSprite;
   private String[] options;
   public int selectedIndex;
   private int lastIndex;
   private Sprite cursorSprite;
   public boolean chosen;
   private int frameCount;
   private boolean finished;
   private int titleId;
   private int backTarget;
   private int nextTarget;

   public MenuScene(String spritePath, int firstTextId, int titleId, int backTarget, int nextTarget) throws Exception {
      this.menuSprite = new Sprite(spritePath);
      this.lastIndex = this.menuSprite.frameCount - 1;
      // With firstTextId -1 there are no captions; otherwise caption i is text id firstTextId + i,
      // one for each sprite frame.
      if (firstTextId != -1) {
         this.options = new String[this.lastIndex + 1];

         for (int i = 0; i <= this.lastIndex; i++) {
            this.options[i] = TextUtil.getString(firstTextId + i);
         }
      }

      this.titleId = titleId;
      this.backTarget = backTarget;
      this.nextTarget = nextTarget;
      this.cursorSprite = new Sprite("ha.lmb");
      this.state = 2;
   }

   public final void runScene() throws Exception {
      this.active = true;
      this.state = 4;
      new FadeTransition(0).fadeIn();
      this.chosen = false;
      this.selectedIndex = 0;
      this.finished = false;
      this.state = 3;

      do {
         Timing.markFrame();
         this.frameCount++;
         this.requestRepaint();
         Timing.waitFor(75L);
      } while (!this.finished);

      this.state = 5;
      new FadeTransition(0).fadeOut();
      this.active = false;
      this.state = 2;
   }

   public final void paintScene(Graphics g) throws Exception {
      if (this.state == 3 || this.state == 4) {
         Gfx.drawFrame(g, this.titleId, this.backTarget, this.nextTarget);
         this.menuSprite.draw(g, this.selectedIndex, MainCanvas.halfWidth, MainCanvas.halfHeight, 3, 0);
         // Captions show only in portrait, just below the current frame.
         if (this.options != null && MainCanvas.gameWidth < MainCanvas.gameHeight) {
            TextUtil.drawText(
               g, MainCanvas.halfWidth, MainCanvas.halfHeight + this.menuSprite.frameHeight(this.selectedIndex) / 2 + 3, 17, this.options[this.selectedIndex]
            );
         }

         // The arrows blink, visible on 3 of every 5 frames (remainders 2 to 4), and each shows
         // only when the selection can move that way.
         if (this.frameCount % 5 > 1) {
            if (this.selectedIndex > 0) {
               this.cursorSprite.draw(g, 0, 0, MainCanvas.halfHeight, 6, 0);
            }

            if (this.selectedIndex < this.lastIndex) {
               this.cursorSprite.draw(g, 1, MainCanvas.gameWidth, MainCanvas.halfHeight, 10, 0);
            }
         }
      }
   }

   public final void onKey(int keyCode) {
      if (this.state == 3) {
         if (keyCode == 7 || keyCode == 5 || keyCode == Canvas.KEY_NUM5) {
            this.finished = true;
         }

         if (keyCode == 6 && this.backTarget != -1) {
            this.chosen = true;
            this.finished = true;
         }

         // Codes come from MainCanvas.mapKey, so left and right arrive as 4096 and 8192 and digits
         // as their KEY_NUM values. The selection clamps at both ends instead of wrapping.
         if (keyCode == 4096 || keyCode == Canvas.KEY_NUM4) {
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }
         }

         if (keyCode == 8192 || keyCode == Canvas.KEY_NUM6) {
            this.selectedIndex++;
            if (this.selectedIndex > this.lastIndex) {
               this.selectedIndex = this.lastIndex;
            }
         }
      }
   }

   /**
    * Taps in the bottom 16 rows act as soft keys: the left third goes back when a back target
    * exists, and the right third confirms. Higher up, the left and right thirds step the selection
    * and the middle third does nothing. Unlike onKey, this handler does not check state.
    */
   public final void onPointerPressed(int x, int y) {
      if (y > MainCanvas.gameHeight - 16) {
         if (x < MainCanvas.gameWidth / 3) {
            if (this.backTarget != -1) {
               this.chosen = true;
               this.finished = true;
            }
         } else if (x > MainCanvas.gameWidth * 2 / 3) {
            this.finished = true;
         }
      } else if (x < MainCanvas.gameWidth / 3) {
         if (this.selectedIndex > 0) {
            this.selectedIndex--;
         }
      } else if (x > MainCanvas.gameWidth * 2 / 3) {
         this.selectedIndex++;
         if (this.selectedIndex > this.lastIndex) {
            this.selectedIndex = this.lastIndex;
         }
      }
   }
}
