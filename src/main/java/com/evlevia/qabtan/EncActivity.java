/*
 * Builds the encyclopedia screen: each entry from Gen.encyclopedia is shown with a button that
 * plays its voice clip.
 */
package com.evlevia.qabtan;

/** شاشة الموسوعة البحرية. */
public class EncActivity extends BaseActivity {
    @Override protected void build() {
        statusBar();
        title("الموسوعة البحرية");
        label("معلومات بحرية مفيدة للقبطان:");
        String[] list = Gen.encyclopedia();
        for (int i = 0; i < list.length; i++) {
            final int idx = i;
            label(list[i]);
            // The clip key is the one-based position padded to two digits: idx 0 gives "ve01" and
            // idx 9 gives "ve10".
            btn("سماع هذا الشرح صوتياً", v -> Snd.get(this).voice("ve" + (idx + 1 < 10 ? "0" : "") + (idx + 1)));
        }
        btn("رجوع", v -> finish());
    }
}
