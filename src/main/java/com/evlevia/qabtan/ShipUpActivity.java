/*
 * Shows the current ship's stats and sells upgrades and repaints for it. Each purchase charges
 * through the shared state object, writes the change straight to the owned_ships row of the
 * current ship, and then calls refresh. refresh rebuilds the whole screen from fresh state, so the
 * labels and costs shown always come from the latest stored values. The int array from shipRow
 * carries the ship level at index 0 and the six upgrade levels at indexes 3 to 8.
 */
package com.evlevia.qabtan;

import android.database.Cursor;
import android.widget.Button;

public class ShipUpActivity extends BaseActivity {
    @Override
    protected void build() {
        statusBar();
        refresh();
    }

    void refresh() {
        // Clearing every view first keeps repeated refreshes after a purchase from stacking
        // duplicate widgets, so the status bar has to be added again.
        root.removeAllViews();
        statusBar();
        int[] s = st.shipRow();
        Gen.ShipType t = Gen.ship(s[0]);
        title(st.shipName() + " — " + t.name);
        label("السرعة القصوى: " + (int) st.maxSpeed() + " كم/س — السعة: " + st.capacity() + " راكب — الخزان: " + (int) st.tankCap() + " لتر");
        // Shown safety is the ship type's base plus 8 per safety-upgrade level, so a base of 40
        // with level 2 shows 56.
        label("الوقود: " + (int) st.shipFuel() + " لتر — حالة المركب: " + st.shipCond() + "% — الأمان: " + (t.safety + s[7] * 8) + " — الراحة: " + t.comfort);
        label("رصيدك: " + st.money + " جنيه");
        upgrade(s, 3, "المحرك", "سرعة أعلى 10% لكل مستوى");
        upgrade(s, 4, "خزان الوقود", "سعة أكبر 30% لكل مستوى");
        upgrade(s, 5, "المقاعد", "سعة ركاب أكبر 10% لكل مستوى");
        upgrade(s, 6, "أنظمة الملاحة", "حذر أفضل في الطقس السيئ");
        upgrade(s, 7, "وسائل الأمان", "حماية أعلى في العواصف");
        upgrade(s, 8, "أجهزة الاتصال", "إنذارات أبكر للأحداث");
        label("لون المركب الحالي: " + shipColor());
        final String[] colors = {"أبيض", "أزرق", "أحمر", "أخضر", "برتقالي"};
        btn("تغيير لون المركب (500 جنيه)", v -> {
            String cur = shipColor();
            int idx = 0;
            // A stored colour not in the list leaves idx at 0, so the next colour becomes the
            // second entry.
            for (int i = 0; i < colors.length; i++) if (colors[i].equals(cur)) idx = i;
            idx = (idx + 1) % colors.length;
            String next = colors[idx];
            if (st.money < 500) { announce("تحتاج 500 جنيه"); return; }
            st.addMoney(-500, "paint", "طلاء");
            Db.get(this).getWritableDatabase().execSQL("UPDATE owned_ships SET color=? WHERE id=?", new Object[]{next, st.currentShip});
            announce("لون المركب الآن " + next); refresh();
        });
        btn("رجوع", v -> finish());
    }

    String shipColor() {
        Cursor c = Db.get(this).getReadableDatabase().rawQuery("SELECT color FROM owned_ships WHERE id=?", new String[]{st.currentShip + ""});
        String r = c.moveToFirst() ? c.getString(0) : "أزرق";
        c.close();
        return r;
    }

    void upgrade(int[] s, int slot, String name, String desc) {
        int cur = s[slot];
        int shipLevel = s[0];
        // Ships up to level 8 pay 1500 per level above zero, so level 2 has a base of 4500 and its
        // second upgrade (cur 1) costs 9000; higher levels base the price on the ship price, never
        // below 1500.
        int base = shipLevel <= 8 ? 1500 * (shipLevel + 1) : Math.max(1500, Gen.ship(shipLevel).price / 20 + 1500);
        int cost = base * (cur + 1);
        Button b = btn("تطوير " + name + " — مستوى " + cur + " من 5" + (cur >= 5 ? " (مكتمل)" : " — التكلفة " + cost + " جنيه") + ". " + desc, v -> {
            if (cur >= 5) { announce("وصل للحد الأقصى"); return; }
            if (st.money < cost) { announce("تحتاج " + cost + " جنيه"); return; }
            st.addMoney(-cost, "upgrade", "تطوير " + name);
            // Slot numbers 3 to 8 index this array directly, which is why the first three entries
            // are blank.
            String col = new String[]{"", "", "", "up_engine", "up_tank", "up_seats", "up_nav", "up_safety", "up_comms"}[slot];
            Db.get(this).getWritableDatabase().execSQL("UPDATE owned_ships SET " + col + "=" + col + "+1 WHERE id=?", new Object[]{st.currentShip});
            Snd.get(this).shot("tools");
            Snd.get(this).shot("success");
            announce("تم تطوير " + name + " إلى المستوى " + (cur + 1));
            refresh();
        });
        // The click handler also refuses level 5, so disabling the button only mirrors that rule.
        if (cur >= 5) b.setEnabled(false);
    }

    @Override
    protected String sceneKind() {
        return "yard";
    }
}
