/*
 * Builds an ad banner as a horizontal row inside one shared LinearLayout and records its clicks
 * and impressions. Content comes from one of two sources. One is a JSON response scanned by hand
 * in parseJSON and then drawn by the overload that downloads the icon. The other is the Google
 * Mobile Ads SDK, through express, standard, app-install or content ads. The express and standard
 * loaders create the container that the other three loaders fill, so one of them must run first.
 * getBanner hands the view out and sends impression beacons on a new thread, and per-title flags
 * in SavesHandler remember clicks and impressions so isReload can ask for a fresh ad.
 */
package com.obbevel.common.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * Holds one banner at a time: every load first resets loaded to false and then overwrites the
 * fields and the shared container.
 */
public class NativeAdLoader {

    /**
     * Opened with ACTION_VIEW when the JSON-based banner is clicked.
     */
    String adLink = null;
    /**
     * The value of the first "url" key in the response; the JSON-based loader downloads the icon
     * from it.
     */
    String iconURL = null;
    /**
     * Beacon URLs requested on each impression; null until parseJSON gets past the title, and
     * empty if the response has no "beacons".
     */
    Vector<String> impressionURL = null;
    /**
     * Also forms the SavesHandler keys nativead_clicked_ and nativead_impression_, so two ads with
     * the same title share their flags.
     */
    String title = null;
    String description = null;
    String buttonText = null;

    /**
     * Set by getBanner and dismissed after a click, so the menu closes when the user leaves for
     * the ad.
     */
    Dialog menuDialog = null;
    ImageView icon = null;
    /**
     * Created only by the express and standard loaders; the other loaders reuse it and clear its
     * children.
     */
    LinearLayout banner = null;

    boolean loaded = false;


    public NativeAdLoader() {
        reinit();
    }

    /**
     * Runs from the constructor and after a click. It also drops banner, so the next load needs a
     * container-creating loader first.
     */
    private void reinit() {
        adLink = null;
        iconURL = null;
        impressionURL = null;
        title = null;
        description = null;
        buttonText = null;
        menuDialog = null;
        icon = null;
        banner = null;
        loaded = false;
    }

    /**
     * Reads values by string offsets, not with a JSON parser, so each value must be written as
     * "key":"value" with no space after the colon. The +8 skips "text":" or "link":", and the +7
     * skips "url":". Returns false for missing markers, an already clicked title or any index
     * error. Fields parsed before a failure keep their values.
     */
    public boolean parseJSON(SavesHandler save, String request) {
        try {
            // indexOf <= 0 treats a marker at index 0 as missing too; both "ok" and "link" must
            // appear later in the string.
            if (request == null || request.indexOf("ok") <= 0 || request.indexOf("\"link\"") <= 0) return false;


            // For ..."title":{"text":"Spin"}..., the first "text" after "title" is found and 8
            // characters are skipped. The value then runs up to the next quote, giving Spin.
            title = request.substring(request.indexOf("\"text\"", request.indexOf("\"title\"")) + 8, request.indexOf("\"", request.indexOf("\"text\"", request.indexOf("\"title\"")) + 8));
            // Rejects a title whose ad was clicked before (the click handler sets the flag), so
            // the same ad is not offered again.
            if (save.getBooleanParam("nativead_clicked_" + title, false)) return false;

            adLink = request.substring(request.indexOf("\"link\"") + 8, request.indexOf("\"", request.indexOf("\"link\"") + 8));
            // Takes the first "url" anywhere in the response, so the icon URL has to come before
            // the beacons.
            iconURL = request.substring(request.indexOf("\"url\"") + 7, request.indexOf("\"", request.indexOf("\"url\"") + 7));

            impressionURL = new Vector<String>();
            // Collects every "url" value from the first "beacons" to the end of the response. Each
            // pass moves i to the next "url" after the current value. Once none is left, indexOf
            // returns -1 and the loop ends.
            int i = request.indexOf("\"beacons\"");
            while (i > 0) {
                impressionURL.add(request.substring(request.indexOf("\"url\"", i) + 7, request.indexOf("\"", request.indexOf("\"url\"", i) + 7)));
                i = request.indexOf("\"url\"", request.indexOf("\"url\"", i) + 7);
            }

            description = request.substring(request.indexOf("\"text\"", request.indexOf("\"description\"")) + 8, request.indexOf("\"", request.indexOf("\"text\"", request.indexOf("\"description\"")) + 8));
            // The button label is the second "text" value after "description", the one that
            // follows the description's own text.
            buttonText = request.substring(request.indexOf("\"text\"", request.indexOf("\"text\"", request.indexOf("\"description\"")) + 8) + 8, request.indexOf("\"", request.indexOf("\"text\"", request.indexOf("\"text\"", request.indexOf("\"description\"")) + 8) + 8));
            return true;
        } catch (Exception e) {

            // title may be null or already parsed here, depending on which step threw.
            EventTracker.getInstance().trackEvent("Native", "ParseError", title, 0);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Draws the ad parsed by parseJSON. banner must already exist: after reinit it is null,
     * setPadding throws, and the exception is only printed. In that case loaded stays false and la
     * is not called. The icon download blocks the calling thread until the image is decoded.
     */
    public void loadBanner(final SavesHandler save, final NativeLoadListener la, final Activity activity, final int width, int height) {
        loaded = false;
        try {
            Bitmap bitmap = null;

            HttpURLConnection conn = (HttpURLConnection) new URL(iconURL).openConnection();
            conn.connect(); // ждем соединения :)
            InputStream input = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(input); // получаем данные и создаем bitmap
            icon = new ImageView(activity);
            icon.setImageBitmap(bitmap);
            icon.setBackgroundColor(Color.TRANSPARENT);

            // Shared by the icon and the install button. The clicked flag is saved first so
            // parseJSON rejects this title later. reinit runs last because the events before it
            // still read title and the dialog.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        save.setBooleanParam("nativead_clicked_" + title, true);
                        EventTracker.getInstance().trackEvent("Ad", "Click", "MenuNative", 0);

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(adLink));
                        activity.startActivity(intent);
                        if (menuDialog != null) {
                            menuDialog.dismiss();
                        }
                        EventTracker.getInstance().trackEvent("Native", "Click", title, 0);
                        reinit();
                    } catch (Exception e) {
                        EventTracker.getInstance().trackEvent("Native", "ClickError", title, 0);
                        e.printStackTrace();
                    }
                }
            };

            icon.setOnClickListener(onClick);
            input.close();
            conn.disconnect();
            // With width 1000 this gives 12 pixels of padding on each side of the 200-pixel icon.
            icon.setPadding(width / 80, width / 80, width / 80, width / 80);


            LinearLayout textPannel = new LinearLayout(activity);
            textPannel.setOrientation(LinearLayout.VERTICAL);

            AutoResizeTextViewNew t1 = new AutoResizeTextViewNew(activity);
            t1.setText(title);
            t1.setTextColor(Color.WHITE);
            t1.setTextSize(50);

            ImageView stars = new ImageView(activity);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.stars);
            stars.setBackgroundDrawable(drawable);

            AutoResizeTextViewNew t2 = new AutoResizeTextViewNew(activity, false);
            t2.setText(description);
            t2.setTextColor(Color.LTGRAY);
            t2.setTextSize(50);

            // With width 1000: title 400x50, stars 200x50 and description 400x100. Stacked, they
            // are 200 tall, the row height of width/5.
            textPannel.addView(t1, width * 2 / 5, width / 20);
            textPannel.addView(stars, width * 1 / 5, width / 20);
            textPannel.addView(t2, width * 2 / 5, width / 10);


            AutoResizeTextViewNew installBTN = new AutoResizeTextViewNew(activity);
            Drawable buttonDrawable = activity.getResources().getDrawable(R.drawable.button);
            installBTN.setBackgroundDrawable(buttonDrawable);
            installBTN.setText(buttonText);
            installBTN.setTextColor(Color.WHITE);
            installBTN.setTextSize(80);
            installBTN.setOnClickListener(onClick);
            installBTN.setGravity(Gravity.CENTER);
            installBTN.setPadding(width / 50, width / 30, width / 50, width / 30);

            AutoResizeTextViewNew additionalTXT = new AutoResizeTextViewNew(activity);
            additionalTXT.setTextColor(Color.WHITE);
            additionalTXT.setTextSize(30);
            additionalTXT.setText("Ad");
            additionalTXT.setTypeface(Typeface.DEFAULT_BOLD);
            additionalTXT.setGravity(Gravity.RIGHT);

            LinearLayout buttonPlaneBG = new LinearLayout(activity);
            buttonPlaneBG.setOrientation(LinearLayout.VERTICAL);
            buttonPlaneBG.setPadding(width / 50, 0, 0, 0);
            // With width 1000 the left padding is 20, so the "Ad" label and the button are each
            // 380 wide. Their heights, 40 and 160, add up to the row height of 200.
            buttonPlaneBG.addView(additionalTXT, width * 2 / 5 - width / 50, width / 25);
            buttonPlaneBG.addView(installBTN, width * 2 / 5 - width / 50, width / 5 - width / 25);


            banner.setPadding(width / 50, 0, 0, 0);
            synchronized (buttonPlaneBG) {
                // Clears the previous ad's children so repeated loads replace the row rather than
                // stacking onto it.
                banner.removeAllViews();
                // The columns take 1/5 + 2/5 + 2/5 of the width. With width 1000 that is 200, 400
                // and 400 pixels after the 20-pixel left padding.
                banner.addView(icon, width / 5, width / 5);
                banner.addView(textPannel, width * 2 / 5, width / 5);
                banner.addView(buttonPlaneBG, width * 2 / 5, width / 5);
            }
            // Reached only when every step above succeeded, so the listener never sees a
            // half-built row from this path.
            loaded = true;
            la.nativeBannerLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh container holding a NativeExpressAdView sized width by height; AdSize takes
     * dp. la is told right after the request is issued, not when it completes. loaded turns true
     * only later in onAdLoaded, so isLoaded may still be false inside the callback.
     */
    public void loadBanner(String code, final NativeLoadListener la, final Activity activity, int width, int height) {
        loaded = false;
        try {

            banner = new LinearLayout(activity);
            banner.setOrientation(LinearLayout.HORIZONTAL);

            // Create a NativeExpressAdView and set the ad unit ID.
            final NativeExpressAdView adView = new NativeExpressAdView(activity);
            adView.setAdSize(new AdSize(width, height));
            adView.setAdUnitId(code);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });

            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            banner.removeAllViews();
            banner.addView(adView);

            la.nativeBannerLoaded();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For width 480 or less nothing is built: loaded stays false, banner keeps its previous value
     * and la is not called. Otherwise a new centered container gets an AdView of FULL_BANNER
     * (468x60) or BANNER (320x50).
     */
    public void loadStandartBanner(final Activity activity, final NativeLoadListener la, int width, String adID, boolean fullBanner) {
        loaded = false;
        if (width <= 480) {
            loaded = false;
        } else {
            banner = new LinearLayout(activity);
            banner.setOrientation(LinearLayout.HORIZONTAL);
            banner.setGravity(Gravity.CENTER);
            final AdView adView = new AdView(activity);

            final AdRequest request = new AdRequest.Builder().build();
            adView.setAdUnitId(adID);
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    loaded = true;
                    super.onAdLoaded();
                    Log.v("Ads", "Loaded");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.v("Ads", "not Loaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            };
            if (fullBanner) {
                adView.setAdSize(AdSize.FULL_BANNER);
            } else {
                adView.setAdSize(AdSize.BANNER);
            }

            // Only the listener setup and loadAd are posted to the UI thread. The view is added
            // and la is notified right away on the calling thread, so the callback comes before
            // the load result.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adView.setAdListener(listener);
                        adView.loadAd(request);
                    } catch (Exception e) {
                    }
                }
            });
            banner.removeAllViews();
            banner.addView(adView);

            la.nativeBannerLoaded();
        }
    }


    /**
     * Builds the same three-column row from SDK app-install assets and wraps it in a
     * NativeAppInstallAdView. It reuses the existing banner, which must exist and must not already
     * be inside another ad view, because a View can have only one parent. Any exception is only
     * printed, and loaded then stays false.
     */
    public void loadBanner(final NativeLoadListener la, final Activity activity, final int width, NativeAppInstallAd app) {
        loaded = false;
        try {
            icon = new ImageView(activity);
            icon.setImageDrawable(app.getIcon().getDrawable());
            icon.setBackgroundColor(Color.TRANSPARENT);


            NativeAppInstallAdView bannerView = new NativeAppInstallAdView(activity);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bannerView.setLayoutParams(param);

            icon.setPadding(width / 80, width / 80, width / 80, width / 80);


            LinearLayout textPannel = new LinearLayout(activity);
            textPannel.setOrientation(LinearLayout.VERTICAL);

            AutoResizeTextViewNew t1 = new AutoResizeTextViewNew(activity);
            t1.setText(app.getHeadline());
            t1.setTextColor(Color.WHITE);
            t1.setTextSize(50);

            ImageView stars = new ImageView(activity);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.stars);
            stars.setBackgroundDrawable(drawable);

            AutoResizeTextViewNew t2 = new AutoResizeTextViewNew(activity, false);
            t2.setText(app.getBody());
            t2.setTextColor(Color.LTGRAY);
            t2.setTextSize(50);

            textPannel.addView(t1, width * 2 / 5, width / 20);
            textPannel.addView(stars, width * 1 / 5, width / 20);
            textPannel.addView(t2, width * 2 / 5, width / 10);


            AutoResizeTextViewNew installBTN = new AutoResizeTextViewNew(activity);
            Drawable buttonDrawable = activity.getResources().getDrawable(R.drawable.button);
            installBTN.setBackgroundDrawable(buttonDrawable);
            installBTN.setText(app.getCallToAction());
            installBTN.setTextColor(Color.WHITE);
            installBTN.setTextSize(80);
            installBTN.setGravity(Gravity.CENTER);
            installBTN.setPadding(width / 50, width / 30, width / 50, width / 30);

            AutoResizeTextViewNew additionalTXT = new AutoResizeTextViewNew(activity);
            additionalTXT.setTextColor(Color.WHITE);
            additionalTXT.setTextSize(30);
            additionalTXT.setText(app.getStore());
            additionalTXT.setTypeface(Typeface.DEFAULT_BOLD);
            additionalTXT.setGravity(Gravity.RIGHT);

            LinearLayout buttonPlaneBG = new LinearLayout(activity);
            buttonPlaneBG.setOrientation(LinearLayout.VERTICAL);
            buttonPlaneBG.setPadding(width / 50, 0, 0, 0);
            buttonPlaneBG.addView(additionalTXT, width * 2 / 5 - width / 50, width / 25);
            buttonPlaneBG.addView(installBTN, width * 2 / 5 - width / 50, width / 5 - width / 25);


            banner.setPadding(width / 50, 0, 0, 0);
            synchronized (buttonPlaneBG) {
                banner.removeAllViews();
                banner.addView(icon, width / 5, width / 5);
                banner.addView(textPannel, width * 2 / 5, width / 5);
                banner.addView(buttonPlaneBG, width * 2 / 5, width / 5);
            }
            // Registers each asset view with the ad view. No click handler of this class is
            // attached, so SDK ads never set the nativead_clicked_ flag.
            bannerView.setHeadlineView(t1);
            bannerView.setBodyView(t2);
            bannerView.setCallToActionView(installBTN);
            bannerView.setIconView(icon);
            bannerView.setStarRatingView(stars);
            bannerView.setStoreView(additionalTXT);


            bannerView.addView(banner);
            // setNativeAd comes after every asset view is registered and the row is added, so the
            // SDK binds the ad to views that are already in place.
            bannerView.setNativeAd(app);
            loaded = true;
            la.nativeBannerLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout fed from a content ad: the first image fills the icon slot, there is no star
     * row, and the advertiser replaces the store label. With width 1000 the text column uses 150
     * of its 200 pixels.
     */
    public void loadBanner(final NativeLoadListener la, final Activity activity, final int width, NativeContentAd contentAd) {
        loaded = false;
        try {
            icon = new ImageView(activity);
            List<NativeAd.Image> images = contentAd.getImages();
            // With no images the icon stays blank but keeps its 1/5 slot, so the other columns do
            // not shift.
            if (images.size() > 0) {
                icon.setImageDrawable(images.get(0).getDrawable());
            }
            icon.setBackgroundColor(Color.TRANSPARENT);


            NativeContentAdView bannerView = new NativeContentAdView(activity);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bannerView.setLayoutParams(param);

            icon.setPadding(width / 80, width / 80, width / 80, width / 80);


            LinearLayout textPannel = new LinearLayout(activity);
            textPannel.setOrientation(LinearLayout.VERTICAL);

            AutoResizeTextViewNew t1 = new AutoResizeTextViewNew(activity);
            t1.setText(contentAd.getHeadline());
            t1.setTextColor(Color.WHITE);
            t1.setTextSize(50);

            AutoResizeTextViewNew t2 = new AutoResizeTextViewNew(activity, false);
            t2.setText(contentAd.getBody());
            t2.setTextColor(Color.LTGRAY);
            t2.setTextSize(50);

            textPannel.addView(t1, width * 2 / 5, width / 20);
            textPannel.addView(t2, width * 2 / 5, width / 10);


            AutoResizeTextViewNew installBTN = new AutoResizeTextViewNew(activity);
            Drawable buttonDrawable = activity.getResources().getDrawable(R.drawable.button);
            installBTN.setBackgroundDrawable(buttonDrawable);
            installBTN.setText(contentAd.getCallToAction());
            installBTN.setTextColor(Color.WHITE);
            installBTN.setTextSize(80);
            installBTN.setGravity(Gravity.CENTER);
            installBTN.setPadding(width / 50, width / 30, width / 50, width / 30);

            AutoResizeTextViewNew additionalTXT = new AutoResizeTextViewNew(activity);
            additionalTXT.setTextColor(Color.WHITE);
            additionalTXT.setTextSize(30);
            additionalTXT.setText(contentAd.getAdvertiser());
            additionalTXT.setTypeface(Typeface.DEFAULT_BOLD);
            additionalTXT.setGravity(Gravity.RIGHT);

            LinearLayout buttonPlaneBG = new LinearLayout(activity);
            buttonPlaneBG.setOrientation(LinearLayout.VERTICAL);
            buttonPlaneBG.setPadding(width / 50, 0, 0, 0);
            buttonPlaneBG.addView(additionalTXT, width * 2 / 5 - width / 50, width / 25);
            buttonPlaneBG.addView(installBTN, width * 2 / 5 - width / 50, width / 5 - width / 25);


            banner.setPadding(width / 50, 0, 0, 0);
            synchronized (buttonPlaneBG) {
                banner.removeAllViews();
                banner.addView(icon, width / 5, width / 5);
                banner.addView(textPannel, width * 2 / 5, width / 5);
                banner.addView(buttonPlaneBG, width * 2 / 5, width / 5);
            }
            bannerView.setHeadlineView(t1);
            bannerView.setBodyView(t2);
            bannerView.setCallToActionView(installBTN);
            bannerView.setImageView(icon);
            bannerView.setAdvertiserView(additionalTXT);


            bannerView.addView(banner);
            bannerView.setNativeAd(contentAd);
            loaded = true;
            la.nativeBannerLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the impression flag for the title, then opens each beacon URL with a plain GET and
     * closes the stream without reading it. The first call per title logs Impression and later
     * calls log ImpressionRepeat, both with the beacon count. Each URL is tried on its own, and a
     * failure is logged before the loop goes on.
     */
    public void processAdImpression(SavesHandler save) {
        // Nothing to report unless parseJSON got past the title; SDK-only use leaves these null
        // after construction or a click.
        if (impressionURL == null || title == null) return;


        if (save.getBooleanParam("nativead_impression_" + title, false)) {
            EventTracker.getInstance().trackEvent("Native", "ImpressionRepeat", title, impressionURL.size());
        } else {
            // Once this flag is set, isReload returns true for this title from then on.
            save.setBooleanParam("nativead_impression_" + title, true);
            EventTracker.getInstance().trackEvent("Native", "Impression", title, impressionURL.size());
        }

        for (String impression : impressionURL) {
            InputStream input = null;
            HttpURLConnection conn = null;
            try {

                conn = (HttpURLConnection) new URL(impression).openConnection();

                conn.setDoInput(true);
                conn.connect(); // ждем соединения :)
                input = conn.getInputStream();
                input.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                EventTracker.getInstance().trackEvent("Native", "ImpressionError", title, 0);
                // If the failure came before the stream opened, input is null and only the
                // connection is closed.
                try {
                    if (input != null) input.close();
                    conn.disconnect();
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * True when nothing is loaded, no title was parsed, or this title already had an impression. A
     * parsed ad therefore counts as fresh only until getBanner first shows it.
     */
    public boolean isReload(SavesHandler save) {
        if (!loaded || title == null || save.getBooleanParam("nativead_impression_" + title, false)) {
            return true;
        }
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Called by each loader once its view is attached; the express and standard loaders call it
     * before the ad itself has loaded.
     */
    public interface NativeLoadListener {
        void nativeBannerLoaded();
    }

    /**
     * Every call counts as a new impression and fires all beacons again. The dialog is kept so a
     * click can dismiss it. The result is null until a container-creating load has run; after an
     * SDK ad load it is the registered ad view that holds the banner.
     */
    public View getBanner(final SavesHandler save, Dialog dialog) {
        menuDialog = dialog;
        // Runs the impression on its own thread because processAdImpression blocks on one HTTP
        // request per beacon.
        Thread impresionThread = new Thread(new Runnable() {

            @Override
            public void run() {
                processAdImpression(save);
            }
        });
        impresionThread.start();
        ViewParent holder = banner == null ? null : banner.getParent();
        // instanceof is false for null, so a missing parent falls through to returning banner
        // itself.
        return holder instanceof NativeAppInstallAdView || holder instanceof NativeContentAdView ? (View) holder : banner;
    }

}
