/*
 * Draws one or more lines of text in a font looked up by id, wrapped to the box width by setText.
 * The box height follows the wrapped lines. draw places the lines by the align flags and scales
 * the graphics alpha by the box's own alpha.
 */
package ui;

import app.AppResourceManager;

import com.alvazo.j2me.FontEx;
import com.alvazo.mgame.ui.View;

import javax.microedition.lcdui.Graphics;

public class TextBox extends View
{
	private String[] text;
	private int fontId;
	private int stringDistance = 0;
	private int align = Graphics.TOP | Graphics.HCENTER;
	private int alpha = 255;
	
	/**
	 * Fixed width for wrapping, and one line high until setText.
	 */
	public TextBox(int maxWidth, int fontId) 
	{
		this.text = new String[]{""};
		this.fontId = fontId;
		setSize(maxWidth, getFont().getFontHeight());
	}

	public TextBox(String string, int fontId) 
	{
		text = new String[]{string};
		this.fontId = fontId;
		setSize(getFont().getStringWidth(string), getFont().getFontHeight());
	}
	
	public void setFontId(int fontId)
	{
		this.fontId = fontId;
	}
	
	public int getFontId()
	{
		return fontId;
	}
	
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}
	
	public void setAlign(int align)
	{
		this.align = align;
	}
	
	/**
	 * Height is the line count times (font height plus distance), less one distance when there are
	 * two or more lines. For example, 3 lines with height 10 and distance 2 give 36 - 2 = 34.
	 * setDistance does not resize, so call it before setText.
	 */
	public void setText(String string)
	{
		this.text = getFont().wrapString(string, getWidth());
		int height = text.length * (getFont().getFontHeight() + stringDistance);
		if (text.length >= 2) 
			height -= stringDistance;
		setSize(getWidth(), height);
	}	
	
	public void setDistance(int distance)
	{
		stringDistance = distance;
	}

	public void draw(Graphics g)
	{
		FontEx fnt = getFont();
		int x = 0;
		int y = 0;
		int drawAlign = 0;
		
		if ((align & Graphics.LEFT) != 0) {
			x = 0;
			drawAlign = Graphics.LEFT;
		}		
		else if ((align & Graphics.HCENTER) != 0) {
			x = getWidth() / 2;
			drawAlign = Graphics.HCENTER;
		}
		else if ((align & Graphics.RIGHT) != 0) {
			x = getWidth() - 1;
			drawAlign = Graphics.RIGHT;
		}
		
		int textHeight = ((fnt.getFontHeight() + stringDistance) * text.length);
		if ((align & Graphics.TOP) != 0) {
			y = 0;
		} else if ((align & Graphics.VCENTER) != 0) {
			y = (getHeight() - textHeight) / 2;
		} else if ((align & Graphics.BOTTOM) != 0) {
			y = getHeight() - textHeight;
		}

		int prevAlpha = g.getAlpha();
		if (alpha != 255) {
			// Multiplies into the current alpha: 128 over 255 gives 128, and 128 over 128 gives
			// 64. The previous alpha is restored after drawing.
			g.setAlpha(alpha * prevAlpha / 255);
		}
		
		for (int i = 0; i < text.length; i++) {
			fnt.drawString(g, text[i], x, y, drawAlign);
			y += fnt.getFontHeight() + stringDistance;
		}

		if (alpha != 255) {
			g.setAlpha(prevAlpha);
		}

		super.draw(g);
	}
	
	private FontEx getFont()
	{
		return AppResourceManager.getInstance().getFont(fontId);
	}
}
