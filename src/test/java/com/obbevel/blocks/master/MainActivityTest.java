/*
 * Drives MainActivity under Robolectric on a fixed 360x640dp screen, as a player launches,
 * touches, pauses and restarts it. Tests write progress through SavesHandler first, then launch(),
 * which builds the activity from a launcher intent, runs the main looper and cancels any sign-in
 * request. Touches go through dispatchTouchEvent on the tray slots or the field, and results are
 * read from the activity's private gameMode field by reflection. The main looper only advances
 * when frame() or wait() is called, so posted UI work and delayed level changes happen only there.
 * MenuCloudRemindersTest reuses the launch, drag and save helpers.
 */
package com.obbevel.blocks.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import org.robolectric.RuntimeEnvironment;

import com.obbevel.blocks.master.blocks.levels.Level;
import com.obbevel.blocks.master.blocks.levels.LevelsBuilder;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.util.Point;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * JOBS #1-5, 7, 20, 21, 23 through MainActivity as it is launched, touched, paused and restarted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    /**
     * Set by launch() and replaced by each restart().
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startProviders() {
        // The androidx startup initializers must run before any activity is built; the authority
        // is the application id followed by ".androidx-startup".
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.obbevel.blocks.master.androidx-startup");
    }

    /** Launches as the launcher does; the sign-in screen, if it opens, is cancelled. */
    void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Lets posted start-up work run so that a sign-in request, if any, has been started before
        // it is looked up.
        frame();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        if (signIn != null) {
            // Answering the request as cancelled lets the game go on with no account.
            shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        }
        frame();
    }

    void restart() {
        // The old activity is fully torn down, so the new one can only find what was saved to
        // storage.
        controller.pause().stop().destroy();
        launch();
    }

    /**
     * A fresh handler on the same "blocksmaster" store each time, so values written before
     * launch() are read back by the game.
     */
    static SavesHandler saves() {
        return new SavesHandler(RuntimeEnvironment.getApplication(), "blocksmaster");
    }

    /** A returning player on the given BLOCKS level number (0-based). */
    static void savedLevel(int number) {
        saves().setBonusOpen3(true);
        // The count is 0-based while the screen name is 1-based: savedLevel(1) opens level "2".
        saves().setSavedTOTALGames(number, "BLOCKS");
    }

    static void frame() {
        // Runs every main-looper task due within the next 50 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    MastersMode mode() throws Exception {
        // gameMode is private, so it is read by reflection on every call and always reflects the
        // current activity.
        Field f = MainActivity.class.getDeclaredField("gameMode");
        f.setAccessible(true);
        return (MastersMode) f.get(activity);
    }

    View slot(int i) {
        // Slot i is the i-th child of the tray layout.
        return ((ViewGroup) activity.findViewById(R.id.figuresLayout)).getChildAt(i);
    }

    static boolean touch(View v, int action, float x, float y) {
        // Down time and meta state are 0; x and y are relative to the view the event is sent to.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        return v.dispatchTouchEvent(e);
    }

    /** Presses tray figure i and moves it a little: the drag view shows. */
    View pick(int i) {
        View v = slot(i);
        // The press alone does not show the drag view; the following move does, and a frame after
        // each lets the game's handlers run.
        touch(v, MotionEvent.ACTION_DOWN, 0, 0);
        frame();
        touch(v, MotionEvent.ACTION_MOVE, 0, 0);
        frame();
        return v;
    }

    /**
     * Drags tray figure i so that its top-left cell lands on (top, left) and drops it. The finger
     * position is found from the first preview the figure gets, from the bottom right, moved by
     * whole cells (there the finger maps to cells by plain division).
     */
    void dragTo(int i, int top, int left) throws Exception {
        View v = pick(i);
        // The cell size in pixels is the layout width of board cell (0, 0).
        float cell = mode().getBoard().get(0, 0).getLayoutParams().width;
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        float[] at = null;
        // Sweeps the finger from the slot's top upwards and from the screen's right edge leftwards
        // in half-cell steps until the game reports preview cells.
        for (float y = 0; at == null && y > -h; y -= cell / 2) {
            for (float x = w; at == null && x > -w; x -= cell / 2) {
                touch(v, MotionEvent.ACTION_MOVE, x, y);
                int r = Integer.MAX_VALUE, c = Integer.MAX_VALUE;
                // The preview's top-left cell is the smallest row and column among its points.
                for (Point p : mode().getFigures()) {
                    r = Math.min(r, p.getRow());
                    c = Math.min(c, p.getCol());
                }
                // With no preview both stay at MAX_VALUE; otherwise the finger is moved by whole
                // cells from the preview to the target, e.g. preview at (1, 2), target (0, 0),
                // cell 60 gives x - 120 and y - 60.
                if (r != Integer.MAX_VALUE) {
                    at = new float[]{x + (left - c) * cell, y + (top - r) * cell};
                }
            }
        }
        // A move then a lift at the computed point drops the figure there.
        touch(v, MotionEvent.ACTION_MOVE, at[0], at[1]);
        touch(v, MotionEvent.ACTION_UP, at[0], at[1]);
        frame();
    }

    /** The level's board and tray figures in the save format, without its hints. */
    private String shape() throws Exception {
        Level level = (Level) mode().getLevel();
        // A new Level over the same board types and tray figures, with no hints, so the text
        // leaves hints out of the comparison.
        return LevelsBuilder.levelToString(new Level(level.getTypes(), level.getFigures(), null));
    }

    boolean free(int row, int col) throws Exception {
        // A board position still holding a CellElem is free; any other view there means a figure
        // covers it.
        return mode().getBoard().get(row, col) instanceof CellElem;
    }

    boolean screenText(String text) {
        // Only direct children of the main layout are searched, and the text must match exactly.
        ViewGroup main = activity.findViewById(R.id.main);
        for (int i = 0; i < main.getChildCount(); i++) {
            View v = main.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        }
        return false;
    }

    /** The tutorial's hand is the only image placed straight on the main layout. */
    private boolean handShown() {
        ViewGroup main = activity.findViewById(R.id.main);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof ImageView) return true;
        }
        return false;
    }

    @Test
    public void firstStartShowsLevelOneWithWelcomeAndClosingItStartsTheTutorial() throws Exception {
        // With nothing saved, the game starts in BLOCKS on level "1": a 3x3 board with two tray
        // figures and the welcome dialog.
        launch();
        assertEquals(Mode.BLOCKS, mode().getMode());
        assertEquals("1", mode().getLevel().getUIName());
        assertEquals(3, mode().getBoard().getRows());
        assertEquals(3, mode().getBoard().getCols());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.figuresLayout)).getChildCount());
        assertTrue(mode().getScoreLayout().getChildCount() > 0);
        assertNotNull(activity.getShowVideoButton());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals(activity.getString(R.string.welcome),
                ((TextView) welcome.findViewById(R.id.error_title)).getText().toString());
        assertFalse(handShown());

        // The tutorial hand only appears after the welcome dialog is closed.
        welcome.findViewById(R.id.error_close).performClick();
        frame();
        assertFalse(welcome.isShowing());
        assertTrue(handShown());
    }

    @Test
    public void tutorialFiguresFillLevelOneInTurnThenLevelTwoComesUp() throws Exception {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.error_close).performClick();
        frame();
        // The tutorial takes figure 0 first: figure 1 cannot be picked up yet.
        pick(1);
        assertNull(mode().getDragFigure());
        // Lifts the finger so the refused press does not leave a touch open.
        touch(slot(1), MotionEvent.ACTION_UP, 0, 0);

        dragTo(0, 0, 0);
        // Figure 0 is expected to cover (0,0), (1,0), (2,0) and (2,1), leaving (0,1) free.
        assertFalse(free(0, 0) || free(1, 0) || free(2, 0) || free(2, 1));
        assertEquals(View.INVISIBLE, slot(0).getVisibility());
        assertTrue(free(0, 1));

        // Over figure 0's cells, figure 1 finds no room and goes back to the tray.
        dragTo(1, 0, 0);
        assertEquals(View.VISIBLE, slot(1).getVisibility());
        // Figure 1's cells (0,1) and (0,2) are still free after the refused drop.
        assertTrue(free(0, 1) && free(0, 2));
        assertNull(mode().getDragFigure());

        dragTo(1, 0, 1);
        // The done text is trimmed before comparing, as it is shown on screen.
        assertTrue(screenText(activity.getString(R.string.level_done, "1").trim()));
        // 1600 ms of virtual time lets the level change run; the saved BLOCKS count becomes 1 and
        // the tray fills again.
        wait(1600);
        assertEquals("2", mode().getLevel().getUIName());
        assertEquals(1, saves().getSavedTOTALGames("BLOCKS"));
        assertEquals(View.VISIBLE, slot(0).getVisibility());
        assertTrue(free(0, 0));
    }

    @Test
    public void noRoomLeftFailsAndUndoesTheMoveAndAPlacedFigureLiftsBack() throws Exception {
        savedLevel(1);
        launch();
        assertEquals("2", mode().getLevel().getUIName());
        // Level 2: the square in the top-left corner leaves no room for the long figure.
        dragTo(1, 0, 0);
        assertFalse(free(0, 0));
        assertTrue(screenText(activity.getString(R.string.level_failure)));
        // After 1100 ms the move is undone and the figure is back in the tray.
        wait(1100);
        assertTrue(free(0, 0) && free(1, 1));
        assertEquals(View.VISIBLE, slot(1).getVisibility());

        dragTo(1, 1, 1);
        assertFalse(free(2, 2));
        assertEquals(View.INVISIBLE, slot(1).getVisibility());
        RelativeLayout field = mode().getFieldLayout();
        View cell = mode().getBoard().get(2, 2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell.getLayoutParams();
        // The tap point is the centre of board cell (2, 2) in the field's coordinates: padding
        // plus margin plus half the cell size.
        float x = field.getPaddingLeft() + lp.leftMargin + lp.width / 2f;
        float y = field.getPaddingTop() + lp.topMargin + lp.height / 2f;
        touch(field, MotionEvent.ACTION_DOWN, x, y);
        frame();
        // Touching a placed figure's cell lifts the whole figure back to its slot while the level
        // stays the same.
        assertTrue(free(1, 1) && free(2, 2));
        assertEquals(View.VISIBLE, slot(1).getVisibility());
        assertEquals("2", mode().getLevel().getUIName());
    }

    @Test
    public void pauseDuringADragReturnsTheFigure() throws Exception {
        savedLevel(1);
        launch();
        View figure = pick(0);
        assertNotNull(mode().getDragFigure());
        assertEquals(View.INVISIBLE, figure.getVisibility());
        View drag = mode().getDragFigure();

        // Pausing removes the drag view from its parent and shows the tray figure again.
        controller.pause();
        assertNull(mode().getDragFigure());
        assertNull(drag.getParent());
        assertEquals(View.VISIBLE, figure.getVisibility());

        // A drag that the system cancels ends as a lift does.
        controller.resume();
        pick(0);
        touch(figure, MotionEvent.ACTION_CANCEL, 0, 0);
        assertNull(mode().getDragFigure());
        assertEquals(View.VISIBLE, figure.getVisibility());
    }

    @Test
    public void restartMidLevelBringsTheSameLevelBackWithItsHints() throws Exception {
        savedLevel(3);
        launch();
        dragTo(0, 1, 0);
        assertFalse(free(1, 0));
        // Taken after figure 0 is placed, yet it must equal the text after restart while (1,0) is
        // free again, so placed figures are not part of the saved level.
        String before = shape();
        int hints = mode().getLevel().getHints().size();

        restart();
        // A returning player gets no welcome dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("4", mode().getLevel().getUIName());
        // Same board and tray figures; the hints are taken from a regenerated level.
        assertEquals(before, shape());
        assertEquals(hints, mode().getLevel().getHints().size());
        assertTrue(free(1, 0));
    }

    @Test
    public void savedModelessCountMovesToBlocksOnce() throws Exception {
        // A count saved without a mode is moved to BLOCKS and cleared on the first launch.
        saves().setSavedTOTALGames(3);
        launch();
        assertEquals(3, saves().getSavedTOTALGames("BLOCKS"));
        assertEquals(0, saves().getSavedTOTALGames());
        assertEquals("4", mode().getLevel().getUIName());

        // The second launch finds the modeless count at 0 and keeps BLOCKS at 3.
        restart();
        assertEquals(3, saves().getSavedTOTALGames("BLOCKS"));
        assertEquals("4", mode().getLevel().getUIName());
    }
}
