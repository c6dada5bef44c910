/*
 * Builds the game's stage, achievement and daily-task definitions as Def records, each holding an
 * id, title, description, goal type, target and reward. populate stores stages 1 to 220 and
 * achievements 1 to 60 by calling stage and ach for each index. stage also handles indices above
 * 220 by computing ever-growing repeat stages on demand. daily derives three unstored tasks from a
 * random generator seeded by the day key. Every description is built by formatting the target into
 * a template with Locale.US.
 */
package com.evlevia.qabtan;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** مولّد مراحل اللعبة وإنجازاتها ومهامها اليومية. */
public class Stages {

    public static void populate(SQLiteDatabase db) {
        // All 280 inserts share one transaction. If an exception escapes the loops, finally calls
        // endTransaction without setTransactionSuccessful, so every row is rolled back. A failed
        // insert returns -1 instead of throwing, so it does not undo the others.
        db.beginTransaction();
        try {
            // Only stages 1 to 220 become rows. Higher indices exist only as values computed by
            // stage().
            for (int i = 1; i <= 220; i++) {
                Def s = stage(i);
                ContentValues cv = new ContentValues();
                cv.put("id", s.id); cv.put("title", s.title); cv.put("desc", s.desc);
                cv.put("gtype", s.gtype); cv.put("target", s.target); cv.put("reward", s.reward);
                db.insert("stages", null, cv);
            }
            for (int i = 1; i <= 60; i++) {
                Def a = ach(i);
                ContentValues cv = new ContentValues();
                cv.put("id", a.id); cv.put("title", a.title); cv.put("desc", a.desc);
                cv.put("gtype", a.gtype); cv.put("target", a.target); cv.put("reward", a.reward);
                db.insert("achievements", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static Def stage(int i) {
        Def s = new Def();
        s.id = i;
        // Endless stages rotate through six goals by k modulo 6. Because i = 221 gives k = 1, the
        // first endless stage is pax rather than trips: target 500 + 60 = 560, reward 22000. At k
        // = 6 the rotation wraps to trips with target 80 + 24 = 104.
        if (i > 220) {
            // مراحل لانهائية مكررة بأهداف متصاعدة
            int k = i - 220;
            String[][] defs = {
                    {"trips", "أكمل %d رحلة إجمالاً"},
                    {"pax", "انقل %d راكباً إجمالاً"},
                    {"money_total", "اجمع %d جنيهاً إجمالاً"},
                    {"storms", "انجُ من %d عواصف"},
                    {"rescues", "أنقذ %d سفينة"},
                    {"night", "أكمل %d رحلات ليلية"}};
            String[] d = defs[k % defs.length];
            s.gtype = d[0];
            // The last fallback covers the night goal, the only type left after the five tests.
            s.target = (d[0].equals("money_total") ? 120000 + k * 40000
                    : d[0].equals("trips") ? 80 + k * 4
                    : d[0].equals("pax") ? 500 + k * 60
                    : d[0].equals("storms") ? 8 + k
                    : d[0].equals("rescues") ? 6 + k
                    : 15 + k * 2);
            s.title = "أسطورة البحار " + k;
            // Locale.US keeps the formatted target in ASCII digits whatever the device locale.
            s.desc = String.format(Locale.US, d[1], s.target);
            s.reward = 20000 + k * 2000;
            return s;
        }
        // أول 10 مراحل مخصصة
        if (i == 1) { s.title = "أول إبحار"; s.desc = "أكمل أول رحلة لك"; s.gtype = "trips"; s.target = 1; s.reward = 200; }
        else if (i == 2) { s.title = "ربان مبتدئ"; s.desc = "أكمل 3 رحلات"; s.gtype = "trips"; s.target = 3; s.reward = 400; }
        else if (i == 3) { s.title = "أول ألف"; s.desc = "اجمع 1000 جنيه أرباحاً"; s.gtype = "money_total"; s.target = 1000; s.reward = 300; }
        else if (i == 4) { s.title = "وجوه جديدة"; s.desc = "انقل 20 راكباً"; s.gtype = "pax"; s.target = 20; s.reward = 500; }
        else if (i == 5) { s.title = "سمعة طيبة"; s.desc = "ارفع سمعتك إلى 20"; s.gtype = "rep"; s.target = 20; s.reward = 500; }
        else if (i == 6) { s.title = "مركب أحسن"; s.desc = "اشترِ مركباً جديداً"; s.gtype = "ships"; s.target = 2; s.reward = 1000; }
        else if (i == 7) { s.title = "مستكشف الموانئ"; s.desc = "افتح 3 موانئ"; s.gtype = "ports"; s.target = 3; s.reward = 800; }
        else if (i == 8) { s.title = "رحلات ليلية"; s.desc = "أكمل رحلتين ليليتين"; s.gtype = "night"; s.target = 2; s.reward = 700; }
        else if (i == 9) { s.title = "خمسة آلاف"; s.desc = "اجمع 5000 جنيه"; s.gtype = "money_total"; s.target = 5000; s.reward = 800; }
        else if (i == 10) { s.title = "قبطان معروف"; s.desc = "أكمل 10 رحلات"; s.gtype = "trips"; s.target = 10; s.reward = 1500; }
        else {
            // Stages 11 to 220 cycle through ten goals by sub and rise by tier. For i = 11: k = 1,
            // tier 0, sub 1 gives pax, base 10, target 80, title rank 1, reward 1150. For i = 20:
            // k = 10, tier 1, sub 0 gives trips, base 25, target 30, rank 2, reward 2200. So tier
            // 0 covers only subs 1 to 9, and tier 21 holds just i = 220.
            int k = i - 10;                 // 1..210
            int tier = k / 10;              // 0..21
            int sub = k % 10;
            String[][] defs = {
                    {"trips", "أكمل %d رحلة إجمالاً", "رحلات متراكمة"},
                    {"pax", "انقل %d راكباً إجمالاً", "ناقل الجماهير"},
                    {"money_total", "اجمع %d جنيهاً إجمالاً", "ثروة بحرية"},
                    {"ports", "افتح %d ميناء", "فاتح الموانئ"},
                    {"storms", "انجُ من %d عواصف", "مروّض العواصف"},
                    {"rescues", "أنقذ %d سفينة", "منقذ البحار"},
                    {"night", "أكمل %d رحلات ليلية", "ذئب الليل"},
                    {"rep", "ارفع سمعتك إلى %d", "صيت ذائع"},
                    {"ships", "امتلك %d مراكب", "مالك الأسطول"},
                    {"vip", "أكمل %d رحلات لكبار الشخصيات", "قبطان الكبار"}};
            String[] d = defs[sub];
            s.gtype = d[0];
            int rank = tier + 1;
            int base = 10 + tier * 15;
            int target;
            switch (s.gtype) {
                // The money target grows with both base and tier. At tier 2, base is 40, so 40 *
                // 1500 * 2.4 = 144000. The cast truncates any fraction.
                case "money_total": target = (int) (base * 1500 * (tier * 0.7 + 1.0)); break;
                case "pax": target = base * 8; break;
                case "trips": target = base + tier * 5; break;
                // Ports, rep and ships are capped at 40, 100 and 8, so late tiers repeat the same
                // target while the reward keeps rising.
                case "ports": target = Math.min(3 + tier * 2, 40); break;
                case "storms": target = 1 + tier; break;
                case "rescues": target = 1 + tier; break;
                case "night": target = 2 + tier * 2; break;
                case "rep": target = Math.min(20 + tier * 8, 100); break;
                case "ships": target = Math.min(2 + tier, 8); break;
                default: target = 1 + tier; break; // vip
            }
            s.target = target;
            s.title = d[2] + " " + rank;
            s.desc = String.format(Locale.US, d[1], target);
            // The reward adds 1200 per tier and 150 per position in the cycle.
            s.reward = 1000 + tier * 1200 + sub * 150;
        }
        return s;
    }

    /**
     * Achievements cycle through ten templates, with tier raised every ten ids. Example: i = 13
     * gives money_total at tier 1, target 20000, title suffix 2, reward 1000. For i below 1 the
     * modulo is negative, so the array lookup throws.
     */
    public static Def ach(int i) {
        Def a = new Def();
        a.id = i;
        String[][] tpl = {
                {"trips", "رحلة رقم %d", "مسافر"},
                {"pax", "راكب رقم %d", "محترف نقل"},
                {"money_total", "أول %d جنيه", "ثري البحر"},
                {"storms", "نجاة من %d عواصف", "شجاع"},
                {"rescues", "إنقاذ %d سفن", "بطل الإنقاذ"},
                {"night", "%d رحلات ليلية", "صاحب الليل"},
                {"ports", "فتح %d موانئ", "المستكشف"},
                {"vip", "%d رحلات VIP", "صديق الكبار"},
                {"ships", "امتلاك %d مراكب", "الأسطول"},
                {"rep", "سمعة %d", "المحبوب"}};
        String[] t = tpl[(i - 1) % 10];
        int tier = (i - 1) / 10;        // 0..5
        int n = tier + 1;
        a.gtype = t[0];
        int target;
        switch (a.gtype) {
            case "trips": target = 5 + tier * 5; break;
            case "pax": target = 50 + tier * 50; break;
            case "money_total": target = 10000 + tier * 10000; break;
            case "ships": target = Math.min(2 + tier, 8); break;
            case "ports": target = Math.min(3 + tier * 3, 40); break;
            case "vip": target = 2 + tier * 2; break;
            case "night": target = 3 + tier * 3; break;
            case "storms": target = 1 + tier; break;
            case "rescues": target = 1 + tier; break;
            // The default branch is rep, capped at 100; tier 5 gives 90.
            default: target = Math.min(15 + tier * 15, 100); break; // rep
        }
        a.target = target;
        a.title = t[2] + " " + n;
        a.desc = String.format(Locale.US, t[1], target);
        a.reward = 500 + tier * 500;
        return a;
    }

    /** مهام يومية ديناميكية (لا تُخزن في قاعدة البيانات). */
    public static List<Def> daily(int dayKey) {
        List<Def> out = new ArrayList<>();
        // The generator is seeded with dayKey * 7919 as a long, so the product cannot overflow
        // int. Each task draws its target and then its reward, so reordering these draws changes
        // every task for a given key.
        Random r = Gen.rng(dayKey * 7919L);
        String[][] t = {{"trips_day", "أكمل %d رحلات اليوم"},
                {"pax_day", "انقل %d راكباً اليوم"},
                {"money_day", "اكسب %d جنيهاً اليوم"}};
        for (int i = 0; i < 3; i++) {
            Def s = new Def();
            s.id = i + 1;
            s.gtype = t[i][0];
            // The targets range from 2 to 4 trips, 10 to 39 passengers, or 500 to 2499 money. The
            // reward below ranges from 300 to 799.
            s.target = i == 0 ? 2 + r.nextInt(3) : i == 1 ? 10 + r.nextInt(30) : 500 + r.nextInt(2000);
            s.title = "مهمة يومية " + (i + 1);
            s.desc = String.format(Locale.US, t[i][1], s.target);
            s.reward = 300 + r.nextInt(500);
            out.add(s);
        }
        return out;
    }

    /** تعريف مرحلة/إنجاز/مهمة. */
    public static class Def {
        public int id;
        public String title;
        public String desc;
        public String gtype;
        public int target;
        public int reward;
    }
}
