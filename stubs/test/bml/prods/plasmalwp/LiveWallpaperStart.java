/*
 * The start: Robolectric as the host. Starts the wallpaper service through its engine on a
 * 480 x 800 surface, draws frames and prints the last frame's uniforms and framebuffer size; then
 * opens the settings screen with the billing stand-in installed, unpaid, and prints what it shows.
 * Run it with: mvn -B test -Dtest=LiveWallpaperStart
 */
package bml.prods.plasmalwp;

import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperStart {

    @Test
    public void start() throws Exception {
        RendererStandIn.startWallpaper(480, 800);
        for (int i = 0; i < 30; i++) {
            RendererStandIn.drawFrame();
        }
        System.out.println("Wallpaper, after 30 frames:");
        for (Map.Entry<String, Object> u : new TreeMap<>(RendererStandIn.GL.uniforms).entrySet()) {
            Object v = u.getValue();
            System.out.println("  " + u.getKey() + " = " + (v instanceof float[] ? ((float[]) v)[0] + " x " + ((float[]) v)[1] : v));
        }
        System.out.println("  (resolution is the framebuffer's size; the screen is 480 x 800)");

        BillingStandIn.install();
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        BillingStandIn.settle();
        System.out.println("Settings: " + (IABManager.getInstance().hasFullVersion() ? "full" : "free"));
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            System.out.println("  " + screen.getPreference(i).getTitle());
        }
        View banner = settings.findViewById(R.id.adView);
        System.out.println("  banner: " + (banner == null ? "none" : "\"" + ((TextView) banner).getText() + "\""));
    }
}
