/*
 * Tracks whether the app runs as the full or the free version, storing the answer in shared
 * preferences under "type" and confirming it through in-app billing. One shared instance is set up
 * by init, which reads the stored type and starts billing setup. When setup succeeds while the
 * type is FREE, an inventory query runs, and finding the "full_version" purchase upgrades the app.
 * A makePurchase call made before a successful query is remembered and replayed when the query
 * finds no existing purchase. onActivityResult must be forwarded here so the helper can complete a
 * purchase flow.
 */
package bml.prods.plasmalwp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import bml.prods.iabutils.IabHelper;
import bml.prods.iabutils.IabResult;
import bml.prods.iabutils.Inventory;
import bml.prods.iabutils.Purchase;

public class IABManager implements
	IabHelper.QueryInventoryFinishedListener,
	IabHelper.OnIabSetupFinishedListener,
	IabHelper.OnIabPurchaseFinishedListener
{

	/**
	 * Handed to launchPurchaseFlow; the activity's result for this request reaches the helper
	 * through onActivityResult.
	 */
	public static final int REQUEST_CODE = 0;
	
	
	private static final String SKU_FULL = "full_version";
	
	private static final String VERSION_TYPE = "type";
	
	
	public enum VersionType { FULL, FREE }
	
	

	/**
	 * Static, so a second init in the same process skips setup; only the constructor clears it, so
	 * after destroy drops the instance the next getInstance allows setup again.
	 */
	private static boolean _inited = false;
	private static IABManager _instance = null;

	private Activity _activity;
	private SharedPreferences _sharedPreferences;

	private IabHelper _iabHelper;
	private Purchase _proPurchase;

	private VersionType _versionType;

	private boolean _toMakePurchase = false;
	private boolean _setupFinished = false;

	private IABManager() {
		_inited = false;
	}

	public static IABManager getInstance() {
		if (_instance == null) { _instance = new IABManager(); }
		return _instance;
	}

	public void init(Activity activity) {
		_activity = activity;
		if (!_inited) {
			_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);
			// A missing key defaults to FREE; any stored string other than "FULL" or "FREE" makes
			// valueOf throw IllegalArgumentException.
			_versionType = VersionType.valueOf(
					_sharedPreferences.getString(VERSION_TYPE, VersionType.FREE.toString()));

			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

			_iabHelper = new IabHelper(_activity.getBaseContext(), base64EncodedPublicKey);
			_iabHelper.enableDebugLogging(true);
			_iabHelper.startSetup(this);

			// Only a successful inventory query sets this back to true, and makePurchase waits on
			// it.
			_setupFinished = false;

			_inited = true;
		}
	}

	public void destroy() {
		if (_iabHelper != null) {
			_iabHelper.dispose();
		}
		_iabHelper = null;
		_instance = null;
	}

	public boolean hasFullVersion() {
		return _versionType.equals(VersionType.FULL);
	}
	
	private void upgradeToFull() {
		VersionType v = _versionType;
		
		_versionType = VersionType.FULL;
		
		// Now store to preferences
		_sharedPreferences.edit().putString(VERSION_TYPE, _versionType.toString()).commit();

		// Only restart if not already full
		if (!v.equals(VersionType.FULL)) {
			restartActivity();
		}
	}
	
	private void restartActivity() {
		Intent intent = new Intent(_activity, _activity.getClass());
		// Relaunches the same activity class with transition animations turned off around both
		// finish and start, so the reload shows the new version without a visible animation.
		_activity.overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_activity.finish();
		_activity.overridePendingTransition(0, 0);
		_activity.startActivity(intent);
	}
	
	public void makePurchase() {
		String payload = "";
		if (_setupFinished) {
			_iabHelper.launchPurchaseFlow(_activity, SKU_FULL, REQUEST_CODE, this, payload);
		} else {
			// Kept until onQueryInventoryFinished succeeds with no owned purchase, which then
			// calls makePurchase again.
			_toMakePurchase = true;
		}
	}



	// Listener that's called when in-app billing setup is complete
	// Implements IabHelper.OnIabSetupFinishedListener
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			Log.d("main", "In-app Billing setup failed: " + result);
		} else {
			Log.d("main", "In-app Billing is set up OK");
			
			if (_versionType.equals(VersionType.FREE)) {
				_iabHelper.queryInventoryAsync(this);
			}
		}
	}


	// Listener that's called when we finish querying the items and subscriptions we own
	// Implements IabHelper.QueryInventoryFinishedListener
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		Log.d("main", "Query inventory finished.");
		if (result.isFailure()) {
			Log.d("main", "Query inventory error: " + result.getMessage());
			// On a failed query the type drops to FREE in memory only: the preference is not
			// rewritten and _setupFinished stays false, so a pending purchase is not replayed.
			_versionType = VersionType.FREE;
		} else {
			Log.d("main", "Query inventory was successful.");

			// Do we have the pro upgrade?
			_proPurchase = inv.getPurchase(SKU_FULL);





			// Set before the branch so that the replayed makePurchase below launches the flow
			// instead of deferring again.
			_setupFinished = true;
			if (_proPurchase != null) {
				upgradeToFull();
			} else {
				if (_toMakePurchase) { makePurchase(); }
			}
		}
	}






	// Called when a purchase flow is complete
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		Log.d("main", "Purchase finished: " + result + ", purchase: " + info);

		if (result.isFailure()) {
			Log.d("main", "Purchase failed." + result.getMessage());
			return;
		} else if (info.getSku().equals(SKU_FULL)) {
			// bought the premium upgrade!
			Log.d("main", "Purchase is premium upgrade. Congratulating user.");
			
			upgradeToFull();
		}
	}




	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass on the activity result to the helper for handling
		_iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	
	
	public void revertToFree() {
		_versionType = VersionType.FREE;
		
		// Now store to preferences
		_sharedPreferences.edit().putString(VERSION_TYPE, _versionType.toString()).commit();

		// A consume runs only when this instance's inventory query found the purchase; the restart
		// follows in the callback whatever the consume result.
		if (_proPurchase != null) {
			_iabHelper.consumeAsync(_proPurchase, new IabHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					Log.d("consumeAsync", "result: " + result.getMessage());
					restartActivity();
				};
			});
		}
	}
	
}
