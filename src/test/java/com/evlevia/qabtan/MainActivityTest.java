/*
 * Starts the app the way the home screen does, by resolving the launcher intent through the
 * package manager. The first test checks the main menu's opening status line and that each menu
 * button starts its screen. The second test checks that the welcome clip plays on the first launch
 * but not the next, and that the resume button appears and leads to sailing once a trip is active.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher intent opens the main menu, whose buttons open every screen. */
public class MainActivityTest extends GameTest {
    /**
     * Pairs each button label with the simple class name of the screen it must start, in menu
     * order.
     */
    static final String[][] MENU = {
            {"الميناء والرحلات", "PortActivity"}, {"مركبي وتطويراته", "ShipUpActivity"},
            {"الأسطول والمتجر", "FleetActivity"}, {"الخريطة البحرية", "MapActivity"},
            {"الشركة والطاقم", "CompanyActivity"}, {"المراحل والمهام اليومية", "StageActivity"},
            {"الإحصائيات وسجل الرحلات", "StatsActivity"}, {"التدريب والتعليم", "TutorialActivity"},
            {"الموسوعة البحرية", "EncActivity"}, {"الإعدادات", "SettingsActivity"},
            {"حول اللعبة", "AboutActivity"}};

    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<Activity> c = (Class<Activity>) Class.forName(ri.activityInfo.name);
        return Robolectric.buildActivity(c, main).setup().get();
    }

    @Test
    public void launcherOpensTheMenuAndEveryScreen() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof MainActivity);
        assertSame(RuntimeEnvironment.getApplication(), App.ctx);
        assertTrue(App.ctx instanceof App);
        assertEquals(R.raw.va03, App.ctx.getResources().getIdentifier("va03", "raw", "com.evlevia.qabtan"));
        // Status line of a new game: day 1 at 08:00, 2000 pounds, reputation 0, stage 1, in
        // Alexandria.
        assertTrue(text(a).contains("يوم 1، الساعة 08:00، رصيدك 2000 جنيه، سمعتك 0، المرحلة 1، الميناء الحالي: الإسكندرية"));
        assertFalse(has(a, "استئناف الرحلة الحالية"));
        for (String[] m : MENU) {
            tap(a, m[0]);
            // Each tap's intent is taken off the queue here, so the next iteration reads only its
            // own.
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(m[0], "com.evlevia.qabtan." + m[1], i.getComponent().getClassName());
        }
    }

    @Test
    public void resumeShowsOnlyWithAnActiveTripAndWelcomePlaysOnce() throws Exception {
        recordMedia();
        launch();
        assertTrue(opened(R.raw.vb01));
        media.clear();
        // A free-sail trip from port 1 to port 2 over 19.50 km with no passengers, in the form
        // that the port screen saves.
        State.S.activeTrip = "0,0,1,2,19.50,0,0,0,0";
        Activity a = launch();
        assertFalse(opened(R.raw.vb01));
        tap(a, "استئناف الرحلة الحالية");
        assertEquals(SailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
