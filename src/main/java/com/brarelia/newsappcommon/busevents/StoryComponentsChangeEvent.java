/*
 * Carries a news item id and an int visibility, both public and zero until assigned.
 */
package com.brarelia.newsappcommon.busevents;

public class StoryComponentsChangeEvent {

	public int newsItemId;
	public int visibility;

}
