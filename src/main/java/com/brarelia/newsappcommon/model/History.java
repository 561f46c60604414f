/*
 * Keeps the reading history as a list shared by all instances, with the most recent item first.
 * The first construction loads the stored history and starts a background check. That check drops
 * entries that are missing from the model and cannot be fetched from the feed again. Lookups scan
 * the list for a matching data.id. save() rewrites the stored history from the list on a separate
 * thread inside a transaction.
 */
package com.brarelia.newsappcommon.model;

import com.brarelia.newsappcommon.model.data.HistoryItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.ObservedState;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.sql.DatabaseWriter;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class History {
    private DatabaseReader databaseReader;
    private DatabaseWriter databaseWriter;

    public History() {
        databaseReader = new DatabaseReader();
        databaseWriter = new DatabaseWriter();
        readHistoryFromDB();
    }

    /**
     * Shared by all instances; newest first because addHistory inserts at index 0.
     */
    static CopyOnWriteArrayList<HistoryItem> history;

    private void readHistoryFromDB(){
        if(history == null){
            Collection<HistoryItem> temp = databaseReader.getAllHistory();
            if(temp != null){
                history = new CopyOnWriteArrayList<HistoryItem>(temp);
            }else {
                history = new CopyOnWriteArrayList<HistoryItem>();
            }

            // Runs only on the first load, after the list is assigned, so the background thread
            // never sees null.
            downloadOldItems();
        }
    }
    private void downloadOldItems(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CopyOnWriteArrayList<HistoryItem> temp = new CopyOnWriteArrayList<HistoryItem>();
                // Iterates a copy so that removing entries from the shared list does not affect
                // the loop.
                temp.addAll(history);
                for(HistoryItem item : temp) {
                    Model model = new Model();
                    NewsItemSwatch newsItemSwatch = model.getNewsItemSwatch(item.data.id);
                    if(newsItemSwatch == null){
                        NewsItem itemFromFeed = new ModelLoader().retrieveAndParseNewsItem(item.data.originalId);
                        // A fetched item is not kept here; an entry is dropped only when both the
                        // local swatch and the feed fetch are missing.
                        if(itemFromFeed == null){
                            history.remove(item);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    public void deleteAll(){
        history.clear();
    }

    /**
     * Position in list order, where 0 is the most recent. For ids [7,3,9], indexOf(3) returns 1,
     * and an absent id gives -1.
     */
    public int indexOf(int entityId){
        int i = 0;
        for(HistoryItem item : history) {
            if(item.data.id == entityId){
                return i;
            }
            i ++;
        }
        return -1;
    }

    public boolean containsHistory(int entityId) {
        for(HistoryItem item : history) {
            if(item.data.id == entityId){
                return true;
            }
        }
        return false;
    }

    public HistoryItem getHistory(int entityId) {
        for(HistoryItem item : history) {
            if(item.data.id == entityId){
                return item;
            }
        }
        return null;
    }

    public CopyOnWriteArrayList<HistoryItem> getAllHistory() {
        // Returns the shared list itself, so any change a caller makes alters the history
        // directly.
        return history;
    }


    public int size() {
        return history == null ? 0 : history.size();
    }

    public void removeHistory(int entityId) {
        // If no entry matches, getHistory returns null and the list is left unchanged.
        history.remove(getHistory(entityId));
    }

    public void addHistory(NewsItemSwatch newsItemSwatch, ObservedState state){
        // Removing first keeps each id at most once and moves a revisited item to the front. For
        // ids [7,3,9], adding 9 gives [9,7,3].
        removeHistory(newsItemSwatch.id);
        history.add(0, new HistoryItem(newsItemSwatch, state));
    }

    public void save(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    databaseWriter.getDatabase().beginTransaction();
                    databaseWriter.deleteHistory();
                    databaseWriter.putHistory(history);
                    databaseWriter.getDatabase().setTransactionSuccessful();
                } finally {
                    // endTransaction is called only while a transaction is open; without
                    // setTransactionSuccessful nothing is committed.
                    if(databaseWriter.getDatabase().inTransaction()) {
                        databaseWriter.getDatabase().endTransaction();
                    }
                }
            }
        });
        thread.start();
    }

}
