/*
 * Gives code written for javax.microedition.lcdui a drawing surface on an Android Canvas. Colour
 * and alpha are held here and merged into the Paint on each fill or stroke. Images are drawn by
 * fetching their atlas sheet through GLClient.getTexture and copying the region their
 * ImageReference names. The Rects and Matrix are reused on every call, so an instance belongs to
 * one thread.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alvazo.android.GLClient;
import com.alvazo.android.atlas.ImageReference;
import com.alvazo.j2me.ImageEx;

/**
 * Draws on an Android Canvas. translate, rotate and scale change the canvas matrix, so each is
 * undone by the opposite call; the clip is read back in the current coordinates. Colours are
 * 0xRRGGBB, and the alpha (0 to 255) applies to everything drawn.
 */
public class Graphics {
	/**
	 * RIGHT wins over HCENTER, and BOTTOM over VCENTER. With neither bit set, the point is the
	 * top-left corner, so LEFT and TOP need no handling.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private Canvas canvas;
	private Paint paint = new Paint();
	/**
	 * FILTER_BITMAP_FLAG smooths bitmaps that are scaled or turned.
	 */
	private Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int color;
	/**
	 * Starts fully opaque.
	 */
	private int alpha = 255;

	private Rect clip = new Rect();
	private Rect src = new Rect();
	private Rect dst = new Rect();
	private Matrix matrix = new Matrix();

	/**
	 * The canvas save count from before the first clip set here, -1 until then. setClip goes back
	 * to it, since a canvas clip can only narrow.
	 */
	private int clipSaveCount = -1;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setColor(int rgb) {
		// The top byte is masked off, so alpha comes only from setAlpha. Example: 0x80FF0000 is
		// stored as 0xFF0000.
		color = rgb & 0xFFFFFF;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void translate(int x, int y) {
		canvas.translate(x, y);
	}

	/**
	 * Turns the coordinates clockwise on the screen by the angle in radians.
	 */
	public void rotate(float radians) {
		// Canvas.rotate takes degrees. With y pointing down, a positive angle turns clockwise on
		// screen.
		canvas.rotate((float) Math.toDegrees(radians));
	}

	public void scale(float sx, float sy) {
		canvas.scale(sx, sy);
	}

	public int getClipX() {
		// getClipBounds gives the clip in the current matrix's coordinates. After translate(10,
		// 0), a clip starting at 0 reads as -10.
		canvas.getClipBounds(clip);
		return clip.left;
	}

	public int getClipY() {
		canvas.getClipBounds(clip);
		return clip.top;
	}

	public int getClipWidth() {
		canvas.getClipBounds(clip);
		return clip.width();
	}

	public int getClipHeight() {
		canvas.getClipBounds(clip);
		return clip.height();
	}

	public void clipRect(int x, int y, int width, int height) {
		// Only the first clip saves the canvas. Later clipRect calls narrow the current clip
		// without saving again.
		if (clipSaveCount == -1) {
			clipSaveCount = canvas.save();
		}
		// Canvas.clipRect intersects. clipRect(0, 0, 100, 100) followed by clipRect(50, 50, 100,
		// 100) leaves 50 to 100 on both axes.
		canvas.clipRect(x, y, x + width, y + height);
	}

	/**
	 * Drops the clips set here before, keeping the current matrix.
	 */
	public void setClip(int x, int y, int width, int height) {
		if (clipSaveCount == -1) {
			clipSaveCount = canvas.save();
		} else {
			// Restoring to the save also undoes any translate, rotate or scale made after it, so
			// the matrix is read first and set back afterwards.
			canvas.getMatrix(matrix);
			canvas.restoreToCount(clipSaveCount);
			// The new save gets the same count again, so clipSaveCount stays valid for the next
			// setClip.
			canvas.save();
			canvas.setMatrix(matrix);
		}
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		// Alpha goes in the top byte over the 24-bit colour: alpha 128 with colour 0x00FF00 gives
		// 0x8000FF00.
		paint.setColor(alpha << 24 | color);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * As in J2ME, the outline covers width + 1 by height + 1 pixels.
	 */
	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(alpha << 24 | color);
		// The half-pixel offset puts the hairline on pixel centres, so drawRect(0, 0, 10, 10)
		// covers columns 0 to 10, which is 11 pixels.
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		// Draws the whole image with no transform.
		drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), ImageEx.TRANS_NORMAL, x, y, anchor);
	}

	/**
	 * The transform takes ImageEx's TRANS_ bits: the flips apply to the region first, then the
	 * clockwise turn, whose result is anchored at (x, y). The image must have been placed on a
	 * sheet by AtlasManager.packAll.
	 */
	public void drawRegion(Image image, int x_src, int y_src, int width, int height,
			int transform, int x, int y, int anchor) {
		// A quarter turn swaps the sizes used for anchoring: a 20 by 10 region turned 90 degrees
		// takes 10 by 20.
		boolean turned = (transform & (ImageEx.TRANS_ROTATE_90 | ImageEx.TRANS_ROTATE_270)) != 0;
		int destWidth = turned ? height : width;
		int destHeight = turned ? width : height;
		if ((anchor & RIGHT) != 0) {
			x -= destWidth;
		} else if ((anchor & HCENTER) != 0) {
			// Example: with HCENTER, a result 10 wide and x at 50, drawing starts at 45.
			x -= destWidth >> 1;
		}
		if ((anchor & BOTTOM) != 0) {
			y -= destHeight;
		} else if ((anchor & VCENTER) != 0) {
			y -= destHeight >> 1;
		}

		ImageReference ref = image.getReference();
		// A sheet holds many images, and src picks this one from its place on the sheet plus the
		// requested offset.
		Bitmap sheet = GLClient.getTexture(ref.getTextureName());
		// Example: a reference at (64, 32) with x_src 4 and width 8 gives src columns 68 to 76.
		src.set(ref.getX() + x_src, ref.getY() + y_src, ref.getX() + x_src + width, ref.getY() + y_src + height);
		imagePaint.setAlpha(alpha);

		if (transform == ImageEx.TRANS_NORMAL) {
			// Without a transform, the region is copied at its own size, with no scaling.
			dst.set(x, y, x + width, y + height);
			canvas.drawBitmap(sheet, src, dst, imagePaint);
			return;
		}

		// The matrix maps the region's box (0, 0) to (width, height) onto the screen, each post
		// step applying after the previous one. Each translate that follows a flip or turn moves
		// the box back to start at 0.
		matrix.reset();
		if ((transform & ImageEx.TRANS_FLIPH) != 0) {
			matrix.postScale(-1, 1);
			// After mirroring, x runs from -width to 0. Adding width brings it back to 0 to width.
			matrix.postTranslate(width, 0);
		}
		if ((transform & ImageEx.TRANS_FLIPV) != 0) {
			matrix.postScale(1, -1);
			matrix.postTranslate(0, height);
		}
		if ((transform & ImageEx.TRANS_ROTATE_90) != 0) {
			matrix.postRotate(90);
			// A 90 degree turn sends (x, y) to (-y, x), so x lies in -height to 0. Adding height
			// brings it back to 0 to height.
			matrix.postTranslate(height, 0);
		} else if ((transform & ImageEx.TRANS_ROTATE_270) != 0) {
			matrix.postRotate(270);
			// A 270 degree turn sends (x, y) to (y, -x), so y lies in -width to 0. Adding width
			// brings it back.
			matrix.postTranslate(0, width);
		}
		// Last, the box's origin moves to the anchored point.
		matrix.postTranslate(x, y);
		// save and restore keep this matrix change to this one draw.
		canvas.save();
		canvas.concat(matrix);
		dst.set(0, 0, width, height);
		canvas.drawBitmap(sheet, src, dst, imagePaint);
		canvas.restore();
	}
}
