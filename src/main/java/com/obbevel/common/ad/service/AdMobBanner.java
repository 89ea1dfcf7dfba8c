/*
 * Wraps one AdMob banner view for a given ad unit and forwards its load, failure, open and
 * leave-application events to an AdService2 and to that service's popup listener. A caller builds
 * it, attaches a listener with setAdListener, then calls loadAd, and shows the view returned by
 * getAdView. The initialized and destroyed flags are only recorded here, for callers to query.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner implements Banner{
    /**
     * Flipped by setInitialized and reported by isInitialized; no other method here checks it.
     */
    boolean initialized = false;

    /**
     * Refresh interval in milliseconds as given by the caller, returned unchanged by
     * getUpdateTime.
     */
    long updateTime;
    AdView adView;
    Activity activity;
    String adUnitId;
    Banner banner;
    String AD_ID;
    private boolean isDestroyed = false;

    AdMobBanner(String AD_ID, final Activity activ, String adUnitId, long updateTime) {
        super();
        this.AD_ID = AD_ID;
        this.activity = activ;
        this.adUnitId = adUnitId;
        this.updateTime = updateTime;
        adView = new AdView(activ);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        // Kept so the anonymous listener in setAdListener passes this wrapper, not the listener
        // object, to the service callbacks.
        banner = this;
    }

    @Override
    public void setInitialized() {
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public long getFailUpdateTime() {
        // This banner gives no separate interval after a failure; the value is always zero.
        return 0;
    }

    @Override
    public String getID() {
        return AD_ID;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public AdView getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        adView.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public void setAdListener(final AdService2 adService) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adService.bannerLoaded(banner);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adService.bannerFailedToLoad(banner);
            }


            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad closes the popup with true and leaving the application closes it
                // with false; both are skipped when no popup listener is set.
                if (adService.adListener != null) adService.adListener.closePopup(true);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (adService.adListener != null) adService.adListener.closePopup(false);
            }
        });
    }

    @Override
    public void destroy() {
        adView.destroy();
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public boolean isAutoRequestStopped() {
        return false;
    }
}
