/*
 * Renders the live wallpaper. Each render call throttles to about 30 frames per second, applies
 * any pending framebuffer resize, and advances the Effect. It then draws the Effect into an
 * off-screen framebuffer and stretches that buffer over the screen through a textured quad. The
 * quality preference sets the buffer size as a fraction of the screen: the listener only records
 * the wanted size, and the next update rebuilds the buffer. Other preference keys apply a preset,
 * randomize colors, broadcast a purchase request, or are passed on to the Effect. init must run
 * before the first render, because it sets the first pending size that creates the framebuffer.
 */
package bml.prods.plasmalwp;

import android.content.Intent;
import android.content.SharedPreferences;

import bml.prods.plasmalwp.SettingsGroup.ColorType;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import java.util.LinkedList;

public class LiveWallpaperScreen implements Screen, AndroidWallpaperListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Ordinals match the stored PREF_QUALITY values, "0" for LOW through "3" for MAX; the default
     * "3" gives full resolution.
     */
    private enum RenderQuality {
        LOW,
        MEDIUM,
        HIGH,
        MAX
    }

    /**
     * Static and shared; initPresets clears it before refilling, so calling init again does not
     * append duplicates. Its indexes are the PREF_PRESET values.
     */
    private static LinkedList<SettingsGroup> _presets = new LinkedList<SettingsGroup>();

    private static final int FPS_LIMIT = 30;

    /**
     * start is the time the previous frame's sleep ended; diff is the time elapsed since then.
     */
    private long diff, start = System.currentTimeMillis();

    private FrameBuffer _frameBuffer;
    private TexturedFullScreenQuad _fullScreenQuad;

    private LiveWallpaperGame game;

    private RenderQuality _renderQuality;

    private Effect _effect;



    /**
     * Pending framebuffer size written by the preference listener; zero (the initial value) or -1
     * means no change is pending.
     */
    private int _newW;
    private int _newH;




    /**
     * Runs from Game.create, where a GL context exists, which Effect's shader and mesh and the
     * quad need.
     */
    public LiveWallpaperScreen(LiveWallpaperGame game) {
        this.game = game;

        _effect = new Effect();
        _fullScreenQuad = new TexturedFullScreenQuad();
    }


    /**
     * Presets must be filled first, because initFromPreferences saves preset 0 on a first run.
     */
    public void init() {
        initPresets();
        initFromPreferences();
    }


    @Override
    public void dispose() {
        _effect.dispose();
        _fullScreenQuad.dispose();

        _frameBuffer.dispose();
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    private void draw(float delta) {
        GLCommon gl = Gdx.gl;

        // Everything between begin and end is drawn into the off-screen buffer at its possibly
        // reduced resolution.
        _frameBuffer.begin();

        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        _effect.draw(_frameBuffer);

        _frameBuffer.end();

        // Second pass: the buffer's texture is drawn over the screen, along with the current
        // scanLines setting.
        _fullScreenQuad.draw(_frameBuffer, _effect.getSettingsGroup().scanLines);
    }

    /**
     * Synchronized with onSharedPreferenceChanged, so the width and height pair is read and reset
     * as one with respect to the listener; a size that rounds to zero in either dimension is never
     * applied.
     */
    private synchronized void update(float delta) {
        // Change framebuffer if needed
        if (_newH > 0 && _newW > 0) {
            if (_frameBuffer != null) {
                _frameBuffer.end();
                _frameBuffer.dispose();
            }
            _frameBuffer = new FrameBuffer(Pixmap.Format.RGB888, _newW, _newH, false);
            // Reset so each request rebuilds the buffer only once.
            _newH = -1;
            _newW = -1;
        }

        _effect.update(delta);
    }

    private void sleep(final int fps) {
        // Sleep thread if we are going too fast
        diff = System.currentTimeMillis() - start;
        // With FPS_LIMIT 30, integer division gives 33 ms; if 20 ms have passed since the last
        // frame, the thread sleeps 13 ms.
        long targetDelay = 1000 / fps;
        if (diff < targetDelay) {
            try {
                Thread.sleep(targetDelay - diff);
            } catch (InterruptedException e) {

            }
        }
        // Taken after the sleep, so the next diff covers update, draw and any time spent before
        // the next render call.
        start = System.currentTimeMillis();
    }

    @Override
    public void render(float delta) {

        // Throttle first, then apply the pending resize and advance time, so draw always uses the
        // current buffer.
        sleep(FPS_LIMIT);

        update(delta);

        draw(delta);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
    }







    private void initFromPreferences() {

        SharedPreferences prefs = LiveWallpaperAndroid.sharedPreferences;

        // Runs the quality branch directly, so the first framebuffer size is set without waiting
        // for a preference change.
        onSharedPreferenceChanged(prefs, "PREF_QUALITY");

        // Load default
        if (prefs.getBoolean("first_time", true)) {
            // On a first run, preset 0 becomes the starting look. Committing the flag also
            // notifies this listener with key "first_time", which falls through to the effect's
            // handler.
            _presets.get(0).saveToPreferences();

            prefs.edit().putBoolean("first_time", false).commit();
        }
    }






    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
                             float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }


    @Override
    public void previewStateChange(boolean isPreview) {
    }

    @Override
    public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // PREF_QUALITY is stored as a string index. A non-numeric value throws
        // NumberFormatException, and a number outside 0–3 throws ArrayIndexOutOfBoundsException.
        if (key.equals("PREF_QUALITY")) {
            // Change the quality
            _renderQuality = RenderQuality.values()[Integer.parseInt(prefs.getString(key, "3"))];

            if (_renderQuality.equals(RenderQuality.LOW)) {
                // Example: a 1080×1920 screen at LOW gives a 135×240 buffer, which the quad then
                // stretches to full screen.
                _newW = (int) (Gdx.graphics.getWidth() / 8.0f);
                _newH = (int) (Gdx.graphics.getHeight() / 8.0f);
            } else if (_renderQuality.equals(RenderQuality.MEDIUM)) {
                _newW = (int) (Gdx.graphics.getWidth() / 4.0f);
                _newH = (int) (Gdx.graphics.getHeight() / 4.0f);
            } else if (_renderQuality.equals(RenderQuality.HIGH)) {
                _newW = (int) (Gdx.graphics.getWidth() / 2.0f);
                _newH = (int) (Gdx.graphics.getHeight() / 2.0f);
            } else if (_renderQuality.equals(RenderQuality.MAX)) {
                _newW = Gdx.graphics.getWidth();
                _newH = Gdx.graphics.getHeight();
            }
        } else if (key.equals("PREF_RANDOMIZE")) {

            // The new group is not handed to the effect directly; only saveToPreferences is called
            // on it.
            SettingsGroup s = new SettingsGroup();

            // Keep drawing parameters
            s.zoom = _effect.getSettingsGroup().zoom;
            s.speed = _effect.getSettingsGroup().speed;
            s.scanLines = _effect.getSettingsGroup().scanLines;

            // Randomize it
            s.randomize();

            // Save to preferences
            s.saveToPreferences();

        } else if (key.equals("PREF_PRESET")) {
            // Defaults to "0" when the key is missing. After a valid preset is applied, the key is
            // reset to "-1", so picking the same preset again is still a change. The notification
            // caused by that reset fails the range check and does nothing.
            int p = Integer.parseInt(prefs.getString(key, "0"));
            if (p >= 0 && p < _presets.size()) {
                _presets.get(p).saveToPreferences();
                prefs.edit().putString("PREF_PRESET", "-1").commit();
            }
        } else if (key.equals("PREF_UNLOCK")) {

            // Message the android game to start the purchase
            game.getContext().sendBroadcast(new Intent("bml.prods.startpurchase"));

        } else {
            // Let effect handle it
            _effect.onPreferenceChanged(key);
        }
    }





    /**
     * Fills twelve presets, indexed 0 to 11 in insertion order; index 0 is also the first-run
     * default.
     */
    private void initPresets() {
        _presets.clear();

        // Preset 0
        SettingsGroup p1 = new SettingsGroup();
        // Every preset uses speed 0.2, so one 2π cycle of the effect's time takes about 2π / 0.2 ≈
        // 31.4 seconds.
        p1.speed = 0.2f;
        p1.zoom = 10;
        p1.scanLines = 0;
        p1.redColorType = ColorType.SIN;
        p1.redMultiplier = (float) Math.PI;
        p1.redPhase = (float) Math.PI/3;
        p1.greenColorType = ColorType.SIN;
        p1.greenMultiplier = (float) Math.PI;
        p1.greenPhase = 2*(float) Math.PI/3;
        p1.blueColorType = ColorType.SIN;
        p1.blueMultiplier = (float) Math.PI;
        p1.bluePhase = (float) Math.PI;
        _presets.add(p1);

        // Preset 1
        SettingsGroup p2 = new SettingsGroup();
        p2.speed = 0.2f;
        p2.zoom = 10;
        p2.scanLines = 0;
        p2.redColorType = ColorType.SIN;
        p2.redMultiplier = (float) Math.PI;
        p2.redPhase = (float) Math.PI/3;
        p2.greenColorType = ColorType.COS;
        p2.greenMultiplier = (float) Math.PI;
        p2.greenPhase = 2*(float) Math.PI/3;
        p2.blueColorType = ColorType.SIN;
        p2.blueMultiplier = (float) Math.PI;
        p2.bluePhase = (float) Math.PI;
        _presets.add(p2);

        // Preset 2
        SettingsGroup p3 = new SettingsGroup();
        p3.speed = 0.2f;
        p3.zoom = 10;
        p3.scanLines = 0;
        p3.redColorType = ColorType.SIN;
        p3.redMultiplier = (float) Math.PI;
        p3.redPhase = 0;
        p3.greenColorType = ColorType.COS;
        p3.greenMultiplier = (float) Math.PI;
        p3.greenPhase = 0;
        p3.blueColorType = ColorType.ZERO;
        p3.blueMultiplier = 0;
        p3.bluePhase = 0;
        _presets.add(p3);

        // Preset 3
        SettingsGroup p4 = new SettingsGroup();
        p4.speed = 0.2f;
        p4.zoom = 10;
        p4.scanLines = 0;
        p4.redColorType = ColorType.ONE;
        p4.redMultiplier = 0;
        p4.redPhase = 0;
        p4.greenColorType = ColorType.COS;
        p4.greenMultiplier = (float) Math.PI;
        p4.greenPhase = 0;
        p4.blueColorType = ColorType.SIN;
        p4.blueMultiplier = (float) Math.PI;
        p4.bluePhase = 0;
        _presets.add(p4);

        // Preset 4
        SettingsGroup p5 = new SettingsGroup();
        p5.speed = 0.2f;
        p5.zoom = 10;
        p5.scanLines = 0;
        p5.redColorType = ColorType.SIN;
        p5.redMultiplier = (float) Math.PI;
        p5.redPhase = 0;
        p5.greenColorType = ColorType.SIN;
        p5.greenMultiplier = (float) Math.PI;
        p5.greenPhase = 2*(float) Math.PI/3;
        p5.blueColorType = ColorType.SIN;
        p5.blueMultiplier = (float) Math.PI;
        p5.bluePhase = 4*(float) Math.PI/3;
        _presets.add(p5);


        // Preset 5
        SettingsGroup p6 = new SettingsGroup();
        p6.speed = 0.2f;
        // The only preset with zoom 5; presets 8 and 9 use 15 and the rest use 10.
        p6.zoom = 5;
        p6.scanLines = 0;
        p6.redColorType = ColorType.SIN;
        p6.redMultiplier = 2;
        p6.redPhase = 0;
        p6.greenColorType = ColorType.SIN;
        p6.greenMultiplier = 2;
        p6.greenPhase = 0;
        p6.blueColorType = ColorType.SIN;
        p6.blueMultiplier = 2;
        p6.bluePhase = 0;
        _presets.add(p6);


        // Preset 6
        SettingsGroup p7 = new SettingsGroup();
        p7.speed = 0.2f;
        p7.zoom = 10;
        p7.scanLines = 0;
        p7.redColorType = ColorType.EXP;
        p7.redMultiplier = -0.75f;
        p7.redPhase = -0.80f;
        p7.greenColorType = ColorType.EXP;
        p7.greenMultiplier = -2.15f;
        p7.greenPhase = -2.80f;
        p7.blueColorType = ColorType.SIN;
        p7.blueMultiplier = 1.05f;
        p7.bluePhase = -4.00f;
        _presets.add(p7);



        // Preset 7
        SettingsGroup p8 = new SettingsGroup();
        p8.speed = 0.2f;
        p8.zoom = 10;
        p8.scanLines = 0;
        p8.redColorType = ColorType.EXP;
        p8.redMultiplier = -0.75f;
        p8.redPhase = -0.80f;
        p8.greenColorType = ColorType.EXP;
        p8.greenMultiplier = -2.15f;
        p8.greenPhase = -2.80f;
        p8.blueColorType = ColorType.SIN;
        p8.blueMultiplier = 0.0f;
        p8.bluePhase = -0.90f;
        _presets.add(p8);


        // Preset 8
        SettingsGroup p9 = new SettingsGroup();
        p9.speed = 0.2f;
        p9.zoom = 15;
        // scanLines is 1 only in presets 8, 9 and 10; all others use 0.
        p9.scanLines = 1;
        p9.redColorType = ColorType.TAN;
        p9.redMultiplier = 0.15f;
        p9.redPhase = -4.9f;
        p9.greenColorType = ColorType.SIN;
        p9.greenMultiplier = 0.25f;
        p9.greenPhase = 0.0f;
        p9.blueColorType = ColorType.ZERO;
        p9.blueMultiplier = 0.0f;
        p9.bluePhase = 0.0f;
        _presets.add(p9);


        // Preset 9
        SettingsGroup p10 = new SettingsGroup();
        p10.speed = 0.2f;
        p10.zoom = 15;
        p10.scanLines = 1;
        p10.redColorType = ColorType.SIGN;
        p10.redMultiplier = 0.0f;
        p10.redPhase = 0.0f;
        p10.greenColorType = ColorType.SIGN;
        p10.greenMultiplier = 0.0f;
        p10.greenPhase = 0.0f;
        p10.blueColorType = ColorType.EXP;
        p10.blueMultiplier = -5.0f;
        p10.bluePhase = -0.60f;
        _presets.add(p10);


        // Preset 10
        SettingsGroup p11 = new SettingsGroup();
        p11.speed = 0.2f;
        p11.zoom = 10;
        p11.scanLines = 1;
        p11.redColorType = ColorType.SIGN;
        p11.redMultiplier = 0.0f;
        p11.redPhase = 0.0f;
        p11.greenColorType = ColorType.EXP;
        p11.greenMultiplier = 5.0f;
        p11.greenPhase = -1.50f;
        p11.blueColorType = ColorType.EXP;
        p11.blueMultiplier = -5.0f;
        p11.bluePhase = -0.60f;
        _presets.add(p11);


        // Preset 11
        SettingsGroup p12 = new SettingsGroup();
        p12.speed = 0.2f;
        p12.zoom = 10;
        p12.scanLines = 0;
        p12.redColorType = ColorType.ONE;
        p12.redMultiplier = 0.0f;
        p12.redPhase = 0.0f;
        p12.greenColorType = ColorType.EXP;
        p12.greenMultiplier = 5.0f;
        p12.greenPhase = -1.70f;
        p12.blueColorType = ColorType.EXP;
        p12.blueMultiplier = 3.15f;
        p12.bluePhase = -0.80f;
        _presets.add(p12);
    }

}
