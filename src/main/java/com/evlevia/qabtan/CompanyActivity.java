/*
 * Company screen. Before the company is founded, it offers a purchase gated on reaching stage 30
 * and having 50000. Afterwards it lists crew rows from the database, hire buttons, and rival
 * companies with a rank. Founding and each hire end with startActivity(getIntent()) and finish(),
 * which rebuilds the screen so the lists show the new rows. hireCrew inserts a crew row with wage
 * 150. hireCaptain assigns a generated captain to the first captainless ship other than
 * st.currentShip and records them in crew with wage 300 and that shipId.
 */
package com.evlevia.qabtan;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Random;

/** شركة النقل البحري — تُؤسَّس بعد المرحلة 30: توظيف الطاقم والقباطنة ومنافسة شركات أخرى. */
public class CompanyActivity extends BaseActivity {
    @Override protected void build() {
        statusBar();
        title("شركة النقل البحري");
        label("رصيدك: " + st.money + " جنيه — سمعتك " + st.rep);
        if (!st.company) {
            label("يمكنك تأسيس شركة نقل بحري متكاملة بعد الوصول للمرحلة 30. التكلفة 50000 جنيه.");
            label("الشركة تتيح: توظيف طاقم وقباطنة، إدارة أسطول يعمل تلقائياً، ومنافسة شركات أخرى.");
            btn("تأسيس الشركة (50000 جنيه)", v -> {
                // The stage check comes before the money check, so a player lacking both hears
                // only about the stage.
                if (st.stage < 30) { announce("تحتاج الوصول للمرحلة 30 أولاً. أنت في المرحلة " + st.stage); return; }
                if (st.money < 50000) { announce("تحتاج 50000 جنيه"); return; }
                st.addMoney(-50000, "company", "تأسيس الشركة");
                // The flag is saved so the rebuilt screen takes the founded branch.
                st.company = true; st.save(this);
                Snd.get(this).shot("applause"); Snd.get(this).voice(26);
                announce("مبروك! أسست شركتك للنقل البحري");
                startActivity(getIntent()); finish();
            });
        } else {
            label("شركتك تعمل. وظّف طاقماً وعيّن قباطنة على مراكبك غير المستخدمة لتدرّ دخلاً يومياً (800 جنيه لكل قبطان).");
            btn("توظيف موظف جديد (مرتب يومي 150 جنيه)", v -> hireCrew());
            btn("تعيين قبطان على مركب غير مستخدم (مرتب يومي 300 جنيه)", v -> hireCaptain());
            // عرض الطاقم الحالي
            Cursor c = Db.get(this).getReadableDatabase()
                    .rawQuery("SELECT name,role,wage,shipId FROM crew", null);
            // getCount() is read before iterating so the header shows the row total.
            label("طاقمك (" + c.getCount() + "):");
            while (c.moveToNext()) {
                label(c.getString(0) + " — " + c.getString(1) + " — مرتب " + c.getInt(2) + " جنيه/يوم");
            }
            c.close();
            // تصنيف في جدول الشركات
            label("شركات منافسة:");
            int rank = 1;
            for (int i = 0; i < Gen.COMPANIES.length; i++) {
                String nm = Gen.COMPANIES[i];
                int p = Db.get(this).kvi("rival" + i, -1);
                // With no stored value for rival i, a new generator draws i+1 values in
                // 1000..50999 and keeps the last, so rival 0 takes the first draw, rival 1 the
                // second, and so on.
                if (p < 0) { Random r = Gen.rng(99L); for (int k = 0; k <= i; k++) p = r.nextInt(50000) + 1000; }
                // Rank starts at 1 and rises for each rival worth more than total earnings; a tie
                // does not push the player down.
                if (st.totalEarn < p) rank++;
                label(nm + " — قيمة سوقية " + p + " جنيه، تتغير يومياً" + (st.totalEarn > p ? ". أنت تتفوق عليهم!" : "."));
            }
            label("ترتيبك بين الشركات: " + rank + " من 5 (بإجمالي أرباحك " + st.totalEarn + " جنيه)");
        }
        btn("رجوع", v -> finish());
    }

    void hireCrew() {
        Random r = new Random();
        String nm = Gen.personName(r, r.nextBoolean());
        String role = Gen.CREW_ROLES[r.nextInt(Gen.CREW_ROLES.length)];
        ContentValues cv = new ContentValues();
        cv.put("name", nm); cv.put("role", role); cv.put("wage", 150);
        Db.get(this).getWritableDatabase().insert("crew", null, cv);
        Snd.get(this).shot("success");
        announce("انضم " + nm + " لطاقمك كـ" + role);
        startActivity(getIntent()); finish();
    }

    void hireCaptain() {
        Cursor c = Db.get(this).getReadableDatabase()
                .rawQuery("SELECT id,name FROM owned_ships WHERE captain='' AND id!=?",
                        new String[]{"" + st.currentShip});
        // With no matching ship, the cursor is closed and nothing is written.
        if (!c.moveToFirst()) { c.close(); announce("لا يوجد مركب متاح. اشترِ مركباً آخر أولاً"); return; }
        int sid = c.getInt(0); String sn = c.getString(1); c.close();
        String cap = Gen.personName(new Random(), false);
        Db.get(this).getWritableDatabase().execSQL("UPDATE owned_ships SET captain=? WHERE id=?", new Object[]{cap, sid});
        ContentValues cv = new ContentValues();
        cv.put("name", cap); cv.put("role", "قبطان"); cv.put("wage", 300); cv.put("shipId", sid);
        Db.get(this).getWritableDatabase().insert("crew", null, cv);
        Snd.get(this).shot("success");
        announce("القبطان " + cap + " يقود الآن " + sn + " ويدرّ دخلاً يومياً");
        startActivity(getIntent()); finish();
    }
}
