/*
 * Today flavor of the split-screen activity; its only change is to build the rainbow animated logo
 * and set up its views without calling show().
 */
package com.brarelia.today.activities;

import com.brarelia.newsappcommon.activities.SplitScreenActivity;
import com.brarelia.today.views.AnimatedLogoRainbow;

/**
 * Today flavor of the SplitScreenActivity.
 * 
 * 
 */
public class TodaySplitScreenActivity extends SplitScreenActivity {
	
	@Override
	protected void setupAnimatedLogo() {
		
		animatedLogo = new AnimatedLogoRainbow();
		
		// Setup the views
		animatedLogo.setupViews(this);
	}
}
