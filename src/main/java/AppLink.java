import javax.microedition.midlet.MIDlet;

// The MIDlet: shows MainCanvas and, once, starts the game's own thread that runs the scenes.
public final class AppLink extends MIDlet implements Runnable {
   public static AppLink midlet;
   private Thread game;

   public final void startApp() {
      midlet = this;
      MainCanvas.show();
      // startApp runs again after each pause, so the null check keeps the game to one thread.
      if (this.game == null) {
         this.game = new Thread(this);
         this.game.start();
      }
   }

   public final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
   }

   // The main menu leads to Help, About and Exit; a text screen returns to the menu.
   // Text ids (strings.txt): 0 menu title, 1 Back, 2 Select, 3-5 entries, 6 help, 7 credits.
   public final void run() {
      try {
         // These scenes are built once and run again on each visit.
         MenuScene menu = new MenuScene("menu.lmb", 3, 0, -1, 2);
         ScrollScene help = new ScrollScene(3, TextUtil.getString(6), false, 1, -1);
         ScrollScene about = new ScrollScene(4, TextUtil.getString(7), true, 1, -1);
         while (true) {
            menu.runModal();
            if (menu.selectedIndex == 0) {
               help.runModal();
            } else if (menu.selectedIndex == 1) {
               about.runModal();
            } else {
               // Any choice but Help and About, Exit among them, leaves the loop and ends the
               // MIDlet.
               break;
            }
         }

         this.notifyDestroyed();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
