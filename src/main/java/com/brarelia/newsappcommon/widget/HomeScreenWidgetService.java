package com.brarelia.newsappcommon.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViewsService;

import com.brarelia.newsappcommon.widget.adapters.RemoteViewsCoverAdapter;
import com.brarelia.newsappcommon.widget.adapters.RemoteViewsVideosAdapter;

import java.net.URISyntaxException;

/**
 * HomeScreenWidgetService - Implementation of RemoteViewsService for our widget to provide adapters for 
 * populating the list.
 * 
 */
@TargetApi(11)
public class HomeScreenWidgetService extends RemoteViewsService {
    @TargetApi(11)
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
    	
    	// Stays null when the URI cannot be parsed or the widget type matches neither name.
    	RemoteViewsFactory factoryToReturn = null;
    	
    	// Now go ahead and parse the URI
    	Uri uri = intent.getData();

    	// Reassemble an Intent from the data and pick the factory by widget type
    	try {
    		// The widget type travels as an extra inside an Intent serialized into the data URI,
    		// and is parsed back out here.
    		Intent reassembledIntent = Intent.parseUri(uri.toString(), 0);
    		String value = (String)reassembledIntent.getExtras().get("WidgetType");
    		if (value != null) {
    			// compareTo returning 0 means an exact, case-sensitive match.
    			if (value.compareTo("HomeScreenWidgetCover")==0) {
    				factoryToReturn = new RemoteViewsCoverAdapter();
    			} else if (value.compareTo("HomeScreenWidgetVideos")==0) {
    				factoryToReturn = new RemoteViewsVideosAdapter();
    			}
    		} 
    	} catch (URISyntaxException e) {
    	} 

		return factoryToReturn;
    }
}
