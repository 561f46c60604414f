/*
 * Holds the SQL the app runs against its SQLite store, built once at class load from the table and
 * column constants in Tables, with some table and column names spelled out as literals that SQLite
 * matches regardless of case. Most select queries join NewsItemProperties to NestedNewsItems on
 * the item's EntityId and keep only the row labelled 'mainArt', so each result carries the item's
 * main child id and URL, and items without such a row are left out. Collection queries add
 * Collections, which links a collection's EntityId to its ChildId rows, and sort by OrderInFeed.
 * Type filters embed NewsItemType ordinals as literal numbers, so stored Type values are those
 * ordinals and the enum's order must not change. Each question mark is a bind parameter the caller
 * supplies, in order.
 */
package com.brarelia.newsappcommon.sql;

import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.sql.Tables.CollectionsTable;
import com.brarelia.newsappcommon.sql.Tables.FeedsMetaTable;
import com.brarelia.newsappcommon.sql.Tables.NestedNewsItemsTable;
import com.brarelia.newsappcommon.sql.Tables.NewsItemPropertiesTable;
import com.brarelia.newsappcommon.sql.Tables.NewsItemTable;

public class Queries {

    public static String sanitizeQueryForDB(String queryString) {
        // Trimming only affects the ends; inner tabs and newlines are dropped by the filter on the
        // next line, while inner spaces stay.
        queryString = queryString.trim();
        // Only lowercase a to z, digits, apostrophe, double quote, space and underscore survive,
        // so uppercase and accented letters and symbols such as % or ; are deleted rather than
        // converted. Each surviving apostrophe is then doubled, the SQL escape for a quote inside
        // a string literal.
        queryString = queryString.replaceAll("[^a-z0-9'\" _]", "").replaceAll("'", "''");
        return queryString;
    }

    /**
     * Fetches one item with its main-art child, and the single parameter is the item's EntityId.
     * Column positions are fixed by this order: title, id, type, child id, child URL, original id,
     * published, tags. Because NestedNewsItems is keyed on (EntityId, ChildId, Label), an item
     * with two 'mainArt' children yields two rows, and one with none yields no row.
     */
    public static final String SWATCH_BY_ID = "select " +
            NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_ID + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_URL + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.PUBLISHED + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TAGS
            + " from " + NewsItemPropertiesTable.TABLE_NAME  + ", "
            + NestedNewsItemsTable.TABLE_NAME
            + " where " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + " = ? and " +
            NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.ID + " = "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID
            + " and " +
            NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.LABEL + " = 'mainArt'";

    /**
     * Same columns as SWATCH_BY_ID, for the children of one collection limited to one type. Bind
     * the collection's EntityId first and then a NewsItemType ordinal, matching the order of the
     * two placeholders. Rows come sorted by the child's OrderInFeed. Collections.entityid names
     * the same column as CollectionsTable.ID because SQLite ignores identifier case.
     */
    public static final String TYPED_SWATCHES_BY_COLLECTION_ID =
            "select " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE + ", "
                    + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + ", "
                    + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + ", "
                    + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_ID + ", "
                    + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_URL + ", "
                    + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
                    + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.PUBLISHED + ", "
                    + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TAGS
                    + " from "  + NewsItemPropertiesTable.TABLE_NAME + ", "
                    + CollectionsTable.TABLE_NAME + ", "
                    + NestedNewsItemsTable.TABLE_NAME
                    + " where " + CollectionsTable.TABLE_NAME+ '.' + CollectionsTable.CHILD_ID + " = " + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID   +
                    "  and " + NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.ID + " = " + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID     +
                    " and " + NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.LABEL + " = 'mainArt'"+
                    " and " +  CollectionsTable.TABLE_NAME + ".entityid" +"=?"+
                    " and " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + "=?"
                    + " order by " + CollectionsTable.TABLE_NAME  + '.' + CollectionsTable.ORDER_IN_FEED;


    /**
     * Lists every entry, video and slideshow swatch across all feeds and takes no parameters. The
     * item id is selected twice, once under the name _id that Android cursor adapters require.
     * collectionId is the alias of Collections.EntityId, and SQLite lets WHERE use that alias, so
     * the Feedsmeta join picks the feed whose Id equals the collection's id. Grouping by
     * feedOrder, collection and OrderInFeed leaves one row per slot, and SQLite fills the other
     * columns from one row of each group.
     */
    public static final String ALL_SWATCHES = "select " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + " _id, "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + ",  "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_ID + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_URL + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.PUBLISHED + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TAGS + ", "
            + "Feedsmeta.id" +  ", " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.ID + " collectionId" + " from " + NewsItemPropertiesTable.TABLE_NAME + ", "
            + CollectionsTable.TABLE_NAME + ", "
            + "Feedsmeta"  + ", "
            + NestedNewsItemsTable.TABLE_NAME
            + " where " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.CHILD_ID + " = " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " " + " and " + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.ID + " = " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " and " + FeedsMetaTable.TABLE_NAME + ".id" + " = " + "collectionId"
            + " and " + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.LABEL + " = 'mainArt'"
            +" and ("+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.entry.ordinal()+
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.video.ordinal()+
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.slideshow.ordinal()+")"
            + " group by " + FeedsMetaTable.TABLE_NAME + '.' + FeedsMetaTable.FEED_ORDER
            + ", " + "collectionId"
            + ", " +  CollectionsTable.TABLE_NAME  + '.' + CollectionsTable.ORDER_IN_FEED;

    /**
     * Same joins and filters as ALL_SWATCHES, but grouped by OriginalId and sorted by OrderInFeed.
     * An item listed in several collections, or stored under several EntityIds sharing an original
     * id, therefore appears once. Its non-grouped columns, collectionId included, come from one of
     * the merged rows, so the collection a duplicate is reported under is not fixed.
     */
    public static final String ALL_DISTINCT_SWATCHES = "select " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + " _id, "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + ",  "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_ID + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_URL + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.PUBLISHED + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TAGS + ", "
            + "Feedsmeta.id" +  ", " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.ID + " collectionId" + " from " + NewsItemPropertiesTable.TABLE_NAME + ", "
            + CollectionsTable.TABLE_NAME + ", "
            + "Feedsmeta"  + ", "
            + NestedNewsItemsTable.TABLE_NAME
            + " where " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.CHILD_ID + " = " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " " + " and " + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.ID + " = " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " and " + FeedsMetaTable.TABLE_NAME + ".id" + " = " + "collectionId"
            + " and " + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.LABEL + " = 'mainArt'"
            +" and ("+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.entry.ordinal()+
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.video.ordinal()+
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.slideshow.ordinal()+")"
            + " group by " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID
            + " order by " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.ORDER_IN_FEED;

    /**
     * Swatches of one collection's entries, videos and slideshows, ordered by OrderInFeed. The
     * single placeholder takes the collection's EntityId. _id comes first here, so column
     * positions differ from SWATCH_BY_ID and ALL_SWATCHES, and a reader must look columns up by
     * name or by this order.
     */
    public static final String SWATCHES_BY_COLLECTION_ID = "select "
            + NewsItemPropertiesTable.TABLE_NAME  + '.' + NewsItemPropertiesTable.ID + " _id, "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_ID + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_URL + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.PUBLISHED + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TAGS
            + " from " + NewsItemPropertiesTable.TABLE_NAME + ", "
            + CollectionsTable.TABLE_NAME + ", "
            + NestedNewsItemsTable.TABLE_NAME
            + " where " + CollectionsTable.TABLE_NAME+ '.' + CollectionsTable.CHILD_ID + " = " + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID   +
            "  and " + NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.ID + " = " + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID     +
            " and " + NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.LABEL + " = 'mainArt'"+
            " and " +  CollectionsTable.TABLE_NAME + ".entityid" +"=? and ("
            + NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.entry.ordinal()+
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.video.ordinal()+
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.slideshow.ordinal()+")"
            + " order by " + CollectionsTable.TABLE_NAME  + '.' + CollectionsTable.ORDER_IN_FEED;

    // %1$s is replaced with an additional filter before the group by
    public static final String SWATCHES_WITH_TITLE_SUBSTRING = "select distinct "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.TITLE + ", "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID + " _id, "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID +", "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.TYPE +", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_ID + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_URL + ", "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.PUBLISHED +", "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.TAGS + ", "
            + null +", "+ null
            + " from "+ NewsItemPropertiesTable.TABLE_NAME + ", "
            + NestedNewsItemsTable.TABLE_NAME
            + " where " + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.ID + " = " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " and " + NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.LABEL + " = 'mainArt'"
            +" and ("+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.entry.ordinal()+
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.video.ordinal()+
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.slideshow.ordinal()+")"
            +"  %1$s"+
            " group by " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + " collate nocase";

    /**
     * Every FeedsMeta row, sorted by Priority and then by feedOrder, so feeds with equal priority
     * keep their feed order. The query needs the Priority column, which comes from CREATE_QUERY or
     * from ADD_PRIORITY_COLUMN.
     */
    public static final String ALL_FEEDS_META = "select * from " + FeedsMetaTable.TABLE_NAME
            + " order by priority, " + FeedsMetaTable.FEED_ORDER;

    /**
     * Returns the stored JSON and Type of one item; bind its EntityId. An unknown id gives an
     * empty result rather than an error.
     */
    public static final String NEWSITEM_BY_ID = "select " + NewsItemTable.TABLE_NAME + '.' + NewsItemTable.JSON + ",  "
            + NewsItemTable.TABLE_NAME + '.' + NewsItemTable.TYPE
            + " from " + NewsItemTable.TABLE_NAME
            + " where " + NewsItemTable.TABLE_NAME + '.' + NewsItemTable.ID + "=?";

    /**
     * EntityIds of a collection's children, in OrderInFeed order. Unlike the swatch queries it
     * does not join NestedNewsItems, so children without main art are included.
     */
    public static final String IDS_BY_COLLECTION_ID = "select " + NewsItemPropertiesTable.TABLE_NAME  + '.' + NewsItemPropertiesTable.ID
            + " from " + NewsItemPropertiesTable.TABLE_NAME + ", "
            + CollectionsTable.TABLE_NAME
            + " where " + CollectionsTable.TABLE_NAME+ '.' + CollectionsTable.CHILD_ID + " = " + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID
            + " and " +  CollectionsTable.TABLE_NAME + ".entityid" +"=?"
            + " order by " + CollectionsTable.TABLE_NAME  + '.' + CollectionsTable.ORDER_IN_FEED;

    /**
     * Child ids of one item under every label, not just 'mainArt'; the parameter is the parent's
     * EntityId. No ordering is requested, so row order is up to SQLite.
     */
    public static final String NESTED_IDS_BY_NEWS_ITEM_ID = "select " + NestedNewsItemsTable.TABLE_NAME
            + '.' + NestedNewsItemsTable.CHILD_ID + " from " + NestedNewsItemsTable.TABLE_NAME
            + " where " + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.ID + " = ?";

    /**
     * Ad category of one feed. The id column is unqualified because only FeedsMeta is read, and
     * the parameter binds the feed's Id.
     */
    public static final String SECTION_ADCATEGORY_BY_ID = "select "
            + FeedsMetaTable.AD_CATEGORY
            + " from " + FeedsMetaTable.TABLE_NAME
            + " where id=?";

    /**
     * Ad categories of every feed that holds the bound item, found by matching the feed Id to a
     * Collections EntityId whose ChildId is the item. An item in two feeds yields two rows, and
     * one in none yields no rows.
     */
    public static final String AD_CATEGORIES_BY_NEWSITEM_ID = "select "
            + FeedsMetaTable.TABLE_NAME  + '.' + FeedsMetaTable.AD_CATEGORY
            + " from " + FeedsMetaTable.TABLE_NAME + ", "
            + CollectionsTable.TABLE_NAME
            + " where " + FeedsMetaTable.TABLE_NAME  + ".id"
            + " = " + CollectionsTable.TABLE_NAME +'.' + CollectionsTable.ID
            + " and " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.CHILD_ID
            + " = ?";

    /**
     * Titles of the collections that contain the bound item, read from each collection's own
     * NewsItemProperties row. A collection with no such row contributes nothing.
     */
    public static final String CATEGORIES_BY_NEWSITEM_ID = "select "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE
            + " from " + NewsItemPropertiesTable.TABLE_NAME + ", "
            + CollectionsTable.TABLE_NAME
            + " where " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " = " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.ID
            + " and " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.CHILD_ID
            + " = ?";

    /**
     * Variant of ALL_SWATCHES limited to feeds whose playlistType is the text 'VIDEO' and to video
     * items, keeping the same columns, collectionId alias join and grouping. SQLite compares text
     * case-sensitively by default, so a feed stored as 'video' is not matched.
     */
    public static final String SHOW_VIDEO_SWATCHES = "select " +
            NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + " _id, "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + ",  "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_ID + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_URL + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.PUBLISHED + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TAGS + ", "
            + "Feedsmeta.id" + ", " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.ID
            + " collectionId" + " from " + NewsItemPropertiesTable.TABLE_NAME + ", "
            + CollectionsTable.TABLE_NAME + ", "
            + "Feedsmeta" + ", "
            + NestedNewsItemsTable.TABLE_NAME
            + " where " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.CHILD_ID + " = " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " " + " and " + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.ID + " = " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " and " + FeedsMetaTable.TABLE_NAME + ".id" + " = " + "collectionId"
            + " and "
                    +FeedsMetaTable.TABLE_NAME + '.' +FeedsMetaTable.PLAYLIST_TYPE +" = 'VIDEO'"
                    + " and " + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.LABEL + " = 'mainArt'"
            +" and ("+ NewsItemPropertiesTable.TABLE_NAME +".type="+ NewsItemType.video.ordinal()+")"
            + " group by " + FeedsMetaTable.TABLE_NAME + '.' + FeedsMetaTable.FEED_ORDER
            + ", " + "collectionId"
            + ", " +  CollectionsTable.TABLE_NAME  + '.' + CollectionsTable.ORDER_IN_FEED;

    /**
     * One row per collection of the bound CollectionType, carrying that collection's own
     * properties, since the join uses Collections.EntityId rather than ChildId. Collections holds
     * a row per child, so a collection with three children matches three times, and distinct folds
     * these into one.
     */
    public static final String COLLECTION_SWATCHES_BY_TYPE = "select distinct " + CollectionsTable.TABLE_NAME + ".entityid" + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.PUBLISHED  + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TAGS
            + " from " + CollectionsTable.TABLE_NAME + ", "
            + NewsItemPropertiesTable.TABLE_NAME
            + " where " + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID
            + " = " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.ID
            + " and " + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.TYPE + "=?";

    /**
     * Every history row, highest ObservedState first; rows with equal state have no defined order.
     */
    public static final String ALL_HISTORY = "select * from history order by "
            + "history.observedstate desc";

    /**
     * Every favourite row, in no defined order.
     */
    public static final String NEWSITEM_FAVORITES = "select * from favourites";

    /**
     * Parent collections of an item: bind its EntityId and get one EntityId for each collection
     * that lists it as a child.
     */
    public static final String GET_PARENT_COLLECTION_ID = "select " + CollectionsTable.TABLE_NAME
            + ".entityid from " + CollectionsTable.TABLE_NAME
            + " where " + CollectionsTable.TABLE_NAME + ".childId = ?";

    /**
     * Stored JSON and type of every video item, most recently updated first. The columns are
     * unqualified because only NewsItems is read.
     */
    public static final String NEWSITEM_VIDEOS = "select " + NewsItemTable.JSON +
            ", " + NewsItemTable.TYPE + " from " + NewsItemTable.TABLE_NAME +
            " where " + NewsItemTable.TYPE + "=" + NewsItemType.video.ordinal() +
            " order by " + NewsItemTable.TABLE_NAME + '.' + NewsItemTable.UPDATED + " desc";

    /**
     * Video items of one collection, with the collection's EntityId bound. The literal names match
     * the Tables constants because SQLite ignores identifier case. No order is requested.
     */
    public static final String NEWSITEM_VIDEOS_BY_COLLECTION_ID = "select json, Type from NewsItems, Collections"
            + " where Type=" + NewsItemType.video.ordinal() + " and Collections.entityid=?"
            + " and Collections.ChildId = NewsItems.EntityId";

    /**
     * Removes every favourite at once and takes no parameters.
     */
    public static final String DELETE_FAVORITES = "delete from favourites";

    /**
     * One EntityId and Checksum pair per property row. Rows that existed when ADD_CHECKSUM_COLUMN
     * added the column read 0, its default.
     */
    public static final String NEWSITEM_CHECKSUMS = "select " + NewsItemPropertiesTable.TABLE_NAME
            + '.' + NewsItemPropertiesTable.ID + ",  " + NewsItemPropertiesTable.TABLE_NAME
            + '.' + NewsItemPropertiesTable.CHECKSUM + " from " + NewsItemPropertiesTable.TABLE_NAME;

    /**
     * Number of entry-type items. COUNT of Type equals the row count because Type is NOT NULL in
     * NewsItems.
     */
    public static final String STORY_ITEM_COUNT = "select COUNT (NewsItems.type)" + " from "
            + NewsItemTable.TABLE_NAME + " where " + NewsItemTable.TABLE_NAME + ".type"
            + "=" + NewsItemType.entry.ordinal();

    /**
     * Both placeholders take the same collection EntityId. The innermost select lists the
     * collection's children, and the middle one returns childId values already in that list, so
     * the IN set is those children. For collection 7 with children 8 and 9, NewsItems rows 7, 8
     * and 9 are deleted, while Collections and NestedNewsItems rows stay. NewsItemProperties rows
     * follow through ON DELETE CASCADE only when SQLite foreign key enforcement is on.
     */
    public static final String DELETE_ALL_COLLECTION_DATA = "delete from "
            +NewsItemTable.TABLE_NAME+ " where entityId=? OR entityId IN" + " (select childId"
            + " as entityId from collections where childid IN"
            + " (select childId from collections"
            +" where entityId=?))";

    /**
     * Distinct EntityIds of a collection's image-type children; bind the collection's EntityId.
     */
    public static final String IMAGEIDS_BY_COLLECTION_ID = "select distinct NewsItemProperties "
            + ".entityid from Collections, NewsItemProperties where Collections.entityid=?"
            + " and NewsItemProperties.entityid=Collections.childid and NewsItemProperties.type"
            + "="+NewsItemType.image.ordinal();

    /**
     * Local EntityId for an original id. OriginalId is not unique in the schema, so more than one
     * row can come back.
     */
    public static final String GET_NEWSITEMID_BY_ORIGINAL_ID = "select Entityid"
            + " from " + NewsItemPropertiesTable.TABLE_NAME
            + " where " + NewsItemPropertiesTable.ORGINAL_ID + " = ?";

    /**
     * Original ids of the collections that contain the bound item: each Collections row with that
     * ChildId is joined to its parent's property row.
     */
    public static final String GET_PARENT_ORIGINAL_COLLECTION_ID = "select "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ORGINAL_ID
            + " from " + CollectionsTable.TABLE_NAME + ", "
            + NewsItemPropertiesTable.TABLE_NAME
            + " where " + CollectionsTable.TABLE_NAME + ".childId"
            + " = ?"
        + " and " + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID + " = " + CollectionsTable.TABLE_NAME + ".entityid";

    /**
     * Swatches of one collection, like SWATCHES_BY_COLLECTION_ID but with collectionId, the alias
     * of Collections.EntityId, as the second column. The placeholder is compared with that alias,
     * so it takes the collection's EntityId.
     */
    public static final String TYPED_SWATCHES = "select "
            + NewsItemPropertiesTable.TABLE_NAME  + '.' + NewsItemPropertiesTable.ID + " _id, "
            + CollectionsTable.TABLE_NAME + '.' + CollectionsTable.ID + " collectionId" + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TITLE + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TYPE + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_ID + ", "
            + NestedNewsItemsTable.TABLE_NAME + '.' + NestedNewsItemsTable.CHILD_URL + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.ORGINAL_ID + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.PUBLISHED + ", "
            + NewsItemPropertiesTable.TABLE_NAME + '.' + NewsItemPropertiesTable.TAGS
            + " from " + NewsItemPropertiesTable.TABLE_NAME + ", "
            + CollectionsTable.TABLE_NAME + ", "
            + NestedNewsItemsTable.TABLE_NAME
            + " where " + CollectionsTable.TABLE_NAME+ '.' + CollectionsTable.CHILD_ID
            + " = " + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID   +
            "  and " + NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.ID + " = "
            + NewsItemPropertiesTable.TABLE_NAME+ '.' + NewsItemPropertiesTable.ID     +
            " and " + NestedNewsItemsTable.TABLE_NAME+ '.' + NestedNewsItemsTable.LABEL
            + " = 'mainArt'"+
        " and ("+ NewsItemPropertiesTable.TABLE_NAME +".type"
            +"="+ NewsItemType.entry.ordinal() +
            " or "+ NewsItemPropertiesTable.TABLE_NAME +".type"
            +"="+ NewsItemType.video.ordinal() + " or "
            + NewsItemPropertiesTable.TABLE_NAME +".type"
            +"="+ NewsItemType.slideshow.ordinal()+")"
            + "  and " +  "collectionId" +"=?"+
            " order by " + "collectionId" + " desc";
}
