/*
 * Forms one link in the interstitial waterfall: an InterstitialAd bound to a unit id, plus the
 * next link that AdService loads when this one fails to load. A null next link marks the end of
 * the chain; there AdService waits and restarts from the top.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

public class AdViewInterstitial {
    /**
     * Marks that AdService has attached its listener, so the listener is attached only once.
     */
    boolean initialized = false;

    InterstitialAd interstitial;
    Activity activity;
    String adUnitId;
    String AD_ID;
    /**
     * Null for the last link, which makes AdService schedule a restart instead of stepping on.
     */
    AdViewInterstitial adNext;

    AdViewInterstitial(String AD_ID, final Activity activ, String adUnitId, AdViewInterstitial adNext) {
        super();
        this.AD_ID = AD_ID;
        this.activity = activ;
        this.adUnitId = adUnitId;
        this.adNext = adNext;
        interstitial = new InterstitialAd(activ);
        interstitial.setAdUnitId(adUnitId);
    }

    protected InterstitialAd getInterstitial() {
        return interstitial;
    }

    public void setInitialized() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }


    public AdViewInterstitial getNextInterstitial() {
        return adNext;
    }

    public String getID() {
        return AD_ID;
    }

}
