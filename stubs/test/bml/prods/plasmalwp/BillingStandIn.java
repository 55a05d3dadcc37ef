/*
 * Stand-in for Google Play's in-app billing service: it answers unpaid, owning nothing, and its
 * purchase screen answers "canceled". Only a test's own call to setPaid makes it paid: then it
 * owns full_version and its purchase screen answers OK with that purchase.
 */
package bml.prods.plasmalwp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

public class BillingStandIn extends IInAppBillingService.Stub {

    static final String PURCHASE = "{\"productId\":\"full_version\",\"purchaseToken\":\"token-full\"}";

    private boolean paid;
    /** The tokens consumed. */
    public final ArrayList<String> consumed = new ArrayList<>();

    /** Installs the service as a device has it: the package manager resolves it, bindService hands it over. */
    public static BillingStandIn install() {
        BillingStandIn service = new BillingStandIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", "InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
        return service;
    }

    /** Runs the main looper while the billing client's background calls come back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The purchase screen that the activity started answers it. */
    public void answerPurchase(Activity activity) {
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE);
        shadowOf(activity).callOnActivityResult(requestCode,
                paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, paid ? data : null);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> owned = new ArrayList<>();
        if (paid && consumed.isEmpty()) {
            owned.add(PURCHASE);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumed.add(purchaseToken);
        return 0;
    }
}
