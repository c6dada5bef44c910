/*
 * Plays whole trips through the UI and checks the result screen's bookkeeping in the database and
 * State. sailToArrival chains boardNearestOffer, boarding, departure and sailing until arrival. It
 * returns the intent for ResultActivity and leaves the SailActivity in the sail field for later
 * checks. The remaining tests build ResultActivity from hand-made intents made by result(), then
 * read the finances, history and pax_ratings tables through num and str. Money is checked as 2000
 * plus the sum of all finances rows.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Random;

/** Jobs 6 and 11: a whole trip the way a player makes it, from the port to the result screen. */
public class TripTest extends GameTest {
    /**
     * Set by sailToArrival; tests read its trip fields, distances and started activities after it
     * returns.
     */
    SailActivity sail;

    /** The nearest offer from the port screen, accepted with its preselected passengers and boarded. */
    static BoardActivity boardNearestOffer(PortActivity port) {
        tap(port, "عرض رحلات جديدة من هذا الميناء");
        Button nearest = null;
        // 1e9 acts as "no offer yet", so the first parsed distance replaces it.
        double best = 1e9;
        for (Button b : buttons(port)) {
            String t = b.getText().toString();
            // Only offer buttons contain the dash-and-km pattern. The distance is the text between
            // the dash plus space and the km unit, so a dash, "12.4" and the unit parse as 12.4.
            if (!t.contains(" كم — ")) continue;
            double km = Double.parseDouble(t.substring(t.indexOf("— ") + 2, t.indexOf(" كم")));
            if (km < best) { best = km; nearest = b; }
        }
        nearest.performClick();
        idle();
        tap(port, "قبول الرحلة وتحميل الركاب");
        tap(port, "بدء تحميل الركاب المختارين");
        return follow(port, BoardActivity.class);
    }

    /** Sails the trip at full throttle with a fixed sea, taps anchor twice, and returns the result's intent. */
    Intent sailToArrival() {
        BoardActivity board = boardNearestOffer(start(PortActivity.class));
        // Ten seconds let boarding finish before the departure button is tapped.
        seconds(10);
        tap(board, "مغادرة الميناء والإبحار");
        sail = follow(board, SailActivity.class);
        // A fixed Random(3) makes sea events repeat from run to run, so the arrival and fuel
        // checks stay reproducible.
        sail.random = new Random(3);
        tap(sail, "تشغيل المحرك");
        // Four increases take the throttle from its starting 1 to 5.
        for (int i = 0; i < 4; i++) tap(sail, "زيادة السرعة");
        assertEquals(5, sail.throttle);
        // Sails one second at a time for at most 600 seconds and stops as soon as arrived is set.
        for (int s = 0; s < 600 && !sail.arrived; s++) seconds(1);
        assertTrue(sail.arrived);
        assertTrue(sail.announced3);
        assertTrue(button(sail, "إلقاء المرساة والرسو").isEnabled());
        // The anchor button is tapped twice with a second between; only after the second tap and
        // three more seconds is the next started activity read.
        tap(sail, "إلقاء المرساة والرسو");
        seconds(1);
        tap(sail, "إلقاء المرساة والرسو");
        seconds(3);
        return shadowOf(sail).getNextStartedActivity();
    }

    @Test
    public void sailingBurnsFuelAndArrives() {
        Intent result = sailToArrival();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // A second read returning null shows the result screen was started only once.
        assertNull(shadowOf(sail).getNextStartedActivity());
        assertTrue(sail.traveled >= sail.dist);
        android.database.Cursor c = Db.I.getReadableDatabase().rawQuery("SELECT fuel FROM owned_ships", null);
        c.moveToFirst();
        double fuel = c.getDouble(0);
        c.close();
        // Fuel starts at 60 and drops by ship 1's consPerKm for each km traveled, within 0.5.
        // fuelCost is (60 − fuel) × 15 truncated, so 5.7 used gives 85.5, stored as 85.
        assertEquals(60 - sail.traveled * Gen.ship(1).consPerKm, fuel, 0.5);
        assertEquals((int) ((60 - fuel) * 15), result.getIntExtra("fuelCost", -1));
        String[] trip = sail.tripParts;
        assertEquals(Integer.parseInt(trip[6]), result.getIntExtra("fare", -1));
        assertEquals(Integer.parseInt(trip[5]), result.getIntExtra("pax", -1));
        // Nine fixed fields precede the passenger ids in the trip string, so the id count is the
        // array length minus 9. Field 3 is the destination port, and fields 5 and 6 are passenger
        // count and fare.
        assertEquals(trip.length - 9, result.getStringExtra("paxids").split(",").length);
        assertEquals(1, result.getIntExtra("from", -1));
        assertEquals(Integer.parseInt(trip[3]), State.S.portId);
        assertNull(State.S.activeTrip);
    }

    /**
     * The result screen books fare + tip + reward as one fare amount, debits the fuel cost and
     * pays 200 for the stage, moving stage from 1 to 2. It also writes one history row and one
     * rating per passenger, and each completed achievement adds one ach finance row.
     */
    @Test
    public void resultPaysTheTripOnceAndPassesStageOne() {
        Intent i = sailToArrival();
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, i).setup().get();
        int fare = i.getIntExtra("fare", 0), tip = i.getIntExtra("tip", 0), reward = i.getIntExtra("reward", 0);
        int pax = i.getIntExtra("pax", 0);
        assertEquals(fare + tip + reward, num("SELECT SUM(amount) FROM finances WHERE kind=?", "fare"));
        assertEquals(-i.getIntExtra("fuelCost", 0), num("SELECT SUM(amount) FROM finances WHERE kind=?", "fuel"));
        assertEquals(200, num("SELECT SUM(amount) FROM finances WHERE kind=?", "stage"));
        assertEquals(2000 + num("SELECT SUM(amount) FROM finances"), State.S.money);
        assertEquals(2, State.S.stage);
        assertTrue(text(r).contains(Stages.stage(1).title));
        assertEquals(1, num("SELECT COUNT(*) FROM history"));
        assertEquals(pax, num("SELECT COUNT(*) FROM pax_ratings"));
        long done = num("SELECT COUNT(*) FROM achievements WHERE done=?", "1");
        assertTrue(done > 0);
        assertEquals(done, num("SELECT COUNT(*) FROM finances WHERE kind=?", "ach"));

        // Building the screen again with the same intent must pay no achievement twice: ach rows
        // still match done achievements, and every ach note is distinct.
        Robolectric.buildActivity(ResultActivity.class, i).setup();
        assertEquals(num("SELECT COUNT(*) FROM achievements WHERE done=?", "1"), num("SELECT COUNT(*) FROM finances WHERE kind=?", "ach"));
        assertEquals(num("SELECT COUNT(*) FROM finances WHERE kind=?", "ach"), num("SELECT COUNT(DISTINCT note) FROM finances WHERE kind=?", "ach"));
    }

    /**
     * Fare 1000, tip 50, reward 400 and fuel cost 90, from port 1 to 2. paxids is "11,12" for any
     * positive pax, whatever its value, and empty for a free sail.
     */
    static Intent result(int pax, int storms, String events, boolean rescue) {
        return new Intent(App.ctx, ResultActivity.class).putExtra("fare", 1000).putExtra("tip", 50)
                .putExtra("reward", 400).putExtra("fuelCost", 90).putExtra("pax", pax).putExtra("to", 2)
                .putExtra("from", 1).putExtra("type", 1).putExtra("storms", storms).putExtra("events", events)
                .putExtra("rescue", rescue).putExtra("weather", "w").putExtra("paxids", pax > 0 ? "11,12" : "");
    }

    /**
     * Newest fare row by id, so each call sees the trip just paid.
     */
    long lastFare() {
        return num("SELECT amount FROM finances WHERE kind=? ORDER BY id DESC LIMIT 1", "fare");
    }

    /**
     * The baseline is 1000 + 50 + 400 = 1650. Day 31 raises the fare to 1200 (1850), day 60 adds
     * 1000 (2450), and day 91 raises the reward to 500 (1550).
     */
    @Test
    public void summerFestivalAndWinterRaiseThePay() {
        State s = State.get(App.ctx);
        s.day = 31;
        Robolectric.buildActivity(ResultActivity.class, result(2, 0, "", false)).setup();
        assertEquals(1200 + 50 + 400, lastFare());
        s.day = 60;
        Robolectric.buildActivity(ResultActivity.class, result(2, 0, "", false)).setup();
        assertEquals(1000 + 50 + 400 + 1000, lastFare());
        s.day = 91;
        Robolectric.buildActivity(ResultActivity.class, result(2, 0, "", false)).setup();
        assertEquals(1000 + 50 + 500, lastFare());
    }

    /**
     * Two storms plus a collision in events give a 2.5 trip rating, put both passenger ratings in
     * [2, 3) and leave rep at 0. A clean trip with rescue set raises rep to 3.
     */
    @Test
    public void ratingFollowsStormsCollisionsAndRescues() {
        State s = State.get(App.ctx);
        Robolectric.buildActivity(ResultActivity.class, result(2, 2, "اصطدام;", false)).setup();
        assertEquals(0, s.rep);
        assertEquals("2.5", str("SELECT rating FROM history"));
        assertEquals(2, num("SELECT COUNT(*) FROM pax_ratings WHERE rating>=? AND rating<?", "2", "3"));
        Robolectric.buildActivity(ResultActivity.class, result(2, 0, "", true)).setup();
        assertEquals(3, s.rep);
    }

    /**
     * With no passengers only the 90 fuel cost is booked: no fare row, no history row, and the
     * stage stays 1.
     */
    @Test
    public void freeSailPaysOnlyItsFuel() {
        State s = State.get(App.ctx);
        Robolectric.buildActivity(ResultActivity.class, result(0, 0, "", false)).setup();
        assertEquals(-90, num("SELECT SUM(amount) FROM finances WHERE kind=?", "fuel"));
        assertEquals(2000 + num("SELECT SUM(amount) FROM finances"), s.money);
        assertEquals(0, num("SELECT COUNT(*) FROM history"));
        assertEquals(0, num("SELECT COUNT(*) FROM finances WHERE kind=?", "fare"));
        assertEquals(1, s.stage);
    }
}
