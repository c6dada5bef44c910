/*
 * Runs one voyage from the trip record in State.activeTrip until the boat anchors, diverts or
 * cancels. build() parses that record, restores any checkpoint that saveVoyage() left under the
 * "sailState" key, creates the controls and starts a one-second tick loop. Each tick() advances
 * the game clock, speed, fuel and distance, rolls weather, voyage events and current drift, and
 * checkpoints every fifth tick. Button handlers answer the pending events that tick() and
 * fireEvent() raise through shared flags and countdowns. The voyage ends in finishTrip(),
 * divertNearest() or cancelTrip(); each one clears activeTrip and the checkpoint so the next
 * launch does not resume it.
 */
package com.evlevia.qabtan;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Random;

/** Sailing screen: throttle and rudder controls, random voyage events, weather and the sea
 *  sound scene. */
public class SailActivity extends BaseActivity {
    /**
     * Trip fields parsed from the comma-separated activeTrip record; dist and reward can grow
     * during the voyage through detours and events.
     */
    int toPort, tripType, fare, night, reward, pax;
    double dist;
    double fuel;
    /**
     * announced3 makes the "three kilometres left" warning fire once; anchored blocks a second
     * anchor tap from scheduling finishTrip() twice.
     */
    boolean engineOn = false, arrived = false, anchored = false, announced3 = false;
    int throttle = 0; // 0..5
    double speed = 0, traveled = 0;
    /**
     * Moves at most one step at a time, up or down, and weatherFx() turns each value into sounds
     * and announcements.
     */
    int weather = 0; // 0 clear, 1 wind, 2 rain, 3 storm
    SeaView sea;
    TextView hud;
    Button bUp, bDown, bEngine, bAnchor, bFix, bRescue;
    Handler handler = new Handler(Looper.getMainLooper());
    Random random = new Random();
    String[] tripParts;
    /**
     * Countdowns measured in ticks, which are one second each: eventIn to the next random event,
     * announceIn to the next audio-mode status, turnWindow to collision, and fixLeft for the
     * repair runnable.
     */
    int eventIn = 20, announceIn = 30, turnWindow = 0, fixLeft = 0;
    boolean fault = false, rescueActive = false, turnPending = false;
    int stormsHit = 0;
    boolean rescueDone = false;
    /**
     * Kilometres added by rescue and drift. It is saved with the checkpoint, and each addition is
     * also applied to dist.
     */
    double detour = 0;
    boolean bEngineRestore = false;
    /**
     * Event names, each ended by ';' rather than a comma, so the log can sit inside the
     * comma-separated checkpoint and still split correctly.
     */
    StringBuilder evLog = new StringBuilder();

    @Override
    protected void build() {
        st = State.get(this);
        Snd.get(this).stopPort();
        // Assumes activeTrip is set. Fields 1 and 3 to 8 are fixed, and any fields from index 9 on
        // are passenger ids.
        tripParts = st.activeTrip.split(",");
        tripType = Integer.parseInt(tripParts[1]);
        toPort = Integer.parseInt(tripParts[3]);
        dist = Double.parseDouble(tripParts[4]);
        pax = Integer.parseInt(tripParts[5]);
        fare = Integer.parseInt(tripParts[6]);
        night = Integer.parseInt(tripParts[7]);
        reward = Integer.parseInt(tripParts[8]);
        fuel = st.shipFuel();
        // Restore an in-progress voyage saved by saveVoyage().
        boolean resumed = false;
        // The checkpoint is restored field by field in saveVoyage()'s order. Any parse failure in
        // the first seven fields abandons the resume, leaving resumed false.
        String sv = Db.get(this).kvGet("sailState", null);
        if (sv != null && !sv.isEmpty() && st.activeTrip != null) try {
            String[] z = sv.split(",");
            traveled = Double.parseDouble(z[0]);
            fuel = Double.parseDouble(z[1]);
            weather = Integer.parseInt(z[2]);
            engineOn = z[3].equals("1");
            throttle = Integer.parseInt(z[4]);
            stormsHit = Integer.parseInt(z[5]);
            rescueDone = z[6].equals("1");
            try {
                // If field 7 is not a number, it is taken as the event log and no start fuel is
                // restored.
                tripStartFuel = Double.parseDouble(z[7]);
                if (z.length > 8) evLog = new StringBuilder(z[8]);
            } catch (Exception e) { if (z.length > 7) evLog = new StringBuilder(z[7]); }
            // Optional trailing fields: distance, reward, clock and detour.
            try {
                if (z.length > 9) dist = Double.parseDouble(z[9]);
                if (z.length > 10) reward = Integer.parseInt(z[10]);
                if (z.length > 11) st.minute = Integer.parseInt(z[11]);
                if (z.length > 12) detour = Double.parseDouble(z[12]);
            } catch (Exception ignored) {}
            if (engineOn) bEngineRestore = true;
            resumed = true;
        } catch (Exception ignored) {}
        // An empty checkpoint string skips this line and leaves tripStartFuel at 0; onResume()
        // then sets it from fuel.
        if (sv == null || st.activeTrip == null) tripStartFuel = fuel;
        // Deterministic per destination: port 2 always gives seed 69.
        SeaView.NEXT_LAND_SEED = toPort * 31 + 7;
        sea = new SeaView(this);
        root.addView(sea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(230)));
        hud = new TextView(this); hud.setTextSize(16); hud.setTextColor(0xFF282828);
        // The text display is kept out of accessibility, since the same information is spoken
        // through announce() and fullStatus().
        hud.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        root.addView(hud);

        bUp = btn("زيادة السرعة", v -> {
            if (!engineOn) { announce("شغّل المحرك أولاً"); return; }
            if (throttle < 5) { throttle++; Snd.get(this).shot("accel"); Snd.get(this).shot("boatwake",0.4f); announce("السرعة مستوى " + throttle + " من 5"); }
        });
        bDown = btn("تقليل السرعة", v -> {
            if (throttle > 0) { throttle--; announce("السرعة مستوى " + throttle + " من 5"); }
        });
        bEngine = btn("تشغيل المحرك", v -> toggleEngine());
        // A resumed voyage with the engine running gets its label and engine loop back without
        // replaying the start sound.
        if (bEngineRestore && engineOn) { bEngine.setText("إيقاف المحرك"); Snd.get(this).startEngine(); }
        btn("يمين", v -> turn(1));
        btn("يسار", v -> turn(-1));
        btn("البوق البحري", v -> { Snd.get(this).shot("horn"); announce("أطلقت البوق"); });
        btn("إعلان حالة الرحلة كاملة", v -> announce(fullStatus()));
        bFix = btn("إصلاح المحرك", v -> fixEngine()); bFix.setVisibility(View.GONE);
        bRescue = btn("الاستجابة لنداء الاستغاثة", 0xFFB71C1C, v -> acceptRescue()); bRescue.setVisibility(View.GONE);
        bAnchor = btn("إلقاء المرساة والرسو", v -> anchor()); bAnchor.setEnabled(false);
        btn("الرسو في أقرب ميناء", v -> divertNearest());
        btn("إلغاء الرحلة والعودة للميناء", v -> cancelTrip());

        Snd.get(this).startSea();
        if (pax == 0) Snd.get(this).voice(6);
        // Night trips jump the clock to late evening and start the night sounds.
        if (night == 1 && !st.isNight() && !resumed) st.minute = 21 * 60;
        if (night == 1 || st.isNight()) Snd.get(this).startNight();
        announce("بدأت الرحلة إلى " + Gen.port(toPort).name + ". المسافة " + (int) dist + " كيلومتر." + (pax > 0 ? " على المركب " + pax + " راكب." : ""));
        // The runnable is stored in tick so that onPause() and onResume() can cancel and repost
        // this exact callback.
        handler.postDelayed(tick = new Runnable() { public void run() { tick(); } }, 1000);
    }
    Runnable tick;

    /**
     * Starting is refused while a fault is pending or the tank is empty. Starting from throttle 0
     * sets level 1 so the boat moves at once, and stopping resets the throttle to 0.
     */
    void toggleEngine() {
        if (fault) { announce("المحرك معطل، اضغط إصلاح المحرك"); return; }
        if (!engineOn) {
            if (fuel <= 0) { announce("لا يوجد وقود. استخدم زر الرسو في أقرب ميناء للرسو والتزود"); Snd.get(this).voice(28); return; }
            engineOn = true; bEngine.setText("إيقاف المحرك"); Snd.get(this).shot("engstart"); Snd.get(this).startEngine();
            if (throttle == 0) throttle = 1;
            announce("المحرك يعمل. السرعة مستوى " + throttle);
        } else {
            engineOn = false; throttle = 0; bEngine.setText("تشغيل المحرك"); Snd.get(this).stopEngine(); Snd.get(this).shot("engstop");
            announce("توقف المحرك");
        }
    }

    void turn(int dir) {
        if (driftDir != 0) {
            // Turning against the drift corrects the course; any other turn only repeats the hint.
            if (dir == -driftDir) { driftDir = 0; driftIn = 25 + random.nextInt(20); Snd.get(this).shot("success"); sea.renderer.heading += dir * 0.3f; announce("صححت المسار بنجاح، أحسنت أيها القبطان"); st.rep = Math.min(100, st.rep + 1); evLog.append("تصحيح مسار;"); }
            else announce("الاتجاه خاطئ! التيار يدفعك " + (driftDir > 0 ? "يميناً، اضغط يسار" : "يساراً، اضغط يمين") + " للتصحيح");
            return;
        }
        // While a ship is approaching, either direction counts as the avoiding manoeuvre.
        if (turnPending) { turnPending = false; Snd.get(this).shot("success"); announce("مناورة ناجحة، تجنبت السفينة القريبة"); st.rep = Math.min(100, st.rep + 1); evLog.append("مناورة;"); return; }
        sea.renderer.heading += dir * 0.3f;
        Snd.get(this).shot("splash", 0.5f); Snd.get(this).shot("creak", 0.6f);
        // Just echo the rudder.
        announce(dir > 0 ? "المركب يتجه يميناً" : "المركب يتجه يساراً");
    }

    void fixEngine() {
        if (!fault) return;
        // The button is disabled so repeated taps cannot start parallel countdowns. The runnable
        // first fires after one second and then counts fixLeft down from 4 once a second, so the
        // fault clears about five seconds after the tap.
        fixLeft = 4; bFix.setEnabled(false); Snd.get(this).shot("tools");
        announce("جاري إصلاح المحرك، انتظر");
        handler.postDelayed(new Runnable() { public void run() {
            if (fixLeft > 0) { fixLeft--; handler.postDelayed(this, 1000); return; }
            fault = false; bFix.setVisibility(View.GONE); Snd.get(SailActivity.this).voice(12); announce("تم إصلاح المحرك، يمكنك تشغيله الآن");
        }}, 1000);
    }

    void acceptRescue() {
        // Accepting the rescue lengthens the route by 8 km, and rescueDone stops fireEvent() from
        // offering another rescue this voyage.
        rescueActive = false; bRescue.setVisibility(View.GONE); detour += 8; dist += 8; rescueDone = true; st.bump("rescues",1); st.rep = Math.min(100, st.rep + 3); Snd.get(this).shot("jumpwater", 0.7f); Snd.get(this).voice(30);
        announce("وافقت على الإنقاذ. أُضيفت 8 كيلومترات لمسار رحلتك وستنال مكافأة كبيرة");
        evLog.append("إنقاذ;");
    }

    void anchor() {
        if (!arrived) { announce("لم نصل إلى الميناء بعد"); return; }
        if (anchored) return;
        // All loops stop here, and finishTrip() runs 2.5 seconds later so the anchor and bell
        // sounds can play out first.
        anchored = true; Snd.get(this).shot("anchor"); Snd.get(this).shot("bellship"); Snd.get(this).voice(31); Snd.get(this).stopEngine(); Snd.get(this).stopSea(); Snd.get(this).stopWind(); Snd.get(this).stopRain();
        announce("رست المركب في ميناء " + Gen.port(toPort).name);
        handler.postDelayed(new Runnable() { public void run() { finishTrip(); } }, 2500);
    }

    void cancelTrip() {
        // Running out of fuel at sea costs a flat towing fee.
        st.setShipFuel(fuel); st.activeTrip = null; Db.get(this).kv("sailState", ""); st.save(this); Snd.get(this).stopAll();
        // A tow is charged only when the tank is empty before arrival; any other cancel is free.
        boolean towed = fuel <= 0 && !arrived;
        if (towed) st.addMoney(-300, "tow", "قطر المركب إلى الميناء بعد نفاد الوقود");
        announce(towed ? "دفعت 300 جنيه مقابل قطر المركب إلى الميناء" : "أُلغيت الرحلة وعدت للميناء"); finish();
    }

    String fullStatus() {
        // The remaining distance is clamped at 0, because traveled can pass dist on the final
        // tick.
        return "الوجهة " + Gen.port(toPort).name + ". المتبقي " + (int) Math.max(0, dist - traveled) + " كيلومتر من " + (int) dist
                + ". السرعة " + (int) speed + " كيلومتر في الساعة. الوقود " + (int) fuel + " لتر. الطقس " + weatherName()
                + ". الساعة " + st.clock() + " يوم " + st.day
                + (pax > 0 ? ". الركاب " + pax : "") + ". حالة المركب " + st.shipCond() + "%" + (fault ? ". المحرك معطل" : "") + ".";
    }
    String weatherName() { return weather == 0 ? "صافٍ" : weather == 1 ? "رياح" : weather == 2 ? "مطر" : "عاصفة"; }

    void tick() {
        // Each tick is one in-game minute, so the km/h speed divided by 60 gives the kilometres
        // covered per tick.
        st.tickMinute();
        if (engineOn && !fault && fuel > 0) {
            double targetKmh = st.maxSpeed() * (throttle / 5.0);
            // Speed closes 25% of the gap to the target each tick. With a 40 km/h maximum at
            // throttle 5, starting from 0, it runs 10, 17.5, 23.1 and so on.
            speed += (targetKmh - speed) * 0.25;
            double kmStep = speed / 60.0;
            traveled += kmStep;
            double fuelRate = Gen.ship(st.shipRow()[0]).consPerKm;
            // At 30 km/h the boat covers 0.5 km per tick; with a consumption of 2 per km that
            // burns 1 litre, or 1.3 litres in a storm.
            fuel -= kmStep * fuelRate * (weather == 3 ? 1.3 : 1.0);
            if (fuel < 0) fuel = 0;
        } else {
            // With the engine off, faulted or out of fuel, the boat coasts and loses 10% of its
            // speed per tick, without moving or burning fuel.
            speed *= 0.9;
        }
        if (fuel <= 0 && engineOn) {
            engineOn = false; throttle = 0; bEngine.setText("تشغيل المحرك"); Snd.get(this).stopEngine(); Snd.get(this).voice(28);
            announce("نفد الوقود! المركب عائم. استخدم زر الرسو في أقرب ميناء لتصل بسلام وتتزود بالوقود، أو زر إلغاء الرحلة لطلب قطر إلى ميناء الانطلاق مقابل 300 جنيه");
        } else if (fuel < st.tankCap() * 0.2 && fuel > 0 && traveled > 1 && random.nextInt(30) == 0) {
            Snd.get(this).voice(27); announce("الوقود منخفض. للتوجه إلى أقرب ميناء والرسو فيه للتزود بالوقود، استخدم زر الرسو في أقرب ميناء");
        }
        // Weather changes, more often in season 3
        int season = (st.day / 30) % 4;
        if (random.nextInt(season == 3 ? 22 : 40) == 0) {
            // The step is -1, 0 or +1, clamped to the range 0 to 3. A zero step, or a clamp at
            // either end, leaves the weather unchanged and raises no effects.
            int nw = weather + (random.nextInt(3) - 1);
            if (nw < 0) nw = 0; if (nw > 3) nw = 3;
            if (nw != weather) { weather = nw; weatherFx(); }
        }
        // Random voyage events
        if (engineOn && !arrived && --eventIn <= 0) {
            // After each event, the next one comes 18 to 42 ticks later, and only while the engine
            // runs before arrival.
            eventIn = 18 + random.nextInt(25);
            fireEvent();
        }
        if (turnPending && --turnWindow <= 0) {
            // An unanswered ship costs 5 to 14% condition, which never drops below 1.
            turnPending = false; int dmg = 5 + random.nextInt(10);
            st.setShipCond(Math.max(1, st.shipCond() - dmg));
            announce("اصطدمت مقدمة المركب بجانب السفينة! ضرر " + dmg + "%");
            Snd.get(this).shot("thump"); evLog.append("اصطدام;");
        }
        Snd sn = Snd.get(this);
        // The cruise sound follows the throttle.
        if (engineOn && !arrived && speed > 1) { sn.startCruise(); sn.setCruiseLevel(0.25f + 0.15f * throttle); sn.setEngineRate(0.85f + 0.07f * throttle); }
        else sn.stopCruise();
        // Rudder drift: the current pushes the boat aside for ten ticks unless corrected.
        if (driftDir != 0) {
            // An uncorrected drift adds 2 km to both detour and dist.
            if (--driftWindow <= 0) { driftDir = 0; detour += 2; dist += 2; sn.shot("splash");
                announce("لم تصحح المسار في الوقت المناسب، التيار أخرج المركب عن طريقه وأُضيف كيلومتران للرحلة"); evLog.append("انحراف تيار;");
            }
        } else if (engineOn && !arrived && !fault && !turnPending && throttle > 0 && traveled > 1 && --driftIn <= 0) {
            driftIn = 25 + random.nextInt(20);
            driftDir = random.nextInt(2) == 0 ? 1 : -1;
            driftWindow = 10;
            sn.shot("boatwake"); sn.shot("creak", 0.6f);
            announce(driftDir > 0 ? "التيار يدفع المركب يميناً! اضغط يسار لتصحيح المسار خلال عشر ثوانٍ"
                                  : "التيار يدفع المركب يساراً! اضغط يمين لتصحيح المسار خلال عشر ثوانٍ");
        }
        double remain = dist - traveled;
        // The warning fires once, between 3 km and 0 km remaining.
        if (!announced3 && remain <= 3 && remain > 0) { announced3 = true; Snd.get(this).voice(13); announce("اقتربنا من الميناء، استعد للرسو"); }
        if (remain <= 0 && !arrived) {
            arrived = true; throttle = 0; Snd.get(this).voice(14);
            announce("وصلنا إلى ميناء " + Gen.port(toPort).name + ". ألقِ المرساة للرسو");
            // Arrival only enables anchoring; the trip does not end until anchor() is pressed.
            bAnchor.setEnabled(true); restoreFocus(bAnchor);
        }
        hud.setText("الوجهة: " + Gen.port(toPort).name + " | المتبقي: " + (int) Math.max(0, remain) + " كم"
                + " | السرعة: " + (int) speed + " كم/س | الوقود: " + (int) fuel + " لتر | الطقس: " + weatherName() + " | " + st.clock() + " يوم " + st.day);
        sea.renderer.timeOfDay = st.minute / 60f;
        sea.renderer.weather = weather;
        sea.renderer.speed = (float) speed;
        // Land is shown from 5 km out.
        sea.renderer.land = remain < 5 ? 1f : 0f;
        if (weather == 3 && random.nextInt(25) == 0) { sea.renderer.lightning(); Snd.get(this).longShot("thunder"); }
        // Periodic status announcement in audio mode
        if (st.audioMode && --announceIn <= 0) { announceIn = 30; announce("المتبقي " + (int) Math.max(0, remain) + " كيلومتر، السرعة " + (int) speed); }
        // Checkpoint save every 5 ticks.
        if (++tickN % 5 == 0) saveVoyage();
        // Rescheduling stops once the activity is finishing; onPause() also removes the pending
        // callback.
        if (!isFinishing()) handler.postDelayed(tick, 1000);
    }
    int tickN = 0;
    // Divert-to-nearest-port offer: a second tap within 20 s confirms it.
    int pendingPort = -1; long pendingAt = 0;
    /**
     * driftIn counts down to the next drift, driftWindow to its failure, and driftDir is 1 or -1
     * while a drift is active.
     */
    int driftDir = 0, driftWindow = 0, driftIn = 20;

    void saveVoyage() {
        // Locale.US keeps '.' as the decimal separator so that build()'s parseDouble can read the
        // values back. Field order must match the indexes that build() reads.
        Db.get(this).kv("sailState", String.format(Locale.US,
                "%.2f,%.2f,%d,%d,%d,%d,%d,%.2f,%s,%.2f,%d,%d,%.2f",
                traveled, fuel, weather, engineOn ? 1 : 0, throttle, stormsHit, rescueDone ? 1 : 0, tripStartFuel, evLog.toString(),
                dist, reward, st.minute, detour));
        st.save(this);
    }

    void weatherFx() {
        Snd sn = Snd.get(this);
        if (weather == 1) { sn.stopRain(); sn.stopStorm(); sn.startWind(); sn.voice(7); announce("تغير الطقس: رياح قوية"); }
        else if (weather == 2) { sn.stopWind(); sn.stopStorm(); sn.startRain(); sn.voice(9); announce("بدأ المطر"); }
        else if (weather == 3) { sn.startWind(); sn.startRain(); sn.startStorm(); sn.voice(8); stormsHit++; st.bump("storms", 1);
            announce("عاصفة بحرية! قلل السرعة وثبت الاتجاه");
            // A defence of 60 plus 2 times 8 gives 76. The roll of 0 to 119 then beats it 43 times
            // in 120, causing 10 to 29% damage.
            int shipDef = Gen.ship(st.shipRow()[0]).safety + st.shipRow()[7] * 8;
            if (random.nextInt(120) > shipDef) { int dmg = 10 + random.nextInt(20); st.setShipCond(Math.max(1, st.shipCond() - dmg)); Snd.get(this).shot("thump"); announce("العاصفة أصابت المركب بضرر " + dmg + "%"); }
            evLog.append("عاصفة;"); }
        else { sn.stopWind(); sn.stopRain(); sn.stopStorm(); sn.voice(10); announce("الطقس صافٍ الآن"); }
    }

    void fireEvent() {
        Snd sn = Snd.get(this);
        // Fourteen outcomes; value 9 has no case and falls to the default gulls message.
        switch (random.nextInt(14)) {
            // An approaching ship cancels any active drift, so a turn tap is read as the manoeuvre
            // rather than a course correction.
            case 0: sn.voice(16); turnPending = true; turnWindow = 10; driftDir = 0; sn.longShot("alarm"); announce("سفينة تقترب من مسارك! اضغط يمين أو يسار خلال عشر ثوانٍ"); break;
            case 1:
                if (!fault) { fault = true; engineOn = false; throttle = 0; bEngine.setText("تشغيل المحرك"); sn.stopEngine(); sn.shot("engstop"); sn.voice(11); bFix.setVisibility(View.VISIBLE); bFix.setEnabled(true); announce("عطل في المحرك! اضغط إصلاح المحرك"); evLog.append("عطل محرك;"); }
                break;
            case 2: sn.voice(15); sn.shot("morse"); sn.shot("radio", 0.5f);
                if (!rescueActive && !rescueDone) { rescueActive = true; bRescue.setVisibility(View.VISIBLE); announce("قارب قريب يطلب المساعدة. اضغط الاستجابة لنداء الاستغاثة إن أردت إنقاذه"); }
                break;
            case 3: sn.voice(19); announce("أحد الركاب فقد أمتعته");
                // The follow-up voice line and the reputation point come 15 seconds later;
                // onDestroy() drops them if the screen closes first.
                handler.postDelayed(new Runnable() { public void run() { Snd.get(SailActivity.this).voice(20); st.rep = Math.min(100, st.rep + 1); } }, 15000); evLog.append("أمتعة مفقودة;"); break;
            case 4: sn.voice(33); reward += 200 + random.nextInt(400); announce("فرصة تجارية! مكافأة الرحلة زادت"); evLog.append("فرصة تجارية;"); break;
            // Damage of 3 to 8% applies only above 70% of maximum speed.
            case 5: sn.voice(34); if (speed > st.maxSpeed() * 0.7) { int d = 3 + random.nextInt(6); st.setShipCond(Math.max(1, st.shipCond() - d)); sn.shot("splash"); announce("موجة عالية ضربت المركب بسبب السرعة الزائدة، ضرر " + d + "%"); } else announce("موجة عالية مرت بسلام لأنك تقود بحكمة"); break;
            case 6: if (weather < 3) { weather++; weatherFx(); } break;
            case 7: sn.voice(22); break;
            case 8: if (random.nextInt(2) == 0) { sn.voice(21); dist += 5; announce("تيار معاكس أطال المسافة 5 كيلومترات"); } break;
            case 10: sn.voice(17); dist += 2; announce("ازدحام في ميناء الوصول، سنبطئ قليلاً. أُضيفت دقائق للرحلة"); evLog.append("ازدحام ميناء;"); break;
            case 11: sn.voice(18); reward += 400; announce("رحلة طارئة: زبون إضافي سينتظرك في الميناء، مكافأة 400 جنيه"); evLog.append("رحلة طارئة;"); break;
            case 12: case 13:
                if (pax > 0 && tripParts.length > 9) {
                    Db db = Db.get(this);
                    // Picks a random passenger id from index 9 onward. The voice clip name is
                    // padded to two digits, "vc01" to "vc16".
                    int pid = Integer.parseInt(tripParts[9 + random.nextInt(tripParts.length - 9)]);
                    String nm = db.passengerName(pid);
                    int n = 1 + random.nextInt(16);
                    sn.voice("vc" + String.format(Locale.US, "%02d", n));
                    announce("الراكب " + nm + " يتحدث معك"); break;
                }
                // Without passengers, this falls through to the gulls message.
                sn.longShot("gulls", 0.7f); announce("أسراب النوارس ترافق المركب"); break;
            default: sn.longShot("gulls", 0.7f); announce("أسراب النوارس ترافق المركب"); break;
        }
    }

    void finishTrip() {
        // Charge for the fuel burned since the trip started
        int fuelCost = (int) ((tripStartFuel - fuel) * 15.0);
        int tip = 0;
        if (pax > 0) {
            int comfort = Gen.ship(st.shipRow()[0]).comfort;
            // A fare of 1000 with comfort 80 gives a tip of 80, halved to 40 after any storm.
            tip = (int) (fare * 0.05 * (comfort / 50.0));
            if (stormsHit > 0) tip /= 2;
            // The rescue bonus is added only on passenger trips.
            if (rescueDone) reward += 500;
        }
        Intent i = new Intent(this, ResultActivity.class);
        i.putExtra("fare", fare); i.putExtra("tip", tip); i.putExtra("fuelCost", Math.max(0, fuelCost));
        i.putExtra("pax", pax); i.putExtra("to", toPort); i.putExtra("type", tripType);
        i.putExtra("reward", reward); i.putExtra("night", night); i.putExtra("events", evLog.toString());
        i.putExtra("weather", weatherName()); i.putExtra("rescue", rescueDone); i.putExtra("storms", stormsHit);
        StringBuilder ids = new StringBuilder();
        for (int k = 9; k < tripParts.length; k++) { if (k > 9) ids.append(','); ids.append(tripParts[k]); }
        i.putExtra("paxids", ids.toString());
        // The departure port is read before portId is overwritten with the destination on the next
        // line.
        i.putExtra("from", st.portId);
        st.portId = toPort;
        st.setShipFuel(fuel);
        st.activeTrip = null; Db.get(this).kv("sailState", ""); st.save(this);
        startActivity(i);
        finish();
    }
    double tripStartFuel = 0;

    /** Berths at the open port nearest the current position; passengers leave without
     *  paying their fare. */
    void divertNearest() {
        if (arrived) { announce("وصلنا بالفعل إلى الميناء. ألقِ المرساة للرسو"); return; }
        Gen.Port from = Gen.port(st.portId), dest = Gen.port(toPort);
        // The current position is estimated by linear interpolation of latitude and longitude,
        // using the fraction of dist travelled. A dist of 0 gives the departure point.
        double f = dist > 0 ? Math.min(1.0, traveled / dist) : 0;
        Gen.Port here = new Gen.Port(0,"",from.lat+(dest.lat-from.lat)*f, from.lon+(dest.lon-from.lon)*f,0,0,false,false);
        Gen.Port best = null; double bd = 1e9;
        // Searches only open ports and skips the departure port, keeping the closest one to the
        // estimated position.
        for (Gen.Port p : st.openPorts()) { if (p.id == st.portId) continue;
            double d = Gen.distKm(here, p); if (d < bd) { bd = d; best = p; } }
        if (best == null) { announce("لا يوجد ميناء متاح حالياً"); return; }
        if (best.id == toPort) {
            announce("أنت بالفعل في طريقك إلى أقرب ميناء: " + best.name + ". المتبقي " + (int) Math.max(0, dist - traveled) + " كيلومتر");
            return;
        }
        // Two-tap confirmation: the first tap only announces the offer, a second tap within
        // 20 seconds lands the boat.
        if (pendingPort == best.id && System.currentTimeMillis() - pendingAt <= 20000) {
            pendingPort = -1;
            // Landing here skips ResultActivity, so no fare, tip or reward is paid.
            st.portId = best.id; st.setShipFuel(fuel);
            st.activeTrip = null; Db.get(this).kv("sailState", ""); st.save(this);
            Snd.get(this).stopAll(); Snd.get(this).shot("bellship");
            announce("رست المركب في ميناء " + best.name + (pax > 0 ? ". نزل الركاب دون أجرة" : "") + ". يمكنك الآن التزود بالوقود من شاشة الميناء");
            finish();
            return;
        }
        pendingPort = best.id; pendingAt = System.currentTimeMillis();
        announce("أقرب ميناء هو " + best.name + " على بعد " + (int) bd + " كيلومتر."
                + (pax > 0 ? " سينزل الركاب هناك دون أجرة." : "")
                + " اضغط الزر مرة أخرى للرسو فيه");
    }

    @Override protected String sceneKind() { return "sea"; }

    @Override protected void onResume() {
        super.onResume();
        if (sea != null) sea.onResume();
        // The tick is removed before reposting, so resuming never runs two tick loops.
        if (tick != null) { handler.removeCallbacks(tick); handler.postDelayed(tick, 1000); }
        if (tripStartFuel == 0) tripStartFuel = fuel;
        // Take over fuel bought while the voyage was paused.
        double shipFuel = st.shipFuel();
        // A ship-fuel value more than 0.5 litres above the local fuel means fuel was bought while
        // paused, so the larger value is taken over.
        if (st.activeTrip != null && shipFuel > fuel + 0.5) {
            fuel = shipFuel;
            announce("تم احتساب الوقود الجديد بعد التزود. الخزان الآن " + (int) fuel + " لتر");
        }
        Snd sn = Snd.get(this); sn.startSea();
        if (engineOn) sn.startEngine();
        // The weather loops stopped by onPause() are restarted to match: wind for 1 and 3, rain
        // for 2 and 3, storm for 3.
        if (weather == 1 || weather == 3) sn.startWind();
        if (weather >= 2) sn.startRain();
        if (weather == 3) sn.startStorm();
    }
    @Override protected void onPause() {
        super.onPause();
        if (tick != null) handler.removeCallbacks(tick);
        if (sea != null) sea.onPause();
        // The checkpoint and ship fuel are written only while a trip is still active, so a voyage
        // that has already ended is not saved again.
        if (st.activeTrip != null) { saveVoyage(); st.setShipFuel(fuel); }
        Snd.get(this).stopAll();
    }
    /**
     * Removing all callbacks also cancels a pending repair countdown, delayed finishTrip() and the
     * lost-luggage follow-up.
     */
    @Override protected void onDestroy() { handler.removeCallbacksAndMessages(null); super.onDestroy(); }
}
