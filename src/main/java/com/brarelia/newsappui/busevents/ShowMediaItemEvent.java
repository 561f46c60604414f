package com.brarelia.newsappui.busevents;

/**
 * Asks the main activity to show a media item (image, video or slideshow) of a story.
 */
public class ShowMediaItemEvent {
	public final String host;
	public final String url;

	/**
	 * @param host id of the story that holds the media item
	 * @param url id of the media item
	 */
	public ShowMediaItemEvent(String host, String url) {
		this.host = host;
		this.url = url;
	}
}
