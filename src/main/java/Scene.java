/*
 * Base of the modal screens: the calling thread pushes the scene, runs its loop in runScene and
 * pops it, and input reaches the scene through the on-handlers.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene {
   public boolean active;

   // Shows the scene on top of MainCanvas's stack while runScene() runs in the calling thread.
   public final void runModal() throws Exception {
      MainCanvas.pushScene(this);
      try {
         this.runScene();
      } finally {
         // The pop sits in finally, so the scene leaves the stack even when runScene throws.
         MainCanvas.popScene();
      }
   }

   public final void requestRepaint() {
      MainCanvas.refresh();
   }

   public abstract void runScene() throws Exception;

   public abstract void paintScene(Graphics g) throws Exception;

   public abstract void onKey(int keyCode) throws Exception;

   public void onKeyReleased() {
   }

   public void onPointerPressed(int x, int y) {
   }

   public void onPointerReleased() {
   }

   public void onPointerDragged(int x, int y) {
   }

   public void onHide() {
   }

   public void restart() throws Exception {
   }
}
