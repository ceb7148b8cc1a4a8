/*
 * Robolectric tests for the download path: the download dialog starting transfers through
 * PRDownloader against a local TestServer, and the downloads screen's in-progress list with pause,
 * resume, failure and delete. They also cover moving finished files into a chosen folder and the
 * video player screen. Transfers use a 256 KB patterned body, and where a file is kept on disk its
 * content is compared byte for byte. The server's chunkDelayMillis slows a transfer so that the
 * states in between can be observed. tearDown cancels every request PRDownloader still lists
 * before closing the server.
 */
package com.midatec.videodownloader;

import static com.midatec.videodownloader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.db.DownloadDao;
import app.downloads.DownloadDialog;
import app.downloads.DownloadingFragment;
import app.model.DownloadItem;
import app.util.MediaUtils;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Status;
import com.midatec.videodownloader.activity.DownloadsListActivity;
import com.midatec.videodownloader.activity.HomeActivity;
import com.midatec.videodownloader.activity.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private TestServer server;
    /**
     * 256 KB is large enough for a delayed transfer to be caught part-way. setUp fills it with i *
     * 31 cut to a byte, so a dropped or misplaced chunk changes the content.
     */
    private final byte[] video = new byte[256 * 1024];

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
    }

    @After
    public void tearDown() {
        for (com.downloader.request.DownloadRequest request : PRDownloader.getDownloads()) {
            request.cancel();
        }
        server.close();
    }

    @Test
    public void downloadButtonStartsRecordsAndOpensTheDownloadsScreen() {
        HomeActivity home = startHome().get();
        String url = server.serve("/media/movie.mp4", video);
        DownloadDialog dialog = home.downloadDialog;
        dialog.showForUrl(url);
        // a quality list shown in between leaves the single file's name alone
        app.model.VideoSource other = new app.model.VideoSource();
        other.setUrl(server.url("/q/other.mp4"));
        other.setQuality("720p");
        dialog.showForItems(new java.util.ArrayList<>(Arrays.asList(other)));
        dialog.showForUrl(url);
        // The button starts the transfer for the single URL and opens the downloads list. The file
        // is saved in MediaUtils.DOWNLOAD_DIR as movie.mp4, the URL's last path segment.
        dialog.findViewById(R.id.download_button).performClick();
        idle();

        assertEquals(DownloadsListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        File file = new File(MediaUtils.DOWNLOAD_DIR, "movie.mp4");
        // The transfer counts as done once PRDownloader lists no request.
        waitFor("the transfer", () -> PRDownloader.getDownloads().isEmpty());
        assertArrayEquals(video, read(file));
        // Exactly one record is stored, and it points at the file's path.
        assertEquals(1, new DownloadDao(home).getDownloads().size());
        assertEquals(file.getPath(), new DownloadDao(home).getDownloads().get(0).getPath());
    }

    @Test
    public void qualityRowDownloadsUnderATimeAndQualityName() {
        HomeActivity home = startHome().get();
        // A 50 ms delay per chunk keeps the request listed long enough to read its file name.
        server.chunkDelayMillis = 50;
        app.model.VideoSource source = new app.model.VideoSource();
        source.setUrl(server.serve("/q/720.mp4", video));
        source.setQuality("720p");
        home.downloadDialog.showForItems(new java.util.ArrayList<>(Arrays.asList(source)));
        View row = ((android.view.ViewGroup) home.downloadDialog.findViewById(R.id.multi_download_container)).getChildAt(0);
        row.findViewById(R.id.download_button).performClick();
        idle();
        String name = PRDownloader.getDownloads().get(0).getFileName();
        // The expected name is a run of digits, then _720p_, then 720 from /q/720.mp4, then .mp4.
        assertTrue(name, name.matches("\\d+_720p_720\\.mp4"));
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // Read failures are turned into AssertionError, so the test fails without the helper
            // declaring a checked exception.
            throw new AssertionError(e);
        }
    }

    private DownloadsListActivity downloadsScreen(HomeActivity home, String url, String name) {
        // Queues the transfer directly, without the dialog, and then opens the downloads screen so
        // its in-progress tab shows the request.
        DownloadDialog.enqueueDownload(url, name, home);
        return start(DownloadsListActivity.class, new Intent());
    }

    private static DownloadingFragment downloading(DownloadsListActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadingFragment) return (DownloadingFragment) fragment;
        }
        return null;
    }

    private static View row(DownloadsListActivity screen) {
        RecyclerView list = downloading(screen).getView().findViewById(R.id.recyclerView);
        // A RecyclerView only has child views after layout, so the list is laid out before its
        // children are read.
        laidOut(list);
        // Returns null for an empty list, which the tests use to see that a download has left the
        // in-progress tab.
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadingRowShowsProgressPausesResumesAndMovesWhenDone() throws Exception {
        File folder = new File(app().getFilesDir(), "chosen");
        folder.mkdirs();
        HomeActivity home = startHome().get();
        // The chosen folder is stored under download_path before the transfer starts; on
        // completion the file is expected to move there from DOWNLOAD_DIR.
        home.prefs.edit().putString("download_path", folder.getPath()).commit();
        server.chunkDelayMillis = 40;
        String url = server.serve("/media/long.mp4", video);
        DownloadsListActivity screen = downloadsScreen(home, url, "long.mp4");
        final int id = PRDownloader.getDownloads().get(0).getDownloadId();
        // The test waits until more than 16 KB has arrived, so the pause below falls in the middle
        // of the transfer.
        waitFor("progress", () -> PRDownloader.getDownload(id).getDownloadedBytes() > 16 * 1024);
        waitFor("the row", () -> row(screen) != null && text(row(screen), R.id.status_text).equals("Downloading"));

        // The same start_download button pauses a running download and resumes a paused one.
        row(screen).findViewById(R.id.start_download).performClick();
        waitFor("the pause", () -> text(row(screen), R.id.status_text).equals("Paused"));
        int paused = ((ProgressBar) row(screen).findViewById(R.id.download_progressbar)).getProgress();
        assertTrue(paused > 0 && paused < 100);
        // The size text ends with the total: 262144 bytes / 1024 = 256.0 KB.
        assertTrue(text(row(screen), R.id.size_text).endsWith("/ 256.0 KB"));

        // With the delay removed, the resumed transfer can finish quickly.
        server.chunkDelayMillis = 0;
        row(screen).findViewById(R.id.start_download).performClick();
        // The test treats Status.UNKNOWN for this id as completion.
        waitFor("completion", () -> PRDownloader.getStatus(id) == Status.UNKNOWN);
        File moved = new File(folder, "long.mp4");
        waitFor("the move", moved::exists);
        waitFor("the refreshed lists", () -> row(screen) == null);
        assertArrayEquals(video, read(moved));
        // The file was moved, not copied: the original in DOWNLOAD_DIR is gone, and the new path
        // was handed to the media scanner.
        assertFalse(new File(MediaUtils.DOWNLOAD_DIR, "long.mp4").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(moved.getAbsolutePath()));
        // Page 1's title counts finished records: Finished (1).
        waitFor("the finished count", () -> "Finished (1)".equals(((ViewPager) screen.findViewById(R.id.pager))
                .getAdapter().getPageTitle(1).toString()));
    }

    @Test
    public void failedDownloadStopsShowingAsRunning() {
        // Short 2 s read and connect timeouts let a stalled transfer fail within the test.
        PRDownloader.initialize(app(), PRDownloaderConfig.newBuilder().setReadTimeout(2000).setConnectTimeout(2000).build());
        HomeActivity home = startHome().get();
        server.chunkDelayMillis = 100;
        DownloadsListActivity screen = downloadsScreen(home, server.serve("/media/stall.mp4", video), "stall.mp4");
        waitFor("the row", () -> row(screen) != null && text(row(screen), R.id.status_text).equals("Downloading"));
        // A 5 s delay per chunk is longer than the 2 s read timeout, and the failed row is
        // expected to show Paused.
        server.chunkDelayMillis = 5000;
        waitFor("the failure", () -> text(row(screen), R.id.status_text).equals("Paused"));
    }

    @Test
    public void completedFileStaysAndIsNotScannedWhenTheFolderIsMissingAndSyncIsOff() {
        HomeActivity home = startHome().get();
        // The folder does not exist and gallery sync is off, so the file must stay in
        // DOWNLOAD_DIR, unscanned, and its record keeps that path.
        home.prefs.edit().putString("download_path", "/nonexistent/folder")
                .putBoolean("sync_to_gallery", false).commit();
        DownloadsListActivity screen = downloadsScreen(home, server.serve("/media/short.mp4", video), "short.mp4");
        File file = new File(MediaUtils.DOWNLOAD_DIR, "short.mp4");
        waitFor("completion", () -> PRDownloader.getDownloads().isEmpty() && row(screen) == null);
        waitFor("the file", () -> file.length() == video.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertEquals(file.getPath(), new DownloadDao(home).getDownloads().get(0).getPath());
    }

    @Test
    public void deletingADownloadCancelsItAndForgetsTheRecord() {
        HomeActivity home = startHome().get();
        server.chunkDelayMillis = 100;
        String url = server.serve("/media/gone.mp4", video);
        DownloadsListActivity screen = downloadsScreen(home, url, "gone.mp4");
        waitFor("the row", () -> row(screen) != null);
        // a view made again for the same fragment lists the download too
        DownloadingFragment downloading = downloading(screen);
        // commitNow applies each transaction at once, so the view is destroyed and rebuilt before
        // the row is read.
        screen.getSupportFragmentManager().beginTransaction().detach(downloading).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(downloading).commitNow();
        assertNotNull(row(screen));
        row(screen).findViewById(R.id.delete_download).performClick();
        // Delete asks for confirmation. Confirming cancels the request, removes the partial file
        // and clears the record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cancel", () -> row(screen) == null);
        assertTrue(PRDownloader.getDownloads().isEmpty());
        waitFor("the partial file to go", () -> !new File(MediaUtils.DOWNLOAD_DIR, "gone.mp4").exists());
        DownloadItem[] none = new DownloadDao(home).getDownloads().toArray(new DownloadItem[0]);
        assertEquals(0, none.length);
    }

    @Test
    public void playerPlaysTheGivenFileAndClosesAtTheEnd() {
        Intent intent = new Intent(app(), VideoPlayerActivity.class).putExtra("path", "/sdcard/a.mp4");
        // setup() takes the activity through create, start and resume.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity player = controller.get();
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(R.id.player)).getChildAt(0);
        // The path extra is played as a file: URI.
        assertEquals("file:///sdcard/a.mp4", shadowOf(video).getVideoURIString());
        // leaving the screen for a while pauses the video without letting it go
        controller.pause().stop().restart().start().resume();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        // Signalling the end of playback makes the screen finish.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
