/*
 * Builds the fleet and shop screen: one button per row of the owned_ships table, then the ship
 * catalogue grouped into four price tiers with a buy button per type. Selecting a ship saves it
 * through st.save. Buying adds a row to the table. Either way the activity then restarts from its
 * own intent and finishes the old instance, so build() runs again and both lists show the change.
 */
package com.evlevia.qabtan;

import android.content.ContentValues;
import android.database.Cursor;

public class FleetActivity extends BaseActivity {
    @Override protected void build() {
        statusBar(); title("الأسطول والمتجر");
        label("رصيدك: " + st.money + " جنيه — تملك " + st.shipCount() + " مراكب");
        label("أسطولك:");
        // Column order here fixes the cursor indices used below: 0 id, 1 type, 2 name, 3 fuel, 4
        // cond, 5 captain.
        Cursor c = Db.get(this).getReadableDatabase().rawQuery("SELECT id,type,name,fuel,cond,captain FROM owned_ships", null);
        while (c.moveToNext()) {
            int shipId = c.getInt(0); String nm = c.getString(2); Gen.ShipType t = Gen.ship(c.getInt(1));
            // The current ship's button is disabled. Fuel is truncated to whole litres, and an
            // empty captain string adds no captain text.
            btn(nm + " — " + t.name + " — وقود " + (int) c.getDouble(3) + " — حالة " + c.getInt(4) + "%" + (shipId == st.currentShip ? " (المركب الحالي)" : "") + (c.getString(5).length()>0?" — قبطان: "+c.getString(5):""), v->{ st.currentShip=shipId; st.save(this); announce(nm+" أصبح مركبك الحالي"); startActivity(getIntent()); finish(); }).setEnabled(shipId != st.currentShip);
        }
        c.close();
        label("متجر المراكب — اختر من أربع فئات:");
        String[] tiers = {"الفئة البسيطة","الفئة المتوسطة","الفئة الرائعة","الفئة الفاخرة"};
        for (String tier : tiers) {
            label("—— " + tier + " ——");
            // A type is listed only under the tier whose label Gen.tierName returns for its price.
            for (Gen.ShipType t : Gen.SHIPS) if (Gen.tierName(t.price).equals(tier)) {
                btn(t.name + " — " + t.price + " جنيه — سرعة " + (int)t.speedKmh + " كم/س — سعة " + t.capacity + " راكب — خزان " + (int)t.tank + " لتر — أمان " + t.safety + " — راحة " + t.comfort, v -> {
                    // With too little money the handler announces the shortfall and returns before
                    // any money or database change.
                    if (st.money < t.price) { announce("تحتاج " + t.price + " جنيه، رصيدك " + st.money); return; }
                    st.addMoney(-t.price, "buyship", "شراء " + t.name);
                    ContentValues values = new ContentValues();
                    // The name suffix is st.shipCount() plus one, so a count of 2 names the new
                    // ship with 3. It starts with a full tank, condition 100, white colour, no
                    // upgrades and an empty captain.
                    values.put("type", t.id); values.put("name", t.name + " " + (st.shipCount() + 1)); values.put("fuel", t.tank);
                    values.put("cond", 100); values.put("color", "أبيض");
                    values.put("up_engine", 0); values.put("up_tank", 0); values.put("up_seats", 0);
                    values.put("up_nav", 0); values.put("up_safety", 0); values.put("up_comms", 0); values.put("captain", "");
                    Db.get(this).getWritableDatabase().insert("owned_ships", null, values);
                    Snd.get(this).shot("cash"); Snd.get(this).shot("success"); announce("مبروك! اشتريت " + t.name); startActivity(getIntent()); finish();
                }).setEnabled(t.price > 0);
            }
        }
        btn("رجوع", v -> finish());
    }
}
