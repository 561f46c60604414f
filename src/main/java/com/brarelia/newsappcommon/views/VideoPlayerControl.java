/*
 * Declares what a video player host exposes: playing or queuing a clip with its news item, loading
 * a clip list with optional autoplay, reading and seeking the position, and forwarding pause,
 * resume and destroy.
 */
package com.brarelia.newsappcommon.views;

import android.view.View;

import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;

import java.util.ArrayList;

public interface VideoPlayerControl {

	public void playVideo(VideoNewsItem video, NewsItem item);
	public void enqueueVideo(VideoNewsItem video, NewsItem item);
	public void setClips(ArrayList<VideoNewsItem> clips, int clipId, boolean autoPlay);
	
	public VideoNewsItem getCurrentVideo();
	public View getCurrentVideoView();
	public boolean pauseVideo();
	public void refreshVideos();
	public int getCurrentPosition();
	public void playFromPosition(int position);
	public void onPause();
	public void onResume();
	public void onDestroy();
}
