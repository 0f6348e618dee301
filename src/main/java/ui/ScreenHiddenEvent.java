/*
 * Event sent when a menu screen's backwards animation ends, carrying the screen id and the action
 * passed to hideScreenAndReport.
 */
package ui;

import com.alvazo.mgame.core.Event;

public class ScreenHiddenEvent extends Event
{
	private int reportedAction;
	private String screenId;

	public ScreenHiddenEvent(int reportedAction, String screenId)
	{
		this.reportedAction = reportedAction;
		this.screenId = screenId;
	}

	public int getReportedAction()
	{
		return reportedAction;
	}

	public String getScreenId()
	{
		return screenId;
	}
}
