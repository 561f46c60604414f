/*
 * A search bar that shows and hides itself, debounces typing into a title search, and reports
 * results through an optional listener. Each keystroke cancels the pending doSearch runnable and
 * posts it again 800 ms later, so only a pause in typing reaches submitSearch. submitSearch
 * sanitizes the text and calls performSearch for queries longer than one character; performSearch
 * keeps a single live subscription and caches results before notifying the listener. Input
 * listeners exist only after setupTouches runs, and the outside overlay only after
 * setTouchOutView. showSearch and hideSearch act only when visibility actually changes, and typing
 * the exact text "TEST ADS!" flips the test-ad setting instead of searching.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.LegacyModelStore;
import com.brarelia.newsappcommon.network.EtagManager;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.sql.QueryUtilsKt;
import com.brarelia.newsappui.R;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class NBCSearchView extends RelativeLayout {
    /**
     * Created on the constructing thread, normally the main thread; it runs the debounced doSearch
     * and lets removeCallbacks cancel it.
     */
    private final Handler handler = new Handler();
    private final ApplicationConfiguration appConfig = D.I().getAppConfig();
    private final EtagManager etagManager = D.I().getEtagManager();

    /**
     * Posted with a delay by onTextChanged and removed on every keystroke and in hideSearch, so a
     * search runs only after typing has paused for the full delay while the bar is shown.
     */
    private final Runnable doSearch = new Runnable() {
        @Override
        public void run() {
            submitSearch();
        }
    };

    private ImageButton searchCancelButton;
    private EditText searchField;
    private View touchOutView;
    private NBCSearchListener searchListener;
    /**
     * The current search; it is replaced on each new search and unsubscribed on detach, so results
     * from an older query never reach the listener.
     */
    private Subscription searchSubscription;

    public NBCSearchView(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }

    public NBCSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates the layout into this view itself, so the findViewById calls below search the
        // inflated children.
        inflate(context, R.layout.search_view, this);

        searchCancelButton = (ImageButton) findViewById(R.id.search_cancel_button);
        searchField = (EditText) findViewById(R.id.search_field);

        // The cancel button stays hidden until the field holds text; onTextChanged toggles it from
        // then on.
        searchCancelButton.setVisibility(View.GONE);
        // Tints the field's background drawable gray; SRC_ATOP keeps the drawable's shape and
        // alpha while replacing its color.
        searchField.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    }

    private void fetchAppConfig() {
        // Runs retrieveAppConfig off the main thread; the result is not awaited and nothing is
        // returned to the caller.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                appConfig.retrieveAppConfig();
                return null;
            }
        }.execute();
    }

    private void hideSearch() {
        if (getVisibility() == View.VISIBLE) {
            // Drops any pending debounced search, so hiding the bar cannot start a search
            // afterwards.
            handler.removeCallbacks(doSearch);
            searchField.clearFocus();
            if (touchOutView != null) {
                touchOutView.setVisibility(View.GONE);
            }
            hideSearchKeyboard();
            if (searchListener != null) {
                searchListener.onSearchBoxHidden();
            }
            // Visibility changes last, after the listener has been told, so isSearchShown still
            // returns true inside onSearchBoxHidden.
            setVisibility(View.GONE);
        }
    }

    private void performSearch(final String queryString) {
        final LegacyModelStore modelStore = D.I().getLegacyModelStore();
        // Cancels the previous query so results from an older, slower search cannot overwrite
        // newer ones.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = modelStore.newsItemsWithTitleString(queryString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<List<? extends NewsItem>>("SearchView:performSearch") {
                    @Override
                    public void onNext(List<? extends NewsItem> results) {
                        // Results are cached in the model store before the listener is called; the
                        // listener receives only the query string, not the list.
                        modelStore.setCachedSearchResults(results);
                        if (searchListener != null) {
                            searchListener.onSearchResultsLoaded(queryString);
                        }
                        // Focus returns to the field after every delivery, including later
                        // emissions from the same query.
                        searchField.requestFocus();
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends an active search when the view leaves the window, so the callback no longer runs
        // against this view.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
    }

    /**
     * Can be called repeatedly; each call sets a new listener on the current touchOutView and does
     * nothing when none is set.
     */
    private void setupTouchOut() {
        if (touchOutView != null) {
            touchOutView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSearch();
                    // Consumes every touch on the overlay, so nothing beneath it receives the
                    // event.
                    return true;
                }
            });
        }
    }

    private void submitSearch() {
        String sanitizedQuery = QueryUtilsKt.sanitizeQueryForDB(searchField.getText().toString());

        // Requires at least two characters after sanitizing; for example "a" is dropped while "ab"
        // is searched.
        if (sanitizedQuery.length() > 1) {
            performSearch(sanitizedQuery);
        }
    }

    private void toggleTestAds() {
        if (appConfig.getUseTestAds()) {
            appConfig.setUseTestAds(false);
            Toast.makeText(getContext(), "Test ad manifest disabled. Ads are back to normal", Toast.LENGTH_LONG).show();
        } else {
            appConfig.setUseTestAds(true);
            Toast.makeText(getContext(), "Ads are now using test ad manifest.", Toast.LENGTH_LONG).show();
        }
        // Clears the stored etags, then refetches the app config in the background and posts a
        // sticky UpdateAdsSetting event so other components can react to the new setting.
        etagManager.clearEtags();
        fetchAppConfig();
        D.I().getEventBus().postSticky(new UpdateAdsSetting());
    }

    /**
     * Returns true only when the bar was visible and has just been hidden, letting callers tell
     * whether anything was dismissed.
     */
    public boolean dismissSearch() {
        boolean searchDismissed = false;
        if (getVisibility() == View.VISIBLE) {
            hideSearch();
            searchDismissed = true;
        }
        return searchDismissed;
    }

    public void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchField.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    public boolean isSearchShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void setSearchListener(NBCSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setTextColor(int textColor) {
        searchField.setTextColor(textColor);
    }

    /**
     * Sets the view that, while the search bar is shown, hides the search bar via hideSearch()
     * when it is touched.
     */
    public void setTouchOutView(View touchOutView) {
        this.touchOutView = touchOutView;
        setupTouchOut();
    }

    /**
     * Sets up the cancel button, the touch out behavior, the enter key and the delayed search
     * on text changes.
     */
    public void setupTouches() {
        // Clearing the text goes through onTextChanged, which hides this button again and
        // schedules a debounced search of the empty field.
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText(null);
            }
        });

        // Wires the overlay here as well, in case setTouchOutView ran before this method.
        setupTouchOut();

        searchField.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down half of Enter, so one press submits once; returning
                // true keeps the key from reaching the field, and the search runs at once instead
                // of waiting for the debounce.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // We don't care about this callback
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts the debounce window.
                handler.removeCallbacks(doSearch);
                int visibility;

                // Shows the cancel button for non-empty text and hides it for empty text; the
                // visibility checks skip setVisibility calls that would change nothing.
                if (s.length() > 0) {
                    visibility = searchCancelButton.getVisibility();
                    if (visibility != View.VISIBLE) {
                        searchCancelButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    visibility = searchCancelButton.getVisibility();
                    if (visibility != View.GONE) {
                        searchCancelButton.setVisibility(View.GONE);
                    }

                }

                // The exact text "TEST ADS!" toggles the test-ad setting instead of scheduling a
                // search; any other text, including empty, schedules doSearch 800 ms later.
                if (s.toString().equals("TEST ADS!")) {
                    toggleTestAds();
                } else {
                    handler.postDelayed(doSearch, 800);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // We don't care about this callback
            }
        });
    }

    public void showSearch() {
        // Does nothing when the bar is already visible, so repeated calls neither toggle the
        // keyboard again nor repeat onSearchBoxShown.
        if (getVisibility() != View.VISIBLE) {
            if (touchOutView != null) {
                touchOutView.setVisibility(View.VISIBLE);
            }
            setVisibility(View.VISIBLE);
            searchField.requestFocus();

            InputMethodManager imm = (InputMethodManager) searchField.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focus is requested first so the forced soft keyboard opens for the search field.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            if (searchListener != null) {
                searchListener.onSearchBoxShown();
            }
        }
    }

    // Event Bus Messages
    public final static class UpdateAdsSetting {
        UpdateAdsSetting() {
        }
    }
}
