#ifdef GL_ES
precision highp float;
#endif

uniform vec2 resolution;
uniform float time;
uniform float scale;

// SettingsGroup.ColorType ordinals: SIN, COS, TAN, SIGN, ZERO, ONE, EXP, LOG
uniform int rColorType;
uniform int gColorType;
uniform int bColorType;

uniform float colorMultR;
uniform float colorMultG;
uniform float colorMultB;

uniform float colorPhaseR;
uniform float colorPhaseG;
uniform float colorPhaseB;

float colorFunction(int type, float x) {
	if (type == 0) return sin(x);
	if (type == 1) return cos(x);
	if (type == 2) return tan(x);
	if (type == 3) return sign(x);
	if (type == 4) return 0.0;
	if (type == 5) return 1.0;
	if (type == 6) return exp(x);
	return log(x);
}

void main() {
	vec2 p = gl_FragCoord.xy / resolution.y * scale;

	// every term has a whole period in time of 2 pi, as Effect wraps time there
	float v = sin(p.x + time)
		+ sin(p.y - time)
		+ sin(0.5 * (p.x + p.y) + 2.0 * time)
		+ sin(length(p - 0.5 * scale * vec2(resolution.x / resolution.y, 1.0)) - time);
	v *= 0.25;

	gl_FragColor = vec4(
		colorFunction(rColorType, colorMultR * v + colorPhaseR),
		colorFunction(gColorType, colorMultG * v + colorPhaseG),
		colorFunction(bColorType, colorMultB * v + colorPhaseB),
		1.0);
}
