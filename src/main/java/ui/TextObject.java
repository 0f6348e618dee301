/*
 * Draws a string that fades in over 500 ms from its creation, then draws at the graphics' current
 * alpha.
 */
package ui;

import com.alvazo.j2me.FontEx;

import javax.microedition.lcdui.Graphics;

public class TextObject
{
	private static final int ANIMATION_DURATION = 500;
	private int x;
	private int y;
	private String text;
	private FontEx font;
	private int align;
	private long startTime;
	
	public TextObject(String text, FontEx font, int align)
	{
		this.text = text;
		this.font = font;
		this.align = align;
		this.startTime = System.currentTimeMillis();
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void draw(Graphics gr)
	{
		// -1 means no alpha was changed. Alpha rises linearly, so 250 ms gives 250*255/500 = 127.
		int prevAlpha = -1;
		int time = (int)(System.currentTimeMillis() - startTime);
		if (time < ANIMATION_DURATION) {
			prevAlpha = gr.getAlpha();
			gr.setAlpha((time * 255) / ANIMATION_DURATION);
		}
		
		font.drawString(gr, text, x, y, align);

		if (prevAlpha != -1) {
			gr.setAlpha(prevAlpha);
		}
	}
}
