// Stand-in for Twitter Kit (not served here): a tweet; the callers only pass it around.
package com.twitter.sdk.android.core.models;

public class Tweet {
}
