/*
 * Base class for the Robolectric tests. Before each test it drops the game's database, state and
 * sound singletons so that the next use builds a new game, and it turns the screen reader on.
 * Tests then build screens with start or follow and find buttons by the start of their text in the
 * visible view tree. They tap those buttons, let the main looper run, and read back the screen
 * text, the announcements, the opened media clips or single database values.
 */
package com.evlevia.qabtan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared steps for the game's tests: a fresh game each test, and a player's taps on the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /** The clips that MediaPlayer opened, once {@link #recordMedia()} is on. */
    final List<DataSource> media = new ArrayList<>();

    @Before
    public void freshGame() {
        // Robolectric keeps the game's singletons from the test before; each test starts a new game.
        Db.I = null;
        State.S = null;
        Snd.I = null;
        // Turned on so that view announcements reach the accessibility manager, where said() can
        // find them.
        access().setEnabled(true);
    }

    static ShadowAccessibilityManager access() {
        return shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE));
    }

    /** Everything the screens announced to the screen reader so far. */
    static String said() {
        StringBuilder sb = new StringBuilder();
        // Only announcement events count, and each one's text is followed by a newline.
        for (AccessibilityEvent e : access().getSentAccessibilityEvents())
            if (e.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) sb.append(e.getText()).append('\n');
        return sb.toString();
    }

    void recordMedia() {
        // Records every source a MediaPlayer is given and reports it as 1000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            media.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    boolean opened(int rawId) {
        return media.contains(DataSource.toDataSource("android.resource://" + App.ctx.getPackageName() + "/" + rawId));
    }

    static <T extends Activity> T start(Class<T> c) {
        // setup() runs create, start, post-create, resume and the visible step, so the screen's
        // views exist on return.
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Starts the screen that {@code from} asked for last, as Android would, and checks its class. */
    static <T extends Activity> T follow(Activity from, Class<T> c) {
        // getNextStartedActivity removes the intent it returns, so each call sees the start that
        // follows the one read before.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !c.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("expected " + c.getSimpleName() + " to start, got " + i);
        // The new screen receives the intent, extras included, that the earlier screen sent.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The sailing screen for a trip saved as boarding left it: active, with no voyage yet. */
    static ActivityController<SailActivity> sailing(String trip) {
        State.get(App.ctx).activeTrip = trip;
        Db.I.kv("sailState", "");
        // Returns the controller rather than the activity, so the caller can drive later lifecycle
        // steps.
        return Robolectric.buildActivity(SailActivity.class).setup();
    }

    /**
     * Runs what is already due on the main looper; seconds(n) also moves the looper clock on by n
     * seconds, so delayed posts fire.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void seconds(int n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n)); }

    static List<TextView> views(Activity a) {
        List<TextView> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        // Each view is checked only for its own visibility, and the children of every group are
        // still visited in tree order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static List<Button> buttons(Activity a) {
        List<Button> out = new ArrayList<>();
        // Button is a TextView, so buttons come from the same visible list in the same order.
        for (TextView t : views(a)) if (t instanceof Button) out.add((Button) t);
        return out;
    }

    /** The visible button whose text starts with {@code prefix}, or null. */
    static Button find(Activity a, String prefix) {
        // The first match in tree order wins, so a prefix shared by two buttons picks the earlier
        // one.
        for (Button b : buttons(a)) if (b.getText().toString().startsWith(prefix)) return b;
        return null;
    }

    static Button button(Activity a, String prefix) {
        Button b = find(a, prefix);
        // The failure message carries all the visible text, to show what the screen offered
        // instead.
        if (b == null) throw new AssertionError("no button " + prefix + " in " + text(a));
        return b;
    }

    static boolean has(Activity a, String prefix) {
        return find(a, prefix) != null;
    }

    static void tap(Activity a, String prefix) {
        Button b = button(a, prefix);
        // performClick calls the listener whether or not the button is enabled, so disabled
        // buttons are refused here.
        if (!b.isEnabled()) throw new AssertionError("disabled: " + prefix);
        b.performClick();
        // Work that the click posted to the main looper runs before the caller looks at the
        // screen.
        idle();
    }

    static String text(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : views(a)) sb.append(t.getText()).append('\n');
        return sb.toString();
    }

    static long num(String sql, String... args) {
        // The query must give a row with a non-null first column. A SUM over no rows is null, and
        // parseLong then fails.
        return Long.parseLong(str(sql, args));
    }

    static String str(String sql, String... args) {
        Cursor c = Db.I.getReadableDatabase().rawQuery(sql, args);
        // Reads only the first row's first column.
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }
}
