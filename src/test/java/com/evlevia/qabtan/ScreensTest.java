/*
 * Opens each of the menu's other screens on a new game and checks it through its buttons,
 * announcements, State and the database. Costs and limits are reached by setting State fields such
 * as money, stage and day before a tap. Screens that restart themselves after a change are picked
 * up with follow(). The map test draws the map view onto a recording Canvas, and the sound tests
 * record MediaPlayer sources or ask the SoundPool shadow which resources played.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The menu's other screens: upgrades (17), fleet (18), map (19), company (20), stages (21),
 *  statistics (22), tutorial (23), encyclopedia (24), settings (25) and about (26). */
public class ScreensTest extends GameTest {
    @Test
    public void upgradesRaiseTheShipToLevelFiveAndPaintCycles() {
        State s = State.get(App.ctx);
        ShipUpActivity a = start(ShipUpActivity.class);
        tap(a, "تطوير المحرك");
        // The first engine level costs 3000, more than the 2000 a new game holds.
        assertTrue(said().contains("تحتاج 3000 جنيه"));
        assertEquals(25, s.maxSpeed(), 1e-9);
        s.money = 100000;
        // Level n costs 3000 × n, so five levels cost 3000 × 15 = 45000 and raise the speed from
        // 25 to 37.5.
        for (int i = 0; i < 5; i++) tap(a, "تطوير المحرك");
        assertEquals(37.5, s.maxSpeed(), 1e-9);
        assertFalse(button(a, "تطوير المحرك — مستوى 5 من 5 (مكتمل)").isEnabled());
        tap(a, "تطوير خزان الوقود");
        // One tank level raises 60 to 78 for 3000.
        assertEquals(78, s.tankCap(), 1e-9);
        tap(a, "تطوير المقاعد");
        tap(a, "تطوير المقاعد");
        // Two seat levels cost 3000 and then 6000, and they bring capacity to 7.
        assertEquals(7, s.capacity());
        // 100000 less 45000 for the engine, 3000 for the tank and 9000 for the seats leaves 43000.
        assertEquals(100000 - 3000 * 15 - 3000 - 3000 - 6000, s.money);
        tap(a, "تغيير لون المركب");
        assertEquals("أحمر", a.shipColor());
        // The repaint costs 500: 43000 - 500.
        assertEquals(42500, s.money);
        s.money = 400;
        tap(a, "تغيير لون المركب");
        // With only 400, the colour stays and no money is taken.
        assertEquals("أحمر", a.shipColor());
        assertEquals(400, s.money);
    }

    @Test
    public void fleetBuysFullTankShipsAndSwitchesTheCurrentOne() {
        State s = State.get(App.ctx);
        FleetActivity a = start(FleetActivity.class);
        // The current boat's button and the zero-price boat's button are both disabled.
        assertFalse(button(a, "قاربي الأول — ").isEnabled());
        assertFalse(button(a, "قارب صياد صغير — 0 جنيه").isEnabled());
        tap(a, "مركب نقل ركاب — 8000 جنيه");
        assertEquals(1, s.shipCount());
        s.money = 10000;
        tap(a, "مركب نقل ركاب — 8000 جنيه");
        // 8000 out of 10000 leaves 2000, and the new ship arrives with a full 150-litre tank and a
        // name numbered 2.
        assertEquals(2000, s.money);
        assertEquals(150, num("SELECT fuel FROM owned_ships WHERE name=?", "مركب نقل ركاب 2"));
        // Buying restarts the fleet screen, so the list is read from the new instance.
        a = follow(a, FleetActivity.class);
        tap(a, "مركب نقل ركاب 2 — ");
        // Choosing the new ship makes its type current, and the tank size follows that type.
        assertEquals(2, s.shipType().id);
        assertEquals(150, s.tankCap(), 1e-9);
    }

    @Test
    public void mapDrawsEveryPortAndTheThreeNearestOpen() {
        MapActivity a = start(MapActivity.class);
        View map = null;
        for (int i = 0; i < a.root.getChildCount(); i++)
            if (a.root.getChildAt(i) instanceof MapActivity.MapView) map = a.root.getChildAt(i);
        List<Integer> circles = new ArrayList<>();
        int[] lines = {0};
        // Records each circle's paint colour and counts the lines instead of drawing them.
        Canvas c = new Canvas(Bitmap.createBitmap(640, 440, Bitmap.Config.ARGB_8888)) {
            @Override public void drawCircle(float x, float y, float r, Paint p) { circles.add(p.getColor()); }
            @Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) { lines[0]++; }
        };
        map.layout(0, 0, 640, 440);
        map.draw(c);
        // One circle per port, 116 in all: orange for the current port, green for the other open
        // ports and grey for the closed ones.
        assertEquals(116, circles.size());
        int open = State.S.openPorts().size();
        assertEquals(1, circles.stream().filter(k -> k == Color.rgb(255, 180, 0)).count());
        assertEquals(open - 1, circles.stream().filter(k -> k == Color.rgb(120, 220, 120)).count());
        assertEquals(116 - open, circles.stream().filter(k -> k == Color.rgb(120, 120, 120)).count());
        assertEquals(4 + 3, lines[0]);
        // Formatted with %.0f so that it matches the distance text on screen.
        String km = String.format(Locale.US, "%.0f", Gen.distKm(Gen.port(1), Gen.port(69)));
        assertTrue(text(a).contains("الدخيلة — تبعد " + km + " كم"));
        assertTrue(text(a).contains("رشيد — مغلق، يفتح في المرحلة 3"));
        tap(a, "إعلان أقرب 3 موانئ مفتوحة");
        // Nearest first: Dekheila, then Abu Qir at about 19.5 km, shown as 20.
        assertTrue(said().contains("أقرب الموانئ: الدخيلة على بعد " + km + " كم، أبو قير على بعد 20 كم، "));
    }

    @Test
    public void companyNeedsStageThirtyAndMoneyThenHiresCrewAndCaptains() {
        State s = State.get(App.ctx);
        CompanyActivity a = start(CompanyActivity.class);
        tap(a, "تأسيس الشركة");
        // Founding first needs stage 30 and then 50000 in hand; with 60000, 10000 is left over.
        assertTrue(said().contains("تحتاج الوصول للمرحلة 30 أولاً. أنت في المرحلة 1"));
        s.stage = 30;
        s.money = 40000;
        tap(a, "تأسيس الشركة");
        assertTrue(said().contains("تحتاج 50000 جنيه"));
        assertFalse(s.company);
        s.money = 60000;
        tap(a, "تأسيس الشركة");
        assertTrue(s.company);
        assertEquals(10000, s.money);
        a = follow(a, CompanyActivity.class);
        tap(a, "تعيين قبطان على مركب غير مستخدم");
        // No ship outside current use exists yet, so no captain can be placed.
        assertTrue(said().contains("لا يوجد مركب متاح"));
        tap(a, "توظيف موظف جديد");
        a = follow(a, CompanyActivity.class);
        // An idle ship with no captain gives the new captain a place.
        Db.I.getWritableDatabase().execSQL("INSERT INTO owned_ships(type,name,fuel,cond,captain) VALUES(?,?,?,?,?)",
                new Object[]{2, "b", 150, 100, ""});
        tap(a, "تعيين قبطان على مركب غير مستخدم");
        assertEquals(1, num("SELECT COUNT(*) FROM owned_ships WHERE name=? AND captain!=?", "b", ""));
        // The captain joins the crew at a wage of 300, which makes two crew together with the
        // employee.
        assertEquals(300, num("SELECT wage FROM crew WHERE role=?", "قبطان"));
        a = follow(a, CompanyActivity.class);
        assertTrue(text(a).contains("طاقمك (2):"));
        assertTrue(text(a).contains("ترتيبك بين الشركات: 5 من 5"));
    }

    @Test
    public void stageScreenPaysTasksAndTheGiftOnce() {
        State s = State.get(App.ctx);
        // These counts exceed the daily targets, so all three daily tasks are complete when the
        // screen opens.
        s.tripsToday = 10; s.paxToday = 100; s.moneyToday = 5000;
        // Day 7 opens the week that its history counts in.
        s.day = 7;
        // Sixteen trips at a fare of 1000 each, all on day 7.
        for (int i = 0; i < 16; i++)
            Db.I.getWritableDatabase().execSQL("INSERT INTO history(day,fare,tip) VALUES(?,?,?)", new Object[]{7, 1000, 0});
        StageActivity a = start(StageActivity.class);
        assertTrue(text(a).contains("المرحلة الحالية: 1 من 220"));
        assertTrue(text(a).contains("أول إبحار: أكمل أول رحلة لك — تقدمك 0 من 1 — المكافأة 200 جنيه"));
        assertTrue(text(a).contains("موسم الربيع"));
        assertFalse(text(a).contains("يوم مهرجان الميناء!"));
        int daily = 0;
        for (Stages.Def t : Stages.daily(7)) daily += t.reward;
        // Just opening the screen pays the three daily rewards and 4000 more, before any tap.
        assertEquals(2000 + daily + 4000, s.money);
        // The gift of 210 is paid once, and the restarted screen shows it as already taken.
        tap(a, "استلام مكافأة اليوم (210 جنيه)");
        a = follow(a, StageActivity.class);
        assertEquals(2000 + daily + 4000 + 210, s.money);
        assertTrue(text(a).contains("استلمت مكافأة اليوم بالفعل"));
        // Twenty goal lines, counted by their separator.
        assertEquals(20, text(a).split(" — الهدف ").length - 1);
        s.day = 30;
        // Day 30 is a festival day.
        assertTrue(text(start(StageActivity.class)).contains("يوم مهرجان الميناء!"));
    }

    @Test
    public void statisticsShowTotalsRatingsAndTheLatestEntries() {
        State s = State.get(App.ctx);
        assertFalse(text(start(StatsActivity.class)).contains("تقييمات الركاب الفردية"));
        for (int i = 0; i < 35; i++)
            Db.I.getWritableDatabase().execSQL("INSERT INTO history(day,type,top,pax,fare,tip,rating,weather) VALUES(?,?,?,?,?,?,?,?)",
                    new Object[]{1, "t", "p", 2, 100, 5, 4.0, "w"});
        for (int r = 3; r <= 5; r++)
            Db.I.getWritableDatabase().execSQL("INSERT INTO pax_ratings(passengerId,rating,day) VALUES(?,?,?)", new Object[]{1, r, 1});
        // Twenty finance entries worth 1 to 20 add up to 20 × 21 / 2 = 210.
        for (int i = 1; i <= 20; i++) s.addMoney(i, "k", "n" + i);
        String t = text(start(StatsActivity.class));
        assertTrue(t.contains("إجمالي الأرباح: 210 جنيه"));
        // Three ratings of 3, 4 and 5 average 4.0.
        assertTrue(t.contains("تقييمات الركاب الفردية: 3 تقييماً بمتوسط 4.0 من 5."));
        // Of the 35 trips, only the latest 30 are listed.
        assertTrue(t.contains("آخر الرحلات (30):"));
        assertTrue(t.contains(": n6 — 6 جنيه"));
        // Of the finance entries, only the newest 15, n6 to n20, are shown.
        assertFalse(t.contains(": n5 — 5 جنيه"));
    }

    @Test
    public void tutorialPlaysEachLessonAndTheIntro() {
        recordMedia();
        Activity a = start(TutorialActivity.class);
        for (int i = 0; i < 10; i++) {
            // Lesson i+1 plays clip vb(10+i) and announces its own text.
            tap(a, "درس " + (i + 1) + ": ");
            assertTrue(opened(App.ctx.getResources().getIdentifier("vb" + (10 + i), "raw", App.ctx.getPackageName())));
            assertTrue(said().contains(TutorialActivity.LESSONS[i]));
        }
        tap(a, "سماع مقدمة اللعبة");
        assertTrue(opened(R.raw.vb01));
    }

    @Test
    public void encyclopediaPlaysEachEntry() {
        recordMedia();
        Activity a = start(EncActivity.class);
        List<Button> listen = new ArrayList<>();
        for (Button b : buttons(a)) if (b.getText().toString().equals("سماع هذا الشرح صوتياً")) listen.add(b);
        assertEquals(32, listen.size());
        for (int i = 0; i < 32; i++) {
            listen.get(i).performClick();
            // Entries 1 to 32 play the clips ve01 to ve32, numbered with two digits.
            assertTrue(opened(App.ctx.getResources().getIdentifier(String.format(Locale.US, "ve%02d", i + 1), "raw", App.ctx.getPackageName())));
        }
    }

    // The settings screen's words are kept escaped in its source, so its buttons are taken by place.
    static final int DESC_UP = 1, DESC_DOWN = 2, SFX_UP = 3, SFX_DOWN = 4, VOICE_UP = 5, TEST = 9, RESET = 10;

    @Test
    public void settingsKeepLevelsInRangeTestSoundsAndReset() {
        State s = State.get(App.ctx);
        start(MainActivity.class);
        Activity a = start(SettingsActivity.class);
        List<Button> b = buttons(a);
        b.get(DESC_UP).performClick();
        b.get(DESC_UP).performClick();
        // Two steps up reach 3, and three steps down stop at 1, the floor.
        assertEquals(3, s.descLevel);
        for (int i = 0; i < 3; i++) b.get(DESC_DOWN).performClick();
        assertEquals(1, s.descLevel);
        b.get(SFX_UP).performClick();
        // Stepping up stays at 100, the ceiling, and one step down takes off 10, which is saved at
        // once in the key-value table.
        assertEquals(100, s.volSfx);
        b.get(SFX_DOWN).performClick();
        assertEquals(90, s.volSfx);
        assertEquals("90", Db.I.kvGet("volSfx", null));
        ShadowSoundPool pool = shadowOf(Snd.I.pool);
        b.get(TEST).performClick();
        // The test button plays its sounds over time, so 20 seconds of looper time let all
        // fourteen play.
        seconds(20);
        for (int id : new int[]{R.raw.engstart, R.raw.horn, R.raw.anchor, R.raw.splash, R.raw.gulls, R.raw.luggage, R.raw.cash,
                R.raw.success, R.raw.alarm, R.raw.radio, R.raw.thump, R.raw.thunder, R.raw.boatwake, R.raw.engstop})
            assertTrue(pool.wasResourcePlayed(id));

        recordMedia();
        s.volVoice = 90;
        b.get(VOICE_UP).performClick();
        assertEquals(100, s.volVoice);
        // Raising the voice volume plays a sample clip at the new level.
        assertTrue(opened(R.raw.va01));

        s.money = 9999;
        b.get(RESET).performClick();
        // The first button after reset confirms it. The state singleton is then dropped, and the
        // next one starts again with 2000.
        buttons(a).get(0).performClick();
        assertNull(State.S);
        assertTrue(a.isFinishing());
        assertEquals(2000, State.get(App.ctx).money);
    }

    @Test
    public void aboutNamesTheGameMakerAndVersion() {
        Activity a = start(AboutActivity.class);
        String t = text(a);
        // Checks the game's name, developer, description and version lines.
        assertTrue(t.contains("اسم اللعبة: قبطان البحار – رحلات بلا حدود"));
        assertTrue(t.contains("تطوير: سامي عادل منصور"));
        assertTrue(t.contains("لعبة محاكاة بحرية متكاملة"));
        assertTrue(t.contains("الإصدار 1.3"));
        tap(a, "رجوع");
        // Tapping back closes the screen.
        assertTrue(a.isFinishing());
    }
}
