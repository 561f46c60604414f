/*
 * Downloads the feed index and each section feed over HTTP (or from bundled assets), parses them
 * with Gson's streaming reader, and stores the items through the shared DatabaseWriter while
 * seeding the Model caches. execute works in a fixed order: it checks connectivity, fills etags
 * from the etag feed, rebuilds feedsMeta from the database plus a fixed top entry, refreshes
 * feedsMeta from the top index, and then posts the section downloads on a Handler spaced
 * RETRIEVAL_WAITTIME apart, followed by a final task. Each section download stores new or changed
 * items (judged by checksum) and relinks unchanged ones. Items that dropped out of the feed are
 * deleted, or moved to an orphan section when they are favourites or recent history. Progress goes
 * out as MODEL_DATA_CHANGE broadcasts through the service given to execute; feedsMeta,
 * databaseWriter, feedOrder and isExecuting are static and shared by all instances.
 */
package com.brarelia.newsappcommon.model;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.model.adapters.NewsItemDeserializer;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.MediaNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemTag;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.SectionNewsItem;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.sql.DatabaseWriter;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.widget.BronzeWidgetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

public class ModelLoader {
	
	/**
	 * Log tag used by every Log.d call in this class.
	 */
	private static final String DEBUG = "DEBUG";
	
	/**
	 * Delay step in milliseconds. Download slot n is posted at n*5000 ms and the final task at
	 * count*5000 ms. Example: three feeds give slots 0 ms (the first is posted immediately), 10000
	 * ms and 15000 ms, and the final task runs at 20000 ms, one step after the last download.
	 */
	private static final int RETRIEVAL_WAITTIME = 5000;
	
	/**
	 * Id of the top index feed. createFeedsMeta always inserts a FeedMeta with this id, and
	 * deleteOldFeeds and retrieveAndParseFeeds skip id 1 by literal, so the index itself is never
	 * deleted or downloaded as a section.
	 */
	public static final int TOP_INDEX_ID = 1;
	public static final int APP_CONFIG_ID = 2;
	
	private static final String TOP_STORYLINES = "TOP STORYLINES";				// playlistType for storyline "special" collections.

	private static final String SECTION = "Section";
	private static final String PLAYLIST = "Playlist";

	/**
	 * ETag is read from responses by updateEtag; If-None-Match is set on requests by addHeaders to
	 * make them conditional.
	 */
	private static final String E_TAG = "ETag";
	private static final String IF_NONE_MATCH = "If-None-Match";
	
	/**
	 * Only a 200 response has its body handed to the processor; any other status leaves the stream
	 * null, so the processor is not called and null is returned.
	 */
	private static final int HTTP_SUCCESS = 200;
	private static final int HTTP_NOT_MODIFIED = 304;
	
	/**
	 * Static, so it is shared by all instances. notifyLoadBegin sets it only after its broadcast
	 * succeeds, notifyLastLoadComplete clears it, and isExecuting() reports it.
	 */
	private static boolean isExecuting = false;								// boolean for loader being in progress.
	
	/**
	 * Static list shared with getFeedMetas and getFeedMeta. Its copy-on-write iteration lets
	 * deleteOldFeeds and retrieveAndParseFeeds remove entries without disturbing iterators already
	 * in use.
	 */
	private static CopyOnWriteArrayList<FeedMeta> feedsMeta = new CopyOnWriteArrayList<FeedMeta>();	// list of sections.
	private static DatabaseWriter databaseWriter = new DatabaseWriter();											// database writer instance.
	
	/**
	 * Position handed to each parsed feed entry. parseFeedList resets it to 0 and parseFeedEntry
	 * increments it, so entries get 0, 1, 2… in index order.
	 */
	private static int feedOrder = 0;
	
    /**
     * Taken from execute's first parameter. Every notify method and stopSelf go through it, so
     * broadcasts work only after execute has set it.
     */
    private Service service;												// loader service instance
    /**
     * Each NewsItem entry in a section feed is built through NewsItemDeserializer.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(NewsItem.class, new NewsItemDeserializer()).create();
                                                                            // gson serializer/deserializer instance
	private Hashtable<Integer, String> etags = new Hashtable<Integer, String>();
																			// hashtable for storing etag data to be checked for overwriting.
																			// hashtable for storing checksum data to be checked for overwriting.
	private SparseArray<Long> newsItemChecksums = new SparseArray<Long>();
	
	/**
	 * Set by storeNewNewsItem and cleared once notifyNewItems has fired. It therefore signals at
	 * most once per storeNewNewsItems call that actually stored something.
	 */
	private Boolean newItems = false;										// flag to control whether new items notification needs to be dispatched
	
	private Model model = new Model();										// model instance for interaction in common and app specific ways.
	
	/**
	 * Reset to true in retrieveAndParseFeeds. The first scheduleDownLoad call consumes it, so only
	 * that download runs immediately and sends the first-load notice and image prefetch.
	 */
	boolean isFirstSection = true;
	
	/**
	 * From execute's second parameter. When true, retrieveAndParseFeeds downloads only the feed
	 * whose originalId is "latest".
	 */
	private boolean inBackground = false;
	
	/**
	 * Loads data starting with the sections feeds which house the NewsItems.
	 */
	public void execute(Object ...params) {
		
		GlobalVals.showLowMemory = true;
		
		// params[0] must be a Service and params[1] a non-null Boolean; anything else throws
		// before any loading starts.
		service	=  (Service) params[0];
    	inBackground = (Boolean) params[1];
    	Log.d(DEBUG, "in background "+inBackground);
    	
    	// no loading let's make sure we're connected first!
    	ConnectivityManager connectivity = (ConnectivityManager)NBCApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
	    // With no active or connected network, it sends both completion broadcasts and stops the
	    // service without touching feeds or the database.
	    if (null == netInfo || !netInfo.isConnected()) {
	    	broadcastLoadCompletion();
	    	return;
	    }
		
		notifyLoadBegin();
		
		// retreive the etags first.
		retreiveFeedEtags();
		
		// next create the feeds meta data structure which contains the section tree (one level presently).
		createFeedsMeta();
		
		// next load the feeds metadata from remote and persist locally.
		loadAndSaveFeedsMeta();
		
		// download the feeds.
		if ( retrieveAndParseFeeds() == 0) { // no work was scheduled, discharge the final tasks
			completeFinalTasks();
			notifyPriorityOneLoadComplete();
		}
	}
	
	/**
	 * Starts the delayed orphan cleanup thread, persists the current feedsMeta, then sends the
	 * completion broadcasts and stops the service. It is called either directly from execute or
	 * from the final Handler task.
	 */
	private void completeFinalTasks() {
    	cleanupOrphanedNewsItems();
    	databaseWriter.replaceFeedMetas(feedsMeta);
    	broadcastLoadCompletion();
	}

	/**
	 * Sends change types 7 and 1 in that order, then stops the service. notifyLastLoadComplete
	 * also clears isExecuting and updates the model's last-updated date.
	 */
	private void broadcastLoadCompletion() {
		notifyPriorityOneLoadComplete();
		notifyLastLoadComplete();
		service.stopSelf();		
	}
	
	/**
	 * Loads the feeds meta data from remote and then persist it to the database.
	 */
	public void loadAndSaveFeedsMeta() {
		// Finds the id-1 entry that createFeedsMeta guarantees during execute; parseFeedList then
		// rebuilds feedsMeta from that index's "entries".
		FeedMeta feedmeta = null;

		Iterator<FeedMeta> itr = feedsMeta.iterator();
		while(itr.hasNext()) {
			FeedMeta meta = itr.next();
			if ( meta.id == TOP_INDEX_ID ) {
				feedmeta = meta;
				break;
			}
		}
		
		processJSONData( feedmeta, new JsonDataProcessor<Void>() {
			public Void processJson(JsonReader jsonReader) throws IOException {
				if ( jsonReader != null ) {
					parseFeedList( jsonReader );
				}
				return null;
			}
		});
	}
	
	/**
	 * Retrieves etags for fast feed data check
	 */
	public void retreiveFeedEtags() {
		FeedMeta feedmeta = null;

		// This FeedMeta carries only the etag feed URL. processJSONData sends its etag, if any, as
		// If-None-Match and stores the new one after a successful parse.
		feedmeta = new FeedMeta( NBCApplication.getInstance().getAppVals().getUrlFeedsEtags() );
		
		processJSONData( feedmeta, new JsonDataProcessor<Void>() {
			public Void processJson(JsonReader jsonReader) throws IOException {
				if ( jsonReader != null ) {
					try {
						// etags is cleared only once a 200 body has arrived, so a failed or
						// non-200 request keeps the previous table. A parse error partway through
						// is swallowed and leaves a partial table.
						etags.clear();
						parseRetreivedEtags( jsonReader );
					} catch ( Exception e ) {};
				}
				return null;
			}
			
			// retrieve etags from the etags feed
			private void parseRetreivedEtags( JsonReader json ) throws IOException {
				// Reads a positional layout without checking member names: an object whose first
				// member is a string (skipped) and whose second is an array of objects with
				// exactly two string members, id then etag. Reordered or extra members throw, and
				// the exception is caught above. Entries with an empty id are skipped.
				json.beginObject();
				json.nextName();
				json.nextString();
				json.nextName();
				json.beginArray();
				while(json.hasNext()) {
					json.beginObject();
					json.nextName();
					String id = json.nextString();
					json.nextName();
					String etag = json.nextString();	
					json.endObject();
					if ( !TextUtils.isEmpty(id)) {
						etags.put(DataHelpers.toNewsItemId(id), etag);
					}
				}
				json.endArray();
				json.endObject();
			}
		});
	}
	
	/**
	 * Creates initial feed meta data
	 */
	private boolean createFeedsMeta() {
		// The list is rebuilt from the database on each run, so saved order and stored etags carry
		// over between runs.
		if ( feedsMeta != null ) {
			feedsMeta.clear();
		}
		
		Collection<FeedMeta> metas = new DatabaseReader().getFeedsMeta();
		if ( metas != null ) {
			feedsMeta.addAll( metas );
		}

		// Fixed top index entry with order Integer.MIN_VALUE. If a stored entry with id 1 exists
		// it is overwritten in place, keeping its list position; otherwise this entry is appended.
		FeedMeta feedmeta = new FeedMeta("Top", "TOP", 1, 
				GlobalVals.URL_FEED_TOP_INDEX, -1, null, "top", Integer.MIN_VALUE, "feedconfig", null, 0);
		
		boolean added = false;
		
		Iterator<FeedMeta> itr = feedsMeta.iterator();
		while(itr.hasNext() && !added) {
			FeedMeta meta = itr.next();
			if ( meta.id == feedmeta.id ) {
				meta.replaceWith(feedmeta);
				added = true;
			}
		}
		
		if ( !added ) {
			feedsMeta.add( feedmeta );
		}
		
		// store newly initialized list.
		if ( feedsMeta.size() == 0 ) {
			databaseWriter.replaceFeedMetas(feedsMeta);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only the "entries" array is read; other members, and a null entries value, are skipped.
	 * Afterwards feeds missing from the new index are removed, the list is saved, and the
	 * swatch-by-type cache is evicted so it is rebuilt from the new feed set.
	 */
	@SuppressLint("UseSparseArrays")
	private void parseFeedList( JsonReader json ) throws IOException {
		json.beginObject();
		feedOrder = 0;
		// Keyed by numeric feed id. A duplicate id later in the index overwrites the earlier map
		// entry and calls replaceWith again on the same FeedMeta.
		HashMap<Integer, FeedMeta> newMetas = new HashMap<Integer, FeedMeta>();  // map containing new meta data
		while( json.hasNext() ) {			
			String name = json.nextName();			
	    	if ( TextUtils.equals(name, "entries") == true && json.peek() != JsonToken.NULL) { // array of feeds		
	    		json.beginArray();
	    		while( json.hasNext() ) {
	    			parseFeedEntry( json, newMetas );
	    		}
	    		json.endArray();
	    	} else {
				json.skipValue();
			}
		}
    	json.endObject();
    	
    	deleteOldFeeds(newMetas);
    	
    	databaseWriter.replaceFeedMetas(feedsMeta);
   		model.evictSwatchByTypeCache();

	}
	
	/**
	 * Delete old feeds with no corresponding new feeds
	 * @param newMetas Map containing the new metadata to be retrieved
	 */
	private void deleteOldFeeds(HashMap<Integer, FeedMeta> newMetas) {
		// Iterates a copy, so removing from feedsMeta does not affect the loop. Each feed absent
		// from the new index (except id 1) has all its items passed with null new ids, which makes
		// every one of them deletable or orphanable. Its section row, list entry and model cache
		// entry are then removed.
		ArrayList<FeedMeta> temp = new ArrayList<FeedMeta>(feedsMeta);
		for ( FeedMeta oldMeta : temp ) {											// iterate over current feedsmeta
			if ( false == newMetas.containsKey(oldMeta.id) && oldMeta.id != 1 ) {	// top index
				DatabaseReader reader = new DatabaseReader();
				NewsItem sectiondata = reader.getNewsItem(oldMeta.id);
				ArrayList<Integer> oldNewsItemIds = reader.getNewsItemIdsByCollectionId(oldMeta.id);
				filterAndCleanupOldItems(null, oldNewsItemIds, sectiondata);
				deleteSectionData(oldMeta.id);
				feedsMeta.remove(oldMeta);
				model.removeNewsItemFromCache(oldMeta.id);
			}
		}
	}

	/**
	 * Reads the recognised keys in any order. A null value fails its key's test and falls through
	 * to skipValue, so it is consumed and the field keeps its default. A non-numeric priority
	 * throws NumberFormatException, which escapes this method's IOException handler and ends the
	 * whole index parse in processJSONData's catch.
	 */
	private void parseFeedEntry( JsonReader json, HashMap<Integer, FeedMeta> newMetas ) {
		int type = 0;
    	String title = null;
    	String coverTitle = null;
    	String id = null;
    	String adCategory = null;
    	String playlistType = null;
    	String originalId = null;
    	String group = null;
    	int intId = 0;
    	try {
    		int priority = 0;
	    	json.beginObject();
			while (json.hasNext()) {
				String name = json.nextName();
				if ( TextUtils.equals(name, "type") == true && json.peek() != JsonToken.NULL ) {
	    			String sectionType = json.nextString();
	    			type = setFeedType( sectionType, -1 );
	    		} else if ( TextUtils.equals(name, "title") == true && json.peek() != JsonToken.NULL ) {
					title = json.nextString();
				} else if ( TextUtils.equals(name, "coverTitle") == true && json.peek() != JsonToken.NULL ) {
					coverTitle = json.nextString();
				} else if ( TextUtils.equals(name, "id") == true && json.peek() != JsonToken.NULL ) {
					id = json.nextString();
					intId = DataHelpers.toNewsItemId(id);
					originalId = id;
				} else if ( TextUtils.equals(name, "adCategory") == true && json.peek() != JsonToken.NULL ) {
					adCategory = json.nextString();
				} else if ( TextUtils.equals(name, "playlistType") == true && json.peek() != JsonToken.NULL ) {
					playlistType = json.nextString();
				} else if ( TextUtils.equals(name, "group") == true && json.peek() != JsonToken.NULL ) {
					group = json.nextString();
				} else if ( TextUtils.equals(name, "priority") == true && json.peek() != JsonToken.NULL ) {
					String priorityString = json.nextString();
					priority = Integer.valueOf(priorityString);
				} else {
					json.skipValue();
				}
	    	}
			
			String url;
			
			// Storyline playlists, matched case-insensitively, use the storyline URL pattern; all
			// other feeds use the section URL.
			if ( playlistType != null && 0 == playlistType.compareToIgnoreCase( TOP_STORYLINES ) ) {
				url = constructStorylineFeedUrl(id);
			} else {
				url = constructSectionFeedUrl(id);
			}
			
			FeedMeta newMeta = new FeedMeta(title, coverTitle, intId,
					url, type, adCategory, playlistType, ModelLoader.feedOrder, originalId, group, priority);
			
			// if existing section replace with data but keep order.
			boolean replaced = false;
			Iterator<FeedMeta> itr = feedsMeta.iterator();
			while( itr.hasNext() && !replaced ) {
				FeedMeta meta = itr.next();
				if ( meta.id == newMeta.id ) {
					meta.replaceWith(newMeta);
					replaced = true;
				}
			}
			
			// otherwise append to current structure.
			if ( !replaced ) {
				feedsMeta.add(newMeta);
			}
			// The map collects ids present in this index for deleteOldFeeds, and feedOrder
			// advances for every parsed entry, whether it replaced an existing one or was
			// appended.
			newMetas.put(intId, newMeta);
			ModelLoader.feedOrder++;
			
			json.endObject();
    	} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Concatenates base, versionName, "/", versionCode, "/", id. Example: base "B", versionName
     * "3.1", versionCode 42 and id "latest" give "B3.1/42/latest".
     */
    public static String constructSectionFeedUrl( String id ) {
    	return String.format(Locale.US, "%s%s/%d/%s", 
    			NBCApplication.getInstance().getAppVals().getUrlSectionFeedsCommon(), GlobalVals.versionName, GlobalVals.versionCode, id );
	}
    
    /**
     * The configured storyline string is itself the format pattern; it is filled with versionName,
     * then id.
     */
    public static String constructStorylineFeedUrl( String id ) {
    	return String.format(Locale.US, NBCApplication.getInstance().getAppVals().getUrlStorylineFeedsCommon(), GlobalVals.versionName, id );
    }
	
	/**
	 * Same shape as the section URL without the trailing id.
	 */
	public static String constructEtagUrl() {
		return String.format(Locale.US, "%s%s/%d", NBCApplication.getInstance().getAppVals().getUrlFeedsEtags(),
				GlobalVals.versionName, GlobalVals.versionCode);
	}

	/**
	 * Case-insensitive match against "Section" and "Playlist". Any other value returns the given
	 * default, which the caller passes as -1.
	 */
	private int setFeedType( String sectionType, int type ) {
		if ( 0 == sectionType.compareToIgnoreCase(SECTION) ) {
			type = NewsItemType.section.ordinal();
		} else if ( 0 == sectionType.compareToIgnoreCase(PLAYLIST) ) {
			type = NewsItemType.playlist.ordinal();
		}
		return type;
	}

	/**
	 * Returns true unless both the meta's stored etag and the etag-feed value exist and match
	 * ignoring case. A feed with no stored etag, or one missing from the etag feed, is always
	 * downloaded.
	 */
	private boolean hasEtagChanged( FeedMeta meta ) {
		boolean etagsDiffer = true;
		if ( meta.etag != null ) {
			String savedEtag = etags.get(meta.id);
			if ( savedEtag != null && 0 == savedEtag.compareToIgnoreCase(meta.etag)) {
				etagsDiffer = false;
			}
		}
		
		return etagsDiffer;
	}
	
	/**
	 *
	 * @return
	 * 		The task count after scheduling, one more than the number of downloads scheduled
	 */
	private int retrieveAndParseFeeds() {

		isFirstSection = true;
		// The Handler binds to the calling thread's Looper, so this method must run on a thread
		// that has one. Every download and the final task run on that thread.
		Handler handler = new Handler();
		// move the selected feed to the top
		CopyOnWriteArrayList<FeedMeta> temp = new CopyOnWriteArrayList<FeedMeta>(feedsMeta);
		for( FeedMeta meta : temp ) {
			if ( meta.id == GlobalVals.selectedSectionId ){
				temp.remove(meta);
				temp.add(0, meta);
				break;
			}
		}
		newsItemChecksums = new DatabaseReader().getNewsItemChecksums();
		
		int count = 1;
		for ( int i = 0; i < temp.size(); i++ ) {
			final FeedMeta feedMeta = temp.get(i);
			// Skips the top index (id 1). In the background it keeps only the "latest" feed; in
			// the foreground every feed with a changed etag is scheduled.
			if ( feedMeta != null && feedMeta.id != 1 && (!inBackground || feedMeta.originalId.equalsIgnoreCase("latest"))) {
				// download only feeds whose etag has changed.
				if ( hasEtagChanged(feedMeta) ) {
					count = scheduleDownLoad(handler, count, feedMeta);

					// The callouts cache is refreshed when the callout feed is scheduled, before
					// its download has run.
					if(feedMeta.id == DataHelpers.toNewsItemId("callout"))
					{
						model.updateCalloutsCache();
					}

				}
			}
		}

		// Posted at count*5000 ms, which is one step after the last scheduled download.
		scheduleFinalTasks(handler, count);
		
		return count;
	}

	/**
	 * The final task finishes the load, then rebuilds the model's section and playlist type caches
	 * from the feeds stored by then.
	 */
	private void scheduleFinalTasks(Handler handler, int count) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run()  {
				completeFinalTasks();
				model.updateCacheByTypeOrder(NewsItemType.section.ordinal());
	    		model.updateCacheByTypeOrder(NewsItemType.playlist.ordinal());
			}
		}, count * RETRIEVAL_WAITTIME);
	}

	/**
	 * The first call posts immediately and marks that download as the first section; later calls
	 * post at count*5000 ms. Both branches return count+1, so the counter tracks the next free
	 * slot.
	 */
	private int scheduleDownLoad(Handler handler, int count, final FeedMeta feedMeta) {
		if(isFirstSection){
			isFirstSection = false;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					retrieveAndParseFeed(feedMeta, true) ;
					Log.d(DEBUG, "retrieveAndParseFeed "+feedMeta.coverTitle+" "+feedMeta.etag);
				}
			});
			
			return count+1;
		}else{
			final int finalCount = count;
			handler.postDelayed(new Runnable() {
				@Override
				public void run()  {
					// A priority-one broadcast is sent before downloading when the feed's priority
					// is 2 or its slot is 3 or later. Slot 2 with priority 0 sends nothing, while
					// slot 3 always sends, so the broadcast repeats for later downloads.
					if(feedMeta.priority == 2 || finalCount >= 3)
						notifyPriorityOneLoadComplete();
					
					// Sets the Handler thread's priority to feed priority plus
					// THREAD_PRIORITY_BACKGROUND (10); priority 2 gives 12. The setting stays in
					// effect for later runnables on that thread.
					int threadPriority = (feedMeta.priority) * 1 + android.os.Process.THREAD_PRIORITY_BACKGROUND;
					android.os.Process.setThreadPriority(threadPriority) ;
					
					
					retrieveAndParseFeed(feedMeta, false) ;
					Log.d(DEBUG, "retrieveAndParseFeed "+feedMeta.coverTitle);
				}
			}, count * RETRIEVAL_WAITTIME);
	
			return count+1;

		}
		
	}

	public void retrieveAndParseFeed(FeedMeta feeddata, final boolean isFirstSection) {
		
		// The URL is rebuilt from originalId on every download, so the current version values and
		// URL pattern are always used.
		if ( feeddata.playlistType != null && 0 == feeddata.playlistType.compareToIgnoreCase( TOP_STORYLINES ) ) {
			feeddata.url = constructStorylineFeedUrl(feeddata.originalId);
		} else {
			feeddata.url = constructSectionFeedUrl(feeddata.originalId);
		}
		
		processJSONData( feeddata, new JsonDataProcessor<Void>() {
			public Void processJson(JsonReader jsonReader) throws IOException {
				String id = null;
		    	String updated = null;

				ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();				
		    	ArrayList<NewsItemSwatch> newsItemSwatches = new ArrayList<NewsItemSwatch>();
		    	ArrayList<ImageNewsItem> mainArtImageItems = new ArrayList<ImageNewsItem>();
		    	ArrayList<ImageNewsItem> mediaListImageItems = new ArrayList<ImageNewsItem>();
				SectionNewsItem sectiondata = null;

				ArrayList<Integer> oldNewsItemIds = null;

		    	jsonReader.beginObject();
		    	while(jsonReader.hasNext()) {
		    		String name = jsonReader.nextName();
		    		JsonToken token = jsonReader.peek();
		    		if ( TextUtils.equals(name, "id") == true && token != JsonToken.NULL ) {
		    			id = jsonReader.nextString();
		    		} else if ( TextUtils.equals(name, "title") == true && token != JsonToken.NULL ) {
		    			jsonReader.skipValue();
		    		} else if ( TextUtils.equals(name, "updated") == true && token != JsonToken.NULL ) {
		    			updated = jsonReader.nextString();
		    		} else if ( TextUtils.equals(name, "entries") == true && token != JsonToken.NULL ) {

		    			parseNewsItemEntries(jsonReader, newsItems, newsItemSwatches, mainArtImageItems, mediaListImageItems);
		    			
		    		} else {
		    			jsonReader.skipValue();
		    		}

		    		// Checked after every member: once both id and updated are non-empty, the
		    		// section item is built from feeddata's id, title and type rather than the
		    		// feed's own values. The feed must carry both fields; otherwise sectiondata
		    		// stays null, and the dereference below ends processing in processJSONData's
		    		// catch with nothing stored.
		    		if ( !TextUtils.isEmpty(id) && !TextUtils.isEmpty(updated) ) {
		    			sectiondata = generateSectionItem(feeddata.originalId, feeddata.title, updated,
		    					NewsItemType.valueOf(feeddata.type).toString());
		    			oldNewsItemIds = new DatabaseReader().getNewsItemIdsByCollectionId(sectiondata.getId());	
		    		}
		    	}
		    	jsonReader.endObject();
		    	
		    	if (newsItemSwatches != null) {
		    		model.addSwatchSeed(new CopyOnWriteArrayList<NewsItemSwatch>(newsItemSwatches), sectiondata.getId());
		    	}

		    	// The first-load notice goes out before anything is stored, so listeners hear of
		    	// the first section as soon as its body has parsed.
		    	if ( isFirstSection ) {
		    		notifyFirstLoadComplete(feeddata.title);
		    	}

		    	NewsItemSwatch sectionSwatch = new NewsItemSwatch(sectiondata);
		    	model.addNewsItemSeed(sectiondata);
		    	model.addSwatchByTypeSeed(sectionSwatch, sectiondata.getType());

		    	// Images are prefetched only for the first section, skipping ids already linked to
		    	// this section.
		    	if ( isFirstSection ) {
		    		parseImageItems(mainArtImageItems, "mainArt", oldNewsItemIds);
		    		parseImageItems(mediaListImageItems, "mediaList", oldNewsItemIds);
		    	}

		    	ArrayList<Integer> newNewsItemIds = new ArrayList<Integer>();

		    	// Order matters: the section row must exist before its children are linked, and
		    	// new ids must be collected before old items are diffed against them. The
		    	// completion broadcast comes last.
		    	storeSectionData(sectiondata);
		    	storeNewNewsItems(newsItems, sectiondata, newNewsItemIds);
		    	filterAndCleanupOldItems(newNewsItemIds, oldNewsItemIds, sectiondata);
		    	notifySectionLoadComplete(sectiondata);
		    	return null;
			}
				

		});
	}

	/**
	 * The deletable and orphanable ids are split first, and their nested ids are read from the
	 * database before deleteOldNewsItems removes the parent rows they are looked up by.
	 */
	private void filterAndCleanupOldItems(ArrayList<Integer> newNewsItemIds,
			ArrayList<Integer> oldNewsItemIds, NewsItem sectiondata) {
		ArrayList<Integer> deletableNewsItemIds = new ArrayList<Integer>();
		ArrayList<Integer> orphanableNewsItemIds = new ArrayList<Integer>();
		filterDeletableItems(newNewsItemIds, oldNewsItemIds, deletableNewsItemIds, orphanableNewsItemIds);
		Hashtable<Integer, ArrayList<Integer>> deletableNestedIds = getExistingNestedIds(deletableNewsItemIds);
		deleteOldNewsItems(sectiondata, deletableNewsItemIds, deletableNestedIds);
		orphanOldNewsItems(sectiondata, orphanableNewsItemIds);
	}
	
	/**
	 * On its own background thread, it waits 10 s and then deletes orphan-section items that are
	 * no longer protected, along with their nested items and image files.
	 */
	private void cleanupOrphanedNewsItems() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND) ;
				
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				SectionNewsItem sectiondata = parseOrphanedSectionData();
				ArrayList<Integer> oldNewsItemIds = new DatabaseReader().getNewsItemIdsByCollectionId(sectiondata.getId());
				ArrayList<Integer> deletableNewsItemIds = new ArrayList<Integer>();
				if (oldNewsItemIds != null) {
					for (Integer id : oldNewsItemIds) {
						int indexInHistory = model.getHistory().indexOf(id);
						// Kept if it is a favourite or at history index 0–24. Index 24 is kept,
						// while index 25 and -1 (not in history) are deleted.
						if (!model.getFavourites().containsFavourite(id) && (indexInHistory >= 25 || indexInHistory < 0)) {
							deletableNewsItemIds.add(id);						
						}
					}
					Hashtable<Integer, ArrayList<Integer>> deletableNestedIds = getExistingNestedIds(deletableNewsItemIds);
					deleteOldNewsItems(sectiondata, deletableNewsItemIds, deletableNestedIds);			
				}					
			}
		}).start();
	}

	/**
	 * Builds a section item from a four-property JsonObject in the same shape SectionNewsItem
	 * receives elsewhere.
	 */
	private SectionNewsItem generateSectionItem(String id, String title, String updated, String type) {
		
		JsonObject section = new JsonObject();
		section.addProperty("id", id);
		section.addProperty("title", title);
		section.addProperty("updated", updated);
		section.addProperty("type", type);
		return new SectionNewsItem(section);
	}

	/**
	 * Counts every entry read, including ones parseNewsItemEntry filters out.
	 */
	private int parseNewsItemEntries(JsonReader jsonReader,
			ArrayList<NewsItem> newsItems,
			ArrayList<NewsItemSwatch> newsItemSwatches,
			ArrayList<ImageNewsItem> mainArtImageItems,
			ArrayList<ImageNewsItem> mediaListImageItems)
					throws IOException {
		int numEntries = 0;
		jsonReader.beginArray();
		while(jsonReader.hasNext()) {

			parseNewsItemEntry(jsonReader, newsItems, newsItemSwatches, mainArtImageItems, mediaListImageItems);

			numEntries++;
		}
		jsonReader.endArray();
		return numEntries;
	}

	private void parseNewsItemEntry(JsonReader jsonReader,
			ArrayList<NewsItem> newsItems,
			ArrayList<NewsItemSwatch> newsItemSwatches,
			ArrayList<ImageNewsItem> mainArtImageItems,
			ArrayList<ImageNewsItem> mediaListImageItems)
					throws IOException {

		// Consumes one whole entry object, so the early returns below leave the reader positioned
		// at the next entry.
		NewsItem newsItem = gson.fromJson(jsonReader, NewsItem.class);

		if (!TextUtils.isEmpty(newsItem.getLinkOut()) && NBCApplication.getInstance().getAppVals().filterLinkouts()) {
			// filter linkouts;
			return;
		}

		ArrayList<NewsItemTag> tags = newsItem.getTags();
		if (tags != null) {
			for (NewsItemTag tag: tags) {
				if (tag != null && tag.schema != null && tag.schema.contains("NativeAd")) {
					// filter native ad items;
					return;
				}
			}
		}

		// The main art is added to newsItems as its own item to be stored, and to
		// mainArtImageItems for prefetching. The swatch records the main art's id and URL.
		newsItems.add(newsItem);
		NewsItemSwatch newsItemSwatch = new NewsItemSwatch(newsItem);
		newsItemSwatches.add(newsItemSwatch);
		ImageNewsItem mainArtItem = newsItem.getMainArt();
		if ( mainArtItem != null) {
			newsItemSwatch.mainArtId = mainArtItem.getId();
			newsItemSwatch.mainArtUrl = mainArtItem.getUrl(); 
			newsItems.add(mainArtItem);
			mainArtImageItems.add(mainArtItem);
		}
	}
	
	/**
	 * Returns null when the fetch or parse fails, because retrieveAndParseNewsItem then returns
	 * null.
	 */
	public Integer retrieveAndParseNewsItemId( String originalId ) {
		NewsItem item = retrieveAndParseNewsItem( originalId );
		return item != null ? item.getId() : null;
	}
	
	/**
	 * Fetches one item by its original id without an etag, stores everything parsed under the
	 * orphan section, and returns the first stored item; with a main art this is the entry itself.
	 * An empty or fully filtered entries array makes get(0) throw, which processJSONData catches,
	 * returning null.
	 */
	public NewsItem retrieveAndParseNewsItem( String originalId ) {
		final String itemURL = NBCApplication.getInstance().getAppVals().getFetchByUrlForId( originalId );
		return processJSONData( itemURL, new JsonDataProcessor<NewsItem>() { 
			public NewsItem processJson(JsonReader jsonReader) throws IOException {
		
				NewsItem downloadedItem = null;
				ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
				ArrayList<NewsItemSwatch> newsItemSwatches = new ArrayList<NewsItemSwatch>();
				ArrayList<ImageNewsItem> mainArtImageItems = new ArrayList<ImageNewsItem>();
				ArrayList<ImageNewsItem> mediaListImageItems = new ArrayList<ImageNewsItem>();
				
				jsonReader.beginObject();
				while(jsonReader.hasNext()) {
					if ( TextUtils.equals(jsonReader.nextName(), "entries") == true ) {
						parseNewsItemEntries(jsonReader, newsItems, newsItemSwatches, mainArtImageItems, mediaListImageItems);
					} else {
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
				
				SectionNewsItem sectionData = parseOrphanedSectionData();
				ArrayList<Integer> newNewsItemIds = new ArrayList<Integer>();
		    	storeNewNewsItems(newsItems, sectionData, newNewsItemIds);
		    	downloadedItem = newsItems.get(0);
		    	return downloadedItem;
			}
		}); 
	}
	
	/**
	 * Maps each id to its nested ids from the database. Ids with no nested list are omitted, and
	 * null input gives an empty table.
	 */
	private Hashtable<Integer, ArrayList<Integer>> getExistingNestedIds(
			ArrayList<Integer> oldNewsItemIds) {
		Hashtable<Integer, ArrayList<Integer>> oldNestedIds = new Hashtable<Integer, ArrayList<Integer>>();
		if (oldNewsItemIds != null) {
			DatabaseReader databaseReader = new DatabaseReader();
			for ( int id : oldNewsItemIds ) {
				ArrayList<Integer> oldIds = databaseReader.getNestedNewsItemIdsByNewsItemId(id);
				if ( oldIds != null ) {
					oldNestedIds.put(id, oldIds);
				}
			}
		}
		return oldNestedIds;
	}

	/**
	 * Each notify method sends a MODEL_DATA_CHANGE intent with an integer CHANGE_TYPE and prints
	 * and swallows any exception. Here isExecuting becomes true only if the send succeeds.
	 */
	private void notifyLoadBegin() {
		try {
			Intent intent = new Intent("MODEL_DATA_CHANGE");
			intent.putExtra("CHANGE_TYPE", 6);
			service.sendBroadcast(intent);
			isExecuting = true;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * The last-updated date is refreshed even when the broadcast throws.
	 */
	private void notifyLastLoadComplete() {
		try {
			Intent intent = new Intent("MODEL_DATA_CHANGE");
			intent.putExtra("CHANGE_TYPE", 1);
			service.sendBroadcast(intent);
			isExecuting = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		model.updateLastUpdatedDate();
	}
	
	/**
	 * Carries the section's title and id. A section whose lower-cased originalId contains "latest"
	 * also triggers BronzeWidgetManager.onUpdate.
	 */
	private void notifySectionLoadComplete(NewsItem sectiondata) {
		try {
			Intent intent = new Intent("MODEL_DATA_CHANGE");
			intent.putExtra("CHANGE_TYPE", 4);
			intent.putExtra("SECTION", sectiondata.getTitle());
			intent.putExtra("SECTION_ID", sectiondata.getId());
			service.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sectiondata.getOriginalId().toLowerCase(Locale.US).contains("latest"))
		{
			BronzeWidgetManager.getInstance().onUpdate();		
		}
	}
	
	private void notifyPriorityOneLoadComplete() {
		try {
			Intent intent = new Intent("MODEL_DATA_CHANGE");
			intent.putExtra("CHANGE_TYPE", 7);
			service.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyFirstLoadComplete( String section ) {
		try {
			Intent intent = new Intent("MODEL_DATA_CHANGE");
			intent.putExtra("CHANGE_TYPE", 3);
			intent.putExtra("SECTION", section);
			service.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void notifyNewItems( String section ) {
		try {
			Intent intent = new Intent("MODEL_DATA_CHANGE");
			intent.putExtra("CHANGE_TYPE", 5);
			intent.putExtra("SECTION", section);
			service.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Old ids minus new ids are the candidates. Example: old [5,6,7] and new [6] leave [5,7]; a
	 * favourite 5 is orphanable, and 7 at history index 30 is deletable. With null old ids both
	 * lists stay empty.
	 */
	private void filterDeletableItems(ArrayList<Integer> newNewsItemIds,
			ArrayList<Integer> oldNewsItemIds,
			ArrayList<Integer> deletableNewsItemIds, 
			ArrayList<Integer> orphanableNewsItemIds) {
		if (oldNewsItemIds != null) {
			ArrayList<Integer> temp = new ArrayList<Integer>();
			temp.addAll(oldNewsItemIds);	
			if (newNewsItemIds != null) {
				temp.removeAll(newNewsItemIds);			
			}
			for (Integer id : temp) {
				int indexInHistory = model.getHistory().indexOf(id);
				if (!model.getFavourites().containsFavourite(id) && (indexInHistory >= 25 || indexInHistory < 0)) {
					deletableNewsItemIds.add(id);						
				} else {
					orphanableNewsItemIds.add(id);
				}
			}
		}
	}

	/**
	 * There is no catch here: if a write throws, endTransaction runs without
	 * setTransactionSuccessful, which rolls the transaction back, and the exception propagates to
	 * processJSONData.
	 */
	private void storeSectionData(NewsItem sectiondata) {
		try {
			databaseWriter.getDatabase().beginTransaction();
			databaseWriter.putNewsItem(sectiondata);
			databaseWriter.putProperties(sectiondata, null);
			databaseWriter.getDatabase().setTransactionSuccessful();
		} finally {
			if (databaseWriter.getDatabase().inTransaction()) {
				databaseWriter.getDatabase().endTransaction();
			}
		}
	}
	
	private void deleteSectionData(int id) {
		try {
			databaseWriter.getDatabase().beginTransaction();
			databaseWriter.deleteNewsItem(id);
			databaseWriter.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (databaseWriter.getDatabase().inTransaction()) {
				databaseWriter.getDatabase().endTransaction();
			}
		}
	}

	/**
	 * A missing or different checksum leads to a full store; an equal checksum only rewrites the
	 * collection link at the new position. Example: A new and B unchanged give A stored at order
	 * 0, B relinked at order 1, and new ids [A,B]. The whole loop is one transaction, so a failure
	 * rolls back every item.
	 */
	private void storeNewNewsItems(ArrayList<NewsItem> newsItems, NewsItem sectiondata, ArrayList<Integer> newNewsItemIds) {
		Long checksum = null;
    	try {
    		databaseWriter.getDatabase().beginTransaction();
    		int orderInFeed = 0;
    		for (NewsItem newsItem : newsItems) {
    			checksum = newsItemChecksums.get(newsItem.getId());
		    	if (checksum == null) {
		    		storeNewNewsItem(newsItem, sectiondata, orderInFeed);
		    	} else if ( checksum.longValue() != newsItem.getChecksum().getValue() ){
		    		storeNewNewsItem(newsItem, sectiondata, orderInFeed);
		    	} else {
		    		// unchanged item: re-link it to the section at its current position.
		    		databaseWriter.deleteCollectionsNewsItem(sectiondata.getId(), newsItem.getId());
		    		databaseWriter.putCollectionChild(sectiondata.getId(), newsItem.getId(), sectiondata.getType(), orderInFeed);
		    	}		    	
		    	
		    	newNewsItemIds.add(newsItem.getId());
		    	orderInFeed++;
		    }
	    	
	    	// The new-items broadcast is sent at most once per call and only when some item was
	    	// fully stored.
	    	if( newItems && sectiondata.getTitle() != "Orphaned Items" ) {
	    		notifyNewItems( sectiondata.getTitle() );
	    		newItems = false;
	    	}
	    	databaseWriter.getDatabase().setTransactionSuccessful();
    	} finally {
    		if (databaseWriter.getDatabase().inTransaction()) {
    			databaseWriter.getDatabase().endTransaction();
    		}
    	}
	}

	/**
	 * Writes the item row, its properties, its link to the section at orderInFeed and its nested
	 * references, then marks that new items exist.
	 */
	private void storeNewNewsItem(NewsItem newsItem, NewsItem sectiondata, int orderInFeed) {
		databaseWriter.putNewsItem(newsItem);
    	databaseWriter.putProperties(newsItem, null);
		databaseWriter.putCollectionChild(sectiondata.getId(), newsItem.getId(), sectiondata.getType(), orderInFeed);
    	storeReferencedTypes(newsItem, sectiondata);
    	newItems = true;
	}

	/**
	 * Nested items are deleted first (link, row, and cached files named id.jpg and id-thumb.jpg),
	 * then each parent's row, section link and history entry. Everything runs in one transaction,
	 * so any exception rolls it all back; the exception is printed.
	 */
	private void deleteOldNewsItems(NewsItem sectionData, ArrayList<Integer> deletableNewsItemIds, Hashtable<Integer, ArrayList<Integer>> deletableNestedIds) {
		try {
			databaseWriter.getDatabase().beginTransaction();
	    	if ( deletableNestedIds != null ) {
	    		Set<Integer> keys = deletableNestedIds.keySet();
	    		for ( int id : keys ) {
	    			ArrayList<Integer> nestedIds = deletableNestedIds.get(id);
	    			for ( int nid : nestedIds ) {
	    				databaseWriter.deleteNestedNewsItem(id, nid);
	    				databaseWriter.deleteNewsItem(nid);
	    				NBCApplication.getInstance().getApplicationContext().deleteFile(nid+".jpg");
	    				NBCApplication.getInstance().getApplicationContext().deleteFile(nid+"-thumb.jpg");
	    			}
	    		}
	    	}
	    	if ( deletableNewsItemIds != null ) {
		    	for ( int id : deletableNewsItemIds ) {
		    		databaseWriter.deleteNewsItem(id);
		    		databaseWriter.deleteCollectionsNewsItem(sectionData.getId(), id);
		    		model.getHistory().removeHistory(id);
		    	}
	    	}
	    	databaseWriter.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (databaseWriter.getDatabase().inTransaction()) {
				databaseWriter.getDatabase().endTransaction();
			}
		}
	}

	/**
	 * Moves each id from the section to the orphan section at order 0, in one transaction.
	 */
	private void orphanOldNewsItems(NewsItem sectionData, ArrayList<Integer> orphanableNewsItemIds) {
		try {
			databaseWriter.getDatabase().beginTransaction();
	    	if ( orphanableNewsItemIds != null ) {
	    		SectionNewsItem orphanSection = parseOrphanedSectionData();
		    	for ( int id : orphanableNewsItemIds ) {
		    		databaseWriter.deleteCollectionsNewsItem(sectionData.getId(), id);
		    		databaseWriter.putCollectionChild(orphanSection.getId(), id, orphanSection.getType(), 0);
		    	}
	    	}
	    	databaseWriter.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (databaseWriter.getDatabase().inTransaction()) {
				databaseWriter.getDatabase().endTransaction();
			}
		}
	}

	/**
	 * The main-art nested link is written even when the item has no main art, with a null URL.
	 * Each non-null media entry gets a nested link keyed by its original id, plus its own item
	 * row.
	 */
	private void storeReferencedTypes(NewsItem newsitem, NewsItem sectiondata) {

		String mainArtUrl = null;
		
		ImageNewsItem mainArt = newsitem.getMainArt();
		mainArtUrl = mainArt == null ? null : mainArt.getUrl();
		databaseWriter.putNestedNewsItem(newsitem.getId(), newsitem.getMainArtId(), mainArtUrl, newsitem.getType(), 
				"mainArt");
		
		
        if ( newsitem.getMediaList() != null ) {
        	for ( int i = 0; i < newsitem.getMediaList().size(); i++ ) { // store each media item nested under the NewsItem.
        		MediaNewsItem mediaItem = (MediaNewsItem) newsitem.getMediaList().get(i);
        		if ( mediaItem != null ) {
	        		databaseWriter.putNestedNewsItem(newsitem.getId(), mediaItem.getId(), 
	        				mediaItem.getOriginalId(), newsitem.getType(), "mediaList");
	        		databaseWriter.putNewsItem(mediaItem);
        		}
        	}
        }
	}

	/**
	 * Built fresh on each call from fixed values, so every caller refers to the same orphan
	 * section.
	 */
	private SectionNewsItem parseOrphanedSectionData() {
		JsonObject section = new JsonObject();
		section.addProperty("id", "Orphaned Items");
		section.addProperty("title", "Orphaned Items");
		section.addProperty("updated", "none");
		section.addProperty("type", NewsItemType.section.name());
		return new SectionNewsItem(section);
	}
	
	/**
	 * Prefetches each image at its hinted target size, skipping ids already linked to the section.
	 * With null old ids, every image is loaded.
	 */
	private void parseImageItems(ArrayList<ImageNewsItem> mainArtImageItems, String type, 
			ArrayList<Integer> oldNewsItemIds) {
		for (ImageNewsItem imageItem : mainArtImageItems) {
			if ( imageItem != null ) {
				if (oldNewsItemIds == null || !oldNewsItemIds.contains(imageItem.getId())) {
					NBCImageLoader.ImageLoaderOptions imageOpts = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
					imageOpts.setTargetImageSize(imageItem.getImageHint());
					NBCImageLoader.getInstance().loadImage(imageItem.getUrl(), imageOpts);
				}
			}
		}
	}

	/**
	 * Reads the whole body line by line with line breaks dropped, then parses it as a JSON object.
	 * Any failure returns null.
	 */
	@Deprecated
	public static JsonObject retreiveJsonData( String url ) {
		URI uri;
		AndroidHttpClient httpClient = null;
		BufferedReader reader = null;
		
		JsonObject json = null;
		try {
			uri = URI.create(url);
			httpClient = AndroidHttpClient.newInstance(NBCApplication.class.getSimpleName());
		
			String jsonString = null;
		
			StringBuilder builder = new StringBuilder();
			HttpGet httpGet = new HttpGet();
            httpGet.setURI(uri);
            AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = AndroidHttpClient.getUngzippedContent(entity);
                reader = new BufferedReader(new InputStreamReader(instream), (int) 10 * 1024);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                jsonString = builder.toString();
                json = (JsonObject)new JsonParser().parse(jsonString).getAsJsonObject();
                reader.close();
            }
		} catch ( Exception e ) {
		} finally {
			IOUtils.closeQuietly(reader);
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return json;
	}
	
	/**
	 * http(s) URLs are fetched with the stored etag as If-None-Match; a 304 or any other non-200
	 * status returns null without calling the processor. Other URLs containing "android_asset" are
	 * read from the APK assets. Any exception is printed and null is returned.
	 */
	public static <T> T processJSONData( FeedMeta feedmeta, JsonDataProcessor<T> jsonDataProcessor ) {
		T data = null;
		URI uri;
		AndroidHttpClient httpClient = null;
		InputStream contentInputStream = null;
        
		try {
            uri = URI.create(feedmeta.url);
            HttpResponse response = null;
            
            String scheme = uri.getScheme();
            
            if ( !TextUtils.isEmpty( scheme ) && scheme.toLowerCase(Locale.US).startsWith( "http" ) ) {
            
	            httpClient = AndroidHttpClient.newInstance(NBCApplication.class.getSimpleName());
	            HttpGet httpGet = new HttpGet();
	            httpGet.setURI(uri);
	            AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet);
	            addHeaders(feedmeta.etag, httpGet);
	            response = httpClient.execute(httpGet);
                StatusLine statusline = response.getStatusLine();
                int statusCode = statusline.getStatusCode();	            
                if (statusCode == HTTP_SUCCESS) {	            
                	HttpEntity entity = response.getEntity();
	                if(entity != null){
	                    contentInputStream = AndroidHttpClient.getUngzippedContent(entity);
	                }
                }
            } else if ( !TextUtils.isEmpty( feedmeta.url ) && feedmeta.url.contains("android_asset") ) {
        		String filePath = feedmeta.url.substring(feedmeta.url.indexOf("android_asset") + "android_asset".length() + 1);
            	contentInputStream = NBCApplication.getInstance().getAssets().open(filePath);
            }
            if(contentInputStream != null){
                JsonReader jsonreader = new JsonReader(new InputStreamReader(contentInputStream, "UTF-8"));
                data = jsonDataProcessor.processJson(jsonreader);
                // The etag is saved only after the processor returns, so a failed parse keeps the
                // old etag and the feed is downloaded again next time. Asset reads have no
                // response, so they never change the etag.
                if (response != null) {
                	updateEtag(feedmeta, response);
                	databaseWriter.updateFeedMeta(feedmeta);
                }
                jsonreader.close();
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contentInputStream != null) {
				IOUtils.closeQuietly(contentInputStream);
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
		
		return data;
	}	
	/**
	 * Same flow as processJSONData(FeedMeta, …), with two caller-supplied headers added to the
	 * HTTP request.
	 */
	public static <T> T processJSONDataWithAuth(FeedMeta feedmeta, JsonDataProcessor<T> jsonDataProcessor, String xNBCAppIDName, String xNBCAppIDValue, String xNBCKeyIDName, String xNBCKeyIDValue ) {
		T data = null;
		URI uri;
		AndroidHttpClient httpClient = null;
		InputStream contentInputStream = null;
        
		try {
            uri = URI.create(feedmeta.url);
            HttpResponse response = null;
            
            String scheme = uri.getScheme();
            
            if ( !TextUtils.isEmpty( scheme ) && scheme.toLowerCase(Locale.US).startsWith( "http" ) ) {
            
	            httpClient = AndroidHttpClient.newInstance(NBCApplication.class.getSimpleName());
	            HttpGet httpGet = new HttpGet();
	            httpGet.addHeader(xNBCAppIDName, xNBCAppIDValue);
	            httpGet.addHeader(xNBCKeyIDName, xNBCKeyIDValue);
	            httpGet.setURI(uri);
	            AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet);
	            addHeaders(feedmeta.etag, httpGet);
	            response = httpClient.execute(httpGet);
                StatusLine statusline = response.getStatusLine();
                int statusCode = statusline.getStatusCode();
                if (statusCode == HTTP_SUCCESS) {	            
                	HttpEntity entity = response.getEntity();
	                if(entity != null){
	                    contentInputStream = AndroidHttpClient.getUngzippedContent(entity);
	                }
                }
            } else if ( !TextUtils.isEmpty( feedmeta.url ) && feedmeta.url.contains("android_asset") ) {
        		String filePath = feedmeta.url.substring(feedmeta.url.indexOf("android_asset") + "android_asset".length() + 1);
            	contentInputStream = NBCApplication.getInstance().getAssets().open(filePath);
            }
            if(contentInputStream != null){
                JsonReader jsonreader = new JsonReader(new InputStreamReader(contentInputStream, "UTF-8"));
                data = jsonDataProcessor.processJson(jsonreader);
                if (response != null) {
                	updateEtag(feedmeta, response);
                	databaseWriter.updateFeedMeta(feedmeta);
                }
                jsonreader.close();
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contentInputStream != null) {
				IOUtils.closeQuietly(contentInputStream);
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
		
		return data;
	}
	
	/**
	 * No etag and no status check: whatever body comes back is parsed. Exceptions are swallowed
	 * silently and null is returned.
	 */
	public static <T> T processJSONData( String url, JsonDataProcessor<T> jsonDataProcessor) {
		T data = null;
		URI uri;
		AndroidHttpClient httpClient = null;
		InputStream contentInputStream = null;
		
		try {
			
            uri = URI.create(url);
            httpClient = AndroidHttpClient.newInstance(NBCApplication.class.getSimpleName());
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(uri);
            AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet);
            HttpResponse response = null;
            response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                contentInputStream = AndroidHttpClient.getUngzippedContent(entity);
                JsonReader jsonreader = new JsonReader(new InputStreamReader(contentInputStream, "UTF-8"));
                data = jsonDataProcessor.processJson(jsonreader);
                jsonreader.close();
            }
		} catch (Exception e) {
		} finally {
			if (contentInputStream != null) {
				IOUtils.closeQuietly(contentInputStream);
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return data;
	}
	
	/**
	 * Only the first ETag header is kept; a response without one leaves feedmeta.etag unchanged.
	 */
	private static void updateEtag( FeedMeta feedmeta, HttpResponse response ) {
		if ( response.containsHeader(ModelLoader.E_TAG)) {
			Header[] eTags = response.getHeaders(ModelLoader.E_TAG);
			if ( eTags != null && eTags.length > 0 ) {
				Log.d(DEBUG, "update etag "+feedmeta.coverTitle+" old "+feedmeta.etag+" new "+eTags[0].getValue());
				feedmeta.etag = eTags[0].getValue();
			}
		}
	}
	
	/**
	 * A null or empty etag sends an unconditional request.
	 */
	private static void addHeaders( String etag, HttpGet httpGet ) {
		if ( !TextUtils.isEmpty(etag) ) {
			httpGet.addHeader(ModelLoader.IF_NONE_MATCH, etag);
		}	
	}
	
	/**
	 * Loads from the database only while the static list is empty, and returns the live shared
	 * list rather than a copy.
	 */
	public static Collection<FeedMeta> getFeedMetas() {
		
		if ( feedsMeta.size() < 1 ) {
			Collection<FeedMeta> metas = new DatabaseReader().getFeedsMeta();
			if ( metas != null ) {
				feedsMeta.addAll(metas);
			}
		}

		return feedsMeta;
	}
	
	/**
	 * Looks in the cached list first. Only when the id is missing and shouldFetch is set does it
	 * refresh the index through a new instance and search again, so it may do network and database
	 * work on the calling thread.
	 */
	public static FeedMeta getFeedMeta( String originalId, boolean shouldFetch ) {
		FeedMeta result = getFeedMetaHelper(originalId);	// go get metadata, first check our local cache
		if(result == null && shouldFetch){												// didn't find data, check to see if we should fetch
			new ModelLoader().loadAndSaveFeedsMeta();										// Not in cache, will now fetch top json
			result = getFeedMetaHelper(originalId);											// now go look in top json to find id.
		}
		
		return result;
	}
	
	/**
	 * Matches originalId ignoring case and returns the first match, or null.
	 */
	private static FeedMeta getFeedMetaHelper( String originalId ) {
		FeedMeta result = null;
		
		Collection<FeedMeta> feedMetas = getFeedMetas();
		for ( FeedMeta feedMeta : feedMetas ) {
			if ( feedMeta.originalId.equalsIgnoreCase(originalId)) {
				result = feedMeta;
				break;
			}
		}
		
		return result;
	}
	/**
	 * Reads the static flag, so it reflects a load started by any instance.
	 */
	public static boolean isExecuting() {
		return isExecuting;
	}
}
