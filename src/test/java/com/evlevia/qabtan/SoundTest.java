package com.evlevia.qabtan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

/** Job 27: effects, loops and voices, ambience by screen, and audio mode's hint. */
public class SoundTest extends GameTest {
    @Test
    public void audioModeHintPlaysOnlyWhileAudioModeIsOn() {
        start(MainActivity.class);
        ShadowSoundPool pool = shadowOf(Snd.I.pool);
        Activity settings = start(SettingsActivity.class);
        buttons(settings).get(0).performClick(); // audio mode on
        assertTrue(State.S.audioMode);
        assertTrue(pool.wasResourcePlayed(R.raw.click));
        pool.clearPlayed();
        settings = follow(settings, SettingsActivity.class);
        buttons(settings).get(0).performClick(); // audio mode off
        assertFalse(State.S.audioMode);
        assertFalse(pool.wasResourcePlayed(R.raw.click));
    }
}
