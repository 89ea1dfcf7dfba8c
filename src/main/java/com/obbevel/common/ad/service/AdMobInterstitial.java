/*
 * Wraps one AdMob interstitial for a given ad unit, letting a service load it, check isLoaded,
 * show it, and receive loaded, failed and closed events through setAdListener. Load results are
 * reported together with this wrapper, so the service can tell which unit answered. Closing is
 * reported without naming the unit.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitial implements Interstitial{
    boolean initialized = false;

    InterstitialAd interstitial;
    Activity activity;
    String adUnitId;
    String AD_ID;
    Interstitial thisInterstitial;
    private boolean isDestroyed = false;

    AdMobInterstitial(String AD_ID, final Activity activ, String adUnitId) {
        super();
        this.AD_ID = AD_ID;
        this.activity = activ;
        this.adUnitId = adUnitId;
        interstitial = new InterstitialAd(activ);
        interstitial.setAdUnitId(adUnitId);
        // Held for the anonymous listener, where this would refer to the listener itself.
        thisInterstitial=this;
    }

    @Override
    public InterstitialAd getInterstitial() {
        return interstitial;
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
    public String getID() {
        return AD_ID;
    }

    @Override
    public void loadAd() {
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void setAdListener(final AdService2 adService) {
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adService.intertitialAdLoaded(thisInterstitial);
            } 

            @Override
            public void onAdFailedToLoad(int i) {
                adService.intertitialAdFailed(thisInterstitial);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Runs the base handler first, then tells the service that an interstitial closed.
                adService.interstitialAdClosed();
            }
        });
    }

    @Override
    public void destroy() {
        // Records the state that isDestroyed reports.
        isDestroyed = true;
    }

    @Override
    public boolean isLoaded() {
        return interstitial.isLoaded();
    }

    @Override
    public void show() {
        interstitial.show();
    }

    @Override
    public long getUpdateTime() {
        // Interstitials report no refresh interval; the value is always zero.
        return 0;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }
}
