/*
 * Loads and shows the app's ads through the Mobile Ads SDK. It keeps one interstitial in a static
 * field and reloads it after each close. It inflates native ads into a layout the caller passes
 * in, and it reveals banner views once they have been filled. Every ad request is built only while
 * testMode is true, and each one carries a test device. showInterstitial limits how often the
 * interstitial appears with a counter stored in SharedPreferences. loadInterstitial must run
 * first, otherwise showInterstitial finds no ad and returns false.
 */
package app.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;

public class AdManager {
    /**
     * Gates every request built in this class; while it is false, no ad format calls any load
     * method.
     */
    private static boolean testMode = true;

    /**
     * Shared by loadInterstitial, requestInterstitial and showInterstitial. It stays null until
     * loadInterstitial runs, and each call to loadInterstitial replaces it with a new instance.
     */
    public static InterstitialAd interstitialAd;

    public static void loadInterstitial(final Activity activity) {
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting again right after a close means the next show call can find a fresh
                // ad once that request completes.
                requestInterstitial();
            }
        });
        requestInterstitial();
    }

    public static void loadNativeAd(final Activity activity, final RelativeLayout relativeLayout, final int width) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflated with no parent, so the view has no layout params until addView below
                // attaches it.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                        .inflate(R.layout.unified_ad_large, null);

                MediaView mediaView = adView.findViewById(R.id.ad_media);
                // Each asset view is registered with the native ad view before setNativeAd, so the
                // SDK knows which child shows which asset.
                adView.setMediaView(mediaView);

                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));

                ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                // A missing body or call to action is made INVISIBLE, so it keeps its space in the
                // layout. A missing icon below is made GONE, which frees its space.
                if (unifiedNativeAd.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                }

                if (unifiedNativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                }

                if (unifiedNativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            unifiedNativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // Called after every asset is filled and registered, then the view is attached to
                // the caller's layout.
                adView.setNativeAd(unifiedNativeAd);
                relativeLayout.addView(adView);
                // Set after addView because the RelativeLayout supplies default layout params on
                // attach. Before that, getLayoutParams returns null for a view inflated without a
                // parent.
                adView.getLayoutParams().width = width;
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure is only logged; nothing schedules a retry.
                Logger.i("Error : " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.i("onAdLoaded : ");
            }
        }).build();


        if (testMode) {
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            requestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
            adLoader.loadAd(requestBuilder.build());
        }

    }

    public static void loadBannerAd(final AdView adView, Activity activity) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner becomes visible only after a successful load, so a failed request
                // leaves it at the visibility the layout gave it.
                adView.setVisibility(View.VISIBLE);
            }
        });

        if (testMode) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("YOUR_TEST_DEVICE_ID");
            adView.loadAd(builder.build());
        }
    }


    /**
     * @param force : true to show the interstitial ad regardless of the counter
     */
    public static boolean showInterstitial(SharedPreferences sharedPreferences, boolean force) {
        boolean shown = false;
        if (interstitialAd != null) {
            // The counter defaults to 1 when nothing is stored. Example: starting from 1, four
            // non-forced calls raise it to 2, 3, 4 and 5. The fifth call then sees 5, shows the ad
            // if it has loaded, and resets the counter to 1.
            int count = sharedPreferences.getInt("fullad_count", 1);
            Logger.i("count :: " + count);
            if (force || count >= 5) {
                // If the ad has not loaded yet, the counter stays where it is. The next non-forced
                // call therefore tries again without counting up.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    shown = true;
                    // A forced show neither resets nor advances the counter.
                    if (!force) {
                        sharedPreferences.edit().putInt("fullad_count", 1).commit();
                    }
                }
            } else {
                if (!force) {
                    count++;
                    sharedPreferences.edit().putInt("fullad_count", count).commit();
                }
            }
        }
        return shown;
    }

    /**
     * Loads into the shared field, so loadInterstitial must have created it first. It is called
     * from there and from onAdClosed.
     */
    private static void requestInterstitial() {
        if (testMode) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("YOUR_TEST_DEVICE_ID");
            interstitialAd.loadAd(builder.build());
        }
    }

}
