/*
 * Launches the app under Robolectric on a 360x640dp xhdpi screen and records what it shows. The
 * provider is set up before the activity is built, so its initializers have already run when
 * MainActivity is created. The loop alternates idling the main looper in 100 ms steps with
 * answering any pending activity-for-result request, until the tray view exists or 100 rounds (10
 * s of simulated time) pass. The decor view is then drawn into a PNG, and the activity's private
 * game mode, read by reflection, supplies the printed level, board size and figure cells.
 */
package com.obbevel.blocks.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;
import org.robolectric.RuntimeEnvironment;

import com.obbevel.blocks.master.blocks.figures.Figure;
import com.obbevel.common.util.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (README): does the host's part only. It starts androidx.startup's provider, launches
 * MainActivity with the launcher intent, answers the sign-in screen with a cancel (there is no
 * Google account here), runs the main looper until the board shows, writes target/screen.png and
 * prints what is on screen. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.obbevel.blocks.master.androidx-startup");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup tray = null;
        for (int i = 0; i < 100 && tray == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Taking the next started request consumes it, so each sign-in request is answered
            // once; the null data makes the sign-in result read as cancelled.
            ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
            if (signIn != null) {
                shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
            }
            // The lookup stays null until the tray's layout is in place, which ends the loop;
            // after 100 empty rounds tray is still null and the tray line at the end throws.
            tray = activity.findViewById(R.id.figuresLayout);
        }
        // Lets work posted after the tray appeared run before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View screen = activity.getWindow().getDecorView();
        // At xhdpi (density 2) a 360x640dp screen gives a 720x1280 px bitmap; a zero size makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Field f = MainActivity.class.getDeclaredField("gameMode");
        f.setAccessible(true);
        // Throws ClassCastException if the field holds a mode of another type.
        MastersMode mode = (MastersMode) f.get(activity);
        StringBuilder figures = new StringBuilder();
        for (Object figure : mode.getFiguresSet()) {
            figures.append(" [");
            // Each figure prints as its bracketed cells, e.g. " [(0,0)(0,1)]".
            for (Point p : ((Figure) figure).getPoints()) {
                figures.append('(').append(p.getRow()).append(',').append(p.getCol()).append(')');
            }
            figures.append(']');
        }
        System.out.println("mode: " + mode.getMode());
        System.out.println("level: " + mode.getLevel().getUIName());
        System.out.println("board: " + mode.getBoard().getRows() + " x " + mode.getBoard().getCols());
        System.out.println("tray: " + tray.getChildCount() + " figures:" + figures);
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
