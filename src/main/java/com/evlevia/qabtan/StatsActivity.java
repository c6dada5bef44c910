/*
 * Builds a read-only statistics screen, first from the lifetime counters in the shared state st.
 * It then adds three Db queries, each ordered by id descending: a summary of passenger ratings,
 * the last 30 trips and the last 15 finance entries.
 */
package com.evlevia.qabtan;

import android.database.Cursor;

import java.util.Locale;

/** Detailed stats & full log screen. */
public class StatsActivity extends BaseActivity {
    @Override protected void build() {
        statusBar(); title("الإحصائيات والسجل");
        label("إجمالي الرحلات: " + st.totalTrips + " — إجمالي الركاب المنقولين: " + st.totalPax);
        label("إجمالي الأرباح: " + st.totalEarn + " جنيه — السمعة: " + st.rep + " من 100");
        label("عواصف نجوت منها: " + st.storms + " — سفن أنقذتها: " + st.rescues + " — رحلات ليلية: " + st.nights);
        label("الموانئ المفتوحة: " + st.unlockedPorts() + " من " + Gen.PORTS.length + " — المراكب: " + st.shipCount());
        label("أنت في اليوم " + st.day + " من رحلتك كقبطان.");
        Db db = Db.get(this);
        // COALESCE turns an empty table's null average into 0. The summary line is shown only when
        // the count is above zero.
        Cursor rs = db.getReadableDatabase().rawQuery("SELECT COUNT(*),COALESCE(AVG(rating),0) FROM pax_ratings", null);
        if (rs.moveToFirst() && rs.getInt(0) > 0) label("تقييمات الركاب الفردية: " + rs.getInt(0)
                + " تقييماً بمتوسط " + String.format(Locale.US, "%.1f", rs.getDouble(1)) + " من 5.");
        rs.close();
        // The heading reports getCount, which is at most 30 because of the LIMIT.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT day,type,top,pax,fare,tip,rating,weather FROM history ORDER BY id DESC LIMIT 30", null);
        label("آخر الرحلات (" + c.getCount() + "):");
        // The amount shown is fare plus tip, and the rating is formatted to one decimal place.
        while (c.moveToNext()) label("يوم " + c.getInt(0) + ": " + c.getString(1) + " إلى " + c.getString(2)
                + " — " + c.getInt(3) + " راكب — " + (c.getInt(4) + c.getInt(5)) + " جنيه — تقييم "
                + String.format(Locale.US, "%.1f", c.getDouble(6)) + " — طقس " + c.getString(7));
        c.close();
        rs = db.getReadableDatabase().rawQuery("SELECT day,kind,amount,note FROM finances ORDER BY id DESC LIMIT 15", null);
        label("آخر العمليات المالية:");
        while (rs.moveToNext()) label("يوم " + rs.getInt(0) + ": " + rs.getString(3) + " — " + rs.getInt(2) + " جنيه");
        rs.close();
        btn("رجوع", v -> finish());
    }
}
