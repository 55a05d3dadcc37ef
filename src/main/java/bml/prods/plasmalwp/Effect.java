/*
 * Draws a full-screen shader effect. A fixed quad covering all of clip space is rendered with a
 * shader whose uniforms come from a SettingsGroup, which is loaded from preferences at
 * construction. update advances a time value scaled by the settings' speed. draw sends that time,
 * the target framebuffer's size and the color settings to the shader. Preference changes go to the
 * same SettingsGroup, so the next draw uses them.
 */
package bml.prods.plasmalwp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class Effect {

	/**
	 * Corners of clip space from -1 to 1, so the quad fills the whole viewport whatever the
	 * framebuffer resolution.
	 */
	private final static float[] _vertices = new float[] {
		-1.0f, -1.0f,
		-1.0f, 1.0f,
		1.0f, 1.0f,
		1.0f, -1.0f
	};
	/**
	 * Two triangles, (0,2,1) and (0,3,2), share the diagonal from corner 0 to corner 2 and
	 * together cover the quad.
	 */
	private final static short[] _indices = new short[] { 0, 2, 1, 0, 3, 2 };

	private final Mesh _mesh;
	/**
	 * Built during field initialization, before the constructor body runs, which is why the
	 * constructor can check isCompiled first.
	 */
	private final ShaderProgram _shader = new ShaderProgram(
			Gdx.files.internal("shaders/background.vert"),
			Gdx.files.internal("shaders/background.frag"));

	private float _time;
	
	private SettingsGroup _settings;

	public Effect() {

		if (!_shader.isCompiled()) {
			Gdx.app.log("Error compiling shader!", _shader.getLog());
			Gdx.app.exit();
		}

		// A static mesh with 4 vertices and 6 indices and a single 2-component attribute named
		// "position", matching the arrays above.
		_mesh = new Mesh(true, 4, 6, new VertexAttribute(Usage.Position, 2, "position"));
		_mesh.setVertices(_vertices);
		_mesh.setIndices(_indices);
		
		_time = 0;
		
		_settings = new SettingsGroup();
		_settings.initFromPreferences();
	}

	public void draw(FrameBuffer fb) {

		_shader.begin();

		_shader.setUniformf("resolution", fb.getWidth(), fb.getHeight());
		_shader.setUniformf("time", _time);
		_shader.setUniformf("scale", _settings.zoom);
		
		// The shader receives each ColorType's ordinal, so reordering that enum's constants
		// changes the integer sent.
		_shader.setUniformi("rColorType", _settings.redColorType.ordinal());
		_shader.setUniformi("gColorType", _settings.greenColorType.ordinal());
		_shader.setUniformi("bColorType", _settings.blueColorType.ordinal());
		
		_shader.setUniformf("colorMultR", _settings.redMultiplier);
		_shader.setUniformf("colorMultG", _settings.greenMultiplier);
		_shader.setUniformf("colorMultB", _settings.blueMultiplier);
		
		_shader.setUniformf("colorPhaseR", _settings.redPhase);
		_shader.setUniformf("colorPhaseG", _settings.greenPhase);
		_shader.setUniformf("colorPhaseB", _settings.bluePhase);
		
		_mesh.render(_shader, GL20.GL_TRIANGLES);

		_shader.end();
	}

	public void update(float delta) {
		_time += _settings.speed*delta;
		// Keeps time in [0, 2π) by resetting it to zero, which drops any overshoot; at speed 0.2
		// and delta 0.033 time grows by 0.0066 per call.
		if (_time >= 2*Math.PI) {
			_time = 0;
		}
	}
	
	
	/////////////////////////////////////////////////////////
	//                                                     //
	//                     Getters                         //
	//                                                     //
	/////////////////////////////////////////////////////////

	public SettingsGroup getSettingsGroup() {
		return _settings;
	}
	
	/////////////////////////////////////////////////////////
	//                                                     //
	//                     Setters                         //
	//                                                     //
	/////////////////////////////////////////////////////////

	public void onPreferenceChanged(String key) {
		_settings.onPreferenceChanged(key);
	}
	
	
	
	/////////////////////////////////////////////////////////
	//                                                     //
	//                    For disposing                    //
	//                                                     //
	/////////////////////////////////////////////////////////

	public void dispose() {
		_mesh.dispose();
		_shader.dispose();
	}
}
