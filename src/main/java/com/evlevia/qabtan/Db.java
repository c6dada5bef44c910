/*
 * Owns the game's SQLite database through one shared helper instance. onCreate builds every table
 * and seeds passengers, trip offers and stages, and later one-time content passes add more trips
 * and passengers, each guarded by a contentV number kept in the kv table. The kv methods store
 * string settings and parse them back as numbers on read. Query helpers return random trip offers
 * from a port, pick passenger ids for a destination and format passenger text, and fin appends
 * rows to the finances ledger. Explicit row ids let each content pass continue the previous id
 * range without clashing.
 */
package com.evlevia.qabtan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/** قاعدة البيانات + توليد كل مجموعات البيانات المنظمة عند الإنشاء الأول. */
public class Db extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    /**
     * Shared instance, set lazily by get.
     */
    public static Db I;

    /**
     * Creates the instance on the first call using the application context, so it is not tied to
     * the calling screen; later calls ignore c and return the same object.
     */
    public static Db get(Context c) {
        if (I == null) I = new Db(c.getApplicationContext());
        return I;
    }

    /**
     * onCreate runs only when the qabtan.db file does not exist yet; at version 1 onUpgrade is
     * never reached.
     */
    public Db(Context c) { super(c, "qabtan.db", null, DB_VERSION); }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // k is the primary key, which is what lets kv() overwrite an existing setting with
        // CONFLICT_REPLACE instead of adding a second row.
        db.execSQL("CREATE TABLE kv(k TEXT PRIMARY KEY, v TEXT)");
        db.execSQL("CREATE TABLE passengers(id INTEGER PRIMARY KEY, name TEXT, age INT, nation TEXT, " +
                "gender INT, dest INT, reason TEXT, budget INT, comfort INT, persona TEXT, proneness INT)");
        db.execSQL("CREATE TABLE trips(id INTEGER PRIMARY KEY, type INT, fromp INT, top INT, " +
                "dist REAL, pax INT, fare INT, diff INT, night INT, reward INT)");
        db.execSQL("CREATE TABLE owned_ships(id INTEGER PRIMARY KEY AUTOINCREMENT, type INT, name TEXT, " +
                "fuel REAL, cond INT, color TEXT, up_engine INT, up_tank INT, up_seats INT, up_nav INT, " +
                "up_safety INT, up_comms INT, captain TEXT)");
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT, day INT, type TEXT, " +
                "fromp TEXT, top TEXT, pax INT, fare INT, tip INT, rating REAL, weather TEXT, events TEXT)");
        db.execSQL("CREATE TABLE finances(id INTEGER PRIMARY KEY AUTOINCREMENT, day INT, kind TEXT, " +
                "amount INT, note TEXT)");
        db.execSQL("CREATE TABLE achievements(id INTEGER PRIMARY KEY, title TEXT, desc TEXT, gtype TEXT, target INT, " +
                "progress INT DEFAULT 0, done INT DEFAULT 0, reward INT)");
        db.execSQL("CREATE TABLE stages(id INTEGER PRIMARY KEY, title TEXT, desc TEXT, gtype TEXT, " +
                "target INT, reward INT)");
        db.execSQL("CREATE TABLE daily(id INTEGER PRIMARY KEY AUTOINCREMENT, day INT, title TEXT, " +
                "gtype TEXT, target INT, progress INT DEFAULT 0, done INT DEFAULT 0, reward INT)");
        db.execSQL("CREATE TABLE crew(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, role TEXT, " +
                "wage INT, shipId INT DEFAULT 0)");
        db.execSQL("CREATE TABLE docks(portId INTEGER PRIMARY KEY, price INT, income INT)");
        // No key or constraint here, so the same trip and passenger pair can be stored more than
        // once.
        db.execSQL("CREATE TABLE trip_pax(tripId INT, passengerId INT)");
        db.execSQL("CREATE TABLE pax_ratings(id INTEGER PRIMARY KEY AUTOINCREMENT, passengerId INT, " +
                "rating REAL, day INT)");
        // Seeding uses the db handle passed in, because the helper is still opening the database
        // at this point.
        genData(db);
    }

    /**
     * Content added after the first install goes through ensureContentV2 and ensureContentV3 and
     * the contentV key, not through version upgrades.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int o, int n) {}

    /** توليد القاعدة الكبرى: 4000 راكب + 3000 عرض رحلة (بترتيب حتمي). */
    void genData(SQLiteDatabase db) {
        Random r = Gen.rng(42);
        // One transaction wraps all 7000 inserts, so they are committed together rather than one
        // by one.
        db.beginTransaction();
        try {
            // Ids 1..4000 are set explicitly; ensureContentV2 continues from 4001.
            for (int i = 1; i <= 4000; i++) {
                ContentValues v = new ContentValues();
                boolean male = r.nextBoolean();
                v.put("id", i);
                v.put("name", Gen.personName(r, male));
                // Ranges: age 18..77, budget 100..2099, comfort 1..5, proneness 0..99.
                v.put("age", 18 + r.nextInt(60));
                v.put("nation", Gen.NATIONS[r.nextInt(Gen.NATIONS.length)]);
                v.put("gender", male ? 1 : 0);
                v.put("dest", Gen.PORTS[r.nextInt(Gen.PORTS.length)].id);
                v.put("reason", Gen.REASONS[r.nextInt(Gen.REASONS.length)]);
                v.put("budget", 100 + r.nextInt(2000));
                v.put("comfort", 1 + r.nextInt(5));
                v.put("persona", Gen.PERSONAS[r.nextInt(Gen.PERSONAS.length)]);
                v.put("proneness", r.nextInt(100));   // نزعة الشكوى
                db.insert("passengers", null, v);
            }
            for (int i = 1; i <= 3000; i++) {
                ContentValues v = new ContentValues();
                Gen.Port from = Gen.PORTS[r.nextInt(Gen.PORTS.length)];
                Gen.Port to = Gen.PORTS[r.nextInt(Gen.PORTS.length)];
                if (from.id == to.id) {
                    // nextInt(len-1)+1 yields an index from 1 to len-1, so the modulo leaves it
                    // unchanged; if that port is still the origin, the origin's id modulo the port
                    // count picks the fallback.
                    to = Gen.PORTS[(r.nextInt(Gen.PORTS.length - 1) + 1) % Gen.PORTS.length];
                    if (to.id == from.id) to = Gen.PORTS[from.id % Gen.PORTS.length];
                }
                double d = Gen.distKm(from, to);
                int type = r.nextInt(Gen.TRIP_TYPES.length);
                int pax = 1 + r.nextInt(400);
                int diff = 1 + r.nextInt(5);
                // Example: d=100 and type=1 give the factor 2.6; a random multiplier of 1.1 gives
                // 286, and pax=10 with a per-head rate of 20 adds 200, so fare=486.
                int fare = (int) (d * (2 + type * 0.6) * (0.8 + r.nextDouble() * 0.6)) + pax * (15 + r.nextInt(60));
                v.put("id", i);
                v.put("type", type);
                v.put("fromp", from.id);
                v.put("top", to.id);
                v.put("dist", d);
                v.put("pax", pax);
                v.put("fare", fare);
                v.put("diff", diff);
                // Only trip type 3 is marked as a night trip.
                v.put("night", type == 3 ? 1 : 0);
                // The reward is a tenth of the fare plus 0..499, e.g. 48 plus the draw for fare
                // 486.
                v.put("reward", fare / 10 + r.nextInt(500));
                db.insert("trips", null, v);
            }
            // This is reached only if every insert ran; otherwise endTransaction in the finally
            // block rolls the batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // المراحل تُبنى عند إنشاء القاعدة.
        Stages.populate(db);
    }

    /* ---------- تهيئة لمرة واحدة: توسيع عروض الرحلات + ركاب إضافيين للمسارات الجديدة ---------- */
    public void ensureContentV2() {
        // A missing key reads as 0, so the pass runs once and is skipped after contentV reaches 2
        // or more.
        if (kvi("contentV", 0) >= 2) return;
        // A different seed from genData gives a different stream of trips and passengers.
        Random r = Gen.rng(77);
        // الموانئ 41..68 لإضافة رحلات جديدة بترقيم لا يتصادم.
        List<Integer> newPorts = new ArrayList<>();
        for (Gen.Port pt : Gen.PORTS) if (pt.id >= 41 && pt.id <= 68) newPorts.add(pt.id);
        // With no ports in 41..68, nothing is inserted, but contentV is still set to 2 below.
        if (!newPorts.isEmpty()) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // 1400 trips with ids 3001..4400, after the 3000 base trips; ensureContentV3
                // starts at 4401.
                for (int i = 3001; i <= 4400; i++) {
                    ContentValues v = new ContentValues();
                    Gen.Port from = Gen.PORTS[r.nextInt(Gen.PORTS.length)];
                    Gen.Port to = Gen.port(newPorts.get(r.nextInt(newPorts.size())));
                    // Only the origin is moved on a collision, so one end of the trip stays in the
                    // new-port pool.
                    if (from.id == to.id) from = Gen.PORTS[to.id % Gen.PORTS.length];
                    // The row is stored with to as origin and from as destination. A false draw
                    // stores a random port to a port from 41..68; a true draw stores a port from
                    // 41..68 to a random port.
                    if (!r.nextBoolean()) { Gen.Port tmp = from; from = to; to = tmp; } // اتجاه عكسي أحياناً
                    // dist is stored for the pair as written to fromp and top below.
                    double d = Gen.distKm(to, from);
                    int type = r.nextInt(Gen.TRIP_TYPES.length);
                    int pax = 1 + r.nextInt(400);
                    int diff = 1 + r.nextInt(5);
                    int fare = (int) (d * (2 + type * 0.6) * (0.8 + r.nextDouble() * 0.6)) + pax * (15 + r.nextInt(60));
                    v.put("id", i);
                    v.put("type", type);
                    v.put("fromp", to.id);
                    v.put("top", from.id);
                    v.put("dist", d);
                    v.put("pax", pax);
                    v.put("fare", fare);
                    v.put("diff", diff);
                    v.put("night", type == 3 ? 1 : 0);
                    v.put("reward", fare / 10 + r.nextInt(500));
                    db.insert("trips", null, v);
                }
                // ركاب جدد لتعبئة الرحلات الإضافية (dest عشوائي بين كل الموانئ).
                for (int i = 4001; i <= 4800; i++) {
                    ContentValues v = new ContentValues();
                    boolean male = r.nextBoolean();
                    v.put("id", i);
                    v.put("name", Gen.personName(r, male));
                    v.put("age", 18 + r.nextInt(60));
                    v.put("nation", Gen.NATIONS[r.nextInt(Gen.NATIONS.length)]);
                    v.put("gender", male ? 1 : 0);
                    v.put("dest", Gen.PORTS[r.nextInt(Gen.PORTS.length)].id);
                    v.put("reason", Gen.REASONS[r.nextInt(Gen.REASONS.length)]);
                    v.put("budget", 100 + r.nextInt(2000));
                    v.put("comfort", 1 + r.nextInt(5));
                    v.put("persona", Gen.PERSONAS[r.nextInt(Gen.PERSONAS.length)]);
                    v.put("proneness", r.nextInt(100));
                    db.insert("passengers", null, v);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Written only after the commit; if an insert throws, the exception skips this line and
        // the pass runs again next time.
        kv("contentV", "2");
    }

    /** v3: شبكة رحلات كثيفة (أقرب 8 وجهات لكل ميناء) + رحلات صريحة بين أزواج موانئ + ركاب إضافيين. */
    public void ensureContentV3() {
        // This check does not look at version 2. If this pass runs first, contentV becomes 3, and
        // ensureContentV2's own check then stops it, so callers must run ensureContentV2 before
        // this method.
        if (kvi("contentV", 0) >= 3) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // id is shared by the network and pair loops and grows by one per insert, starting
            // just after ensureContentV2's last trip id.
            int id = 4401;
            // 1) شبكة: لكل ميناء، أقرب 8 وجهات.
            for (Gen.Port from : Gen.PORTS) {
                // ord holds port indexes, and dists is indexed the same way, so after sorting ord
                // lists the ports nearest-first.
                Integer[] ord = new Integer[Gen.PORTS.length];
                final double[] dists = new double[Gen.PORTS.length];
                for (int i = 0; i < ord.length; i++) {
                    ord[i] = i;
                    dists[i] = Gen.distKm(from, Gen.PORTS[i]);
                }
                Arrays.sort(ord, new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        int c = Double.compare(dists[a], dists[b]);
                        // Equal distances fall back to the lower port id, so the order does not
                        // depend on how the sort treats ties.
                        return c != 0 ? c : (Gen.PORTS[a].id < Gen.PORTS[b].id ? -1 : 1);
                    }
                });
                int added = 0;
                for (int idx : ord) {
                    // At most 8 trips per origin; the origin itself is skipped by id and does not
                    // count toward the 8.
                    if (added >= 8) break;
                    Gen.Port to = Gen.PORTS[idx];
                    if (to.id == from.id) continue;
                    double d = dists[idx];
                    // Distance picks the type: under 60 gives 0, under 150 gives 1, otherwise 2.
                    // Type 3 never occurs here, which is why night is fixed at 0.
                    int type = d < 60 ? 0 : (d < 150 ? 1 : 2);
                    // Passenger count comes from the ids instead of a random draw, in the range
                    // 5..60. Example: from 3 to 5 gives (21+65)%56=30, so pax=35.
                    int pax = 5 + ((from.id * 7 + to.id * 13) % 56);
                    // Example: d=100 with type 1 gives 100*2.6*1.1=286, and 35 passengers add
                    // 35*45=1575, so fare=1861; reward is then 186+250=436 and diff is 1+(8%3)=3.
                    int fare = (int) (d * (2 + type * 0.6) * 1.1) + pax * 45;
                    ContentValues v = new ContentValues();
                    v.put("id", id++);
                    v.put("type", type);
                    v.put("fromp", from.id);
                    v.put("top", to.id);
                    v.put("dist", d);
                    v.put("pax", pax);
                    v.put("fare", fare);
                    v.put("diff", 1 + ((from.id + to.id) % 3));
                    v.put("night", 0);
                    v.put("reward", fare / 10 + 250);
                    db.insert("trips", null, v);
                    added++;
                }
            }
            // 2) رحلات صريحة بين أزواج موانئ محددة.
            int[][] pairs = {     // {من، إلى}
                    {75, 11}, {11, 75}, {25, 105}, {65, 106}, {94, 107}, {91, 36}, {61, 67}};
            for (int[] p : pairs) {
                Gen.Port from = Gen.port(p[0]), to = Gen.port(p[1]);
                double d = Gen.distKm(from, to);
                int type = d < 60 ? 0 : (d < 150 ? 1 : 2);
                int pax = 5 + ((from.id * 7 + to.id * 13) % 56);
                int fare = (int) (d * (2 + type * 0.6) * 1.1) + pax * 45;
                ContentValues v = new ContentValues();
                v.put("id", id++);
                v.put("type", type);
                v.put("fromp", from.id);
                v.put("top", to.id);
                v.put("dist", d);
                v.put("pax", pax);
                v.put("fare", fare);
                v.put("diff", 1 + ((from.id + to.id) % 3));
                v.put("night", 0);
                v.put("reward", fare / 10 + 250);
                db.insert("trips", null, v);
            }
            // 3) ركاب إضافيين لتعبئة الرحلات الجديدة.
            Random r = Gen.rng(99);
            for (int i = 4801; i <= 5600; i++) {
                ContentValues v = new ContentValues();
                boolean male = r.nextBoolean();
                v.put("id", i);
                v.put("name", Gen.personName(r, male));
                v.put("age", 18 + r.nextInt(60));
                v.put("nation", Gen.NATIONS[r.nextInt(Gen.NATIONS.length)]);
                v.put("gender", male ? 1 : 0);
                v.put("dest", Gen.PORTS[r.nextInt(Gen.PORTS.length)].id);
                v.put("reason", Gen.REASONS[r.nextInt(Gen.REASONS.length)]);
                v.put("budget", 100 + r.nextInt(2000));
                v.put("comfort", 1 + r.nextInt(5));
                v.put("persona", Gen.PERSONAS[r.nextInt(Gen.PERSONAS.length)]);
                v.put("proneness", r.nextInt(100));
                db.insert("passengers", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        kv("contentV", "3");
    }

    /* ---------- key/value ---------- */
    public String kvGet(String k, String def) {
        Cursor c = getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k=?", new String[]{k});
        // def is returned only when no row exists; a row with a NULL value yields null.
        String r = c.moveToFirst() ? c.getString(0) : def;
        c.close();
        return r;
    }

    public void kv(String k, String v) {
        ContentValues cv = new ContentValues();
        cv.put("k", k);
        cv.put("v", v);
        // Inserts a new key or replaces the existing row for it.
        getWritableDatabase().insertWithOnConflict("kv", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void kvDel(String k) {
        getWritableDatabase().delete("kv", "k=?", new String[]{k});
    }

    public int kvi(String k, int def) {
        try {
            // On a miss, def is turned into a string and parsed back; a stored value that is not
            // an integer also falls back to def. Example: kvi("contentV", 0) with no row gives 0.
            return Integer.parseInt(kvGet(k, "" + def));
        } catch (Exception e) {
            return def;
        }
    }

    public long kvl(String k, long def) {
        try {
            // Same fallback as kvi, parsed as a long.
            return Long.parseLong(kvGet(k, "" + def));
        } catch (Exception e) {
            return def;
        }
    }

    /* ---------- استعلامات مفيدة ---------- */

    /** عروض رحلات عشوائية من ميناء بحد أقصى للعدد. */
    public List<String[]> offers(int fromPort, int limit) {
        List<String[]> list = new ArrayList<>();
        // ORDER BY RANDOM() with LIMIT gives a different random subset on each call. Each array
        // holds id, type, top, dist, pax, fare, diff, night and reward at indexes 0..8, all as
        // strings.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id,type,top,dist,pax,fare,diff,night,reward FROM trips WHERE fromp=? ORDER BY RANDOM() LIMIT ?",
                new String[]{"" + fromPort, "" + limit});
        while (c.moveToNext()) {
            list.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8)});
        }
        c.close();
        return list;
    }

    /** عروض رحلات من ميناء ضمن حد مسافة أقصى. */
    public List<String[]> offersWithin(int fromPort, double maxDist) {
        List<String[]> list = new ArrayList<>();
        // No ORDER BY and no LIMIT: every trip from the port within maxDist is returned, with
        // columns laid out as in offers.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id,type,top,dist,pax,fare,diff,night,reward FROM trips WHERE fromp=? AND dist<=?",
                new String[]{"" + fromPort, "" + maxDist});
        while (c.moveToNext()) {
            list.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8)});
        }
        c.close();
        return list;
    }

    /** اختيار ركاب لرحلة. */
    public List<Integer> pickPassengers(int destPort, int count) {
        List<Integer> ids = new ArrayList<>();
        // Passengers bound for destPort are preferred, in random order.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id FROM passengers WHERE dest=? ORDER BY RANDOM() LIMIT ?",
                new String[]{"" + destPort, "" + count});
        while (c.moveToNext()) ids.add(c.getInt(0));
        c.close();
        // The first query took every passenger bound here, so the top-up draws from the others.
        if (ids.size() < count) {
            c = getReadableDatabase().rawQuery("SELECT id FROM passengers WHERE dest<>? ORDER BY RANDOM() LIMIT ?",
                    new String[]{"" + destPort, "" + (count - ids.size())});
            while (c.moveToNext()) ids.add(c.getInt(0));
            c.close();
        }
        // Can hold fewer than count ids if the table does not have enough passengers.
        return ids;
    }

    public String passengerInfo(int id) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT name,age,nation,reason,comfort,persona FROM passengers WHERE id=?",
                new String[]{"" + id});
        String s = "";
        // An unknown id leaves the empty string.
        if (c.moveToFirst()) {
            s = c.getString(0) + "، " + c.getInt(1) + " سنة، جنسية " + c.getString(2) + "، سبب الرحلة: "
                    + c.getString(3) + "، شخصية " + c.getString(5);
        }
        c.close();
        return s;
    }

    public String passengerName(int id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM passengers WHERE id=?", new String[]{"" + id});
        // An unknown id gives an empty string, not null.
        String s = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return s;
    }

    /** يسجل حركة مالية. */
    public void fin(int day, String kind, int amount, String note) {
        ContentValues cv = new ContentValues();
        cv.put("day", day);
        cv.put("kind", kind);
        cv.put("amount", amount);
        cv.put("note", note);
        // Each call appends a new ledger row; earlier rows are never changed here.
        getWritableDatabase().insert("finances", null, cv);
    }
}
