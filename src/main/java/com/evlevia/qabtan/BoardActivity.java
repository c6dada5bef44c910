/*
 * Plays the boarding scene. build() reads passenger ids from fields 9 onward of the
 * comma-separated st.activeTrip and the destination port from field 3. step() then shows one
 * passenger per tick on a main-thread Handler until all are aboard. done() adds a departure button
 * that opens SailActivity and closes this screen.
 */
package com.evlevia.qabtan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** مشهد صعود الركاب، ثم الانطلاق بالرحلة. */
public class BoardActivity extends BaseActivity {
    /**
     * Passenger ids in boarding order; boarded indexes the next one to show.
     */
    List<Integer> ids = new ArrayList<>();
    TextView prog;
    int boarded = 0;
    Handler h = new Handler(Looper.getMainLooper());

    @Override protected void build() {
        statusBar();
        title("تحميل الركاب");
        String[] parts = st.activeTrip.split(",");
        for (int i = 9; i < parts.length; i++) ids.add(Integer.parseInt(parts[i]));
        label("الوجهة: " + Gen.port(Integer.parseInt(parts[3])).name + " — عدد الركاب: " + ids.size());
        prog = label("جاري تحميل الركاب والأمتعة...");
        Snd.get(this).startPort();
        Snd.get(this).shot("luggage");
        step();
    }

    void step() {
        // Stops the posted chain once the screen is leaving, so no views are updated after finish.
        if (isFinishing() || isDestroyed()) return;
        // An empty passenger list reaches done() on the first call.
        if (boarded >= ids.size()) { done(); return; }
        int id = ids.get(boarded);
        String info = Db.get(this).passengerInfo(id);
        prog.setText("صعد إلى المركب: " + info + " (" + (boarded + 1) + " من " + ids.size() + ")");
        if (st.audioMode || st.descLevel >= 2) announce("صعد الراكب " +
                Db.get(this).passengerName(id));
        // Plays the gull sound for passengers 1, 4, 7 and so on (boarded values 0, 3, 6).
        if (boarded % 3 == 0) Snd.get(this).longShot("gulls", 0.6f);
        boarded++;
        // Audio mode uses a shorter 400 ms pace instead of 700 ms.
        h.postDelayed(new Runnable() { public void run() { step(); } },
                st.audioMode ? 400 : 700);
    }

    void done() {
        if (isFinishing() || isDestroyed()) return;
        // Picks one of the keys vp01 to vp06.
        Snd.get(this).voiceThen("vp0" + (1 + new Random().nextInt(6)), 4);
        prog.setText("اكتمل تحميل " + boarded + " راكباً. المركب جاهز للإبحار.");
        announce("اكتمل تحميل الركاب. اضغط زر مغادرة الميناء والإبحار");
        restoreFocus(btn("مغادرة الميناء والإبحار", Color.rgb(27, 94, 32), new View.OnClickListener() {
            public void onClick(View v) {
                Snd.get(BoardActivity.this).stopPort();
                Snd.get(BoardActivity.this).shot("bellship");
                Snd.get(BoardActivity.this).shot("horn", 0.6f);
                Snd.get(BoardActivity.this).voiceThen("va05", 6);
                startActivity(new Intent(BoardActivity.this, SailActivity.class));
                // Finished so that Back from the sailing screen does not return to boarding.
                finish();
            }
        }));
    }
}
