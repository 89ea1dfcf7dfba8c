/*
 * Runs a waterfall of AdMob banners and interstitials: it tries the top unit first and steps to
 * the next unit each time a load fails. initAds picks one of two sets of unit ids from the
 * TrafficCPC saved flag. If that flag turns on later, checkCPCAds pauses requests and rebuilds
 * both chains from the CPC set 20 seconds later. A loaded banner replaces whatever the ViewFlipper
 * shows and schedules a new request from the top after its own update time plus a growing penalty.
 * A loaded interstitial becomes interstitialCurrent, and loading restarts from the top after a
 * close or after every unit has failed.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;

public class AdService {

    /**
     * One minute in ms. A banner whose update time is at least this counts as expensive: AD25 (70
     * s), AD50 (120 s) and AD100 (160 s) do, AD10 (40 s) does not.
     */
    private static final int UPDATE_TIME_FOR_EXPENSIVE = 1 * 60 * 1000;
    /**
     * These ids are static, so they are shared by every AdService; the long constructor overwrites
     * them for all instances.
     */
    public static String APP_ID = "YOUR_ADMOB_APP_ID";
    public static String bannerZero = "";
    public static String banner0 = "YOUR_BANNER_0_AD_UNIT_ID";
    public static String banner10 = "YOUR_BANNER_10_AD_UNIT_ID";
    public static String banner25 = "YOUR_BANNER_25_AD_UNIT_ID";
    public static String banner50 = "YOUR_BANNER_50_AD_UNIT_ID";
    public static String banner100 = "YOUR_BANNER_100_AD_UNIT_ID";

    public static String inter0 = "YOUR_INTERSTITIAL_0_AD_UNIT_ID";
    public static String inter20 = "YOUR_INTERSTITIAL_20_AD_UNIT_ID";
    public static String inter50 = "YOUR_INTERSTITIAL_50_AD_UNIT_ID";
    public static String inter100 = "YOUR_INTERSTITIAL_100_AD_UNIT_ID";
    public static String inter200 = "YOUR_INTERSTITIAL_200_AD_UNIT_ID";

    /**
     * This AD-prefixed set is read only by initCPCAds, used when the TrafficCPC flag is on.
     */
    public static String ADbannerZero = "";
    public static String ADbanner0 = "YOUR_BANNER_0_AD_UNIT_ID";
    public static String ADbanner10 = "YOUR_BANNER_10_AD_UNIT_ID";
    public static String ADbanner25 = "YOUR_BANNER_25_AD_UNIT_ID";
    public static String ADbanner50 = "YOUR_BANNER_50_AD_UNIT_ID";
    public static String ADbanner100 = "YOUR_BANNER_100_AD_UNIT_ID";

    public static String ADinter0 = "YOUR_INTERSTITIAL_0_AD_UNIT_ID";
    public static String ADinter20 = "YOUR_INTERSTITIAL_20_AD_UNIT_ID";
    public static String ADinter50 = "YOUR_INTERSTITIAL_50_AD_UNIT_ID";
    public static String ADinter100 = "YOUR_INTERSTITIAL_100_AD_UNIT_ID";
    public static String ADinter200 = "YOUR_INTERSTITIAL_200_AD_UNIT_ID";
    /**
     * adView100 is the top of the banner chain, and every scheduled refresh starts again from it.
     */
    AdViewBanner adView0, adView10, adView25, adView50, adView100, adViewZero;
    AdView current;
    AdViewInterstitial interstitial0, interstitial20, interstitial50, interstitial100, interstitial200;
    InterstitialAd interstitialCurrent = null;
    Activity activity;
    SavesHandler saves;
    ViewFlipper flipper;
    /**
     * Extra delay in ms added to banner refreshes. It grows in 10 s steps while only the bottom
     * two banners fill or the whole chain fails, and stops at 300000 because each step is taken
     * only while it is below that.
     */
    int noAdTimePenalty = 0;
    /**
     * Set only by initCPCAds, so checkCPCAds keeps starting the switch to CPC ids until that
     * method has run.
     */
    boolean cpcAdsUsed = false;
    /**
     * When true, the timed banner reloads and the interstitial retry after a failed pass are
     * skipped.
     */
    boolean stopRequests = false;
    boolean expensiveAdShown = false;
    AdPopupListener adListener;

    public AdService(Activity act, SavesHandler saves, ViewFlipper flipper) {
        this.activity = act;
        this.saves = saves;
        this.flipper = flipper;
    }

    public AdService(Activity act, SavesHandler saves, ViewFlipper flipper,
                     String banner0, String banner10, String banner25, String banner50, String banner100,
                     String inter0, String inter20, String inter50, String inter100, String inter200,
                     String ADbanner0, String ADbanner10, String ADbanner25, String ADbanner50, String ADbanner100,
                     String ADinter0, String ADinter20, String ADinter50, String ADinter100, String ADinter200,
                     String bannerZero, String ADbannerZero) {
        // Runs the short constructor first, then replaces the static ids, so any later initAds or
        // initCPCAds call, in any instance, reads these values.
        this(act, saves, flipper);

        AdService.banner0 = banner0;
        AdService.banner10 = banner10;
        AdService.banner25 = banner25;
        AdService.banner50 = banner50;
        AdService.banner100 = banner100;

        AdService.inter0 = inter0;
        AdService.inter20 = inter20;
        AdService.inter50 = inter50;
        AdService.inter100 = inter100;
        AdService.inter200 = inter200;

        AdService.ADbanner0 = ADbanner0;
        AdService.ADbanner10 = ADbanner10;
        AdService.ADbanner25 = ADbanner25;
        AdService.ADbanner50 = ADbanner50;
        AdService.ADbanner100 = ADbanner100;

        AdService.ADinter0 = ADinter0;
        AdService.ADinter20 = ADinter20;
        AdService.ADinter50 = ADinter50;
        AdService.ADinter100 = ADinter100;
        AdService.ADinter200 = ADinter200;

        AdService.bannerZero = bannerZero;
        AdService.ADbannerZero = ADbannerZero;
    }

    /**
     * Lets a caller set the shown view directly; initAds and each banner load overwrite it.
     */
    public void initAd(AdView current) {
        this.current = current;
    }

    public AdView getCurrentView() {
        return current;
    }

    public InterstitialAd getCurrentInterstitial() {
        return interstitialCurrent;
    }

    public void initAds() {
        if (saves.getBooleanParam("TrafficCPC", false)) {
            // Logs the CPC campaign to the tracker before building the chains from the CPC ids.
            EventTracker.getInstance().trackEvent("AdwordsCPC", "cid=" + saves.getStringParam("TrafficCamp", ""), "SmartAds", 0L);
            initCPCAds();
        } else {
            // each banner falls back to the next cheaper one when it fails to load
            adViewZero = new AdViewBanner("ADZero", activity, bannerZero, null, 10 * 1000);
            adView0 = new AdViewBanner("AD0", activity, banner0, adViewZero, 25 * 1000);
            adView10 = new AdViewBanner("AD10", activity, banner10, adView0, 40 * 1000);
            adView25 = new AdViewBanner("AD25", activity, banner25, adView10, 70 * 1000);
            adView50 = new AdViewBanner("AD50", activity, banner50, adView25, 2 * 60 * 1000);
            adView100 = new AdViewBanner("AD100", activity, banner100, adView50, 160 * 1000);
            // Only the top banner is requested here, and lower ones are loaded from the failure
            // handler. Its view goes into the flipper straight away, so the slot holds a view
            // before any result arrives.
            loadBanner(adView100);
            flipper.addView(adView100.getAdView());
            current = adView100.getAdView();


            interstitial0 = new AdViewInterstitial("IN0", activity, inter0, null);
            interstitial20 = new AdViewInterstitial("IN20", activity, inter20, interstitial0);
            interstitial50 = new AdViewInterstitial("IN50", activity, inter50, interstitial20);
            interstitial100 = new AdViewInterstitial("IN100", activity, inter100, interstitial50);
            interstitial200 = new AdViewInterstitial("IN200", activity, inter200, interstitial100);
            // Interstitials follow the same pattern: the top unit is requested and treated as
            // current until some unit loads.
            loadInterstitial(interstitial200);
            interstitialCurrent = interstitial200.getInterstitial();
        }
    }


    public void initCPCAds() {
        cpcAdsUsed = true;
        adViewZero = new AdViewBanner("ADZero", activity, ADbannerZero, null, 10 * 1000);
        adView0 = new AdViewBanner("AD0", activity, ADbanner0, adViewZero, 25 * 1000);
        adView10 = new AdViewBanner("AD10", activity, ADbanner10, adView0, 40 * 1000);
        adView25 = new AdViewBanner("AD25", activity, ADbanner25, adView10, 70 * 1000);
        adView50 = new AdViewBanner("AD50", activity, ADbanner50, adView25, 2 * 60 * 1000);
        adView100 = new AdViewBanner("AD100", activity, ADbanner100, adView50, 160 * 1000);
        loadBanner(adView100);
        // Clears the flipper because initAds may already have put a non-CPC banner view there.
        flipper.removeAllViews();
        flipper.addView(adView100.getAdView());
        current = adView100.getAdView();


        interstitial0 = new AdViewInterstitial("IN0", activity, ADinter0, null);
        interstitial20 = new AdViewInterstitial("IN20", activity, ADinter20, interstitial0);
        interstitial50 = new AdViewInterstitial("IN50", activity, ADinter50, interstitial20);
        interstitial100 = new AdViewInterstitial("IN100", activity, ADinter100, interstitial50);
        interstitial200 = new AdViewInterstitial("IN200", activity, ADinter200, interstitial100);
        loadInterstitial(interstitial200);
        interstitialCurrent = interstitial200.getInterstitial();
    }

    private void initBanner(final AdViewBanner banner) {

        banner.getAdView().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // With ads off, the loaded banner is not shown and no refresh is scheduled, so the
                // banner cycle stops here.
                if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved()) return;
                flipper.removeAllViews();
                flipper.setVisibility(View.VISIBLE);
                flipper.addView(banner.getAdView());
                current = banner.getAdView();
                setExpensiveAd(banner.getUpdateTime() >= UPDATE_TIME_FOR_EXPENSIVE);

                // back off while only the last fallback banners fill
                if (banner.getNextBanner() == null || banner.getNextBanner().getID().equals("ADZero")) {
                    // Example: AD0 fills while the penalty is 20000, so the penalty becomes 30000
                    // and the refresh waits 25000 + 30000 = 55000 ms. A fill by AD10 or any banner
                    // above it resets the penalty to zero.
                    if (noAdTimePenalty < 5 * 60 * 1000)
                        noAdTimePenalty += 10 * 1000;
                } else noAdTimePenalty = 0;

                // The refresh clears the expensive flag and requests from adView100 again; its
                // delay already includes the penalty updated above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setExpensiveAd(false);
                        checkBannerUpdate(adView100);
                    }
                }, banner.getUpdateTime() + noAdTimePenalty);
            }

            @Override
            public void onAdFailedToLoad(int reason) {
                // Any popup is closed with false on each failure, before the chain moves on.
                if (adListener != null) adListener.closePopup(false);
                System.err.println("ADD: failed=" + " errorcode=" + reason + " " + banner.getID());

                // The pass ends only when the last banner fails. The whole chain is retried after
                // 10 s plus the penalty, and the penalty grows afterwards, so with no fill in
                // between the first full failure waits 10 s, the next 20 s, then 30 s.
                if (banner.getNextBanner() == null) {
                    if (!stopRequests) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkBannerUpdate(adView100);
                            }
                        }, 10 * 1000 + noAdTimePenalty);
                        if (noAdTimePenalty < 5 * 60 * 1000)
                            noAdTimePenalty += 10 * 1000;
                    }
                } else loadBanner(banner.getNextBanner());
            }


            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (adListener != null) adListener.closePopup(true);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (adListener != null) adListener.closePopup(false);
            }
        });
        banner.setInitialized();
    }

    private void loadBanner(AdViewBanner banner) {
        // Returns without loading when checkCPCAds has just started the switch to CPC ids; the new
        // chain is built 20 s later.
        if (checkCPCAds()) return;
        if (banner == null) return;
        // The listener is attached once per banner and reused on later reloads.
        if (!banner.isInitialized()) initBanner(banner);
        banner.getAdView().loadAd(new AdRequest.Builder().build());
    }

    public void checkBannerUpdate(final AdViewBanner banner) {
        if (!stopRequests) {
            // Posting defers the load to a later turn of the calling thread's looper instead of
            // loading inline.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(banner);
                }
            });
        }
    }


    /**
     * Unlike loadBanner, this checks neither checkCPCAds nor stopRequests.
     */
    private void loadInterstitial(AdViewInterstitial interstitial) {
        if (interstitial == null) return;
        if (!interstitial.isInitialized()) initInter(interstitial);
        interstitial.getInterstitial().loadAd(new AdRequest.Builder().build());
    }

    private void initInter(final AdViewInterstitial inter) {
        inter.getInterstitial().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved()) return;
                // interstitialCurrent keeps pointing at the previously loaded unit until some unit
                // loads.
                interstitialCurrent = inter.getInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int reason) {
                // The pass ends only when the last unit fails. The retry starts again at
                // interstitial200 after a fixed 10 s, with no penalty, unlike banners.
                if (inter.getNextInterstitial() == null) {
                    if (!stopRequests) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadInterstitial(interstitial200);
                            }
                        }, 10 * 1000);
                    }
                } else loadInterstitial(inter.getNextInterstitial());
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A closed interstitial is used up, so loading restarts from the top unit.
                loadInterstitial(interstitial200);
            }
        });

        inter.setInitialized();
    }

    public void stopRequests() {
        stopRequests = true;
    }

    /**
     * Returns true while switching: requests stop, and 20 s later they resume and initCPCAds
     * rebuilds both chains. cpcAdsUsed is set only inside initCPCAds, so this keeps returning true
     * until the delayed rebuild has run.
     */
    public boolean checkCPCAds() {
        if (!cpcAdsUsed && saves.getBooleanParam("TrafficCPC", false)) {
            stopRequests();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRequests = false;
                    initCPCAds();
                }
            }, 20 * 1000);
            return true;
        }
        return false;
    }

    /**
     * Set on each banner load from that banner's update time and cleared when its refresh timer
     * fires.
     */
    void setExpensiveAd(boolean set) {
        expensiveAdShown = set;
    }

    public boolean isExpensiveAd() {
        return expensiveAdShown;
    }

    public void setAdPopupListener(AdPopupListener adListener) {
        this.adListener = adListener;
    }
}
