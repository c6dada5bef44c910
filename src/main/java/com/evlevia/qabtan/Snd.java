/*
 * Plays every game sound through one shared instance. It uses one SoundPool for short effects, a
 * single MediaPlayer for long effects, a single MediaPlayer for voice clips, and a separate
 * looping MediaPlayer for each ambience, engine or weather layer. Every loop volume is a fixed
 * base factor times the user's setting for its kind times a duck factor. Voices and effects lower
 * the loops, and unduckSoon posts a delayed restore on the main looper that waits while a voice is
 * still playing.
 */
package com.evlevia.qabtan;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Locale;

public class Snd {
    public static Snd I;
    public static Snd get(Context c) { if (I == null) I = new Snd(c.getApplicationContext()); return I; }

    /**
     * Each layer field is null while that layer is stopped, and the start methods replace and
     * release whatever player was there.
     */
    Context ctx; SoundPool pool; MediaPlayer engine, wind, sea, rain, port, night, shore, harbor, yard, cruise, stormWind, stormWaves, voice, longFx;
    HashMap<String,Integer> ids = new HashMap<>();
    /**
     * duck scales the ambience layers and duckE scales engine and cruise, at 1 for full volume and
     * 0.15 while ducked; cruiseVol is kept so applyDuck can rebuild the cruise level.
     */
    float cruiseVol = 0f, duck = 1f, duckE = 1f;
    Handler h = new Handler(Looper.getMainLooper());

    /**
     * Any name here without a matching raw resource is skipped at load time, so shot on it later
     * returns silently.
     */
    static final String[] SHOTS = {"engstart","engstop","horn","anchor","splash","gulls","luggage","cash","click","success","radio","thump","boatwake","accel","fuel","bellship","gull2","morse","tools","construct","paper","applause","creak","jumpwater","alarm","thunder"};

    Snd(Context c) {
        ctx = c;
        pool = new SoundPool.Builder().setMaxStreams(8).build();
        for (String n : SHOTS) {
            int r = c.getResources().getIdentifier(n, "raw", c.getPackageName());
            if (r != 0) ids.put(n, pool.load(c, r, 1));
        }
    }

    float vol(String kind) {
        State s = State.get(ctx);
        // Settings run 0 to 100, so a setting of 80 gives 0.8; any kind other than voice or amb
        // uses the effects setting.
        return (kind.equals("voice") ? s.volVoice : kind.equals("amb") ? s.volAmb : s.volSfx) / 100f;
    }

    public void shot(String name) { shot(name, 1f); }
    public void shot(String name, float vol) { shot(name, vol, 1f); }
    public void shot(String name, float vol, float rate) {
        Integer id = ids.get(name); if (id == null) return;
        // The engine-stop effect always plays at rate 0.6, whatever rate the caller passes.
        float r = name.equals("engstop") ? 0.6f : rate;
        // Ambience drops while the effect plays and comes back 1.5 s after the most recent shot,
        // because each call pushes the restore back, or later while a voice still speaks.
        duckAmbience();
        // Plays once (loop 0) at priority 1, with both channels at the caller's volume times the
        // effects setting, e.g. 1 × 0.8 = 0.8.
        pool.play(id, vol * vol("sfx"), vol * vol("sfx"), 1, 0, r);
        unduckSoon(1500);
    }

    public void longShot(String name) { longShot(name, 1f); }
    public void longShot(String name, float vol) {
        int r = res(name); if (r == 0) return;
        // Only one long effect plays at a time, so the previous one is stopped and released first.
        if (longFx != null) try { longFx.stop(); longFx.release(); } catch (Exception e) {}
        longFx = MediaPlayer.create(ctx, r); if (longFx == null) return;
        float v = vol * vol("sfx");
        longFx.setVolume(v, v);
        longFx.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                try { mp.release(); } catch (Exception e) {}
                // The field is cleared only if no newer long effect has replaced this player in
                // the meantime.
                if (longFx == mp) longFx = null;
            }
        });
        longFx.start();
    }

    /**
     * Returns a looping player that is not yet started, or null when the resource or the player is
     * missing; callers set the volume and start it.
     */
    MediaPlayer loop(MediaPlayer cur, int res) {
        if (res == 0) return null;
        if (cur != null) try { cur.stop(); cur.release(); } catch (Exception e) {}
        MediaPlayer mp = MediaPlayer.create(ctx, res);
        if (mp == null) return null;
        mp.setLooping(true);
        return mp;
    }

    int res(String name) { return ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName()); }

    /**
     * Ducked sea at an ambience setting of 50 plays at 0.7 × 0.5 × 0.15 = 0.0525.
     */
    public void startSea() { sea = loop(sea, res("sea")); if (sea != null) { sea.setVolume(0.7f * vol("amb") * duck, 0.7f * vol("amb") * duck); sea.start(); } }
    public void stopSea() { if (sea != null) { try { sea.stop(); sea.release(); } catch (Exception e) {} sea = null; } }

    public void startEngine() { engine = loop(engine, res("engine")); if (engine != null) { engine.setVolume(0.8f * vol("sfx") * duckE, 0.8f * vol("sfx") * duckE); engine.start(); } }
    /**
     * Starts silent and does nothing if cruise is already running; setCruiseLevel makes it
     * audible.
     */
    public void startCruise() { if (cruise != null) return; cruise = loop(null, res("cruise")); if (cruise != null) { cruise.setVolume(0, 0); cruise.start(); } }
    public void setCruiseLevel(float v) { cruiseVol = v; if (cruise != null) { float l = v * vol("sfx") * duckE; try { cruise.setVolume(l, l); } catch (Exception e) {} } }
    public void stopCruise() { if (cruise != null) { try { cruise.stop(); cruise.release(); } catch (Exception e) {} cruise = null; } cruiseVol = 0; }
    public void stopEngine() { if (engine != null) { try { engine.stop(); engine.release(); } catch (Exception e) {} engine = null; } }
    /**
     * Any failure while changing the playback speed is swallowed, leaving the engine at its
     * current speed.
     */
    public void setEngineRate(float r) { if (engine != null) try { engine.setPlaybackParams(engine.getPlaybackParams().setSpeed(r)); } catch (Exception e) {} }

    public void startWind() { wind = loop(wind, res("wind")); if (wind != null) { wind.setVolume(0.5f * vol("amb") * duck, 0.5f * vol("amb") * duck); wind.start(); } }
    public void stopWind() { if (wind != null) { try { wind.stop(); wind.release(); } catch (Exception e) {} wind = null; } }
    public void startRain() { rain = loop(rain, res("rain")); if (rain != null) { rain.setVolume(0.6f * vol("amb") * duck, 0.6f * vol("amb") * duck); rain.start(); } }
    public void stopRain() { if (rain != null) { try { rain.stop(); rain.release(); } catch (Exception e) {} rain = null; } }
    public void startPort() { port = loop(port, res("portamb")); if (port != null) { port.setVolume(0.5f * vol("amb") * duck, 0.5f * vol("amb") * duck); port.start(); } }

    public void startStorm() {
        stormWind = loop(stormWind, res("stormwind")); if (stormWind != null) { stormWind.setVolume(0.7f * vol("amb") * duck, 0.7f * vol("amb") * duck); stormWind.start(); }
        stormWaves = loop(stormWaves, res("wavebig")); if (stormWaves != null) { stormWaves.setVolume(0.75f * vol("amb") * duck, 0.75f * vol("amb") * duck); stormWaves.start(); }
    }
    public void stopStorm() {
        if (stormWind != null) { try { stormWind.stop(); stormWind.release(); } catch (Exception e) {} stormWind = null; }
        if (stormWaves != null) { try { stormWaves.stop(); stormWaves.release(); } catch (Exception e) {} stormWaves = null; }
    }

    public void startNight() { night = loop(night, res("nightcrick")); if (night != null) { night.setVolume(0.4f * vol("amb") * duck, 0.4f * vol("amb") * duck); night.start(); } }
    public void stopNight() { if (night != null) { try { night.stop(); night.release(); } catch (Exception e) {} night = null; } }
    public void startYard() { yard = loop(yard, res("shipyard")); if (yard != null) { yard.setVolume(0.5f * vol("amb") * duck, 0.5f * vol("amb") * duck); yard.start(); } }
    public void stopYard() { if (yard != null) { try { yard.stop(); yard.release(); } catch (Exception e) {} yard = null; } }
    public void startShore() { shore = loop(shore, res("shorewaves")); if (shore != null) { shore.setVolume(0.6f * vol("amb") * duck, 0.6f * vol("amb") * duck); shore.start(); } }
    public void startHarbor() { harbor = loop(harbor, res("harborwaves")); if (harbor != null) { harbor.setVolume(0.6f * vol("amb") * duck, 0.6f * vol("amb") * duck); harbor.start(); } }
    public void stopHarbor() { if (harbor != null) { try { harbor.stop(); harbor.release(); } catch (Exception e) {} harbor = null; } }
    public void stopShore() { if (shore != null) { try { shore.stop(); shore.release(); } catch (Exception e) {} shore = null; } }
    public void stopPort() { if (port != null) { try { port.stop(); port.release(); } catch (Exception e) {} port = null; } }
    /**
     * Any place string other than these four starts no ambience.
     */
    public void resumeAmbience(String where) { if (where.equals("port")) startPort(); else if (where.equals("yard")) startYard(); else if (where.equals("map")) startShore(); else if (where.equals("port-island")) startHarbor(); }
    /**
     * Stops only the four place layers, leaving sea, weather, night and engine running.
     */
    public void pauseAmbience() { stopPort(); stopYard(); stopShore(); stopHarbor(); }

    /**
     * Builds a two-digit resource name, so 7 becomes va07; Locale.US keeps the digits ASCII.
     */
    public void voice(int id) { voice("va" + String.format(Locale.US, "%02d", id)); }

    /** The audio-mode hint that plays when a screen announces something. */
    public static void speakHint() { I.shot("click"); }
    /**
     * Plays the named clip and then the numbered clip when it finishes, or goes straight to the
     * numbered clip if the named one cannot be played.
     */
    public void voiceThen(String name, final int id) {
        int r = res(name);
        if (r == 0) { voice(id); return; }
        duckLoops();
        if (voice != null) { try { voice.stop(); voice.release(); } catch (Exception e) {} }
        voice = MediaPlayer.create(ctx, r);
        if (voice == null) { voice(id); return; }
        float v = vol("voice");
        voice.setVolume(v, v);
        voice.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { unduckSoon(300); voice(id); } });
        voice.start();
    }

    /**
     * A missing resource returns before ducking anything, so the loops keep their level.
     */
    public void voice(String name) {
        int r = res(name); if (r == 0) {
            return;
        } duckLoops(); if (voice != null) { try { voice.stop(); voice.release(); } catch (Exception e) {} }
        voice = MediaPlayer.create(ctx, r);
        if (voice == null) {
            // Loops are already ducked at this point, so a failed player restores them almost at
            // once.
            unduckSoon(10);
            return;
        }
        float v = vol("voice");
        voice.setVolume(v, v);
        voice.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) { unduckSoon(300); }
        });
        voice.start();
    }

    /** Lowers ambience, engine and cruise loops while a voice plays. */
    public void duckLoops() { duck = 0.15f; duckE = 0.15f; applyDuck(); }
    /** Lowers only the ambience layers; engine and cruise keep their level. */
    public void duckAmbience() { duck = 0.15f; applyDuck(); }
    /**
     * Recomputes each live layer with the same base factors the start methods use, so ducked and
     * restored levels match. Each layer has its own try, so one failing player does not skip the
     * rest.
     */
    void applyDuck() {
        try { if (sea != null) sea.setVolume(0.7f * vol("amb") * duck, 0.7f * vol("amb") * duck); } catch (Exception e) {}
        try { if (engine != null) engine.setVolume(0.8f * vol("sfx") * duckE, 0.8f * vol("sfx") * duckE); } catch (Exception e) {}
        try { if (cruise != null) cruise.setVolume(cruiseVol * vol("sfx") * duckE, cruiseVol * vol("sfx") * duckE); } catch (Exception e) {}
        try { if (wind != null) wind.setVolume(0.5f * vol("amb") * duck, 0.5f * vol("amb") * duck); } catch (Exception e) {}
        try { if (rain != null) rain.setVolume(0.6f * vol("amb") * duck, 0.6f * vol("amb") * duck); } catch (Exception e) {}
        try { if (port != null) port.setVolume(0.5f * vol("amb") * duck, 0.5f * vol("amb") * duck); } catch (Exception e) {}
        try { if (stormWind != null) stormWind.setVolume(0.7f * vol("amb") * duck, 0.7f * vol("amb") * duck); } catch (Exception e) {}
        try { if (stormWaves != null) stormWaves.setVolume(0.75f * vol("amb") * duck, 0.75f * vol("amb") * duck); } catch (Exception e) {}
        try { if (night != null) night.setVolume(0.4f * vol("amb") * duck, 0.4f * vol("amb") * duck); } catch (Exception e) {}
        try { if (yard != null) yard.setVolume(0.5f * vol("amb") * duck, 0.5f * vol("amb") * duck); } catch (Exception e) {}
        try { if (shore != null) shore.setVolume(0.6f * vol("amb") * duck, 0.6f * vol("amb") * duck); } catch (Exception e) {}
        try { if (harbor != null) harbor.setVolume(0.6f * vol("amb") * duck, 0.6f * vol("amb") * duck); } catch (Exception e) {}
    }
    /**
     * Restores full loop volume after the given delay, replacing any pending restore. While a
     * voice still speaks, the restore waits the same delay again.
     */
    public void unduckSoon(long ms) {
        // The token is the same interned string literal both times, so this removes any restore
        // still pending before a new one is posted.
        h.removeCallbacksAndMessages("unduck");
        h.postAtTime(new Runnable() { public void run() { if (voice != null && voice.isPlaying()) { unduckSoon(ms); return; } duck = 1f; duckE = 1f; applyDuck(); } }, "unduck", SystemClock.uptimeMillis() + ms);
    }

    public void stopAll() {
        // Releases every player and clears its field, so the start methods can be called again
        // later.
        stopSea(); stopEngine(); stopCruise(); stopWind(); stopRain(); stopPort(); stopStorm(); stopNight(); stopYard(); stopShore(); stopHarbor();
        if (longFx != null) { try { longFx.stop(); longFx.release(); } catch (Exception e) {} longFx = null; }
        if (voice != null) { try { voice.stop(); voice.release(); } catch (Exception e) {} voice = null; }
    }
}
