/*
 * Talks to the in-app billing service over a bound binder: startSetup binds it and reports whether
 * version 3 billing works, and the later calls go through the _service it stores. Inventory
 * queries and consumes make the remote call on a new thread and post the result through the
 * main-looper handler, so those listeners run on the main thread. The purchase flow instead starts
 * the service's buy intent from an activity and is finished by handleActivityResult, which the
 * activity must call from its own result callback. The pending request code and listener are the
 * state those two calls share, and dispose unbinds and clears it all.
 */
package bml.prods.iabutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Client of the in-app billing service (API version 3): binds it, reads the items owned, runs the
 * purchase flow and consumes purchases. Results come back to the listeners on the main thread.
 */
public class IabHelper {

	/**
	 * Codes from the service; the negative ones are made here for failures the service cannot
	 * report, a RemoteException or unparsable JSON.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	/**
	 * Keys of the bundles and intent extras in which the service returns its results.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context _context;
	// Kept as given; purchase signatures are not verified with it.
	private final String _publicKey;
	/**
	 * Bound to the main looper, so each posted result reaches its listener on the main thread
	 * whichever thread finished the call.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());

	private boolean _debugLog = false;
	/**
	 * Set when the service connects, cleared on disconnect or dispose; each remote call below
	 * reads it.
	 */
	private IInAppBillingService _service;
	private ServiceConnection _serviceConn;

	/**
	 * State of the one pending purchase: launchPurchaseFlow sets both and handleActivityResult
	 * reads and clears the listener, so a second launch before the first result replaces the
	 * first.
	 */
	private int _requestCode;
	private OnIabPurchaseFinishedListener _purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		_context = context;
		_publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		_debugLog = enable;
	}

	private void logDebug(String msg) {
		if (_debugLog) { Log.d(TAG, msg); }
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		_serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The binder is turned into the interface and asked once whether in-app items are
				// supported; any response other than 0 is reported as a failed setup carrying that
				// code.
				_service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = _service.isBillingSupported(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing supported: " + response);
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				_service = null;
			}
		};

		// The action is limited to one package, so only that package's service can match the bind.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// If nothing resolves the intent or binding is refused, setup fails at once with code 3 on
		// the caller's thread; otherwise the listener waits for onServiceConnected.
		if (_context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !_context.bindService(intent, _serviceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so dispose does not unbind a connection that never bound.
			_serviceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (_serviceConn != null) {
			_context.unbindService(_serviceConn);
		}
		_serviceConn = null;
		_service = null;
		_purchaseListener = null;
	}

	/**
	 * Only response 0 fills the inventory; any other code is passed on with an empty one.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					Bundle owned = _service.getPurchases(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// Each entry is one purchase's JSON; the inventory keys them by SKU, so a
						// later entry with the same SKU replaces an earlier one.
						for (String data : owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)) {
							inv.addPurchase(new Purchase(data));
						}
					}
					result = new IabResult(response, "Inventory refresh: " + response);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					// Purchases parsed before the bad entry stay in the inventory handed to the
					// listener.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				_handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = _service.getBuyIntent(API_VERSION, _context.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the screen starts, since its result can only be matched against these.
			_requestCode = requestCode;
			_purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		} catch (IntentSender.SendIntentException e) {
			// Cleared so a later result with this request code is not taken as this purchase's.
			_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent."), null);
		}
	}

	/**
	 * Hands the result of the purchase screen to the purchase's listener. Returns false when the
	 * result is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: with request code 10 pending, a result for 11 returns false and leaves the
		// purchase pending; a result for 10 is taken once, after which the cleared listener makes
		// any repeat return false.
		if (requestCode != _requestCode || _purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = _purchaseListener;
		// Cleared before the listener runs, so a listener that launches another purchase keeps its
		// new pending state.
		_purchaseListener = null;

		// No data gives -1002 and data without a code counts as 0; a canceled result then
		// overrides either with 1, so RESULT_CANCELED with null data reports user canceled, not a
		// bad response.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_CANCELED) {
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
			return true;
		}
		try {
			// Reached only when both the activity result and the response are OK; the purchase is
			// read from the returned JSON.
			Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Consumes by the purchase's token on a new thread and posts the service's code, or -1001 on a
	 * RemoteException, to the main thread together with the purchase.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int response = _service.consumePurchase(API_VERSION, _context.getPackageName(), purchase.getToken());
					result = new IabResult(response, "Consume " + purchase.getSku() + ": " + response);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				_handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}
}
