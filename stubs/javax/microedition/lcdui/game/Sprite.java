/*
 * Stand-in for MicroEmulator's javax.microedition.lcdui.game.Sprite, not part of the game. The
 * emulator's own (2.0.4, and every earlier served version) finds a frame's pixels from the sheet's
 * row count instead of its column count and is a pixel off for mirrored sprites, so its
 * pixel-level collidesWith throws as soon as a frame above 0 shows or a sprite is mirrored. The
 * build compiles stubs/ as a second source root, so this class comes ahead of the emulator's jar on
 * every class path. It holds only what the game calls, written from JSR-118: frames in one sheet,
 * TRANS_NONE and TRANS_MIRROR about the reference pixel (0,0), painting and collisions. The
 * emulator's Layer keeps the position, size and visibility.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
   public static final int TRANS_NONE = 0;
   public static final int TRANS_MIRROR = 2;
   private Image image;
   private int frameWidth;
   private int frameHeight;
   private int columns;
   private int frameCount;
   private int frame;
   private int transform;

   public Sprite(Image image) {
      this(image, image.getWidth(), image.getHeight());
   }

   public Sprite(Image image, int frameWidth, int frameHeight) {
      super(0, 0, frameWidth, frameHeight, true);
      this.setImage(image, frameWidth, frameHeight);
   }

   /**
    * A sheet is whole frames in rows and columns. The current frame is kept unless the new sheet
    * has fewer frames, and the reference pixel stays where it is on screen.
    */
   public void setImage(Image image, int frameWidth, int frameHeight) {
      if(frameWidth < 1 || frameHeight < 1 || image.getWidth() % frameWidth != 0 || image.getHeight() % frameHeight != 0) {
         throw new IllegalArgumentException("the image is not a whole number of frames");
      }

      int refX = this.getX() + this.refOffset();
      int count = image.getWidth() / frameWidth * (image.getHeight() / frameHeight);
      if(count < this.frameCount) {
         this.frame = 0;
      }

      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.columns = image.getWidth() / frameWidth;
      this.frameCount = count;
      this.setSize(frameWidth, frameHeight);
      this.setPosition(refX - this.refOffset(), this.getY());
   }

   public final int getFrame() {
      return this.frame;
   }

   public void setFrame(int frame) {
      if(frame < 0 || frame >= this.frameCount) {
         throw new IndexOutOfBoundsException("no frame " + frame);
      }

      this.frame = frame;
   }

   public void nextFrame() {
      this.frame = (this.frame + 1) % this.frameCount;
   }

   public void prevFrame() {
      this.frame = (this.frame + this.frameCount - 1) % this.frameCount;
   }

   /**
    * TRANS_NONE (0) or TRANS_MIRROR (2), turned about the reference pixel, which keeps its place
    * on screen.
    */
   public void setTransform(int transform) {
      // Any int is accepted here, unlike MIDP's Sprite, which throws IllegalArgumentException for
      // a value that is not one of its eight transforms. drawRegion still paints a rotation, but
      // the position kept here and the pixel collisions treat every value other than TRANS_MIRROR
      // as TRANS_NONE.
      int refX = this.getX() + this.refOffset();
      this.transform = transform;
      this.setPosition(refX - this.refOffset(), this.getY());
   }

   public final void paint(Graphics graphics) {
      if(this.isVisible()) {
         graphics.drawRegion(this.image, this.frameX(), this.frameY(), this.frameWidth, this.frameHeight, this.transform, this.getX(), this.getY(), Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * The frames overlap; at pixel level, an opaque pixel of one lies over an opaque pixel of the
    * other, each frame as it is shown.
    */
   public final boolean collidesWith(Sprite other, boolean pixelLevel) {
      // The whole frame is always the collision area here, whereas MIDP's Sprite uses the
      // rectangle set by defineCollisionRectangle, which is the whole frame only by default.
      if(!this.isVisible() || !other.isVisible()) {
         return false;
      }

      int left = Math.max(this.getX(), other.getX());
      int top = Math.max(this.getY(), other.getY());
      int width = Math.min(this.getX() + this.getWidth(), other.getX() + other.getWidth()) - left;
      int height = Math.min(this.getY() + this.getHeight(), other.getY() + other.getHeight()) - top;
      if(width <= 0 || height <= 0) {
         return false;
      }

      if(!pixelLevel) {
         return true;
      }

      int[] mine = this.shownPixels(left, top, width, height);
      int[] theirs = other.shownPixels(left, top, width, height);

      for(int i = 0; i < mine.length; ++i) {
         if((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * The reference pixel (0,0) of the frame lies this far right of the sprite's x as shown.
    */
   private int refOffset() {
      return this.transform == TRANS_MIRROR ? this.frameWidth - 1 : 0;
   }

   private int frameX() {
      return this.frame % this.columns * this.frameWidth;
   }

   private int frameY() {
      return this.frame / this.columns * this.frameHeight;
   }

   /**
    * The ARGB pixels of the current frame, as shown, under a screen area inside the sprite, row by
    * row from the top left.
    */
   private int[] shownPixels(int left, int top, int width, int height) {
      int[] pixels = new int[width * height];
      int x = left - this.getX();
      if(this.transform == TRANS_MIRROR) {
         x = this.frameWidth - x - width;
      }

      this.image.getRGB(pixels, 0, width, this.frameX() + x, this.frameY() + top - this.getY(), width, height);
      if(this.transform == TRANS_MIRROR) {
         for(int row = 0; row < pixels.length; row += width) {
            for(int i = 0; i < width / 2; ++i) {
               int pixel = pixels[row + i];
               pixels[row + i] = pixels[row + width - 1 - i];
               pixels[row + width - 1 - i] = pixel;
            }
         }
      }

      return pixels;
   }
}
