/*
 * Drives the port screen through its jobs and reads the results back from button texts,
 * announcements, State and the database. Offer buttons are recognised by the km-and-dash pattern
 * in their text and split with part(), so destinations, distances, passenger counts and fares come
 * from what the player sees. A new game starts with 2000 pounds, a 60-litre tank and a boat with 6
 * seats. Tests set State.S fields directly to reach the case they need.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The port screen's jobs: offers (3), trip details and passengers (4), free sail (12), docks (13),
 *  refuel (14), repair (15) and fishing (16). */
public class PortTest extends GameTest {
    static List<Button> offers(Activity a) {
        List<Button> out = new ArrayList<>();
        for (Button b : buttons(a)) if (b.getText().toString().contains(" كم — ")) out.add(b);
        return out;
    }

    static String part(Button b, String before, String after) {
        String t = b.getText().toString();
        // The result starts right after the first occurrence of before and stops at the first
        // after found from there.
        int i = t.indexOf(before) + before.length();
        return t.substring(i, t.indexOf(after, i));
    }

    static Gen.Port named(String name) {
        // Matches the name as shown on screen and fails the test on a name that no port has.
        for (Gen.Port p : Gen.PORTS) if (p.name.equals(name)) return p;
        throw new AssertionError(name);
    }

    @Test
    public void offersGoOnlyToOpenPortsInSafeRangeAtMostTwelve() {
        PortActivity port = start(PortActivity.class);
        tap(port, "عرض رحلات جديدة من هذا الميناء");
        List<Button> shown = offers(port);
        assertFalse(shown.isEmpty());
        for (Button b : shown) {
            assertTrue(named(part(b, " إلى ", " — ")).unlockStage < 1);
            // 60 / 0.35 / 1.35 is about 126.98, matching the 126 km the screen states as the safe
            // range; the extra 0.5 allows for the shown distance being rounded.
            assertTrue(Double.parseDouble(part(b, "— ", " كم")) <= 60 / 0.35 / 1.35 + 0.5);
        }
        assertTrue(text(port).contains("ضمن المدى الآمن لمركبك (126 كم"));
        assertTrue(text(port).contains("بعض الرحلات القريبة لا تظهر"));

        // Every port open and a long-range ship: more offers than fit, and none left out.
        Db.I.getWritableDatabase().execSQL("INSERT INTO owned_ships(type,fuel,cond,captain) VALUES(?,?,?,?)",
                new Object[]{16, 5000, 100, ""});
        // Makes the long-range ship just inserted the current one, and stage 200 opens every port.
        State.S.currentShip = (int) num("SELECT MAX(id) FROM owned_ships");
        State.S.stage = 200;
        tap(port, "عرض رحلات جديدة من هذا الميناء");
        // With more qualifying offers than the list holds, exactly 12 show and the note about
        // hidden near trips goes away.
        assertEquals(12, offers(port).size());
        assertFalse(text(port).contains("بعض الرحلات القريبة لا تظهر"));
    }

    static List<Button> chips(Activity a, String mark) {
        List<Button> out = new ArrayList<>();
        for (Button b : buttons(a)) if (b.getText().toString().startsWith(mark)) out.add(b);
        return out;
    }

    @Test
    public void passengerPickIsCappedAndTheTripIsSavedForBoarding() {
        PortActivity port = start(PortActivity.class);
        tap(port, "عرض رحلات جديدة من هذا الميناء");
        Button offer = null;
        // Keeps the last offer with more than 6 passengers, which is more than the starting boat
        // seats; if there were none, offer would stay null.
        for (Button b : offers(port)) if (Integer.parseInt(part(b, "كم — ", " راكب")) > 6) offer = b;
        int pax = Integer.parseInt(part(offer, "كم — ", " راكب")), fare = Integer.parseInt(part(offer, "أجرة ", " جنيه"));
        offer.performClick();
        idle();
        assertTrue(text(port).contains("تنبيه: عدد الركاب أكبر من سعة مركبك (6)"));
        // fareFor scales the offered fare down to the 6 passengers who fit.
        assertTrue(text(port).contains("ستكون أجرتك " + PortActivity.fareFor(pax, fare, 6) + " جنيه"));

        tap(port, "قبول الرحلة وتحميل الركاب");
        // Accepting ticks the first 6 chips with ✓ and marks the rest with ✗.
        assertEquals(6, chips(port, "✓ ").size());
        Button out = chips(port, "✗ ").get(0);
        out.performClick();
        // At capacity, a tap leaves the chip unticked and announces the limit instead.
        assertTrue(out.getText().toString().startsWith("✗ "));
        assertTrue(said().contains("وصلت للسعة القصوى 6"));
        // Unticking all six leaves nobody chosen, so loading must be refused and no trip saved.
        for (Button b : chips(port, "✓ ")) b.performClick();
        tap(port, "بدء تحميل الركاب المختارين");
        assertNull(State.S.activeTrip);
        assertTrue(said().contains("اختر راكباً واحداً على الأقل"));

        // With nobody chosen, this chip can now be ticked, which gives a one-passenger trip.
        out.performClick();
        tap(port, "بدء تحميل الركاب المختارين");
        // Field 2 is the origin port id, 3 the destination, 5 the boarded count, 6 the fare they
        // pay, and 9 the passenger id that matches the chip tag "p" + id.
        String[] trip = State.S.activeTrip.split(",");
        assertEquals("1", trip[2]);
        assertEquals("1", trip[5]);
        assertEquals(PortActivity.fareFor(pax, fare, 1), Integer.parseInt(trip[6]));
        assertEquals("p" + trip[9], out.getTag());
        assertEquals(State.S.activeTrip, Db.I.kvGet("activeTrip", null));
        // The trip is mirrored in the key-value table, and the voyage state is left empty.
        assertEquals("", Db.I.kvGet("sailState", null));
        follow(port, BoardActivity.class);

        // More passengers than are bound for a port: the top-up adds the others, each once.
        int count = (int) num("SELECT COUNT(*) FROM passengers WHERE dest=?", trip[3]) + 2000;
        assertEquals(count, new java.util.HashSet<>(Db.I.pickPassengers(Integer.parseInt(trip[3]), count)).size());
    }

    @Test
    public void freeSailListsOtherOpenPortsAndSailsEmpty() {
        PortActivity port = start(PortActivity.class);
        tap(port, "إبحار حر إلى ميناء آخر");
        int listed = 0;
        for (Button b : buttons(port)) if (b.getText().toString().contains(" كم")) listed++;
        // One button for each open port except the current one.
        assertEquals(State.S.openPorts().size() - 1, listed);
        // The farther port is marked as beyond the current tank's range, while the near one is
        // not.
        assertTrue(button(port, "جزيرة الصقر — ").getText().toString().endsWith("أبعد من مدى خزانك الحالي"));
        assertFalse(button(port, "أبو قير — ").getText().toString().contains("أبعد"));
        tap(port, "أبو قير — ");
        // Port 1 to port 2 at about 19.5 km, with the trailing fields zero because no passengers
        // board.
        assertTrue(State.S.activeTrip.startsWith("0,0,1,2,19."));
        assertTrue(State.S.activeTrip.endsWith(",0,0,0,0"));
        follow(port, SailActivity.class);
    }

    @Test
    public void docksAreBoughtWithEnoughMoneyAndNotInTheHomePort() {
        PortActivity port = start(PortActivity.class);
        tap(port, "أرصفة الميناء");
        // The starting port sells no dock, so no buy button shows.
        assertTrue(text(port).contains("لا يباع فيه رصيف"));
        assertFalse(has(port, "شراء الرصيف"));
        State.S.portId = 2;
        tap(port, "أرصفة الميناء");
        // The price of 5000 is more than the 2000 in hand, so the purchase is refused and no row
        // is written.
        tap(port, "شراء الرصيف بـ5000 جنيه");
        assertTrue(said().contains("رصيدك لا يكفي"));
        assertEquals(0, num("SELECT COUNT(*) FROM docks"));
        State.S.money = 6000;
        tap(port, "شراء الرصيف بـ5000 جنيه");
        assertEquals(1000, State.S.money);
        // 6000 - 5000 leaves 1000, and the new dock row earns 200.
        assertEquals(200, num("SELECT income FROM docks WHERE portId=?", "2"));
        assertTrue(text(port).contains("تملك رصيفاً في هذا الميناء"));
        assertFalse(has(port, "شراء الرصيف"));
    }

    @Test
    public void refuelFillsTheTankOrBuysWholeLitresAndRefuses() {
        PortActivity port = start(PortActivity.class);
        tap(port, "تزويد المركب بالوقود");
        assertTrue(said().contains("خزان الوقود ممتلئ بالفعل"));
        assertEquals(2000, State.S.money);
        State.S.setShipFuel(20);
        tap(port, "تزويد المركب بالوقود");
        // From 20 of 60 litres, the 40 litres cost 600, which is 15 a litre.
        assertEquals(1400, State.S.money);
        assertEquals(60, State.S.shipFuel(), 0);
        State.S.setShipFuel(0);
        State.S.money = 100;
        tap(port, "تزويد المركب بالوقود");
        assertEquals(10, State.S.money);
        // 100 buys only whole litres: 6 × 15 = 90, leaving 10. That is less than one litre costs,
        // so the next tap is refused and the tank stays at 6.
        assertEquals(6, State.S.shipFuel(), 0);
        tap(port, "تزويد المركب بالوقود");
        assertTrue(said().contains("لا تملك مالاً كافياً للوقود"));
        assertEquals(6, State.S.shipFuel(), 0);
    }

    @Test
    public void repairRestoresFullConditionForItsPrice() {
        PortActivity port = start(PortActivity.class);
        tap(port, "صيانة المركب");
        assertTrue(said().contains("المركب في حالة ممتازة"));
        State.S.setShipCond(73);
        State.S.money = 500;
        tap(port, "صيانة المركب");
        // 27 missing points at 20 each make 540, more than the 500 held, so nothing changes.
        assertTrue(said().contains("تحتاج 540 جنيه للصيانة الكاملة"));
        assertEquals(73, State.S.shipCond());
        State.S.money = 2000;
        tap(port, "صيانة المركب");
        assertEquals(100, State.S.shipCond());
        // Paying 540 out of 2000 leaves 1460.
        assertEquals(1460, State.S.money);
    }

    @Test
    public void fishingKeepsEachCatchAndSellsItOnce() {
        PortActivity port = start(PortActivity.class);
        tap(port, "الصيد بالمركب قبالة الميناء");
        boolean empty = false;
        // Casts until at least one haul has come up empty and something has been caught, or until
        // 300 rounds have passed.
        for (int i = 0; i < 300 && !(empty && port.catchList().size() > 0); i++) {
            int before = port.catchList().size();
            tap(port, "ارمِ الشبكة");
            tap(port, "اسحب الشبكة");
            if (port.catchList().size() == before) empty = true;
        }
        assertTrue(empty);
        int total = 0;
        for (String c : port.catchList()) {
            String[] f = c.split(":");
            boolean known = false;
            // Each entry is name:value and must match one CATCH row on both parts.
            for (String[] k : PortActivity.CATCH) known |= k[0].equals(f[0]) && k[1].equals(f[1]);
            assertTrue(c, known);
            total += Integer.parseInt(f[1]);
        }
        assertTrue(text(port).contains("صيدك الحالي: " + port.catchList().size() + " صيدة، قيمتها " + total + " جنيه"));
        tap(port, "بيع الصيد كله بـ" + total + " جنيه");
        assertEquals(2000 + total, State.S.money);
        assertTrue(port.catchList().isEmpty());
        assertFalse(has(port, "بيع الصيد كله"));
        // The cash sound plays through the SoundPool, not MediaPlayer.
        assertTrue(shadowOf(Snd.I.pool).wasResourcePlayed(R.raw.cash));
    }
}
