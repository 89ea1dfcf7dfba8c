package com.obbevel.blocks.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevel.blocks.master.blocks.figures.Figure;
import com.obbevel.common.util.Point;
import com.telriro.premiumhelper.PremiumHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * JOBS #6, 8-11, 19, 22: hints, mode switching, the HEXA and TRIGA boards, the mode popup, back
 * and the inactivity hint, through MainActivity as MainActivityTest launches and touches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HintModeBackTest {
    private final MainActivityTest app = new MainActivityTest();

    @Before
    public void startProviders() {
        app.startProviders();
    }

    @After
    public void unpaid() throws Exception {
        paid(false);
    }

    /** Billing as a purchaser sees it: the premium helper stand-in's one purchase field. */
    private static void paid(boolean paid) throws Exception {
        Field f = PremiumHelper.class.getDeclaredField("activePurchase");
        f.setAccessible(true);
        f.set(PremiumHelper.getInstance(), paid);
    }

    /** The premium helper, as far as leaving goes: it allows it only when told to. */
    @Implements(PremiumHelper.class)
    public static class ShadowLeave {
        static boolean allow;

        @Implementation
        protected boolean onMainActivityBackPressed(Activity activity) {
            return allow;
        }
    }

    /** Whether the premium offering was asked for from the given place. */
    private static boolean offered(String source) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PremiumHelper")) {
            if (item.msg.equals("Premium offering from " + source)) return true;
        }
        return false;
    }

    /** The view in the main layout whose background was made from one of the drawables. */
    private static View withBackground(ViewGroup group, int... drawables) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            for (int d : drawables) {
                if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == d) return v;
            }
            View found = v instanceof ViewGroup ? withBackground((ViewGroup) v, drawables) : null;
            if (found != null) return found;
        }
        return null;
    }

    private View modeButton() {
        return withBackground(app.activity.findViewById(R.id.main), R.drawable.x1, R.drawable.x2, R.drawable.x3);
    }

    /** The mode popup's text, if it shows. */
    private TextView popup() {
        return text(app.activity.findViewById(R.id.main), app.activity.getString(R.string.popupChangeModeText));
    }

    private static TextView text(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
            TextView found = v instanceof ViewGroup ? text((ViewGroup) v, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The cells ("row.col") that hint k of the level covers. */
    private TreeSet<String> hintCells(int k) throws Exception {
        Object h = app.mode().getLevel().getHints().get(k);
        Object pos = h.getClass().getMethod("getPos").invoke(h);
        Figure f = (Figure) h.getClass().getMethod("getFig").invoke(h);
        int r = pos.getClass().getField("x").getInt(pos), c = pos.getClass().getField("y").getInt(pos);
        TreeSet<String> cells = new TreeSet<>();
        for (Point p : f.getPoints()) {
            cells.add((r + p.getRow()) + "." + (c + p.getCol()));
        }
        return cells;
    }

    /** The tray slot of a figure shaped as hint k's that is still in the tray. */
    private int hintSlot(int k) throws Exception {
        Object h = app.mode().getLevel().getHints().get(k);
        Figure f = (Figure) h.getClass().getMethod("getFig").invoke(h);
        List<?> figs = figures();
        for (int i = 0; i < figs.size(); i++) {
            if (((Figure) figs.get(i)).equalsToFigure(f) && app.slot(i).getVisibility() == View.VISIBLE) return i;
        }
        throw new AssertionError("no tray figure for hint " + k);
    }

    private List<?> figures() throws Exception {
        Object level = app.mode().getLevel();
        return (List<?>) level.getClass().getMethod("getFigures").invoke(level);
    }

    private TreeSet<String> preview() throws Exception {
        TreeSet<String> cells = new TreeSet<>();
        for (Point p : app.mode().getFigures()) {
            cells.add(p.getRow() + "." + p.getCol());
        }
        return cells;
    }

    /**
     * Picks tray figure i and moves the finger over the board until the preview is one that is
     * wanted; the figure stays held there. Returns the finger position.
     */
    private float[] find(int i, Predicate<TreeSet<String>> wanted) throws Exception {
        View v = app.pick(i);
        float step = app.mode().getBoard().get(0, 0).getLayoutParams().width / 4f;
        int w = app.activity.getResources().getDisplayMetrics().widthPixels;
        int h = app.activity.getResources().getDisplayMetrics().heightPixels;
        for (float y = 0; y > -h; y -= step) {
            for (float x = -w; x < w; x += step) {
                MainActivityTest.touch(v, MotionEvent.ACTION_MOVE, x, y);
                TreeSet<String> p = preview();
                if (!p.isEmpty() && wanted.test(p)) return new float[]{x, y};
            }
        }
        fail("no such preview for figure " + i);
        return null;
    }

    /** Drops held figure i at the finger position. */
    private void drop(int i, float[] at) {
        MainActivityTest.touch(app.slot(i), MotionEvent.ACTION_MOVE, at[0], at[1]);
        MainActivityTest.touch(app.slot(i), MotionEvent.ACTION_UP, at[0], at[1]);
        MainActivityTest.frame();
    }

    /** Drags the figure of hint k onto the hint's cells. */
    private void placeHint(int k) throws Exception {
        TreeSet<String> cells = hintCells(k);
        int i = hintSlot(k);
        drop(i, find(i, cells::equals));
    }

    private void tapCell(String cell) throws Exception {
        String[] rc = cell.split("\\.");
        View v = app.mode().getBoard().get(Integer.parseInt(rc[0]), Integer.parseInt(rc[1]));
        RelativeLayout field = app.mode().getFieldLayout();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        float x = field.getPaddingLeft() + lp.leftMargin + lp.width / 2f;
        float y = field.getPaddingTop() + lp.topMargin + lp.height / 2f;
        MainActivityTest.touch(field, MotionEvent.ACTION_DOWN, x, y);
        MainActivityTest.touch(field, MotionEvent.ACTION_UP, x, y);
        MainActivityTest.frame();
    }

    private boolean allFree(TreeSet<String> cells) throws Exception {
        for (String c : cells) {
            String[] rc = c.split("\\.");
            if (!app.free(Integer.parseInt(rc[0]), Integer.parseInt(rc[1]))) return false;
        }
        return true;
    }

    private boolean noneFree(TreeSet<String> cells) throws Exception {
        for (String c : cells) {
            String[] rc = c.split("\\.");
            if (app.free(Integer.parseInt(rc[0]), Integer.parseInt(rc[1]))) return false;
        }
        return true;
    }

    /**
     * Plays built-in level 1 of a mode by dragging: a drop over a taken cell returns the figure,
     * a placed figure lifts back, and placing each hint's figure completes the level.
     */
    private void playLevelOne(int k) throws Exception {
        TreeSet<String> first = hintCells(k);
        int a = hintSlot(k), b = a == 0 ? 1 : 0;
        // A drag that the system cancels ends as a lift does: the figure is back in the tray.
        app.pick(a);
        MainActivityTest.touch(app.slot(a), MotionEvent.ACTION_CANCEL, 0, 0);
        assertNull(app.mode().getDragFigure());
        assertEquals(View.VISIBLE, app.slot(a).getVisibility());
        // Figure b held over the cells of hint k while they are still free, then let go off the board.
        float[] over = find(b, p -> !Collections.disjoint(p, first));
        drop(b, new float[]{0, 0});
        assertEquals(View.VISIBLE, app.slot(b).getVisibility());

        placeHint(k);
        assertTrue(noneFree(first));
        assertEquals(View.INVISIBLE, app.slot(a).getVisibility());
        app.pick(b);
        drop(b, over);
        assertEquals(View.VISIBLE, app.slot(b).getVisibility());
        assertTrue(noneFree(first));

        tapCell(first.first());
        assertTrue(allFree(first));
        assertEquals(View.VISIBLE, app.slot(a).getVisibility());

        String mode = app.mode().getMode().name();
        int points = app.mode().getLevel().getScore();
        assertTrue(points > 0);
        for (int h = 0; h < app.mode().getLevel().getHints().size(); h++) {
            placeHint(h);
        }
        assertTrue(app.screenText(app.activity.getString(R.string.level_done, "1").trim()));
        MainActivityTest.wait(1600);
        assertEquals("2", app.mode().getLevel().getUIName());
        assertEquals(1, MainActivityTest.saves().getSavedTOTALGames(mode));
        assertEquals(points, MainActivityTest.saves().getSavedTOTALScore(mode));
    }

    /** A returning player whose last mode was the given one, on its level 1. */
    private void launchLevelOne(Mode mode) throws Exception {
        MainActivityTest.saves().setStringParam("Selected.Mode", mode.name());
        MainActivityTest.savedLevel(0);
        app.launch();
        assertEquals(mode, app.mode().getMode());
    }

    @Test
    public void hexaLevelFailsWithNoRoomLeftAndIsPlayedByItsFigures() throws Exception {
        launchLevelOne(Mode.HEXA);
        // The line across the middle row leaves two single rows, where no 2x2 figure fits.
        TreeSet<String> row = new TreeSet<>(List.of("1.0", "1.1", "1.2", "1.3"));
        drop(0, find(0, row::equals));
        assertTrue(noneFree(row));
        assertTrue(app.screenText(app.activity.getString(R.string.level_failure)));
        MainActivityTest.wait(1100);
        assertTrue(allFree(row));
        assertEquals(View.VISIBLE, app.slot(0).getVisibility());
        playLevelOne(0);
    }

    /** On a screen where the height limits the field, so that it has side padding. */
    @Test
    @Config(qualifiers = "w400dp-h480dp-xhdpi")
    public void trigaLevelIsPlayedByItsFigures() throws Exception {
        launchLevelOne(Mode.TRIGA);
        playLevelOne(2);
    }

    @Test
    public void purchaserHintFliesAFigureToItsPlace() throws Exception {
        paid(true);
        MainActivityTest.savedLevel(1);
        app.launch();
        int hints = MainActivityTest.saves().getNumberOfHints();
        TreeSet<String> cells = hintCells(0);
        int slot = hintSlot(0);
        app.activity.getShowVideoButton().performClick();
        MainActivityTest.wait(1100);
        assertTrue(noneFree(cells));
        assertEquals(View.INVISIBLE, app.slot(slot).getVisibility());
        assertEquals(hints - 1, MainActivityTest.saves().getNumberOfHints());
        // A figure placed by a hint stays when touched.
        tapCell(cells.first());
        assertTrue(noneFree(cells));
    }

    /**
     * A level with two figures of one shape: all but one hint's figures placed by hand, one of them
     * the twin of that hint's figure; the hint flies the figure left in the tray.
     */
    @Test
    public void hintFliesTheTrayTwinOfAFigurePlacedByHand() throws Exception {
        paid(true);
        for (Mode mode : new Mode[]{Mode.HEXA, Mode.TRIGA}) {
            if (app.controller != null) app.controller.pause().stop().destroy();
            MainActivityTest.saves().setSavedTOTALGames(mode == Mode.HEXA ? 0 : 11, mode.name());
            MainActivityTest.saves().setStringParam("Selected.Mode", mode.name());
            app.launch();
            List<?> hints = app.mode().getLevel().getHints();
            Method fig = hints.get(0).getClass().getMethod("getFig");
            int last = -1;
            for (int i = 0; i < hints.size(); i++) {
                for (int j = i + 1; j < hints.size(); j++) {
                    if (((Figure) fig.invoke(hints.get(i))).equalsToFigure((Figure) fig.invoke(hints.get(j)))) last = i;
                }
            }
            for (int h = 0; h < hints.size(); h++) {
                if (h != last) placeHint(h);
            }
            TreeSet<String> cells = hintCells(last);
            int tray = hintSlot(last);
            app.activity.getShowVideoButton().performClick();
            MainActivityTest.wait(1100);
            assertEquals(mode + "", View.INVISIBLE, app.slot(tray).getVisibility());
            assertTrue(noneFree(cells));
        }
    }

    @Test
    public void nonPurchaserHintOffersAnAdOrPremiumOrNothing() throws Exception {
        MainActivityTest.savedLevel(1);
        app.launch();
        int hints = MainActivityTest.saves().getNumberOfHints();
        TreeSet<String> cells = hintCells(0);
        View hint = app.activity.getShowVideoButton();

        hint.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.locked_feature), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MainActivityTest.wait(1100);
        assertFalse(dialog.isShowing());
        assertTrue(allFree(cells));

        hint.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivityTest.wait(1100);
        assertTrue(offered("hint"));
        assertTrue(allFree(cells));

        hint.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        MainActivityTest.wait(1100);
        assertTrue(noneFree(cells));
        assertEquals(hints - 1, MainActivityTest.saves().getNumberOfHints());
    }

    @Test
    public void modeButtonCyclesModesForPurchasersOffersPremiumToOthersAndRestsInTheTutorial() throws Exception {
        paid(true);
        app.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.error_close).performClick();
        modeButton().performClick();
        MainActivityTest.wait(1300);
        assertEquals(Mode.BLOCKS, app.mode().getMode());
        app.dragTo(0, 0, 0);
        app.dragTo(1, 0, 1);
        MainActivityTest.wait(1600);

        // The new board goes up while the black screen covers it.
        View black = app.activity.findViewById(R.id.blackscreen);
        List<Integer> blackWhenAdded = new ArrayList<>();
        ((ViewGroup) app.activity.findViewById(R.id.main)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        blackWhenAdded.add(black.getVisibility());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        for (Mode next : new Mode[]{Mode.HEXA, Mode.TRIGA, Mode.BLOCKS}) {
            blackWhenAdded.clear();
            modeButton().performClick();
            MainActivityTest.wait(1300);
            assertEquals(next, app.mode().getMode());
            assertEquals(next == Mode.BLOCKS ? "2" : "1", app.mode().getLevel().getUIName());
            assertFalse(blackWhenAdded.isEmpty());
            assertFalse(blackWhenAdded.contains(View.GONE));
            assertEquals(View.GONE, black.getVisibility());
        }
        assertFalse(offered("change_mode"));

        paid(false);
        modeButton().performClick();
        MainActivityTest.wait(1300);
        assertEquals(Mode.BLOCKS, app.mode().getMode());
        assertTrue(offered("change_mode"));
    }

    @Test
    public void modePopupShowsAtLevelFiveUntilTheFirstSwitchAndATapClosesIt() throws Exception {
        MainActivityTest.savedLevel(5);
        app.launch();
        popup().performClick();
        MainActivityTest.frame();
        assertNull(popup());

        app.restart();
        assertNotNull(popup());
        paid(true);
        for (int i = 0; i < 3; i++) {
            modeButton().performClick();
            MainActivityTest.wait(1300);
            assertNull(popup());
        }
        assertEquals(Mode.BLOCKS, app.mode().getMode());
        app.restart();
        assertEquals("6", app.mode().getLevel().getUIName());
        assertNull(popup());
    }

    @Test
    @Config(shadows = ShadowLeave.class, instrumentedPackages = "com.telriro.premiumhelper")
    public void backAndMenuExitFinishOnlyWhenTheHelperAllows() throws Exception {
        MainActivityTest.savedLevel(1);
        app.launch();
        ShadowLeave.allow = false;
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        ImageView menu = (ImageView) withBackground(app.activity.findViewById(R.id.main), R.drawable.b_menu_ad);
        menu.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_exit).performClick();
        assertFalse(app.activity.isFinishing());

        ShadowLeave.allow = true;
        menu.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_exit).performClick();
        assertTrue(app.activity.isFinishing());

        app.restart();
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void quietPlayerIsShownTheHintButtonButNotInTheTutorialNorOnceTheLevelEnds() throws Exception {
        app.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.error_close).performClick();
        MainActivityTest.wait(16000);
        assertNull(app.activity.getShowVideoButton().getAnimation());
        app.dragTo(0, 0, 0);
        app.dragTo(1, 0, 1);
        // Level 2 starts 1.5 s after the last drop; its quiet time is up 15 s later.
        MainActivityTest.wait(15600);
        assertNull(app.activity.getShowVideoButton().getAnimation());
        MainActivityTest.wait(2000);
        assertNotNull(app.activity.getShowVideoButton().getAnimation());

        // The last figure lands by a hint a second before the quiet time after the first one is up.
        paid(true);
        placeHint(0);
        assertNull(app.activity.getShowVideoButton().getAnimation());
        MainActivityTest.wait(13000);
        app.activity.getShowVideoButton().performClick();
        // 15.2 s after the first figure: the level-done text still shows, the hint button rests.
        MainActivityTest.wait(2200);
        assertTrue(app.screenText(app.activity.getString(R.string.level_done, "2").trim()));
        assertNull(app.activity.getShowVideoButton().getAnimation());
    }
}
