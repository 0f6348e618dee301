/*
 * Parses a binary animation stream into frames filled with AnimLayer objects, and fetches part
 * sets from the shared resource manager on demand. The constructor first reads the bounds, each
 * frame's delay and raw byte block, and then a table of layer definitions (a 32-bit mask plus 11
 * bytes each). Frame blocks are decoded only after both are read, because each frame record refers
 * to a layer definition by index. Multi-byte values are big-endian, as DataInputStream reads them.
 */
package com.alvazo.mgame.anim;

import com.alvazo.mgame.res.AbstractResourceManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Класс анимации, имеет набор Frame'ов, которые содержат слои AnimLayer,
 * содержащие части, нарисованные в PartSet'е.
 */
public class Animation {
	/**
	 * Maps the one-byte part set index stored in each layer to a resource id for
	 * AbstractResourceManager.
	 */
	private int[] partsetsId; // ресурсы партсетов
	private final int boundX, boundY, boundWidth, boundHeight;
	private Frame[] frames;

	public Animation(InputStream is, int[] partsetsId) throws IOException {
		this.partsetsId = partsetsId;
		DataInputStream stream = new DataInputStream(is);
		boundX = stream.readShort();
		boundY = stream.readShort();
		boundWidth = stream.readShort();
		boundHeight = stream.readShort();
		int framesCount = stream.readShort();
		int delays[] = new int[framesCount];
		byte frameData[][] = new byte[framesCount][];
		for (int i = 0; i < framesCount; i++) {
			delays[i] = stream.readShort();
			int frameSize = stream.readShort();
			frameData[i] = new byte[frameSize];
			if (frameSize > 0) {
				stream.readFully(frameData[i]);
			}
		}
		// The layer count is read unsigned, so there are at most 255 definitions. Each definition
		// is 11 bytes: part set, part id high and low, transform, packed x/y (3 bytes), alpha, and
		// packed width/height (3 bytes).
		int layersCount = stream.readByte() & 0xFF;
		int layerMasks[] = new int[layersCount];
		byte layerData[] = new byte[layersCount * 11];
		int layerDataOffs = 0;
		for (int i = 0; i < layersCount; i++) {
			layerMasks[i] = stream.readInt();
			for (int j = 0; j < 11; j++) {
				layerData[layerDataOffs++] = stream.readByte();
			}
		}
		frames = new Frame[framesCount];
		for (int i = 0; i < framesCount; i++) {
			Frame frame = new Frame(delays[i]);
			frames[i] = frame;
			byte data[] = frameData[i];
			// Each record starts with a signed 16-bit layer index. A plain reference is 2 bytes
			// long, an override is 6, and an override of a marker layer (part set 255) is 9
			// because it also carries a size.
			for (int j = 0; j < data.length;) {
				int layerIndex = (short) ((data[j++] & 0x0FF) << 8)
						| (data[j++] & 0x0FF);
				int x = 0, y = 0, width = 0, height = 0, alpha = 100;
				// a negative id means the frame overrides the layer's bounds
				boolean skipBounds = layerIndex >= 0;
				if (!skipBounds) {
					// Override indices are stored as -(index+1), so -1 means layer 0 and -3 means
					// layer 2.
					layerIndex = -layerIndex - 1;
					// Coordinates are 12-bit signed values: the high byte is sign-extended and
					// shifted left by 4, and the low nibbles come from a shared byte. For example,
					// bytes 0xFF, 0x01, 0xA3 give x = -16|10 = -6 and y = 16|3 = 19.
					x = data[j++] << 4;
					y = data[j++] << 4;
					int v = data[j++] & 0x0FF;
					x |= (v >> 4) & 0x0F;
					y |= (v >> 0) & 0x0F;
					alpha = data[j++] & 0x0FF;
					if ((layerData[layerIndex * 11] & 0x0FF) == 255)
					{
						// Only marker layers carry a size in an override; for other layers, width
						// and height stay 0.
						width = data[j++] << 4;
						height = data[j++] << 4;
						v = data[j++] & 0x0FF;
						width |= (v >> 4) & 0x0F;
						height |= (v >> 0) & 0x0F;
					}
				}
				int layerMask = layerMasks[layerIndex];
				int offset = layerIndex * 11;
				int partsetId = layerData[offset++] & 0x0FF;
				int partId = (layerData[offset++] & 0x0FF) << 8;
				partId |= (layerData[offset++] & 0x0FF) << 0;
				int transform = layerData[offset++] & 0x0FF;
				// A plain reference takes every placement value from the layer definition,
				// including its stored size.
				if (skipBounds) {
					x = layerData[offset++] << 4;
					y = layerData[offset++] << 4;
					int v = layerData[offset++] & 0x0FF;
					x |= (v >> 4) & 0x0F;
					y |= (v >> 0) & 0x0F;
					alpha = layerData[offset++] & 0x0FF;
					width = layerData[offset++] << 4;
					height = layerData[offset++] << 4;
					v = layerData[offset++] & 0x0FF;
					width |= (v >> 4) & 0x0F;
					height |= (v >> 0) & 0x0F;
				}
				AnimLayer layer = new AnimLayer(x, y, width, height, alpha,
						partsetId, partId, transform, layerMask);
				frame.addLayer(layer);
			}
		}
	}

	/**
	 * Looks up the resource id for a layer's part set index and fetches that resource from the
	 * resource manager singleton.
	 */
	public PartSet getPartset(int partsetId) {
		int resId = this.partsetsId[partsetId];

		return (PartSet) AbstractResourceManager.getInstance()
				.getResource(resId);
	}

	public int getFramesCount() {
		return frames.length;
	}

	public Frame getFrame(int frameNum) {
		return frames[frameNum];
	}

	public int getBoundX() {
		return boundX;
	}

	public int getBoundY() {
		return boundY;
	}

	public int getBoundWidth() {
		return boundWidth;
	}

	public int getBoundHeight() {
		return boundHeight;
	}
}
