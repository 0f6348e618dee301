/*
 * Two-state toggle button drawn from four image resources, chosen by the on/off state and by
 * whether a press is in progress. A pointer press highlights it. The release clears the highlight,
 * flips the state between 0 (off) and 1 (on) and posts a SwitchButtonPressedEvent carrying the
 * button. Without image ids, draw paints nothing.
 */
package app;

import com.alvazo.j2me.ImageEx;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.PointerEvent;

import javax.microedition.lcdui.Graphics;

public class SwitchButton extends AppObject {

	private int x;
	private int y;
	
	private int width;
	private int height;
	
	/**
	 * 0 is off and 1 is on; the button starts off.
	 */
	private int state = 0;
	
	/* off, on, off h, on h */
	private int off;
	private int on;
	private int offHighlighted;
	private int onHighlighted;
	private boolean hasImageIds;
	
	private boolean isHighlighted = false;
	
	public SwitchButton(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public SwitchButton(int x, int y, int width, int height, int on, int off, int onHighlighted, int offHighlighted) {
		this(x, y, width, height);
		// Argument order here is on, off, onHighlighted, offHighlighted, the same order
		// setImageIds takes.
		setImageIds(on, off, onHighlighted, offHighlighted);
	}
	

	public void setImageIds(int on, int off, int onHighlighted, int offHighlighted) {
		hasImageIds = true;
		this.on = on;
		this.off = off;
		this.onHighlighted = onHighlighted;
		this.offHighlighted = offHighlighted;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
    public void draw(Graphics g) {
    	// A highlighted button in state 1 draws onHighlighted; an idle button in state 0 draws
    	// off.
    	if (hasImageIds) {
        	int resId;
			if (!isHighlighted) {
				if (state == 0) {
					resId = off;
				}
				else {
					resId = on;
				}
			} else {
				if (state == 0) {
					resId = offHighlighted;
				}
				else {
					resId = onHighlighted;
				}
				
			}
			ImageEx img = AppResourceManager.getInstance().getImage(resId);
			img.draw(g, x, y);
    	}
		
    }
    
    public boolean handleEvent(Event event) {
    	// No position test is made here, so every press or release that reaches this handler acts
    	// on the button.
    	if (event instanceof PointerEvent) {
    		PointerEvent e = (PointerEvent) event;
    		if (e.getType() == PointerEvent.PRESSED) {
    			isHighlighted = true;
    			return true;
    		}
    		if (e.getType() == PointerEvent.RELEASED) {
    			isHighlighted = false;
    			state = state == 0 ? 1 : 0;
    			postEvent(new SwitchButtonPressedEvent(this));
    			return true;
    		}
    	}
    	return false;
    }
	
}
