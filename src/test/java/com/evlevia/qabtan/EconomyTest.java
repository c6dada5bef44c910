/*
 * Seeds a game with a dock, a second ship with its own captain and two paid crew, sets the clock
 * to day 3 and opens the main menu. Opening the menu must pay the two days since day 1 in one
 * settlement and record it as one finance row. A second opening on the same day must pay nothing
 * more.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

/** Job 2: the daily settlement that the main menu runs once the day has moved on. */
public class EconomyTest extends GameTest {
    @Test
    public void settlementPaysEachPassedDayOnce() {
        State s = State.get(App.ctx);
        SQLiteDatabase db = Db.I.getWritableDatabase();
        db.execSQL("INSERT INTO docks(portId,price,income) VALUES(?,?,?)", new Object[]{2, 5000, 200});
        db.execSQL("INSERT INTO owned_ships(type,name,fuel,cond,captain) VALUES(?,?,?,?,?)", new Object[]{2, "b", 150, 100, "c"});
        // The current ship's captain earns nothing.
        db.execSQL("UPDATE owned_ships SET captain=? WHERE id=?", new Object[]{"d", s.currentShip});
        // Two crew wages of 150 and 300, so 450 a day.
        db.execSQL("INSERT INTO crew(name,role,wage) VALUES(?,?,?),(?,?,?)", new Object[]{"a", "r", 150, "b", "r", 300});
        int rival = 1000 + Gen.rng(99).nextInt(50000);
        s.day = 3;

        Activity a = start(MainActivity.class);
        // Per day, the dock's 200 plus the second ship's captain's 800, less 450 in wages, nets
        // 550. Two days make 1100 on top of the starting 2000.
        assertEquals(2000 + (200 + 800 - 450) * 2, s.money);
        assertTrue(text(a).contains("تسوية 2 يوم: دخل الأرصفة والقباطنة 2000 جنيه، رواتب الطاقم 900 جنيه."));
        assertEquals(1100, num("SELECT SUM(amount) FROM finances WHERE kind=?", "daily"));
        assertEquals(3, Db.I.kvi("lastPaidDay", 0));
        assertNotEquals(rival, Db.I.kvi("rival0", -1));

        a = start(MainActivity.class);
        assertEquals(3100, s.money);
        assertFalse(text(a).contains("تسوية"));
        // Only the one finance row from the first settlement exists.
        assertEquals(1, num("SELECT COUNT(*) FROM finances"));
    }
}
