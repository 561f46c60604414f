/*
 * Checks how TemplateHelpers handles a templates archive. Each test builds a zip in memory, serves
 * it from a JDK HttpServer on a free loopback port and points the custom template preferences at
 * it. Requesting a template then makes the helpers download and unpack the archive. Assertions
 * inspect the folder, the version read from version.js, and paths outside the folder that must
 * stay empty. Each server is stopped in a finally block.
 */
package com.brarelia.newsappcommon.model.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.today.start.AppRunner;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The templates zip: unpacked into webFiles, stale files removed, entries outside the folder refused. */
@RunWith(AppRunner.class)
public class TemplateHelpersTest {

    /**
     * Takes arguments in pairs of entry name and UTF-8 text. An odd count throws
     * ArrayIndexOutOfBoundsException at the last name.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // Read only after try-with-resources has closed the zip stream, which writes the archive's
        // central directory. Reading it earlier would give an incomplete archive.
        return bytes.toByteArray();
    }

    /** Serves the archive and points the developer setting at it. */
    private static HttpServer serving(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            // Every path gets the same archive, with its exact length as the content length.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // commit writes synchronously, so the setting is in place before the helpers read it. The
        // /t.zip path does not matter, since any path is answered.
        D.I().getSharedPreferences().edit()
                .putBoolean(res.getString(R.string.pref_key_use_custom_template), true)
                .putString(res.getString(R.string.pref_key_custom_template_location),
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/t.zip").commit();
        return server;
    }

    @Test
    public void unzipsIntoWebFilesAndRefusesEntriesOutsideIt() throws Exception {
        byte[] body = zip("templates/version.js", "var version = '7';\n",
                "templates/widget.html", "<p>widget</p>",
                "templates/../../escaped.txt", "outside");
        HttpServer server = serving(body);
        try {
            TemplateHelpers helpers = D.I().getTemplateHelpers();
            File folder = helpers.getFolder();
            File stale = new File(folder, "stale.js");
            // A file the archive does not contain, written before the download. Unpacking is
            // expected to remove it.
            Files.write(stale.toPath(), new byte[] {1});

            // a missing template fetches and unpacks the archive
            assertEquals("<p>widget</p>", helpers.getTemplate("/widget.html").toBlocking().first());

            // The version is the quoted value in version.js, here 7.
            assertEquals("7", helpers.getTemplateVersion());
            assertFalse(stale.exists());
            assertFalse(new File(folder.getParentFile().getParentFile(), "escaped.txt").exists());
            assertFalse(new File(folder.getParentFile(), "escaped.txt").exists());
            // The templates/ prefix is dropped, so version.js lands directly in the folder.
            assertTrue(new File(folder, "version.js").isFile());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unzipsFilesInSubfoldersThatHaveNoFolderEntry() throws Exception {
        // The archive has no templates/js/ folder entry, so unpacking must create the parent
        // folder itself.
        HttpServer server = serving(zip("templates/version.js", "var version = '8';\n",
                "templates/js/article.html", "<p>article</p>"));
        try {
            TemplateHelpers helpers = D.I().getTemplateHelpers();

            assertEquals("<p>article</p>", helpers.getTemplate("/js/article.html").toBlocking().first());
            assertEquals("8", helpers.getTemplateVersion());
        } finally {
            server.stop(0);
        }
    }
}
