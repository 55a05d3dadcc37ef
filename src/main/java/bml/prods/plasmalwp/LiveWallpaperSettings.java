/*
 * Shows the wallpaper's preference screen and connects it to the IABManager singleton. onCreate
 * initializes IABManager first, then picks the layout and preference XML according to
 * hasFullVersion() and loads an ad into adView when the layout has one. Activity results go on to
 * IABManager. While the activity is resumed, a broadcast with action "bml.prods.startpurchase"
 * triggers makePurchase(), and onPause removes that listener.
 */
package bml.prods.plasmalwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LiveWallpaperSettings extends PreferenceActivity {
    private PurchaseReceiver _purchaseReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts as the basic preference set and becomes prefs_full only when hasFullVersion()
        // returns true.
        int xmlResource = R.xml.prefs;

        super.onCreate(savedInstanceState);

        // Runs before either hasFullVersion() query below, so both queries see an initialized
        // manager.
        IABManager.getInstance().init(this);

        _purchaseReceiver = new PurchaseReceiver();

        // Defaults always come from R.xml.prefs, even in the full version; with readAgain false
        // they are written only on the first run.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        if(IABManager.getInstance().hasFullVersion())
            xmlResource = R.xml.prefs_full;

        // The layout is set before addPreferencesFromResource so the preferences fill the list
        // inside the chosen layout.
        setContentView(IABManager.getInstance().hasFullVersion() ? R.layout.preferences_activity_full : R.layout.preferences_activity);
        addPreferencesFromResource(xmlResource);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // findViewById returns null when the inflated layout has no view with this id, and ad
        // loading is then skipped.
        if( mAdView != null ) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IABManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(
                "bml.prods.startpurchase");
        // Registered only while resumed; onPause unregisters the same instance, and registrations
        // must stay paired because unregistering a receiver that is not registered throws.
        registerReceiver(_purchaseReceiver, filter);
    }

    @Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(_purchaseReceiver);
	}

	public class PurchaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to this action, so this test only passes matching
			// broadcasts.
			if (intent.getAction().startsWith("bml.prods.startpurchase")) {
				IABManager.getInstance().makePurchase();
			}
		}
	}
}
