/*
 * A phone video control view that keeps an ordered playlist of video items, with a parallel list
 * of ad items, and drives an embedded player fragment through it. Building the view inflates its
 * layout, looks up the fragment, then wires the fragment's completion, next, previous, share and
 * save callbacks. Completion and the next and previous buttons move the shared index and reload
 * through playFromPosition. The playlist comes either from setClips or, lazily, from the model's
 * videos on the first getCurrentVideo call.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.NBCActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.fragments.VideoPlayerFragment;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoPlayerControlPhone extends RelativeLayout implements VideoPlayerControl {

	/**
	 * Returned by getPosition when no clip has the given id.
	 */
	private static final int NO_POSITION = -1;
	private CopyOnWriteArrayList<VideoNewsItem> clipStream;
	/**
	 * Parallel to clipStream: entry i holds the ad for clip i, or null. Both lists must change
	 * together so one index reads matching entries.
	 */
	private CopyOnWriteArrayList<NewsItem> adClipStream;
	/**
	 * Can hold -1 or the list size, because playFromPosition stores it before checking bounds, so
	 * every read checks bounds first.
	 */
	private int clipStreamPosition = 0;
	private VideoPlayerFragment player;

	public VideoPlayerControlPhone(Context context) {
		super(context);
		init(context);
	}

	public VideoPlayerControlPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoPlayerControlPhone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.videoplayer_control_phone, this);
		findViews();
		// Must run after findViews, because setupPlayer dereferences player straight away.
		setupPlayer();
	}

	private void findViews() {
		// Expects the context to be an NBCActivity whose fragment manager already holds
		// R.id.videoPlayer.
		player = (VideoPlayerFragment) ((NBCActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.videoPlayer);
	}

	@Override
	public boolean pauseVideo() {
		if (player != null) {
			player.getVideoView().pause();
		}
		return false;
	}

	private void setupPlayer() {
		final Model model = new Model();

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoPlayerHelper.resetMediaPlayer(mp, player.getVideoView().getHolder());
				// Ends of pre-roll ads are not tracked as video completions, but they still
				// advance the playlist below.
				if (!player.getVideoView().isPlayingPreRoll())
					EventTracker.trackEventVideoComplete(getCurrentVideo());
				// Past the last clip nothing loads. For example, with 5 clips at index 4 the index
				// becomes 5 and playback stops.
				playFromPosition(clipStreamPosition + 1);
			}
		});

		player.setPreviousNextListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playFromPosition(clipStreamPosition + 1);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From index 0 this stores -1, so nothing loads and getCurrentVideo returns null.
				playFromPosition(clipStreamPosition - 1);
			}
		});

		player.setShareListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareVideo();
			}
		});

		// clipStream is still null during construction, so this call builds the playlist from
		// model.getVideos(20) and loads the first clip without autoplay.
		VideoNewsItem currentVideo = getCurrentVideo();
		if (currentVideo != null) {
			// save setup
			boolean isSaved = model.getFavourites().isFavourite(currentVideo.getId());
			// Bound once to the video current at setup. The handler reads the id from the button's
			// tag.
			player.setSaveListener(isSaved, currentVideo.getId(), new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked)
						model.getFavourites().addFavorite((Integer) buttonView.getTag());
					else
						model.getFavourites().removeFavorite((Integer) buttonView.getTag());
				}
			});
		}
	}

	@Override
	public void setClips(ArrayList<VideoNewsItem> clips, int startPos, boolean autoPlay) {

		// Replaces any lazily built stream and resets every ad to null. An out-of-range startPos
		// keeps the old index and loads nothing.
		clipStream = new CopyOnWriteArrayList<VideoNewsItem>(clips);
		adClipStream = new CopyOnWriteArrayList<NewsItem>();
		for (int i = 0; i < clipStream.size(); i++) {
			adClipStream.add(null);
		}
		if (startPos > -1 && startPos < clipStream.size()) {
			clipStreamPosition = startPos;
			player.loadVideo(clipStream.get(clipStreamPosition), autoPlay, adClipStream.get(clipStreamPosition));
		}
	}

	public void playCurrent() {
		playFromPosition(clipStreamPosition);
	}

	@Override
	public void playFromPosition(final int position) {
		clipStreamPosition = position;
		if (clipStreamPosition < clipStream.size() && clipStreamPosition > -1) {
			player.loadVideo(clipStream.get(position), true, adClipStream.get(position));
		}
	}

	@Override
	public void enqueueVideo(VideoNewsItem clip, NewsItem adNewsItem) {

	}

	@Override
	public void playVideo(VideoNewsItem video, NewsItem adNewsItem) {

		// Linear scan, so duplicate ids resolve to the first match.
		int position = getPosition(video.getId());
		if (position < 0) {
			// not in the stream yet: insert it at the front
			clipStreamPosition = 0;
			// Inserting at the front shifts every existing clip up by one. The ad goes in at the
			// same index to keep both lists aligned.
			clipStream.add(clipStreamPosition, video);
			adClipStream.add(clipStreamPosition, adNewsItem);
		} else {
			clipStreamPosition = position;
			// already in the stream: only replace its ad
			adClipStream.set(clipStreamPosition, adNewsItem);
		}
		playFromPosition(clipStreamPosition);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public VideoNewsItem getCurrentVideo() {

		if (clipStream == null) {
			// The lazy build runs only while no playlist exists yet.
			clipStream = new CopyOnWriteArrayList<VideoNewsItem>(new Model().getVideos(20));
			adClipStream = new CopyOnWriteArrayList<NewsItem>();
			for (int i = 0; i < clipStream.size(); i++) {
				adClipStream.add(null);
			}

			if (clipStreamPosition < clipStream.size() && clipStreamPosition > -1) {
				player.loadVideo(clipStream.get(clipStreamPosition), false, adClipStream.get(clipStreamPosition));
			}
		}

		return (clipStreamPosition < clipStream.size() && clipStreamPosition > -1) ? clipStream.get(clipStreamPosition) : null;
	}

	public void notifyLoadStart() {
		player.notifyLoadStart();
	}

	@Override
	public void refreshVideos() {

	}

	@Override
	public int getCurrentPosition() {
		return clipStreamPosition;
	}

	@Override
	public View getCurrentVideoView() {
		return null;
	}

	private void shareVideo() {
		// Shares whatever video is at the current index when the button is clicked.
		SharePopup popup = new SharePopup(this, new NewsItemSwatch(getCurrentVideo()));
		popup.onCreate();
		popup.showAtLocation(this, Gravity.CENTER, 0, 0);
	}

	private int getPosition(int id) {

		int res = NO_POSITION;

		for (int i = 0; i < clipStream.size(); i++) {
			VideoNewsItem temp = clipStream.get(i);
			// Null entries are skipped rather than compared.
			if (temp != null && temp.getId() == id) {
				res = i;
				break;
			}
		}

		return res;
	}

	public VideoPlayerFragment getPlayer() {
		return player;
	}
}
