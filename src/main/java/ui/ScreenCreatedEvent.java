/*
 * Event carrying the id of the menu screen whose forward animation has just started.
 */
package ui;

import com.alvazo.mgame.core.Event;

public class ScreenCreatedEvent extends Event
{
	private String screenId;

	public ScreenCreatedEvent(String screenId)
	{
		this.screenId = screenId;
	}

	public String getScreenId()
	{
		return screenId;
	}
}
