package bml.prods.plasmalwp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class LiveWallpaperAndroid extends AndroidLiveWallpaperService {

	// The settings screen writes these same preferences; the running wallpaper listens to them.
	public static SharedPreferences sharedPreferences;

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useGL20 = true;

		initialize(new LiveWallpaperGame(this), config);
	}

	@Override
	public void onDestroy() {
		// The game's screen listens to the preferences; a destroyed wallpaper must stop acting on them.
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(
				(LiveWallpaperScreen) ((LiveWallpaperGame) getLiveWallpaper().getListener()).getScreen());
		super.onDestroy();
	}
}
