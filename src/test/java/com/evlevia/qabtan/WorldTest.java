/*
 * Checks that the first database open builds the content world once and reproducibly: fixed row
 * counts, contentV 3, and no new rows when the version 2 and 3 steps run again. It then records
 * sample passengers and trips and deletes the database file. With Db.I and State.S cleared,
 * State.get rebuilds everything, and the same values are expected.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 29: the world that the first open of the database generates. */
public class WorldTest extends GameTest {
    static String counts() {
        return num("SELECT COUNT(*) FROM passengers") + " " + num("SELECT COUNT(*) FROM trips") + " "
                + num("SELECT COUNT(*) FROM stages") + " " + num("SELECT COUNT(*) FROM achievements");
    }

    @Test
    public void worldIsGeneratedOnceFromFixedSeeds() {
        // Called only for its side effect of opening the database and generating content.
        State.get(App.ctx);
        // 3000 + 1400 (v2) + 116 ports x 8 nearest + 7 island pairs (v3) trips.
        assertEquals("5600 5335 220 60", counts());
        assertEquals(3, Db.I.kvi("contentV", 0));
        assertEquals(Stages.stage(7).title, str("SELECT title FROM stages WHERE id=?", "7"));
        assertEquals("rep", str("SELECT gtype FROM achievements WHERE id=?", "60"));
        Db.I.ensureContentV2();
        Db.I.ensureContentV3();
        assertEquals("5600 5335 220 60", counts());

        String[] picks = {"1", "4001", "5600"};
        String before = "";
        for (String id : picks) before += Db.I.passengerInfo(Integer.parseInt(id)) + "|";
        String trips = str("SELECT group_concat(fromp||'>'||top||':'||fare) FROM trips WHERE id IN (?,?,?)", "1", "3001", "5335");
        // Closing, deleting the file and nulling both singletons makes the next State.get open and
        // fill a new database instead of reusing the old handle.
        Db.I.close();
        App.ctx.deleteDatabase("qabtan.db");
        Db.I = null;
        State.S = null;
        State.get(App.ctx);
        String after = "";
        for (String id : picks) after += Db.I.passengerInfo(Integer.parseInt(id)) + "|";
        // Equal passenger text and trip routes and fares after rebuilding show that generation
        // depends only on fixed seeds.
        assertEquals(before, after);
        assertEquals(trips, str("SELECT group_concat(fromp||'>'||top||':'||fare) FROM trips WHERE id IN (?,?,?)", "1", "3001", "5335"));
    }
}
