/*
 * Settles a finished trip from values passed in the launching intent and shows the outcome as a
 * column of labels. The fare is adjusted for season and festival day and credited together with
 * tip and reward. The rider rating moves reputation, and the database gets one history row plus
 * one rating row per passenger id. Fuel is then charged, every stage whose target is now met is
 * paid and advanced in a loop, the state is saved, and pending achievements are checked against
 * the same metrics. Two buttons lead back to the port screen or simply close this one.
 */
package com.evlevia.qabtan;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

public class ResultActivity extends BaseActivity {
    @Override protected void build() {
        statusBar();
        Intent i = getIntent();
        // Missing extras fall back to zero, except the destination, which defaults to port 1; type
        // indexes Gen.TRIP_TYPES and night counts only when it equals 1.
        int fare = i.getIntExtra("fare", 0), tip = i.getIntExtra("tip", 0), fuel = i.getIntExtra("fuelCost", 0),
            pax = i.getIntExtra("pax", 0), to = i.getIntExtra("to", 1), type = i.getIntExtra("type", 0),
            reward = i.getIntExtra("reward", 0), night = i.getIntExtra("night", 0);
        boolean rescue = i.getBooleanExtra("rescue", false);
        int storms = i.getIntExtra("storms", 0);
        String events = i.getStringExtra("events"), wx = i.getStringExtra("weather");

        title("\u0646\u062a\u064a\u062c\u0629 \u0627\u0644\u0631\u062d\u0644\u0629 \u0625\u0644\u0649 " + Gen.port(to).name);
        // Days are grouped into 30-day seasons, and season % 4 cycles through four of them. Season
        // 1 raises the fare by a fifth (100 becomes 120). Season 3 raises a positive reward by a
        // quarter (40 becomes 50).
        int season = (st.day / 30);
        if (season % 4 == 1) { label("\u0645\u0648\u0633\u0645 \u0627\u0644\u0635\u064a\u0641: \u0623\u062c\u0631\u0629 \u0623\u0639\u0644\u0649 +" + (fare / 5) + " \u062c\u0646\u064a\u0647"); fare += fare / 5; }
        if (season % 4 == 3 && reward > 0) { label("\u0645\u0648\u0633\u0645 \u0627\u0644\u0634\u062a\u0627\u0621: \u0645\u0643\u0627\u0641\u0622\u062a \u0623\u0639\u0644\u0649 +" + (reward / 4) + " \u062c\u0646\u064a\u0647"); reward += reward / 4; }
        // cashFare is the amount credited: fare 100, tip 10 and reward 20 give 130, and a festival
        // day adds the fare once more for 230, while the history row below stores only the fare of
        // 100.
        int cashFare = fare + tip + reward;
        // Because season is day / 30, this is the first day of each 30-day block (day 30, 60 and
        // so on).
        if (st.day % 30 == 0) { cashFare += fare; label("\u064a\u0648\u0645 \u0627\u0644\u0645\u0647\u0631\u062c\u0627\u0646: \u0627\u0644\u0623\u062c\u0631\u0629 \u0645\u0636\u0627\u0639\u0641\u0629! +" + fare + " \u062c\u0646\u064a\u0647"); }

        Db db = Db.get(this);

        // With no passengers nothing is credited, counted or recorded; fuel, stages and
        // achievements below still apply.
        if (pax > 0) {
            label("\u0627\u0644\u0623\u062c\u0631\u0629: " + fare + " \u062c\u0646\u064a\u0647" + (tip>0? " + \u0628\u0642\u0634\u064a\u0634 " + tip : "") + (reward>0? " + \u0645\u0643\u0627\u0641\u0622\u062a " + reward : ""));
            st.addMoney(cashFare, "fare", "\u0631\u062d\u0644\u0629 \u0625\u0644\u0649 " + Gen.port(to).name);
            st.bump("trips", 1); st.bump("pax", pax); if (night == 1) st.bump("night", 1); if (type == 9) st.bump("vip", 1);

            // The rating starts at 4.5, loses 0.5 per storm and 1 when the events text contains a
            // fixed marker word, and gains 0.5 for a rescue.
            double r = 4.5 - (storms * 0.5) - (events != null && events.contains("\u0627\u0635\u0637\u062f\u0627\u0645") ? 1 : 0) + (rescue ? 0.5 : 0);
            r = Math.max(1, Math.min(5, r));
            // Reputation moves by the rating minus 2, truncated toward zero: 4.0 adds 2, 2.5 adds
            // 0 and 1.0 subtracts 1, and the total stays within 0 to 100.
            st.rep = Math.max(0, Math.min(100, st.rep + (int)(r - 2)));
            label(String.format(Locale.US, "\u062a\u0642\u064a\u064a\u0645 \u0627\u0644\u0631\u0643\u0627\u0628: %.1f \u0645\u0646 5 \u2014 \u0633\u0645\u0639\u062a\u0643 \u0627\u0644\u0622\u0646 %d", r, st.rep));

            ContentValues v = new ContentValues();
            v.put("day", st.day); v.put("type", Gen.TRIP_TYPES[type]);
            int from = i.getIntExtra("from", -1);
            // A missing origin (-1) is stored as an empty name instead of being looked up.
            v.put("fromp", from >= 0 ? Gen.port(from).name : "");
            v.put("top", Gen.port(to).name); v.put("pax", pax); v.put("fare", fare); v.put("tip", tip);
            v.put("rating", r); v.put("weather", wx);
            v.put("events", events == null ? "" : events);
            db.getWritableDatabase().insert("history", null, v);

            // paxids is a comma-separated list of integer ids; a null or empty extra writes no
            // rows, and an entry that is not a number makes parseInt throw.
            String[] paxIds = (getIntent().getStringExtra("paxids") != null && getIntent().getStringExtra("paxids").length() > 0) ? getIntent().getStringExtra("paxids").split(",") : new String[0];
            for (int j = 0; j < paxIds.length; j++) {
                int paxId = Integer.parseInt(paxIds[j]);
                // Each passenger's rating is the trip rating shifted by a random amount in [-0.5,
                // 0.5) and clamped to 1..5, so a 4.8 trip gives 4.3 up to 5.
                double indivRating = Math.max(1, Math.min(5, ThreadLocalRandom.current().nextDouble() - 0.5 + r));
                ContentValues cv = new ContentValues();
                cv.put("passengerId", paxId); cv.put("rating", indivRating); cv.put("day", st.day);
                db.getWritableDatabase().insert("pax_ratings", null, cv);
            }

            Snd.get(this).shot("cash");
        } else {
            label("\u0631\u062d\u0644\u0629 \u0625\u0628\u062d\u0627\u0631 \u062d\u0631 \u0628\u062f\u0648\u0646 \u0631\u0643\u0627\u0628.");
        }

        // Fuel is charged even on an empty trip, after the fare, so the balance shown next
        // reflects both.
        if (fuel > 0) { label("\u062a\u0643\u0644\u0641\u0629 \u0627\u0644\u0648\u0642\u0648\u062f \u0627\u0644\u0645\u0633\u062a\u0647\u0644\u0643: " + fuel + " \u062c\u0646\u064a\u0647"); st.addMoney(-fuel, "fuel", "\u0648\u0642\u0648\u062f \u0627\u0644\u0631\u062d\u0644\u0629"); }
        label("\u0631\u0635\u064a\u062f\u0643 \u0627\u0644\u0622\u0646: " + st.money + " \u062c\u0646\u064a\u0647");

        StringBuilder adv = new StringBuilder();
        // Each pass pays and advances the current stage if its metric meets the target, so one
        // trip can complete several stages in a row; the loop stops at the first unmet target.
        while (true) {
            Stages.Def sd = Stages.stage(st.stage);
            if (st.metric(sd.gtype) >= sd.target) {
                st.addMoney(sd.reward, "stage", "\u0645\u0631\u062d\u0644\u0629 " + sd.id);
                adv.append("\u0623\u0643\u0645\u0644\u062a \u0627\u0644\u0645\u0631\u062d\u0644\u0629 ").append(sd.id).append(": ").append(sd.title).append("! \u0645\u0643\u0627\u0641\u0623\u0629 ").append(sd.reward).append(" \u062c\u0646\u064a\u0647.\n");
                st.stage++;
            } else break;
        }
        st.save(this);
        if (adv.length() > 0) { label(adv.toString()); Snd.get(this).voice(26); }

        // Only unfinished achievements are read; the target comes from the table row, while title,
        // reward and metric type come from Stages.ach for that id.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT id,title,target,gtype FROM achievements WHERE done=0",null);
        List<String> newAch = new ArrayList<>();
        while (c.moveToNext()) {
            Stages.Def a = Stages.ach(c.getInt(0));
            // Setting done=1 keeps a met achievement out of later queries, so its reward is paid
            // once.
            if (st.metric(a.gtype) >= c.getInt(2)) { db.getWritableDatabase().execSQL("UPDATE achievements SET done=1 WHERE id=?",new Object[]{c.getInt(0)}); st.addMoney(a.reward, "ach", "\u0625\u0646\u062c\u0627\u0632 " + a.title); newAch.add(a.title); }
        }
        c.close();
        for (String n : newAch) label("\u0625\u0646\u062c\u0627\u0632 \u062c\u062f\u064a\u062f: " + n);
        // The success sound plays once, however many achievements were earned.
        if (!newAch.isEmpty()) Snd.get(this).shot("success");

        label("\u0627\u0644\u0645\u0648\u0627\u0646\u0626 \u0627\u0644\u0645\u0641\u062a\u0648\u062d\u0629 \u062d\u0627\u0644\u064a\u0627\u064b: " + st.unlockedPorts() + " \u0645\u0646 " + Gen.PORTS.length);
        // The company prompt shows from stage 30 onward until a company exists.
        if (st.stage >= 30 && !st.company) label("\u064a\u0645\u0643\u0646\u0643 \u0627\u0644\u0622\u0646 \u062a\u0623\u0633\u064a\u0633 \u0634\u0631\u0643\u0629 \u0646\u0642\u0644 \u0628\u062d\u0631\u064a \u0645\u0646 \u0634\u0627\u0634\u0629 \u0627\u0644\u0634\u0631\u0643\u0629!");

        // Returning to port starts PortActivity and finishes this screen, and focus is restored to
        // this button.
        Button ok = btn("\u0627\u0644\u0639\u0648\u062f\u0629 \u0644\u0644\u0645\u064a\u0646\u0627\u0621", Color.rgb(2, 119, 189), v -> { startActivity(new Intent(this, PortActivity.class)); finish(); });
        btn("\u0627\u0644\u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629", v -> finish());
        Snd.get(this).voice(24);
        // The spoken net profit is cashFare minus fuel, for example 130 - 25 = 105; stage and
        // achievement rewards are not included.
        announce("\u0627\u0646\u062a\u0647\u062a \u0627\u0644\u0631\u062d\u0644\u0629. \u0635\u0627\u0641\u064a \u0627\u0644\u0631\u0628\u062d " + (cashFare - fuel) + " \u062c\u0646\u064a\u0647. \u0631\u0635\u064a\u062f\u0643 " + st.money);
        restoreFocus(ok);
    }
}
