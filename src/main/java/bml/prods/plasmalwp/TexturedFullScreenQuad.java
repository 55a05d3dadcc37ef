/*
 * Draws a frame buffer's color texture over the whole screen as two triangles, using the textured
 * shader with a scanLines uniform. The shader compiles when the field is initialized, and the mesh
 * is built once in the constructor and reused by every draw. dispose releases both.
 */
package bml.prods.plasmalwp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class TexturedFullScreenQuad {

    /**
     * Each vertex is clip-space x, y followed by texture u, v; v is flipped, so the bottom edge (y
     * = -1) samples v = 1.
     */
    private final static float[] _vertices = new float[] {
            -1.0f, -1.0f,
            0.0f, 1.0f,

            -1.0f, 1.0f,
            0.0f, 0.0f,

            1.0f, 1.0f,
            1.0f, 0.0f,

            1.0f, -1.0f,
            1.0f, 1.0f
    };

    /**
     * Triangles 0-2-1 and 0-3-2 share the diagonal from vertex 0 to vertex 2 and cover the quad.
     */
    private final static short[] _indices = new short[] { 0, 2, 1, 0, 3, 2 };

    private final ShaderProgram _shader =
            new ShaderProgram(Gdx.files.internal("shaders/textured.vert"),
                    Gdx.files.internal("shaders/textured.frag"));
    private final Mesh _mesh;

    public TexturedFullScreenQuad() {
        if (!_shader.isCompiled()) {
            Gdx.app.log("Error compiling shader!", _shader.getLog());
            // No return follows, so the mesh below is still built.
            Gdx.app.exit();
        }
        // The attribute names must match those declared in textured.vert, because the shader binds
        // them by name.
        _mesh = new Mesh(true, 4, 6, new VertexAttribute(Usage.Position, 2, "position"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "texCoord"));
        _mesh.setVertices(_vertices);
        _mesh.setIndices(_indices);
    }

    public void draw(FrameBuffer fb, int scanLines) {
        final GLCommon gl = Gdx.gl;

        _shader.begin();
        _shader.setUniformi("scanLines", scanLines);
        // The color texture is bound on texture unit 0.
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        fb.getColorBufferTexture().bind();
        _mesh.render(_shader, GL10.GL_TRIANGLES);
        _shader.end();
    }

    public void dispose() {
        _mesh.dispose();
        _shader.dispose();
    }
}
