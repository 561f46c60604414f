/*
 * Today flavor of the magnified list: it builds a three-part animated logo, binds the magnifier
 * list and overlay from this flavor's layout ids, and shows the action bar's updating indicator
 * from the first model load until the last one completes. Each event-handler override only
 * delegates to the superclass; it exists so the handler carries @Subscribe on this concrete class,
 * which is the class Otto scans when registering.
 */
package com.brarelia.today.activities;

import android.view.View;

import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.busevents.HelpHintDataEvent;
import com.brarelia.newsappcommon.busevents.SectionChangeEvent;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.views.AnimatedThreePartLogo;
import com.brarelia.newsappcommon.views.SynchListView;
import com.brarelia.today.R;
import com.squareup.otto.Subscribe;

/**
 * Today flavor of the MagnifiedListActivity.
 * 
 * 
 */
public class TodayMagnifiedListActivity extends MagnifiedListActivity {

	@Override
	protected void setupAnimatedLogo() {
		
		// Unlike the split-screen flavor, this logo is shown as soon as its views are set up.
		animatedLogo = new AnimatedThreePartLogo();
		
		// Setup the views
		animatedLogo.setupViews(this);
		animatedLogo.show();
	}
	
	@Override
	protected void findViews()
	{
		// Both magnifier views come from this flavor's R ids and are assigned before the
		// superclass lookup runs.
		listViewMagnifier = (SynchListView) findViewById(R.id.listViewMagnifier);
		magnifierOverlay = findViewById(R.id.magnifierOverlay);
		super.findViews();
	}
	
	@Override
	@Subscribe
	public void onShowHelpHint(HelpHintDataEvent event) {
		super.onShowHelpHint(event);
	}
	
	@Override
	@Subscribe
    public void adUpdate(AdUpdateEvent event) {
		super.adUpdate(event);
	}
	
	@Override
	public void onModelLoadBegin()
	{
		super.onModelLoadBegin();
		setActionBarUpdatingVisibility(View.VISIBLE, true);
	}

	@Override
	public void onModelLastLoadComplete()
	{
		super.onModelLastLoadComplete();
		setActionBarUpdatingVisibility(View.GONE, true);
	}
	
	@Override
	@Subscribe
	public void onSectionChangeEvent(SectionChangeEvent event){
		super.onSectionChangeEvent(event);
	}
	
	@Override
	@Subscribe
	public void onSectionUpdateEvent(SectionUpdateEvent event){
		super.onSectionUpdateEvent(event);
	}
}
