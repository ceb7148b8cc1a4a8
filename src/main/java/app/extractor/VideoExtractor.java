/*
 * Finds downloadable video URLs for pages the browser loads and hands them to a BrowserFragment.
 * extract picks a parser by substrings of the page URL. Each parser fetches either a player JSON
 * or the page itself on a new background thread and collects VideoSource entries of quality and
 * URL. It then posts them through a Handler, so setMediaResources runs on the thread that created
 * this extractor. Two parsers act only on ON_START, and the other two only when the video URL
 * matches a player path. On other pages, a downloadable URL with a video extension goes straight
 * to setDownloadUrl. Network and parse errors are printed and produce no result.
 */
package app.extractor;

import android.os.Handler;
import android.text.TextUtils;

import app.downloads.BrowserFragment;
import app.downloads.DownloadDialog;
import app.model.VideoSource;
import app.util.VideoTypes;

import com.orhanobut.logger.Logger;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class VideoExtractor {
    /**
     * new Handler() binds to the calling thread's Looper, so results arrive on the thread that
     * constructed this extractor. Construction throws on a thread that has no Looper.
     */
    private Handler handler;
    public VideoExtractor() {
        handler = new Handler();
    }

    private void parseDailymotion(final BrowserFragment fragment, final String pageUrl, final String videoUrl) {
        // Acts only on player URLs and fetches videoUrl itself as JSON; pageUrl is not used.
        if (videoUrl.contains("dailymotion.com/player")) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        JSONObject jsonObject = new JSONObject(IOUtils.toString(new URL(videoUrl), Charset.forName("UTF-8")));

                        final ArrayList<VideoSource> resources = new ArrayList<>();

                        // qualities maps each quality name to an array of sources. auto is
                        // skipped, and within one quality the last URL containing mp4 wins. A
                        // quality with no such URL is still added, without a URL.
                        if (jsonObject.has("qualities")) {
                            JSONObject qualities = jsonObject.getJSONObject("qualities");
                            JSONArray names = qualities.names();
                            for (int x = 0; x < names.length(); x++) {
                                String qualityName = names.getString(x);


                                VideoSource videoSource = new VideoSource();

                                if (!qualityName.equals("auto")) {
                                    videoSource.setQuality(qualityName);
                                    JSONArray array = qualities.getJSONArray(qualityName);
                                    for (int n = 0; n < array.length(); n++) {
                                        JSONObject source = array.getJSONObject(n);
                                        String url = source.getString("url");
                                        if (url.contains("mp4")) {
                                            videoSource.setUrl(url);
                                        }
                                    }

                                    resources.add(videoSource);

                                }

                            }
                        }



                        // Posted back so the fragment is updated on the Handler's thread; an empty
                        // list leaves the fragment unchanged.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resources.size() > 0) {
                                    fragment.setMediaResources(resources);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    private void parseVimeo(final BrowserFragment fragment, final String pageUrl, final String videoUrl ) {
        // Reads request.files.progressive from the player config. Each entry becomes one source,
        // and url and quality are set only when present.
        if (videoUrl.contains("player.vimeo.com/video")) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        JSONObject jsonObject = new JSONObject(IOUtils.toString(new URL(videoUrl), Charset.forName("UTF-8")));

                        final ArrayList<VideoSource> resources = new ArrayList<>();

                        if (jsonObject.has("request")) {
                            JSONObject request = jsonObject.getJSONObject("request");
                            if (request.has("files")) {
                                JSONObject files = request.getJSONObject("files");
                                if (files.has("progressive")) {
                                    JSONArray progressiveArray = files.getJSONArray("progressive");
                                    for (int x = 0; x < progressiveArray.length(); x++) {
                                        VideoSource videoResource = new VideoSource();
                                        JSONObject videoObject = progressiveArray.getJSONObject(x);
                                        if (videoObject.has("url")) {
                                            String url = videoObject.getString("url");
                                            videoResource.setUrl(url);
                                        }
                                        if (videoObject.has("quality")) {
                                            String quality = videoObject.getString("quality");
                                            videoResource.setQuality(quality);
                                        }

                                        resources.add(videoResource);

                                    }
                                }
                            }
                        }


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resources.size() > 0) {
                                    fragment.setMediaResources(resources);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void parseXHamster(final BrowserFragment fragment, final String pageUrl, final String videoUrl, LoadEvent event) {
        // Runs only on ON_START and fetches the page with Jsoup; videoUrl is not used.
        if (event == LoadEvent.ON_START)
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        final ArrayList<Element> scriptElements = Jsoup.connect(pageUrl).get().select("script");
                        String scriptJson = "";
                        Logger.i("scriptElements.size() :: " + scriptElements.size());
                        for (Element script : scriptElements) {
                            // The first script that mentions sources is cut from its first { to
                            // its last } to isolate the object literal. Example: var x =
                            // {"a":{"b":1}}; gives {"a":{"b":1}}.
                            if (script.data().contains("sources")){
                                scriptJson = script.data().substring(script.data().indexOf("{"));
                                scriptJson = scriptJson.substring(0, scriptJson.lastIndexOf("}") + 1);
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(scriptJson)){
                            JSONObject jsonObject = new JSONObject(scriptJson);

                            final ArrayList<VideoSource> resources = new ArrayList<>();


                            if (jsonObject.has("videoModel")) {
                                JSONObject videoObject = jsonObject.getJSONObject("videoModel");
                                if (videoObject.has("sources")) {
                                    JSONObject sourcesObject = videoObject.getJSONObject("sources");
                                    if (sourcesObject.has("mp4")) {
                                        JSONObject mp4Object = sourcesObject.getJSONObject("mp4");
                                        // mp4 maps quality names to URLs. Each name is read from
                                        // names() by index and used as the key for its URL, so
                                        // {"720p":"u1"} gives quality 720p with URL u1.
                                        for (int x = 0; x < mp4Object.length(); x++) {
                                            VideoSource videoResource = new VideoSource();
                                            videoResource.setQuality(mp4Object.names().getString(x));
                                            videoResource.setUrl(mp4Object.getString(videoResource.getQuality()));
                                            resources.add(videoResource);
                                        }
                                    }
                                }

                            }


                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (resources.size() > 0) {
                                        fragment.setMediaResources(resources);
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
    }

    private void parseXnxx(final BrowserFragment fragment, final String pageUrl, final String videoUrl, LoadEvent event) {
        // Runs only on ON_START, fetches the raw page and scans it line by line for the two player
        // setter calls.
        if (event == LoadEvent.ON_START)
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        String page = IOUtils.toString(new URL(pageUrl), Charset.forName("UTF-8"));
                        if (page.contains("setVideoUrlHigh") || page.contains("setVideoUrlLow")) {
                            final ArrayList<VideoSource> resources = new ArrayList<>();

                            String[] split = page.split("\n");
                            for (int x = 0; x < split.length; x++) {
                                // Low is checked first, so a line holding both setters yields only
                                // a low entry.
                                if (split[x].contains("setVideoUrlLow")) {
                                    // The URL is taken between the first (' and the next ') on the
                                    // line. Example: player.setVideoUrlLow('abc'); yields abc.
                                    String playerUrl = split[x].substring(split[x].indexOf("('") + 2);
                                    playerUrl = playerUrl.substring(0, playerUrl.indexOf("')"));
                                    VideoSource videoResource = new VideoSource();
                                    videoResource.setQuality("low");
                                    videoResource.setUrl(playerUrl);
                                    resources.add(videoResource);
                                } else if (split[x].contains("setVideoUrlHigh")) {
                                    String playerUrl = split[x].substring(split[x].indexOf("('") + 2);
                                    playerUrl = playerUrl.substring(0, playerUrl.indexOf("')"));
                                    VideoSource videoResource = new VideoSource();
                                    videoResource.setQuality("high");
                                    videoResource.setUrl(playerUrl);
                                    resources.add(videoResource);
                                }
                            }

                            // Posted only when the page held at least one setter name. The list
                            // can still be empty if none of those names sits on its own line.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (resources.size() > 0) {
                                        fragment.setMediaResources(resources);
                                    }
                                }
                            });

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
    }

    /**
     * Passed into extract by the caller. Only the two parsers that take it read it, and they act
     * on ON_START alone.
     */
    public enum LoadEvent {
        ON_START, ON_LOAD_RESOURCE
    }

    public void extract(BrowserFragment fragment, String pageUrl, String videoUrl, LoadEvent event) {
        // Host checks are plain substring tests on pageUrl in this order. The first match wins,
        // and the later branches are not tried even when that parser ignores the event.
        if (pageUrl.contains("xnxx") || pageUrl.contains("xvideos")) {
            parseXnxx(fragment, pageUrl, videoUrl, event);
        } else if (pageUrl.contains("xhamster")) {
            parseXHamster(fragment, pageUrl, videoUrl, event);
        } else if (pageUrl.contains("vimeo.com")) {
            parseVimeo(fragment,pageUrl,videoUrl);
        } else if (pageUrl.contains("dailymotion.com")) {
            parseDailymotion(fragment, pageUrl, videoUrl);
        } else if (VideoTypes.isDownloadable(videoUrl)) {
            if (VideoTypes.containsVideoExtension(videoUrl)) {
                String fileName = DownloadDialog.fileNameFromUrl(videoUrl);
                if (VideoTypes.endsWithVideoExtension(fileName))
                    fragment.setDownloadUrl(videoUrl);
            }
        }
    }
}
