/*
 * Carries a news item id and a showProgress flag, which default to zero and false.
 */
package com.brarelia.newsappcommon.busevents;

public class TileChangeEvent {

	public int newsItemId;
	public boolean showProgress;
}
