/*
 * Draws a full-screen fade between the current picture and a solid colour, run as a modal scene
 * over the scenes below it. fadeIn and fadeOut set the direction and call runModal, and runScene
 * then walks seven steps, rebuilding a 16-row strip for each middle step. paintScene stacks that
 * strip down the screen, or fills the screen solid at the covered end. fadeIn starts solid and
 * uncovers the screen, and fadeOut covers it and ends solid. The strip uses per-pixel alpha when
 * MainCanvas reports that alpha blending works, and an opaque 4x4 dither otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeTransition extends Scene {
   private static final int RISE = 1;
   private static final int SINK = 2;
   /**
    * 0 when idle, otherwise RISE or SINK; runScene returns at once while it is 0, so a fade runs
    * only through fadeIn or fadeOut.
    */
   private int mode;
   private int step;
   private int color;
   private boolean alphaSupported;
   private Image fadeImage;
   private Ticker ticker;

   public FadeTransition(int argb) {
      this.color = argb;
      this.alphaSupported = MainCanvas.isAlphaBlendOk();
      this.ticker = new Ticker();
      this.mode = 0;
   }

   public final void fadeIn() throws Exception {
      this.runFade(RISE);
   }

   public final void fadeOut() throws Exception {
      this.runFade(SINK);
   }

   /**
    * The finally block clears mode and drops the strip even when runModal throws, so the object
    * can run another fade.
    */
   private final void runFade(int mode) throws Exception {
      this.mode = mode;
      try {
         this.runModal();
      } finally {
         this.mode = 0;
         this.fadeImage = null;
      }
   }

   public final void runScene() throws Exception {
      if (this.mode != 0) {
         this.active = true;
         this.step = 0;
         // Steps 0 and 6 are the clear and solid ends and need no strip. Steps 1 to 5 become
         // levels 1..5 for SINK and 5..1 for RISE, so RISE at step 2 gives level 4.
         while (this.step < 7) {
            this.ticker.mark();
            if (this.step != 0 && this.step != 6) {
               int level = this.mode == SINK ? this.step : 6 - this.step;
               this.buildGradient(level);
            }
            this.requestRepaint();
            this.ticker.waitFor(50L);
            this.step++;
         }
      }
   }

   // Builds a 16-line strip; without alpha blending the fade is faked with a 4x4 dither pattern.
   private void buildGradient(int level) {
      int c00;
      int c01;
      int c02;
      int c03;
      int c10;
      int c11;
      int c12;
      int c13;
      int c20;
      int c21;
      int c22;
      int c23;
      int c30;
      int c31;
      int c32;
      int c33;

      // Alpha is level sevenths of 255, so level 3 gives 765/7 = 109, shared by all 16 tile cells.
      if (this.alphaSupported) {
         int alpha = (level * 0xFF / 7) << 24;
         int col = this.color | alpha;
         c00 = col; c01 = col; c02 = col; c03 = col;
         c10 = col; c11 = col; c12 = col; c13 = col;
         c20 = col; c21 = col; c22 = col; c23 = col;
         c30 = col; c31 = col; c32 = col; c33 = col;
      } else {
         // The colour is forced opaque, and levels 1 to 5 set 2, 4, 8, 12 and 14 of the 16 cells;
         // the remaining cells stay 0 and therefore fully transparent.
         this.color = this.color | 0xFF000000;
         c00 = c01 = c02 = c03 = c10 = c11 = c12 = c13 = 0;
         c20 = c21 = c22 = c23 = c30 = c31 = c32 = c33 = 0;
         switch (level) {
         case 1: c00 = c22 = this.color; break;
         case 2: c00 = c02 = c20 = c22 = this.color; break;
         case 3: c00 = c02 = c11 = c13 = c20 = c22 = c31 = c33 = this.color; break;
         case 4: c01 = c03 = c10 = c11 = c12 = c13 = c21 = c23 = c30 = c31 = c32 = c33 = this.color; break;
         case 5: c01 = c02 = c03 = c10 = c11 = c12 = c13 = c20 = c21 = c23 = c30 = c31 = c32 = c33 = this.color; break;
         default: break;
         }
      }

      // Row width is padded up to a multiple of 4, adding a full 4 when it already is one (240
      // gives 244, 130 gives 132), so every row holds whole 4-pixel tile groups.
      int[] arr = new int[16 * (MainCanvas.gameWidth
            + (4 - MainCanvas.gameWidth % 4))];
      int idx = 0;
      int rowWidth = MainCanvas.gameWidth + (4 - MainCanvas.gameWidth % 4);
      int groups = rowWidth / 4;
      int total = rowWidth * 16;
      // Each pass writes four rows, one for each tile row, so four passes fill the 16 rows
      // exactly.
      while (idx < total) {
         for (int j = groups; --j >= 0; ) {
            arr[idx++] = c00;
            arr[idx++] = c01;
            arr[idx++] = c02;
            arr[idx++] = c03;
         }
         for (int j = groups; --j >= 0; ) {
            arr[idx++] = c10;
            arr[idx++] = c11;
            arr[idx++] = c12;
            arr[idx++] = c13;
         }
         for (int j = groups; --j >= 0; ) {
            arr[idx++] = c20;
            arr[idx++] = c21;
            arr[idx++] = c22;
            arr[idx++] = c23;
         }
         for (int j = groups; --j >= 0; ) {
            arr[idx++] = c30;
            arr[idx++] = c31;
            arr[idx++] = c32;
            arr[idx++] = c33;
         }
      }
      this.fadeImage = Image.createRGBImage(arr, rowWidth, 16, true);
   }

   public final void paintScene(Graphics g) throws Exception {
      // Strips are drawn every 16 rows, anchored TOP|LEFT, and the last one may run past
      // gameHeight. Step 7, left over once the loop ends, matches neither branch and paints
      // nothing.
      if (this.step > 0 && this.step < 6) {
         if (this.fadeImage != null) {
            for (int y = 0; y < MainCanvas.gameHeight; y += 16) {
               g.drawImage(this.fadeImage, 0, y, 20);
            }
         }
      } else if ((this.mode == RISE && this.step == 0)
            || (this.mode == SINK && this.step == 6)) {
         g.setColor(this.color);
         g.fillRect(0, 0, MainCanvas.gameWidth, MainCanvas.gameHeight);
      }
   }

   public final void onKey(int keyCode) throws Exception {
   }
}
