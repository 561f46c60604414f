/*
 * Carries one public boolean, isDragEvent, which the constructor sets.
 */
package com.brarelia.newsappcommon.busevents;

public class ActionBarEvent {
	public boolean isDragEvent;

	public ActionBarEvent(boolean isDragEvent) {
		this.isDragEvent = isDragEvent;
	}
}
