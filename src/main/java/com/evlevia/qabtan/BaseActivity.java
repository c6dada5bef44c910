/*
 * Shared base for the game's screens. onCreate loads the shared State, wraps a vertical
 * LinearLayout in a ScrollView, then calls the subclass's build(). build() adds views through
 * title, label, btn and statusBar in the order they should appear. Helpers for screen-reader
 * announcements and delayed focus let subclasses speak results and move focus onto newly added
 * controls. onResume and onPause resume or pause ambient sound for the scene named by sceneKind().
 */
package com.evlevia.qabtan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** أساس مشترك لجميع الشاشات: تخطيط عمودي قابل للتمرير مع دعم قارئ الشاشة والصوت المحيطي. */
public abstract class BaseActivity extends Activity {
    /**
     * Game state, set in onCreate before build() runs so subclasses can read it while building.
     */
    protected State st;
    protected LinearLayout root;
    /**
     * Null until statusBar() is called, so only screens that call it have a status view.
     */
    protected TextView status;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        st = State.get(this);
        ScrollView scroll = new ScrollView(this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int p = dp(12);
        root.setPadding(p, p, p, p);
        scroll.addView(root);
        setContentView(scroll);
        // Must come last, because build() adds children to root, which exists only after the lines
        // above.
        build();
    }

    protected abstract void build();

    protected TextView title(String t) {
        TextView tv = new TextView(this);
        tv.setText(t);
        tv.setTextSize(24);
        tv.setTextColor(Color.rgb(1, 41 , 82));
        tv.setPadding(0, 0, 0, dp(10));
        tv.setContentDescription(t);
        root.addView(tv);
        return tv;
    }

    protected TextView label(String t) {
        TextView tv = new TextView(this);
        tv.setText(t);
        tv.setTextSize(18);
        tv.setPadding(0, dp(4), 0, dp(4));
        // Focusable so a screen reader can step onto plain text, not only onto buttons.
        tv.setFocusable(true);
        tv.setContentDescription(t);
        root.addView(tv);
        return tv;
    }

    protected Button btn(String s, View.OnClickListener l) {
        return btn(s, 0, l);
    }

    protected Button btn(String s, int color, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(s);
        b.setTextSize(20);
        b.setMinHeight(dp(56));
        // A color of 0 means the platform's default button background is kept.
        if (color != 0) b.setBackgroundColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dp(4), 0, dp(4));
        b.setLayoutParams(lp);
        b.setOnClickListener(l);
        root.addView(b);
        return b;
    }

    protected void statusBar() {
        status = new TextView(this);
        status.setTextSize(17);
        status.setTextColor(Color.rgb(60, 60, 60));
        status.setPadding(0, dp(6), 0, dp(6));
        status.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Inserted at index 0, so it sits above every other child whenever it is called.
        root.addView(status, 0);
    }

    protected int dp(int v) {
        // Converts density-independent units to pixels and truncates the result: at density 2.75,
        // dp(12) gives 33.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    /** يعلن النص لقارئ الشاشة، ويشغّل تلميحاً صوتياً عند تفعيل الوضع الصوتي. */
    public void announce(String s) {
        getWindow().getDecorView().announceForAccessibility(s);
        if (st.audioMode && Snd.I != null) Snd.speakHint();
    }

    /** يعيد التركيزَ لعنصر معين بعد مهلة قصيرة. */
    protected void restoreFocus(final View v) {
        if (v == null) return;
        // The 120 ms delay gives a view that was just added time to be laid out before focus moves
        // to it; the three calls move both input focus and screen-reader focus.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.requestFocus();
                v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        }, 120);
    }

    /** يعيد التركيز إلى آخر عنصر في الصف يحمل الوسم المحدد. */
    protected void refreshRow(LinearLayout row, String tag) {
        View target = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            View c = row.getChildAt(i);
            // There is no break, so when several children share the tag the last one wins;
            // children without a tag are skipped.
            if (c.getTag() != null && c.getTag().equals(tag)) target = c;
        }
        if (target != null) restoreFocus(target);
    }

    /** ملخص حالة اللاعب في جملة واحدة. */
    public String statusText() {
        return "يوم " + st.day + "، الساعة " + st.clock() + "، رصيدك " + st.money
                + " جنيه، سمعتك " + st.rep + "، المرحلة " + st.stage
                + "، الميناء الحالي: " + Gen.port(st.portId).name;
    }

    /** استئناف صوت المحيط عند العودة إلى المقدمة. */
    @Override protected void onResume() {
        super.onResume();
        // sceneKind() picks which ambience resumes; Snd.get is reached only when Snd.I is already
        // non-null.
        if (Snd.I != null) Snd.get(this).resumeAmbience(sceneKind());
    }

    @Override protected void onPause() {
        super.onPause();
        if (Snd.I != null) Snd.get(this).pauseAmbience();
    }

    /** نوع مشهد الصوت المحيطي الافتراضي. */
    protected String sceneKind() { return "port"; }
}
