/*
 * Shows the sea map both as a drawn canvas and as text. MapView paints a grid, a dot and a short
 * name for each port, plus lines from the current port to its three nearest open ports. The canvas
 * is hidden from accessibility services, so build() repeats the same facts as labels and offers a
 * button that announces the nearest ports. Both paths treat a port as open when its unlockStage is
 * below st.stage.
 */
package com.evlevia.qabtan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Locale;

public class MapActivity extends BaseActivity {
    class MapView extends View {
        MapView(Context c){super(c);} 
        @Override protected void onDraw(Canvas cv) {
            super.onDraw(cv); int w = getWidth(), h=getHeight(); cv.drawColor(Color.rgb(10,60,110));
            Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
            // Four horizontal guide lines at fifths of the height.
            p.setColor(Color.rgb(20,80,140)); for (int i=1;i<5;i++) cv.drawLine(0, h*i/5, w, h*i/5, p);
            // تحويل الإحداثيات إلى نقاط على اللوحة
            for (Gen.Port port : Gen.PORTS) {
                // Longitude 18–40 maps linearly to 0..w and latitude 19–38 to h..0, so north is
                // up. For example, lon 29 and lat 28.5 land at (w/2, h/2).
                float px = (float)((port.lon - 18.0) / 22.0 * w);
                float py = (float)(h - ((port.lat - 19.0) / 19.0) * h);
                boolean open = port.unlockStage < st.stage;
                p.setColor(port.id==st.portId?Color.rgb(255,180,0):(open?Color.rgb(120,220,120):Color.rgb(120,120,120)));
                // A larger gold dot marks the current port, green marks open ports and grey marks
                // closed ones.
                cv.drawCircle(px, py, port.id==st.portId?12:8, p);
                p.setColor(Color.WHITE); p.setTextSize(22);
                // Names longer than ten characters are cut to their first ten so labels stay short
                // on the canvas.
                cv.drawText(port.name.length()>10?port.name.substring(0,10):port.name, px+10, py, p);
            }
            // خط للتوجه إلى أقرب 3 موانئ مفتوحة
            Gen.Port cur=Gen.port(st.portId); float cx=(float)((cur.lon-18)/22*w), cy=(float)(h-((cur.lat-19)/19)*h);
            // The current port is removed before sorting by distance, so it never counts among the
            // three nearest; with fewer open ports, fewer lines are drawn.
            List<Gen.Port> open = st.openPorts(); open.removeIf(po->po.id==st.portId);
            open.sort((a,b)->Double.compare(Gen.distKm(cur,a),Gen.distKm(cur,b)));
            p.setColor(Color.rgb(255,220,100)); p.setStrokeWidth(3);
            for (int i=0;i<Math.min(3,open.size());i++){ Gen.Port po=open.get(i); cv.drawLine(cx,cy,(float)((po.lon-18)/22*w),(float)(h-((po.lat-19)/19)*h),p); }
        }
    }
    @Override protected String sceneKind() { return "map"; }
    @Override protected void build() {
        statusBar(); title("الخريطة البحرية");
        Snd.get(this).shot("paper");
        MapView mv = new MapView(this);
        mv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        root.addView(mv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(220)));
        label("الموانئ والجزر — ميناؤك الحالي: " + Gen.port(st.portId).name);
        for (Gen.Port port : Gen.PORTS) {
            boolean open = port.unlockStage < st.stage;
            double d = Gen.distKm(Gen.port(st.portId), port);
            // A closed port shows unlockStage+1, the first stage value that passes the open test.
            // Distances are rounded to whole kilometres with Locale.US so they use ASCII digits.
            label(port.name + (port.island?" (جزيرة)":"") + (port.intl?" (دولي)":"") + (open ? (" — تبعد "+String.format(Locale.US, "%.0f", d)+" كم" + (port.id==st.portId?" — أنت هنا":"")) : (" — مغلق، يفتح في المرحلة " + (port.unlockStage+1))));
        }
        btn("إعلان أقرب 3 موانئ مفتوحة", v -> {
            List<Gen.Port> open = st.openPorts(); open.removeIf(po->po.id==st.portId);
            open.sort((a,b)->Double.compare(Gen.distKm(Gen.port(st.portId),a),Gen.distKm(Gen.port(st.portId),b)));
            StringBuilder sb = new StringBuilder("أقرب الموانئ: ");
            for (int i=0;i<Math.min(3,open.size());i++) sb.append(open.get(i).name+" على بعد "+String.format(Locale.US,"%.0f",Gen.distKm(Gen.port(st.portId),open.get(i)))+" كم، ");
            announce(sb.toString());
        });
        btn("رجوع", v -> finish());
    }
}
