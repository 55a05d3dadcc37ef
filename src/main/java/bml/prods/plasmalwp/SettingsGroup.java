/*
 * Holds the plasma wallpaper's settings: speed, zoom, a scanline flag, and for each of red, green
 * and blue a generator function, multiplier and phase. The float multiplier and phase fields are
 * stored as integer preferences scaled by COLOR_MULT_K and COLOR_PHASE_K. initFromPreferences
 * loads every field, onPreferenceChanged reloads the one field for a key, and saveToPreferences
 * writes all fields back. All three read the static LiveWallpaperAndroid.sharedPreferences, which
 * must be set before any of them is called.
 */
package bml.prods.plasmalwp;

import android.content.SharedPreferences;

import com.badlogic.gdx.math.MathUtils;

public class SettingsGroup {

	/**
	 * Stored multiplier int = multiplier × 20, so a stored 30 becomes 1.5f.
	 */
	public static final float COLOR_MULT_K = 20f;
	/**
	 * Stored phase int = phase × 10, so a stored -15 becomes -1.5f.
	 */
	public static final float COLOR_PHASE_K = 10f;

	// available options for color creation
	public enum ColorType {
		/**
		 * Preferences store the ordinal as a string, so reordering these constants changes what
		 * saved values mean.
		 */
		SIN, COS, TAN, SIGN, ZERO, ONE, EXP, LOG
	}

	public float speed = 0.1f;

	public int zoom = 10;
	/**
	 * Always 0 or 1, mirroring the PREF_SCANLINES boolean, because it is passed to the shader as
	 * an int.
	 */
	public int scanLines = 0;

	// color options
	public ColorType redColorType = ColorType.SIN;
	public float redMultiplier = 1f;
	public float redPhase = 0f;

	public ColorType greenColorType = ColorType.SIN;
	public float greenMultiplier = 1f;
	public float greenPhase = 0f;

	public ColorType blueColorType = ColorType.SIN;
	public float blueMultiplier = 1f;
	public float bluePhase = 0f;

	public void randomize() {
		// MathUtils.random(int, int) includes both ends, so every constant from index 0 to 7 can
		// be picked.
		redColorType = ColorType.values()[MathUtils.random(0,
				ColorType.values().length - 1)];
		greenColorType = ColorType.values()[MathUtils.random(0,
				ColorType.values().length - 1)];
		blueColorType = ColorType.values()[MathUtils.random(0,
				ColorType.values().length - 1)];

		// -100..100 divided by 20 gives -5.0..5.0 in steps of 0.05.
		redMultiplier = MathUtils.random(-100, 100) / COLOR_MULT_K;
		greenMultiplier = MathUtils.random(-100, 100) / COLOR_MULT_K;
		blueMultiplier = MathUtils.random(-100, 100) / COLOR_MULT_K;

		// -50..50 divided by 10 gives -5.0..5.0 in steps of 0.1.
		redPhase = MathUtils.random(-50, 50) / COLOR_PHASE_K;
		greenPhase = MathUtils.random(-50, 50) / COLOR_PHASE_K;
		bluePhase = MathUtils.random(-50, 50) / COLOR_PHASE_K;
	}

	// utils for settings screen to work with color ranges re COLOR_MULT_K and
	// COLOR_PHASE_K
	private void setColorMultR(int m) {
		// Converts a stored slider integer to the float, for example 40 / 20 = 2.0f.
		redMultiplier = m / COLOR_MULT_K;
	}

	private void setColorMultG(int m) {
		greenMultiplier = m / COLOR_MULT_K;
	}

	private void setColorMultB(int m) {
		blueMultiplier = m / COLOR_MULT_K;
	}

	private void setColorPhaseR(int m) {
		redPhase = m / COLOR_PHASE_K;
	}

	private void setColorPhaseG(int m) {
		greenPhase = m / COLOR_PHASE_K;
	}

	private void setColorPhaseB(int m) {
		bluePhase = m / COLOR_PHASE_K;
	}

	private int getColorMultR() {
		// The cast truncates toward zero, so 1.49f × 20 = 29.8 is saved as 29.
		return (int) (redMultiplier * COLOR_MULT_K);
	}

	private int getColorMultG() {
		return (int) (greenMultiplier * COLOR_MULT_K);
	}

	private int getColorMultB() {
		return (int) (blueMultiplier * COLOR_MULT_K);
	}

	private int getColorPhaseR() {
		return (int) (redPhase * COLOR_PHASE_K);
	}

	private int getColorPhaseG() {
		return (int) (greenPhase * COLOR_PHASE_K);
	}

	private int getColorPhaseB() {
		return (int) (bluePhase * COLOR_PHASE_K);
	}

	public void saveToPreferences() {

		// Each key's value type must match what initFromPreferences reads: strings for list
		// values, a boolean for scanlines and ints for multipliers and phases.
		SharedPreferences.Editor prefs = LiveWallpaperAndroid.sharedPreferences.edit();

		// common
		prefs.putString("PREF_TIME_MULT", String.valueOf(speed));
		prefs.putString("PREF_SCALE", String.valueOf(zoom));
		// Only the value 1 is saved as true.
		prefs.putBoolean("PREF_SCANLINES", scanLines == 1);

		// color
		prefs.putString("PREF_COLOR_TYPE_R",
				String.valueOf(redColorType.ordinal()));

		// The ordinal is saved as a string and later parsed back as an index into
		// ColorType.values().
		prefs.putString("PREF_COLOR_TYPE_G",
				String.valueOf(greenColorType.ordinal()));

		prefs.putString("PREF_COLOR_TYPE_B",
				String.valueOf(blueColorType.ordinal()));

		// Saved through the scaling getters, so fractional steps below the 1/20 grid are lost.
		prefs.putInt("PREF_COLOR_MULT_R", getColorMultR());
		prefs.putInt("PREF_COLOR_MULT_G", getColorMultG());
		prefs.putInt("PREF_COLOR_MULT_B", getColorMultB());

		prefs.putInt("PREF_COLOR_PHASE_R", getColorPhaseR());
		prefs.putInt("PREF_COLOR_PHASE_G", getColorPhaseG());
		prefs.putInt("PREF_COLOR_PHASE_B", getColorPhaseB());
		// commit writes synchronously; its success result is ignored.
		prefs.commit();
	}

	/**
	 * Updates only the field tied to key and ignores unknown keys; key must not be null, since
	 * key.equals is called on it.
	 */
	public void onPreferenceChanged(String key) {
		SharedPreferences prefs = LiveWallpaperAndroid.sharedPreferences;
		// The fallback speed here is 0.25, while initFromPreferences uses 0.2.
		if (key.equals("PREF_TIME_MULT"))
			speed = Float.parseFloat(prefs.getString(key, "0.25"));
		else if (key.equals("PREF_SCALE"))
			zoom = Integer.parseInt(prefs.getString(key, "10"));
		else if (key.equals("PREF_SCANLINES")) {
			// Maps the boolean back to the 0/1 int that the shader receives.
			if (prefs.getBoolean(key, false))
				scanLines = 1;
			else
				scanLines = 0;
        } 
		
        else if (key.equals("PREF_COLOR_TYPE_R"))
			redColorType = ColorType.values()[Integer.parseInt(prefs
					.getString(key, "0"))];
		else if (key.equals("PREF_COLOR_TYPE_G"))
			greenColorType = ColorType.values()[Integer.parseInt(prefs
					.getString(key, "0"))];
		else if (key.equals("PREF_COLOR_TYPE_B"))
			blueColorType = ColorType.values()[Integer.parseInt(prefs
					.getString(key, "0"))];

        else if (key.equals("PREF_COLOR_MULT_R"))
			setColorMultR(prefs.getInt(key, 0));
		else if (key.equals("PREF_COLOR_MULT_G"))
			setColorMultG(prefs.getInt(key, 0));
		else if (key.equals("PREF_COLOR_MULT_B"))
			setColorMultB(prefs.getInt(key, 0));

        else if (key.equals("PREF_COLOR_PHASE_R"))
			setColorPhaseR(prefs.getInt(key, 0));
		else if (key.equals("PREF_COLOR_PHASE_G"))
			setColorPhaseG(prefs.getInt(key, 0));
		else if (key.equals("PREF_COLOR_PHASE_B"))
			setColorPhaseB(prefs.getInt(key, 0));
        
        
	}

	/**
	 * A stored string that does not parse as a number throws NumberFormatException, and an ordinal
	 * of 8 or more throws ArrayIndexOutOfBoundsException.
	 */
	public void initFromPreferences() {
		SharedPreferences prefs = LiveWallpaperAndroid.sharedPreferences;

		speed = Float.parseFloat(prefs.getString("PREF_TIME_MULT", "0.2"));
		zoom = Integer.parseInt(prefs.getString("PREF_SCALE", "10"));
		if (prefs.getBoolean("PREF_SCANLINES", false))
			scanLines = 1;
		else
			scanLines = 0;

		// With no stored value, "0" selects SIN.
		redColorType = ColorType.values()[Integer.parseInt(prefs.getString(
				"PREF_COLOR_TYPE_R", "0"))];
		greenColorType = ColorType.values()[Integer.parseInt(prefs.getString(
				"PREF_COLOR_TYPE_G", "0"))];
		blueColorType = ColorType.values()[Integer.parseInt(prefs.getString(
				"PREF_COLOR_TYPE_B", "0"))];

		// With no stored ints, every multiplier becomes 0f and every phase 0f.
		setColorMultR(prefs.getInt("PREF_COLOR_MULT_R", 0));
		setColorMultG(prefs.getInt("PREF_COLOR_MULT_G", 0));
		setColorMultB(prefs.getInt("PREF_COLOR_MULT_B", 0));

		setColorPhaseR(prefs.getInt("PREF_COLOR_PHASE_R", 0));
		setColorPhaseG(prefs.getInt("PREF_COLOR_PHASE_G", 0));
		setColorPhaseB(prefs.getInt("PREF_COLOR_PHASE_B", 0));

	}
}
