// The game loop's frame pacing: the static face of one Ticker.
public final class Timing {
   /**
    * One shared Ticker, so every caller waits against the same last mark.
    */
   private static final Ticker ticker = new Ticker();

   private Timing() {
   }

   public static void markFrame() {
      ticker.mark();
   }

   public static void waitFor(long ms) {
      ticker.waitFor(ms);
   }
}
