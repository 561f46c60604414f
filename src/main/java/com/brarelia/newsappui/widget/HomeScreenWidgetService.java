package com.brarelia.newsappui.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViewsService;

import com.brarelia.newsappui.widget.adapters.RemoteViewsCoverAdapter;

import java.net.URISyntaxException;

/**
 * HomeScreenWidgetService - Implementation of RemoteViewsService for our widget to provide adapters for 
 * populating the list.
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeScreenWidgetService extends RemoteViewsService {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
    	
    	// Stays null when the URI cannot be parsed or names a widget type other than the cover.
    	RemoteViewsFactory factoryToReturn = null;
    	
    	// Now go ahead and parse the URI
    	Uri uri = intent.getData();

    	// Reassemble an Intent from the data and pick the factory by widget type
    	try {
    		// The widget type travels as an extra inside an Intent serialized into the data URI,
    		// and is parsed back out here.
    		Intent reassembledIntent = Intent.parseUri(uri.toString(), 0);
    		String value = (String)reassembledIntent.getExtras().get("WidgetType");
    		// HomeScreenWidget sends no type: the cover widget is the only one. compareTo
    		// returning 0 means an exact, case-sensitive match.
    		if (value == null || value.compareTo("HomeScreenWidgetCover")==0) {
    			factoryToReturn = new RemoteViewsCoverAdapter(this);
    		} 
    	} catch (URISyntaxException e) {
    	} 

		return factoryToReturn;
    }
}
