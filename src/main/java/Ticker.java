public final class Ticker {
   private long markTime;

   public final void mark() {
      this.markTime = System.currentTimeMillis();
   }

   // Sleeps until ms after the last mark, or at least yields.
   public final void waitFor(long ms) {
      // Counted from the mark, so work since then counts: with ms 50 and 30 ms gone, it sleeps 20.
      long left = this.markTime + ms - System.currentTimeMillis();
      try {
         if (left > 0L) {
            Thread.sleep(left);
         } else {
            Thread.yield();
         }
      } catch (InterruptedException e) {
      }
   }
}
