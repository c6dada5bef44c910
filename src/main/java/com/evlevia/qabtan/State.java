/*
 * Keeps one shared, in-memory copy of the player's progress, money, counters and settings. The
 * copy is built lazily by get and filled by load from Db key/value rows. On first run, load also
 * inserts a starter boat into owned_ships. save writes the scalar fields back as strings, and
 * addMoney and bump call it after every change, while tickMinute changes the clock without saving.
 * Ship attributes are never cached: each ship accessor queries the owned_ships row whose id is
 * currentShip through App.ctx, so load must have run first.
 */
package com.evlevia.qabtan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Simple shared game state, persisted via Db key/value rows. */
public class State {
    /**
     * The singleton instance, which stays null until get is first called.
     */
    public static State S;

    public int money, rep, day, minute, stage, portId, descLevel, volSfx, volVoice, volAmb;
    public int currentShip; // owned_ships.id
    public boolean company, audioMode;
    public String activeTrip = null; // serialized active voyage (null if none)
    public long totalTrips, totalPax, totalEarn, storms, rescues, nights, vip;
    public int tripsToday, paxToday, moneyToday;

    /**
     * Synchronized so that concurrent first calls share one instance and load runs once; later
     * calls ignore the context.
     */
    public static synchronized State get(Context c) {
        if (S == null) { S = new State(); S.load(c); }
        return S;
    }

    /**
     * Each read supplies the default used when its key is absent, for example 2000 money, day 1
     * and minute 480 (08:00).
     */
    void load(Context ctx) {
        Db db = Db.get(ctx);
        money = db.kvi("money", 2000);
        rep = db.kvi("rep", 0);
        day = db.kvi("day", 1);
        minute = db.kvi("minute", 8 * 60);
        stage = db.kvi("stage", 1);
        portId = db.kvi("portId", 1);
        // The -1 default marks that no ship has been saved yet, which triggers the first-run block
        // below.
        currentShip = db.kvi("currentShip", -1);
        totalTrips = db.kvl("tTrips", 0L);
        totalPax = db.kvl("tPax", 0L);
        totalEarn = db.kvl("tEarn", 0L);
        storms = db.kvl("storms", 0L);
        rescues = db.kvl("rescues", 0L);
        nights = db.kvl("nights", 0L);
        vip = db.kvl("vip", 0L);
        // Booleans are stored as "1"/"0", and any other stored value reads as false.
        company = db.kvi("company", 0) == 1;
        audioMode = db.kvi("audioMode", 0) == 1;
        descLevel = db.kvi("descLevel", 2);
        volSfx = db.kvi("volSfx", 100); volVoice = db.kvi("volVoice", 100); volAmb = db.kvi("volAmb", 80);
        activeTrip = db.kvGet("activeTrip", null);

        // First run: create the starter boat and make it the current ship.
        if (currentShip < 0) {
            ContentValues v = new ContentValues();
            v.put("type", 1); v.put("name", "قاربي الأول"); v.put("fuel", 60); v.put("cond", 100);
            v.put("color", "أزرق"); v.put("up_engine", 0); v.put("up_tank", 0); v.put("up_seats", 0);
            v.put("up_nav", 0); v.put("up_safety", 0); v.put("up_comms", 0); v.put("captain", "");
            // The new row id returned by insert becomes currentShip and is persisted at once, so
            // later loads skip this block.
            currentShip = (int) db.getWritableDatabase().insert("owned_ships", null, v);
            db.kv("currentShip", "" + currentShip);
        }
        // These two calls run on every load, after the starter ship exists.
        db.ensureContentV2();
        db.ensureContentV3();
    }

    /**
     * Writes every persisted scalar field. tripsToday, paxToday and moneyToday are neither written
     * nor loaded, so they start at 0 in each new process.
     */
    public void save(Context ctx) {
        Db db = Db.get(ctx);
        db.kv("money", "" + money); db.kv("rep", "" + rep); db.kv("day", "" + day);
        db.kv("minute", "" + minute); db.kv("stage", "" + stage); db.kv("portId", "" + portId);
        db.kv("currentShip", "" + currentShip); db.kv("tTrips", "" + totalTrips);
        db.kv("tPax", "" + totalPax); db.kv("tEarn", "" + totalEarn); db.kv("storms", "" + storms);
        db.kv("rescues", "" + rescues); db.kv("nights", "" + nights); db.kv("vip", "" + vip);
        db.kv("company", company ? "1" : "0"); db.kv("audioMode", audioMode ? "1" : "0");
        db.kv("descLevel", "" + descLevel); db.kv("volSfx", "" + volSfx); db.kv("volVoice", "" + volVoice);
        db.kv("volAmb", "" + volAmb);
        // Deleting the key when no voyage is active makes load read the null default back.
        if (activeTrip != null) db.kv("activeTrip", activeTrip); else db.kvDel("activeTrip");
    }

    public Gen.ShipType shipType() { return Gen.ship(shipRow()[0]); }

    /** [type,fuel,cond,up_engine,up_tank,up_seats,up_nav,up_safety,up_comms] for current ship. */
    public int[] shipRow() {
        Db db = Db.get(App.ctx);
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT type,fuel,cond,up_engine,up_tank,up_seats,up_nav,up_safety,up_comms FROM owned_ships WHERE id=?",
                new String[]{"" + currentShip});
        // The array stays all zeros when no row matches currentShip.
        int[] r = new int[9];
        if (c.moveToFirst()) for (int i = 0; i < 9; i++) r[i] = c.getInt(i);
        c.close();
        // A type of 0, from a missing row or a stored 0, falls back to type 1 so that Gen.ship
        // receives that key.
        if (r[0] == 0) r[0] = 1;
        return r;
    }
    public String shipName() {
        Db db = Db.get(App.ctx);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT name FROM owned_ships WHERE id=?",
                new String[]{"" + currentShip});
        // This fallback name is returned when currentShip has no row.
        String n = c.moveToFirst() ? c.getString(0) : "مركبي";
        c.close(); return n;
    }
    /**
     * Returns the fuel value as read through shipRow's integer array.
     */
    public double shipFuel() { return shipRow()[1]; }
    public void setShipFuel(double f) {
        Db db = Db.get(App.ctx);
        db.getWritableDatabase().execSQL("UPDATE owned_ships SET fuel=? WHERE id=?", new Object[]{f, currentShip});
    }
    public int shipCond() { return shipRow()[2]; }
    public void setShipCond(int c) {
        Db db = Db.get(App.ctx);
        db.getWritableDatabase().execSQL("UPDATE owned_ships SET cond=? WHERE id=?", new Object[]{c, currentShip});
    }

    /**
     * Worked example: speedKmh 20 with engine level 2 gives 20 × 1.2 = 24.
     */
    public double maxSpeed() {
        int[] r = shipRow();
        Gen.ShipType t = Gen.ship(r[0]);
        return t.speedKmh * (1 + 0.1 * r[3]); // each engine upgrade +10%
    }
    /**
     * Worked example: tank 100 with tank level 2 gives 100 × 1.6 = 160.
     */
    public double tankCap() { int[] r = shipRow(); return Gen.ship(r[0]).tank * (1 + 0.3 * r[4]); } // +30%/lvl
    /**
     * The result is truncated, so capacity 12 with seats level 1 gives 13.2, which becomes 13.
     */
    public int capacity() { int[] r = shipRow(); return (int) (Gen.ship(r[0]).capacity * (1 + 0.1 * r[5])); } // +10%
    public int navLevel() { return shipRow()[6]; }

    /**
     * Negative amounts are spending and lower money. Only positive amounts raise totalEarn and
     * moneyToday. Every call logs a finance row under the current day and then saves all state.
     */
    public void addMoney(int amount, String kind, String note) {
        money += amount;
        if (amount > 0) { totalEarn += amount; moneyToday += amount; }
        Db.get(App.ctx).fin(day, kind, amount, note);
        save(App.ctx);
    }
    /**
     * An unrecognised key changes nothing but still triggers a save. The key "night" feeds nights.
     */
    public void bump(String key, int n) {
        switch (key) {
            case "trips": totalTrips += n; tripsToday += n; break;
            case "pax": totalPax += n; paxToday += n; break;
            case "storms": storms += n; break;
            case "vip": vip += n; break;
            case "rescues": rescues += n; break;
            case "night": nights += n; break;
        }
        save(App.ctx);
    }
    /**
     * The "ports" and "ships" values are computed live. Any other unknown key yields 0.
     */
    public long metric(String key) {
        switch (key) {
            case "trips": return totalTrips;
            case "pax": return totalPax;
            case "rep": return rep;
            case "money_total": return totalEarn;
            case "trips_day": return tripsToday;
            case "pax_day": return paxToday;
            case "money_day": return moneyToday;
            case "storms": return storms;
            case "vip": return vip;
            case "rescues": return rescues;
            case "ports": return unlockedPorts();
            case "night": return nights;
            case "ships": return shipCount();
            default: return 0;
        }
    }
    /**
     * A port counts only when its unlockStage is strictly below stage, so at stage 1 only ports
     * with unlockStage 0 or lower are counted.
     */
    public int unlockedPorts() {
        int n = 0;
        for (Gen.Port p : Gen.PORTS) if (p.unlockStage < stage) n++;
        return n;
    }
    /**
     * Uses the same strict rule as unlockedPorts and keeps the Gen.PORTS order.
     */
    public List<Gen.Port> openPorts() {
        List<Gen.Port> list = new ArrayList<>();
        for (Gen.Port p : Gen.PORTS) if (p.unlockStage < stage) list.add(p);
        return list;
    }
    public int shipCount() {
        Db db = Db.get(App.ctx);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM owned_ships", null);
        c.moveToFirst(); int n = c.getInt(0); c.close(); return n;
    }
    public String clock() {
        // Worked example: minute 485 gives "08:05". Locale.US keeps ASCII digits whatever the
        // device locale.
        return String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60);
    }
    /**
     * Night covers minutes 1140–1439 and 0–299, that is 19:00 through 04:59.
     */
    public boolean isNight() { return minute >= 19 * 60 || minute < 5 * 60; }

    /**
     * When minute reaches 1440 it wraps to 0, advances day and clears the daily counters, but
     * nothing is saved here.
     */
    public void tickMinute() {
        minute++;
        if (minute >= 24 * 60) { minute = 0; day++; tripsToday = 0; paxToday = 0; moneyToday = 0; }
    }
}
