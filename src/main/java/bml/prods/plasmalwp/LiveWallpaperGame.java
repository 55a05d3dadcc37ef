/*
 * Creates the wallpaper's single screen, registers it for preference changes before its init reads
 * preferences, then makes it the active screen.
 */
package bml.prods.plasmalwp;

import android.content.Context;

import com.badlogic.gdx.Game;

public class LiveWallpaperGame extends Game {

	private Context _context;


	public LiveWallpaperGame(Context context) {
		_context = context;
	}


	@Override
	public void create() {

		LiveWallpaperScreen lw = new LiveWallpaperScreen(this);

		LiveWallpaperAndroid.sharedPreferences.registerOnSharedPreferenceChangeListener(lw);
		lw.init();

		setScreen(lw);
	}



	public Context getContext() { return _context; }
}
