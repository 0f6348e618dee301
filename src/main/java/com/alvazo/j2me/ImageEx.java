/*
 * Wraps an image that is either passed in directly or built from PNG bytes read fully from a
 * stream, and draws it with anchors, source regions, tiling and a stored transform. Loading checks
 * the PNG signature and reads width, height and colour type from the header. It also records where
 * the PLTE, IDAT and tRNS chunk data begin in the kept byte array. For indexed images,
 * palette-diff data from loadPaletteDiff lets the palette helpers rewrite PLTE (and tRNS) bytes in
 * place and recompute the PLTE CRC, using the table built in the static initializer. A failed load
 * leaves the image null, which createImageSafely turns into a null result.
 */
package com.alvazo.j2me;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageEx {
    private static final int PNG_SIGNATURE_SIZE    = 8;
    private static final int PNG_PALETTE_SIZE      = 12;
    private static final int PNG_HEADER_SIZE       = 25;
    /**
     * Header offsets count from the file start: 8 signature bytes, then 4 length and 4 type bytes
     * put IHDR width at 16 and height at 20; bit depth at 24 puts colour type at 25.
     */
    private static final int PNG_HEADER_WIDTH_OFFSET      = 16;
    private static final int PNG_HEADER_HEIGHT_OFFSET     = 20;
    private static final int PNG_HEADER_COLOUR_TYPE_OFFSET = 25;
    private static final int PNG_END_SIZE = 12;

    private static final int PNG_DATA_HEADER_SIZE = 11;

    private static final int PRIME_BASE = 65521;

    private static final int CHUNK_HEADER_SIZE = 8;
    private static final int CHUNK_INFO_SIZE   = 12;

    /**
     * Chunk type codes as big-endian ints, so they compare directly with readInt applied to a
     * chunk's type field.
     */
    private static final int IHDR = 1229472850; /* 49484452 => IHDR */
    private static final int PLTE = 1347179589;  /* 504c5445 => PLTE */
    private static final int tRNS = 1951551059;  /* 74524e53 => tRNS */
    private static final int IDAT = 1229209940;  /* 49444154 => IDAT */
    private static final int IEND = 1229278788;   /* 49454e44 => IEND */

    private static final int CRC_TABLE_SIZE = 256;

    protected static final int CT_TRUECOLOR = 2;
    protected static final int CT_INDEXED = 3;
    protected static final int CT_TRUECOLOR_WITH_ALFA = 6;

    private static final int MAX_TRANSFORMS = 4;

    /**
     * The standard 8-byte PNG signature; load compares the first bytes of the data against it.
     */
    private static final byte PNG_SIGNATURE[] = {(byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A};
    /**
     * Filled once by makeCRCTable in the static initializer, before any getCRC call can use it.
     */
    private static int crcTable[] = new int[CRC_TABLE_SIZE];

    /**
     * Anchor bits tested by the anchored draw methods; RIGHT wins over HCENTER and BOTTOM wins
     * over VCENTER when both are set.
     */
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;

    public static final int TRANSPARENCY_MIN = 0;
    public static final int TRANSPARENCY_MAX = 100;

    public static final int TRANS_NORMAL = 0;
    /** flip horizontal */
    public static final int TRANS_FLIPH = 1;
    /** flip vertical */
    public static final int TRANS_FLIPV = 2;
    /** convenience transform, combining the horizontal and vertical flip */
    public static final int TRANS_FLIPVH = TRANS_FLIPH | TRANS_FLIPV;
    /** convenience transform (same as TRANS_FLIPVH) */
    public static final int TRANS_ROTATE_180 = TRANS_FLIPVH;


    /** clockwise rotate 90 degrees */
    public static final int TRANS_ROTATE_90 = 4;
    public static final int TRANS_ROTATE_270 = 8;

    private Image image;
    private int width;
    private int height;

    private int currentPalette;
    private int transformMask;
    private int colourType;

    /**
     * Whole PNG file as read by load; the chunk offsets below index into it and the palette
     * helpers modify it in place.
     */
    private byte[] pngData;

    /**
     * Offsets of chunk data, just past the length and type fields; -1 until load finds the chunk.
     */
    private int pngPaletteOffset;
    private int pngDataOffset;
    private int pngTrnsOffset;
    private int pngTrnsSize;

    /**
     * For each colour of the first diff palette, the index of the PLTE entry with the same RGB, or
     * -1 if none matches.
     */
    private int[]	paletteReindex;
    private byte[]	paletteData;
    private int		paletteType;
    /**
     * Number of palettes in the diff data; load sets it to 1 when there is none.
     */
    private int		palettesCnt;
    /**
     * Entry count of the PNG PLTE chunk, its byte length divided by 3.
     */
    private int		paletteColors;
    private int		currentTransform;


    private static final int PALETTE_ID_SIZE = 14;
    private static final int PALETTE_COLOR_SIZE = 3;

    /**
     * Diff data layout: byte 0 palette type, 1 palette count, 2 colours per palette, 3 alpha flag,
     * then the colour payload.
     */
    private static final int PALETTE_DIFF_HEADER_SIZE = 4;
    private static final int PALETTE_DIFF_PAL_TYPE = 0;
    private static final int PALETTE_DIFF_PAL_CNT = 1;
    private static final int PALETTE_DIFF_COLOR_CNT = 2;
    private static final int PALETTE_DIFF_IS_ALPHA_CHANGES = 3;

    private static final int PALETTE_TYPE_COLOR_TABLE = 1;
    private static final int PALETTE_TYPE_MICROSOFT_PALETTE = 2;

    /** Loads an image from the stream; returns null if the image could not be created. */
    public static ImageEx createImageSafely(InputStream is, int imgDataSize) throws IOException {
        // An IOException from reading still propagates; only a failed decode becomes a null
        // result.
        ImageEx img = new ImageEx(is, imgDataSize);
        if (img.isDefective()) {
            img = null;
        }

        return img;
    }

    public ImageEx(InputStream is, int imgDataSize) throws IOException {
        this(is, imgDataSize, 0, null, false);
    }

    public ImageEx(InputStream is, int imgDataSize, int transformMask, byte[] palettes, boolean dynamic) throws IOException {
        // The image is created only when load succeeds, so a failed load leaves image null and
        // isDefective true.
        if (load(is, imgDataSize, transformMask, palettes, !dynamic)) {
            image = Image.createImage(pngData, width, height);
        }
    }

    /**
     * Wraps an existing image with no PNG bytes behind it; paletteData stays null, so the
     * palette-change path returns at once.
     */
    public ImageEx(Image image) {
        width  = image.getWidth();
        height = image.getHeight();
        this.image = image;
        colourType = CT_TRUECOLOR;
    }

    /**
     * Returns 0, so the tiling methods always pass transform 0 to drawRegion, whatever
     * setTransform stored.
     */
    private int getJMETransform() {
        return 0;
    }

    /**
     * Draws the whole image at the given location.
     *
     * @param g The <code>Graphics</code> object to draw to.
     * @param x The x coordinate of the top-left pixel of the image.
     * @param y The y coordinate of the top-left pixel of the image.
     */

    public final void draw(Graphics g, int x, int y) {
        // The anchored overload has already moved x and y to the top-left corner, so anchor 0 is
        // passed here.
        g.drawImage(image, x, y, 0);
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        // Example: width 40, HCENTER, x 100 gives 100 - 20 = 80 as the left edge.
        if ((anchor & RIGHT) != 0) {
            x -= width;
        } else if ((anchor & HCENTER) != 0) {
            x -= width >> 1;
        }

        if ((anchor & BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & VCENTER) != 0) {
            y -= height >> 1;
        }

        draw(g, x, y);
    }

    public final void draw(Graphics g, int x, int y, int x_src, int y_src,
                          int width, int height) {
        // Anchor 0 skips the adjustment block, so x and y are the top-left corner.
        draw(g, x, y, x_src, y_src, width, height, 0);
    }

    public final void draw(Graphics g, int x, int y, int x_src, int y_src,
                          int width, int height, int anchor) {
        assert (x_src >= 0) && (x_src < this.width)
                && (x_src + width > 0) && (x_src + width <= this.width);
        assert (y_src >= 0) && (y_src < this.height)
                && (y_src + height > 0) && (y_src + height <= this.height)
                : height + " " + this.height;


        // Offsets use the region's width and height, not the whole image's, so the region is
        // anchored as if it were the image.
        if (anchor != 0) {
            if ((anchor & RIGHT) != 0) {
                x -= width;
            } else if ((anchor & HCENTER) != 0) {
                x -= width >> 1;
            }

            if ((anchor & BOTTOM) != 0) {
                y -= height;
            } else if ((anchor & VCENTER) != 0) {
                y -= height >> 1;
            }
        }

        // Draws with the transform last given to setTransform.
        g.drawRegion(image, x_src, y_src,
                width, height, getCurrentTransform(), x, y, 0);
    }

    public void drawTiled(Graphics g, int x, int y, int width, int height,
                          int x_src, int y_src, int width_src, int height_src) {
        assert (x_src >= 0) && (x_src < this.width)
                && (x_src + width_src > 0) && (x_src + width_src <= this.width);
        assert (y_src >= 0) && (y_src < this.height)
                && (y_src + height_src > 0) && (y_src + height_src <= this.height);

        // Exclusive right and bottom edges of the area to fill.
        int x2 = x + width;
        int y2 = y + height;

        // The caller's clip is saved so it can be restored after clipRect narrows it to the target
        // area.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.clipRect(x, y, width, height);

        int jmeTransform = getJMETransform();
        // Steps one tile height per row and stops past the bottom of the saved clip; rows ending
        // above the clip are skipped. Example: y 0, height 100, tile 30 draws rows at 0, 30, 60
        // and 90, and clipRect cuts the last one at 100.
        for (int _y = y; _y < y2 && _y <= clipY + clipHeight; _y += height_src) {
            if (_y + height_src >= clipY) {
                for (int _x = x; _x < x2 && _x <= clipX + clipWidth; _x += width_src) {
                    if (_x + width_src >= clipX) {
                        g.drawRegion(image, x_src, y_src, width_src, height_src,
                                jmeTransform, _x, _y, 0);
                    }
                }
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Same tiling as the overload above, with the whole image as the tile.
     */
    public void drawTiled(Graphics g, int x, int y, int width, int height) {
        int x2 = x + width;
        int y2 = y + height;

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.clipRect(x, y, width, height);

        for (int _y = y; _y < y2 && _y <= clipY + clipHeight; _y += this.height) {
            if (_y + this.height >= clipY) {
                for (int _x = x; _x < x2 && _x <= clipX + clipWidth; _x += this.width) {
                    if (_x + this.width >= clipX) {
                        g.drawRegion(image, 0, 0, this.width, this.height,
                                getJMETransform(), _x, _y, 0);
                    }
                }
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public Image getImage() {
        return image;
    }

    /**
     * Only stores the value; draw with a source region reads it through getCurrentTransform.
     */
    public final void setTransform(int transform) {
        if (transform != currentTransform) {
            currentTransform = transform;
        }
    }

    public int getCurrentTransform() {
        return currentTransform;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    static {
        makeCRCTable();
    }

    /**
     * Reads a 4-byte header, then the payload, into one array laid out as the PALETTE_DIFF_
     * constants describe. Colour-table data uses 3 bytes per colour; the other type uses 4, one
     * alpha byte and 3 RGB bytes. Example: type 2, 2 palettes, 16 colours gives 2*16*4+4 = 132
     * bytes. readFully throws EOFException if the stream ends early.
     */
    public static byte[] loadPaletteDiff(DataInputStream is) throws IOException {
        int palType = is.read();
        int palCnt = is.read();
        int colCnt = is.read();
        int alphaChanges = is.read();
        int colorByte;

        if (palType == PALETTE_TYPE_COLOR_TABLE) {
            colorByte = 3;
        } else {
            assert (palType == PALETTE_TYPE_MICROSOFT_PALETTE): palType;
            colorByte = 4;
        }

        byte[] data = new byte[palCnt * colCnt * colorByte + PALETTE_DIFF_HEADER_SIZE];

        data[PALETTE_DIFF_PAL_CNT] = (byte) palCnt;
        data[PALETTE_DIFF_COLOR_CNT] = (byte) colCnt;
        data[PALETTE_DIFF_PAL_TYPE] = (byte) palType;
        data[PALETTE_DIFF_IS_ALPHA_CHANGES] = (byte) alphaChanges;

        is.readFully(data, PALETTE_DIFF_HEADER_SIZE, data.length - PALETTE_DIFF_HEADER_SIZE);

        return data;
    }

    /**
     * Reads exactly size bytes, validates the signature and colour type, then scans chunks.
     * Returns false on a short read, a bad signature, an unsupported colour type or a missing
     * required chunk.
     */
    private boolean load(InputStream is, int size, int transformMask, byte[] palettes, boolean useTempHeap) throws IOException {
        this.transformMask = transformMask;
        pngData = new byte[size];

        int sizeOfReadBytes = readBytes(is, pngData);

        assert (sizeOfReadBytes == size): "ERROR READ PNG DATA " + sizeOfReadBytes + "==" + size;
        // A short read is rejected; assertions may be disabled at run time.
        if (sizeOfReadBytes != size) {
            return false;
        }

        // verify the PNG signature
        {
            boolean result = true;
            for (int i = 0; i < PNG_SIGNATURE_SIZE && result; i++) {
                if (pngData[i] != PNG_SIGNATURE[i]) {
                    assert false: "INVALID PNG FILE " + Integer.toHexString(pngData[0]) + " " + Integer.toHexString(pngData[1]) + " " + Integer.toHexString(pngData[2]) + " " + Integer.toHexString(pngData[3]);
                    result = false;
                }
            }

            if (!result) {
                return false;
            }
        }

        // PNG signature was OK

        width = readInt(pngData, PNG_HEADER_WIDTH_OFFSET);
        height = readInt(pngData, PNG_HEADER_HEIGHT_OFFSET);
        colourType = pngData[PNG_HEADER_COLOUR_TYPE_OFFSET] &  0xFF;

        // Only indexed (3), truecolour (2) and truecolour with alpha (6) are accepted.
        if (colourType != CT_INDEXED && colourType != CT_TRUECOLOR && colourType != CT_TRUECOLOR_WITH_ALFA) {
            assert false: colourType;
            return false;
        }

        pngPaletteOffset = -1;
        pngDataOffset = -1;
        pngTrnsOffset = -1;

        // Each chunk is 4 length bytes, 4 type bytes, data and a 4-byte CRC. i points at the data
        // when a chunk is recorded, so adding chunkSize + 4 reaches the next length field. Only
        // the first chunk of each kind is kept, and the scan stops once PLTE and IDAT are both
        // known.
        for (int i = PNG_SIGNATURE_SIZE; i < size;) {
            int chunkSize = readInt(pngData, i);
            i += 4;
            int chunkType = readInt(pngData, i);
            i += 4;

            if (pngPaletteOffset == -1 && chunkType == PLTE) {
                paletteColors = chunkSize / PALETTE_COLOR_SIZE;
                pngPaletteOffset = i;
            } else if (pngDataOffset == -1 && chunkType == IDAT) {
                pngDataOffset = i;
            } else if (pngTrnsOffset == -1 && chunkType == tRNS) {
                pngTrnsOffset = i;
            } else if (pngDataOffset != -1 && pngPaletteOffset != -1) {
                break;
            }

            i += chunkSize + 4;
        }


        // PLTE is required only for indexed images.
        if (pngPaletteOffset == -1 && colourType == CT_INDEXED) {
            assert false: "PNG CHUNK PALETTE ERROR";
            return false;
        }

        if (pngDataOffset == -1) {
            assert false: "PNG CHUNK DATA ERROR";
            return false;
        }

        int pngOffset = pngDataOffset;
        // IDAT data starts with the zlib CMF and FLG bytes.
        int cmf = pngData[pngOffset++] & 255;
        int flg = pngData[pngOffset++] & 255;
        byte lastBlockWithoutCompression = pngData[pngOffset];

        palettesCnt = 1;

        if (colourType == CT_INDEXED) {
            paletteData = palettes;

            if (palettes != null) {
                paletteReindex = null;

                // The palette type and count come from the diff header written by loadPaletteDiff.
                paletteType = palettes[0] & 0xFF;
                palettesCnt = palettes[1] & 0xFF;

                assert (paletteType == PALETTE_TYPE_COLOR_TABLE || paletteType == PALETTE_TYPE_MICROSOFT_PALETTE): paletteType;

                // Only the colour-table format needs the RGB match table; the other format copies
                // whole palettes by position.
                if (paletteType == PALETTE_TYPE_COLOR_TABLE) {
                    createPaletteReindex();
                }
            }
        } else {
            paletteData = null;
            paletteReindex = null;
        }

        return true;
    }

    /**
     * Sets image to null, so a second call does nothing and isDefective then reports true.
     */
    public void unload() {
        if (image != null) {
            image.unload();
            image = null;
        }
    }

    private boolean isDefective() {
        return image == null;
    }

    /**
     * Matches each colour of the first diff palette against the PLTE entries by exact RGB,
     * scanning linearly; the first match wins when PLTE holds duplicates.
     */
    private void createPaletteReindex() {
        int colorsCount = paletteData[PALETTE_DIFF_COLOR_CNT] & 0xFF;
        paletteReindex = new int[colorsCount];
        int paletteDataOffset = PALETTE_DIFF_HEADER_SIZE;

        for (int i = 0; i < colorsCount; i++) {
            paletteReindex[i] = -1;

            byte r = paletteData[paletteDataOffset];
            byte g = paletteData[paletteDataOffset + 1];
            byte b = paletteData[paletteDataOffset + 2];

            int pngDataOffset = pngPaletteOffset;

            for (int j = 0; j < paletteColors; j++) {
                if (pngData[pngDataOffset] == r && pngData[pngDataOffset + 1] == g && pngData[pngDataOffset + 2] == b) {
                    paletteReindex[i] = j;
                    break;
                }

                pngDataOffset += PALETTE_COLOR_SIZE;
            }

            paletteDataOffset += PALETTE_COLOR_SIZE;
        }
    }

    private void transformPngData(int transform) {
    }

    /**
     * Rewrites the PLTE data from the chosen diff palette, then recomputes that chunk's CRC.
     * Returns without change when there is no diff data or no PNG bytes.
     */
    private void changePalette(int paletteIndex) {
        if (paletteData == null || pngData == null) {
            return;
        }

        assert (colourType == CT_INDEXED): "ImageEx.changePalette: NOT AN INDEXED COLOUR TYPE IMAGE";
        assert (paletteIndex >= 0 && paletteIndex < palettesCnt): "ImageEx.changePalette: WRONG PALEETE INDEX";

        if (paletteType == PALETTE_TYPE_COLOR_TABLE) {
            changePaletteColorTable(paletteIndex);
        } else {
            assert (paletteType == PALETTE_TYPE_MICROSOFT_PALETTE): paletteType;
            changePaletteMicrosoftRiff(paletteIndex);
        }

        // pngPaletteOffset - 4 is the chunk type field; the CRC covers type plus data, e.g. 16
        // colours gives 48 + 4 = 52 bytes, and is stored right after the data.
        int crc = getCRC(pngData, pngPaletteOffset - PALETTE_COLOR_SIZE - 1, paletteColors * PALETTE_COLOR_SIZE + 4);

        writeInt(crc, pngPaletteOffset + paletteColors * PALETTE_COLOR_SIZE);
    }

    private void changePaletteColorTable(int paletteIndex) {
        int diffColorsCount = paletteData[PALETTE_DIFF_COLOR_CNT] & 0xFF;
        // Palettes are packed one after another after the header. Example: 8 colours, index 2
        // starts at 2*8*3+4 = 52.
        int paletteDataOffset = paletteIndex * diffColorsCount * PALETTE_COLOR_SIZE + PALETTE_DIFF_HEADER_SIZE;

        for (int i = 0; i < diffColorsCount; i++) {
            // Colours with no matching PLTE entry are left unchanged.
            if (paletteReindex[i] != -1) {
                int pngDataOffset = pngPaletteOffset + paletteReindex[i] * PALETTE_COLOR_SIZE;

                pngData[pngDataOffset] = paletteData[paletteDataOffset];
                pngData[pngDataOffset + 1] = paletteData[paletteDataOffset + 1];
                pngData[pngDataOffset + 2] = paletteData[paletteDataOffset + 2];
            }

            paletteDataOffset += PALETTE_COLOR_SIZE;
        }
    }

    /**
     * Each palette holds colour-count alpha bytes followed by colour-count RGB triples. Example:
     * 16 colours, index 1 puts alpha at 68 and RGB at 84. Entries are copied by position into tRNS
     * and PLTE.
     */
    private void changePaletteMicrosoftRiff(int paletteIndex) {
        final int dataSize = 4;
        int paletteColorsCount = paletteData[PALETTE_DIFF_COLOR_CNT] & 0xFF;
        boolean isAlphaChanged = paletteData[PALETTE_DIFF_IS_ALPHA_CHANGES] != 0;

        int alphaDataOffset = paletteIndex * paletteColorsCount * dataSize + PALETTE_DIFF_HEADER_SIZE;
        int paletteDataOffset = alphaDataOffset + paletteColorsCount;

        if (isAlphaChanged) {
            System.arraycopy(paletteData, alphaDataOffset, pngData, pngTrnsOffset, paletteColorsCount);
        }

        System.arraycopy(paletteData, paletteDataOffset, pngData, pngPaletteOffset, paletteColorsCount * PALETTE_COLOR_SIZE);
    }



    /**
     *  copy srcSize bytes of array[] starting at srcOffset into pngData[] at destOffset
     *  return: number of bytes written
     */

    private int writeByteArray(int destOffset, byte[] array, int srcOffset, int srcSize) {
        System.arraycopy(array, srcOffset, pngData, destOffset, srcSize);
        return srcSize;
    }

    /**
     *
     *  read one integer
     *
     */

    private static int readInt(byte[] data, int offset) {
        // Big-endian, as PNG stores integers: bytes 00 00 01 00 give 256.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)| (data[offset + 3] & 0xFF);
    }

    /**
     *
     * write an integer value into pngData[]
     *
     * param data: value to be written
     * param offset: offset in pngData[]
     * return number of bytes written
     */
    private int writeInt(int data, int offset) {
        return writeInt(pngData, data, offset);
    }

    /**
     * Writes big-endian, the inverse of readInt, and returns 4 so callers can advance an offset.
     */
    private int writeInt(byte[] array, int data, int offset) {
        array[offset++] = (byte) ((data >> 24) & 0xFF);
        array[offset++] = (byte) ((data >> 16) & 0xFF);
        array[offset++] = (byte) ((data >> 8) & 0xFF);
        array[offset] = (byte) (data & 0xFF);

        return 4;
    }

    /**
     * write one byte into pngData[] at the given offset
     *
     * param data: the byte to be written
     * param offset: offset in pngData[]
     * return number of bytes written
     */

    private int writeByte(int data, int offset) {
        pngData[offset] = (byte) (data & 0xFF);
        return 1;
    }

    /**
     *
     * read byte array from the image stream.
     * return number of read bytes
     * @throws IOException
     */

    private static int readBytes(InputStream is, byte[] data, int offset, int len) throws IOException {
        // Loops because read may return fewer bytes than asked. The result is short on end of
        // stream, and -1 only if nothing at all was read.
        int bytesReaded = 0;

        while (bytesReaded < len) {
            int readed  = is.read(data, offset + bytesReaded, len - bytesReaded);

            if (readed == -1) {
                if (bytesReaded == 0) {
                    bytesReaded = -1;
                }
                break;
            } else {
                bytesReaded += readed;
            }
        }

        return bytesReaded;
    }

    private static int readBytes(InputStream is, byte[] data) throws  IOException {
        return readBytes(is, data, 0, data.length);
    }


    /**
     * Little-endian, low byte first: 0x1234 is written as 0x34, 0x12.
     */
    private int writeInvertedShort(int data, int offset) {
        pngData[offset++] = (byte) (data & 0xFF);
        pngData[offset] = (byte) ((data >> 8) & 0xFF);
        return 2;
    }

    private int applyChunk(int offset, int chunkLenOffset) {
        return applyChunk(pngData, offset, chunkLenOffset);
    }

    /**
     * offset is the end of the chunk data and chunkLenOffset its length field. The data length is
     * the gap minus 8 length and type bytes, e.g. 33 and 54 give 13. The CRC covers type plus data
     * and is written at offset; the return value is the CRC size.
     */
    private int applyChunk(byte[] array, int offset, int chunkLenOffset) {
        int len = offset - chunkLenOffset - 4 - 4;
        writeInt(array, len, chunkLenOffset);
        writeInt(array, getCRC(array, chunkLenOffset + 4, len + 4), offset);
        return 4;
    }


    /**
     *
     * Adler32 checksum.
     */
    private static int adler32CheckSum(byte buf[], int off, int len) {
        // s1 sums unsigned bytes and s2 sums the running s1 values, both modulo 65521. They pack
        // as s2 in the high 16 bits and s1 in the low 16.
        int s1 = 1;
        int s2 = 0;
        int n;

        for (n = off; n < off + len; n++) {
            // Java bytes are signed, so negative values get 256 added to use 0..255.
            if (buf[n] >= 0) {
                s1 = ((buf[n] +s1) % PRIME_BASE);
            } else {
                s1 = ((buf[n] + 256 +s1) % PRIME_BASE);
            }
            s2 = (s2 + s1) % PRIME_BASE;
        }
        return ((s2 << 16) + (s1));
    }

    /**
     * calculate the CRC with CRC table
     *
     * @param buf:
     *        CRC data array
     * @param off:
     *        offset of buf[]
     * @param len:
     *        data length
     * @return
     *       CRC value
     *
     */
    private static int getCRC(byte buf[], int off, int len) {
        // CRC-32 as used by PNG chunks: the register starts at all ones and is inverted at the
        // end. Masking with 0xFF cancels the sign extension of the byte.
        int c = -1;
        int n;

        for (n = off; n < off + len; n++) {
            c = crcTable[(c ^ buf[n]) & 0xFF] ^ (c >>> 8);
        }
        return c^-1;
    }

    /**
     *
     * make the CRC table
     */

    private static void makeCRCTable() {
        int n;
        int k;
        int c;

        for (n= 0; n < CRC_TABLE_SIZE; n++) {
            c = n;
            for (k = 0; k < 8; k++) {
                // Reflected CRC-32 polynomial: shift right and XOR it in whenever the dropped bit
                // is 1, eight times per table entry.
                if ((c & 1) == 1) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c = c >>> 1;
                }
            }
            crcTable[n] = c;
        }
    }

    private static int getPaletteIndex(int paletteIndexId) {
        // Keeps the low 14 bits, the width given by PALETTE_ID_SIZE; e.g. 0x4005 gives 5.
        return paletteIndexId & 0x3FFF;
    }
}
