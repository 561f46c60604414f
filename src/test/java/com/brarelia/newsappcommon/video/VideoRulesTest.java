/*
 * Checks two helpers the players use: HLS detection from a URI's last path segment, and redirect
 * resolution against a local server that chains /a (301) to /b (302) to /c (200).
 */
package com.brarelia.newsappcommon.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.brarelia.newsappcommon.utils.NetworkUtils;
import com.brarelia.today.start.AppRunner;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules the players rest on: which sources are HLS, and how redirects are followed. */
@RunWith(AppRunner.class)
public class VideoRulesTest {

    @Test
    public void hlsIsChosenByTheLastPathSegment() {
        assertTrue(VideoUtilsKt.isHlsStream(Uri.parse("http://h/media/a.m3u8")));
        // The query is not part of the last segment, so a.m3u counts as HLS.
        assertTrue(VideoUtilsKt.isHlsStream(Uri.parse("http://h/media/a.m3u?token=1")));
        assertFalse(VideoUtilsKt.isHlsStream(Uri.parse("http://h/media/a.mp4")));
        // m3u8 in an earlier segment does not count.
        assertFalse(VideoUtilsKt.isHlsStream(Uri.parse("http://h/m3u8/a.mp4")));
        // A URI with no path has no last segment, which gives false.
        assertFalse(VideoUtilsKt.isHlsStream(Uri.parse("http://h")));
    }

    @Test
    public void redirectsAreFollowedThrough301And302ToTheFirstNonRedirect() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // /a gives 301, /b 302, /c 200, and any other path 404.
            int code = path.equals("/a") ? 301 : path.equals("/b") ? 302 : path.equals("/c") ? 200 : 404;
            // Only redirects get a Location: /a points to /b and /b to /c.
            if (code < 400 && code > 200) ex.getResponseHeaders().set("Location", base + (path.equals("/a") ? "/b" : "/c"));
            // A length of -1 sends no body.
            ex.sendResponseHeaders(code, -1);
            ex.close();
        });
        http.start();
        try {
            assertEquals(base + "/c", NetworkUtils.rxGetRedirectedUrl(base + "/a", true).toBlocking().value());
            // Without the true flag only one hop is followed, so /a resolves to /b.
            assertEquals(base + "/b", NetworkUtils.rxGetRedirectedUrl(base + "/a").toBlocking().value());
            assertEquals(base + "/c", NetworkUtils.rxGetRedirectedUrl(base + "/c", true).toBlocking().value());
            // A 404 is not followed, so the requested URL itself comes back.
            assertEquals(base + "/x", NetworkUtils.rxGetRedirectedUrl(base + "/x", true).toBlocking().value());
        } finally {
            http.stop(0);
        }
    }
}
