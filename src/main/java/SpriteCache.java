/**
 * Reference-counted cache of up to twenty sprites keyed by path. acquire returns a cached sprite
 * and raises its count, or loads the sprite into the last free slot found. release lowers the
 * count by identity and frees the slot at zero, and clear empties every slot whatever the counts.
 */
public final class SpriteCache {
   private static String[] names = new String[20];
   private static Sprite[] sprites = new Sprite[20];
   private static int[] refCounts = new int[20];

   private SpriteCache() {
   }

   public static Sprite acquire(String path) throws Exception {
      int free = -1;

      for (int i = 0; i < 20; i++) {
         if (names[i] == null) {
            free = i;
         } else if (names[i].equals(path)) {
            refCounts[i]++;
            return sprites[i];
         }
      }

      names[free] = path;
      refCounts[free]++;
      return sprites[free] = new Sprite(Gfx.load(path));
   }

   public static void release(Sprite sprite) {
      for (int i = 0; i < 20; i++) {
         if (sprites[i] == sprite && --refCounts[i] == 0) {
            sprites[i] = null;
            names[i] = null;
         }
      }
   }

   public static void clear() {
      for (int i = 0; i < 20; i++) {
         sprites[i] = null;
         names[i] = null;
         refCounts[i] = 0;
      }
   }
}
