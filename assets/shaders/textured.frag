#ifdef GL_ES
precision mediump float;
#endif

// the framebuffer's texture, on unit 0
uniform sampler2D u_texture;
// 1: every other screen row is darkened
uniform int scanLines;

varying vec2 v_texCoord;

void main() {
	vec4 color = texture2D(u_texture, v_texCoord);
	if (scanLines == 1 && mod(floor(gl_FragCoord.y), 2.0) < 1.0) {
		color.rgb *= 0.5;
	}
	gl_FragColor = color;
}
