/*
 * Stand-in for the renderer that Robolectric lacks: the GPU, the GL thread and libGDX's C library
 * (no JVM build for arm64). libGDX is instrumented (robolectric.properties), so its natives do
 * nothing; these shadows answer the calls that must answer and keep what the tests read back.
 * Everything else is real: the service, its engine, the libGDX backend and the project's classes.
 */
package bml.prods.plasmalwp;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

public class RendererStandIn {

    /** Starts the wallpaper service as the host does, on a surface of the given size. */
    public static WallpaperService.Engine startWallpaper(int width, int height) {
        GL.reset();
        WallpaperService service = Robolectric.buildService(LiveWallpaperAndroid.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, width, height);
        return engine;
    }

    /** Lets 40 ms pass on the clock that libGDX reads, then draws one frame on the "GL thread". */
    public static void drawFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        GLThread.renderer.onDrawFrame(GLThread.GL_10);
    }

    /** The GL thread: the renderer is called at once, and a frame only when drawFrame asks. */
    @Implements(GLSurfaceView.class)
    public static class GLThread extends ShadowGLSurfaceView {
        static final GL10 GL_10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
        static GLSurfaceView.Renderer renderer;

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer r) {
            renderer = r;
        }

        @Implementation
        protected void surfaceCreated(SurfaceHolder holder) {
            renderer.onSurfaceCreated(GL_10, null);
        }

        @Implementation
        protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            renderer.onSurfaceChanged(GL_10, w, h);
        }

        @Implementation
        protected void requestRender() {
        }

        @Implementation
        protected void setRenderMode(int renderMode) {
        }
    }

    /**
     * OpenGL ES 2.0: shaders compile, link and name the uniforms and attributes that their source
     * declares; uniform values and draws are kept for the tests.
     */
    @Implements(AndroidGL20.class)
    public static class GL {
        /** The last value set of each uniform, by name: a Float, an int or a float[] of two. */
        public static final Map<String, Object> uniforms = new HashMap<>();
        /** Each draw as {framebuffer bound, program in use}. */
        public static final List<int[]> draws = new ArrayList<>();

        private static final Map<Integer, String> sources = new HashMap<>();
        private static final Map<Integer, String> locations = new HashMap<>();
        private static int lastName, program, framebuffer;

        static void reset() {
            uniforms.clear();
            draws.clear();
        }

        private static int newName() {
            return ++lastName;
        }

        private static void newNames(int n, IntBuffer names) {
            for (int i = 0; i < n; i++) {
                names.put(names.position() + i, newName());
            }
        }

        /** The location of a variable that the program's shaders declare, else -1. */
        private static int locate(int prog, String kind, String name) {
            Pattern declared = Pattern.compile("\\b" + kind + "\\s+\\w+\\s+" + name + "\\s*;");
            if (!declared.matcher(sources.getOrDefault(prog, "")).find()) {
                return -1;
            }
            int location = newName();
            locations.put(location, name);
            return location;
        }

        @Implementation protected int glCreateShader(int type) { return newName(); }
        @Implementation protected int glCreateProgram() { return newName(); }
        @Implementation protected void glShaderSource(int shader, String source) { sources.put(shader, source); }

        @Implementation
        protected void glAttachShader(int prog, int shader) {
            sources.merge(prog, sources.get(shader), String::concat);
        }

        @Implementation protected void glGetShaderiv(int shader, int pname, IntBuffer params) { params.put(0, 1); }

        @Implementation
        protected void glGetProgramiv(int prog, int pname, IntBuffer params) {
            params.put(0, pname == GL20.GL_LINK_STATUS ? 1 : 0);
        }

        @Implementation protected int glGetUniformLocation(int prog, String name) { return locate(prog, "uniform", name); }
        @Implementation protected int glGetAttribLocation(int prog, String name) { return locate(prog, "attribute", name); }
        @Implementation protected void glUseProgram(int prog) { program = prog; }
        @Implementation protected void glUniform1f(int location, float x) { uniforms.put(locations.get(location), x); }
        @Implementation protected void glUniform1i(int location, int x) { uniforms.put(locations.get(location), x); }

        @Implementation
        protected void glUniform2f(int location, float x, float y) {
            uniforms.put(locations.get(location), new float[] {x, y});
        }

        @Implementation protected void glGenBuffers(int n, IntBuffer names) { newNames(n, names); }
        @Implementation protected void glGenTextures(int n, IntBuffer names) { newNames(n, names); }
        @Implementation protected void glGenFramebuffers(int n, IntBuffer names) { newNames(n, names); }
        @Implementation protected void glGenRenderbuffers(int n, IntBuffer names) { newNames(n, names); }
        @Implementation protected void glBindFramebuffer(int target, int name) { framebuffer = name; }
        @Implementation protected int glCheckFramebufferStatus(int target) { return GL20.GL_FRAMEBUFFER_COMPLETE; }

        @Implementation
        protected void glDrawElements(int mode, int count, int type, Buffer indices) {
            draws.add(new int[] {framebuffer, program});
        }

        @Implementation
        protected void glDrawElements(int mode, int count, int type, int indices) {
            draws.add(new int[] {framebuffer, program});
        }
    }

    /** libGDX's C library: nothing to load. */
    @Implements(GdxNativesLoader.class)
    public static class NativesLoader {
        @Implementation
        protected static void load() {
        }
    }

    /** libGDX's native buffers, as plain direct buffers. */
    @Implements(BufferUtils.class)
    public static class Buffers {
        @Implementation
        protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
            return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
        }

        @Implementation
        protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
            dst.limit(dst.capacity());
            for (int i = 0; i < numFloats; i++) {
                ((ByteBuffer) dst).putFloat(i * 4, src[offset + i]);
            }
        }
    }

    /** libGDX's native pixmaps: blank pixels of the size asked for. */
    @Implements(Gdx2DPixmap.class)
    public static class Pixmaps {
        @Implementation
        protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
            nativeData[1] = width;
            nativeData[2] = height;
            nativeData[3] = format;
            return ByteBuffer.allocateDirect(width * height * 4);
        }
    }
}
