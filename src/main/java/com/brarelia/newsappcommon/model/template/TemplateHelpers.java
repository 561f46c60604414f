/*
 * Keeps a local copy of web template files and serves template text from it. A download picks a
 * URL (a custom one from preferences or the configured endpoint), fetches the zip with OkHttp,
 * saves it in the private webFiles folder and extracts each entry that stays inside that folder.
 * After extraction it deletes files the archive no longer has, clears the WebView cache, reads the
 * template version and confirms the ETag. getTemplate reads a template file into cachedTemplate,
 * downloading first when the file is missing. The fields retries, cachedTemplate and
 * templateVersion are shared by all these paths.
 */
package com.brarelia.newsappcommon.model.template;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.network.EtagManager;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.rx.RxUtilsKt;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappcommon.utils.IOUtils;
import com.brarelia.newsappcommon.utils.SafeZipInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Action0;

public class TemplateHelpers {
    private final NBCApplication application;
    private final OkHttpClient client;
    private final EtagManager etagManager;
    private final ApplicationVals appVals;
    private final ApplicationConfiguration appConfig;
    private final SharedPreferences prefs;
    private final Resources resources;
    private final AnalyticsEventTracker eventTracker;
    /**
     * Handler() binds to the Looper of the constructing thread, so the posted cache clear runs
     * there; constructing on a thread with no Looper throws.
     */
    private Handler handler = new Handler();

    /**
     * Null until a download reaches updateTemplateVersion; then the version from version.js, or
     * "legacy".
     */
    private String templateVersion;
    /**
     * Counts attempts across all downloads on this instance; the retry loop compares it with
     * MAX_RETRIES.
     */
    private int retries = 0;
    /**
     * Text of the last template read; set back to null after a successful extraction so the next
     * read uses the new files.
     */
    private String cachedTemplate = null;
    /**
     * Captures the text between "= '" and the last quote; "var version = '2.3';" gives 2.3.
     */
    private final Pattern versionPattern = Pattern.compile("= '(.*)'");
    /**
     * With retries starting at 0, the loop allows at most five attempts.
     */
    private static final int MAX_RETRIES = 4;
    private static final String FOLDER_WEBFILES = "webFiles";
    private static final String REPLACE_DELIMITER = "\\A"; // matches only the start of input, so the scanner reads the whole file

    public TemplateHelpers(NBCApplication application, OkHttpClient client, EtagManager etagManager, ApplicationVals appVals, ApplicationConfiguration appConfig, SharedPreferences prefs, Resources resources, AnalyticsEventTracker eventTracker) {
        this.application = application;
        this.client = client;
        this.etagManager = etagManager;
        this.appVals = appVals;
        this.appConfig = appConfig;
        this.prefs = prefs;
        this.resources = resources;
        this.eventTracker = eventTracker;
    }

    /**
     * Recursively walks the directory tree and deletes any files
     * not present in the given list.
     *
     * @param rootFile     The directory to recurse
     * @param newFilenames A list of filenames to be kept.
     */
    private void deleteSubFiles(File rootFile, HashSet<String> newFilenames) {
        // Depth first: a child directory is emptied before delete is tried on it. File.delete
        // returns false on a non-empty directory, so a folder still holding kept files survives.
        // The saved assets.zip is never in the set, so this removes it too.
        if (rootFile.isDirectory()) {
            for (File file : rootFile.listFiles()) {
                deleteSubFiles(file, newFilenames);
                if (!newFilenames.contains(file.getAbsolutePath())) {
                    NBCLog.i("TemplateHelpers", "Deleting old template file: " + file.getAbsolutePath());
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns a custom template url if present in shared preferences,
     * or the default one from appConfig
     */
    private Observable getWebAssetUrl() {
        // The custom location counts only when the flag is on and the string is non-empty;
        // otherwise the configured endpoint is used.
        boolean useCustom = prefs.getBoolean(
                resources.getString(R.string.pref_key_use_custom_template), false);
        String customLocation = "";
        if (useCustom) {
            customLocation = prefs.getString(
                    resources.getString(R.string.pref_key_custom_template_location),
                    "");
        }


        if (TextUtils.isEmpty(customLocation)) {
            return appConfig.getAssetsEndpoint(
                appVals.getAppIdentity(), appVals.getAppPlatformIdentity());
        } else {
            return Observable.just(customLocation);
        }
    }

    /**
     * Downloads the web assets and unzips them, retrying on failure.
     */
    private void retrieveAndUnzipWebfiles() {
        final long startTime = System.currentTimeMillis();
        // onNext runs the whole download on whichever thread emits the URL.
        getWebAssetUrl()
                .subscribe(new ReportErrorObserver<String>("TemplateHelpers:retrieveAndUnzipWebfiles:getWebAssetUrl") {
                    @Override
                    public void onNext(String webAssetsUrl) {
                        // An empty URL ends here with no attempt and no change to retries.
                        if (TextUtils.isEmpty(webAssetsUrl)) {
                            return;
                        }
                        WebFileResult result;
                        // At least one attempt; UNCHANGED or UPDATED ends the loop at once.
                        do {
                            result = unzipAndSave(webAssetsUrl);
                            retries++;
                        } while (result == WebFileResult.FAILED && retries <= MAX_RETRIES);
                        NBCLog.i("MODEL_LOADER",
                                (System.currentTimeMillis() - startTime) + " mS, to retrieve and unZip web files result: " + result);
                    }
                });
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. For folder /d/webFiles,
     * entry "../x" resolves to /d/x and is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        // Adding the separator keeps a sibling such as /d/webFilesOld from passing as inside
        // /d/webFiles.
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    private enum WebFileResult {
        UNCHANGED,
        UPDATED,
        FAILED
    }

    /**
     * Returns UPDATED after a full extraction, UNCHANGED on 304, and FAILED on any other status,
     * an I/O error or a partial extraction.
     */
    private WebFileResult unzipAndSave(String url) {
        InputStream input;
        try {
            Request request = new Request.Builder().url(url).build();
            NBCLog.d("TemplateHelpers", "Using templates at " + url);
            eventTracker.trackRequestEvent("assets", url);
            Response response = client.newCall(request).execute();
            // Only a 200 response with a body is extracted.
            if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                eventTracker.trackRequestSuccessEvent("assets", response.header("ETag"), "" + response.code());
                input = new BufferedInputStream(response.body().byteStream(), 1024);

                // The archive is written into the same folder as the extracted files.
                File outDir = getFolder();

                // Save the archive to disk before unzipping it.
                File assetsZipFileInTemp = new File(outDir.getAbsolutePath() + "/assets.zip");

                {

                    OutputStream zipOutput = null;
                    try {
                        zipOutput = new BufferedOutputStream(new FileOutputStream(assetsZipFileInTemp));
                        byte[] buffer = new byte[1024];
                        int read = 0;
                        // InputStream.read returns -1 at end of stream, so the whole body is
                        // copied before any entry is read.
                        while ((read = input.read(buffer)) >= 0) {
                            zipOutput.write(buffer, 0, read);
                        }
                        // The explicit close flushes the buffered output, so a write error becomes
                        // an IOException and the result is FAILED; the quiet closes in finally
                        // only cover earlier exits.
                        input.close();
                        zipOutput.close();
                    } finally {
                        IOUtils.closeQuietly(input);
                        IOUtils.closeQuietly(zipOutput);
                    }
                }
                SafeZipInputStream zis = new SafeZipInputStream(new BufferedInputStream(new FileInputStream(assetsZipFileInTemp)));
                ZipEntry ze;
                // Every extracted path; files not listed here get deleted afterwards.
                HashSet<String> files = new HashSet<String>();
                try {
                    while ((ze = zis.getNextEntry()) != null) {
                        String zipEntryName = ze.getName();
                        // Nameless entries produce no file and are not recorded.
                        if (TextUtils.isEmpty(zipEntryName))
                            continue;
                        // Drop the top-level folder from the entry path.
                        int slashLocation = zipEntryName.indexOf('/');
                        if (slashLocation != -1) {
                            // "templates/css/site.css" becomes "css/site.css"; a name with no
                            // slash is kept whole.
                            zipEntryName = zipEntryName.substring(slashLocation + 1);
                        }
                        String extractFileInintialPath = outDir.getAbsolutePath() + "/" + zipEntryName;
                        // Escaping entries are neither written nor recorded, so they cannot
                        // protect a file from deletion.
                        if (!isInsideFolder(outDir, new File(extractFileInintialPath))) {
                            NBCLog.w("TemplateHelpers", "Skipping template entry outside folder: " + ze.getName());
                            continue;
                        }
                        // Recorded before writing, so deleteSubFiles keeps this path even if the
                        // write later fails.
                        files.add(extractFileInintialPath);
                        NBCLog.i("TemplateHelpers", "Writing template file " + extractFileInintialPath);

                        FileOutputStream fout = null;
                        try {
                            // A file entry's parent folders are created before it is written.
                            if (!ze.isDirectory()) {
                                byte[] buffer = new byte[1024];
                                // Parent folders are made for each file, so archives without
                                // directory entries, or listing files first, still extract.
                                new File(extractFileInintialPath).getParentFile().mkdirs();
                                fout = new FileOutputStream(extractFileInintialPath);
                                int lenRead = 0;
                                // The zip stream returns -1 at the end of the current entry, so
                                // only this entry's bytes are copied.
                                while ((lenRead = zis.read(buffer)) >= 0) {
                                    fout.write(buffer, 0, lenRead);
                                }
                            } else {
                                // if directory needs to be created, create it.
                                File newDir = new File(extractFileInintialPath);
                                newDir.mkdirs();
                            }
                        } catch (FileNotFoundException notFoundE) {
                            D.I().getCrashManager().reportNonfatal(notFoundE, "BundledFiles:unzip:" + extractFileInintialPath);
                            // Returning mid-loop keeps files already written, skips stale-file
                            // deletion, the version update and ETag confirmation, and lets the
                            // retry loop try again.
                            return WebFileResult.FAILED;
                        } catch (IOException e) {
                            D.I().getCrashManager().reportNonfatal(e, "BundledFiles:unzip:" + extractFileInintialPath);
                            return WebFileResult.FAILED;
                        } finally {
                            // don't bother with exception for closing.
                            IOUtils.closeQuietly(fout);
                        }
                    }

                    // Delete files that are not part of the new archive.
                    deleteSubFiles(outDir, files);
                    cachedTemplate = null;

                    // clear webview cache on main thread
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // The WebView is built on the handler's thread; clearCache(true)
                                // also removes disk cache files. Failures are reported, not
                                // thrown.
                                WebView wv = new WebView(application);
                                wv.clearCache(true);
                            } catch (Exception clearE) {
                                D.I().getCrashManager().reportNonfatal(clearE, "BundledFiles:clearWebViewCache");
                            }
                        }
                    });

                    // update new version
                    updateTemplateVersion();


                    // Reached only after every entry has been written.
                    etagManager.confirmEtag(request);



                } catch (IOException e) {
                    D.I().getCrashManager().reportNonfatal(e, "BundledFiles:readZip");
                    return WebFileResult.FAILED;
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    D.I().getCrashManager().reportNonfatal(aioobe, "BundledFiles:unzip");
                    return WebFileResult.FAILED;
                } finally {
                    // close the zip stream
                    IOUtils.closeQuietly(zis);

                }

                return WebFileResult.UPDATED;
            } else {
                NBCLog.i("MODEL_LOADER", "Got non-200 response reading bundled files; " + response);
                // Status code, header and message are held on the Response, so they stay readable
                // after close.
                response.close();
                // 304 counts as success: the local files already match the server's.
                if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // success.  the webfiles are still the same as last checked.
                    eventTracker.trackRequestSuccessEvent("assets", response.header("ETag"), "" + response.code());
                    return WebFileResult.UNCHANGED;
                } else {
                    // The request failed for another reason.
                    eventTracker.trackRequestErrorEvent("assets", response.message(), "" + response.code());
                    return WebFileResult.FAILED;
                }
            }
        } catch (IOException e) {
            // Network errors and archive read errors from the save step end here and fall through
            // to FAILED.
            D.I().getCrashManager().reportNonfatal(e, "BundledFiles:readZip");
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            D.I().getCrashManager().reportNonfatal(aioobe, "BundledFiles:unzip");
        }

        return WebFileResult.FAILED;

    }

    /**
     * Reads the template version from the first line of version.js.
     */
    private void updateTemplateVersion() {
        // Folder path plus "/version.js"; only the first line is read.
        File fileToGrabVersionFrom = new File(getFolder() + "/version.js");
        try {
            RandomAccessFile raf = new RandomAccessFile(fileToGrabVersionFrom, "r");
            String firstLine;
            try {
                firstLine = raf.readLine();
            } finally {
                raf.close();
            }

            NBCLog.d("TemplateHelpers", "Plucking version from " + firstLine);

            // An empty file gives null and leaves templateVersion as it was.
            if (firstLine == null)
                return;
            // use a regex to grab the version, if present

            Matcher m = versionPattern.matcher(firstLine);
            if (m.find()) {
                templateVersion = m.group(1);
            } else {
                // old templates will not show a version.
                templateVersion = "legacy";
            }
        } catch (IOException ioe) {
            // A missing version.js throws FileNotFoundException, an IOException, so the version
            // becomes "legacy".
            ioe.printStackTrace();
            // old templates will not show a version.
            templateVersion = "legacy";
        }
    }

    public File getFolder() {
        // getDir creates the private folder when it does not exist yet.
        return application.getDir(FOLDER_WEBFILES, application.MODE_PRIVATE);
    }

    public Observable getTemplate(final String templateName) {
        return RxUtilsKt.observable(new Function0<String>() {
            @Override
            public String invoke() {
                // A non-null cachedTemplate is returned as is, whatever templateName is asked for.
                String template = cachedTemplate;
                if (template == null) {
                    // No separator is added, so templateName must begin with one.
                    String path = getFolder() + templateName;
                    File templateFile = new File(path);
                    NBCLog.i("TemplateHelpers", "Load template from " + path);
                    // The download runs on this same thread, blocking until the retry loop ends.
                    if (!templateFile.exists()) {
                        // retrieve webfiles if the template is missing.
                        TemplateHelpers.this.retrieveAndUnzipWebfiles();
                    }
                    Scanner scanner = null;
                    try {
                        // The delimiter \A matches only at the start, so next() returns the whole
                        // file; an empty file makes next() throw NoSuchElementException.
                        scanner = new Scanner(new FileInputStream(templateFile)).useDelimiter(REPLACE_DELIMITER);
                        template = scanner.next();
                        cachedTemplate = template;
                    } catch (FileNotFoundException e) {
                        // invoke cannot declare checked exceptions, so a file still missing after
                        // the download is rethrown unchecked.
                        throw new RuntimeException(e);
                    } finally {
                        if (scanner != null) {
                            scanner.close();
                        }
                    }
                }
                return template;
            }
        });
    }

    public String getTemplateVersion() {
        // Null until this instance has completed an UPDATED download.
        return templateVersion;
    }

    /**
     * Retrieves and unzips the asset files in the background.
     */
    public void retrieveAndUnzipWebfilesInBackground() {
        // Hands the download to the RxUtilsKt helper under the label "unzipWebFiles"; this method
        // returns without waiting for it.
        RxUtilsKt.simpleBackgroundIoTask("unzipWebFiles", new Action0() {
            @Override
            public void call() {
                retrieveAndUnzipWebfiles();
            }
        });
    }
}
