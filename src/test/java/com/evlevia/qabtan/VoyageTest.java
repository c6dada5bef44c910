/*
 * Drives BoardActivity and SailActivity through boarding, scripted sea events, saving and
 * resuming, diverting and cancelling. Events are forced in three ways: replacing the activity's
 * random with rolls(), setting countdowns such as eventIn or driftIn to 1, or calling fireEvent
 * directly. Outcomes are read from the activity's fields, State.S, spoken text and the finances
 * table. Unless a test changes them, trips start from TRIP with dist 19.5 and reward 100, while
 * the checks assume money 2000 and ship condition 100.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;

/** Boarding (5), voyage events (7), save and resume (8), divert (9) and cancel (10). */
public class VoyageTest extends GameTest {
    /** Alexandria to Abu Qir, 19.5 km, passengers 11 and 12, fare 300, reward 100. */
    static final String TRIP = "5,1,1,2,19.50,2,300,0,100,11,12";
    /**
     * Kept so a test can pause, stop and destroy the same sailing screen it is inspecting.
     */
    ActivityController<SailActivity> ctl;

    SailActivity sail(String trip) {
        ctl = sailing(trip);
        return ctl.get();
    }

    /** A sea that answers the given rolls in turn, then the highest value of each range. */
    static Random rolls(int... v) {
        return new Random() {
            int i;
            // Only nextInt(int) is scripted. Once the list runs out, each draw returns n − 1, the
            // top of its range, for example 9 for nextInt(10).
            @Override public int nextInt(int n) { return i < v.length ? v[i++] : n - 1; }
        };
    }

    /**
     * One passenger shows per second with its place out of two. The departure button appears only
     * once both are aboard, and leaving for the sailing screen finishes boarding.
     */
    @Test
    public void boardingShowsEachPassengerThenDeparts() {
        State.get(App.ctx).activeTrip = TRIP;
        BoardActivity b = start(BoardActivity.class);
        assertTrue(text(b).contains("الوجهة: أبو قير — عدد الركاب: 2"));
        assertTrue(text(b).contains(Db.I.passengerInfo(11) + " (1 من 2)"));
        seconds(1);
        assertTrue(text(b).contains(Db.I.passengerInfo(12) + " (2 من 2)"));
        assertTrue(said().contains("صعد الراكب " + Db.I.passengerName(12)));
        assertFalse(has(b, "مغادرة الميناء والإبحار"));
        seconds(1);
        assertTrue(text(b).contains("اكتمل تحميل 2 راكباً"));
        tap(b, "مغادرة الميناء والإبحار");
        follow(b, SailActivity.class);
        assertTrue(b.isFinishing());
    }

    @Test
    public void approachingShipIsAvoidedByATurnOrRams() {
        SailActivity a = sail(TRIP);
        tap(a, "تشغيل المحرك");
        // eventIn = 1 fires an event on the next second, and rolls 39, 0, 0 bring the approaching
        // ship that sets turnPending.
        a.eventIn = 1;
        a.random = rolls(39, 0, 0);
        seconds(1);
        assertTrue(a.turnPending);
        // Turning while turnPending is set avoids the ship and gives 1 reputation.
        tap(a, "يمين");
        assertFalse(a.turnPending);
        assertEquals(1, State.S.rep);
        assertTrue(a.evLog.toString().contains("مناورة"));

        a.eventIn = 1;
        a.random = rolls(39, 0, 0);
        seconds(1);
        assertTrue(a.turnPending);
        // Left unanswered for ten seconds, the encounter becomes a collision, dropping condition
        // from 100 to 86.
        seconds(10);
        assertFalse(a.turnPending);
        assertEquals(86, State.S.shipCond());
        assertTrue(a.evLog.toString().contains("اصطدام"));
    }

    @Test
    public void engineFaultHoldsTheEngineUntilRepaired() {
        SailActivity a = sail(TRIP);
        tap(a, "تشغيل المحرك");
        // Roll 1 is an engine fault: it cuts the engine, and the engine button does nothing until
        // the repair ends.
        a.random = rolls(1);
        a.fireEvent();
        assertTrue(a.fault);
        assertFalse(a.engineOn);
        tap(a, "تشغيل المحرك");
        assertFalse(a.engineOn);
        tap(a, "إصلاح المحرك");
        // The repair is still running after four seconds and done within six, which also hides the
        // repair button.
        seconds(4);
        assertTrue(a.fault);
        seconds(2);
        assertFalse(a.fault);
        assertEquals(View.GONE, a.bFix.getVisibility());
        tap(a, "تشغيل المحرك");
        assertTrue(a.engineOn);
    }

    @Test
    public void rescueAddsEightKmOnceAndDriftNeedsTheOppositeTurn() {
        SailActivity a = sail(TRIP);
        // Roll 2 raises a distress call. Answering adds 8 km (19.5 to 27.5), records it as detour
        // and counts one rescue, and a second distress roll does not show the rescue button again.
        a.random = rolls(2);
        a.fireEvent();
        tap(a, "الاستجابة لنداء الاستغاثة");
        assertEquals(27.5, a.dist, 1e-9);
        assertEquals(8, a.detour, 1e-9);
        assertEquals(1, State.S.rescues);
        a.random = rolls(2);
        a.fireEvent();
        assertEquals(View.GONE, a.bRescue.getVisibility());

        tap(a, "تشغيل المحرك");
        // traveled 2 and eventIn 100 keep an ordinary event from firing while driftIn = 1 starts a
        // drift. driftDir 1 is cancelled only by the opposite turn, so the first turn leaves it
        // set.
        a.traveled = 2;
        a.eventIn = 100;
        a.driftIn = 1;
        a.random = rolls(39, 0, 0);
        seconds(1);
        assertEquals(1, a.driftDir);
        tap(a, "يمين");
        assertEquals(1, a.driftDir);
        tap(a, "يسار");
        assertEquals(0, a.driftDir);
        assertTrue(a.evLog.toString().contains("تصحيح مسار"));

        a.driftIn = 1;
        a.random = rolls(39, 0, 0);
        seconds(1);
        assertEquals(1, a.driftDir);
        // An uncorrected drift clears itself after ten seconds but adds 2 km, taking dist from
        // 27.5 to 29.5.
        seconds(10);
        assertEquals(0, a.driftDir);
        assertEquals(29.5, a.dist, 1e-9);
        assertTrue(a.evLog.toString().contains("انحراف تيار"));
    }

    @Test
    public void stormDamagesOnlyWhenItsRollBeatsTheShipsSafety() {
        SailActivity a = sail(TRIP);
        // From weather 2, roll 6 brings a storm and weather 3. Its second roll decides damage: 41
        // leaves condition 71, while 40 causes none.
        a.weather = 2;
        a.random = rolls(6, 41, 19);
        a.fireEvent();
        assertEquals(3, a.weather);
        assertEquals(1, a.stormsHit);
        assertEquals(1, State.S.storms);
        assertEquals(71, State.S.shipCond());
        a.weather = 2;
        a.random = rolls(6, 40);
        a.fireEvent();
        assertEquals(71, State.S.shipCond());
    }

    @Test
    public void smallEventsChangeRewardDistanceAndCondition() {
        SailActivity a = sail(TRIP);
        // Each event roll is followed by its detail roll. 4 with 100 raises reward from 100 to
        // 400, 11 takes it to 800, 10 adds 2 km, and 8 adds 5 km only when its second roll is 0.
        a.random = rolls(4, 100);
        a.fireEvent();
        assertEquals(400, a.reward);
        a.random = rolls(11);
        a.fireEvent();
        assertEquals(800, a.reward);
        a.random = rolls(10);
        a.fireEvent();
        assertEquals(21.5, a.dist, 1e-9);
        a.random = rolls(8, 1);
        a.fireEvent();
        assertEquals(21.5, a.dist, 1e-9);
        a.random = rolls(8, 0);
        a.fireEvent();
        assertEquals(26.5, a.dist, 1e-9);
        // Roll 5 does nothing at speed 0, but at speed 20 with second roll 0 it costs 3 condition.
        a.random = rolls(5);
        a.fireEvent();
        assertEquals(100, State.S.shipCond());
        a.speed = 20;
        a.random = rolls(5, 0);
        a.fireEvent();
        assertEquals(97, State.S.shipCond());
        // Roll 3's reputation point arrives only later, checked after seconds(15).
        a.random = rolls(3);
        a.fireEvent();
        assertEquals(0, State.S.rep);
        seconds(15);
        assertEquals(1, State.S.rep);
    }

    @Test
    public void hornStatusAndAudioModeReports() {
        // Audio mode must be on before the screen opens. The full status is spoken on tap, and the
        // short report first comes at 30 seconds, so it is absent at 29.
        State.get(App.ctx).audioMode = true;
        SailActivity a = sail(TRIP);
        a.random = rolls();
        tap(a, "البوق البحري");
        assertTrue(shadowOf(Snd.I.pool).wasResourcePlayed(R.raw.horn));
        tap(a, "إعلان حالة الرحلة كاملة");
        assertTrue(said().contains("الوجهة أبو قير. المتبقي 19 كيلومتر من 19. السرعة 0"));
        seconds(29);
        assertFalse(said().contains("المتبقي 19 كيلومتر، السرعة 0"));
        seconds(1);
        assertTrue(said().contains("المتبقي 19 كيلومتر، السرعة 0"));
    }

    @Test
    public void voyageIsSavedOnLeavingAndResumedFromThePort() {
        State.get(App.ctx).activeTrip = TRIP;
        PortActivity port = start(PortActivity.class);
        tap(port, "مغادرة الميناء بالرحلة الحالية إلى أبو قير (2 راكب)");
        follow(port, BoardActivity.class);

        SailActivity a = sail(TRIP);
        a.random = rolls();
        tap(a, "تشغيل المحرك");
        tap(a, "زيادة السرعة");
        tap(a, "زيادة السرعة");
        // Non-default weather, storms, rescue, log, distance, reward and detour are set so the
        // resumed screen can be compared field by field.
        a.weather = 2; a.stormsHit = 1; a.rescueDone = true; a.evLog.append("عاصفة;");
        a.dist = 27.5; a.reward = 700; a.detour = 8;
        seconds(12);
        double traveled = a.traveled, fuel = a.fuel;
        int minute = State.S.minute;
        // Leaving saves the voyage. Resuming from the port rebuilds a SailActivity that must
        // match, with the engine on, throttle 3 after two increases and the game minute unchanged.
        ctl.pause().stop().destroy();

        tap(port, "مغادرة الميناء بالرحلة الحالية");
        SailActivity b = follow(port, SailActivity.class);
        assertEquals(traveled, b.traveled, 0.01);
        assertEquals(fuel, b.fuel, 0.01);
        assertEquals(2, b.weather);
        assertTrue(b.engineOn);
        assertEquals(3, b.throttle);
        assertEquals(1, b.stormsHit);
        assertTrue(b.rescueDone);
        assertEquals("عاصفة;", b.evLog.toString());
        assertEquals(27.5, b.dist, 0.01);
        assertEquals(700, b.reward);
        assertEquals(minute, State.S.minute);
        assertEquals(8, b.detour, 0.01);
        // tripStartFuel keeps the 60 the trip began with, not the fuel at the time of saving.
        assertEquals(60, b.tripStartFuel, 0.01);
    }

    @Test
    public void divertAsksOnceThenBerthsAtTheNearestOtherPort() {
        // Port 69 is already the nearest port here, so the first tap only says so and the second
        // does not end the voyage.
        SailActivity a = sail("5,1,1,69,15.60,2,300,0,100,11,12");
        tap(a, "الرسو في أقرب ميناء");
        assertTrue(said().contains("أنت بالفعل في طريقك إلى أقرب ميناء: الدخيلة"));
        tap(a, "الرسو في أقرب ميناء");
        assertFalse(a.isFinishing());

        a = sail(TRIP);
        // On the TRIP route the first tap only names the nearest port and keeps portId 1. The
        // second berths at port 69, clears the trip, pays nothing and closes the screen.
        tap(a, "الرسو في أقرب ميناء");
        assertTrue(said().contains("أقرب ميناء هو الدخيلة"));
        assertEquals(1, State.S.portId);
        tap(a, "الرسو في أقرب ميناء");
        assertEquals(69, State.S.portId);
        assertNull(State.S.activeTrip);
        assertEquals(2000, State.S.money);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelClearsTheTripAndTowsOnlyWhenOutOfFuel() {
        // Cancelling with fuel left costs nothing.
        SailActivity a = sail(TRIP);
        tap(a, "إلغاء الرحلة والعودة للميناء");
        assertNull(State.S.activeTrip);
        assertEquals(2000, State.S.money);
        assertTrue(a.isFinishing());

        a = sail(TRIP);
        a.random = rolls();
        tap(a, "تشغيل المحرك");
        // Near-empty fuel runs out within two seconds, stops the engine and blocks restarts.
        // Cancelling then books a 300 tow, taking money from 2000 to 1700.
        a.fuel = 0.001;
        seconds(2);
        assertFalse(a.engineOn);
        assertTrue(said().contains("نفد الوقود!"));
        tap(a, "تشغيل المحرك");
        assertFalse(a.engineOn);
        tap(a, "إلغاء الرحلة والعودة للميناء");
        assertNull(State.S.activeTrip);
        assertEquals(1700, State.S.money);
        assertEquals(-300, num("SELECT SUM(amount) FROM finances WHERE kind=?", "tow"));
    }
}
