/*
 * Shows a static about screen: a status bar, a title, labels with the game's name, credits,
 * description and version, and a back button that closes the screen.
 */
package com.evlevia.qabtan;

public class AboutActivity extends BaseActivity {
    @Override protected void build() {
        statusBar();
        title("حول اللعبة");
        label("اسم اللعبة: قبطان البحار – رحلات بلا حدود");
        label("تطوير: سامي عادل منصور");
        label("لعبة محاكاة بحرية متكاملة: قُد مركب ركاب، انفذ رحلات بين الموانئ والجزر، طوّر أسطولك، وأسس شركة نقل بحري ضخمة. تعمل بدون إنترنت وتدعم قارئات الشاشة بالكامل مع وضع صوتي متكامل للمكفوفين.");
        label("الإصدار 1.3");
        btn("رجوع", v -> finish());
    }
}
