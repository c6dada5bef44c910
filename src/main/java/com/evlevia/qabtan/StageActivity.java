/*
 * Builds a screen of labels and buttons showing the current stage goal, daily and weekly tasks,
 * the season, a daily gift and up to twenty achievements. Task rewards are paid while the screen
 * is built, and each task is flagged in the key-value store before paying so that rebuilding the
 * screen does not pay it again.
 */
package com.evlevia.qabtan;

import android.database.Cursor;
import android.graphics.Color;

import java.util.Locale;
import java.util.Random;

public class StageActivity extends BaseActivity {
    @Override protected void build() {
        statusBar(); title("المراحل والمهام"); Stages.Def sd=Stages.stage(st.stage);
        // Stages above 220 are shown as endless stages numbered from 221, so stage 225 shows as
        // number 5.
        label(st.stage<=220?"المرحلة الحالية: "+st.stage+" من 220":"مرحلة أسطورة البحار رقم "+(st.stage-220)+" — مراحل مفتوحة بلا نهاية");
        label(sd.title+": "+sd.desc+" — تقدمك "+st.metric(sd.gtype)+" من "+sd.target+" — المكافأة "+sd.reward+" جنيه");
        btn("إعلان تقدم المرحلة الحالية", v->announce("المرحلة "+st.stage+": "+sd.desc+". تقدمك "+st.metric(sd.gtype)+" من "+sd.target));
        label("المهام اليومية (يوم "+st.day+"):"); Db db=Db.get(this);
        // The flag key joins the day and the task id, so each new day's tasks start unflagged.
        for(Stages.Def t:Stages.daily(st.day)){long c=st.metric(t.gtype); boolean done=db.kvi("daily"+st.day+"_"+t.id,0)==1; label(t.desc+" — التقدم "+Math.min(c,t.target)+" من "+t.target+(done?" — مكتملة":"")); if(!done&&c>=t.target){db.kv("daily"+st.day+"_"+t.id,"1"); st.addMoney(t.reward,"daily_task","مهمة يومية"); announce("أكملت مهمة يومية! مكافأة "+t.reward+" جنيه");}}
        // The seed uses only the week number, so every day of a week gets the same weekly targets.
        label("المهام الأسبوعية (أسبوع "+(st.day/7+1)+"):"); Random r=Gen.rng(st.day/7*131L); String[][] wt={{"trips_week","أكمل %d رحلات هذا الأسبوع"},{"money_week","اكسب %d جنيهاً هذا الأسبوع"}};
        // Trip targets run from 8 to 15 and money targets from 5000 to 12999. Progress counts from
        // the week's first day, so day 16 gives since=14.
        for(int i=0;i<2;i++){int target=i==0?8+r.nextInt(8):5000+r.nextInt(8000); long prog; long since=(st.day/7)*7; Cursor q=Db.get(this).getReadableDatabase().rawQuery(i==0?"SELECT COUNT(*) FROM history WHERE day>=?":"SELECT COALESCE(SUM(fare+tip),0) FROM history WHERE day>=?",new String[]{""+since}); prog=q.moveToFirst()?q.getLong(0):0; q.close(); boolean done=db.kvi("week"+st.day/7+"_"+i,0)==1; label(String.format(Locale.US,wt[i][1],target)+" — التقدم "+Math.min(prog,target)+" من "+target+(done?" — مكتملة":"")); if(!done&&prog>=target){db.kv("week"+st.day/7+"_"+i,"1"); st.addMoney(2000,"weekly","مهمة أسبوعية"); announce("أكملت مهمة أسبوعية! مكافأة 2000 جنيه");}}
        String[] seasons={"موسم الربيع: بحر هادئ وطقس معتدل","موسم الصيف: رحلات سياحية أكثر وأجرة أعلى","موسم الخريف: رياح متقلبة","موسم الشتاء: عواصف أكثر ومكافآت أعلى"};
        // The season advances every 30 days and repeats after four, so day 95 gives index 3,
        // winter.
        label("الموسم الحالي: "+seasons[(st.day/30)%4]+".");
        if(st.day%30==0)label("يوم مهرجان الميناء! أجور الرحلات مضاعفة اليوم.");
        // On stage 12 the gift is 200+120=320. Recording the day before paying hides the button
        // until a later day, and restarting the activity redraws the screen without it.
        label("المكافأة اليومية:"); if(db.kvi("lastGift",0)<st.day){int gift=200+st.stage*10; btn("استلام مكافأة اليوم ("+gift+" جنيه)",Color.rgb(27,94,32),v->{db.kv("lastGift",""+st.day); st.addMoney(gift,"gift","مكافأة يومية"); Snd.get(this).shot("cash"); announce("استلمت "+gift+" جنيه"); startActivity(getIntent()); finish();});} else label("استلمت مكافأة اليوم بالفعل. عد غداً!");
        // Finished achievements are listed first, then ordered by id.
        label("الإنجازات:"); Cursor q=db.getReadableDatabase().rawQuery("SELECT title,desc,target,progress,done FROM achievements ORDER BY done DESC, id LIMIT 20",null);
        while(q.moveToNext())label(q.getString(0)+": "+q.getString(1)+(q.getInt(4)==1?" — مكتمل":" — الهدف "+q.getInt(2)));
        q.close(); btn("رجوع", v->finish());
    }
}
