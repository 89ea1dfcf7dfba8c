package com.obbevel.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.obbevel.common.R;
import com.telriro.ads.PhAdListener;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.util.PremiumHelperUtils;

/**
 * The premium helper as the game uses it: ads, purchase status, offering, rating and leaving go
 * to the helper; mail, sharing and the policy pages are plain Android intents.
 */
public class PhUtils {

    public static boolean hasActivePurchase() {
        return PremiumHelper.getInstance().hasActivePurchase();
    }

    public static void loadRewardedAd(Activity activity, PhAdListener listener) {
        PremiumHelper.getInstance().loadRewardedAd(activity, listener);
    }

    /**
     * @param rewardListener told when the reward is earned
     * @param adListener     told of the ad's own events, may be null
     */
    public static void showRewardedAd(Activity activity, PremiumHelper.RewardListener rewardListener, PhAdListener adListener) {
        PremiumHelper.getInstance().showRewardedAd(activity, rewardListener, adListener);
    }

    public static void showInterstitialAd(Activity activity) {
        PremiumHelper.getInstance().showInterstitialAd(activity);
    }

    public static void onHappyMoment(Activity activity, int delayMillis) {
        PremiumHelper.getInstance().showHappyMoment(activity, delayMillis);
    }

    public static void showPremiumOffering(Activity activity, String source) {
        PremiumHelper.getInstance().showPremiumOffering(activity, source);
    }

    public static void showRateDialog(FragmentManager fragmentManager) {
        PremiumHelper.getInstance().showRateDialog(fragmentManager);
    }

    /**
     * @return true if the activity may be left
     */
    public static boolean onMainActivityBackPressed(Activity activity) {
        return PremiumHelper.getInstance().onMainActivityBackPressed(activity);
    }

    public static void sendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.ph_support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareMyApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.ph_share_url) + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void showPrivacyPolicy(Activity activity) {
        PremiumHelperUtils.openUrl(activity, activity.getString(R.string.ph_privacy_policy_url));
    }

    public static void showTermsAndConditions(Activity activity) {
        PremiumHelperUtils.openUrl(activity, activity.getString(R.string.ph_terms_url));
    }
}
