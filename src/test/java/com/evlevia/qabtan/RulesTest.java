/*
 * Calls the game's rule functions directly, without screens: fare proration, stage and achievement
 * definitions at sample numbers, the day-seeded daily tasks, port distances, ship tier bounds, and
 * the clock's day roll and night hours.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** The rules that the jobs rest on: fares, stages, achievements, daily tasks, distances, tiers, the clock. */
public class RulesTest extends GameTest {
    @Test
    public void fareIsProratedByBoardedPassengers() {
        // The results fit a fare scaled by boarded over offered and rounded up: 100 × 2/3 = 66.7
        // gives 67, and 5 × 1/20 = 0.25 gives 1. With no passengers offered the whole fare is
        // kept, and with none boarded the fare is 0.
        assertEquals(500, PortActivity.fareFor(0, 500, 3));
        assertEquals(500, PortActivity.fareFor(10, 500, 10));
        assertEquals(0, PortActivity.fareFor(10, 500, 0));
        assertEquals(67, PortActivity.fareFor(3, 100, 2));
        assertEquals(1, PortActivity.fareFor(20, 5, 1));
    }

    static String def(Stages.Def d) { return d.gtype + " " + d.target + " " + d.reward; }

    @Test
    public void stagesAreHandMadeThenTieredThenEndless() {
        // Stages 1 to 10 carry their own titles and goals. Later stages follow a pattern, and
        // stage 226 still resolves even though the stage screen counts 220.
        assertEquals("trips 1 200", def(Stages.stage(1)));
        assertEquals("أول إبحار", Stages.stage(1).title);
        assertEquals("trips 10 1500", def(Stages.stage(10)));
        assertEquals("pax 80 1150", def(Stages.stage(11)));
        assertEquals("trips 30 2200", def(Stages.stage(20)));
        assertEquals("ports 40 25450", def(Stages.stage(213)));
        assertEquals("vip 21 26350", def(Stages.stage(219)));
        assertEquals("pax 560 22000", def(Stages.stage(221)));
        assertEquals("trips 104 32000", def(Stages.stage(226)));
        assertEquals("أسطورة البحار 6", Stages.stage(226).title);
    }

    @Test
    public void achievementsCycleTemplatesAndDailyTasksFollowTheDay() {
        assertEquals("trips 5 500", def(Stages.ach(1)));
        assertEquals("مسافر 1", Stages.ach(1).title);
        assertEquals("ports 6 1000", def(Stages.ach(17)));
        assertEquals("rep 90 3000", def(Stages.ach(60)));
        List<Stages.Def> d = Stages.daily(5);
        assertEquals("trips_day pax_day money_day", d.get(0).gtype + " " + d.get(1).gtype + " " + d.get(2).gtype);
        // Targets and rewards fall within fixed ranges. They repeat for the same day, and the last
        // check shows the third task changing on the next day.
        assertTrue(d.get(0).target >= 2 && d.get(0).target <= 4);
        assertTrue(d.get(1).target >= 10 && d.get(1).target <= 39);
        assertTrue(d.get(2).target >= 500 && d.get(2).target <= 2499);
        for (Stages.Def t : d) assertTrue(t.reward >= 300 && t.reward <= 799);
        assertEquals(def(d.get(2)), def(Stages.daily(5).get(2)));
        assertNotEquals(def(d.get(2)), def(Stages.daily(6).get(2)));
    }

    @Test
    public void distancesAndShipTiers() {
        // Port 1 to port 2 is about 19.5 km, distances are the same both ways, and a port is 0 km
        // from itself.
        assertEquals(19.5, Gen.distKm(Gen.port(1), Gen.port(2)), 0.2);
        assertEquals(Gen.distKm(Gen.port(1), Gen.port(36)), Gen.distKm(Gen.port(36), Gen.port(1)), 1e-9);
        assertEquals(0, Gen.distKm(Gen.port(7), Gen.port(7)), 0);
        // Each bound is checked on both sides: 10000, 80000 and 300000 each start a new tier.
        assertEquals("الفئة البسيطة", Gen.tierName(9999));
        assertEquals("الفئة المتوسطة", Gen.tierName(10000));
        assertEquals("الفئة المتوسطة", Gen.tierName(79999));
        assertEquals("الفئة الرائعة", Gen.tierName(80000));
        assertEquals("الفئة الرائعة", Gen.tierName(299999));
        assertEquals("الفئة الفاخرة", Gen.tierName(300000));
        // Unknown ids fall back to entry 1 instead of failing.
        assertEquals(1, Gen.port(999).id);
        assertEquals(1, Gen.ship(99).id);
    }

    @Test
    public void clockRollsTheDayAndTellsNight() {
        State s = State.get(App.ctx);
        s.minute = 24 * 60 - 1;
        s.tripsToday = 3; s.paxToday = 9; s.moneyToday = 500;
        // One minute past 23:59 rolls to day 2 at 00:00 and zeroes the day's trip, passenger and
        // money counts.
        s.tickMinute();
        assertEquals("2 00:00 0 0 0", s.day + " " + s.clock() + " " + s.tripsToday + " " + s.paxToday + " " + s.moneyToday);
        s.minute = 19 * 60 - 1;
        // Night runs from 19:00 inclusive to 05:00 exclusive, across midnight.
        assertFalse(s.isNight());
        s.minute = 19 * 60;
        assertTrue(s.isNight());
        s.minute = 5 * 60 - 1;
        assertTrue(s.isNight());
        s.minute = 5 * 60;
        assertFalse(s.isNight());
    }
}
