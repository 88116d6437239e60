/*
 * Runs ApkDownloadTask against files served by BackendServer and checks the progress dialog, the
 * toast, and the file left on disk. setUp starts a server and an AppCompat-themed activity for the
 * dialog, and tearDown stops the server. download starts the task on the SDK executor, captures
 * the dialog it shows, and pumps the main looper until the task finishes or 10 seconds pass. One
 * test resumes from a partial file; the other feeds two URLs that both fail.
 */
package com.tortatix.easdk_lib.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.view.DownloadApkDialog;
import com.tortatix.easdk_base.utils.ExecutorUtils;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.app.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.BackendServer;

/** The update download, as UpdateManager starts it outside Google Play, against the stand-in's file URLs. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTaskTest {
    private BackendServer server;
    private Activity game;

    @Before
    public void setUp() {
        server = BackendServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        game.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the download and returns its progress dialog once the task has ended. */
    private DownloadApkDialog download(String url) throws InterruptedException {
        ApkDownloadTask task = new ApkDownloadTask(game, url);
        task.executeOnExecutor(ExecutorUtils.getExecutor());
        // AsyncTask runs onPreExecute on the calling thread during executeOnExecutor, so a dialog
        // it shows is already the latest one here.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The loop stops at FINISHED or after 10 seconds. A timeout does not fail here, which
        // leaves the caller's assertions to catch an unfinished task.
        for (long end = System.currentTimeMillis() + 10000; task.getStatus() != android.os.AsyncTask.Status.FINISHED
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // AsyncTask reaches FINISHED only when its result is handled on the main thread, which is
        // why the loop idles the main looper. This last idle runs anything that handling posted.
        ShadowLooper.idleMainLooper();
        return (DownloadApkDialog) progress;
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileReplacesThePart() throws Exception {
        byte[] apk = "the whole new version of the game".getBytes();
        String url = server.serve("game.apk", apk);
        File file = new File(UpdateManager.getApkDir(game), "solnerex.apk");
        file.getParentFile().mkdirs();
        // A 5-byte partial file at the task's path, plus a stored expected size, makes the task
        // resume rather than start over.
        Files.write(file.toPath(), Arrays.copyOf(apk, 5));
        AppPreferences.setApkUpdateDownloadSize(game, apk.length);

        assertFalse(download(url).isShowing());
        // The resume asks for bytes from offset 5, the length of the partial file.
        assertEquals("bytes=5-", server.allRequests().get(0).httpHeaders.get("range"));
        // The server sends the whole 33-byte file, so the file must be exactly those bytes, not
        // the 5 old bytes plus 33 new ones (38).
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
        // Once the server is stopped, its URL refuses connections.
        server.stop();
        // nothing answers there any more; then a URL that cannot be parsed
        for (String url : new String[]{server.baseUrl() + "/files/1/game.apk", "not a url"}) {
            // Resetting per URL makes each check see only the toast from its own attempt.
            ShadowToast.reset();
            DownloadApkDialog progress = download(url);
            assertFalse(url, progress.isShowing());
            assertEquals(url, ResourceUtils.getString(game, "ea_base_network_error_text"), ShadowToast.getTextOfLatestToast());
            // nothing was installed
            assertEquals(progress, ShadowDialog.getLatestDialog());
        }
    }
}
