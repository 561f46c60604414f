/*
 * Carries a NewsItemSwatch section and a doNotTrack flag that defaults to false.
 */
package com.brarelia.newsappcommon.busevents;

import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

public class SectionChangeEvent {
	public NewsItemSwatch newSection;
	public boolean doNotTrack = false;
}
