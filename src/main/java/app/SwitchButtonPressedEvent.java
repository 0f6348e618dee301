/*
 * Event carrying the toggled SwitchButton as its data; getSource casts it back.
 */
package app;

import com.alvazo.mgame.core.Event;

public class SwitchButtonPressedEvent extends Event {

	public SwitchButtonPressedEvent(SwitchButton data) {
		setData(data);
	}

	public SwitchButton getSource() {
		return (SwitchButton) getData();
	}
	
}
