package com.alvazo.mgame.res;

import com.alvazo.mgame.core.Event;

/**
 * Event signals that package is loaded and ready to use
 */
public class PackLoadedEvent extends Event {

}
