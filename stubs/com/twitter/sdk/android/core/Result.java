// Stand-in for Twitter Kit (not served here): the data a successful request returns.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
