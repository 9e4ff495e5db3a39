import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// .lmb: one byte, the frame count; then x, y, width and height of each frame in the image,
// as big-endian unsigned shorts; then the PNG bytes of that one image.
public final class Sprite {
   public int frameCount;
   private int[] frames;
   private Image image;

   public Sprite(String path) throws Exception {
      this(Gfx.load(path));
   }

   public Sprite(byte[] data) throws Exception {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      this.frameCount = in.readUnsignedByte();
      // Four shorts a frame: x, y, width and height.
      this.frames = new int[this.frameCount * 4];
      for (int i = 0; i < this.frames.length; i++) {
         this.frames[i] = in.readUnsignedShort();
      }

      // The header is one count byte plus two bytes a short: 2 frames make 8 shorts, so the PNG
      // starts at byte 17.
      int start = 1 + this.frames.length * 2;
      this.image = Image.createImage(data, start, data.length - start);
   }

   public final int frameHeight(int frame) {
      return this.frames[frame * 4 + 3];
   }

   public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
      // A frame outside 0..frameCount-1 throws ArrayIndexOutOfBoundsException.
      int i = frame * 4;
      g.drawRegion(this.image, this.frames[i], this.frames[i + 1], this.frames[i + 2], this.frames[i + 3], transform, x, y, anchor);
   }
}
