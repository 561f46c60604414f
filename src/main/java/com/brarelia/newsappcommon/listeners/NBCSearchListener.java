package com.brarelia.newsappcommon.listeners;

/**
 * Told when the search box opens or closes and when results for a query are loaded.
 */
public interface NBCSearchListener {

    void onSearchResultsLoaded(String query);

    void onSearchBoxShown();

    void onSearchBoxHidden();
}
