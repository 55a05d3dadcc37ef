/*
 * Runs the live wallpaper through its service and engine on a 480 x 800 surface, drawing frames by
 * hand through RendererStandIn, and checks that preference changes reach the shader uniforms the
 * recording GL keeps. The uniforms and draws are static and shared with RendererStandIn.GL;
 * startWallpaper clears them and one frame is drawn before each test, so each uniform already
 * holds a value. Preferences are changed through the same SharedPreferences the service uses, and
 * a frame is drawn after a change before uniforms are read.
 */
package bml.prods.plasmalwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final Map<String, Object> uniforms = RendererStandIn.GL.uniforms;
    private static final List<int[]> draws = RendererStandIn.GL.draws;

    private SharedPreferences prefs;

    @Before
    public void startWallpaper() {
        RendererStandIn.startWallpaper(480, 800);
        prefs = LiveWallpaperAndroid.sharedPreferences;
        RendererStandIn.drawFrame();
    }

    private static float uniform(String name) {
        return (Float) uniforms.get(name);
    }

    @Test
    public void eachFrameAdvancesTimeAndDrawsTheEffectThenTheQuad() {
        float time = uniform("time");
        draws.clear();
        RendererStandIn.drawFrame();
        // drawFrame advances the clock by 40 ms, and at the default speed time grows by 0.2 of the
        // frame's delta.
        assertEquals(time + 0.2f * Gdx.graphics.getDeltaTime(), uniform("time"), 1e-6f);

        // Two draws a frame: the effect into a framebuffer with a nonzero name, then a quad onto
        // the screen, framebuffer 0, with a different program.
        assertEquals(2, draws.size());
        assertNotEquals(0, draws.get(0)[0]);
        assertEquals(0, draws.get(1)[0]);
        assertNotEquals(draws.get(0)[1], draws.get(1)[1]);

        // 100 x 0.04 s a frame passes 2 pi on the second frame
        prefs.edit().putString("PREF_TIME_MULT", "100").commit();
        RendererStandIn.drawFrame();
        assertEquals(4f, uniform("time"), 0.1f);
        RendererStandIn.drawFrame();
        // Exactly 0, not the 8 minus 2 pi that a modulo would give: once past the limit, time goes
        // back to zero.
        assertEquals(0f, uniform("time"), 0f);
    }

    @Test
    public void qualityGivesTheFramebufferSizeOnTheNextFrame() {
        // Quality 0 to 3 gives one eighth, a quarter, half and the whole surface: 480 x 800
        // divided by 8 is 60 x 100.
        int[][] sizes = {{60, 100}, {120, 200}, {240, 400}, {480, 800}};
        for (int quality = 0; quality < 4; quality++) {
            prefs.edit().putString("PREF_QUALITY", String.valueOf(quality)).commit();
            RendererStandIn.drawFrame();
            float[] resolution = (float[]) uniforms.get("resolution");
            assertArrayEquals(new float[] {sizes[quality][0], sizes[quality][1]}, resolution, 0f);
        }
    }

    @Test
    public void appearanceSettingsReachTheShaders() {
        prefs.edit().putString("PREF_SCALE", "15").putBoolean("PREF_SCANLINES", true)
                .putString("PREF_COLOR_TYPE_G", "6").putInt("PREF_COLOR_MULT_R", 30)
                .putInt("PREF_COLOR_PHASE_B", -23).commit();
        RendererStandIn.drawFrame();
        // Scale passes as is and the scan-line flag becomes the int 1; multipliers are divided by
        // 20 (30 gives 1.5), phases by 10 (-23 gives -2.3), and type string 6 selects EXP.
        assertEquals(15f, uniform("scale"), 0f);
        assertEquals(1, uniforms.get("scanLines"));
        assertEquals(SettingsGroup.ColorType.EXP.ordinal(), uniforms.get("gColorType"));
        assertEquals(1.5f, uniform("colorMultR"), 1e-6f);
        assertEquals(-2.3f, uniform("colorPhaseB"), 1e-6f);
    }

    @Test
    public void presetsReachPreferencesAndShaders() {
        // preset 0, saved on the first run
        assertFalse(prefs.getBoolean("first_time", true));
        assertEquals(2.0f, uniform("colorPhaseG"), 1e-6f);

        prefs.edit().putString("PREF_PRESET", "8").commit();
        RendererStandIn.drawFrame();
        // Choosing preset 8 copies its values into the single preferences, scale 15 among them,
        // and sets PREF_PRESET back to -1.
        assertEquals("-1", prefs.getString("PREF_PRESET", null));
        assertEquals("15", prefs.getString("PREF_SCALE", null));
        assertEquals(15f, uniform("scale"), 0f);
        assertEquals(1, uniforms.get("scanLines"));
        assertEquals(SettingsGroup.ColorType.TAN.ordinal(), uniforms.get("rColorType"));
        assertEquals(-4.9f, uniform("colorPhaseR"), 1e-6f);

        Map<String, Object> before = new HashMap<>(uniforms);
        // Preset 12 is expected to stay stored and to leave these four uniforms as they were.
        prefs.edit().putString("PREF_PRESET", "12").commit();
        RendererStandIn.drawFrame();
        assertEquals("12", prefs.getString("PREF_PRESET", null));
        for (String name : new String[] {"scale", "scanLines", "rColorType", "colorPhaseR"}) {
            assertEquals(name, before.get(name), uniforms.get(name));
        }
    }

    @Test
    public void randomizeKeepsZoomSpeedAndScanLines() {
        prefs.edit().putString("PREF_SCALE", "20").putString("PREF_TIME_MULT", "0.4")
                .putBoolean("PREF_SCANLINES", true).commit();
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        // No frame is drawn after this commit, so the randomizing must happen in the change
        // listener during the commit itself.
        prefs.edit().putBoolean("PREF_RANDOMIZE", true).commit();

        assertEquals("20", prefs.getString("PREF_SCALE", null));
        assertEquals("0.4", prefs.getString("PREF_TIME_MULT", null));
        assertTrue(prefs.getBoolean("PREF_SCANLINES", false));
        int changed = 0;
        for (String key : new String[] {"R", "G", "B"}) {
            for (String kind : new String[] {"PREF_COLOR_TYPE_", "PREF_COLOR_MULT_", "PREF_COLOR_PHASE_"}) {
                // Counts which of the nine color values changed; at least one must, while zoom,
                // speed and scan lines stay, each multiplier stays within -100 to 100 and each
                // phase within -50 to 50.
                changed += before.get(kind + key).equals(prefs.getAll().get(kind + key)) ? 0 : 1;
            }
            int mult = prefs.getInt("PREF_COLOR_MULT_" + key, 0);
            int phase = prefs.getInt("PREF_COLOR_PHASE_" + key, 0);
            assertTrue(mult >= -100 && mult <= 100 && phase >= -50 && phase <= 50);
        }
        assertTrue(changed > 0);
    }
}
