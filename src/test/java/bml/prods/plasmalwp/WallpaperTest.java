package bml.prods.plasmalwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final Map<String, Object> uniforms = RendererStandIn.GL.uniforms;

    @Test
    public void drawsThePlasmaEachFrame() {
        RendererStandIn.startWallpaper(480, 800);
        RendererStandIn.drawFrame();
        float time = (Float) uniforms.get("time");
        RendererStandIn.drawFrame();
        assertEquals(time + 0.2f * Gdx.graphics.getDeltaTime(), (Float) uniforms.get("time"), 1e-6f);
        System.out.println(uniforms.keySet());
    }
}
