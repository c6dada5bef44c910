/*
 * Builds the main menu. On the first run it plays a welcome voice once. It then shows the status
 * text and any daily settlement message, followed by one button per game screen, each starting
 * that activity on top of this menu.
 */
package com.evlevia.qabtan;

import android.content.Intent;
import android.graphics.Color;

/** الشاشة الرئيسية: تجمع كل جوانب اللعبة عبر أزرار. */
public class MainActivity extends BaseActivity {
    @Override protected void build() {
        Snd.get(this);
        // The welcomed key defaults to 0, so the voice plays only until the flag is stored as 1.
        if (Db.get(this).kvi("welcomed", 0) == 0) { Db.get(this).kv("welcomed","1"); Snd.get(this).voice("vb01"); }
        statusBar();
        title("قبطان البحار – رحلات بلا حدود");
        label(statusText());
        // A null result means there is nothing to report, so no label or announcement is added.
        String ds = Economy.daySettle();
        if (ds != null) { label(ds); announce(ds); }
        // The resume button, in its own colour, appears only while st.activeTrip is set.
        if (st.activeTrip != null) btn("استئناف الرحلة الحالية", Color.rgb(2, 119, 189), v -> startActivity(new Intent(this, SailActivity.class)));
        btn("الميناء والرحلات", v -> startActivity(new Intent(this, PortActivity.class)));
        btn("مركبي وتطويراته",v -> startActivity(new Intent(this, ShipUpActivity.class)));
        btn("الأسطول والمتجر", v -> startActivity(new Intent(this, FleetActivity.class)));
        btn("الخريطة البحرية", v -> startActivity(new Intent(this, MapActivity.class)));
        btn("الشركة والطاقم",  v -> startActivity(new Intent(this, CompanyActivity.class)));
        btn("المراحل والمهام اليومية", v -> startActivity(new Intent(this, StageActivity.class)));
        btn("الإحصائيات وسجل الرحلات", v -> startActivity(new Intent(this, StatsActivity.class)));
        btn("التدريب والتعليم", v -> startActivity(new Intent(this, TutorialActivity.class)));
        btn("الموسوعة البحرية", v -> startActivity(new Intent(this, EncActivity.class)));
        btn("الإعدادات", v -> startActivity(new Intent(this, SettingsActivity.class)));
        btn("حول اللعبة", v -> startActivity(new Intent(this, AboutActivity.class)));
    }
}
