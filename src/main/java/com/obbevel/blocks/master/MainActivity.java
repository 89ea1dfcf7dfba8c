/*
 * Hosts a three-mode block puzzle in which the saved "Selected.Mode" string picks a MastersMode
 * (Blocks, Hexa or Triga), and the activity builds the header around that mode's score layout and
 * routes hint, menu, end-of-level and ad actions through it. Startup runs the onCreate setup;
 * onResume then starts a silent Play Games sign-in, which leads to Firebase auth and a Firestore
 * progress load. Every load path ends in startGame, and gameAlreadyStarted and modesLoaded decide
 * whether it runs a first time or again when newer cloud progress arrives for the selected mode.
 * Progress goes back to Firestore in onStop and on sign-out, and a WorkManager job takes over when
 * the write throws.
 */
package com.obbevel.blocks.master;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.obbevel.blocks.master.blocks.Blocks;
import com.obbevel.blocks.master.blocks.ResourceHandler;
import com.obbevel.blocks.master.blocks.levels.LevelsBuilder;
import com.obbevel.blocks.master.hexa.Hexa;
import com.obbevel.blocks.master.tracker.Performance;
import com.obbevel.blocks.master.triga.Triga;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.blocks.master.util.ModeProgress;
import com.obbevel.blocks.master.util.Progress;
import com.obbevel.blocks.master.util.SizeUtil;
import com.obbevel.blocks.notifications.NotificationWorker;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.level.Level;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.PhUtils;
import com.obbevel.common.vibro.VibroManager;
import com.obbevel.blocks.notifications.RecordPush;
import com.shobhitpuri.custombuttons.GoogleSignInButton;
import com.telriro.ads.PhAdListener;
import com.telriro.permissions.PermissionRequester;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.util.PremiumHelperUtils;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The main activity of Blocks master game.
 */
public class MainActivity extends ObbevelActivity {

    /**
     * Firestore collection with the users' game progress
     */
    private static final String PROGRESS_COLLECTION = "users_game_progress";

    /**
     * The current mode
     */
    private Mode selectedMode;

    /**
     * The handler. Used activity thread for open dialog, etc.
     */
    private final Handler handler = new Handler();

    /**
     * The new game start.
     */
    private boolean newGameStart = false;

    /**
     * The current selected game mode.
     */
    private MastersMode gameMode;

    /**
     * The menu button.
     */
    private ImageView menu = null;

    /**
     * The button for showing video with hint or ad
     */
    private ImageView showVideoButton = null;

    /**
     * The hint.
     */
    private AutoResizeTextViewNew hintCount = null;

    /**
     * The random.
     */
    private final Random random = new Random();

    /**
     * The progress text.
     */
    private AutoResizeTextViewNew progText = null;

    /**
     * The progress front.
     */
    private ImageView progFront = null;

    /**
     * The resources handler
     */
    private ResourceHandler resHandler;

    /**
     * Built lazily in signInSilently; signUserOut and startSignInIntent pass it to
     * GoogleSignIn.getClient, so they rely on signInSilently having built it first.
     */
    private GoogleSignInOptions signInOptions;
    /**
     * Firebase auth instance taken in onCreate right after FirebaseApp is initialised; onStart
     * reads the current user from it.
     */
    private FirebaseAuth mAuth;

    /**
     * Created lazily in loadDataFirestore; getDocument, getModeDocument and both cache loaders
     * dereference it, so they are reached only through loadDataFirestore.
     */
    private FirebaseFirestore firebaseFirestore;

    /**
     * Play Games account; non-null decides which of the menu's sign-in and sign-out buttons shows,
     * and storeDataFirestore writes nothing while it is null.
     */
    private GoogleSignInAccount signedInAccount = null;

    //1 - Game start already called
    //0 - Not called yet
    private boolean gameAlreadyStarted = false;
    /**
     * Set at the start of signInSilently and cleared when startGame's privacy callback runs, so
     * onResume does not start a second sign-in while one is pending.
     */
    private boolean signInStarted = false;
    /**
     * Counts mode documents handled in the current load; the online path starts the game when it
     * reaches Mode.values().length, the cache path when it equals the cached document count. Each
     * load path resets it to 0.
     */
    private int modesLoaded = 0;

    //1 - restart game to reload level ot current mode
    //0 - not restart
    private boolean needGameRestart = false;

    /**
     * main layout and popup layout
     */

    private RelativeLayout main, popupModeLayout;

    /**
     * The black screen.
     */
    private View black;

    /**
     * Cached reference to users_game_progress/<uID>, built by getDocument and dropped on sign-out
     * so the next account gets its own document.
     */
    private DocumentReference progressDocument;
    /**
     * Firebase user id; setUID only accepts non-empty values, so a load without a user keeps the
     * last id. signUserOut clears it.
     */
    private String uID;
    /**
     * Refreshed in onStart and after a successful credential sign-in; onResume and signInSilently
     * treat null as not signed in to Firebase.
     */
    private FirebaseUser user = null;
    /**
     * Created only on API 33 and later in onCreate; askForNotification touches it only under the
     * same version check.
     */
    private PermissionRequester notificationPermission;

    /**
     * The black screen animation.
     */
    private AlphaAnimation blackScreenAnimation;

    /**
     * The level string, points string.
     */
    private AutoResizeTextViewNew levelString;

    /**
     * Score value label, built in updateHeader next to levelString with the same font, size and
     * padding.
     */
    private AutoResizeTextViewNew pointsString;

    /**
     * The progress layout.
     */
    private RelativeLayout progressLayout;

    /**
     * Becomes true when a rewarded ad has loaded and false once one has been shown; the hint
     * dialog's watch-ad option observes it, so a tap made before loading finishes still shows the
     * ad when it arrives.
     */
    private final MutableLiveData<Boolean> rewardedAdLoaded = new MutableLiveData<>(false);

    /**
     * Called when the activity is starting
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup runs first; the saves, displayMetrics and mainGameView fields used below
        // belong to ObbevelActivity.
        super.onCreate(savedInstanceState);
        // Firebase must be initialised before FirebaseAuth.getInstance on the next line.
        FirebaseApp.initializeApp(this.getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        setContentView(R.layout.main);
        setWindowFlags();
        // Creates the SavesHandler assigned to saves, so every saves call below depends on this
        // line running first.
        initCommonUtils();
        // The POST_NOTIFICATIONS runtime permission exists only from Android 13 (TIRAMISU), so the
        // requester is built only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            initNotificationPermission();
        }
        // One-time step: while the flag is missing, music is switched off and the flag set, so
        // later launches keep whatever music choice the player makes.
        if (!saves.getBooleanParam("DefaultMusicStateDisabled", false)) {
            saves.setBooleanParam("DefaultMusicStateDisabled", true);
            saves.setMusic(false);
        }
        // These flags are reset on every launch, whatever was stored before.
        saves.setOwnedCheckDone(false);
        saves.setBooleanParam("hasAdapter", true);
        saves.setShowHint(true);
        // Check for started record pusher service
        if (!isInstant()) {
            // Find services
            ActivityManager manager = (ActivityManager) getSystemService(
                    MainActivity.ACTIVITY_SERVICE);
            // For each service
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                // Any running RecordPush service is stopped with the same game and class extras,
                // and askForNotification then schedules the daily reminder through WorkManager
                // instead.
                if (RecordPush.class.getName().equals(
                        service.service.getClassName())) {
                    System.out.println("TestGame  " + service.service.getClassName());
                    Intent stopIntent = new Intent(this, RecordPush.class);
                    stopIntent.putExtra("gamename", "blocksmaster");
                    stopIntent.putExtra("classname", "com.obbevel.blocks.master.MainActivity");
                    stopService(stopIntent);
                    askForNotification();
                }
            }
            // firstStart is still true here on the first launch because it is cleared only further
            // down, so push is switched on and the permission asked for once.
            if (saves.getBooleanParam("firstStart", true)) {
                saves.setPushNotif(true);
                if (saves.canPushNotif()) {
                    askForNotification();
                }
            }
            // Push allowed but stopped earlier (for example after a denied permission) asks again;
            // push disabled cancels every WorkManager job of the app, marks pushstopped and blanks
            // reward_notif_time.
            if (saves.canPushNotif() && saves.getBooleanParam("pushstopped", false)) {
                askForNotification();
            } else if (!saves.canPushNotif()) {
                try {
                    WorkManager.getInstance(this).cancelAllWork();
                    saves.setBooleanParam("pushstopped", true);
                    saves.setStringParam("reward_notif_time", " ");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if (isInstant()) {
            // Instant apps get no push notifications and skip the service and scheduling block
            // above.
            saves.setPushNotif(false);
        }
        // First launch: sound and music start off and SubscriptionType gets a random 1 or 2
        // (nextInt(2) + 1); clearing firstStart afterwards makes this run once.
        if (saves.getBooleanParam("firstStart", true)) {
            saves.setSound(false);
            SoundManager.getInstance().setSoundOnOff(false);
            saves.setMusic(false);
            MusicManager.getInstance().stop();
            saves.setIntParam("SubscriptionType", new Random().nextInt(2) + 1);
            saves.setBooleanParam("firstStart", false);
        }
        saves.setBooleanParam("gameWithLevels", true);
        // Moves the old single total-games counter into the BLOCKS counter and zeroes it, so the
        // move happens once; for example a stored 7 becomes BLOCKS = 7 and the old counter 0.
        if (saves.getSavedTOTALGames() > 0) {
            ((SavesHandler) saves).setSavedTOTALGames(saves.getSavedTOTALGames(), Mode.BLOCKS.name().toUpperCase());
            saves.setSavedTOTALGames(0);
        }
        main = findViewById(R.id.main);
        main.setGravity(Gravity.FILL_VERTICAL);
        // The base class keeps the root layout as mainGameView.
        mainGameView = main;
        black = findViewById(R.id.blackscreen);
        //set alfa animation for change game mode
        blackScreenAnimation = new AlphaAnimation(0, 1);
        // The fade to black runs 0→1 over 588 ms, then plays once more in reverse, about 1176 ms
        // in all; setBlackScreen runs its task at 500 ms, while the screen is nearly dark.
        blackScreenAnimation.setDuration(588);
        blackScreenAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        blackScreenAnimation.setRepeatCount(1);
        saves.setBooleanParam("ShowPrivacyPolicyByDefault", false);
        // selectedMode must be resolved before createMode, which switches on it.
        setSelectedMode();
        createMode();

        // PhUtils decides whether back may leave the activity; on true the callback disables
        // itself and dispatches again, so the default back handling runs instead of this callback.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (PhUtils.onMainActivityBackPressed(MainActivity.this)) {
                    this.setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });

        // Preloads the first rewarded ad so the hint dialog's watch-ad option can use it.
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        // Premium users get no rewarded ads. setValue is posted to the UI thread because
        // LiveData.setValue must run on the main thread.
        if (!PhUtils.hasActivePurchase()) {
            PhUtils.loadRewardedAd(MainActivity.this, new PhAdListener() {
                @Override
                public void onAdLoaded() {
                    runOnUiThread(() -> rewardedAdLoaded.setValue(true));
                }
            });
        }
    }

    private void initNotificationPermission() {
        // Granted schedules the reminder and clears pushstopped; denied cancels all app work and
        // sets the same stopped state as the disabled-push branch in onCreate.
        notificationPermission = new PermissionRequester(
                MainActivity.this, Manifest.permission.POST_NOTIFICATIONS)
                .onGranted(permissionRequester -> {
                    sendNotification();
                    saves.setBooleanParam("pushstopped", false);
                }).onDenied(permissionRequester -> {
                    WorkManager.getInstance(MainActivity.this).cancelAllWork();
                    saves.setBooleanParam("pushstopped", true);
                    saves.setStringParam("reward_notif_time", " ");
                });
    }

    private void askForNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+ without the permission, the request is made only while pushstopped is
            // false, so a player who denied it is not asked again from here; otherwise the
            // reminder is scheduled directly.
            if (!notificationPermission.hasPermission()) {
                if (!saves.getBooleanParam("pushstopped", false)) {
                    notificationPermission.request();
                }
            } else {
                saves.setBooleanParam("pushstopped", false);
                sendNotification();
            }
        } else {
            saves.setBooleanParam("pushstopped", false);
            sendNotification();
        }
    }

    private void sendNotification() {
        Data.Builder data = new Data.Builder();
        data.putString("classname", "com.obbevel.blocks.master.MainActivity");
        data.putString("gamename", "blocksmaster");
        // Daily repeating job whose first run comes 24 hours after enqueueing, carrying the same
        // game and class names that the old RecordPush service received.
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(NotificationWorker.class, 24, TimeUnit.HOURS)
                        .setInitialDelay(24, TimeUnit.HOURS)
                        .setInputData(data.build())
                        .build();
        // Unique work with KEEP leaves an already queued job untouched, so calling this on every
        // launch does not push the first reminder back by another day.
        WorkManager
                .getInstance(this)
                .enqueueUniquePeriodicWork(
                        "blocksmaster_notification",
                        ExistingPeriodicWorkPolicy.KEEP,
                        workRequest);
    }

    private void startGame() {
        // Re-reads the mode because a cloud load may just have changed Selected.Mode, then
        // rebuilds gameMode if it differs.
        setSelectedMode();
        createMode();
        // The game starts only after the privacy policy callback runs; the callbacks return null
        // as their functional type requires.
        showPrivacyPolicyDialog(() -> {
            // Clearing signInStarted and setting gameAlreadyStarted lets later loads start the
            // game again only through needGameRestart.
            signInStarted = false;
            gameAlreadyStarted = true;
            start(false);
            // The first time (BonusOpen3 unset) the welcome dialog appears, after a second privacy
            // callback outside instant apps, and the flag is set; later starts go straight to the
            // mode's tutorial.
            if (!saves.isBonusOpen3()) {
                if (!isInstant()) {
                    showPrivacyPolicyDialog(
                            () -> {
                                showInfoDialog();
                                return null;
                            }
                    );
                } else {
                    showInfoDialog();
                }
                saves.setBonusOpen3(true);
            } else {
                gameMode.showTutorial();
            }

            return null;
        });
    }

    @Override
    public Level getCurrentLevel() {
        return null;
    }

    /**
     * These ObbevelActivity hooks are inert here: click-down reports consumed, up, cancel and
     * two-select return false, skipTurn does nothing and getCurrentLevel returns null.
     */
    @Override
    public boolean processSingleClickDown(Cell cell) {

        return true;
    }

    @Override
    public void skipTurn() {

    }

    @Override
    public boolean processSingleClickUp() {
        return false;
    }

    @Override
    public boolean processSingleClickCancel() {
        return false;
    }

    @Override
    public boolean performTwoSelectAction(Cell cell1,
                                          Cell cell2) {
        return false;
    }

    /**
     * Update string resources depending on the mode with which you want to play
     */
    public void setSelectedMode() {
        // The blank " " default and any unrecognised value fall back to BLOCKS; the comparison is
        // case-sensitive, so a stored "hexa" would also give BLOCKS.
        if (saves.getStringParam("Selected.Mode", " ").equals(" ")) {
            selectedMode = Mode.BLOCKS;
        } else if (saves.getStringParam("Selected.Mode", " ")
                .equals(Mode.HEXA.name().toUpperCase())) {
            selectedMode = Mode.HEXA;
        } else if (saves.getStringParam("Selected.Mode", " ")
                .equals(Mode.TRIGA.name().toUpperCase())) {
            selectedMode = Mode.TRIGA;
        } else {
            selectedMode = Mode.BLOCKS;
        }

        // Writes the normalised upper-case name back so later comparisons against Mode names
        // match.
        saves.setStringParam("Selected.Mode", selectedMode.name().toUpperCase());
    }

    /**
     * Show game tutorial (info dialog)
     */
    private void showInfoDialog() {
        // Marks the tutorial start for tracking; the dialog's button calls gameMode.showTutorial
        // when pressed.
        TrackingHelper.startTutorial(saves);
        showInfoDialogNew(R.string.welcome,
                getResources().getString(R.string.help_content), R.string.dialog_ok, Gravity.CENTER);
    }

    /**
     * Gets banner height.
     *
     * @return the banner height
     */
    public int getBannerHeight() {
        // Height in pixels of a smart banner on this device's screen.
        return AdSize.SMART_BANNER.getHeightInPixels(this);
    }

    /**
     * Initialise up common utils
     */
    private void initCommonUtils() {
        // Order matters: ResourceHandler and DataProvider first, then sound, music and vibration,
        // then saves and recordHandler, and only then SizeUtil, GameData, tracking and
        // Performance, which take saves or the screen metrics.
        resHandler = new ResourceHandler(this);

        DataProvider.initInstance(this, "blocksmaster");
        //initialize music and sounds
        SoundManager.getInstance().init(this);
        // The music player is set up with the track from getMusicMainResource.
        MusicManager.getInstance().init(this, getMusicMainResource());
        VibroManager.getInstance().init(this);
        //initialize saves and recordHandler
        saves = new SavesHandler(this, "blocksmaster");
        // RecordHandler wraps the freshly created saves; the menu's settings button opens its
        // settings dialog.
        recordHandler = new RecordHandler(saves);
        // Initialise size utils with the screen metrics.
        SizeUtil.initInstance(displayMetrics);

        // Initialise game data.
        GameData.initInstance((SavesHandler) saves, this);
        // The tracking helpers and Performance are handed the same saves instance that the rest of
        // the activity uses.
        TrackingHelper.firstStartGame(saves);

        Performance.initInstance(this, saves);

        inactiveCheckEnabled = true;
    }

    /**
     * When Activity is going to pause
     */
    public void onPause() {

        // Stores the mode on pause, and if a figure is mid-drag, shows the original again, clears
        // selection and figures and removes the floating drag view so nothing is left hanging when
        // the game resumes.
        if (selectedMode != null) {
            //saving last selected mode
            saves.setStringParam("Selected.Mode", selectedMode.name());

            if ( gameMode.getDragFigure() != null ) {
                if( gameMode.getMovingOrigialFigure() != null ){
                    gameMode.getMovingOrigialFigure().setVisibility(View.VISIBLE);
                }
                gameMode.deselectCells();
                gameMode.getFigures().clear();
                notifyBoardAdater();
                // The drag view is removed from whatever parent holds it; a view with no parent is
                // skipped.
                ViewGroup parent = (ViewGroup) gameMode.getDragFigure().getParent();
                if (parent != null) {
                    parent.removeView(gameMode.getDragFigure());
                }
                gameMode.setDragFigure(null);
            }
        }
        super.onPause();
    }

    /**
     * When Activity is going to resume
     */
    public void onResume() {
        super.onResume();
        System.out.println("TestGame onResume");
        //sign in silently after game will back to foreground
        if ((signedInAccount == null || user == null) && !gameAlreadyStarted && !signInStarted) {
            // Silent sign-in runs only while not fully signed in (Play Games and Firebase), before
            // the game has started and with no sign-in already pending.
            signInSilently();
        }
        if (showVideoButton != null) {
            // Purchase status can change while the activity is away, so the hint button art is
            // refreshed on every resume.
            showVideoButton.setBackgroundResource(PhUtils.hasActivePurchase() ? R.drawable.hint_on : R.drawable.hint_off);
        }
    }

    public void onStop() {
        //store progress after user will going into background or close application
        if (gameAlreadyStarted) {
            // Progress is written only after startGame has run, that is after one of the load
            // paths has merged stored progress into saves.
            storeDataFirestore();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Picks up the Firebase user persisted from an earlier session before onResume checks it.
        user = mAuth.getCurrentUser();
    }

    /**
     * Darken the screen with an animation and run the task meanwhile
     *
     * @param runnable the runnable task to be run when the screen darkens
     */
    public void setBlackScreen(Runnable runnable) {
        //set listener for black screen
        blackScreenAnimation.setAnimationListener(new Animation.AnimationListener() {
            // The listener is replaced on each call, so only the newest task runs; it is posted
            // 500 ms after the fade starts, shortly before the 588 ms fade-in completes.
            @Override
            public void onAnimationStart(Animation animation) {
                // The runnable is run 500 ms after the animation begins.
                handler.postDelayed(runnable, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //hide black screen after gamecomes to light again
                black.setVisibility(View.GONE);
            }
        });
        // Posting with zero delay starts the animation on the next turn of the main loop rather
        // than inside the caller.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (black != null && blackScreenAnimation != null) {
                    black.startAnimation(blackScreenAnimation);
                    black.setVisibility(View.VISIBLE);
                }
            }
        }, 0);
    }

    @Override
    public void start(boolean showStartedAd) {
        // createMode builds a new mode object when selectedMode has changed (for example after the
        // mode button), then the mode starts; showStartedAd is not used here.
        createMode();
        newGameStart = true;
        gameMode.start();
    }

    /**
     * Rebuilds gameMode only when it is missing or belongs to another mode, so repeated calls keep
     * the current instance and its state; GameData is told the upper-case mode name. A
     * selectedMode outside the three cases leaves gameMode unchanged.
     */
    public void createMode() {
        if (gameMode == null || !gameMode.getMode().equals(selectedMode)) {
            switch (selectedMode) {
                case BLOCKS:
                    gameMode = new Blocks(this, (SavesHandler) saves);
                    break;
                case HEXA:
                    gameMode = new Hexa(this, (SavesHandler) saves);
                    break;
                case TRIGA:
                    gameMode = new Triga(this, (SavesHandler) saves);
                    break;
                default:
                    break;
            }
            GameData.getInstance().setMode(selectedMode.name().toUpperCase());
        }
    }

    /**
     * Notify board adater.
     */
    public void notifyBoardAdater() {
        // The redraw is posted to the handler made on the UI thread, so callers on other threads
        // still invalidate on the main thread; redraw errors are only printed.
        handler.post(() -> {
            if (gameMode.getFieldLayout() != null) {
                try {
                    gameMode.getFieldLayout().invalidate();
                    gameMode.getFieldLayout().refreshDrawableState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuild the header with the menu, mode, hint buttons and the stage
     */
    public void updateHeader() {
        // Clears the mode's score layout and rebuilds the whole header, so it can be called again
        // after a mode change.
        gameMode.getScoreLayout().removeAllViews();
        TableLayout tl = new TableLayout(this);
        tl.setStretchAllColumns(true);

        //First row with text values of Stage and Score
        TableRow tableRow = new TableRow(this);

        // A single row holds menu, mode button, stage column and progress area; the score column
        // built below is not placed in it.
        tableRow.setGravity(Gravity.CENTER_VERTICAL);

        //Text label with Stage value
        TextView stageText = new AutoResizeTextViewNew(this);
        stageText.setGravity(Gravity.CENTER_HORIZONTAL);
        ((AutoResizeTextViewNew) stageText).setTextSize(150f);
        stageText.setTypeface(GAME_FONT);
        stageText.setTextColor(Color.WHITE);
        stageText.setText(R.string.stage);

        //Text label with Score value
        TextView scoreText = new AutoResizeTextViewNew(this);
        scoreText.setGravity(Gravity.CENTER_HORIZONTAL);
        ((AutoResizeTextViewNew) scoreText).setTextSize(150f);
        scoreText.setTypeface(GAME_FONT);
        scoreText.setTextColor(Color.WHITE);
        scoreText.setText(R.string.stat_score);

        levelString = new AutoResizeTextViewNew(this);
        levelString.setGravity(Gravity.CENTER_HORIZONTAL);
        levelString.setTextSize(150f);
        levelString.setTypeface(GAME_FONT);
        levelString.setTextColor(Color.WHITE);
        // Bottom padding is 1/64 of screen width, for example 16 px on a 1080 px wide screen.
        levelString.setPadding(0, 0, 0, displayMetrics.widthPixels / 64);
        pointsString = new AutoResizeTextViewNew(this);
        pointsString.setGravity(Gravity.CENTER_HORIZONTAL);
        pointsString.setTextSize(150f);
        pointsString.setTypeface(GAME_FONT);
        pointsString.setTextColor(Color.WHITE);
        pointsString.setPadding(0, 0, 0, displayMetrics.widthPixels / 64);

        TableLayout menuLayout = new TableLayout(this);
        menuLayout.setStretchAllColumns(true);
        TableLayout defitLayout = new TableLayout(this);
        defitLayout.setStretchAllColumns(true);
        LinearLayout bSettings = new LinearLayout(this);
        bSettings.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        menu = new ImageView(this);

        int menuButtonBackground;
        // The menu icon has a variant with an ad badge, used while hasMenuBanner reports a banner.
        if (hasMenuBanner()) {
            menuButtonBackground = R.drawable.b_menu_ad;
        } else {
            menuButtonBackground = R.drawable.b_menu;
        }
        menu.setBackgroundDrawable(getResources().getDrawable(menuButtonBackground));

        // The menu disables itself on tap; the menu dialog's cancel and dismiss listeners make it
        // clickable again, which blocks double opening.
        menu.setOnClickListener(view -> {
            menu.setClickable(false);
            menu.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.b_menu));
            openOptionsMenu();
        });
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int screenWidth = displayMetrics.widthPixels;
        // Margins are 13% of width on the left and 3% elsewhere, for example 140 and 32 px on a
        // 1080 px screen.
        param.setMargins((int) (0.13 * screenWidth), (int) (0.03 * screenWidth), (int) (0.03 * screenWidth), (int) (0.03 * screenWidth));

        TableRow dif = new TableRow(this);
        dif.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
        TableRow butRow = new TableRow(this);
        butRow.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);

        {
            // The menu button uses the header button size that SizeUtil derives from the screen
            // metrics.
            bSettings.addView(menu, SizeUtil.getInstance().getHeaderButWidthOnLevel(), SizeUtil.getInstance().getHeaderButHeightOnLevel());

        }

        TableLayout changeModeLayout = new TableLayout(this);
        changeModeLayout.setStretchAllColumns(true);
        LinearLayout bChangeMode = new LinearLayout(this);
        bChangeMode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        RelativeLayout modeButLayout = new RelativeLayout(this);
        ImageView modeButton = new ImageView(this);

        // No click handler is attached while the tutorial shows, so the mode cannot change
        // mid-tutorial.
        if (!gameMode.isShowTutorial()) {
            modeButton.setOnClickListener(view -> {
                // Premium only: while nothing is being dragged and the game is not busy, the mode
                // cycles BLOCKS → HEXA → TRIGA → BLOCKS and restarts behind the black screen, so
                // the swap happens while the view is dark.
                if (PhUtils.hasActivePurchase()) {
                    if (gameMode.getDragFigure() == null) {
                        if (popupModeLayout != null) {
                            main.removeView(popupModeLayout);
                        }
                        // Setting ChangeMode keeps showModeChangePopup from appearing again after
                        // the first switch, and the open popup is removed above.
                        saves.setBooleanParam("ChangeMode", true);
                        if (!gameMode.getGame().isBusy()) {
                            switch (selectedMode) {
                                case BLOCKS:
                                    selectedMode = Mode.HEXA;
                                    break;
                                case HEXA:
                                    selectedMode = Mode.TRIGA;
                                    break;
                                case TRIGA:
                                    selectedMode = Mode.BLOCKS;
                                    break;
                                default:
                                    break;
                            }
                            setBlackScreen(() -> start(false));
                        }
                    }
                } else {
                    PhUtils.showPremiumOffering(this, "change_mode");
                }
            });
        }
        // The icon shows the current mode; a rebuild after start picks up the new one.
        switch (selectedMode) {
            case BLOCKS:
                modeButton.setBackgroundResource(R.drawable.x1);
                break;
            case HEXA:
                modeButton.setBackgroundResource(R.drawable.x2);
                break;
            case TRIGA:
                modeButton.setBackgroundResource(R.drawable.x3);
                break;
        }
        // The icon is two thirds of the header button size and sits vertically centred in a
        // container of full button width and 1/1.2 of its height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (SizeUtil.getInstance().getHeaderButWidthOnLevel() / 1.5),
                (int) (SizeUtil.getInstance().getHeaderButHeightOnLevel() / 1.5));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        modeButLayout.addView(modeButton, lp);
        bChangeMode.addView(modeButLayout, SizeUtil.getInstance().getHeaderButWidthOnLevel(), (int) (SizeUtil.getInstance().getHeaderButHeightOnLevel() / 1.2));
        bChangeMode.setPadding(displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 64);
        // The cell is width/8 by width/6, for example 135 x 180 px at 1080 px.
        changeModeLayout.addView(bChangeMode, displayMetrics.widthPixels / 4 / 2, displayMetrics.widthPixels / 6);
        changeModeLayout.setGravity(Gravity.BOTTOM);

        TableLayout videoButtonLayout = new TableLayout(this);
        videoButtonLayout.setStretchAllColumns(true);
        LinearLayout bVideoButton = new LinearLayout(this);
        bVideoButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        RelativeLayout videoButtonLayoutRelative = new RelativeLayout(this);
        showVideoButton = new ImageView(this);
        // Premium users see the active hint icon, others the inactive one.
        showVideoButton.setBackgroundResource(PhUtils.hasActivePurchase() ? R.drawable.hint_on : R.drawable.hint_off);

        videoButtonLayoutRelative.addView(showVideoButton, (int) (SizeUtil.getInstance()
                .getHeaderButWidthOnLevel() / 1.5), (int) (SizeUtil.getInstance()
                .getHeaderButHeightOnLevel() / 1.5));

        hintCount = new AutoResizeTextViewNew(this);
        hintCount.setGravity(Gravity.CENTER);
        hintCount.setTextColor(Color.WHITE);
        hintCount.setTypeface(Typeface.DEFAULT_BOLD);
        // Must come after showVideoButton exists, because updateHintsButton attaches that button's
        // click handler.
        updateHintsButton();

        bVideoButton.addView(videoButtonLayoutRelative, SizeUtil.getInstance().getHeaderButWidthOnLevel(), (int) (SizeUtil.getInstance().getHeaderButHeightOnLevel() / 1.2));
        bVideoButton.setPadding(displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 64);
        videoButtonLayout.addView(bVideoButton, displayMetrics.widthPixels / 4 / 2, displayMetrics.widthPixels / 6);
        videoButtonLayout.setGravity(Gravity.BOTTOM);

        // The hint button goes on the main layout below scoreLayout at the right edge, outside the
        // header table.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.scoreLayout);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        main.addView(videoButtonLayout, lp);

        // Needs levelString, created above, and the current mode's level.
        updateLevel();

        // Vertical padding is width/32, twice the horizontal width/64.
        bSettings.setPadding(displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 32, displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 32);
        menuLayout.addView(bSettings,
                (int) (displayMetrics.widthPixels / 4 / 1.5), displayMetrics.widthPixels / 6);
        menuLayout.setGravity(Gravity.BOTTOM);

        LinearLayout pointsLayout = new LinearLayout(this);
        pointsLayout.setOrientation(LinearLayout.VERTICAL);
        pointsLayout.setGravity(Gravity.CENTER);

        LinearLayout levelLayout = new LinearLayout(this);
        levelLayout.setGravity(Gravity.CENTER);
        levelLayout.setOrientation(LinearLayout.VERTICAL);


        // Labels get the accent colour and all four texts a dark shadow of radius 10 with no
        // offset.
        scoreText.setTextColor(Color.parseColor("#ffe370"));
        stageText.setTextColor(Color.parseColor("#ffe370"));
        stageText.setShadowLayer(10, 0, 0, Color.parseColor("#2a1e1a"));
        scoreText.setShadowLayer(10, 0, 0, Color.parseColor("#2a1e1a"));
        pointsString.setShadowLayer(10, 0, 0, Color.parseColor("#2a1e1a"));
        levelString.setShadowLayer(10, 0, 0, Color.parseColor("#2a1e1a"));

        // Labels are width/4 by width/18 and values twice as tall, for example 270 x 60 and 270 x
        // 120 px at 1080 px.
        pointsLayout.addView(scoreText, displayMetrics.widthPixels / 4, displayMetrics.widthPixels / 18);
        pointsLayout.addView(pointsString, displayMetrics.widthPixels / 4, 2 * displayMetrics.widthPixels / 18);

        levelLayout.addView(stageText, displayMetrics.widthPixels / 4, displayMetrics.widthPixels / 18);
        levelLayout.addView(levelString, displayMetrics.widthPixels / 4, 2 * displayMetrics.widthPixels / 18);


        progressLayout = new RelativeLayout(this);

        TableLayout layout = new TableLayout(this);
        layout.setStretchAllColumns(true);

        // Column widths are 1/10, 1/22, 1/4 and 1/4 of screen width, all width/6 tall;
        // stretchAllColumns then spreads the row across the table.
        tableRow.addView(menuLayout, displayMetrics.widthPixels / 10, displayMetrics.widthPixels / 6);
        tableRow.addView(changeModeLayout, displayMetrics.widthPixels / 22, displayMetrics.widthPixels / 6);
        tableRow.addView(levelLayout, displayMetrics.widthPixels / 4, displayMetrics.widthPixels / 6);
        tableRow.addView(progressLayout, displayMetrics.widthPixels / 4, displayMetrics.widthPixels / 6);
        tl.addView(tableRow);

        // The finished table replaces whatever removeAllViews cleared at the start.
        gameMode.getScoreLayout().addView(tl);

    }

    /**
     * Get show video button
     *
     * @return the show video button
     */
    public ImageView getShowVideoButton() {
        return showVideoButton;
    }

    /**
     * Update Video Button
     */
    public void updateVideoButton() {
        // Replaces the hint button's handler on every call; updateHintsButton calls it each time
        // the hint count is shown.
        showVideoButton.setOnClickListener(view -> {
            if (PhUtils.hasActivePurchase()) {
                gameMode.setHints();
                // A hint is shown only when the figure set, figure hints and level hints all exist
                // and are non-empty and the first hint count is positive; otherwise the tap does
                // nothing visible.
                if (!(gameMode.getFiguresSet() == null
                        || gameMode.getFiguresHint() == null
                        || gameMode.getLevel().getHints() == null
                        || gameMode.getLevel().getHints().isEmpty()
                        || gameMode.getFiguresHint().isEmpty() || gameMode
                        .getFiguresSet().isEmpty())
                        && gameMode.getHints()[0] > 0) {
                    showVideoButton.setClickable(true);
                    showVideoButton.setBackgroundResource(R.drawable.hint_on);
                    gameMode.showHint();
                }
            } else {
                // Non-premium users get a three-way dialog: buy premium, watch a rewarded ad, or
                // cancel.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.locked_feature)
                        .setMessage(R.string.watch_rewarded_ad_or_premium)
                        .setPositiveButton(R.string.buy_premium, (dialogInterface, i) -> PhUtils.showPremiumOffering(this, "hint"))
                        .setNeutralButton(R.string.watch_ad, (dialog, which) ->
                                rewardedAdLoaded.observe(this, loaded -> {
                                    // LiveData hands its current value to a new active observer,
                                    // so an ad that is already loaded is shown at once; otherwise
                                    // it is shown when loading finishes.
                                    if (loaded) {
                                        // Observers are removed on the first true value so one tap
                                        // shows at most one ad.
                                        rewardedAdLoaded.removeObservers(this);
                                        PhUtils.showRewardedAd(MainActivity.this, earnedReward -> {
                                            // After the reward, the flag is reset and the next ad
                                            // is requested before the hint is revealed under the
                                            // same conditions as the premium path.
                                            rewardedAdLoaded.setValue(false);
                                            loadRewardedAd();
                                            gameMode.setHints();
                                            if (!(gameMode.getFiguresSet() == null
                                                    || gameMode.getFiguresHint() == null
                                                    || gameMode.getLevel().getHints() == null
                                                    || gameMode.getLevel().getHints().isEmpty()
                                                    || gameMode.getFiguresHint().isEmpty() || gameMode
                                                    .getFiguresSet().isEmpty())
                                                    && gameMode.getHints()[0] > 0) {
                                                gameMode.showHint();
                                            }
                                        }, null);
                                    }
                                }))
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });
    }


    @Override
    public void updateProgress(int progress) {
    }

    /**
     * Update level with string Progress depending on the selected mode
     */
    private void updateLevel() {
        // Shows the level's UI name from the current mode; the empty-string concatenation turns
        // any value into text.
        levelString.setText("" + gameMode.getLevel().getUIName());
    }

    /**
     * Set resources images sources depending on the selected mode
     *
     * @param rectResources input Resource type parameter
     */

    @Override
    public Drawable getResource(Type rectResources) {
        // Uses the same construction rules as createMode but does not update GameData, so it also
        // serves lookups made before createMode has run.
        if (gameMode == null || !gameMode.getMode().equals(selectedMode)) {
            switch (selectedMode) {
                case BLOCKS:
                    gameMode = new Blocks(this, (SavesHandler) saves);
                    break;
                case HEXA:
                    gameMode = new Hexa(this, (SavesHandler) saves);
                    break;
                case TRIGA:
                    gameMode = new Triga(this, (SavesHandler) saves);
                    break;
                default:
                    break;
            }
        }
        return gameMode.getResource(rectResources);
    }

    @Override
    public void checkIfUserInactive() {
        // Inactivity checks are skipped while the tutorial shows.
        if (gameMode.isShowTutorial()) {
            return;
        }
        super.checkIfUserInactive();
    }


    @Override
    public void activateBonusDone(int bonusNum) {

    }

    /**
     * Called after a move: if a figure still fits, play continues; otherwise the round ends and
     * the end-of-level dialog opens.
     */
    public void checkSolutions(MastersMode gameMode) {
        notifyBoardAdater();
        // A figure that still fits clears the busy flag and re-arms the inactivity check.
        if (gameMode.figureExist()) {
            checkIfUserInactive();
            gameMode.getGame().setBusy(false);
        } else {
            // The floating drag view is removed first so it does not stay over the dialog.
            if (main != null && gameMode.getDragFigure() != null) {
                main.removeView(gameMode.getDragFigure());
                gameMode.setDragFigure(null);
            }
            VibroManager.getInstance().vibrate();
            MusicManager.getInstance().stop();
            // endGame stays true only if no board cell is a CellElem; an exception during the scan
            // keeps whatever was found up to that point.
            boolean endGame = true;
            try {
                for (int i = 0; i < gameMode.getBoard().getRows(); i++) {
                    for (int j = 0; j < gameMode.getBoard().getCols(); j++) {
                        if ( gameMode.getBoard().get(i, j) instanceof CellElem ) {
                            endGame = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
            // On endGame the pending hint callback is cancelled and the popup reference dropped
            // before the dialog opens.
            if (endGame) {
                hintHandler.removeCallbacks(hintThread);
                newGameStart = false;
                popupModeLayout = null;
            }
            // The dialog is shown in both cases; endGame tells it which variant to use.
            gameMode.showEndLevelDialog(endGame);
            if (endGame) {
                // After an endGame, levels where number % 5 == 2 (2, 7, 12, …) trigger the happy
                // moment, every other level an interstitial.
                if (GameData.getInstance().getLevelNumber() % 5 == 2) {
                    PhUtils.onHappyMoment(this, 500);
                } else {
                    PhUtils.showInterstitialAd(this);
                }
            }
        }
    }


    @Override
    public boolean checkSolutions(boolean isActivateBonus) {
        return true;
    }


    @Override
    public int getSoundResource(SoundType soundType) {
        // Created here if a sound is requested before initCommonUtils has built the handler.
        if (resHandler == null) {
            resHandler = new ResourceHandler(this);
        }
        return resHandler.getSoundResource(soundType);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected int getMusicMainResource() {
        return R.raw.music;
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // this activity is about to be destroyed, we store the mode
        saves.setStringParam("Selected.Mode", selectedMode.name());
        // The mode is stored on destroy and in finish so the next launch reopens it.
        super.onDestroy();
    }

    /**
     * Cause this Activity to stop running
     */
    @Override
    public void finish() {
        // The mode is written before the base finish runs.
        saves.setStringParam("Selected.Mode", selectedMode.name());
        super.finish();
    }

    @Override
    public void showMenuDialogNew() {

        // The menu dialog is built on the common handler's context; the back key cancels it, which
        // re-enables the menu button.
        ICommonHandler commonHandler = DataProvider.getInstance().getCommonHandler();
        final Dialog dialog = new Dialog(commonHandler.getContext());
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.cancel();
                return true;
            }
            return false;
        });
        // displayMetrics is refreshed from that context's display before the dialog is laid out.
        displayMetrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext())
                .getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        dialog.setContentView(R.layout.dialog);
        ImageView exitBtn = dialog.findViewById(R.id.exit);
        exitBtn.setOnClickListener(view -> dialog.dismiss());
        Button button = dialog.findViewById(R.id.menu_play);
        // In the menu, the play button opens the duel info; during a game it closes any offer
        // popup and restarts through start(true).
        if (inMenu) {
            button.setText(R.string.duel_menu_item);
            button.setOnClickListener(view -> {
                DialogsHandler.showDuelInfoDialog();
                dialog.cancel();
            });
        } else {
            button.setOnClickListener(view -> {
                if (obbevelOfferAdsPopup != null) {
                    obbevelOfferAdsPopup.dismiss();
                    obbevelOfferAdsPopup = null;
                }
                dialog.cancel();
                start(true);
            });
        }
        button = dialog.findViewById(R.id.menu_settings);
        button.setOnClickListener(view -> {
            dialog.cancel();
            recordHandler.showSettingsDialog();
        });
        button = dialog.findViewById(R.id.menu_help);
        button.setOnClickListener(view -> {
            dialog.cancel();
            DialogsHandler.showInfoDialog(R.string.help,
                    R.string.help_content, R.string.dialog_ok, false);
        });
        Button personalizedAdsButton = dialog.findViewById(R.id.menu_personalized_ads);
        Button noAdsButton = dialog.findViewById(R.id.menu_about_noads);
        Button contactButton = dialog.findViewById(R.id.menu_contact_u);
        contactButton.setOnClickListener(view -> {
            dialog.cancel();
            PhUtils.sendEmail(this);
        });
        // Premium hides the no-ads and consent buttons and switches the contact text; otherwise
        // the consent button appears only when PremiumHelper reports consent available.
        if (PhUtils.hasActivePurchase()) {
            noAdsButton.setVisibility(View.GONE);
            personalizedAdsButton.setVisibility(View.GONE);
            contactButton.setText(R.string.contact_vip_support_title);
        } else {
            noAdsButton.setText(R.string.menu_no_ads);
            noAdsButton.setOnClickListener(view -> {
                PhUtils.showPremiumOffering(this, "Settings");
                dialog.cancel();
            });
            if (PremiumHelper.getInstance().isConsentAvailable()) {
                personalizedAdsButton.setVisibility(View.VISIBLE);
                personalizedAdsButton.setOnClickListener(view -> {
                    dialog.cancel();
                    PremiumHelper.getInstance()
                            .showConsentDialog(this);
                });
            } else {
                personalizedAdsButton.setVisibility(View.GONE);
            }
            contactButton.setText(R.string.contact_support_title);
        }
        button = dialog.findViewById(R.id.menu_privacy);
        button.setOnClickListener(view -> {
            dialog.cancel();
            PhUtils.showPrivacyPolicy(this);
        });
        button = dialog.findViewById(R.id.menu_tos);
        button.setOnClickListener(view -> {
            dialog.cancel();
            PhUtils.showTermsAndConditions(this);
        });

        button = dialog.findViewById(R.id.menu_exit);
        button.setOnClickListener(view -> {
            dialog.cancel();
            // Exit finishes only when PhUtils allows it, the same check the back callback uses.
            if (PhUtils.onMainActivityBackPressed(MainActivity.this)) {
                finish();
            }
        });
        button = dialog.findViewById(R.id.menu_share);
        button.setOnClickListener(view -> {
            dialog.cancel();
            PhUtils.shareMyApp(this);
        });

        button = dialog.findViewById(R.id.menu_rate);
        button.setOnClickListener(view -> {
            dialog.cancel();
            PhUtils.showRateDialog(getSupportFragmentManager());
        });

        // Sign-out swaps the buttons when it completes; sign-in closes the menu and opens the
        // sign-in screen.
        final SignInButton signInButton = dialog.findViewById(R.id.sign_in_button);
        signInButton.setStyle(SignInButton.SIZE_STANDARD, SignInButton.COLOR_DARK);
        final GoogleSignInButton signOutButton = dialog.findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(view -> {
            signUserOut(signOutButton, signInButton);
        });
        signInButton.setOnClickListener(view -> {
            dialog.cancel();
            startSignInIntent();
        });
        button = dialog.findViewById(R.id.menu_delete_data);
        // Opens the data deletion page and then signs the player out, which also stops automatic
        // sign-in.
        button.setOnClickListener(v -> {
            dialog.cancel();
            PremiumHelperUtils.openUrl(this, "https://app-data.example/tangram/delete");
            signUserOut(signOutButton, signInButton);
        });

        // Which button shows follows signedInAccount; instant apps hide both.
        if (signedInAccount != null) {
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
        } else {
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
        }

        if (isInstant()) {
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.GONE);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Cancel and dismiss both make the menu button clickable again, so every way of closing
        // the dialog restores it.
        dialog.setOnCancelListener(dialog1 -> {
            if (menu != null) {
                menu.setClickable(true);
            }
        });
        dialog.setOnDismissListener(dialog12 -> {
            if (menu != null) {
                menu.setClickable(true);
            }
        });
        DialogsHandler.showDialogWithoutNovigation(dialog, false);
    }

    private void signUserOut(GoogleSignInButton signOutButton, SignInButton signInButton) {
        // Progress is written first because storeDataFirestore needs uID, the account and the
        // document reference, which are cleared below.
        storeDataFirestore();

        // Play Games sign-out is asynchronous; the account field and buttons change only when it
        // completes, while the Firebase state is cleared straight away.
        GoogleSignIn.getClient(getContext(), signInOptions)
                .signOut()
                .addOnCompleteListener(task -> {
                    System.err.println("TestGame: sign out: success= " + task.isSuccessful());
                    signedInAccount = null;
                    signOutButton.setVisibility(View.GONE);
                    signInButton.setVisibility(View.VISIBLE);
                });
        if (mAuth != null) {
            mAuth.signOut();
        }
        uID = null;
        user = null;
        progressDocument = null;
        // Marks sign-in as cancelled so signInSilently skips automatic sign-in and loads from
        // cache until the player signs in again.
        saves.setBooleanParam("SignInWasCancelled", true);
    }

    public void showModeChangePopup() {
        // Shown only until the first mode change sets ChangeMode.
        if (!saves.getBooleanParam("ChangeMode", false)) {
            popupModeLayout = new RelativeLayout(this);
            popupModeLayout.setBackgroundResource(R.drawable.popup_8);

            AutoResizeTextViewNew title = new AutoResizeTextViewNew(this);
            title.setText(R.string.popupChangeModeText);
            title.setTextColor(Color.WHITE);
            title.setTypeface(DIALOG_FONT);
            title.setSingleLine(false);
            title.setTextSize(50f);
            title.setGravity(Gravity.LEFT);
            title.setPadding(displayMetrics.widthPixels / 27, displayMetrics.widthPixels * 17 / 216, displayMetrics.widthPixels / 54, displayMetrics.widthPixels / 216);
            title.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

            // Size is width*41/135 by width*11/54, and the margins width/10 + width/12 left and
            // width/6 top; at 1080 px that is 328 x 220 at (198, 180).
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 41 / 135, displayMetrics.widthPixels * 11 / 54);
            params.setMargins(displayMetrics.widthPixels / 10 + displayMetrics.widthPixels / 12, displayMetrics.widthPixels / 6, 0, 0);

            main.addView(popupModeLayout, params);
            main.bringChildToFront(popupModeLayout);

            // Tapping the text closes the popup and drops the reference, so the mode button does
            // not try to remove it again.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    main.removeView(popupModeLayout);
                    popupModeLayout = null;
                }
            });

            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            popupModeLayout.addView(title, lparams);
        }
    }

    private void showInfoDialogNew(int title, String message, int buttonText, int textGravity) {
        // Reuses the connection-error layout as a generic one-button dialog sized from the screen
        // width.
        final Dialog dialog = new Dialog(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int SIZE = metrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.connecterror);
        AutoResizeTextViewNew titleDlg = dialog
                .findViewById(R.id.error_title);
        titleDlg.setTextSize(200F);
        titleDlg.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        titleDlg.setTypeface(getDialogFont());
        titleDlg.setText(title);
        titleDlg.setPadding(SIZE / 15, SIZE / 50, SIZE / 15, SIZE / 40);
        titleDlg.setGravity(Gravity.LEFT);

        AutoResizeTextViewNew errorText = dialog
                .findViewById(R.id.error_text);
        errorText.setSingleLine(false);
        // The no-hints message gets a smaller fixed size; other messages start at width/15.
        if (getResources().getString(R.string.no_hints).equals(message)) {
            errorText.setTextSize(50F);
        } else {
            errorText.setTextSize(SIZE / 15);
        }
        errorText.setTypeface(getDialogFont());
        errorText.setPadding(SIZE / 25, 0, SIZE / 25, 0);
        errorText.setGravity(textGravity);
        errorText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        errorText.setText(message);
        // cScale enlarges the dialog by 15%.
        float cScale = 1.15f;
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                (int) ((SIZE * 11 / 14) * cScale),
                (int) (SIZE * 8 / 11));
        // At 1080 px the window is 1080*11/14 = 848, *1.15 → 975 wide and 8.8*1080/9*1.15 → 1214
        // tall.
        dialog.getWindow().setLayout(
                (int) ((SIZE * 11 / 14) * cScale),
                (int) (8.8 * SIZE / 9 * cScale));
        lparams.gravity = Gravity.CENTER;


        dialog.getWindow().findViewById(R.id.connect_error)
                .setLayoutParams(lparams);

        // Title band is 848*1.07 → 907 wide and 1080/8*1.15 → 155 tall at 1080 px.
        lparams = new LinearLayout.LayoutParams(
                (int) ((SIZE * 11 / 14) * 1.07),
                (int) (SIZE / 8 * cScale));
        titleDlg.setLayoutParams(lparams);
        lparams.gravity = Gravity.CENTER;
        titleDlg.setBackgroundResource(R.drawable.bg_header_menu1x);


        errorText.setTextSize(SIZE / 20);
        // Text area is 675*1.15 → 776 wide and 675*1.15/2 → 388 tall at 1080 px.
        lparams = new LinearLayout.LayoutParams(
                (int) ((SIZE * 10 / 16) * cScale),
                (int) (SIZE / 1.6 * cScale / 2));
        lparams.gravity = Gravity.CENTER;

        errorText.setLayoutParams(lparams);

        Button positive = dialog
                .findViewById(R.id.error_close);
        positive.setText(buttonText);
        positive.setTypeface(getDialogFont());
        positive.setGravity(Gravity.CENTER);
        // The button starts the mode's tutorial and closes the dialog; it is the only way out,
        // since the dialog cannot be cancelled.
        positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gameMode.showTutorial();
                dialog.cancel();
            }
        });
        positive.setLayoutParams(DialogSettings
                .setOneDialogParams(metrics));

        animateButton(positive);
        float fontSize = getButtonTextSize(positive);
        // The OK label gets two thirds of the computed font size; other labels use it as is.
        if (R.string.dialog_ok == buttonText) {
            positive.setTextSize(fontSize / 1.5f);
        } else {
            positive.setTextSize(fontSize);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogsHandler.showDialogWithoutNovigation(dialog, true);
    }


    /**
     * Show sceen text.
     *
     * @param text     the text
     * @param duration the duration
     */
    public void showScreenText(String text, int duration) {
        // Shows a full-width dark banner with the trimmed text in the middle of the screen for
        // duration milliseconds.
        final AutoResizeTextViewNew screenText = new AutoResizeTextViewNew(this, false);
        screenText.setGravity(Gravity.CENTER);
        screenText.setTextSize(200f);
        screenText.setText(text.trim());
        screenText.setTextColor(Color.WHITE);
        screenText.setTypeface(Typeface.DEFAULT_BOLD);

        screenText.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans_back_dark));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.widthPixels / 3;
        // Centred vertically: top = height/2 − width/6 with height width/3, for example 960 − 180
        // = 780 on a 1080 x 1920 screen.
        params.topMargin = (displayMetrics.heightPixels / 2)
                - (displayMetrics.widthPixels / 6);
        main.addView(screenText, params);
        // The handler is created on the calling thread and removes the banner after duration
        // milliseconds.
        new Handler().postDelayed(() -> main.removeView(screenText), duration);
    }

    //check for game is Instant
    public boolean isInstant() {
        // True when running as an instant app; onCreate and the menu use it to skip push setup and
        // sign-in buttons.
        return InstantApps.getPackageManagerCompat(this).isInstantApp();
    }

    /**
     * Sign in silently to Google Play Services
     */
    private void signInSilently() {
        // Marks sign-in pending so onResume does not start another; startGame clears the flag.
        signInStarted = true;
        System.out.println("TestGame!!! Start Sign in");
        //if Sign in request not created - create it
        if (signInOptions == null) {
            // Games sign-in with a server auth code, which firebaseAuthWithGoogle trades for a
            // Firebase credential.
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestServerAuthCode(getString(R.string.default_web_client_id))
                    .build();
        }

        //if user cancel sign in prevent auto sign in operation
        if (saves.getBooleanParam("SignInWasCancelled", false)) {
            // After an explicit cancel or sign-out, nothing is signed in; progress is read from
            // the local cache instead.
            loadDataFirestore(null);
            return;
        }

        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // Missing either Play Games or Firebase login tries a silent sign-in when online, and
        // loads with the current user when offline.
        if (user == null || signedInAccount == null) {
            isOnline(this, isOnline -> {
                if (isOnline) {
                    GoogleSignIn.getClient(getContext(), signInOptions)
                            .silentSignIn()
                            .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                    // A silent sign-in with an auth code goes on to Firebase;
                                    // without one, cached progress is loaded; failure opens the
                                    // interactive sign-in screen.
                                    if (task.isSuccessful()) {
                                        // The signed in account is stored in the task's result.
                                        signedInAccount = task.getResult();
                                        setViewFroPopups(signedInAccount);
                                        System.out.println("TestGame!!!! silent signed in: success " + signedInAccount.getEmail());
                                        System.out.println("TestGame!!!! server auth code received: " + (signedInAccount.getServerAuthCode() != null));
                                        System.out.println("TestGame!!!! server token id received: " + (signedInAccount.getIdToken() != null));
                                        if (signedInAccount.getServerAuthCode() != null && !signedInAccount.getServerAuthCode().isEmpty()) {
                                            firebaseAuthWithGoogle(signedInAccount.getServerAuthCode());
                                        } else {
                                            loadOfflineDataFirestore();
                                        }
                                    } else {
                                        System.err.println("TestGame!!!!+silent signed in: failture");
                                        startSignInIntent();
                                    }
                                }
                            });
                } else {
                    // Offline: loadDataFirestore takes the online path only if user is set,
                    // otherwise the cache.
                    loadDataFirestore(user);
                }
            });
        } else if (GoogleSignIn.hasPermissions(
                signedInAccount,
                signInOptions.getScopeArray())) {
            // Already signed in.
            // The signed in account is stored in the 'signedInAccount' field.
            setViewFroPopups(signedInAccount);
            System.out.println("TestGame!!!! already signed in: " + signedInAccount.getEmail());
            System.out.println("TestGame!!!! server auth code received: " + (signedInAccount.getServerAuthCode() != null));
            System.out.println("TestGame!!!! server token id received: " + (signedInAccount.getIdToken() != null));
            // Both logins present and the scopes granted: progress loads straight away. An account
            // without the scopes goes to the sign-in screen instead.
            loadDataFirestore(user);
        } else {
            // The account lacks the scopes: the sign-in screen asks for them.
            startSignInIntent();
        }
    }

    private void setViewFroPopups(GoogleSignInAccount signedInAccount) {
        // Play Games popups are attached to the content root, top-centred.
        GamesClient gamesClient = Games.getGamesClient(getContext(), signedInAccount);
        // Set the popups view
        gamesClient.setViewForPopups(findViewById(android.R.id.content));
        // Set the gravity for the popups
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    }

    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(getContext(), signInOptions);
        Intent intent = signInClient.getSignInIntent();
        // The result arrives in onActivityResult under request code 10012.
        startActivityForResult(intent, 10012);
    }

    // Signs in to Firebase with the Play Games server auth code and then loads the progress.
    private void firebaseAuthWithGoogle(String authCode) {
        // A null code skips Firebase and loads without a user.
        if (authCode != null) {
            AuthCredential credential = PlayGamesAuthProvider.getCredential(authCode);
            // The listener is tied to the activity, so Tasks removes it when the activity stops.
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // Success loads the new user's cloud document; failure falls back to
                            // loadDataFirestore(null), which reads the cache.
                            if (task.isSuccessful()) {
                                // Sign in success, load the signed-in user's progress
                                System.out.println("TestGame!!!! signInWithCredential:success");
                                user = mAuth.getCurrentUser();
                                loadDataFirestore(user);
                            } else {
                                // Sign in failed, load the progress without a user
                                System.err.println("TestGame!!!! signInWithCredential:failure" + task.getException());
                                loadDataFirestore(null);
                            }
                        }
                    });
        } else {
            loadDataFirestore(null);
        }
    }

    /**
     * Returns null until a non-empty uID exists.
     */
    private DocumentReference getDocument() {
        // The reference is built on the first call that has a non-empty uID and is reused until
        // sign-out.
        if (progressDocument == null && uID != null && !uID.isEmpty()) {
            progressDocument = firebaseFirestore
                    .collection(PROGRESS_COLLECTION)
                    .document(uID);
        }
        return progressDocument;
    }

    private DocumentReference getModeDocument(String mode) {
        // Points at users_game_progress/<uID>/mode/<MODE>; a fresh reference is built on each
        // call, and null is returned without uID or mode.
        if (uID != null && !uID.isEmpty() &&
                mode != null && !mode.isEmpty()
        ) {
            return firebaseFirestore.collection(PROGRESS_COLLECTION).document(uID).collection("mode").document(mode);
        } else return null;
    }

    private void setUID(String uID) {
        // Null or empty ids are ignored, so loadDataFirestore(null) passing "" keeps the previous
        // uID.
        if (uID != null && !uID.isEmpty()) {
            this.uID = uID;
        }
    }

    private void createStoreDataForMode(Data.Builder data, Mode mode) {
        // Keys carry the mode suffix, for example GameLevel.HEXA, Level.HEXA and GameScore.HEXA;
        // the level string comes from that mode's LevelsBuilder.
        String name = mode.name().toUpperCase();
        data.putInt("GameLevel." + name, ((SavesHandler) saves).getSavedTOTALGames(name));
        switch (mode) {
            case BLOCKS:
                data.putString("Level." + name, LevelsBuilder.getStoredLevel((SavesHandler) saves));
                break;
            case HEXA:
                data.putString("Level." + name, com.obbevel.blocks.master.hexa.levels.LevelsBuilder.getStoredLevel((SavesHandler) saves));
                break;
            case TRIGA:
                data.putString("Level." + name, com.obbevel.blocks.master.triga.levels.LevelsBuilder.getStoredLevel((SavesHandler) saves));
                break;
        }
        data.putInt("GameScore." + name, ((SavesHandler) saves).getSavedTOTALScore(name));
    }

    private Data createStoreData() {
        // Flat WorkManager input for SaveStateWorker: the global settings, then the three modes'
        // fields, then the uID.
        Data.Builder data = new Data.Builder();
        data.putInt("NumberOfHints", saves.getNumberOfHints());
        data.putString("SelectedMode", saves.getStringParam("Selected.Mode", Mode.BLOCKS.name().toUpperCase()));
        data.putInt("SubscriptionType", saves.getIntParam("SubscriptionType", 0));
        data.putBoolean("PrivacyPolicyAgreeKey", saves.getBooleanParam("PrivacyPolicyAgree", false));
        createStoreDataForMode(data, Mode.BLOCKS);
        createStoreDataForMode(data, Mode.HEXA);
        createStoreDataForMode(data, Mode.TRIGA);
        data.putString("FirebaseUID", uID);
        return data.build();
    }

    public void storeDataFirestore() {
        // Writes only with a uID, an account and a document reference; otherwise nothing is
        // stored.
        if (uID != null && signedInAccount != null && getDocument() != null) {
            try {
                // The main document holds hints, a constant true flag, the subscription flag,
                // privacy consent, the selected mode and SubscriptionType; set replaces the whole
                // document.
                Progress p = new Progress(saves.getNumberOfHints(), true, saves.getBooleanParam("subscription_issued", false), saves.getBooleanParam("PrivacyPolicyAgree", false), saves.getStringParam("Selected.Mode", Mode.BLOCKS.name().toUpperCase()), saves.getIntParam("SubscriptionType", 0));
                getDocument()
                        .set(p)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                System.out.println("TestGame! Progress stored");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception ex) {
                                System.out.println("TestGame! Progress store exception: " + ex.getMessage());
                            }
                        });
                // Each mode gets its own subdocument with total games, stored level and score; the
                // four writes run independently and failures are only logged.
                getModeDocument(Mode.BLOCKS.name().toUpperCase())
                        .set(new ModeProgress(((SavesHandler) saves).getSavedTOTALGames(Mode.BLOCKS.name().toUpperCase()), LevelsBuilder.getStoredLevel((SavesHandler) saves), ((SavesHandler) saves).getSavedTOTALScore(Mode.BLOCKS.name().toUpperCase())))
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                System.out.println("TestGame! Progress stored");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception ex) {
                                System.out.println("TestGame! Progress store exception: " + ex.getMessage());
                            }
                        });
                getModeDocument(Mode.HEXA.name().toUpperCase())
                        .set(new ModeProgress(((SavesHandler) saves).getSavedTOTALGames(Mode.HEXA.name().toUpperCase()), com.obbevel.blocks.master.hexa.levels.LevelsBuilder.getStoredLevel((SavesHandler) saves), ((SavesHandler) saves).getSavedTOTALScore(Mode.HEXA.name().toUpperCase())))
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                System.out.println("TestGame! Progress stored");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception ex) {
                                System.out.println("TestGame! Progress store exception: " + ex.getMessage());
                            }
                        });
                getModeDocument(Mode.TRIGA.name().toUpperCase())
                        .set(new ModeProgress(((SavesHandler) saves).getSavedTOTALGames(Mode.TRIGA.name().toUpperCase()), com.obbevel.blocks.master.triga.levels.LevelsBuilder.getStoredLevel((SavesHandler) saves), ((SavesHandler) saves).getSavedTOTALScore(Mode.TRIGA.name().toUpperCase())))
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                System.out.println("TestGame! Progress stored");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception ex) {
                                System.out.println("TestGame! Progress store exception: " + ex.getMessage());
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while the writes are prepared or issued hand the same data to
                // SaveStateWorker as a one-off job.
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SaveStateWorker.class).setInputData(createStoreData()).build();
                WorkManager.getInstance(this).enqueue(request);
            }
        }
    }

    private void loadOnlineDataFirestore() {
        // Starts a fresh count of the three mode loads that follow.
        modesLoaded = 0;
        getDocument().get().addOnSuccessListener(documentSnapshot -> {
            try {
                Progress p = documentSnapshot.toObject(Progress.class);
                if (p != null) {
                    // Hints take the larger value: local 3 with cloud 5 gives 5, local 7 with
                    // cloud 5 keeps 7.
                    if (saves.getNumberOfHints() <= p.getNumberOfHints()) {
                        saves.setNumberOfHints(p.getNumberOfHints());
                    }
                    // Privacy consent can only go from false to the cloud value, never be revoked
                    // by it.
                    if (!saves.getBooleanParam("PrivacyPolicyAgree", false)) {
                        saves.setBooleanParam("PrivacyPolicyAgree", p.isPrivacyPolicyAgree());
                    }
                    // Selected mode and SubscriptionType are taken from the cloud unconditionally.
                    saves.setStringParam("Selected.Mode", p.getSelectedMode());
                    saves.setIntParam("SubscriptionType", p.getSubscriptionType());
                    // The three mode loads run in parallel; the last to finish decides whether
                    // startGame runs.
                    loadOnlineModeDataFirestore(Mode.BLOCKS);
                    loadOnlineModeDataFirestore(Mode.HEXA);
                    loadOnlineModeDataFirestore(Mode.TRIGA);
                } else {
                    // A missing document, parse error or read failure falls back to the local
                    // cache.
                    loadOfflineDataFirestore();
                }
            } catch (Exception e) {
                loadOfflineDataFirestore();
            }
        }).addOnFailureListener(e -> {
            Log.v("TestGame", "Firestore loaded failure: " + e.getMessage());
            loadOfflineDataFirestore();
        });
    }

    private void loadOnlineModeDataFirestore(Mode mode) {
        String name = mode.name().toUpperCase();
        // getModeDocument is not null here because the caller already built the main document from
        // the same uID.
        getModeDocument(name).get().addOnSuccessListener(documentSnapshot -> {
            ModeProgress p = documentSnapshot.toObject(ModeProgress.class);
            if (p != null) {
                // Cloud data wins only with more games played: local HEXA 4 and cloud 6 copies
                // games, score and stored level; a tie keeps local data.
                if (((SavesHandler) saves).getSavedTOTALGames(name) < p.getGameLevel()) {
                    ((SavesHandler) saves).setSavedTOTALGames(p.getGameLevel(), name);
                    ((SavesHandler) saves).setSavedTOTALScore(p.getGameScore(), name);
                    if (p.getLevel() != null) {
                        switch (mode) {
                            case BLOCKS:
                                LevelsBuilder.storeLevel((SavesHandler) saves, p.getLevel());
                                break;
                            case HEXA:
                                com.obbevel.blocks.master.hexa.levels.LevelsBuilder.storeLevel((SavesHandler) saves, p.getLevel());
                                break;
                            case TRIGA:
                                com.obbevel.blocks.master.triga.levels.LevelsBuilder.storeLevel((SavesHandler) saves, p.getLevel());
                                break;
                        }
                        // When the updated mode is the selected one, a running game must restart
                        // to load the new level.
                        if (saves.getStringParam("Selected.Mode", " ").equals(mode.name().toUpperCase())) {
                            needGameRestart = true;
                        }
                    }
                }
            }
            // Counted on every successful read, including empty ones, so the start check sees all
            // three modes.
            modesLoaded++;
            // Starts once all modes are read, either for the first time or to apply a restart;
            // both counters are reset first.
            if (modesLoaded == Mode.values().length &&
                    (!gameAlreadyStarted || needGameRestart)
            ) {
                modesLoaded = 0;
                needGameRestart = false;
                startGame();
            }
        }).addOnFailureListener(e -> {
            loadOfflineDataFirestore();
        });
    }

    private void loadOfflineDataFirestore() {
        // Reads the whole progress collection from the device cache only, without contacting the
        // server.
        firebaseFirestore.collection(PROGRESS_COLLECTION)
                .get(Source.CACHE)
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        try {
                            // Takes the last cached document and applies the same merge rules as
                            // the online path.
                            Progress p = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1).toObject(Progress.class);
                            if (p != null) {
                                if (saves.getNumberOfHints() <= p.getNumberOfHints()) {
                                    saves.setNumberOfHints(p.getNumberOfHints());
                                }
                                if (!saves.getBooleanParam("PrivacyPolicyAgree", false)) {
                                    saves.setBooleanParam("PrivacyPolicyAgree", p.isPrivacyPolicyAgree());
                                }
                                saves.setStringParam("Selected.Mode", p.getSelectedMode());
                                saves.setIntParam("SubscriptionType", p.getSubscriptionType());
                                modesLoaded = 0;
                                // The mode subcollection is read from cache under that document's
                                // id.
                                loadOfflineModeDataFirestore(queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1).getId());
                            } else if (!gameAlreadyStarted) {
                                // With nothing usable in cache, the game starts with local data if
                                // it has not started yet.
                                startGame();
                            }
                        } catch (Exception e) {
                            if (!gameAlreadyStarted) {
                                modesLoaded = 0;
                                startGame();
                            }
                        }
                    } else if (!gameAlreadyStarted) {
                        modesLoaded = 0;
                        startGame();
                    }
                }).addOnFailureListener(e -> {
                    if (!gameAlreadyStarted) {
                        modesLoaded = 0;
                        startGame();
                    }
                });
    }

    private void loadOfflineModeDataFirestore(String id) {
        // Cached mode documents are named after the modes, so their ids serve as mode names.
        firebaseFirestore.collection(PROGRESS_COLLECTION + "/" + id + "/mode")
                .get(Source.CACHE)
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        try {
                            // Every cached document is counted; the start check compares against
                            // however many are cached, not against three.
                            for (int i = 0; i < queryDocumentSnapshots.getDocuments().size(); i++) {
                                ModeProgress p = queryDocumentSnapshots.getDocuments().get(i).toObject(ModeProgress.class);
                                String name = queryDocumentSnapshots.getDocuments().get(i).getId();
                                if (p != null) {
                                    if (((SavesHandler) saves).getSavedTOTALGames(name) < p.getGameLevel()) {
                                        ((SavesHandler) saves).setSavedTOTALGames(p.getGameLevel(), name);
                                        ((SavesHandler) saves).setSavedTOTALScore(p.getGameScore(), name);
                                        if (p.getLevel() != null) {
                                            // Level strings go to the LevelsBuilder of the
                                            // matching mode; an unknown id still merges its counts
                                            // but stores no level.
                                            switch (name) {
                                                case "BLOCKS":
                                                    LevelsBuilder.storeLevel((SavesHandler) saves, p.getLevel());
                                                    break;
                                                case "HEXA":
                                                    com.obbevel.blocks.master.hexa.levels.LevelsBuilder.storeLevel((SavesHandler) saves, p.getLevel());
                                                    break;
                                                case "TRIGA":
                                                    com.obbevel.blocks.master.triga.levels.LevelsBuilder.storeLevel((SavesHandler) saves, p.getLevel());
                                                    break;
                                            }
                                            if (saves.getStringParam("Selected.Mode", " ").equals(name)) {
                                                needGameRestart = true;
                                            }
                                        }
                                    }
                                }
                                modesLoaded++;
                            }
                            // Same start rule as the online path: first start, or a restart
                            // because the selected mode changed.
                            if (modesLoaded == queryDocumentSnapshots.getDocuments().size() &&
                                    (!gameAlreadyStarted || needGameRestart)
                            ) {
                                modesLoaded = 0;
                                needGameRestart = false;
                                startGame();
                            }
                        } catch (Exception e) {
                            if (!gameAlreadyStarted) {
                                modesLoaded = 0;
                                startGame();
                            }
                        }
                    } else if (!gameAlreadyStarted) {
                        modesLoaded = 0;
                        startGame();
                    }
                }).addOnFailureListener(e -> {
                    if (!gameAlreadyStarted) {
                        modesLoaded = 0;
                        startGame();
                    }
                });
    }

    private void loadDataFirestore(FirebaseUser user) {
        // A null user passes an empty id, which setUID ignores.
        setUID(user != null ? user.getUid() : "");
        if (firebaseFirestore == null) {
            firebaseFirestore = FirebaseFirestore.getInstance();
        }
        // The online path needs both a user and a document; everything else reads the local cache.
        if (user != null && getDocument() != null) {
            loadOnlineDataFirestore();
        } else {
            loadOfflineDataFirestore();
        }
    }

    @Override
    public boolean isPopupWithStatisticsSupported() {
        return true;
    }

    @Override
    public boolean isRecordPushSupported() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10013 with RESULT_OK retries silent sign-in while either login is missing.
        if (requestCode == 10013) {
            if (resultCode == Activity.RESULT_OK) {
                if (signedInAccount == null || user == null) {
                    signInSilently();
                }
            }
        } else if (requestCode == 10012) {
            // Request code 10012 is the interactive sign-in started by startSignInIntent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            System.out.println("TestGame!!!! google sign in result: " + result.getStatus());
            // Success re-enables automatic sign-in, then loads for the existing Firebase user or
            // trades the auth code for one, or reads the cache without a code.
            if (result.isSuccess()) {
                // user has signed in - allow automatic sign in again
                saves.setBooleanParam("SignInWasCancelled", false);
                // Signed in successfully
                GoogleSignInAccount account = result.getSignInAccount();
                setViewFroPopups(account);
                signedInAccount = account;
                System.out.println("TestGame!!!! signed in: success " + account.getEmail());
                System.out.println("TestGame!!!! server auth code received: " + (account.getServerAuthCode() != null));
                System.out.println("TestGame!!!! server token id received: " + (account.getIdToken() != null));
                if (user != null) {
                    loadDataFirestore(user);
                } else {
                    if (account.getServerAuthCode() != null && !account.getServerAuthCode().isEmpty()) {
                        firebaseAuthWithGoogle(account.getServerAuthCode());
                    } else {
                        loadOfflineDataFirestore();
                    }
                }
            } else {
                // A cancelled sign-in stops further automatic attempts; every failure still loads
                // progress from the cache.
                if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    saves.setBooleanParam("SignInWasCancelled", true);
                }
                if (result.getStatus().getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                    System.err.println("TestGame!!!! signed in: error  sign_in_required ");
                }
                loadDataFirestore(null);
                System.err.println("TestGame!!!!+signed in: error " + result.getStatus().getStatusMessage());
            }
        }
    }

    public void updateHintsButton() {
        // Does nothing until updateHeader has created hintCount; afterwards it shows the saved
        // hint count and re-attaches the hint button handler.
        if (hintCount != null && saves != null) {
            hintCount.setText(String.valueOf(saves.getNumberOfHints()));
            updateVideoButton();
        }

    }

}
