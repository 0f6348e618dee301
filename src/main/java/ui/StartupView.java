/*
 * Paints the startup screens on white: with startupState 2, three images centred at fixed y
 * offsets; otherwise one image centred at the top.
 */
package ui;

import app.AppResourceManager;

import com.alvazo.j2me.ImageEx;

import javax.microedition.lcdui.Graphics;

import resources.Res;

public class StartupView extends ScreenView {

	/**
	 * Read on each draw: 2 selects the three-image layout, and any other value, including the
	 * default 0, the single image.
	 */
	public int startupState;

	public StartupView() {

	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);

		if (startupState == 2) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			ImageEx image = AppResourceManager.getInstance().getImage(Res.IMG_POK_LOGO);
			image.draw(g, getWidth() / 2, 76, Graphics.TOP | Graphics.HCENTER);

			image = AppResourceManager.getInstance().getImage(Res.IMG_LOADING_TEXT);
			image.draw(g, getWidth() / 2, 23, Graphics.TOP | Graphics.HCENTER);

			image = AppResourceManager.getInstance().getImage(Res.IMG_AD_TEXT);
			image.draw(g, getWidth() / 2, 263, Graphics.TOP | Graphics.HCENTER);
		}
		else {
			g
					.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			ImageEx loading = AppResourceManager.getInstance().getImage(Res.IMG_JOY);
			loading.draw(g, getWidth() / 2, 0, Graphics.TOP
					| Graphics.HCENTER);

		}
	}
}
