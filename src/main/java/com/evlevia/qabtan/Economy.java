package com.evlevia.qabtan;

import android.database.Cursor;

import java.util.Random;

/** مسوي اقتصاد التقويم: يدفع رواتب الطاقم ويحصّل دخل الأرصفة وقبطنة الأسطول يومياً، ويحرك المنافسين. */
public class Economy {

    /** يحسب ما فات من أيام ويُجري التسوية. يعيد رسالة ملخص أو null إن لم يمضِ يوم. */
    public static String daySettle() {
        Db db = Db.get(App.ctx);
        State s = State.get(App.ctx);
        int last = db.kvi("lastPaidDay", 1);
        if (s.day <= last) return null;
        int days = s.day - last;
        int wages = 0, dockIncome = 0, autoAssigned = 0;
        // SUM over no rows is NULL and reads as 0.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT SUM(wage) FROM crew", null);
        if (c.moveToFirst()) wages = c.getInt(0);
        c.close();
        c = db.getReadableDatabase().rawQuery("SELECT SUM(income) FROM docks", null);
        if (c.moveToFirst()) dockIncome = c.getInt(0);
        c.close();
        // Ships whose captain is NULL or empty are not counted.
        c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM owned_ships WHERE captain!='' AND id!=?",
                new String[]{"" + s.currentShip});
        if (c.moveToFirst()) autoAssigned = c.getInt(0);
        c.close();
        int income = dockIncome + autoAssigned * 800;
        // Example: 300 dock income, 2 ships and 700 wages over 3 days give (1900-700)*3 = 3600.
        int net = (income - wages) * days;
        if (net != 0) {
            s.addMoney(net, "daily", "تسوية يومية: دخل " + income * days + " - رواتب " + wages * days);
        } else {
            s.save(App.ctx);
        }
        // تحريك المنافسين بهدوء: كل يوم يتغير رصيد كل شركة خيالية -8% إلى +8%.
        Random r = new Random(s.day * 7 + 1);
        for (int i = 0; i < Gen.COMPANIES.length; i++) {
            int bal = db.kvi("rival" + i, -1);
            // This draws i+1 values from seed 99 and keeps the last, so company i always restarts
            // at the same 1000..50999 balance.
            if (bal < 0) { // لو ضاعت ذاكرتهم، أعد بذرهم حتمياً قبل التحريك
                Random b = Gen.rng(99);
                for (int k = 0; k <= i; k++) bal = 1000 + b.nextInt(50000);
            }
            // Each day moves the balance by -8%..+8%, truncated and floored at 500. For example,
            // 10000 with a +4% draw becomes 10400.
            for (int d = 0; d < days; d++) bal = Math.max(500, bal + (int) (bal * (r.nextDouble() * 0.16 - 0.08)));
            db.kv("rival" + i, "" + bal);
        }
        db.kv("lastPaidDay", "" + s.day);
        return "تسوية " + days + " يوم: دخل الأرصفة والقباطنة " + income * days + " جنيه، رواتب الطاقم " + wages * days + " جنيه.";
    }
}
