/*
 * Runs the port screen of a boat game: build draws fixed action buttons over a shared offersBox,
 * and each panel (offers, trip details, passenger choice, free sail, docks, fishing) clears and
 * refills that box. Accepting a trip writes a comma-separated record into st.activeTrip, clears
 * the saved sailing state, saves st and opens the boarding screen. Free sailing writes the same
 * record with zero passengers and goes straight to sailing. Money, fuel and condition changes go
 * through st and are shown again by refreshLabels. onResume rebuilds the whole screen when
 * st.activeTrip no longer matches the value the screen was built with.
 */
package com.evlevia.qabtan;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

// الميناء: عروض رحلات ضمن مدى المركب، قبول رحلة مع اختيار الركاب، الإبحار الحر، الأرصفة، الوقود، الصيانة، والصيد.
public class PortActivity extends BaseActivity {
    /**
     * shownTrip keeps the st.activeTrip value seen by the last build, so onResume can tell whether
     * a trip was started or finished elsewhere.
     */
    LinearLayout offersBox; TextView statusLabel, shipLabel; String shownTrip;

    @Override protected void build() {
        statusBar();
        Gen.Port pt = Gen.port(st.portId);
        title("ميناء " + pt.name);
        label(pt.island ? "جزيرة بحرية جميلة" : "ميناء على الساحل");

        statusLabel = label(statusText());
        shipLabel = label(shipText());

        if (st.activeTrip != null) {
            // The record uses the layout written by accept and freeSail, so field 3 is the
            // destination port id and field 5 is the number of passengers aboard.
            String[] at = st.activeTrip.split(",");
            btn("مغادرة الميناء بالرحلة الحالية إلى " + Gen.port(Integer.parseInt(at[3])).name + " (" + at[5] + " راكب)", Color.rgb(27, 94, 32), v -> {
                // A non-empty saved sailing state means the voyage was already under way, so
                // sailing resumes; an empty or missing one reopens boarding.
                String saved = Db.get(this).kvGet("sailState", null);
                startActivity(new Intent(this, (saved != null && !saved.isEmpty()) ? SailActivity.class : BoardActivity.class));
            });
        }
        btn("عرض رحلات جديدة من هذا الميناء", Color.rgb(2, 119, 189), v -> loadOffers());
        btn("إبحار حر إلى ميناء آخر (بدون ركاب)", v -> freeSail());
        btn("أرصفة الميناء", v -> docks());
        btn("تزويد المركب بالوقود (15 جنيه للتر)", v -> refuel());
        btn("صيانة المركب (تكلفة حسب الحالة)", v -> repair());
        btn("الصيد بالمركب قبالة الميناء (مجاني، بدون وقود)", Color.rgb(0, 121, 107), v -> { fishing(); });

        offersBox = new LinearLayout(this); offersBox.setOrientation(LinearLayout.VERTICAL);
        root.addView(offersBox);

        label("نصيحة: اختر رحلة تناسب سعة مركبك لتحصل على أفضل تقييم.");
        // Set last so onResume compares against the trip this exact layout shows.
        shownTrip = st.activeTrip;
    }

    void loadOffers() {
        offersBox.removeAllViews();
        // المدى الآمن = مدى الخزان الممتلئ ÷ 1.35 هامشاً للعواصف
        double fullTankKm = st.tankCap() / Gen.ship(st.shipRow()[0]).consPerKm;
        double safeRadius = fullTankKm / 1.35;
        // Each row is read below as id, trip type, destination port, km, passengers and fare, in
        // that order.
        List<String[]> all = Db.get(this).offersWithin(st.portId, safeRadius);
        List<String[]> offers = new ArrayList<>();
        int locked = 0;
        for (String[] o : all) {
            // A destination is shown only when its unlockStage is below the player's stage; at
            // stage 3, ports with unlock stage 0 to 2 appear and the rest are only counted.
            if (Gen.port(Integer.parseInt(o[2])).unlockStage >= st.stage) locked++;
            else offers.add(o);
        }
        // Shuffling before the cap of 12 means each press can show a different subset when more
        // than 12 trips qualify.
        Collections.shuffle(offers);
        if (offers.size() > 12) offers = offers.subList(0, 12);
        boxLabel(offersBox, "عروض الرحلات المتاحة الآن (" + offers.size() + "):");
        boxLabel(offersBox, "تظهر فقط الرحلات لموانئ مفتوحة وضمن المدى الآمن لمركبك (" + (int) safeRadius + " كم بهامش للعواصف)."
                + (locked > 0 ? " بعض الرحلات القريبة لا تظهر لأن وجهتها ما زالت مغلقة - تقدم في المراحل لفتحها." : ""));
        boxLabel(offersBox, "ملاحظة: المدى محسوب على أساس خزان وقود ممتلئ - تأكد من التزود بالوقود قبل الإبحار.");
        for (String[] o : offers) {
            String id = o[0]; int type = Integer.parseInt(o[1]), to = Integer.parseInt(o[2]);
            double km = Double.parseDouble(o[3]); int pax = Integer.parseInt(o[4]), fare = Integer.parseInt(o[5]);
            Button b = new Button(this);
            b.setText(Gen.TRIP_TYPES[type] + " إلى " + Gen.port(to).name + " — " + String.format(Locale.US, "%.0f", km) + " كم — " + pax + " راكب — أجرة " + fare + " جنيه");
            b.setTextSize(17f); b.setMinHeight(dp(56));
            b.setOnClickListener(v -> tripDetails(id));
            offersBox.addView(b);
        }
        announce("تم تحميل " + offers.size() + " عرض رحلة");
        // Three labels are always added before any trip button, so child 1 is the safe-range
        // explanation label.
        if (offersBox.getChildCount() > 1) restoreFocus(offersBox.getChildAt(1));
    }

    /**
     * The catch is stored as one string of name:price records, each ending in ';'; the trailing
     * ';' leaves an empty last segment, which the ':' check drops.
     */
    List<String> catchList() {
        List<String> out = new ArrayList<>();
        String s = Db.get(this).kvGet("fishingCatch", "");
        if (!s.isEmpty()) for (String e : s.split(";")) if (e.contains(":")) out.add(e);
        return out;
    }
    /**
     * Sums the price field of each record; for example "sardine:20;tuna:260;" gives 280.
     */
    int catchTotal() { int t = 0; for (String e : catchList()) t += Integer.parseInt(e.split(":")[1]); return t; }

    /**
     * netInWater makes the single castBtn alternate between casting and pulling.
     */
    Button castBtn; boolean netInWater = false;
    static final String[][] CATCH = { // الاسم، السعر، الوزن (مجموعها 952 من 1048، والباقي شبكة فارغة)
        {"بلطي صغير", "25", "190"}, {"بوري", "40", "170"}, {"سردين", "20", "150"}, {"قاروص", "90", "95"},
        {"جمبري", "120", "75"}, {"كاليماري", "110", "70"}, {"سلطعون", "65", "65"}, {"أخطبوط", "150", "40"},
        {"تونة", "260", "30"}, {"أصداف بحرية", "45", "40"}, {"إسفنجة بحرية", "80", "20"},
        {"لؤلؤة", "500", "7"}
    };

    void fishing() {
        // Reopening fishing always starts with the net out of the water, whatever state an earlier
        // visit left.
        netInWater = false; offersBox.removeAllViews();
        Snd.get(this).shot("gulls");
        boxLabel(offersBox, "الصيد قبالة ميناء " + Gen.port(st.portId).name + " بـ" + st.shipName());
        boxLabel(offersBox, "الصيد هنا مجاني تماماً: لا يستهلك وقوداً ولا يكلف شيئاً. لكل صيدة: ارمِ الشبكة ثم اسحبها بنفسك.");
        castBtn = new Button(this);
        castBtn.setText("ارمِ الشبكة");
        castBtn.setTextSize(20f); castBtn.setMinHeight(dp(56));
        castBtn.setOnClickListener(v -> { if (netInWater) pull(); else cast(); });
        offersBox.addView(castBtn);
        renderCatch();
        announce("وضع الصيد. اضغط ارمِ الشبكة، ثم اسحب الشبكة بنفسك لكل صيدة، ثم بِع الصيد لتكسب المال.");
        restoreFocus(castBtn);
    }

    void cast() {
        netInWater = true; Snd.get(this).shot("splash");
        castBtn.setText("اسحب الشبكة");
        announce("الشبكة في الماء. اضغط اسحب الشبكة.");
        restoreFocus(castBtn);
    }

    void pull() {
        netInWater = false; castBtn.setText("ارمِ الشبكة");
        // The draw covers 0 to 1047 while the weights add up to only 952, so values from 952
        // upward fall through the loop and leave name null.
        int r = new Random().nextInt(1048), acc = 0; String name = null; int price = 0;
        // Picks by running total of weights: r = 200 passes the first fish (total 190) and stops
        // at the second (total 360).
        for (String[] c : CATCH) { acc += Integer.parseInt(c[2]); if (r < acc) { name = c[0]; price = Integer.parseInt(c[1]); break; } }
        if (name == null) {
            Snd.get(this).shot("jumpwater");
            announce("سحبت الشبكة فارغة هذه المرة. ارمِها مرة أخرى.");
        } else {
            // A price of 260 or more marks a big catch, which in this table means tuna or pearl.
            Snd.get(this).shot(price >= 260 ? "success" : "splash");
            // Appends to the stored string, so the catch survives leaving the screen until it is
            // sold.
            Db.get(this).kv("fishingCatch", Db.get(this).kvGet("fishingCatch", "") + name + ":" + price + ";");
            announce((price >= 260 ? "غنيمة كبيرة! سحبت " : "سحبت ") + name + " بـ" + price + " جنيه. إجمالي صيدك " + catchTotal() + " جنيه.");
        }
        renderCatch();
        restoreFocus(castBtn);
    }

    void renderCatch() {
        // Walks backwards because removing a child shifts later indices; only views tagged "catch"
        // go, so the intro labels and cast button stay in place.
        for (int i = offersBox.getChildCount() - 1; i >= 0; i--) {
            View ch = offersBox.getChildAt(i);
            if (ch != castBtn && "catch".equals(ch.getTag())) offersBox.removeViewAt(i);
        }
        List<String> list = catchList();
        TextView head = new TextView(this); head.setTag("catch"); head.setTextSize(18f);
        head.setFocusable(true);
        head.setText(list.isEmpty() ? "لم تصطد شيئاً بعد." : "صيدك الحالي: " + list.size() + " صيدة، قيمتها " + catchTotal() + " جنيه");
        offersBox.addView(head);
        for (String e : list) {
            String[] parts = e.split(":");
            TextView t = new TextView(this); t.setTag("catch"); t.setTextSize(17f); t.setFocusable(true);
            t.setText(parts[0] + " - " + parts[1] + " جنيه");
            offersBox.addView(t);
        }
        if (!list.isEmpty()) {
            Button sell = new Button(this); sell.setTag("catch");
            sell.setText("بيع الصيد كله بـ" + catchTotal() + " جنيه");
            sell.setTextSize(20f); sell.setMinHeight(dp(56));
            sell.setBackgroundColor(Color.rgb(46, 125, 50));
            sell.setOnClickListener(v -> sellCatch());
            offersBox.addView(sell);
        }
    }

    void sellCatch() {
        int total = catchTotal();
        // An empty catch has nothing to sell, so no money or sound is produced.
        if (total <= 0) return;
        st.addMoney(total, "fishing", "بيع صيد قبالة " + Gen.port(st.portId).name);
        // Deleting the key empties catchList, so the following renderCatch shows no records and no
        // sell button.
        Db.get(this).kvDel("fishingCatch");
        Snd.get(this).shot("cash");
        statusLabel.setText(statusText()); statusLabel.setContentDescription(statusText());
        announce("بعت الصيد بـ" + total + " جنيه. رصيدك الآن " + st.money + " جنيه.");
        renderCatch();
        restoreFocus(castBtn);
    }

    void boxLabel(LinearLayout box, String text) {
        TextView t = new TextView(this); t.setText(text); t.setTextSize(18f); t.setFocusable(true);
        box.addView(t);
    }

    // أجرة بالتناسب: رحلة لـ P ركاب بأجرة A. لو ركب B فقط (B<P) فالأجرة A × B/P بحد أدنى 1، وصفر عند B=0.
    static int fareFor(int P, int A, int B) {
        // A non-positive P or a full boat pays the whole fare, which also avoids dividing by zero.
        if (P <= 0 || B >= P) return A;
        if (B <= 0) return 0;
        // For example A = 500, P = 10, B = 7 gives 350; A = 5, P = 12, B = 1 rounds 0.42 down to
        // 0, and the minimum lifts it to 1.
        return Math.max(1, (int) Math.round((double) A * B / P));
    }

    void tripDetails(String tripId) {
        SQLiteDatabase d = Db.get(this).getReadableDatabase();
        Cursor c = d.rawQuery("SELECT type,top,dist,pax,fare,diff,night,reward FROM trips WHERE id=?", new String[]{tripId});
        // An unknown trip id returns without changing the box, leaving the offers list as it was.
        if (!c.moveToFirst()) { c.close(); return; }
        // Column indices follow the SELECT order: 0 type, 1 destination, 2 distance, 3 passengers,
        // 4 fare, 5 difficulty, 6 night flag, 7 reward.
        int type = c.getInt(0), to = c.getInt(1), pax = c.getInt(3), fare = c.getInt(4), diff = c.getInt(5), night = c.getInt(6), reward = c.getInt(7);
        double km = c.getDouble(2);
        c.close();
        offersBox.removeAllViews();
        boxLabel(offersBox, "تفاصيل الرحلة: " + Gen.TRIP_TYPES[type] + " إلى " + Gen.port(to).name);
        boxLabel(offersBox, "المسافة " + String.format(Locale.US, "%.0f", km) + " كم، الركاب " + pax + "، الأجرة " + fare + " جنيه، الصعوبة " + diff + " من 5" + (night == 1 ? "، رحلة ليلية" : "") + ". مكافأة إضافية " + reward + " جنيه.");
        if (pax > st.capacity()) {
            boxLabel(offersBox, "تنبيه: عدد الركاب أكبر من سعة مركبك (" + st.capacity() + "). يمكنك قبول من تسعهم سعتك فقط، أو شراء مركب أكبر.");
            // For example a 6-seat boat on a 10-passenger trip paying 500 shows 6 of 10 boarding
            // for 300.
            boxLabel(offersBox, "الأجرة تُدفع عن الركاب الراكبين فعلاً فقط: لو ركب " + Math.min(pax, st.capacity()) + " من " + pax + " ستكون أجرتك " + fareFor(pax, fare, Math.min(pax, st.capacity())) + " جنيه بدلاً من " + fare + " جنيه.");
        }
        Button accept = new Button(this);
        accept.setText("قبول الرحلة وتحميل الركاب");
        accept.setTextSize(19f); accept.setBackgroundColor(Color.rgb(27, 94, 32));
        accept.setOnClickListener(v -> accept(tripId, to, km, pax, fare, type, night, reward));
        offersBox.addView(accept);
        Button back = new Button(this);
        back.setText("رجوع لعروض الرحلات");
        back.setTextSize(17f);
        back.setOnClickListener(v -> loadOffers());
        offersBox.addView(back);
        announce("تفاصيل الرحلة إلى " + Gen.port(to).name);
        restoreFocus(accept);
    }

    void accept(String tripId, int to, double km, int pax, int fare, int type, int night, int reward) {
        // Capacity caps the selection, and the pool asks for 8 extra candidates so the player can
        // swap people in.
        int cap = Math.min(pax, st.capacity());
        int poolSize = cap + 8;
        List<Integer> pool = Db.get(this).pickPassengers(to, poolSize);
        // The first cap candidates start selected; if the pool returns fewer, the selection starts
        // smaller than cap.
        Set<Integer> picked = new HashSet<>(pool.subList(0, Math.min(cap, pool.size())));

        offersBox.removeAllViews();
        boxLabel(offersBox, "اختيار الركاب (" + picked.size() + " من " + cap + "). اضغط أي راكب لإلغاء اختياره أو إعادته:");
        TextView count = new TextView(this); count.setTextSize(18f); count.setFocusable(true);
        // Inserted at index 0 so the running count sits above the instruction label; its text is
        // filled in after the chips exist.
        offersBox.addView(count, 0);

        for (final int pid : pool) {
            final String pname = Db.get(this).passengerName(pid);
            Button chip = new Button(this);
            chip.setTextSize(16f); chip.setMinHeight(dp(50));
            chip.setText((picked.contains(pid) ? "✓ " : "✗ ") + pname);
            chip.setTag("p" + pid);
            chip.setOnClickListener(v -> {
                // Deselecting always works, but selecting refuses once the set already holds cap
                // passengers.
                if (picked.contains(pid)) picked.remove(pid);
                else if (picked.size() < cap) picked.add(pid);
                else { announce("وصلت للسعة القصوى " + cap); return; }
                chip.setText((picked.contains(pid) ? "✓ " : "✗ ") + pname);
                count.setText("المختارون: " + picked.size() + " من " + cap);
                announce("المختارون " + picked.size() + " من " + cap);
                restoreFocus(chip);
            });
            offersBox.addView(chip);
        }
        count.setText("المختارون: " + picked.size() + " من " + cap);

        Button go = new Button(this);
        // The label shows the capacity, not the current selection, which can be smaller.
        go.setText("بدء تحميل الركاب المختارين (" + cap + ")");
        go.setTextSize(19f); go.setBackgroundColor(Color.rgb(27, 94, 32));
        go.setOnClickListener(v -> {
            if (picked.isEmpty()) { announce("اختر راكباً واحداً على الأقل"); return; }
            StringBuilder sb = new StringBuilder();
            int board = picked.size();
            // The fare is scaled by the number actually chosen, not by cap, so deselecting
            // passengers lowers the pay.
            int owedFare = fareFor(pax, fare, board);
            // Record layout: trip id, type, origin, destination, km, boarded count, owed fare,
            // night flag, reward, then one field per passenger id; Locale.US keeps the decimal
            // point from turning into a separator.
            sb.append(tripId).append(',').append(type).append(',').append(st.portId).append(',').append(to).append(',').append(String.format(Locale.US, "%.2f", km)).append(',').append(board).append(',').append(owedFare).append(',').append(night).append(',').append(reward);
            for (int p : picked) sb.append(',').append(p);
            // Clearing the saved sailing state makes the resume button in build open boarding for
            // this new trip.
            Db.get(this).kv("sailState", "");
            st.activeTrip = sb.toString();
            st.save(this);
            Snd.get(this).voice(3);
            announce("بدأ تحميل الركاب والأمتعة." + (owedFare != fare ? " عدد الركاب الراكبين " + board + " من " + pax + "، فأجرتك عليهم " + owedFare + " جنيه بدلاً من " + fare + " جنيه." : ""));
            startActivity(new Intent(this, BoardActivity.class));
        });
        offersBox.addView(go);
        announce("اختر الركاب، ثم اضغط بدء التحميل");
        restoreFocus(go);
    }

    void freeSail() {
        offersBox.removeAllViews();
        boxLabel(offersBox, "اختر وجهة الإبحار الحر:");
        for (final Gen.Port p : st.openPorts()) {
            if (p.id == st.portId) continue;
            // Distance is measured from the current port to each open port; the current port
            // itself is skipped above.
            double km = Gen.distKm(Gen.port(st.portId), p);
            double fullTankKm = st.tankCap() / Gen.ship(st.shipRow()[0]).consPerKm;
            Button b = new Button(this);
            // Ports beyond a full tank's range are still offered, only flagged in the label.
            b.setText(p.name + " — " + String.format(Locale.US, "%.0f", km) + " كم" + (km > fullTankKm ? " — أبعد من مدى خزانك الحالي" : ""));
            b.setTextSize(17f); b.setMinHeight(dp(52));
            b.setOnClickListener(v -> {
                // Same record layout as accept with trip id 0 and zero passengers, fare and
                // reward, so later screens treat it as an empty trip.
                st.activeTrip = "0,0," + st.portId + "," + p.id + "," + String.format(Locale.US, "%.2f", km) + ",0,0,0,0";
                Db.get(this).kv("sailState", "");
                st.save(this);
                startActivity(new Intent(this, SailActivity.class));
            });
            offersBox.addView(b);
        }
        announce("قائمة موانئ الإبحار الحر");
    }

    void refuel() {
        double need = st.tankCap() - st.shipFuel();
        // Cost is 15 per missing litre, truncated to whole units.
        int cost = (int) (need * 15);
        // Less than one litre missing counts as full, and nothing is charged.
        if (need < 1) { announce("خزان الوقود ممتلئ بالفعل"); return; }
        if (st.money < cost) {
            // Partial purchase buys whole litres only; for example 100 in money buys 6 litres for
            // 90.
            int afford = st.money / 15;
            if (afford < 1) { announce("لا تملك مالاً كافياً للوقود"); return; }
            st.addMoney(-afford * 15, "fuel", "وقود جزئي"); st.setShipFuel(st.shipFuel() + afford);
            announce("تم شراء " + afford + " لتر وقود بـ" + afford * 15 + " جنيه. الخزان الآن " + (int) st.shipFuel() + " لتر");
        } else {
            st.addMoney(-cost, "fuel", "تعبئة وقود"); st.setShipFuel(st.tankCap());
            announce("تم ملء الخزان بالكامل مقابل " + cost + " جنيه");
        }
        Snd.get(this).shot("fuel");
        refreshLabels();
    }

    void repair() {
        int cond = st.shipCond();
        if (cond >= 100) { announce("المركب في حالة ممتازة"); return; }
        // Each missing condition point costs 20; condition 73 costs 540, and without the full
        // amount nothing is repaired.
        int cost = (100 - cond) * 20;
        if (st.money < cost) { announce("تحتاج " + cost + " جنيه للصيانة الكاملة"); return; }
        st.addMoney(-cost, "maint", "صيانة"); st.setShipCond(100);
        Snd.get(this).shot("tools"); Snd.get(this).shot("success", 0.6f);
        announce("تمت صيانة المركب بالكامل مقابل " + cost + " جنيه");
        refreshLabels();
    }

    // الأرصفة: شراء رصيف في الميناء الحالي يدرّ دخلاً يومياً.
    void docks() {
        offersBox.removeAllViews();
        SQLiteDatabase d = Db.get(this).getReadableDatabase();
        Cursor c = d.rawQuery("SELECT portId,price,income FROM docks WHERE portId=?", new String[]{"" + st.portId});
        // Ownership is just whether any docks row exists for this port.
        boolean owned = c.moveToFirst();
        c.close();
        Gen.Port pt = Gen.port(st.portId);
        if (owned) { boxLabel(offersBox, "تملك رصيفاً في هذا الميناء. دخله 200 جنيه يومياً."); }
        else {
            boxLabel(offersBox, "سعر الرصيف في " + pt.name + ": " + pt.dockPrice + " جنيه. الرصيف يدرّ 200 جنيه يومياً.");
            // A dock price of 0 marks a port whose dock cannot be bought, so no buy button is
            // made.
            if (pt.dockPrice == 0) { boxLabel(offersBox, "ميناء الإسكندرية هو ميناؤك الأساسي، لا يباع فيه رصيف."); }
            else {
                Button buy = new Button(this);
                buy.setText("شراء الرصيف بـ" + pt.dockPrice + " جنيه");
                buy.setTextSize(18f);
                buy.setOnClickListener(v -> {
                    if (st.money < pt.dockPrice) { announce("رصيدك لا يكفي"); return; }
                    st.addMoney(-pt.dockPrice, "dock", "شراء رصيف " + pt.name);
                    ContentValues cv = new ContentValues();
                    // The inserted row is what the owned check above finds next time, so the same
                    // dock is not offered again.
                    cv.put("portId", pt.id); cv.put("price", pt.dockPrice); cv.put("income", 200);
                    Db.get(this).getWritableDatabase().insert("docks", null, cv);
                    Snd.get(this).shot("construct"); Snd.get(this).shot("cash");
                    announce("مبروك! اشتريت رصيفاً في " + pt.name);
                    // أعد العرض حتى لا يبقى زر الشراء لرصيف مملوك
                    docks();
                });
                offersBox.addView(buy);
            }
        }
    }

    /**
     * Island ports get their own scene kind for the base screen.
     */
    @Override protected String sceneKind() { return Gen.port(st.portId).island ? "port-island" : "port"; }

    String shipText() {
        return "مركبك: " + st.shipName() + " (" + st.shipType().name + ") — وقود: " + (int) st.shipFuel() + " لتر من " + (int) st.tankCap() + " — حالة المركب " + st.shipCond() + "%";
    }

    void refreshLabels() {
        // The labels exist only after build has run, hence the null checks.
        if (statusLabel != null) statusLabel.setText(statusText());
        if (shipLabel != null) shipLabel.setText(shipText());
    }

    @Override protected void onResume() {
        super.onResume();
        // لو تغيّرت الرحلة الحالية منذ بناء الشاشة أعد بناءها، وإلا حدّث البيانات فقط
        if ((st.activeTrip == null) ? shownTrip != null : !st.activeTrip.equals(shownTrip)) { root.removeAllViews(); build(); }
        else refreshLabels();
    }
}
