/*
 * Shows a bottom-sheet download prompt over a HomeActivity, either for one URL or as one row per
 * VideoSource quality variant. showForUrl and showForItems fill the shared fileName, downloadUrl
 * and items fields and show the sheet. Each SizeLoader thread reads a content length over the
 * network and posts the text back through the dialog's handler. The download button and every
 * row's icon call beginDownload, which starts the transfer through the static enqueueDownload,
 * records it in the downloads database and opens the downloads list a moment later.
 */
package app.downloads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.MediaUtils;
import app.db.DownloadDao;
import app.model.VideoSource;

import com.downloader.PRDownloader;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.midatec.videodownloader.R;
import com.midatec.videodownloader.activity.BaseActivity;
import com.midatec.videodownloader.activity.DownloadsListActivity;
import com.midatec.videodownloader.activity.HomeActivity;
import com.midatec.videodownloader.activity.ReportUs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadDialog extends BottomSheetDialog {
    /**
     * The last list passed to showForItems; it is compared with equals so that showing the same
     * list again keeps the rows already built.
     */
    ArrayList<VideoSource> items;
    private TextView fileNameView, fileSizeView, cancelButton, downloadButton;
    private RelativeLayout singleContainer;
    private LinearLayout multiContainer;
    private HomeActivity activity;
    private String fileName;
    private String downloadUrl;
    /**
     * Bound to the looper of the thread that creates the dialog; SizeLoader posts its results here
     * so views are only touched on that thread.
     */
    private Handler handler = new Handler();

    public DownloadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_download);
        fileNameView = findViewById(R.id.file_name);
        singleContainer = findViewById(R.id.single_download_container);
        fileSizeView = findViewById(R.id.file_size);
        cancelButton = findViewById(R.id.cancel_button);
        downloadButton = findViewById(R.id.download_button);
        multiContainer = findViewById(R.id.multi_download_container);
        // The cast means any context other than a HomeActivity fails here with a
        // ClassCastException.
        activity = (HomeActivity) context;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses downloadUrl and fileName as the most recent show call left them.
                beginDownload(downloadUrl, fileName);
            }
        });
        TextView textView = findViewById(R.id.report_us_txt);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report text is built from the page URL the browser fragment currently holds.
                String msg = activity.browserFragment.webView.getOriginalUrl() + "\n\nThis site is not working in this App.";
                Intent intent = new Intent(activity, ReportUs.class);
                intent.putExtra("subject", "Issue - Not downloading");
                intent.putExtra("message", msg);
                activity.startActivity(intent);
                dismiss();
            }
        });
    }

    /**
     * Starts a PRDownloader transfer into MediaUtils.DOWNLOAD_DIR, writes a row to the downloads
     * database and returns the downloader's id. The recorded path uses the download_path
     * preference only when it is non-empty and names an existing file; for example, with that
     * preference set to an existing "/x/y", the name "a.mp4" is recorded as "/x/y/a.mp4", and
     * otherwise as DOWNLOAD_DIR + "/a.mp4".
     */
    public static int enqueueDownload(String url, String fileName, BaseActivity activity) {
        File f = new File(MediaUtils.DOWNLOAD_DIR);
        // Creates the folder and any missing parents; when the folder already exists nothing
        // changes.
        f.mkdirs();
        int id = PRDownloader.download(url, MediaUtils.DOWNLOAD_DIR, fileName).build().start();
        DownloadDao dao = new DownloadDao(activity);
        String filePath = MediaUtils.DOWNLOAD_DIR + "/" + fileName;
        if (!TextUtils.isEmpty(activity.prefs.getString("download_path", "")) && new File(activity.prefs.getString("download_path", "")).exists()) {
            filePath = activity.prefs.getString("download_path", "") + "/" + fileName;
        }
        dao.insertDownload(filePath, url);
        return id;
    }

    private void beginDownload(String url, String fileName) {
        enqueueDownload(url, fileName, activity);
        // The downloads list opens 100 ms later, after the toast has been queued and the sheet has
        // been dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, DownloadsListActivity.class);
                activity.startActivity(i);
            }
        }, 100);
        Toast.makeText(activity, "Download started", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    public static String fileNameFromUrl(String url) {
        String fname = url.substring(url.lastIndexOf("/") + 1);
        if (fname.contains("?")) {
            fname = fname.substring(0, fname.indexOf("?"));
        }
        if (TextUtils.isEmpty(fname)) {
            fname = System.currentTimeMillis() + "_vid.mp4";
        }
        return fname.replace("%", "");
    }

    public void showForUrl(String url) {
        singleContainer.setVisibility(View.VISIBLE);
        multiContainer.setVisibility(View.GONE);

        // The size is looked up again only when the URL differs from the last one shown;
        // reopening for the same URL keeps the earlier size. The name is set each time, since a
        // quality list shown in between changes it.
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.equals(url)) {
            downloadUrl = url;
            new SizeLoader(downloadUrl, fileSizeView).start();
        }
        fileName = fileNameFromUrl(downloadUrl);
        fileNameView.setText(fileName);
        show();
    }

    /**
     * Uses the first item's URL for the header name, so an empty list throws here.
     */
    public void showForItems(ArrayList<VideoSource> newItems) {
        singleContainer.setVisibility(View.GONE);
        multiContainer.setVisibility(View.VISIBLE);
        fileName = fileNameFromUrl(newItems.get(0).getUrl());
        fileNameView.setText(fileName);
        if (items == null || !items.equals(newItems)) {
            items = newItems;
            multiContainer.removeAllViews();
            for (final VideoSource item : items) {
                // Each row is inflated without a parent and then appended to multiContainer.
                RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(activity, R.layout.dialog_download_child_item, null);
                TextView fileNameTextView = layout.findViewById(R.id.file_name);
                TextView fileSizeTextView = layout.findViewById(R.id.file_size);
                ImageView downloadIcon = layout.findViewById(R.id.download_button);
                fileNameTextView.setText(item.getQuality());
                new SizeLoader(item.getUrl(), fileSizeTextView).start();
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fileName = fileNameFromUrl(item.getUrl());
                        // For quality "Q" and a URL ending in "clip.mp4", this gives
                        // "<millis>_Q_clip.mp4", so two qualities of one clip never collide.
                        fileName = System.currentTimeMillis() + "_" + item.getQuality() + "_" + fileName;
                        beginDownload(item.getUrl(), fileName);
                    }
                });
                multiContainer.addView(layout);
            }
        }

        show();
    }

    /**
     * Runs one content-length lookup off the UI thread. The constructor runs on the caller's
     * thread, so the placeholder text is set before start.
     */
    class SizeLoader extends Thread {
        String url;
        TextView sizeView;
        private long fsize;

        public SizeLoader(String url, TextView sizeView) {
            this.url = url;
            this.sizeView = sizeView;
            sizeView.setText("size loading...");
        }

        @Override
        public void run() {
            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                conn.connect();
                // getContentLengthLong exists only from Android N; on older versions the int
                // getContentLength is used. Both return -1 when the length is unknown, which shows
                // as "size unavailable".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    fsize = conn.getContentLengthLong();
                else
                    fsize = conn.getContentLength();
                // Only the headers are needed, so the connection is let go at once.
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or a connect error, is reported the same
                // way as an unknown length.
                fsize = -1;
                e.printStackTrace();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Also rewrites the header with the current fileName, which a row tap may have
                    // changed. A lookup for a URL no longer shown leaves the single size alone.
                    fileNameView.setText(fileName);
                    // Row size views are always updated. The single fileSizeView is updated only
                    // when this lookup's URL still matches downloadUrl.
                    if (sizeView != fileSizeView || url.equals(downloadUrl)) {
                        sizeView.setText(fsize != -1 ? MediaUtils.formatFileSize(fsize) : "size unavailable");
                    }
                }
            });
        }
    }
}
