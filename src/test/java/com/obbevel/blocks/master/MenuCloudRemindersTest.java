/*
 * Drives the menu, settings, cloud progress, sign-in and reminders through MainActivity, using a
 * MainActivityTest instance as host for launching, dragging and board checks. Before each test
 * freshProcess runs the startup providers, swaps in a new WorkManager, initialises Firebase and
 * clears the cloud; emptyCloud signs out and deletes the local "firestore" directory before and
 * after each test. Cloud documents are read both through Firestore and as JSON files under the
 * app's files directory. Results are read from Robolectric shadows: started intents and results,
 * alert dialogs, logs, notifications, alarms, services and WorkManager state. await polls for work
 * that finishes on other threads.
 */
package com.obbevel.blocks.master;

import static com.obbevel.blocks.master.MainActivityTest.frame;
import static com.obbevel.blocks.master.MainActivityTest.saves;
import static com.obbevel.blocks.master.MainActivityTest.savedLevel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.obbevel.blocks.master.util.ModeProgress;
import com.obbevel.blocks.master.util.Progress;
import com.obbevel.blocks.notifications.NotificationWorker;
import com.obbevel.blocks.notifications.RecordPush;
import com.obbevel.common.sound.SoundManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * JOBS #12-18: the menu, settings, cloud progress, offline start, sign-in and the reminders,
 * through MainActivity as MainActivityTest launches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuCloudRemindersTest {
    /**
     * The unique work name under which the daily reminder is enqueued, looked up and cancelled.
     */
    private static final String REMINDER = "blocksmaster_notification";

    private final MainActivityTest host = new MainActivityTest();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Statics outlive a Robolectric test: WorkManager (started once by the startup provider),
     * Firebase and its stand-ins keep the first test's application. Each test gets a WorkManager
     * of its own, as a new process would, and an empty cloud.
     */
    @Before
    public void freshProcess() {
        // The providers run first, and the WorkManager set below then replaces the one they
        // started, for this test only.
        host.startProviders();
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        FirebaseApp.initializeApp(app);
        emptyCloud();
    }

    @After
    public void emptyCloud() {
        FirebaseAuth.getInstance().signOut();
        // Removes every stored cloud document, so the next test starts with none.
        delete(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore"));
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first because a non-empty directory cannot be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }

    private ImageView menuButton() throws Exception {
        // The header's menu button is a private field of MainActivity, read by reflection.
        Field f = MainActivity.class.getDeclaredField("menu");
        f.setAccessible(true);
        return (ImageView) f.get(host.activity);
    }

    /** Taps the header's menu button: it stays disabled while the menu shows. */
    private Dialog openMenu() throws Exception {
        menuButton().performClick();
        frame();
        assertFalse(menuButton().isClickable());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a menu entry: the menu closes and its button works again. */
    private void tap(Dialog menu, int id) throws Exception {
        menu.findViewById(id).performClick();
        frame();
        // Every entry, whatever it does, must close the menu and make its button clickable again.
        assertFalse(menu.isShowing());
        assertTrue(menuButton().isClickable());
    }

    private String latestAlertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private Intent nextStarted() {
        Intent i = shadowOf(host.activity).getNextStartedActivity();
        // A chooser is unwrapped to the intent it carries, so share is checked on the inner
        // intent.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    private String lastHelperLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PremiumHelper");
        // The newest entry logged under the "PremiumHelper" tag; an empty log list makes this
        // throw.
        return logs.get(logs.size() - 1).msg;
    }

    /** Menu, sign in, and the sign-in screen answers with the local player's account. */
    private void signIn() throws Exception {
        tap(openMenu(), R.id.sign_in_button);
        ShadowActivity.IntentForResult screen = shadowOf(host.activity).getNextStartedActivityForResult();
        // The sign-in screen is started for result with request code 10012; its own intent is
        // handed back as the result data.
        assertEquals(10012, screen.requestCode);
        shadowOf(host.activity).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        frame();
    }

    private static DocumentReference cloud(String uid) {
        // Each player's Progress lives at users_game_progress/<uid>, with a "mode" subcollection
        // holding one ModeProgress per mode.
        return FirebaseFirestore.getInstance().collection("users_game_progress").document(uid);
    }

    private static <T> T read(DocumentReference doc, Class<T> type) {
        return doc.get().getResult().toObject(type);
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The stored text of the player's progress documents. */
    private static List<String> cloudFiles() throws Exception {
        // The main document is <uid>.json and each mode's is <uid>/mode/<MODE>.json; the list puts
        // the main one first, then modes in Mode.values() order, so two lists compare file by
        // file.
        File dir = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(),
                "firestore/users_game_progress");
        List<String> texts = new ArrayList<>();
        texts.add(new String(Files.readAllBytes(new File(dir, uid() + ".json").toPath())));
        for (Mode m : Mode.values()) {
            texts.add(new String(Files.readAllBytes(new File(dir, uid() + "/mode/" + m.name() + ".json").toPath())));
        }
        return texts;
    }

    /** Waits up to 5 s for work on other threads. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 200 tries of 25 ms, about 5 s, with a frame each time so main-looper callbacks
        // also run; the last check fails the test if still not done.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            frame();
        }
        assertTrue(done.call());
    }

    private WorkInfo.State state(UUID id) throws Exception {
        // get() blocks until WorkManager answers the query.
        return WorkManager.getInstance(app).getWorkInfoById(id).get().getState();
    }

    private WorkInfo enqueuedReminder() throws Exception {
        // Only an ENQUEUED entry counts; cancelled or finished ones are skipped and null means
        // none is waiting.
        for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosForUniqueWork(REMINDER).get()) {
            if (w.getState() == WorkInfo.State.ENQUEUED) return w;
        }
        return null;
    }

    /** The reminder notification, and the activity its tap opens. */
    private ComponentName reminderOpens() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted under the hash code of "blocksmaster" as its notification id.
        int id = "blocksmaster".hashCode();
        await(() -> shadowOf(nm).getNotification(id) != null);
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals(app.getString(R.string.pushtitle), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The component of the intent saved in the notification's tap action is the screen the tap
        // opens.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent();
    }

    @Test
    public void menuEntriesDoTheirActionsAndClosingReenablesTheButton() throws Exception {
        savedLevel(1);
        host.launch();
        // Figure 1 placed at (1, 1) covers (2, 2), so the play entry is seen to restart the level
        // when (2, 2) is free again.
        host.dragTo(1, 1, 1);
        assertFalse(host.free(2, 2));
        tap(openMenu(), R.id.menu_play);
        assertTrue(host.free(2, 2));

        tap(openMenu(), R.id.menu_settings);
        assertEquals(app.getString(R.string.settings), latestAlertTitle());
        tap(openMenu(), R.id.menu_help);
        assertEquals(app.getString(R.string.help), latestAlertTitle());

        Dialog menu = openMenu();
        // With no account signed in, the personalised-ads and sign-out entries are hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_personalized_ads).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sign_out_button).getVisibility());
        tap(menu, R.id.menu_about_noads);
        // The no-ads and rate entries are checked by the last line they log.
        assertEquals("Premium offering from Settings", lastHelperLog());
        tap(openMenu(), R.id.menu_rate);
        assertEquals("Rate dialog", lastHelperLog());

        tap(openMenu(), R.id.menu_contact_u);
        // Contact opens a mailto intent to the support address string; share's text ends with the
        // package name.
        assertEquals("mailto:" + app.getString(R.string.ph_support_email), nextStarted().getDataString());
        tap(openMenu(), R.id.menu_share);
        assertTrue(nextStarted().getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
        tap(openMenu(), R.id.menu_privacy);
        assertEquals(app.getString(R.string.ph_privacy_policy_url), nextStarted().getDataString());
        tap(openMenu(), R.id.menu_tos);
        assertEquals(app.getString(R.string.ph_terms_url), nextStarted().getDataString());
        tap(openMenu(), R.id.menu_delete_data);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        tap(openMenu(), R.id.sign_in_button);
        // Sign-in from the menu asks for the same 10012 result as the start-up sign-in.
        assertEquals(10012, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);

        tap(openMenu(), R.id.exit);
        // Exit must not finish the activity.
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void settingsSwitchesTakeEffectAndSurviveARestart() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded; the last one created is the one whose playback is
        // checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The permission is granted before launch, so start-up enqueues the reminder.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        savedLevel(1);
        host.launch();
        assertNotNull(enqueuedReminder());

        tap(openMenu(), R.id.menu_settings);
        ViewGroup list = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        boolean[] wanted = {true, true, false, false}; // sound, music, vibration, reminder
        for (int i = 0; i < wanted.length; i++) {
            ((Switch) list.getChildAt(i)).setChecked(wanted[i]);
        }
        assertTrue(players.get(players.size() - 1).isPlaying());
        host.controller.pause();
        // Pausing the activity stops the player and resuming starts it again.
        assertFalse(players.get(players.size() - 1).isPlaying());
        host.controller.resume();
        assertTrue(players.get(players.size() - 1).isPlaying());
        // Level 2 fails when the square goes top left: placing sounds and failing buzzes.
        host.dragTo(1, 0, 0);
        Field f = SoundManager.class.getDeclaredField("pool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(SoundManager.getInstance());
        // Waits until the placing sound has played on the SoundManager's pool, read through its
        // private field.
        await(() -> shadowOf(pool).wasResourcePlayed(R.raw.placed));
        Thread.sleep(100);
        // The short sleep gives the failure time to buzz; with vibration off the vibrator must
        // have run for 0 ms.
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        host.restart();
        assertTrue(players.get(players.size() - 1).isPlaying());
        // With the reminder switched off, the restart leaves no reminder enqueued and the
        // pushstopped flag is set.
        assertNull(enqueuedReminder());
        assertTrue(saves().getBooleanParam("pushstopped", false));
        tap(openMenu(), R.id.menu_settings);
        list = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < wanted.length; i++) {
            // Each switch must come back after the restart as it was set.
            assertEquals(wanted[i], ((Switch) list.getChildAt(i)).isChecked());
        }
    }

    @Test
    public void stopStoresProgressThatTheNextStartMergesAndTheWorkerStoresTheSame() throws Exception {
        savedLevel(3);
        host.launch();
        signIn();
        // Local changes made after sign-in: five hints and HEXA level 2.
        saves().setNumberOfHints(5);
        saves().setSavedTOTALGames(2, "HEXA");
        // Stopping the activity writes the progress and every mode's level to the signed-in
        // player's documents.
        host.controller.pause().stop();
        assertEquals(5, read(cloud(uid()), Progress.class).getNumberOfHints());
        assertEquals(3, read(cloud(uid()).collection("mode").document("BLOCKS"), ModeProgress.class).getGameLevel());
        assertEquals(2, read(cloud(uid()).collection("mode").document("HEXA"), ModeProgress.class).getGameLevel());

        // A write that throws (a saved flag of the wrong type) hands the same state to
        // SaveStateWorker as Data.
        List<String> stored = cloudFiles();
        delete(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore"));
        SharedPreferences prefs = app.getSharedPreferences("blocksmaster", Context.MODE_PRIVATE);
        // A String under a key the game reads as a flag makes the direct write throw, per the
        // comment above.
        prefs.edit().putString("subscription_issued", "yes").commit();
        host.controller.restart().resume().pause().stop();
        // Exactly one SaveStateWorker, tagged with its class name, must have been enqueued by the
        // second stop.
        List<WorkInfo> workers = WorkManager.getInstance(app).getWorkInfosByTag(SaveStateWorker.class.getName()).get();
        assertEquals(1, workers.size());
        UUID save = workers.get(0).getId();
        await(() -> state(save).isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, state(save));
        assertEquals(stored, cloudFiles());
        // The flag is removed so the next start reads it normally.
        prefs.edit().remove("subscription_issued").commit();

        // Meanwhile another device went further in HEXA, used hints and chose TRIGA.
        cloud(uid()).set(new Progress(1, true, false, false, "TRIGA", 1));
        cloud(uid()).collection("mode").document("HEXA").set(new ModeProgress(4, null, 40));
        cloud(uid()).collection("mode").document("BLOCKS").set(new ModeProgress(1, null, 10));
        // The old activity is destroyed before a new one is launched.
        host.controller.destroy();
        host.launch();
        // The launch takes the cloud's mode and its higher HEXA level and score, while BLOCKS
        // keeps the local 3 and hints the local 5.
        assertEquals(Mode.TRIGA, host.mode().getMode());
        assertEquals(4, saves().getSavedTOTALGames("HEXA"));
        assertEquals(40, saves().getSavedTOTALScore("HEXA"));
        assertEquals(3, saves().getSavedTOTALGames("BLOCKS"));
        assertEquals(5, saves().getNumberOfHints());
    }

    @Test
    public void offlineStartUsesTheCachedProgress() throws Exception {
        cloud("earlier-player").set(new Progress(4, true, false, false, "HEXA", 2));
        cloud("earlier-player").collection("mode").document("HEXA").set(new ModeProgress(3, null, 30));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the launch must start from progress already stored on the device.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch();
        // The earlier player's documents decide the start: HEXA, saved level 3 shown as "4", and
        // four hints.
        assertEquals(Mode.HEXA, host.mode().getMode());
        assertEquals("4", host.mode().getLevel().getUIName());
        assertEquals(4, saves().getNumberOfHints());
    }

    @Test
    public void signInCancelledThenSignedInThenSignedOut() throws Exception {
        savedLevel(1);
        host.launch();
        // launch() cancelled the start-up sign-in, which the game records and which does not stop
        // level 2 from loading.
        assertTrue(saves().getBooleanParam("SignInWasCancelled", false));
        assertEquals("2", host.mode().getLevel().getUIName());

        signIn();
        assertFalse(saves().getBooleanParam("SignInWasCancelled", true));
        String uid = uid();
        // A change made while signed in, expected in the cloud after signing out.
        saves().setSavedTOTALGames(2, "BLOCKS");
        Dialog menu = openMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.sign_in_button).getVisibility());
        // Signing out writes the progress first, then clears the Firebase user and marks sign-in
        // as cancelled.
        menu.findViewById(R.id.sign_out_button).performClick();
        frame();
        assertEquals(2, read(cloud(uid).collection("mode").document("BLOCKS"), ModeProgress.class).getGameLevel());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(saves().getBooleanParam("SignInWasCancelled", false));
        // The still open menu swaps its buttons back to sign in.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sign_out_button).getVisibility());

        // Another player signs in on this device: the progress goes to that player's documents.
        int hints = read(cloud(uid), Progress.class).getNumberOfHints();
        // A different player id in the sign-in preferences is expected to give a different uid on
        // the next sign-in.
        app.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit().putString("player_id", "another-player").commit();
        menu.dismiss();
        frame();
        signIn();
        assertFalse(uid.equals(uid()));
        saves().setNumberOfHints(hints + 4);
        // Stopping writes the new hint count to the second player's document, and the first
        // player's keeps its old value.
        host.controller.pause().stop();
        assertEquals(hints + 4, read(cloud(uid()), Progress.class).getNumberOfHints());
        assertEquals(hints, read(cloud(uid), Progress.class).getNumberOfHints());
    }

    /** Google sign-in for an account that has not granted the game's scopes. */
    @Implements(GoogleSignIn.class)
    public static class ShadowNoScopes {
        @Implementation
        protected static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
            // Always false, so every account is treated as lacking the requested scopes.
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowNoScopes.class, instrumentedPackages = "com.google.android.gms.auth.api.signin")
    public void signedInAccountWithoutTheScopesIsAskedAgainAndTheGameStarts() throws Exception {
        savedLevel(1);
        host.launch();
        signIn();
        // At the restart the scope check fails, the sign-in screen opens again and launch()
        // cancels it.
        host.restart();
        // The sign-in screen opened and was cancelled; the game started all the same.
        assertTrue(saves().getBooleanParam("SignInWasCancelled", false));
        assertEquals("2", host.mode().getLevel().getUIName());
    }

    @Test
    public void reminderDeniedCancelsAllWorkGrantedSchedulesTheDailyReminderThatOpensTheGame() throws Exception {
        WorkManager wm = WorkManager.getInstance(app);
        PeriodicWorkRequest old = new PeriodicWorkRequest.Builder(NotificationWorker.class, 24, TimeUnit.HOURS).build();
        // An older reminder enqueued before launch with KEEP, so it must be the denial that
        // cancels it.
        wm.enqueueUniquePeriodicWork(REMINDER, ExistingPeriodicWorkPolicy.KEEP, old);
        host.launch();
        ShadowActivity.PermissionsRequest ask = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, ask.requestedPermissions[0]);
        // The permission request is answered as denied, straight through the activity's callback.
        host.activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(WorkInfo.State.CANCELLED, state(old.getId()));
        assertTrue(saves().getBooleanParam("pushstopped", false));

        // Later the player allows notifications in the system settings and starts again.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission granted the restart enqueues a new reminder and clears pushstopped.
        host.restart();
        WorkInfo reminder = enqueuedReminder();
        assertNotNull(reminder);
        assertFalse(saves().getBooleanParam("pushstopped", true));

        // A day passes: the scheduler starts the work.
        WorkManagerImpl impl = WorkManagerImpl.getInstance(app);
        WorkSpecDao specs = impl.getWorkDatabase().workSpecDao();
        String id = reminder.getId().toString();
        // The period start is moved back a day so that the period has elapsed when startWork runs
        // the work.
        specs.setPeriodStartTime(id, specs.getWorkSpec(id).periodStartTime - TimeUnit.HOURS.toMillis(24));
        impl.startWork(id);
        assertEquals(MainActivity.class.getName(), reminderOpens().getClassName());
    }

    @Test
    public void recordPushAlarmPostsTheReminderBootStopsItAndAStartStopsRecordPush() throws Exception {
        // RecordPush is started with the game name and the activity class to open.
        Intent push = new Intent(app, RecordPush.class).putExtra("gamename", "blocksmaster")
                .putExtra("classname", MainActivity.class.getName());
        Robolectric.buildService(RecordPush.class, push).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm it sets fires more than 23 hours from now.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + TimeUnit.HOURS.toMillis(23));

        shadowOf(alarms).fireAlarm(alarm);
        frame();
        // Firing the alarm starts NotificationService, which is then built and given the same
        // intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.obbevel.blocks.notifications.NotificationService", service.getComponent().getClassName());
        Robolectric.buildService(com.obbevel.blocks.notifications.NotificationService.class, service)
                .create().startCommand(0, 1);
        // Idling every looper lets the service finish on its own thread and post the notification.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle(); // the service's own thread
        }
        assertEquals(MainActivity.class.getName(), reminderOpens().getClassName());

        // A boot broadcast sets the pushstopped flag.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        frame();
        assertTrue(saves().getBooleanParam("pushstopped", false));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecordPush.class);
        // RecordPush is reported as running, so the launch below is expected to stop it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        host.launch();
        assertEquals(RecordPush.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
