/*
 * Runs an in-app browser tab: a WebView with a URL bar, navigation buttons and a home grid of site
 * shortcuts, plus a floating button that offers downloads for media found while pages load.
 * onCreateView binds the views and listeners, calls configureWebView, then reads the tab's
 * SavedVideo argument to show either the home grid or the stored URL. The WebViewClient passes
 * every page start and every loaded resource to a VideoExtractor along with this fragment, and the
 * public setters setDownloadUrl and setMediaResources store what is found. showContent switches
 * between the home grid and the web view and keeps the host activity's tabStore updated under the
 * tab's timestamp.
 */
package app.downloads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.db.BookmarkDao;
import app.db.HistoryDao;
import app.extractor.SpacingItemDecoration;
import app.extractor.VideoExtractor;
import app.model.Link;
import app.model.SavedVideo;
import app.model.VideoSource;
import app.util.DialogHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;
import com.midatec.videodownloader.activity.BookmarkListActivity;
import com.midatec.videodownloader.activity.DownloadsListActivity;
import com.midatec.videodownloader.activity.HistoryListActivity;
import com.midatec.videodownloader.activity.HomeActivity;
import com.midatec.videodownloader.activity.HowToActivity;
import com.midatec.videodownloader.activity.MySettingsActivity;
import com.midatec.videodownloader.activity.OurAppsActivity;
import com.midatec.videodownloader.activity.ReportUs;

import java.util.ArrayList;

public class BrowserFragment extends Fragment {

    /**
     * Bound from the layout in onCreateView and null before then, so every method that touches the
     * page needs the view to have been created.
     */
    public WebView webView;

    private HomeActivity activity;
    private FloatingActionButton downloadFab;
    private EditText urlInput;
    private ImageView menuButton, moreButton, refreshButton;
    private LinearLayout backButton, forwardButton, homeButton, downloadsButton;
    private ProgressBar progressBar;
    private TextView howToButton;
    private RelativeLayout webViewContainer, adContainer;
    private NestedScrollView homeContainer;
    private RecyclerView homeRecycler;

    /**
     * At most one of downloadUrl and mediaResources holds a detection at a time: each setter
     * clears the other, and setDownloadEnabled(false) clears both. An empty string and null mean
     * nothing has been detected.
     */
    private String downloadUrl = "";
    private ArrayList<VideoSource> mediaResources;
    private VideoExtractor resourceMonitor;
    private HistoryDao historyRepository;
    private BookmarkDao bookmarkRepository;
    /**
     * Tab record read from the "localTabItem" argument. Its timestamp is the key for every
     * tabStore.updateTab call, and a URL of exactly "Home" makes the tab open on the shortcut
     * grid.
     */
    private SavedVideo tabItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a HomeActivity; its prefs, tabStore, downloadDialog and toggleDrawer are
        // used throughout.
        activity = (HomeActivity) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_browser, container, false);

        urlInput = rootView.findViewById(R.id.url_editText);
        menuButton = rootView.findViewById(R.id.menu_button);
        moreButton = rootView.findViewById(R.id.more_button);
        refreshButton = rootView.findViewById(R.id.refresh_button);
        backButton = rootView.findViewById(R.id.back_button);
        forwardButton = rootView.findViewById(R.id.forward_button);
        homeButton = rootView.findViewById(R.id.home_button);
        downloadsButton = rootView.findViewById(R.id.downloads_button);
        progressBar = rootView.findViewById(R.id.browserProgress);

        webView = rootView.findViewById(R.id.webView);
        downloadFab = rootView.findViewById(R.id.fab);

        webViewContainer = rootView.findViewById(R.id.webview_container);
        homeContainer = rootView.findViewById(R.id.home_container);

        homeRecycler = rootView.findViewById(R.id.home_recyclerView);
        homeRecycler.addItemDecoration(new SpacingItemDecoration(15));
        // Five shortcuts per row, with the decoration given a spacing of 15.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 5);
        homeRecycler.setLayoutManager(layoutManager);

        howToButton = rootView.findViewById(R.id.how_to_button);

        adContainer = rootView.findViewById(R.id.adContainer);
        AdManager.loadNativeAd(activity, adContainer, -1);

        // The how-to button shows until the "help_screen_opened" flag is true in prefs. The key
        // defaults to false, so the button is visible when the flag has never been written.
        boolean isHelpMsgViewed = activity.prefs.getBoolean("help_screen_opened", false);
        if (isHelpMsgViewed)
            howToButton.setVisibility(View.GONE);


        // Fixed list for the home grid. A tap loads an entry's URL as given, without resolveInput,
        // so every entry must already be a full URL with a scheme.
        ArrayList<Link> arrayList = new ArrayList<>();
        arrayList.add(new Link("Facebook", "https://www.facebook.com"));
        arrayList.add(new Link("Instagram", "https://www.instagram.com"));
        arrayList.add(new Link("Viemo", "https://vimeo.com"));
        arrayList.add(new Link("Dailymotion", "https://www.dailymotion.com"));
        HomeShortcutAdapter adapter = new HomeShortcutAdapter(activity, arrayList);
        homeRecycler.setAdapter(adapter);

        resourceMonitor = new VideoExtractor();
        historyRepository = new HistoryDao(activity);

        // Start with the button tinted as disabled and no detection stored.
        setDownloadEnabled(false);

        // toggleReloadStop reads this tag: "reload" reloads the page and "stop" stops loading. The
        // WebViewClient sets it to "stop" on page start and back to "reload" on page finish.
        refreshButton.setTag("reload");

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleReloadStop();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.toggleDrawer();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackOrHome();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With forward history, step forward. With none and no page loaded, there is
                // nothing to show, so the home grid stays. With no forward history but a loaded
                // page, control falls through and showContent(false, null) brings the current page
                // back from the home grid.
                if (webView.canGoForward()) {
                    webView.goForward();
                } else if (TextUtils.isEmpty(webView.getUrl())) {
                    return;
                }

                showContent(false, null);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Showing home also clears the URL bar and records the tab in tabStore with a null
                // WebView.
                showContent(true, null);
            }
        });

        howToButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                howToButton.setVisibility(View.GONE);
                Intent intent = new Intent(activity, HowToActivity.class);
                startActivity(intent);
            }
        });

        downloadsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, DownloadsListActivity.class));
            }
        });

        downloadFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order: the blocked host first, then the case of nothing
                // detected, then the stored single URL ahead of the resource list.
                if (webView.getUrl().toLowerCase().contains("youtube.com")) {
                    DialogHelper.showMessage(activity, "Info",
                            "Due to legal restrictions, videos on YouTube CANNOT be downloaded.",
                            "Got it");
                    return;
                }

                // Nothing was detected. A non-cancelable dialog offers "Got it", or a report
                // screen whose subject and message are prefilled with the page's original URL.
                if (TextUtils.isEmpty(downloadUrl) && mediaResources == null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Info");
                    builder.setMessage(getString(R.string.no_video_resource_found));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Got it", null);

                    builder.setNeutralButton("Report us", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String reportMessage = webView.getOriginalUrl() + "\n\nThis site is not detecting videos.";
                            Intent intent = new Intent(activity, ReportUs.class);
                            intent.putExtra("subject", "Issue - Video not detected");
                            intent.putExtra("message", reportMessage);
                            startActivity(intent);
                        }
                    });
                    builder.create().show();
                    return;
                }

                // The fields never hold both detections at once, so this picks whichever kind the
                // latest detection stored.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    activity.downloadDialog.showForUrl(downloadUrl);
                } else if (mediaResources != null) {
                    activity.downloadDialog.showForItems(mediaResources);
                }
            }
        });

        // Only the IME Go action submits the URL bar. Any other action returns false so the
        // editor's default handling still runs.
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        submitUrlInput();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        configureWebView();
        // This runs after configureWebView so the first load already uses the configured settings
        // and clients. The fragment must be created with arguments that hold a serializable
        // "localTabItem".
        tabItem = (SavedVideo) getArguments().getSerializable("localTabItem");

        // show home or previous webview
        if (tabItem.getUrl().equals("Home")) {
            showContent(true, null);
        } else {
            // Any other stored URL goes through resolveInput, which also writes the result into
            // the URL bar, and is then loaded.
            showContent(false, resolveInput(tabItem.getUrl()));
        }
        return rootView;
    }


    /**
     * Toggles the two containers. Home clears the URL bar and stores the tab with a null WebView.
     * Web with a non-empty URL starts loading it, and onPageFinished records the tab later. Web
     * with a null or empty URL just reveals the current page and records the tab at once.
     */
    private void showContent(boolean showHome, String resolvedUrl) {

        if (showHome) {
            webViewContainer.setVisibility(View.GONE);
            homeContainer.setVisibility(View.VISIBLE);

            urlInput.setText("");
            activity.tabStore.updateTab(activity, tabItem.getTimestamp(), null);

        } else {
            webViewContainer.setVisibility(View.VISIBLE);
            homeContainer.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(resolvedUrl)) {
                webView.loadUrl(resolvedUrl);
            } else {
                activity.tabStore.updateTab(activity, tabItem.getTimestamp(), webView);
            }
        }
    }

    private String resolveInput(String userInput) {

        // check url and put http if not available
        String resolvedUrl = userInput;
        if (!resolvedUrl.toLowerCase().contains("http://")) {
            if (!resolvedUrl.toLowerCase().contains("https://")) {
                if (userInput.toLowerCase().contains("www.")) {
                    resolvedUrl = "http://" + resolvedUrl;
                } else {
                    // not a url, search through google
                    resolvedUrl = "http://www.google.com/search?q=" + Uri.encode(resolvedUrl);
                }
            }
        }

        urlInput.setText(resolvedUrl);
        return resolvedUrl;
    }

    /**
     * Applies the settings and attaches the page, progress and click listeners. It is called once
     * from onCreateView before the first load.
     */
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setDomStorageEnabled(true);

        // fake mobile Chrome user agent
        String userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; SM-G935S Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36";
        webSettings.setUserAgentString(userAgent);

        webView.setWebViewClient(new WebViewClient() {

            // URL of the latest onPageStarted. Each resource load is passed to the extractor
            // together with this page URL, so the extractor receives both.
            private String currentUrl = "";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeping the default result lets the WebView load every navigation itself rather
                // than handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.i("onPageStarted :: " + url);
                super.onPageStarted(view, url, favicon);

                // At page start the extractor gets this URL as both the page and the resource, and
                // the download button is then disabled, which drops the previous page's detection.
                currentUrl = url;
                urlInput.setText(webView.getUrl());

                // show stop button
                refreshButton.setTag("stop");
                refreshButton.setImageResource(R.drawable.ic_stop_loading);

                // check media resources
                resourceMonitor.extract(BrowserFragment.this, currentUrl, url, VideoExtractor.LoadEvent.ON_START);

                // disable download icon
                setDownloadEnabled(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Unlike onPageStarted, this leaves the download state alone, so detections made
                // while loading stay available after the page finishes.
                Logger.i("onPageFinished :: " + url);
                urlInput.setText(webView.getUrl());

                // show refresh button
                refreshButton.setTag("reload");
                refreshButton.setImageResource(R.drawable.ic_refresh_loading);

                // save history
                if (activity.prefs.getBoolean("save_history", true))
                    saveHistory();

                // update the tabs
                activity.tabStore.updateTab(activity, tabItem.getTimestamp(), webView);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.i("onLoadResource :: " + url);
                // Every subresource the page requests reaches the extractor, so detection is not
                // limited to top-level navigations.
                resourceMonitor.extract(BrowserFragment.this, currentUrl, url, VideoExtractor.LoadEvent.ON_LOAD_RESOURCE);
                super.onLoadResource(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The bar is shown on the first update below 100 and hidden at 100. For example,
                // updates 10, 60 and 100 show it, fill it to 60 and then hide it.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        // This listener only logs and takes no other action.
        webView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.i("onClick");
            }
        });
    }

    /**
     * Every item returns false after acting. Bookmarks, history, settings and about are started
     * for a result with request code 0. onActivityResult ignores the request code and acts only on
     * result code 1011.
     */
    private void showMoreMenu(View view) {

        final PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.popup_menu_browser_fragment_more);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Intent intent;
                switch (item.getItemId()) {

                    case R.id.action_new_tab:
                        activity.tabStore.addTab(activity);
                        return false;

                    case R.id.action_bookmarks:
                        startActivityForResult(
                                new Intent(activity, BookmarkListActivity.class), 0);
                        return false;

                    case R.id.action_history:
                        intent = new Intent(activity, HistoryListActivity.class);
                        startActivityForResult(intent, 0);
                        return false;

                    case R.id.action_downloads:
                        startActivity(new Intent(activity, DownloadsListActivity.class));
                        return false;

                    case R.id.action_settings:
                        intent = new Intent(activity, MySettingsActivity.class);
                        startActivityForResult(intent, 0);
                        return false;

                    case R.id.action_copy_link:
                        ClipboardManager clipboard = (ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("URL", webView.getUrl());
                        clipboard.setPrimaryClip(clip);
                        return false;

                    case R.id.action_share:
                        ShareCompat.IntentBuilder shareIntent = ShareCompat.IntentBuilder.from(activity);
                        shareIntent.setType("text/plain");
                        shareIntent.setChooserTitle("Share link");
                        shareIntent.setText(webView.getUrl());
                        shareIntent.startChooser();
                        return false;

                    case R.id.action_about:
                        startActivityForResult(
                                new Intent(activity, OurAppsActivity.class), 0);
                        return false;

                    case R.id.action_add_bookmark:

                        // The bookmark DAO is created on first use and then reused. A page with an
                        // empty URL is skipped, and a URL that is already bookmarked only shows a
                        // toast.
                        if (bookmarkRepository == null)
                            bookmarkRepository = new BookmarkDao(activity);

                        if (!TextUtils.isEmpty(webView.getUrl())) {

                            if (!bookmarkRepository.isBookmarked(webView.getUrl())) {
                                bookmarkRepository.insertBookmark(
                                        webView.getUrl(), webView.getTitle(),
                                        System.currentTimeMillis(), webView.getFavicon());
                                Toast.makeText(activity, "Bookmark added", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "Bookmark already added", Toast.LENGTH_SHORT).show();
                            }
                        }
                        return false;

                    default:
                        return false;
                }
            }
        });

        // popup helper so that the menu icons are shown
        MenuPopupHelper optionsMenu = new MenuPopupHelper(activity, (MenuBuilder) popupMenu.getMenu(), view);
        optionsMenu.setForceShowIcon(true);
        optionsMenu.show();
    }

    /**
     * Reads the last entry of the back/forward list, not the current index, so after going back it
     * checks the newest entry rather than the page on screen. The null check covers a missing
     * entry. An insert is skipped when historyRepository.isLatestUrl reports the URL, and also for
     * pages titled exactly "Google".
     */
    private synchronized void saveHistory() {

        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        WebHistoryItem currentHistoryItem = webBackForwardList
                .getItemAtIndex(webBackForwardList.getSize() - 1);

        if (currentHistoryItem != null) {

            if (!historyRepository.isLatestUrl(currentHistoryItem.getUrl())) {
                // dont add google to the list
                if (!currentHistoryItem.getTitle().equals("Google")) {
                    historyRepository.insertHistory(currentHistoryItem.getUrl(),
                            currentHistoryItem.getTitle(), System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * stores a detected download url and enables the download icon
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        setDownloadEnabled(true);
        mediaResources = null;
    }

    /**
     * stores detected media resources and enables the download icon
     */
    public void setMediaResources(ArrayList<VideoSource> mediaResources) {
        this.mediaResources = mediaResources;
        setDownloadEnabled(true);
        downloadUrl = "";
    }

    /**
     * enable or disable download icon, disabling clears detected resources
     */
    public void setDownloadEnabled(boolean enable) {
        // Only the tint changes, so the button stays clickable while disabled. Its click handler
        // decides from downloadUrl and mediaResources, which disabling empties.
        if (enable) {
            downloadFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.enable_download_color)));

        } else {
            downloadFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.disable_download_color)));
            downloadUrl = "";
            mediaResources = null;
        }
    }

    /**
     * Returns true when a history step was taken and false when it fell back to the home grid.
     * After going back, showContent(false, null) records the tab immediately, before the earlier
     * page has finished loading.
     */
    public boolean goBackOrHome() {
        if (webView.canGoBack()) {
            webView.goBack();
            showContent(false, null);
            return true;
        } else {
            showContent(true, null);
            return false;
        }
    }

    /**
     * Passes on goBackOrHome's result so the caller can tell whether the back press moved within
     * the page history.
     */
    public boolean handleBack() {
        return goBackOrHome();
    }

    /**
     * Needs the fragment's view to be attached, because getView() supplies the window token used
     * to hide the keyboard. The typed text then goes through resolveInput and is loaded.
     */
    public void submitUrlInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        showContent(false, resolveInput(urlInput.getText().toString()));
    }

    /**
     * The tag and icon switch as soon as the button is tapped, without waiting for onPageStarted,
     * so a second tap right away stops the reload. The only tags this class sets are "reload" and
     * "stop".
     */
    public void toggleReloadStop() {
        if (refreshButton.getTag().equals("reload")) {
            webView.reload();
            refreshButton.setTag("stop");
            refreshButton.setImageResource(R.drawable.ic_stop_loading);
        } else if (refreshButton.getTag().equals("stop")) {
            webView.stopLoading();
            refreshButton.setTag("reload");
            refreshButton.setImageResource(R.drawable.ic_refresh_loading);
        } else {
            submitUrlInput();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1011 is handled whatever the request code was. Its intent must carry a "url"
        // extra, which is resolved like typed text and loaded.
        if (resultCode == 1011) {
            String url = data.getStringExtra("url");
            showContent(false, resolveInput(url));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pausing and resuming the WebView together with the fragment keeps page activity in step
        // with the fragment lifecycle.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Adapter for the home shortcut grid. It keeps its own Activity for inflating rows, and its
     * click handler calls the enclosing fragment's showContent, so it only works as an inner class
     * of a fragment whose views exist.
     */
    class HomeShortcutAdapter extends RecyclerView.Adapter<HomeShortcutAdapter.ShortcutViewHolder> {

        private Activity activity;
        private ArrayList<Link> items;

        public HomeShortcutAdapter(Activity activity, ArrayList<Link> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ShortcutViewHolder holder, int position) {

            Link item = items.get(position);
            // Shows the first character of the title, so every shortcut title must be non-empty.
            holder.titleLetter.setText(item.getTitle().charAt(0) + "");
            holder.titleText.setText(item.getTitle());

            holder.parentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Loads the URL directly, so the URL bar only updates when onPageStarted
                    // fires.
                    showContent(false, item.getUrl());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(activity).inflate(R.layout.home_recycler_items, parent, false);
            return new ShortcutViewHolder(view);
        }

        /**
         * Holds the row container, which takes the click, plus the letter badge and title views
         * from home_recycler_items.
         */
        class ShortcutViewHolder extends RecyclerView.ViewHolder {

            LinearLayout parentLayout;
            TextView titleLetter;
            TextView titleText;

            public ShortcutViewHolder(View view) {
                super(view);
                parentLayout = view.findViewById(R.id.parent_layout);
                titleLetter = view.findViewById(R.id.title_letter);
                titleText = view.findViewById(R.id.title_text);
            }
        }
    }
}
