/*
 * Mutable record of one feed's metadata, built either with every listing field or with only a URL,
 * and later refreshed in place through replaceWith. Neither constructor sets etag or updated, so
 * they start as null and 0 until they are assigned directly or copied by replaceWith.
 */
package com.brarelia.newsappcommon.model.data;

public class FeedMeta {

    public int id;
    public String url;
    public String title;
    public int type;
    public String etag;
    public long updated;
    public String adCategory;
    public String coverTitle;
    public String playlistType;
    public String originalId;
    public String group;

    public int feedOrder;

    public int priority;

    public FeedMeta(String title, String coverTitle, int id, String url, int type, String adCategory, String playlistType, int feedOrder, String originalId, String group, int priority) {
        this.playlistType = playlistType;
        this.originalId = originalId;
        this.adCategory = adCategory;
        this.coverTitle = coverTitle;
        this.feedOrder = feedOrder;
        this.priority = priority;
        this.group = group;
        this.title = title;
        this.type = type;
        this.url = url;
        this.id = id;
    }

    public FeedMeta(String url) {
        this.url = url;
    }

    /**
     * Merges other into this: object fields are copied only when other's value is non-null, while
     * type, id, priority, feedOrder and updated are always overwritten, so merging a URL-only
     * instance resets them to 0. A null other throws NullPointerException.
     */
    public void replaceWith(FeedMeta other) {

        if (other.adCategory != null)
            this.adCategory = other.adCategory;

        if (other.playlistType != null)
            this.playlistType = other.playlistType;

        this.updated = other.updated;

        if (other.title != null)
            this.title = other.title;

        if (other.coverTitle != null)
            this.coverTitle = other.coverTitle;

        if (other.originalId != null)
            this.originalId = other.originalId;

        this.feedOrder = other.feedOrder;

        if (other.etag != null)
            this.etag = other.etag;

        if (other.url != null)
            this.url = other.url;

        this.type = other.type;
        this.id = other.id;

        this.priority = other.priority;

        if (other.group != null)
            this.group = other.group;
    }
}
