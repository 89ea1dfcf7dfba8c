/*
 * Wraps the rewarded-video ad object that MobileAds hands out for an activity, loads it for one ad
 * unit and routes its events to an AdService2. Loaded, failed and closed events go to matching
 * service methods, and a granted reward goes to videoIsRewarded. Opening the ad or leaving the
 * application asks the service's rewardedAdListener to update its button. Unlike the banner and
 * interstitial wrappers, the unit id is passed on each loadAd call rather than set once on the ad
 * object.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewarded implements RewardedVideo{
    boolean initialized = false;
    RewardedVideoAd rewardedAd;
    Activity activity;
    String adUnitId;
    String AD_ID;
    RewardedVideo thisRewarded;
    private boolean isDestroyed = false;

    AdMobRewarded(String AD_ID, final Activity activ, String adUnitId) {
        super();
        this.AD_ID = AD_ID;
        this.activity = activ;
        this.adUnitId = adUnitId;
        // The SDK returns a shared rewarded-video instance rather than one per unit, so the unit
        // id is supplied later, in loadAd.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activ);
        // Held for the anonymous listener, where this would refer to the listener itself.
        thisRewarded=this;
    }

    @Override
    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedAd;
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
        rewardedAd.loadAd(adUnitId, new AdRequest.Builder().build());

    }

    @Override
    public void setAdListener(final AdService2 adService) {
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                adService.rewardedAdLoaded(thisRewarded);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // A button refresh is requested here and on leaving the application; the started
                // and completed events do nothing.
                adService.rewardedAdListener.updateButton();
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                adService.rewardedAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                adService.videoIsRewarded();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                adService.rewardedAdListener.updateButton();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                adService.rewardedAdFailed(thisRewarded);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }

    @Override
    public boolean isVideoLoaded() {
        // False when no ad object exists or nothing has finished loading yet.
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    @Override
    public void showRewarded() {
        // Does nothing when no video is ready, so callers need not check isVideoLoaded first.
        if (isVideoLoaded()) rewardedAd.show();
    }

    @Override
    public void destroy() {
        // Releases the ad for the stored activity before marking this wrapper destroyed.
        rewardedAd.destroy(activity);
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public long getUpdateTime() {
        return 0;
    }
}
