package com.obbevel.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.util.PhUtils;

import java.util.function.Supplier;

/**
 * The game screen's base: saves, metrics, fonts, the menu, the inactivity hint and the common
 * dialogs. The game fills in the ICommonHandler callbacks.
 */
public abstract class ObbevelActivity extends FragmentActivity implements ICommonHandler {

    /**
     * Quiet time after which the hint button is pointed out.
     */
    static final long INACTIVE_DELAY = 15000;

    protected SavesHandler saves;
    protected RecordHandler recordHandler;
    protected DisplayMetrics displayMetrics;
    public View mainGameView;
    public Handler hintHandler;
    public Runnable hintThread;
    protected boolean inactiveCheckEnabled;
    protected boolean inMenu;
    protected Dialog obbevelOfferAdsPopup;
    protected Typeface GAME_FONT;
    protected Typeface DIALOG_FONT;

    private boolean inFront;

    /**
     * Called back with the network state.
     */
    public interface OnlineCallback {
        void onResult(boolean isOnline);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        GAME_FONT = Typeface.DEFAULT_BOLD;
        DIALOG_FONT = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        hintHandler = new Handler(Looper.getMainLooper());
        hintThread = () -> {
            View hint = getShowVideoButton();
            if (hint != null && hint.isShown()) {
                pulse(hint, 1.25f);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
        MusicManager.getInstance().play();
    }

    @Override
    protected void onPause() {
        inFront = false;
        MusicManager.getInstance().stop();
        super.onPause();
    }

    /**
     * The header's hint button, which the inactivity timer points out.
     */
    public abstract ImageView getShowVideoButton();

    protected abstract int getMusicMainResource();

    /**
     * The options menu is the game's own menu dialog.
     */
    @Override
    public void openOptionsMenu() {
        showMenuDialogNew();
    }

    /**
     * Restarts the inactivity timer.
     */
    public void checkIfUserInactive() {
        if (!inactiveCheckEnabled) {
            return;
        }
        resetInactiveEvents();
        hintHandler.postDelayed(hintThread, INACTIVE_DELAY);
    }

    /**
     * Cancels the pending inactivity hint and stops one that is showing.
     */
    public void resetInactiveEvents() {
        hintHandler.removeCallbacks(hintThread);
        View hint = getShowVideoButton();
        if (hint != null) {
            hint.clearAnimation();
        }
    }

    public boolean isInFront() {
        return inFront;
    }

    public void setWindowFlags() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public Typeface getDialogFont() {
        return DIALOG_FONT;
    }

    /**
     * The menu button carries a mark while the menu holds the no-ads offer.
     */
    public boolean hasMenuBanner() {
        return !PhUtils.hasActivePurchase();
    }

    public void animateButton(Button b) {
        pulse(b, 1.05f);
    }

    /**
     * Text size in sp for a button: half its height.
     */
    public float getButtonTextSize(Button b) {
        int height = b.getLayoutParams() != null && b.getLayoutParams().height > 0
                ? b.getLayoutParams().height : displayMetrics.widthPixels / 8;
        return height / 2f / displayMetrics.scaledDensity;
    }

    public void isOnline(Context ctx, OnlineCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        callback.onResult(info != null && info.isConnected());
    }

    /**
     * Runs the callback at once, unless the policy must be shown and was not agreed to yet: then
     * agreeing sets the flag and runs it.
     */
    public void showPrivacyPolicyDialog(Supplier<?> callback) {
        if (!saves.getBooleanParam("ShowPrivacyPolicyByDefault", false)
                || saves.getBooleanParam("PrivacyPolicyAgree", false)) {
            callback.get();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.privacy_policy_agree)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    saves.setBooleanParam("PrivacyPolicyAgree", true);
                    callback.get();
                })
                .setCancelable(false)
                .show();
    }

    private void pulse(View v, float scale) {
        ScaleAnimation a = new ScaleAnimation(1f, scale, 1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(600);
        a.setRepeatMode(Animation.REVERSE);
        a.setRepeatCount(Animation.INFINITE);
        v.startAnimation(a);
    }
}
