package com.brarelia.newsappcommon.model.structures

import com.brarelia.newsappcommon.model.storables.Feed

/**
 * The feed list: {id, title, entries} with one Feed per entry.
 */
class FeedResponse : Response<Feed>()
