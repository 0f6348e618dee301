/*
 * Plays an Animation by keeping a current frame index and accumulated time, stepping through an
 * inclusive [startFrame, endFrame] range forward or backward, once or looping. update adds elapsed
 * time, and draw renders the current frame's layers whose mask shares a bit with the tags enabled
 * for that layer's category, applying a player-wide flip transform. Tags are kept per category and
 * are reset to -1 (all bits set) by setAnimation when resetParams is true. An animation must be
 * set before draw, start or getFramesCount is called.
 */
package com.alvazo.mgame.anim;

import com.alvazo.j2me.ImageEx;

import javax.microedition.lcdui.Graphics;

public class AnimationPlayer {
	private Animation animation;
	/**
	 * Holds one enabled-tag bit set per layer category, indexed by AnimLayer.getCategory; its
	 * length must exceed every category that drawn layers use.
	 */
	private int tags[];
	private int frame, frameTime;
	private boolean started, repeated, inverted;
	private int transform;
	private int startFrame, endFrame;

	public AnimationPlayer(int categoriesCount) {
		tags = new int[categoriesCount];
		setAnimation(null);
	}

	public void setAnimation(Animation animation) {
		setAnimation(animation, true);
	}

	/**
	 * Установить кадр
	 * 
	 * @param frame
	 */
	public void setFrame(int frame) {
		// The frame is not checked against the range or the animation here; an invalid index fails
		// later in draw or update.
		this.frame = frame;
	}

	/**
	 * Resets playback to frame 0 with no accumulated time. The range is set to the whole animation
	 * only for a non-null animation. With resetParams false, the tags, flags and transform
	 * survive, so a started player keeps playing the new animation.
	 */
	public void setAnimation(Animation animation, boolean resetParams) {
		this.animation = animation;
		frameTime = 0;
		frame = 0;
		if (animation != null) {
			startFrame = 0;
			endFrame = animation.getFramesCount() - 1;
		}
		if (resetParams) {
			for (int i = 0; i < tags.length; i++) {
				tags[i] = -1;
			}
			started = false;
			repeated = false;
			inverted = false;
			transform = 0;
		}
	}

	public Animation getAnimation() {
		return animation;
	}

	public void draw(Graphics g, int x, int y) {
		assert (animation != null);
		Frame frame = animation.getFrame(this.frame);
		for (int i = 0; i < frame.getLayersCount(); i++) {
			AnimLayer layer = frame.getLayer(i);
			// A layer is skipped unless its tags overlap its category's enabled tags: -1 enables
			// everything and 0 hides the whole category.
			if ((tags[layer.getCategory()] & layer.getTags()) == 0) {
				continue;
			}
			if (layer.isMarker()) {
				continue;
			}
			int partId = layer.getId();
			int layerTransform = layer.getTransform();
			PartSet ps = animation.getPartset(layer.getPartsetId());

			int layerX;
			// A horizontal flip mirrors the offset around x and subtracts the part width, so the
			// right edge lands where the left edge was. For example, x=50, layer x 10 and width 20
			// give 20.
			if ((transform & ImageEx.TRANS_FLIPH) != 0) {
				layerX = x - layer.getX() - ps.getPartWidth(partId);
			} else {
				layerX = x + layer.getX();
			}
			int layerY;
			if ((transform & ImageEx.TRANS_FLIPV) != 0) {
				layerY = y - layer.getY() - ps.getPartHeight(partId);
			} else {
				layerY = y + layer.getY();
			}
			int prevAlpha = g.getAlpha();
			// The layer alpha runs from 0 to 100 (opaque) and scales the current alpha.
			g.setAlpha(prevAlpha * layer.getAlpha() / 100);
			// The transforms are combined by XOR, so a flag set in both is cleared.
			ps.draw(g, layerX, layerY, partId, transform ^ layerTransform);
			g.setAlpha(prevAlpha);
		}
	}

	/**
	 * A frame advances only once frameTime exceeds its delay, and the remainder is kept. With
	 * delay 100 and steps of 60, the frame changes on the second call with 20 carried over.
	 * However long the step, at most one frame is advanced per call.
	 */
	public void update(int step) {
		if (started && animation != null) {
			frameTime += step;
			int frameDelay = animation.getFrame(frame).getDelay();
			if (frameTime > frameDelay) {
				frameTime -= frameDelay;
				if (!inverted) {
					frame++;
					if (frame > endFrame) {
						if (repeated) {
							frame = startFrame;
						} else {
							// Without repeat, playback stops on the last frame of the range and
							// stays there.
							frame = endFrame;
							stop();
						}
					}
				} else {
					frame--;
					if (frame < startFrame) {
						if (repeated) {
							frame = endFrame;
						} else {
							frame = startFrame;
							stop();
						}
					}
				}
			}
		}
	}

	public int getFramesCount() {
		return animation.getFramesCount();
    }

	public void start() {
		start(false, false);
	}

	/**
	 * A reversed range is swapped and played backwards, so (8, 3) plays frames 8 down to 3 once.
	 */
	public void start(int startFrame, int endFrame) {
		if (startFrame <= endFrame) {
			start(false, false, startFrame, endFrame);
		} else {
			start(false, true, endFrame, startFrame);
		}
	}

	public void start(boolean repeated, boolean inverted, int startFrame,
			int endFrame) {
		if (animation != null) {
			// Both bounds are clamped to valid frame indices, and the playhead starts at the end
			// that matches the direction.
			this.startFrame = Math.max(0, Math.min(getFramesCount() - 1, startFrame));
			this.endFrame = Math.max(0, Math.min(getFramesCount() - 1, endFrame));
			started = true;
			this.repeated = repeated;
			this.inverted = inverted;
			if (inverted) {
				frame = this.endFrame;
			} else {
				frame = this.startFrame;
			}
			frameTime = 0;
		} else {
			assert (false);
		}
	}

	public void start(boolean repeated, boolean inverted) {
		start(repeated, inverted, 0, getFramesCount() - 1);
	}

	public void start(boolean repeated, boolean inverted, int frame) {
		start(repeated, inverted, frame, getFramesCount() - 1);
	}

	/**
	 * Only clears started; the frame and time are kept, so draw still shows the frame that was
	 * reached.
	 */
	public void stop() {
		if (animation != null) {
			started = false;
		} else {
			assert (false);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void setTags(int category, int tags) {
		this.tags[category] = tags;
	}

	/**
	 * Copies the values into the player's own array; getTags() returns that array itself, so
	 * writes to the returned array change the player's tags.
	 */
	public void setTags(int[] tags) {
		assert (tags.length == this.tags.length);
		for (int i = 0; i < tags.length; i++) {
			this.tags[i] = tags[i];
		}
	}

	public int getTags(int category) {
		return tags[category];
	}

	public int[] getTags() {
		return tags;
	}

	public int getFrame() {
		return frame;
	}

    public int getTransform() {
        return transform;
    }
	
}
