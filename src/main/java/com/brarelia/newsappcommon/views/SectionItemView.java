/*
 * Binds one side-menu section row to its news item: it sets the label, the background, the padding
 * and, for sections that can be favourited, a checkbox kept in step with the model's favourites.
 * The constructor looks up the row's child views, and setup() then styles the row by kind. Saved,
 * history and cover rows and playlists hide the checkbox, and the rest get the favourite listener.
 * Checkbox taps write the favourite on a background task, then reset the selected section to the
 * cover and tell the registered menu listener. setFavorited() writes the same state in code
 * without firing that listener.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;

import java.util.Locale;

public class SectionItemView {
    /**
     * Read once when the class loads, from the app preferences, with true as the default, so a
     * later change to the preference does not reach rows built afterwards.
     */
    private static boolean forceSectionLabelsToUpper = new ApplicationConfiguration().getAppPrefs().getBoolean("forceSectionLabelsToUpper",true);

    private TextView sectionText;
    private CheckBox fave;
    private ImageView icon;
    private Context context;
    private Model model;
    private MenuSelectionListener menuSelectionListener;
    private int defTextColor;
    private int defTextBGColor;

    private NewsItemSwatch newsItem;
    private CompoundButton.OnCheckedChangeListener faveListener;

    public SectionItemView(View root, NewsItemSwatch storyAbridged, Context context) {
        this.model = new Model();
        this.newsItem = storyAbridged;
        this.context = context;

        sectionText = (TextView) root.findViewById(R.id.sectionText);
        fave = (CheckBox) root.findViewById(R.id.favourite);
        // The icon is looked up only when a "sectionIcon" id exists; otherwise icon stays null and
        // setIcon does nothing.
        if(NBCResourceUtils.idExists("sectionIcon")){
            icon = (ImageView) root.findViewById(R.id.sectionIcon);
        }
    }

    public void setup() {
        // Upper-casing uses Locale.US so the label does not depend on the device locale.
        if(sectionText!=null)
            sectionText.setText(forceSectionLabelsToUpper?newsItem.title.toUpperCase(Locale.US): newsItem.title);

        // ids -2 and -1 and cover items are not favouritable sections
        if (newsItem.id == GlobalVals.SAVED_SECTION_ID || newsItem.id == GlobalVals.HISTORY_SECTION_ID || newsItem.originalId.toLowerCase(Locale.US).contains("cover")) {
            // Saved, history and cover rows use the colour from setTextBGColor when one was set
            // before setup(); 0 counts as unset and falls back to the resource colour.
            sectionText.setBackgroundColor(defTextBGColor == 0? context.getResources().getColor(R.color.sidemenu_content_bg):defTextBGColor);
            sectionText.setPadding((int) context.getResources().getDimension(R.dimen.sidemenu_text_left_padding_large), 0, 0, 0);

            if (fave != null) {
                fave.setVisibility(View.GONE);
            }
        } else{
            // Playlist rows are styled like sections but get no favourite checkbox.
            if(newsItem.type == NewsItemType.playlist){
                sectionText.setBackgroundColor(context.getResources().getColor(R.color.sidemenu_content_text_bg));
                sectionText.setPadding((int) context.getResources().getDimension(R.dimen.sidemenu_text_left_padding_large), 0, 0, 0);

                if(fave!=null)
                    fave.setVisibility(View.GONE);

            } else {
                // The checkbox state and listener are set before the box is made visible, so it
                // never shows a stale state.
                setupFavourite();

                sectionText.setBackgroundColor(context.getResources().getColor(R.color.sidemenu_content_text_bg));
                sectionText.setPadding((int) context.getResources().getDimension(R.dimen.sidemenu_text_left_padding_small), 0, 0, 0);

                if(fave!=null)
                    fave.setVisibility(View.VISIBLE);
            }

        }
    }

    public void setTextColor(int color){
        this.defTextColor = color;
    }

    public void setTextBGColor(int color){
        this.defTextBGColor = color;
    }

    public void setIcon(Drawable drawable){
        if (icon != null) {
            icon.setImageDrawable(drawable);
        }
    }

    public void registerMenuSelectionListener(MenuSelectionListener menuSelectionListener) {
        this.menuSelectionListener = menuSelectionListener;
    }

    public void setSelected(boolean selected) {

        if (selected) {
            sectionText.setTextColor(context.getResources().getColor(R.color.sidemenu_content_text_selected));
        } else {
            // As with the background, a stored colour of 0 means none was given, so the resource
            // colour is used.
            sectionText.setTextColor(defTextColor==0? context.getResources().getColor(R.color.sidemenu_content_text):defTextColor);
        }
    }

    private void setupFavourite() {
        if (fave != null) {
            // The old listener is detached first so that restoring the stored state with
            // setChecked does not count as a user tap and write the favourite again.
            fave.setOnCheckedChangeListener(null);
            fave.setChecked(model.getFavourites().isFavourite(newsItem.id));

            // The section id is put in the tag, and the listener reads it back from there with an
            // Integer cast.
            fave.setTag(newsItem.id);
            // The listener is kept in faveListener so that setFavorited can reattach it after
            // changing the box in code.
            fave.setOnCheckedChangeListener(faveListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                    // The model write and the tracking event run in doInBackground, off the UI
                    // thread; onPostExecute runs back on the UI thread once the write is done.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            if (isChecked) {
                                EventTracker.trackEventSectionAdd();
                                model.getFavourites().addFavorite((Integer) buttonView.getTag());
                            } else {
                                EventTracker.trackEventSectionRemove();
                                model.getFavourites().removeFavorite((Integer) buttonView.getTag());
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            // After any favourite change, the selected section is reset to the
                            // cover item's id before the menu listener is told.
                            GlobalVals.selectedSectionId = DataHelpers.toNewsItemId("cover");

                            if (menuSelectionListener != null)
                                menuSelectionListener.onMenuSectionChecked();
                        }
                    }.execute();
                }
            });
        }
    }

    /**
     * The listener attached by setupFavourite is detached while the checked state changes here,
     * so it does not fire and the favourite is written only once.
     */
    public void setFavorited(boolean isFavorited) {
        if(fave!=null)
            fave.setOnCheckedChangeListener(null);
        if (isFavorited) {
            if(fave!=null)
                fave.setChecked(true);

            // Unlike a tap, this writes to the model on the calling thread, sends no tracking
            // event and does not notify the menu listener.
            model.getFavourites().addFavorite(newsItem.id);
        } else {
            if(fave!=null)
                fave.setChecked(false);

            model.getFavourites().removeFavorite(newsItem.id);
        }
        // If setupFavourite never ran, faveListener is null and the box is left with no listener.
        if(fave!=null)
            fave.setOnCheckedChangeListener(faveListener);
    }
}
