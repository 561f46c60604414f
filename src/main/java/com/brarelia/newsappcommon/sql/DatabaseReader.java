/*
 * Reads news data from the application's SQLite database and turns rows into model objects. Most
 * public readers run one rawQuery, walk the cursor with an extract helper, close it in a finally
 * block, and report a failure as an empty, null, zero or partial result instead of throwing. Three
 * methods instead return an open cursor that the caller reads and closes. Full items are rebuilt
 * from a stored JSON column and an integer type. Lighter swatches, ids and strings come from joins
 * over NewsItemProperties, Collections, NestedNewsItems and FeedsMeta. Synchronized instance
 * methods share this object's monitor, and the static extract helpers share a static cache of
 * column positions.
 */
package com.brarelia.newsappcommon.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.HistoryItem;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.ObservedState;
import com.brarelia.newsappcommon.model.data.RecipeNewsItem;
import com.brarelia.newsappcommon.model.data.SectionNewsItem;
import com.brarelia.newsappcommon.model.data.SlideShowNewsItem;
import com.brarelia.newsappcommon.model.data.StoryNewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is responsible for read operations.
 * There is a set of basic methods for receiving of NewsItems
 * and several additional helper methods.
 */
public class DatabaseReader {

    /**
     * Database object for usage inside of each method
     */
    SQLiteDatabase database;

    /**
     * Constructor
     */
    public DatabaseReader() {
        // The handle is fetched once from the application singleton and reused by every query of
        // this instance; nothing in this class reopens or closes it.
        this.database = NBCApplication.getInstance().getNewsItemsDatabase();
    }

    /**
     *
     * @return SparseArray, which consist of collection of NewsItem ids (key)
     * and NewsItem checksums (values)
     */
    public synchronized SparseArray<Long> getNewsItemChecksums() {
        // Builds an id-to-checksum map from every NewsItemProperties row. A repeated EntityId
        // keeps the checksum of the last row read, because SparseArray.put replaces an existing
        // key.
        SparseArray<Long> newsitemsChecksums = new SparseArray<Long>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select NewsItemProperties.EntityId, " +
                            " NewsItemProperties.Checksum from NewsItemProperties",
                    null
            );

            // With no rows the loop is skipped and the empty map is returned.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // These defaults stand when a column is missing, so such a row is stored under
                    // key 0 or with checksum 0.
                    int entityId = 0;
                    long checksum = 0;

                    int index = cursor.getColumnIndex("EntityId");
                    if (index != -1) {
                        entityId = cursor.getInt(index);
                    }

                    index = cursor.getColumnIndex("Checksum");
                    if (index != -1) {
                        checksum = cursor.getLong(index);
                    }

                    newsitemsChecksums.put(entityId, checksum);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Unlike the other readers, this one logs the failure. It then still returns whatever
            // pairs were put before the exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newsitemsChecksums;
    }

    /**
     *
     * @return the list of assigned to database FeedMeta instances,
     * sorted by priority and feed order
     */
    public synchronized ArrayList<FeedMeta> getFeedsMeta() {
        // Starts as an empty list, so no rows, a query failure or a failure inside extractMeta all
        // return an empty list rather than null. extractMeta's result replaces it only when that
        // call returns normally.
        ArrayList<FeedMeta> meta = new ArrayList<FeedMeta>();
        Cursor cursor = null;
        try {
            // Rows are ordered by priority first and feedOrder second, so feeds of equal priority
            // follow feedOrder; extractMeta keeps this order.
            cursor = database.rawQuery("select * from FeedsMeta order by priority, feedOrder", null);
            if (cursor.getCount() > 0) {
                meta = extractMeta(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return meta;
    }

    /**
     *
     * @return ad category for specific section by section id
     */
    public synchronized String getAdCategoryForSection(int sectionId) {
        // Returns the adCategory of the first FeedsMeta row with this id. It returns null when no
        // row matches or the query fails. The id is bound as a string parameter, not placed in the
        // SQL text.
        String category = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select adCategory from FeedsMeta where id=?",
                    new String[]{String.valueOf(sectionId)}
            );

            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                category = cursor.getString(cursor.getColumnIndex("adCategory"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return category;
    }

    public Integer getCollectionIdForChildId(int childId) {
        // Returns the entity id from the first Collections row that lists childId as a child. It
        // returns null when no row does or the lookup throws.
        Integer collectionId = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select Collections.entityid from Collections where Collections.childId = ?",
                    new String[]{String.valueOf(childId)}
            );

            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                collectionId = cursor.getInt(cursor.getColumnIndex("EntityId"));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return collectionId;
    }

    /**
     * @return original ids of the collections containing the item, or null if there are none
     */
    public ArrayList<String> getOriginalCollectionIdForChildId(int childId) {
        // Stays null when no collection holds the child, so callers must check for null, not for
        // an empty list.
        ArrayList<String> ids = null;
        Cursor cursor = null;
        try {
            // Joins each Collections row that lists the child to its parent's NewsItemProperties
            // row, turning the parent's entity id into its OriginalId. One string is added per
            // matching Collections row.
            cursor = database.rawQuery(
                  "select NewsItemProperties.OriginalId from Collections, NewsItemProperties where Collections.childId = ? and NewsItemProperties.EntityId = Collections.entityid",
                  new String[]{String.valueOf(childId)}
            );

            int count = cursor.getCount();
            if (count > 0) {
                ids = new ArrayList<>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    ids.add(cursor.getString(cursor.getColumnIndex("OriginalId")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure, even partway through the loop, discards the partly built list and
            // reports null.
            ids = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public Integer getNewsItemIdByOriginalId(String originalId) {
        // Maps an OriginalId back to the entity id of the first matching row. A null originalId
        // skips the query and returns null, as do no match and any exception.
        Integer id = null;
        Cursor cursor = null;
        try {
            if(originalId != null) {
                cursor = database.rawQuery(
                  "select Entityid from NewsItemProperties where OriginalId = ?",
                  new String[]{originalId}
                );
                int count = cursor.getCount();

                if (count > 0) {
                    cursor.moveToFirst();
                    id = cursor.getInt(cursor.getColumnIndex("EntityId"));
                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     *
     * @param newsItemId
     * @return NewsItem instance based on NewsItemType
     */
    public synchronized NewsItem getNewsItem(int newsItemId) {
        NewsItem item = null;
        Cursor cursor = null;

        try {
            // Only json and Type are selected, because extractNewsitem needs exactly these two
            // columns to rebuild the item.
            cursor = database.rawQuery(
                    "select NewsItems.json, " +
                            " NewsItems.Type from NewsItems where NewsItems.EntityId=?",
                    new String[]{String.valueOf(newsItemId)}
            );

            // Exactly one row is required. No match, or several rows for the same EntityId, leaves
            // item null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                item = extractNewsitem(cursor);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    public synchronized int getStoriesCount() {
        // Returns the first column of the single row produced by Queries.STORY_ITEM_COUNT. Any
        // other row count, or a failure, yields 0, so 0 alone does not tell an empty table from an
        // error.
        int valueInDatabase = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    Queries.STORY_ITEM_COUNT, null
            );

            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                valueInDatabase = cursor.getInt(0);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return valueInDatabase;
    }

    /**
     *
     * @param newsItemId
     * @return NewsItemSwatch instance
     */
    public synchronized NewsItemSwatch getNewsItemSwatch(int newsItemId) {
        NewsItemSwatch swatch = null;
        Cursor cursor = null;
        try {
            // The join with NestedNewsItems on Label 'mainArt' means an item without a mainArt
            // nested row is not found, and null is returned. If several mainArt rows exist, only
            // the swatch from the first row is kept.
            cursor = database.rawQuery(
                    "select NewsItemProperties.Title, " +
                            "NewsItemProperties.EntityId, " +
                            "NewsItemProperties.Type, " +
                            "NestedNewsItems.ChildId, " +
                            "NestedNewsItems.ChildUrl, " +
                            "NewsItemProperties.OriginalId, " +
                            "NewsItemProperties.Published, " +
                            "NewsItemProperties.Tags from NewsItemProperties, NestedNewsItems " +
                            "where NewsItemProperties.EntityId = ? and NestedNewsItems.EntityId = NewsItemProperties.EntityId " +
                            "and NestedNewsItems.Label = 'mainArt'",
                    new String[]{String.valueOf(newsItemId)}
            );
            if (cursor.getCount() > 0) {
                ArrayList<NewsItemSwatch> swatches = extractNewsItemSwatches(cursor);
                swatch = swatches.get(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return swatch;
    }

    public synchronized ArrayList<NewsItemSwatch> getAllFavorites() {
        // Returns null, not an empty list, when there are no favourites or the query fails. Only
        // EntityId and OriginalId are filled in on each swatch.
        ArrayList<NewsItemSwatch> swatches = null;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(
                    "select * from favourites", null
            );
            if (cursor.getCount() > 0) {
                swatches = extractNewsItemSwatchesFav(cursor);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return swatches;
    }

    public synchronized ArrayList<HistoryItem> getAllHistory() {
        // Starts as an empty list, so no rows or an error give an empty list rather than null.
        ArrayList<HistoryItem> history = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Sorted by observedstate descending, so the largest stored observed-state value comes
            // first.
            cursor = database.rawQuery(
                    "select * from history order by history.observedstate desc", null
            );
            if (cursor.getCount() > 0) {
                history = extractHistory(cursor);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return history;
    }

    public synchronized ArrayList<VideoNewsItem> getAllVideos(int maxCount) {
        // Starts empty and is returned even after an exception, so a failure midway yields the
        // videos added before it.
        ArrayList<VideoNewsItem> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(Queries.NEWSITEM_VIDEOS, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int count = 0;
                // count counts rows read, not videos added, so maxCount caps the rows scanned and
                // a row that yields null still uses up one slot. With maxCount 0 or less, the loop
                // never runs.
                while (!cursor.isAfterLast() && count < maxCount) {
                    // The cast expects every row of Queries.NEWSITEM_VIDEOS to decode to a
                    // VideoNewsItem. A row of another type throws ClassCastException, which ends
                    // the loop with the videos gathered so far.
                    VideoNewsItem video = (VideoNewsItem) extractNewsitem(cursor);
                    if (video != null) {
                        videos.add(video);
                    }
                    cursor.moveToNext();
                    count++;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videos;
    }

    public synchronized Hashtable<Integer, VideoNewsItem> getVideosByCollectionId(int collectionID) {
        // Keyed by each video's id, so a video that appears in several rows is stored once and the
        // last row read wins. An exception midway returns the table filled so far.
        Hashtable<Integer, VideoNewsItem> videos = new Hashtable<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(Queries.NEWSITEM_VIDEOS_BY_COLLECTION_ID,
                    new String[]{String.valueOf(collectionID)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VideoNewsItem video = (VideoNewsItem) extractNewsitem(cursor);
                    if (video != null) {
                        videos.put(video.getId(), video);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videos;
    }

    public synchronized ArrayList<NewsItemSwatch> getSwatchesByType(NewsItemType type) {
        ArrayList<NewsItemSwatch> swatches = null;
        Cursor cursor = null;
        try {
            // CollectionType is compared with the enum ordinal, so the stored numbers must follow
            // NewsItemType's declaration order. DISTINCT collapses the repeats a collection
            // produces when it appears in several Collections rows. ChildId and ChildUrl are not
            // selected, so mainArt fields keep their defaults.
            cursor = database.rawQuery(
                    "select distinct Collections.entityid, NewsItemProperties.Type, " + "NewsItemProperties.Title, " +
                            "NewsItemProperties.OriginalId, " +
                            "NewsItemProperties.Published, " +
                            "NewsItemProperties.Tags " +
                            "from Collections, " +
                            "NewsItemProperties " +
                            "where NewsItemProperties.EntityId = Collections.EntityId and Collections.CollectionType=?",
                    new String[]{String.valueOf(type.ordinal())}
            );
            if (cursor.getCount() > 0) {
                swatches = extractNewsItemSwatches(cursor);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return swatches;
    }

    /**
     *
     * @param collectionEntityId
     * @param newsItemType
     * @return the list of NewsItemSwatch instances by specified collection id. Returns only specified NewitemType
     */
    public synchronized ArrayList<NewsItemSwatch> getTypedNewsItemSwatchesByCollectionId(int collectionEntityId,
            NewsItemType newsItemType) {
        ArrayList<NewsItemSwatch> swatches = null;
        Cursor cursor = null;
        try {
            // Collections picks the children of the given collection, NewsItemProperties supplies
            // their fields, and NestedNewsItems supplies each child's mainArt id and URL. Children
            // without a mainArt row are dropped. The type filter again uses the ordinal, and the
            // result follows Collections.OrderInFeed.
            cursor = database.rawQuery(
                    "select NewsItemProperties.Title, " +
                            "NewsItemProperties.EntityId, " +
                            "NewsItemProperties.Type, " +
                            "NestedNewsItems.ChildId, " +
                            "NestedNewsItems.ChildUrl, " +
                            "NewsItemProperties.OriginalId, " +
                            "NewsItemProperties.Published, " +
                            "NewsItemProperties.Tags " +
                            "from NewsItemProperties, Collections, NestedNewsItems " +
                            "where Collections.ChildId = NewsItemProperties.EntityId  and NestedNewsItems.EntityId = NewsItemProperties.EntityId " +
                            "and NestedNewsItems.Label = 'mainArt' and Collections.entityid=? " +
                            "and NewsItemProperties.Type=?" +
                            " order by Collections.OrderInFeed",
                    new String[]{String.valueOf(collectionEntityId), String.valueOf(newsItemType.ordinal())}
            );
            if (cursor.getCount() > 0) {
                swatches = extractNewsItemSwatches(cursor);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return swatches;
    }

    /**
     * @return list of NewsItemSwatch with the same part of title
     */
    public synchronized ArrayList<NewsItemSwatch> getSwatchesWithTitleSubstring(String part) {
        ArrayList<NewsItemSwatch> swatches = null;
        Cursor cursor = null;
        try {
            // Query building is delegated to getSwatchCursorWithTitleSubstring, and the cursor it
            // returns is closed here. A null part throws inside that method and is reported as
            // null here.
            cursor = getSwatchCursorWithTitleSubstring(part);
            if (cursor.getCount() > 0) {
                swatches = extractNewsItemSwatches(cursor);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return swatches;
    }

    /**
     * @return the cursor with NewsItemSwatch items by the method
     * "getSwatchesWithTitleSubstring", except of that it returns needed Cursor
     */
    public synchronized Cursor getSwatchCursorWithTitleSubstring(String partOfTitle) {
        // Returns an open cursor that the caller must close. One condition is built per search
        // term, each requiring the term in Title or Tags, and the conditions are joined with and.
        // Every term is bound as a like pattern rather than written into the SQL text, and a null
        // argument throws from length().
        Cursor cursor;
        // counting number of " in the string
        int quotationsCount = 0;
        // Only the number of double quotes decides how the text is split into terms.
        for (int i = 0; i < partOfTitle.length(); i++) {
            if (partOfTitle.charAt(i) == '\"') {
                quotationsCount++;
            }
        }

        // With two or more quotes, the text is split at each quote, so red "blue sky" gives the
        // terms "red " (keeping its trailing space) and "blue sky". With fewer quotes, the lone
        // quote is removed and the text is split at single spaces, so a"b c gives "ab" and "c".
        String[] queryTerms;
        // split to subparts of terms
        if (quotationsCount > 1) {
            // check if the string in quotes
            queryTerms = partOfTitle.split("\"");
        } else {
            // each subpart of query is separate
            String simplePart = partOfTitle.replaceAll("\"", "");
            // Consecutive spaces produce empty terms. Each empty term becomes the pattern %%,
            // which any non-null Title or Tags matches.
            queryTerms = simplePart.split(" ");
        }

        // split never returns null, so this branch fires only for an empty array, as when the text
        // is only spaces or only quotes; such searches use the single term cover. An empty string
        // splits into one empty term and does not fall back.
        if (queryTerms == null || queryTerms.length < 1) {
            // fall back to a default search term
            queryTerms = new String[]{"cover"};
        }
        // title or tags must contain every subpart of query
        ArrayList<String> queryArgs = new ArrayList<>();
        // For the terms red and sky, the body ends as and ((Title like ? or Tags like ?) and
        // (Title like ? or Tags like ?) ), with arguments %red%, %red%, %sky%, %sky%. Each term
        // adds two placeholders and two arguments, which keeps them in step.
        String queryBody = " and (";
        queryBody += "(NewsItemProperties.Title like ?";
        queryBody += " or NewsItemProperties.Tags like ?)";
        queryArgs.add("%" + queryTerms[0] + "%");
        queryArgs.add("%" + queryTerms[0] + "%");

        for (int i = 1; i < queryTerms.length; i++) {
            // first part already in the body
            queryBody += " and (NewsItemProperties.Title like ?";
            queryBody += " or NewsItemProperties.Tags like ?) ";
            queryArgs.add("%" + queryTerms[i] + "%");
            queryArgs.add("%" + queryTerms[i] + "%");
        }
        queryBody += ") ";
        // Only the fixed SQL pieces go through String.format into the template, while the user's
        // terms travel as bound arguments. Query errors are not caught here, so they reach the
        // caller.
        cursor = database.rawQuery(String.format(Queries.SWATCHES_WITH_TITLE_SUBSTRING, queryBody),
                queryArgs.toArray(new String[0]));
        return cursor;
    }


    /**
     * Picks the distinct or the plain swatch query. The cursor is returned open, and closing it is
     * up to the caller, as getAllSwatches does.
     */
    public synchronized Cursor getStorySwatchesCursor(boolean distinct) {
        Cursor cursor;
        if (distinct) {
            cursor = database.rawQuery(
                    Queries.ALL_DISTINCT_SWATCHES, null
            );
        } else {
            cursor = database.rawQuery(
                    Queries.ALL_SWATCHES, null
            );
        }
        return cursor;
    }

    public synchronized Cursor getVideoSwatchesCursor() {
        // Returns an open cursor over Queries.SHOW_VIDEO_SWATCHES for the caller to read and
        // close; query errors propagate to the caller.
        Cursor cursor = database.rawQuery(
                Queries.SHOW_VIDEO_SWATCHES, null
        );
        return cursor;
    }

    /**
     *
     * @param feedId
     * @return NewsItem Ids by feedId
     */
    public synchronized ArrayList<Integer> getNewsItemIdsByCollectionId(int feedId) {

        // Holds the child ids in the collection's OrderInFeed order, or null when the collection
        // has none or the query fails.
        ArrayList<Integer> ids = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select NewsItemProperties.EntityId from NewsItemProperties, Collections " +
                            "where Collections.ChildId = NewsItemProperties.EntityId and Collections.entityid=? " +
                            "order by Collections.OrderInFeed",
                    new String[]{String.valueOf(feedId)}
            );
            if (cursor.getCount() > 0) {
                ids = extractIds(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }

    public synchronized ArrayList<String> getAdCategoriesByItemId(int entityId) {
        ArrayList<String> adCategories = null;
        Cursor cursor = null;
        try {
            // Gives one entry per FeedsMeta row whose id matches a collection holding the item. An
            // item in two feeds therefore yields two entries, which may repeat or be null.
            cursor = database.rawQuery(
                    "select FeedsMeta.adCategory from FeedsMeta, Collections " +
                            "where FeedsMeta.id = Collections.EntityId and Collections.ChildId = ?",
                    new String[]{String.valueOf(entityId)}
            );
            if (cursor.getCount() > 0) {
                adCategories = extractStrings(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adCategories;
    }

    public synchronized ArrayList<String> getCategoriesByItemId(int itemId) {

        ArrayList<String> categories = null;
        Cursor cursor = null;

        try {
            // The categories are the Title values of the parent collections' own
            // NewsItemProperties rows, found through Collections rows whose ChildId is this item.
            cursor = database.rawQuery(
                    "select NewsItemProperties.Title from NewsItemProperties, Collections " +
                            "where NewsItemProperties.EntityId = Collections.EntityId and Collections.ChildId = ?",
                    new String[]{String.valueOf(itemId)}
            );
            if (cursor.getCount() > 0) {
                categories = extractStrings(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return categories;
    }

    /**
     * @return ids of the image news items in the collection
     */
    public synchronized ArrayList<Integer> getImageNewsItemIdsByCollectionId(int feedId) {

        ArrayList<Integer> ids = null;
        Cursor cursor = null;
        try {
            // extractIds reads column 0 by position, so the first selected column of
            // Queries.IMAGEIDS_BY_COLLECTION_ID must be the id. A null result means none were
            // found or the query failed.
            cursor = database.rawQuery(
                    Queries.IMAGEIDS_BY_COLLECTION_ID,
                    new String[]{String.valueOf(feedId)}
            );
            if (cursor.getCount() > 0) {
                ids = extractIds(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }

    public synchronized ArrayList<Integer> getNestedNewsItemIdsByNewsItemId(int newsItemId) {
        ArrayList<Integer> nestedNewsItemIds = null;
        Cursor cursor = null;
        try {
            // Returns the ChildId of every NestedNewsItems row under this item, whatever its
            // Label, so mainArt children are included. The result is null when there are none.
            cursor = database.rawQuery(
                    "select NestedNewsItems.ChildId from NestedNewsItems where NestedNewsItems.EntityId = ?",
                    new String[]{String.valueOf(newsItemId)}
            );
            if (cursor.getCount() > 0) {
                nestedNewsItemIds = extractIds(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nestedNewsItemIds;
    }

    public synchronized ArrayList<NewsItemSwatch> getAllSwatches(boolean distinct) {
        ArrayList<NewsItemSwatch> swatches = null;
        Cursor cursor = null;
        try {
            // The cursor from getStorySwatchesCursor comes back open, and it is closed in the
            // finally block below.
            cursor = getStorySwatchesCursor(distinct);
            if (cursor.getCount() > 0) {
                swatches = extractNewsItemSwatches(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return swatches;
    }

    public synchronized ArrayList<NewsItemSwatch> getNewsItemSwatchesByCollectionId(int collectionEntityId) {

        ArrayList<NewsItemSwatch> swatches = null;
        Cursor cursor = null;
        try {
            // Returns null rather than an empty list when Queries.SWATCHES_BY_COLLECTION_ID yields
            // no rows or fails.
            cursor = database.rawQuery(
                    Queries.SWATCHES_BY_COLLECTION_ID,
                    new String[]{String.valueOf(collectionEntityId)}
            );
            if (cursor.getCount() > 0) {
                swatches = extractNewsItemSwatches(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return swatches;
    }

    /**
     * Rewinds to the first row and rebuilds a full item per row. Rows for which extractNewsitem
     * returns null, which happens when the cursor lacks json or Type, are skipped.
     */
    private ArrayList<NewsItem> extractNewsItems(Cursor cursor) {
        ArrayList<NewsItem> items = new ArrayList<>();
        NewsItem item;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = extractNewsitem(cursor);
            if (item != null) {
                items.add(item);
            }
            cursor.moveToNext();
        }
        return items;
    }

    private ArrayList<NewsItemSwatch> extractNewsItemSwatchesFav(Cursor cursor) {
        ArrayList<NewsItemSwatch> swatches = new ArrayList<>();
        NewsItemSwatch swatch;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each swatch starts from new NewsItemSwatch(null) and gets only id and originalId, so
            // title, type, art and other fields keep what that constructor gives them.
            swatch = new NewsItemSwatch(null);
            int numColIndex = cursor.getColumnIndex("EntityId");
            if (numColIndex != -1) {
                swatch.id = cursor.getInt(cursor.getColumnIndex("EntityId"));
            }
            numColIndex = cursor.getColumnIndex("OriginalId");
            if (numColIndex != -1) {
                swatch.originalId = cursor.getString(numColIndex);
            }
            swatches.add(swatch);
            cursor.moveToNext();
        }

        return swatches;
    }

    private ArrayList<HistoryItem> extractHistory(Cursor cursor) {
        ArrayList<HistoryItem> his = new ArrayList<>();
        HistoryItem item;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each HistoryItem gets its id and originalId written into its data object and its
            // observed state built from the stored long. A missing column leaves that field as the
            // constructor set it.
            item = new HistoryItem();

            int numColIndex = cursor.getColumnIndex("EntityId");
            if (numColIndex != -1) {
                item.data.id = cursor.getInt(numColIndex);
            }
            numColIndex = cursor.getColumnIndex("OriginalId");
            if (numColIndex != -1) {
                item.data.originalId = cursor.getString(numColIndex);
            }
            numColIndex = cursor.getColumnIndex("ObservedState");
            if (numColIndex != -1) {
                item.observedState = new ObservedState(cursor.getLong(numColIndex));
            }
            his.add(item);
            cursor.moveToNext();
        }

        return his;
    }

    /**
     * Public and static, so any cursor of swatch columns can be passed. It rewinds to the first
     * row, losing any earlier position, and adds one swatch per row even if the row has none of
     * the known columns. An empty cursor yields an empty list.
     */
    public static ArrayList<NewsItemSwatch> extractNewsItemSwatches(Cursor cursor) {
        ArrayList<NewsItemSwatch> swatches = new ArrayList<>();
        NewsItemSwatch swatch;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            swatch = extractNewsItemSwatch(cursor);
            swatches.add(swatch);
            cursor.moveToNext();
        }
        return swatches;
    }

    /**
     * Fills a swatch like extractNewsItemSwatch, but reads column positions from the static cache
     * instead of looking each name up on every call. A cursor that is null, before its first row
     * or past its last yields a swatch with only constructor defaults.
     */
    public static NewsItemSwatch extractNewsItemSwatchWithStaticIndices(Cursor cursor) {
        NewsItemSwatch swatch = new NewsItemSwatch(null);
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            // column indices are looked up once and cached
            if (columnIndexNewsItemPropertiesTableID == -1) {
                extractCursorIndices(cursor);
            }

            // A closed cursor is not read, and the swatch keeps its defaults.
            if(!cursor.isClosed()) {
                if (columnIndexNewsItemPropertiesTableID != -1) {
                    swatch.id = cursor.getInt(columnIndexNewsItemPropertiesTableID);
                }

                if (columnIndexNewsItemPropertiesTableTYPE != -1) {
                    swatch.type = NewsItemType.valueOf(cursor.getInt(columnIndexNewsItemPropertiesTableTYPE));
                }

                if (columnIndexNewsItemPropertiesTableORGINAL_ID != -1) {
                    swatch.originalId = cursor.getString(columnIndexNewsItemPropertiesTableORGINAL_ID);
                }

                if (columnIndexNewsItemPropertiesTableTITLE != -1) {
                    swatch.title = cursor.getString(columnIndexNewsItemPropertiesTableTITLE);
                }

                if (columnIndexNestedNewsItemsTableCHILD_ID != -1) {
                    swatch.mainArtId = cursor.getInt(columnIndexNestedNewsItemsTableCHILD_ID);
                }

                if (columnIndexNestedNewsItemsTableCHILD_URL != -1) {
                    swatch.mainArtUrl = cursor.getString(columnIndexNestedNewsItemsTableCHILD_URL);
                }

                if (columnIndexNewsItemPropertiesTablePUBLISHED != -1) {
                    swatch.published = cursor.getLong(columnIndexNewsItemPropertiesTablePUBLISHED);
                }

                if (columnIndexNewsItemPropertiesTableTAGS != -1) {
                    swatch.tags = cursor.getString(columnIndexNewsItemPropertiesTableTAGS);
                }

                if (columnIndexNNewsItemPropertiesTableCOLLECTION_ID != -1) {
                    swatch.collectionId = cursor.getInt(columnIndexNNewsItemPropertiesTableCOLLECTION_ID);
                }
            }



        }

        return swatch;
    }

    /**
     * Column positions shared by every call of the static helpers across all instances. -1 means
     * the column was absent or the cache has not been filled yet.
     */
    static int columnIndexNewsItemPropertiesTableID = -1;
    static int columnIndexNewsItemPropertiesTableTYPE = -1;
    static int columnIndexNewsItemPropertiesTableORGINAL_ID = -1;
    static int columnIndexNewsItemPropertiesTableTITLE = -1;
    static int columnIndexNestedNewsItemsTableCHILD_ID = -1;
    static int columnIndexNestedNewsItemsTableCHILD_URL = -1;
    static int columnIndexNewsItemPropertiesTablePUBLISHED = -1;
    static int columnIndexNewsItemPropertiesTableTAGS = -1;
    static int columnIndexNNewsItemPropertiesTableCOLLECTION_ID = -1;

    public static void extractCursorIndices(Cursor cursor) {
        // Overwrites all nine cached positions from the given cursor, but only when it sits on a
        // row. Calling it directly therefore resets the cache to that cursor's layout.
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            columnIndexNewsItemPropertiesTableID = cursor.getColumnIndex("EntityId");
            columnIndexNewsItemPropertiesTableTYPE = cursor.getColumnIndex("Type");
            columnIndexNewsItemPropertiesTableORGINAL_ID = cursor.getColumnIndex("OriginalId");
            columnIndexNewsItemPropertiesTableTITLE = cursor.getColumnIndex("Title");
            columnIndexNestedNewsItemsTableCHILD_ID = cursor.getColumnIndex("ChildId");
            columnIndexNestedNewsItemsTableCHILD_URL = cursor.getColumnIndex("ChildUrl");
            columnIndexNewsItemPropertiesTablePUBLISHED = cursor.getColumnIndex("Published");
            columnIndexNewsItemPropertiesTableTAGS = cursor.getColumnIndex("Tags");
            columnIndexNNewsItemPropertiesTableCOLLECTION_ID = cursor.getColumnIndex("collectionId");
        }
    }

    public static NewsItemSwatch extractNewsItemSwatch(Cursor cursor) {
        NewsItemSwatch swatch = new NewsItemSwatch(null);
        // Reads only the current row without moving the cursor, and looks each column up by name,
        // so it fits any of the swatch queries. Each absent column leaves its field at the
        // constructor default.
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            int numColIndex = cursor.getColumnIndex("EntityId");
            if (numColIndex != -1) {
                swatch.id = cursor.getInt(numColIndex);
            }

            numColIndex = cursor.getColumnIndex("Type");
            if (numColIndex != -1) {
                // Type is stored as an integer and converted back through NewsItemType.valueOf.
                swatch.type = NewsItemType.valueOf(cursor.getInt(numColIndex));
            }

            numColIndex = cursor.getColumnIndex("OriginalId");
            if (numColIndex != -1) {
                swatch.originalId = cursor.getString(numColIndex);
            }

            numColIndex = cursor.getColumnIndex("Title");
            if (numColIndex != -1) {
                swatch.title = cursor.getString(numColIndex);
            }

            numColIndex = cursor.getColumnIndex("ChildId");
            if (numColIndex != -1) {
                swatch.mainArtId = cursor.getInt(numColIndex);
            }

            numColIndex = cursor.getColumnIndex("ChildUrl");
            if (numColIndex != -1) {
                swatch.mainArtUrl = cursor.getString(numColIndex);
            }

            numColIndex = cursor.getColumnIndex("Published");
            if (numColIndex != -1) {
                swatch.published = cursor.getLong(numColIndex);
            }

            numColIndex = cursor.getColumnIndex("Tags");
            if (numColIndex != -1) {
                swatch.tags = cursor.getString(numColIndex);
            }

            // Only some queries select a collectionId column; the others leave this field at its
            // default.
            numColIndex = cursor.getColumnIndex("collectionId");
            if (numColIndex != -1) {
                swatch.collectionId = cursor.getInt(numColIndex);
            }
        }

        return swatch;
    }

    private ArrayList<FeedMeta> extractMeta(Cursor cursor) {
        ArrayList<FeedMeta> metas = new ArrayList<>();
        FeedMeta meta;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Every column except FeedGroup is read without an absence check. If one is missing,
            // getColumnIndex gives -1 and the read fails, which getFeedsMeta catches, returning
            // its empty list instead.
            int id = cursor.getInt(cursor.getColumnIndex("Id"));
            String url = cursor.getString(cursor.getColumnIndex("Url"));
            String name = cursor.getString(cursor.getColumnIndex("Name"));

            String coverTitle = cursor.getString(cursor.getColumnIndex("coverTitle"));
           
            int type = cursor.getInt(cursor.getColumnIndex("Type"));
            int priority = cursor.getInt(cursor.getColumnIndex("Priority"));
            String etag = cursor.getString(cursor.getColumnIndex("Etag"));
            String adCategory = cursor.getString(cursor.getColumnIndex("adCategory"));
            String playlistType = cursor.getString(cursor.getColumnIndex("playlistType"));
            int feedOrder = cursor.getInt(cursor.getColumnIndex("feedOrder"));
            String originalId = cursor.getString(cursor.getColumnIndex("OriginalId"));
            String feedGroup = null;
            // FeedGroup is optional; feeds read without it get a null group.
            int numColIndex = cursor.getColumnIndex("FeedGroup");
            if (numColIndex != -1) {
                feedGroup = cursor.getString(numColIndex);
            }
            
            meta = new FeedMeta(name, coverTitle,id, url, type, adCategory, playlistType, feedOrder, originalId, feedGroup, priority);
            // etag is not a constructor argument, so it is set on the object after construction.
            meta.etag = etag;
            metas.add(meta);
            cursor.moveToNext();
        }
        return metas;
    }

    private ArrayList<Integer> extractIds(Cursor cursor) {
        ArrayList<Integer> ids = new ArrayList<>();
        int id;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Reads column 0 by position, so it serves any query whose first selected column is
            // the id.
            id = cursor.getInt(0);
            ids.add(id);
            cursor.moveToNext();
        }

        return ids;
    }

    private ArrayList<String> extractStrings(Cursor cursor) {
        ArrayList<String> strings = new ArrayList<String>();
        String string;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Also reads column 0 by position; the list keeps one entry per row, in cursor order.
            string = cursor.getString(0);
            strings.add(string);
            cursor.moveToNext();
        }

        return strings;
    }

    public static NewsItem extractNewsitem(Cursor cursor) {
        NewsItem newsItem = null;
        // retrieve the index from the data base columns
        int columnIndexJSON = cursor.getColumnIndex("json");
        int columnIndexType = cursor.getColumnIndex("Type");


        if (columnIndexJSON != -1 && columnIndexType != -1) {

            // retrieving data
            String json = cursor.getString(columnIndexJSON);
            int type = cursor.getInt(columnIndexType);

            // choosing NewsItem by its saved type
            switch (NewsItemType.values()[type]) {
                case recipe:
                    // The stored text must parse to a JSON object, because an array or primitive
                    // fails the JsonObject cast with ClassCastException.
                    newsItem = new RecipeNewsItem((JsonObject) new JsonParser().parse(json));
                    break;
                case video:
                    newsItem = new VideoNewsItem((JsonObject) new JsonParser().parse(json));
                    break;
                case entry:
                    newsItem = new StoryNewsItem((JsonObject) new JsonParser().parse(json));
                    break;
                case image:
                    newsItem = new ImageNewsItem((JsonObject) new JsonParser().parse(json));
                    break;
                case slideshow:
                    newsItem = new SlideShowNewsItem((JsonObject) new JsonParser().parse(json));
                    break;
                case section:
                    newsItem = new SectionNewsItem((JsonObject) new JsonParser().parse(json));
                    break;
                case playlist:
                    // Playlists are built as SectionNewsItem, the same class used for sections.
                    newsItem = new SectionNewsItem((JsonObject) new JsonParser().parse(json));
                    break;
                default:
                    // Any constant without its own case falls back to the base NewsItem, built
                    // from the same JSON.
                    newsItem = new NewsItem((JsonObject) new JsonParser().parse(json));
                    break;
            }
        }

        return newsItem;
    }
}
