/*
 * Keeps the user's saved news items in memory in a map keyed by item id, and all instances share
 * that map. The first construction fills the map from the stored favourites, taking each item from
 * the model's cache or, failing that, fetching it from the feed. Adding, removing and clearing
 * change only memory and record analytics events. Changes reach the database only when save()
 * rewrites the whole favourites table on a background thread.
 */
package com.brarelia.newsappcommon.model;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.sql.DatabaseWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Favourites {
    private Model model;
    private DatabaseReader databaseReader;
    private DatabaseWriter databaseWriter;

    public Favourites(Model model) {
        databaseReader = new DatabaseReader();
        databaseWriter = new DatabaseWriter();
        this.model = model;
        readFavoritesFromDB();
    }

    /**
     * Shared by every instance and null until the first constructor fills it, so later
     * constructors reuse it instead of reading the database again.
     */
    static Hashtable<Integer, NewsItem> favourites;

    private void readFavoritesFromDB(){
        if(favourites == null){
            favourites = new Hashtable<Integer, NewsItem>(25);
            ArrayList<NewsItemSwatch> temp = databaseReader.getAllFavorites();
            if(temp != null){
                for(NewsItemSwatch swatch : temp){
                    // The item is looked up by the swatch's id, then stored under the item's own
                    // getId(); items found neither in the cache nor in the feed are skipped.
                    NewsItem favItem = model.getNewsItemCached(swatch.id);
                    if(favItem != null){
                        favourites.put(favItem.getId(), favItem);
                    }else{
                        favItem = new ModelLoader().retrieveAndParseNewsItem(swatch.originalId);
                        if(favItem != null) {
                            favourites.put(favItem.getId(), favItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears memory only; stored rows stay until save() runs.
     */
    public void deleteAll(){
        favourites.clear();
    }




    public int size(){
        return favourites.size();
    }

    public boolean containsFavourite(int entityId) {
        return favourites.containsKey(entityId);
    }

    public boolean isFavourite(int entityId){
        return favourites.containsKey(entityId);
    }

    public NewsItem getFavorite(int entityId) {
        return favourites.get(entityId);
    }



    public CopyOnWriteArrayList<NewsItem> getAllFavourites() {
        // Returns a new list built from the current values, so callers can iterate it while the
        // map changes.
        Collection<NewsItem> temp = favourites.values();
        return temp != null ? new CopyOnWriteArrayList<NewsItem>(temp) : null;
    }

    public void removeFavorite(int entityId) {
        favourites.remove(entityId);
        // The unsave event is tracked even when the id was not a favourite.
        EventTracker.trackEventUnSave();
    }

    public void addFavorite(int entityId) {
        // The item must already exist in the database; if it does not, nothing is added and no
        // events are tracked.
        NewsItem newsItem = databaseReader.getNewsItem(entityId);
        if(newsItem != null) {
            EventTracker.trackEventSaveNewsItem(newsItem);
            EventTracker.trackEventSave();
            favourites.put(newsItem.getId(), newsItem);
        }
    }

    public void save(){
        // Each call starts a new thread, and all rows are deleted before the current values are
        // written. If either step throws, the transaction ends without being marked successful, so
        // nothing is committed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    databaseWriter.getDatabase().beginTransaction();
                    databaseWriter.deleteFavourites();
                    databaseWriter.putFavorites(favourites.elements());
                    databaseWriter.getDatabase().setTransactionSuccessful();
                } finally {
                    databaseWriter.getDatabase().endTransaction();
                }
            }
        });
        thread.start();
    }
}
