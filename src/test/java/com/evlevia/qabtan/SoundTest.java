/*
 * Robolectric tests for the Snd singleton and the sea renderer. They drive screens through
 * GameTest helpers, then check which sound-pool effects fire, which looping players run on each
 * screen and how volumes change. Snd.I and State.S are shared singletons read right after each
 * step, so each assertion depends on the screen or event just before it. The last test builds
 * SeaView.SeaRenderer directly with null GL arguments. It checks buffer sizes and lighting values,
 * and that a sailing screen feeds the renderer its time, land and weather.
 */
package com.evlevia.qabtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/** Job 27: effects, loops and voices, ambience by screen, and audio mode's hint. */
public class SoundTest extends GameTest {
    /**
     * The first settings button toggles audio mode. The click effect is expected only when
     * switching it on, so the played list is cleared between the two clicks and must stay empty
     * after the second.
     */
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

    /**
     * Each screen has its own ambience player: the main screen uses port, ship upgrade uses yard
     * and the map uses shore. Port 24 uses harbor, and pausing that screen releases both harbor
     * and port to null.
     */
    @Test
    public void ambienceFollowsTheScreenAndLoopsDuckUnderVoices() {
        recordMedia();
        start(MainActivity.class);
        Snd sn = Snd.I;
        assertTrue(sn.port.isPlaying());
        start(ShipUpActivity.class);
        assertTrue(sn.yard.isPlaying());
        start(MapActivity.class);
        assertTrue(sn.shore.isPlaying());
        State.S.portId = 24;
        ActivityController<PortActivity> island = Robolectric.buildActivity(PortActivity.class).setup();
        assertTrue(sn.harbor.isPlaying());
        island.pause();
        assertNull(sn.harbor);
        assertNull(sn.port);

        // Port 1 brings back the port loop; seconds(2) lets it settle at 0.4 before the ducking
        // checks.
        State.S.portId = 1;
        start(PortActivity.class);
        seconds(2);

        assertEquals(0.4f, shadowOf(sn.port).getLeftVolume(), 1e-6);
        // A voice line ducks the port loop from 0.4 to 0.06; firing the voice player's completion
        // listener plus one more second restores 0.4.
        sn.voice("va02");
        assertEquals(0.06f, shadowOf(sn.port).getLeftVolume(), 1e-6);
        shadowOf(sn.voice).invokeCompletionListener();
        seconds(1);
        assertEquals(0.4f, shadowOf(sn.port).getLeftVolume(), 1e-6);
        // A shot also ducks to 0.06 but has no completion callback here, so the restore to 0.4 is
        // checked after seconds(2) instead.
        sn.shot("horn");
        assertTrue(shadowOf(sn.pool).wasResourcePlayed(R.raw.horn));
        assertEquals(0.06f, shadowOf(sn.port).getLeftVolume(), 1e-6);
        seconds(2);
        assertEquals(0.4f, shadowOf(sn.port).getLeftVolume(), 1e-6);
    }

    @Test
    public void sailingRunsItsLoopsAndStopsThemOnLeaving() {
        recordMedia();
        ActivityController<SailActivity> ctl = sailing("0,0,1,2,19.50,0,0,1,0");
        SailActivity a = ctl.get();
        Snd sn = Snd.I;
        assertTrue(sn.sea.isPlaying());
        assertTrue(sn.night.isPlaying());
        tap(a, "تشغيل المحرك");
        assertTrue(sn.engine.isPlaying());
        // Weather 3 pushed through weatherFx starts wind, rain, storm wind and storm waves
        // together.
        a.weather = 3;
        a.weatherFx();
        assertTrue(sn.wind.isPlaying() && sn.rain.isPlaying() && sn.stormWind.isPlaying() && sn.stormWaves.isPlaying());
        // Cruise is expected only after three seconds of engine running, not at engine start.
        seconds(3);
        assertTrue(sn.cruise.isPlaying());
        // Pausing releases the sailing loops and leaves their fields null.
        ctl.pause();
        assertNull(sn.sea);
        assertNull(sn.engine);
        assertNull(sn.cruise);
        assertNull(sn.stormWind);
    }

    @Test
    public void seaSceneBuildsItsGeometryAndDrawsFromTheVoyage() {
        // 2*31+7 is 69. With this seed, two renderers built in a row must give identical land and
        // port buffers, and the seed must still read 69 once a sailing screen is built.
        SeaView.NEXT_LAND_SEED = 2 * 31 + 7;
        SeaView.SeaRenderer r = new SeaView.SeaRenderer();
        r.onSurfaceCreated(null, null);
        // 78 boat vertices at three floats each give the 234-element buffer; the sail holds nine
        // floats.
        assertEquals(78, r.boatVerts);
        assertEquals(78 * 3, r.boat.capacity());
        assertEquals(9, r.sailB.capacity());
        // The wave mesh is a 45 by 45 grid of three floats per vertex. Its index buffer holds six
        // indices for each of the 44 by 44 cells, two triangles per cell.
        assertEquals(45 * 45 * 3, r.waves.capacity());
        assertEquals(44 * 44 * 6, r.widx.capacity());
        // Land and port vertex counts vary with the seed, so only step and bounds are checked:
        // land is a multiple of 12 from 72 to 108, and ports a multiple of 36 of at least 72.
        assertTrue(r.landN % 12 == 0 && r.landN >= 72 && r.landN <= 108);
        assertTrue(r.portN % 36 == 0 && r.portN >= 72);
        SeaView.SeaRenderer same = new SeaView.SeaRenderer();
        same.onSurfaceCreated(null, null);
        assertEquals(r.landB, same.landB);
        assertEquals(r.portB, same.portB);
        // A 400 by 200 surface gives ratio 400 / 200 = 2.
        r.onSurfaceChanged(null, 400, 200);
        assertEquals(2, r.ratio, 0);
        // With weather 3 and land 1, lightning() followed by one frame leaves light at 0.92, and
        // the frame moves time above zero.
        r.weather = 3;
        r.land = 1;
        r.lightning();
        r.onDrawFrame(null);
        assertEquals(0.92f, r.light, 1e-6);
        assertTrue(r.time > 0);
        // dayl gives 0.56 at hours 6 and 19 and 0.12 at hour 2.
        assertEquals(0.56f, r.dayl(6), 1e-6);
        assertEquals(0.56f, r.dayl(19), 1e-6);
        assertEquals(0.12f, r.dayl(2), 1e-6);

        SailActivity a = sailing("0,0,1,2,19.50,0,0,0,0").get();
        assertEquals(69, SeaView.NEXT_LAND_SEED);
        // After traveled is set to 15 and a second passes, the renderer must show land 1, the
        // activity's weather, and State's minute divided by 60 as timeOfDay.
        a.traveled = 15;
        seconds(1);
        assertEquals(State.S.minute / 60f, a.sea.renderer.timeOfDay, 1e-6);
        assertEquals(1f, a.sea.renderer.land, 0);
        assertEquals(a.weather, a.sea.renderer.weather, 0);
    }
}
