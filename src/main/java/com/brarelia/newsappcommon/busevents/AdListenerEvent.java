/*
 * Carries one public boolean, show, which the constructor sets and callers may reassign.
 */
package com.brarelia.newsappcommon.busevents;

public class AdListenerEvent {
	public boolean show;

	public AdListenerEvent(boolean show) {
		this.show = show;
	}
}
