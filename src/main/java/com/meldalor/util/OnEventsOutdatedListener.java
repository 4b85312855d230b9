/*
 * Callback handed a list of Error.Change items to update events with.
 */
package com.meldalor.util;

import com.meldalor.model.Error.Change;

import java.util.List;

public interface OnEventsOutdatedListener {
	
	void updateEvents(List<Change> changes);
}
