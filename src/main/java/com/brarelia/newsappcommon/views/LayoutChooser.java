/*
 * Drives a slide-up panel of three check boxes that act as mutually exclusive choices of cover
 * layout. init looks up the views, attaches listeners and then checks the box stored under the
 * coverLayout preference; toggle, show and hide slide the panel in and out by its configured
 * height. Tapping a box unchecks the other two and posts a LayoutChangeEvent on the application
 * event bus.
 */
package com.brarelia.newsappcommon.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.LayoutChangeEvent;
import com.brarelia.newsappcommon.utils.GlobalVals;

public class LayoutChooser {
	
	private View layoutContainer;
	private View chooserContainer;
	
	private CheckBox button0, button1, button2;
	
	/**
	 * Slide distance in pixels, read from text_sizer_height in setDefaults; before init runs it is
	 * 0, so the slides would not move the panel.
	 */
	private float height;
    /**
     * True only while setDefaults checks the stored choice, so the change listeners neither
     * uncheck the others nor post an event for that initial selection.
     */
    private boolean settingDefaults = false;
    
	public void init(View container) {
		layoutContainer = container;
		if(layoutContainer != null) {
			findViews(layoutContainer);
			setupListeners();
			setDefaults();
		}
	}

	private void setDefaults() {
        settingDefaults = true;
		height = layoutContainer.getResources().getDimension(R.dimen.text_sizer_height);
        
        // With no stored value, large layouts start on choice 0 and others on choice 2; any value
        // other than 1 or 2 selects choice 0, and a stored 1 without button1 leaves every box
        // unchecked.
        int lastUsedLayout = new ApplicationConfiguration().getAppPrefs().getInt("coverLayout", (GlobalVals.isLargeLayout ? 0 : 2));
        if(lastUsedLayout == 2) {
        	button2.setChecked(true);
        } else if (lastUsedLayout == 1) {
        	if(button1 != null) {
            	button1.setChecked(true);
        	}
        } else {
			button0.setChecked(true);
		}
        settingDefaults = false;
	}
	
	private void findViews(View container) {
		chooserContainer = container.findViewById(R.id.chooserContainer);
		
		button0 = (CheckBox) container.findViewById(R.id.layout1);
		button1 = (CheckBox) container.findViewById(R.id.layout2);
		button2 = (CheckBox) container.findViewById(R.id.layout3);
	}
	
	private void setupListeners() {
		// A touch anywhere on the outer container dismisses the panel, while the panel consumes
		// its own touches so they never reach that dismiss listener.
		if(layoutContainer != null) {
			layoutContainer.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hide();
					return true;
				}
			});
		}
		if(chooserContainer != null) {
			chooserContainer.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		// Returning true for an already checked box consumes the touch, so a checked box cannot be
		// unchecked by tapping; an unchecked box passes the touch on and becomes checked.
		if(button0 != null) {
			button0.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return button0.isChecked();
				}
			});
			button0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the others fires their listeners with isChecked false, which do
                    // nothing, so only the tapped box posts an event; choice 0 maps to PHABLET, 1
                    // to PHABLET_ALT and 2 to CONDENSED_PHONE.
                    if(isChecked && !settingDefaults){
						if(button1 != null) {
	                		button1.setChecked(false);
						}
                		button2.setChecked(false);
						LayoutChangeEvent changeEvent = new LayoutChangeEvent();
						changeEvent.type = LayoutChangeEvent.Type.PHABLET;
						NBCApplication.getEventBus().post(changeEvent);
                    }
				}
			});
		}
		
		if(button1 != null) {
			button1.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return button1.isChecked();
				}
			});
			button1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked && !settingDefaults){
                		button0.setChecked(false);
                		button2.setChecked(false);
						LayoutChangeEvent changeEvent = new LayoutChangeEvent();
						changeEvent.type = LayoutChangeEvent.Type.PHABLET_ALT;
						NBCApplication.getEventBus().post(changeEvent);
                    }
				}
			});
		}
		
		if(button2 != null) {
			button2.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return button2.isChecked();
				}
			});
			button2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked && !settingDefaults){
                		button0.setChecked(false);
						if(button1 != null) {
                        	button1.setChecked(false);
						}
						LayoutChangeEvent changeEvent = new LayoutChangeEvent();
						changeEvent.type = LayoutChangeEvent.Type.CONDENSED_PHONE;
						NBCApplication.getEventBus().post(changeEvent);
                    }
				}
			});
		}
	}
	
	public void toggle() {
		if(layoutContainer != null) {
			if(layoutContainer.getVisibility() != View.VISIBLE) {
				show();
			} else {
				hide();
			}
		}
	}
	
	public void show() {
		if(chooserContainer != null) {
			layoutContainer.setVisibility(View.VISIBLE);
			// The panel starts height pixels below its resting place and slides up over 500 ms;
			// the outer container is shown first so the panel is visible during the slide.
			TranslateAnimation an = new TranslateAnimation(0, 0, height, 0);
			an.setDuration(500);
			chooserContainer.setVisibility(View.VISIBLE);
			chooserContainer.startAnimation(an);
		}
	}
	
	public void hide() {
		if(layoutContainer != null) {
			TranslateAnimation an = new TranslateAnimation(0, 0, 0, height);
			an.setDuration(500);
			an.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) {
					layoutContainer.setVisibility(View.INVISIBLE);
					chooserContainer.clearAnimation();
				}
			});
			// The panel is marked invisible before its slide starts and the outer container only
			// once the slide ends, so isShown turns false at once while toggle still sees the
			// container as visible until the end.
			chooserContainer.setVisibility(View.INVISIBLE);
			chooserContainer.startAnimation(an);
		}
	}
	
	public boolean isShown(){
		return (chooserContainer != null && chooserContainer.getVisibility() == View.VISIBLE);
	}
}
