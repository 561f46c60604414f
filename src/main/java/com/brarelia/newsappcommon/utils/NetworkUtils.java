/*
 * Resolves HTTP redirects by hand: it requests a URL without following redirects and reads the
 * Location header, optionally following the chain. An Rx wrapper runs the same lookup on the io
 * scheduler.
 */
package com.brarelia.newsappcommon.utils;

import com.brarelia.newsappcommon.instrumentation.NBCLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import rx.Single;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

public class NetworkUtils {

  public static String getRedirectedUrl(String initialUrl, boolean getFinal) {
    return getRedirectedUrl(initialUrl, getFinal, 0);
  }

  /**
   * redirectCount tracks depth, so that a chain longer than the limit stops instead of recursing
   * without end.
   */
  private static String getRedirectedUrl(String initialUrl, boolean getFinal, int redirectCount) {

    InputStream inputStream = null;
    try {
      URL finalURL = new URL(initialUrl);
      HttpURLConnection conn = (HttpURLConnection) finalURL.openConnection();
      // Redirects are turned off so that a 301 or 302 stays visible here with its Location header.
      conn.setInstanceFollowRedirects(false);
      conn.setRequestProperty("User-Agent", DeviceInfoUtils.getUserAgent());
      conn.connect();
      // HttpURLConnection throws IOException here for status 400 and up, so those end in the catch
      // and return initialUrl.
      inputStream = conn.getInputStream();

      if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
          conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
        // Without getFinal, the first Location is returned. With getFinal, at most nine hops are
        // followed, and at depth 9 that Location is returned unchecked. For example, A redirects
        // to B, B redirects to C, and C answers 200: the result is C.
        if (!getFinal || redirectCount >= 9){
          return conn.getHeaderField("Location");
        } else {
          return getRedirectedUrl(conn.getHeaderField("Location"), true, redirectCount + 1);
        }
      }
    } catch (MalformedURLException e) {
      NBCLog.e("NetworkUtils", initialUrl, e);
    } catch (IOException e) {
      NBCLog.w("DEBUG", "", e);
    } finally {
      IOUtils.closeQuietly(inputStream);
    }

    // Reached for any non-301/302 status or a caught error, so the URL passed in comes back
    // unchanged.
    return initialUrl;
  }

  public static Single<String> rxGetRedirectedUrl(String url) {
    return rxGetRedirectedUrl(url, false);
  }

  /**
   * The lookup runs again on each subscription, off the calling thread. Network and URL errors
   * become the input URL, not an error signal.
   */
  public static Single<String> rxGetRedirectedUrl(final String url, final boolean getFinal) {
    return Single.create(new Single.OnSubscribe<String>() {
      @Override
      public void call(SingleSubscriber<? super String> singleSubscriber) {
        singleSubscriber.onSuccess(getRedirectedUrl(url, getFinal));
      }
    }).subscribeOn(Schedulers.io());
  }
}
