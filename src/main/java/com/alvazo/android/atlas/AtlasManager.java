/*
 * Packs images onto shared sheets. add queues a reference; packAll then fills one sheet after
 * another with shelf rows, sets each reference's position, atlas and UV, and draws the decoded
 * images into one bitmap that becomes a GLClient texture. remove undoes this for one reference and
 * frees a sheet once it is empty. The single instance is made on the first getInstance call.
 */
package com.alvazo.android.atlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.alvazo.android.GLClient;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Puts the references of newly created images on new atlas sheets. A reference is placed only by
 * the next packAll, so its image cannot be drawn before that.
 */
public class AtlasManager {
	/**
	 * A sheet is filled up to this size, then cut to the area used. An image larger than this gets
	 * a sheet of its own.
	 */
	private static final int SHEET_SIZE = 1024;
	/**
	 * Transparent pixels left right of and below each image, so that filtered drawing of an image
	 * does not pick up its neighbour.
	 */
	private static final int PADDING = 1;

	private static AtlasManager instance;

	/**
	 * References added but not yet placed; packAll empties it, and remove can take one out early.
	 */
	private ArrayList<ImageReference> newReferences = new ArrayList<ImageReference>();

	public static AtlasManager getInstance() {
		if (instance == null) {
			instance = new AtlasManager();
		}
		return instance;
	}

	public void add(ImageReference reference) {
		newReferences.add(reference);
	}

	/**
	 * Takes the reference off its sheet, or out of the unplaced ones, and recycles it. A sheet left
	 * without images has its texture deleted.
	 */
	public void remove(ImageReference reference) {
		// Null while the reference still waits for packAll.
		Atlas atlas = reference.getAtlas();
		if (atlas != null) {
			atlas.images.remove(reference);
			if (atlas.images.isEmpty()) {
				atlas.recycle();
			}
		} else {
			newReferences.remove(reference);
		}
		reference.recycle();
	}

	/**
	 * Largest images first, in rows from a sheet's top left: an image goes in the first row that
	 * has room for it, else in a new row below the others. One that fits nowhere waits for the next
	 * sheet.
	 */
	public void packAll() {
		// One sort is enough: removing the placed references keeps the rest in order for the next
		// sheet.
		Collections.sort(newReferences);
		while (!newReferences.isEmpty()) {
			ArrayList<ImageReference> placed = new ArrayList<ImageReference>();
			// Each row is {y, height, width used}.
			ArrayList<int[]> rows = new ArrayList<int[]>();
			int usedWidth = 0;
			int usedHeight = 0;
			for (ImageReference ref : newReferences) {
				int w = ref.width + PADDING;
				int h = ref.height + PADDING;
				int[] row = null;
				for (int i = 0; i < rows.size() && row == null; i++) {
					// A row takes the image when the padded height is at most the row's height and
					// its used width plus the padded width stays within SHEET_SIZE. Rows are tried
					// in the order they were made.
					if (h <= rows.get(i)[1] && rows.get(i)[2] + w <= SHEET_SIZE) {
						row = rows.get(i);
					}
				}
				// The first image always goes on an empty sheet, however large.
				if (row == null && (rows.isEmpty() || usedHeight + h <= SHEET_SIZE && w <= SHEET_SIZE)) {
					// The new row starts at the current bottom and is as tall as this image, so
					// later images in it must be no taller; a 99 x 99 image makes row {0, 100, 0},
					// and a 2000-wide first image gives a sheet 2001 wide.
					row = new int[] {usedHeight, h, 0};
					rows.add(row);
					usedHeight += h;
				}
				if (row != null) {
					ref.x = row[2];
					ref.y = row[0];
					row[2] += w;
					// The sheet is as wide as its widest row, padding included, which cuts the
					// texture to the area used.
					usedWidth = Math.max(usedWidth, row[2]);
					placed.add(ref);
				}
			}
			// References that did not fit stay queued. Each sheet always takes its first image, so
			// the queue shrinks on every pass and the loop ends.
			newReferences.removeAll(placed);

			Atlas atlas = new Atlas(usedWidth, usedHeight);
			for (ImageReference ref : placed) {
				ref.atlas = atlas;
				// setUV is called only after the reference's atlas is set and the sheet's size is
				// fixed.
				ref.setUV();
				atlas.images.add(ref);
			}
			makeTexture(atlas);
		}
	}

	private void makeTexture(Atlas atlas) {
		// A fresh ARGB_8888 bitmap is fully transparent, so padding and any undrawn places stay
		// clear.
		Bitmap sheet = Bitmap.createBitmap(atlas.width, atlas.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sheet);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		for (ImageReference ref : atlas.images) {
			Bitmap bitmap = ref.createBitmap(opts);
			// A PNG that Android cannot decode leaves its place empty.
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, ref.x, ref.y, null);
				// Each decoded image is recycled right after drawing; only the sheet bitmap is
				// kept, handed to GLClient.
				bitmap.recycle();
			}
		}
		atlas.setTextureName(GLClient.createTexture(sheet));
	}
}
