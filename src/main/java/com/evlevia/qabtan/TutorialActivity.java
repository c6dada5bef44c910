/*
 * Lists ten lesson texts as buttons, and tapping one plays that lesson's voice clip and announces
 * the same text for screen-reader users. Two further buttons play the game's intro clip or close
 * the screen.
 */
package com.evlevia.qabtan;

/** Audio tutorial lessons with buttons. */
public class TutorialActivity extends BaseActivity {
    /**
     * The position in this array decides which clip plays, so inserting or reordering lessons
     * shifts their pairing with the audio files.
     */
    static final String[] LESSONS = {
        "من شاشة الميناء، اضغط عرض رحلات جديدة، واختر رحلة تناسب سعة مركبك، ثم اضغط قبول الرحلة.",
        "بعد قبول الرحلة، يصعد الركاب تلقائياً، ثم اضغط مغادرة الميناء لتبدأ الإبحار.",
        "أثناء الإبحار، شغّل المحرك أولاً، ثم ارفع السرعة بزر زيادة السرعة. كلما زادت السرعة زاد استهلاك الوقود.",
        "راقب الوقود جيداً. إذا اقترب من النفاد، أكمل رحلتك ثم تزود بالوقود من شاشة الميناء.",
        "إذا ظهرت عاصفة، قلل السرعة فوراً وثبت اتجاهك. المراكب ذات الأمان العالي تصمد أكثر.",
        "إذا سمعت إنذار سفينة قريبة، اضغط يمين أو يسار بسرعة لتتجنب الاصطدام.",
        "عندما تسمع اقتربنا من الميناء، استعد، وبعد الوصول اضغط إلقاء المرساة لتسليم الركاب وتحصيل أجارتك.",
        "من شاشة مركبي، طوّر المحرك والخزان والمقاعد والملاحة والأمان لتقوم برحلات أصعب.",
        "من شاشة الأسطول والمتجر، اشترِ مراكب أكبر، ثم عيّن قباطنة عليها من شاشة الشركة لتكسب وأنت لا تبحر.",
        "أكمل المراحل والمهام اليومية لتفتح موانئ وجزراً جديدة وتربح مكافآت كبيرة."
    };
    @Override protected void build() {
        statusBar(); title("التدريب والتعليم");
        label("عشرة دروس تجعلك قبطاناً محترفاً. اضغط أي درس لسماعه صوتياً:");
        // Lesson voice clips are numbered from vb10 onwards.
        final int[] base = {10};
        for (int i = 0; i < LESSONS.length; i++) {
            // The lambda needs an effectively final copy of i, which gives each button its own
            // lesson index.
            final int idx = i;
            btn("درس " + (i + 1) + ": " + LESSONS[i], v -> {
                // Worked example: lesson 1 (idx 0) plays "vb10", and lesson 10 (idx 9) plays
                // "vb19".
                Snd.get(this).voice("vb" + (base[0] + idx));
                announce(LESSONS[idx]);
            });
        }
        // The intro clip lies outside the lesson range that begins at vb10.
        btn("سماع مقدمة اللعبة", v -> Snd.get(this).voice("vb01"));
        btn("رجوع", v -> finish());
    }
}
