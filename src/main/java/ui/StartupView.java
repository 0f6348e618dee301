package ui;

import app.AppResourceManager;

import com.alvazo.j2me.ImageEx;

import javax.microedition.lcdui.Graphics;

public class StartupView extends ScreenView {

	public int startupState;

	public StartupView() {

	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);

		// State 2 draws three images on white at fixed y offsets, centered horizontally. Any other
		// state, including the initial 0, shows only one image at the top.
		if (startupState == 2) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			ImageEx image = AppResourceManager.getInstance().getImage(256);
			image.draw(g, getWidth() / 2, 76, Graphics.TOP | Graphics.HCENTER);

			image = AppResourceManager.getInstance().getImage(258);
			image.draw(g, getWidth() / 2, 23, Graphics.TOP | Graphics.HCENTER);

			image = AppResourceManager.getInstance().getImage(257);
			image.draw(g, getWidth() / 2, 263, Graphics.TOP | Graphics.HCENTER);
		}
		else {
			g
					.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			ImageEx loading = AppResourceManager.getInstance().getImage(260);
			loading.draw(g, getWidth() / 2, 0, Graphics.TOP
					| Graphics.HCENTER);

		}
	}
}
