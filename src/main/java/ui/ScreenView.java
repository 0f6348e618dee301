/*
 * Base for full-screen views: it sizes itself to the app, subscribes to key and pointer input, and
 * draws whatever view startScreen last set. Pointer events reach handlePointerEvent only while the
 * app's current screen view is this one.
 */
package ui;

import app.SpinitApp;

import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.PointerEvent;
import com.alvazo.mgame.ui.View;

import javax.microedition.lcdui.Graphics;

public class ScreenView extends View
{
	private View view;
	
	public ScreenView()
	{
		SpinitApp app = SpinitApp.getInstance();
		setSize(app.getWidth(), app.getHeight());
		app.subscribeKey(this);
		app.subscribePointer(this);
	}
	
	public void kill()
	{
		super.kill();
		unsubscribeFromAll();
	}
		
	public boolean handleEvent(Event e)
	{
		// Other screen views stay subscribed too, so this check keeps them from reacting to taps.
		if (e instanceof PointerEvent && SpinitApp.getInstance().getScreenView() == this) {
			return handlePointerEvent((PointerEvent)e);
		}
		else {
			return super.handleEvent(e);
		}
	}

	protected boolean handlePointerEvent(PointerEvent e)
	{
		return false;
	}

	public void draw(Graphics g)
	{
		if (view != null) {
			view.draw(g);
		}
	}
	
	public void startScreen(View newScreen)
	{
		assert (newScreen != null);
		view = newScreen;
	}
}
