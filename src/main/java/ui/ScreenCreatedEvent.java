package ui;

import com.alvazo.mgame.core.Event;

/**
 * Posted by MenuView once a screen's level is set and its animation has started.
 */
public class ScreenCreatedEvent extends Event
{
	private String stringId;

	public ScreenCreatedEvent(String stringId)
	{
		this.stringId = stringId;
	}

	public String getScreenId()
	{
		return stringId;
	}
}
