// Stand-in for the premium helper (the library is not served here): no purchase is possible, ads show nothing.
package com.telriro.premiumhelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.telriro.ads.PhAdListener;

public class PremiumHelper {

    private static final String TAG = "PremiumHelper";
    private static PremiumHelper instance;

    /**
     * Told the reward of a rewarded ad that was watched.
     */
    public interface RewardListener {
        void onRewardEarned(int amount);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The purchase status. Billing cannot be had here and nothing sets it, so it answers unpaid.
     */
    private boolean activePurchase;

    private PremiumHelper() {
    }

    public static synchronized PremiumHelper getInstance() {
        if (instance == null) {
            instance = new PremiumHelper();
        }
        return instance;
    }

    public boolean hasActivePurchase() {
        return activePurchase;
    }

    /**
     * No ad consent form can be had here.
     */
    public boolean isConsentAvailable() {
        return false;
    }

    public void showConsentDialog(Activity activity) {
        Log.i(TAG, "No consent form");
    }

    /**
     * A rewarded ad loads at once.
     */
    public void loadRewardedAd(Activity activity, PhAdListener listener) {
        mainHandler.post(listener::onAdLoaded);
    }

    /**
     * The ad shows nothing and grants its reward; the ad listener hears of no other event.
     */
    public void showRewardedAd(Activity activity, RewardListener rewardListener, PhAdListener adListener) {
        mainHandler.post(() -> rewardListener.onRewardEarned(1));
    }

    public void showInterstitialAd(Activity activity) {
        Log.i(TAG, "Interstitial ad");
    }

    public void showHappyMoment(Activity activity, int delayMillis) {
        Log.i(TAG, "Happy moment after " + delayMillis + " ms");
    }

    /**
     * Nothing can be bought here, so the offering only tells where it was asked for.
     */
    public void showPremiumOffering(Activity activity, String source) {
        Log.i(TAG, "Premium offering from " + source);
    }

    public void showRateDialog(FragmentManager fragmentManager) {
        Log.i(TAG, "Rate dialog");
    }

    /**
     * No exit ad is shown, so the activity may always be left.
     */
    public boolean onMainActivityBackPressed(Activity activity) {
        return true;
    }
}
