/*
 * Wraps an ImageReference held by AtlasManager. createImage registers the reference to be packed,
 * Graphics later draws from the sheet place the reference gets, and unload takes it out again.
 */
package javax.microedition.lcdui;

import com.alvazo.android.atlas.AtlasManager;
import com.alvazo.android.atlas.ImageReference;

/**
 * An image whose pixels lie on an atlas sheet once AtlasManager.packAll has placed its reference.
 */
public class Image {
	private ImageReference reference;

	private Image(ImageReference reference) {
		this.reference = reference;
	}

	/**
	 * The PNG bytes are kept, not copied; width and height are the PNG's own.
	 */
	public static Image createImage(byte[] png, int width, int height) {
		ImageReference reference = new ImageReference(png, width, height);
		// Registering here is what lets AtlasManager.packAll give the image a place on a sheet.
		AtlasManager.getInstance().add(reference);
		return new Image(reference);
	}

	public ImageReference getReference() {
		return reference;
	}

	public int getWidth() {
		// The size comes from the reference, that is from the values given to createImage.
		return reference.getWidth();
	}

	public int getHeight() {
		return reference.getHeight();
	}

	/**
	 * Frees the image's place on its sheet; the image can no longer be drawn.
	 */
	public void unload() {
		AtlasManager.getInstance().remove(reference);
	}
}
