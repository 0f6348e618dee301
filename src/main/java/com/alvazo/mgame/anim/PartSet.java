/*
 * Loads a sheet of rectangular parts from a stream: a short count, then four shorts per part
 * giving its x, y, width and height within one image, then the image's byte length and data,
 * decoded by ImageEx with optional palettes. draw sets the image transform and blits the chosen
 * rectangle; the size getters let callers position flipped parts.
 */
package com.alvazo.mgame.anim;

import com.alvazo.j2me.ImageEx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class PartSet {

    private final static int PART_X = 0;
    private final static int PART_Y = 1;
    private final static int PART_WIDTH = 2;
    private final static int PART_HEIGHT = 3;
    private final static int PART_SIZE = 4;

    private final int partsCount;
    private final short[] partData;
    private ImageEx image;

    public PartSet(InputStream is) throws IOException {
        this(is, null);
    }

    public PartSet(InputStream is, byte[] palettes) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        partsCount = dis.readShort();
        // Part records are stored flat, four shorts per part, so part n starts at index n*4 (the
        // shift by 2 used below).
        partData = new short[partsCount * PART_SIZE];
        for (int i = 0, size = partsCount * PART_SIZE; i < size; ++i) {
            partData[i] = dis.readShort();
        }
        int imageSize = dis.readInt();
        image = new ImageEx(is, imageSize, 0, palettes, false);
    }

    public void draw(Graphics gr, int x, int y, int partId, int transform) {
        // An unknown id fails the assertion and otherwise draws nothing.
        if (partId < 0 || partId >= partsCount) {
            assert (false) : "partset: unknown partid: " + partId
                    + ". parts count: " + partsCount;
            return;
        }
        // The transform is stored on the single image that every part shares, so it is set again
        // on each draw.
        image.setTransform(transform);
        int offset = partId << 2;
        int partX = partData[offset + PART_X];
        int partY = partData[offset + PART_Y];
        int partWidth = partData[offset + PART_WIDTH];
        int partHeight = partData[offset + PART_HEIGHT];
        image.draw(gr, x, y, partX, partY, partWidth, partHeight);
    }

    public int getPartsCount() {
        return partsCount;
    }

    /**
     * Unlike draw, these getters do not check partId; any id outside 0..partsCount-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getPartWidth(int partId) {
        return partData[(partId << 2) + PART_WIDTH];
    }

    public int getPartHeight(int partId) {
        return partData[(partId << 2) + PART_HEIGHT];
    }
}
