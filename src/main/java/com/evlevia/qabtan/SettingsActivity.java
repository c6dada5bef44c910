/*
 * Builds the settings screen, where each button changes one field of the shared state, saves it at
 * once and announces the new value. The audio toggle and the reset cancel button rebuild the
 * screen by restarting it with the same intent. Two further entries play a timed sequence of test
 * effects or replace the screen with a reset confirmation that deletes the game database and
 * closes the task.
 */
package com.evlevia.qabtan;

import android.os.Handler;

public class SettingsActivity extends BaseActivity {
    @Override protected void build() {
        statusBar();
        title("\u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a");
        label("\u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u0635\u0648\u062a\u064a \u0627\u0644\u0645\u062a\u0643\u0627\u0645\u0644 \u0644\u0644\u0645\u0643\u0641\u0648\u0641\u064a\u0646: " + (st.audioMode ? "\u0645\u0634\u063a\u0644" : "\u0645\u062a\u0648\u0642\u0641") + " \u2014 \u064a\u0639\u0644\u0646 \u0643\u0644 \u0627\u0644\u0645\u0639\u0644\u0648\u0645\u0627\u062a \u0635\u0648\u062a\u064a\u0627\u064b \u0623\u062b\u0646\u0627\u0621 \u0627\u0644\u0625\u0628\u062d\u0627\u0631.");
        // After flipping and saving, the activity relaunches itself so the label and this button's
        // text are built again from the new mode.
        btn((st.audioMode ? "\u0625\u064a\u0642\u0627\u0641 \u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u0635\u0648\u062a\u064a" : "\u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u0635\u0648\u062a\u064a"), v -> {
            st.audioMode = !st.audioMode; st.save(this);
            announce(st.audioMode ? "\u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u0635\u0648\u062a\u064a \u0645\u0634\u063a\u0644 \u0627\u0644\u0622\u0646. \u0633\u062a\u0633\u0645\u0639 \u0643\u0644 \u062a\u062d\u062f\u064a\u062b\u0627\u062a \u0627\u0644\u0631\u062d\u0644\u0629 \u062a\u0644\u0642\u0627\u0626\u064a\u0627\u064b" : "\u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u0635\u0648\u062a\u064a \u0645\u062a\u0648\u0642\u0641"); startActivity(getIntent()); finish();
        });
        label("\u0645\u0633\u062a\u0648\u0649 \u0627\u0644\u0648\u0635\u0641 \u0627\u0644\u0635\u0648\u062a\u064a: " + st.descLevel + " (1 \u0642\u0644\u064a\u0644\u060c 2 \u0645\u062a\u0648\u0633\u0637\u060c 3 \u0645\u0641\u0635\u0644)");
        // The description level stays within 1..3; a press at the limit changes nothing and
        // announces nothing.
        btn("\u0632\u064a\u0627\u062f\u0629 \u0645\u0633\u062a\u0648\u0649 \u0627\u0644\u0648\u0635\u0641", v -> { if (st.descLevel < 3) { st.descLevel++; st.save(this); announce("\u0645\u0633\u062a\u0648\u0649 \u0627\u0644\u0648\u0635\u0641 " + st.descLevel); } });
        btn("\u062a\u0642\u0644\u064a\u0644 \u0645\u0633\u062a\u0648\u0649 \u0627\u0644\u0648\u0635\u0641", v -> { if (st.descLevel > 1) { st.descLevel--; st.save(this); announce("\u0645\u0633\u062a\u0648\u0649 \u0627\u0644\u0648\u0635\u0641 " + st.descLevel); } });
        label("\u0645\u0633\u062a\u0648\u0649 \u0635\u0648\u062a \u0627\u0644\u0645\u0624\u062b\u0631\u0627\u062a: " + st.volSfx + "%");
        // Volumes step by 10 and are clamped to 0..100, so 95 goes to 100 and then stays; unlike
        // the description level, the announcement still plays at the limit.
        btn("\u0631\u0641\u0639 \u0635\u0648\u062a \u0627\u0644\u0645\u0624\u062b\u0631\u0627\u062a", v -> { st.volSfx = Math.min(100, st.volSfx + 10); st.save(this); announce("\u0627\u0644\u0645\u0624\u062b\u0631\u0627\u062a " + st.volSfx + "%"); });
        btn("\u062e\u0641\u0636 \u0635\u0648\u062a \u0627\u0644\u0645\u0624\u062b\u0631\u0627\u062a", v -> { st.volSfx = Math.max(0, st.volSfx - 10); st.save(this); announce("\u0627\u0644\u0645\u0624\u062b\u0631\u0627\u062a " + st.volSfx + "%"); });
        label("\u0645\u0633\u062a\u0648\u0649 \u0635\u0648\u062a \u0627\u0644\u0623\u0635\u0648\u0627\u062a \u0627\u0644\u0628\u0634\u0631\u064a\u0629: " + st.volVoice + "%");
        // Raising the voice volume also plays voice clip 1 after saving.
        btn("\u0631\u0641\u0639 \u0635\u0648\u062a \u0627\u0644\u0623\u0635\u0648\u0627\u062a \u0627\u0644\u0628\u0634\u0631\u064a\u0629", v -> { st.volVoice = Math.min(100, st.volVoice + 10); st.save(this); announce("\u0627\u0644\u0623\u0635\u0648\u0627\u062a " + st.volVoice + "%"); Snd.get(this).voice(1); });
        btn("\u062e\u0641\u0636 \u0635\u0648\u062a \u0627\u0644\u0623\u0635\u0648\u0627\u062a \u0627\u0644\u0628\u0634\u0631\u064a\u0629", v -> { st.volVoice = Math.max(0, st.volVoice - 10); st.save(this); announce("\u0627\u0644\u0623\u0635\u0648\u0627\u062a " + st.volVoice + "%"); });
        label("\u0645\u0633\u062a\u0648\u0649 \u0635\u0648\u062a \u0623\u062c\u0648\u0627\u0621 \u0627\u0644\u0628\u062d\u0631: " + st.volAmb + "%");
        btn("\u0631\u0641\u0639 \u0635\u0648\u062a \u0627\u0644\u0623\u062c\u0648\u0627\u0621", v -> { st.volAmb = Math.min(100, st.volAmb + 10); st.save(this); announce("\u0627\u0644\u0623\u062c\u0648\u0627\u0621 " + st.volAmb + "%"); });
        btn("\u062e\u0641\u0636 \u0635\u0648\u062a \u0627\u0644\u0623\u062c\u0648\u0627\u0621", v -> { st.volAmb = Math.max(0, st.volAmb - 10); st.save(this); announce("\u0627\u0644\u0623\u062c\u0648\u0627\u0621 " + st.volAmb + "%"); });
        btn("\u062a\u062c\u0631\u0628\u0629 \u062c\u0645\u064a\u0639 \u0627\u0644\u0623\u0635\u0648\u0627\u062a", v -> testSounds());
        btn("\u0645\u0633\u062d \u0627\u0644\u062a\u0642\u062f\u0645 \u0648\u0627\u0644\u0628\u062f\u0621 \u0645\u0646 \u062c\u062f\u064a\u062f", v -> confirmReset());
        btn("\u0631\u062c\u0648\u0639", v -> finish());
    }
    void testSounds() {
        // These 14 effect names match the count given in the announcement below.
        final String[] all = {"engstart","horn","anchor","splash","gulls","luggage","cash","success","alarm","radio","thump","thunder","boatwake","engstop"};
        // A one-element array lets the anonymous Runnable advance the index, since captured locals
        // must be effectively final.
        final int[] i = {0};
        announce("\u062a\u062c\u0631\u0628\u0629 \u0627\u0644\u0623\u0635\u0648\u0627\u062a\u060c \u0633\u062a\u0633\u0645\u0639 14 \u0645\u0624\u062b\u0631\u0627\u064b \u0628\u0627\u0644\u062a\u0631\u062a\u064a\u0628");
        // The first effect plays after 500 ms and each next one 1200 ms later, as the Runnable
        // reposts itself until the index reaches the array length; the last of 14 plays at 500 +
        // 13 × 1200 = 16100 ms. The no-argument Handler binds to the calling thread's looper.
        Handler ha = new Handler(); ha.postDelayed(new Runnable(){ @Override public void run(){ if(i[0]>=all.length) return; Snd.get(SettingsActivity.this).shot(all[i[0]++]); ha.postDelayed(this, 1200);} }, 500);
    }
    void confirmReset() {
        // Clearing root makes the confirmation replace the settings content inside the same
        // activity.
        root.removeAllViews(); statusBar();
        title("\u062a\u0623\u0643\u064a\u062f \u0645\u0633\u062d \u0627\u0644\u062a\u0642\u062f\u0645");
        label("\u0633\u064a\u0624\u062f\u064a \u0647\u0630\u0627 \u0644\u0645\u0633\u062d \u0643\u0644 \u062a\u0642\u062f\u0645\u0643: \u0623\u0645\u0648\u0627\u0644\u0643 \u0648\u0645\u0631\u0627\u0643\u0628\u0643 \u0648\u0633\u0645\u0639\u062a\u0643 \u0648\u0645\u0631\u0627\u062d\u0644\u0643. \u0644\u0627 \u064a\u0645\u0643\u0646 \u0627\u0644\u062a\u0631\u0627\u062c\u0639.");
        btn("\u0646\u0639\u0645\u060c \u0627\u0645\u0633\u062d \u0643\u0644 \u0634\u064a\u0621", v -> {
            // The database is closed and the static Db.I and State.S references are dropped before
            // the file is deleted.
            Db.get(this).close(); Db.I = null; State.S = null;
            deleteDatabase("qabtan.db");
            announce("\u062a\u0645 \u0645\u0633\u062d \u0627\u0644\u062a\u0642\u062f\u0645. \u0623\u0639\u062f \u0641\u062a\u062d \u0627\u0644\u0644\u0639\u0628\u0629 \u0644\u0644\u0628\u062f\u0621 \u0645\u0646 \u062c\u062f\u064a\u062f");
            // finishAffinity closes this activity and those beneath it in the task, so the game
            // must be reopened.
            finishAffinity();
        });
        // Cancelling relaunches settings with the same intent and finishes this instance, bringing
        // back the normal settings screen.
        btn("\u0644\u0627\u060c \u0631\u062c\u0648\u0639", v -> { startActivity(getIntent()); finish(); });
    }
}
