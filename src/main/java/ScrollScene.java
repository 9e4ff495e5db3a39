/*
 * Shows a titled block of wrapped text, either fitting on screen or scrolling in a band between
 * the top and bottom bars, until the user confirms or goes back. layout wraps the text and chooses
 * position, anchor and whether scrolling is needed. runScene fades in, advances the scroll on each
 * pass, and fades out once finished is set. Scrolling is either automatic back and forth, or
 * manual by keys and drag with a scrollbar; restart redoes the layout after a screen size change.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollScene extends Scene {
   private int state = 1;
   private int titleId;
   private String text;
   private String wrappedText;
   private int textX;
   private int textY;
   private boolean scrollable;
   private boolean showScrollbar;
   private int scrollRange;
   private int scrollOffset;
   private int textAnchor;
   private int textLength;
   private int maxWidth;
   private int trackHeight;
   private Sprite scrollbarSprite;
   private int scrollEdge;
   private int backTarget;
   private int nextTarget;
   public boolean chosen;
   private boolean autoScroll;
   private boolean finished;
   private int idleFrames;
   private boolean dragging;
   private int dragY;
   private int scrollVelocity;

   public ScrollScene(int titleId, String text, boolean autoScroll, int backTarget, int nextTarget) throws Exception {
      this.titleId = titleId;
      this.text = text;
      this.autoScroll = autoScroll;
      this.backTarget = backTarget;
      this.nextTarget = nextTarget;
      this.dragging = false;
      this.scrollbarSprite = new Sprite("va.lmb");
      this.layout();
      this.state = 2;
   }

   /**
    * The track is gameHeight minus 37 rows, and the text width is gameWidth minus 10. Text shorter
    * than three quarters of the track is centred; taller text that still fits starts top-left at
    * (1,18). Overflowing text gets a negative scrollRange, the lowest offset allowed: a 320-high
    * game gives a 283-row track, so 400 rows of text give -117.
    */
   private void layout() throws Exception {
      TextUtil.setFont("fs");
      this.trackHeight = MainCanvas.gameHeight - 36 - 1;
      this.maxWidth = MainCanvas.gameWidth - 1 - 9;
      this.wrappedText = TextUtil.wrap(this.text, this.maxWidth);
      this.textLength = TextUtil.textHeight(this.wrappedText);
      if (this.textLength <= this.trackHeight) {
         if (this.textLength < this.trackHeight * 3 / 4) {
            this.textX = MainCanvas.halfWidth;
            this.textY = MainCanvas.halfHeight;
            this.textAnchor = 3;
         } else {
            this.textX = 1;
            this.textY = 18;
            this.textAnchor = 20;
         }

         this.scrollable = false;
         this.showScrollbar = false;
      } else {
         this.textY = 18;
         this.scrollRange = this.trackHeight - this.textLength;
         this.scrollable = true;
         // Auto-scrolled text is centred horizontally with no scrollbar; manual text is
         // left-aligned with one.
         if (this.autoScroll) {
            this.textX = MainCanvas.halfWidth;
            this.textAnchor = 17;
            this.showScrollbar = false;
         } else {
            this.textX = 1;
            this.textAnchor = 20;
            this.showScrollbar = true;
         }
      }
   }

   public final void runScene() throws Exception {
      this.active = true;
      this.state = 4;
      new FadeTransition(0).fadeIn();
      this.idleFrames = 0;
      this.scrollOffset = 0;
      this.scrollVelocity = 0;
      this.chosen = false;
      this.finished = false;
      this.state = 3;

      do {
         Timing.markFrame();
         if (this.scrollable) {
            if (this.autoScroll) {
               this.idleFrames++;
               // After a 20-frame wait the text moves one pixel per frame. Once the offset passes
               // either end by one pixel it reverses and the wait restarts, so it pauses at each
               // end.
               if (this.idleFrames > 20) {
                  if (this.scrollVelocity == 0) {
                     this.scrollVelocity = -1;
                  }

                  this.scrollOffset += this.scrollVelocity;
                  if (this.scrollOffset < this.scrollRange || this.scrollOffset > 0) {
                     this.scrollVelocity = -this.scrollVelocity;
                     this.idleFrames = 0;
                  }
               }
            } else {
               // The key-set velocity is added, then the offset is clamped to scrollRange..0,
               // which also limits drag moves made since the last pass. scrollEdge picks the
               // scrollbar sprite frame: 0 at the top, 1 at the bottom, 2 in between.
               this.scrollOffset += this.scrollVelocity;
               if (this.scrollOffset > 0) {
                  this.scrollOffset = 0;
               } else if (this.scrollOffset < this.scrollRange) {
                  this.scrollOffset = this.scrollRange;
               }

               if (this.scrollOffset == 0) {
                  this.scrollEdge = 0;
               } else if (this.scrollOffset == this.scrollRange) {
                  this.scrollEdge = 1;
               } else {
                  this.scrollEdge = 2;
               }
            }
         }

         this.requestRepaint();
         Timing.waitFor(75L);
      } while (!this.finished);

      this.state = 5;
      new FadeTransition(0).fadeOut();
      this.state = 2;
   }

   /**
    * Redoes the layout and returns to the top.
    */
   public final void restart() throws Exception {
      this.layout();
      this.scrollOffset = 0;
   }

   public final void paintScene(Graphics g) throws Exception {
      if (this.state == 3 || this.state == 4) {
         Gfx.drawFrame(g, this.titleId, this.backTarget, this.nextTarget);
         TextUtil.setFont("fs");
         if (this.wrappedText != null) {
            if (this.scrollable) {
               TextUtil.setClip(0, 18, MainCanvas.gameWidth, this.trackHeight);
            }

            TextUtil.drawText(g, this.textX, this.textY + this.scrollOffset, this.textAnchor, this.wrappedText);
            if (this.scrollable) {
               TextUtil.resetClip();
            }
         }

         if (this.showScrollbar) {
            // The thumb is the track minus the hidden part scaled to the track, and thumbY moves
            // it through the space left. A 283-row track and 400 rows of text give a 201-row
            // thumb, and at offset -117 thumbY is 82, ending at the track bottom. scrollRange is
            // nonzero whenever the bar shows.
            int thumbHeight = this.trackHeight - -this.scrollRange * this.trackHeight / this.textLength;
            int thumbY = -this.scrollOffset * (this.trackHeight - thumbHeight) / -this.scrollRange;
            g.setColor(16777215);
            g.drawRect(MainCanvas.gameWidth - 6, 18, 2, this.trackHeight);
            g.fillRect(MainCanvas.gameWidth - 6, 18 + thumbY, 2, thumbHeight);
            this.scrollbarSprite.draw(g, this.scrollEdge, MainCanvas.halfWidth, MainCanvas.gameHeight - 1, 33, 0);
         }
      }
   }

   public final void onKey(int keyCode) {
      if (this.state == 3) {
         if (this.scrollable && !this.autoScroll) {
            // Up sets a positive velocity that moves the text down toward its start, and down does
            // the opposite; the velocity holds until onKeyReleased clears it.
            if (keyCode == 12288 || keyCode == Canvas.KEY_NUM2) {
               this.scrollVelocity = TextUtil.lineHeight() / 2;
            }

            if (keyCode == 16384 || keyCode == Canvas.KEY_NUM8) {
               this.scrollVelocity = -TextUtil.lineHeight() / 2;
            }
         }

         // Key 6 finishes with chosen set, but only when a back target exists; 7, 5 and KEY_NUM5
         // finish without it; any other key does nothing further.
         if (keyCode == 6) {
            if (this.backTarget == -1) {
               return;
            }

            this.chosen = true;
         } else if (keyCode != 7 && keyCode != 5 && keyCode != Canvas.KEY_NUM5) {
            return;
         }

         this.finished = true;
      }
   }

   public final void onKeyReleased() {
      if (this.state == 3 && this.scrollable && !this.autoScroll) {
         this.scrollVelocity = 0;
      }
   }

   /**
    * The bottom 16 rows act as soft keys, as in MenuScene; any other press starts a drag and stops
    * key-driven scrolling.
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
      } else {
         this.dragging = true;
         this.dragY = y;
         this.scrollVelocity = 0;
      }
   }

   /**
    * The offset moves by the pointer's vertical change since the last event, and limits are
    * applied on the next runScene pass.
    */
   public final void onPointerDragged(int x, int y) {
      if (this.dragging && this.scrollable && !this.autoScroll) {
         this.scrollOffset += y - this.dragY;
         this.dragY = y;
      }
   }
}
