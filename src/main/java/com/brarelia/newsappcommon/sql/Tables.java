/*
 * Defines the SQLite schema as constants: each nested class names one table, its columns, and its
 * CREATE and DROP statements, and Queries builds its SQL from these names. NewsItems keeps each
 * entity's JSON, and NewsItemProperties keeps searchable fields under the same EntityId, deleted
 * along with the NewsItems row. Collections places ChildIds inside a parent EntityId at an
 * OrderInFeed position. NestedNewsItems links an entity to labelled children. BaseColumns only
 * adds the _ID and _COUNT name constants.
 */
package com.brarelia.newsappcommon.sql;

import android.provider.BaseColumns;

class Tables {

	public static class FeedsMetaTable implements BaseColumns {

		public static final String TABLE_NAME = "FeedsMeta";

		public static final String ID = "Id";
		public static final String NAME = "Name";
		public static final String COVER_TITLE = "coverTitle";
		public static final String URL = "Url";
		public static final String TYPE = "Type";
		public static final String GROUP ="FeedGroup";
		public static final String AD_CATEGORY = "adCategory"; //@NOTE ! Camel Case
		public static final String FEED_ORDER = "feedOrder";
		public static final String PLAYLIST_TYPE = "playlistType";
		public static final String ETAG = "Etag";
		public static final String ORGINAL_ID = "OriginalId";
		/**
		 * PRIORITY and UPDATED are declared further down, so they are read through FeedsMetaTable;
		 * a simple-name forward reference in an initializer would not compile. Both are constants,
		 * so their values are inlined rather than read as null.
		 */
		public static final String CREATE_QUERY = "" +
				"CREATE TABLE " + TABLE_NAME + " ("
				+ ID + " INTEGER PRIMARY KEY NOT NULL, "
				+ NAME + " TEXT, "
				+ COVER_TITLE + " TEXT, "
				+ URL + " TEXT, "
				+ TYPE + " INTEGER, "
				+ ETAG + " TEXT, "
				+ AD_CATEGORY + " TEXT, "
				+ FEED_ORDER + " INTEGER, "
				+ PLAYLIST_TYPE + " TEXT, "
				+ ORGINAL_ID + " TEXT, "
				+ GROUP + " TEXT, "
				+ FeedsMetaTable.PRIORITY + " INTEGER, "
				+ FeedsMetaTable.UPDATED + " INTEGER);";

		/**
		 * IF EXISTS lets this run when the table is absent; all of the table's rows are lost.
		 */
		public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

		public static final String PRIORITY = "Priority";
		/**
		 * Adds Priority, defaulting to 0, to a FeedsMeta table that lacks it. A table made by
		 * CREATE_QUERY already has the column, and SQLite rejects adding it twice.
		 */
		public static final String ADD_PRIORITY_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PRIORITY + " INTEGER DEFAULT 0";

		public static final String UPDATED = "Updated";
	}

	public static class NestedNewsItemsTable implements BaseColumns {

		public static final String TABLE_NAME = "NestedNewsItems";

		public static final String ID = "EntityId";
		public static final String TYPE = "Type";
		public static final String CHILD_ID = "ChildId";
		public static final String CHILD_URL = "ChildUrl";
		public static final String LABEL = "Label";
		public static final String UPDATED = "Updated";
		
		/**
		 * The key (EntityId, ChildId, Label) lets one child appear under several labels of a
		 * parent but only once under each label.
		 */
		public static final String CREATE_QUERY = "" +
				"CREATE TABLE " + TABLE_NAME + " ("
				+ ID + " INTEGER NOT NULL, "
				+ TYPE + " INTEGER NOT NULL, "
				+ CHILD_ID + " INTEGER NOT NULL, "
				+ CHILD_URL + " TEXT, "
				+ LABEL + " TEXT, "
				+ UPDATED + " INTEGER NOT NULL, PRIMARY KEY (" + ID + ", " + CHILD_ID + ", " + LABEL +
				"));";

		public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	}

	public static class CollectionsTable implements BaseColumns {

		public static final String TABLE_NAME = "Collections";

		public static final String ID = "EntityId";
		public static final String TYPE = "CollectionType";
		public static final String CHILD_ID = "ChildId";
		public static final String ORDER_IN_FEED = "OrderInFeed";
		public static final String UPDATED = "Updated";
		
		/**
		 * The key (EntityId, ChildId) allows a child once per collection, though a child may
		 * belong to many collections.
		 */
		public static final String CREATE_QUERY = "" +
				"CREATE TABLE " + TABLE_NAME + " ("
				+ ID + " INTEGER NOT NULL, "
				+ TYPE + " INTEGER NOT NULL, "
				+ CHILD_ID + " INTEGER NOT NULL, "
				+ ORDER_IN_FEED + " INTEGER NOT NULL, "
				+ UPDATED + " INTEGER NOT NULL, PRIMARY KEY (" + ID + ", " + CHILD_ID
				+ "));";

		public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	}

	public static class NewsItemPropertiesTable implements BaseColumns {

		public static final String TABLE_NAME = "NewsItemProperties";

		public static final String ID = "EntityId";
		/**
		 * Not a column in CREATE_QUERY; it is the name Queries gives the Collections.EntityId
		 * alias.
		 */
		public static final String COLLECTION_ID = "collectionId";
		public static final String ORGINAL_ID = "OriginalId";
		public static final String TITLE = "Title";
		public static final String TYPE = "Type";
		public static final String TAGS = "Tags";
		public static final String PUBLISHED = "Published";
		public static final String CHECKSUM = "Checksum";
		/**
		 * ON DELETE CASCADE removes a property row with its NewsItems row only while SQLite
		 * foreign key enforcement is on for the connection.
		 */
		public static final String CREATE_QUERY = "" +
				"CREATE TABLE " + TABLE_NAME + " ("
				+ ID + " INTEGER PRIMARY KEY NOT NULL, "
				+ ORGINAL_ID + " TEXT, "
				+ TYPE + " INTEGER NOT NULL, "
				+ TITLE + " TEXT, "
				+ TAGS + " TEXT, "
				+ PUBLISHED  + " INTEGER, "
				+ CHECKSUM + " INTEGER, FOREIGN KEY ("
				+ ID + ") REFERENCES " + NewsItemTable.TABLE_NAME
				+ " (" + ID + ") ON DELETE CASCADE);";
		public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

		/**
		 * Adds Checksum only to a table that lacks it; existing rows read 0.
		 */
		public static final String ADD_CHECKSUM_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CHECKSUM + " INTEGER DEFAULT 0";
	}

	public static class NewsItemTable implements BaseColumns {

		public static final String TABLE_NAME = "NewsItems";

		public static final String ID = "EntityId";
		public static final String TYPE = "Type";
		public static final String UPDATED = "Updated";
		public static final String JSON = "json";

		public static final String CREATE_QUERY = "" +
				"CREATE TABLE " + TABLE_NAME + " ("
				+ ID +  " INTEGER PRIMARY KEY NOT NULL, "
				+ TYPE + " INTEGER NOT NULL, "
				+ UPDATED + " INTEGER NOT NULL, "
				+ JSON + " TEXT);";
		public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	}

	public static class HistoryTable implements BaseColumns {

		public static final String TABLE_NAME = "History";
		public static final String ID = "EntityId";

		public static final String OBSERVEDSTATE = "ObservedState";
		public static final String ORGINAL_ID = "OriginalId";


		/**
		 * IF NOT EXISTS keeps an existing History table and its rows, unlike the plain CREATE
		 * TABLE of the feed and item tables.
		 */
		public static final String CREATE_QUERY = "" +
				"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ ID + " INTEGER PRIMARY KEY NOT NULL, "
				+ OBSERVEDSTATE + " INTEGER NOT NULL, "
				+ ORGINAL_ID + " TEXT);";

		public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	}

	public static class FavouritesTable implements BaseColumns {

		public static final String TABLE_NAME = "Favourites";
		public static final String ID = "EntityId";

		public static final String ORGINAL_ID = "OriginalId";


		public static final String CREATE_QUERY = "" +
				"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ ID + " INTEGER PRIMARY KEY NOT NULL, "
				+ ORGINAL_ID + " TEXT);";

		public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	}

}
