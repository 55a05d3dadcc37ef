/*
 * Drives the settings activity under Robolectric with the billing service installed through
 * BillingStandIn, paid or not, or absent, and checks which preferences and banner it shows, what
 * it stores and when it restarts. Billing results come back from background threads, so each step
 * that waits on them calls BillingStandIn.settle.
 */
package bml.prods.plasmalwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * IABManager is a singleton shared by all tests; destroying it makes the next getInstance
     * build a fresh one.
     */
    @After
    public void dropBilling() {
        IABManager.getInstance().destroy();
    }

    private static LiveWallpaperSettings open() throws InterruptedException {
        // setup runs the activity through create, start and resume; settle then lets billing setup
        // and the inventory query deliver their results.
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        BillingStandIn.settle();
        return settings;
    }

    /** The activity that a restart started, opened. */
    private static LiveWallpaperSettings restarted(LiveWallpaperSettings settings) {
        // A change of version finishes the activity and starts it again; the started intent is
        // replayed to build the new one.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(LiveWallpaperSettings.class, restart).setup().get();
    }

    /**
     * Full shows the randomize and color preferences and hides the unlock box and the banner; free
     * is the reverse.
     */
    private static void assertFull(LiveWallpaperSettings settings, boolean full) {
        assertEquals(full, settings.findPreference("PREF_RANDOMIZE") != null);
        assertEquals(full, settings.findPreference("PREF_COLOR_TYPE_R") != null);
        assertEquals(!full, settings.findPreference("PREF_UNLOCK") != null);
        assertEquals(full, settings.findViewById(R.id.adView) == null);
    }

    @Test
    public void freeShowsFreePreferencesAndBanner_fullShowsFullWithout() throws Exception {
        BillingStandIn.install();
        LiveWallpaperSettings free = open();
        assertFull(free, false);
        assertEquals("Advertisement", ((TextView) free.findViewById(R.id.adView)).getText().toString());
        // Both are read back as stored preferences, so opening the screen must have written them.
        assertEquals("-1", prefs.getString("PREF_PRESET", null));
        assertEquals("3", prefs.getString("PREF_QUALITY", null));

        // With the old manager gone, the stored type FULL alone makes the next screen full.
        IABManager.getInstance().destroy();
        prefs.edit().putString("type", "FULL").commit();
        assertFull(open(), true);
    }

    @Test
    public void unlockRunsThePurchaseFlowThroughTheRunningWallpaper() throws Exception {
        BillingStandIn billing = BillingStandIn.install();
        RendererStandIn.startWallpaper(480, 800);
        LiveWallpaperSettings settings = open();
        CheckBoxPreference unlock = (CheckBoxPreference) settings.findPreference("PREF_UNLOCK");

        // Checking the box starts a purchase; the unpaid service answers canceled, so nothing
        // changes and the activity does not finish.
        unlock.setChecked(true);
        BillingStandIn.settle();
        billing.answerPurchase(settings);
        assertFalse(IABManager.getInstance().hasFullVersion());
        assertFalse(settings.isFinishing());

        billing.setPaid(true);
        // Unchecking starts a purchase as well; this time the paid answer makes the version full,
        // stores FULL and restarts the screen.
        unlock.setChecked(false);
        BillingStandIn.settle();
        billing.answerPurchase(settings);
        assertTrue(IABManager.getInstance().hasFullVersion());
        assertEquals("FULL", prefs.getString("type", null));
        assertFull(restarted(settings), true);
    }

    @Test
    public void withoutBillingServiceSetupFailsAndItStaysFree() throws Exception {
        // Nothing is installed, so the bind intent resolves to no service and setup fails;
        // makePurchase then starts no purchase screen.
        LiveWallpaperSettings settings = open();
        IABManager.getInstance().makePurchase();
        BillingStandIn.settle();
        assertFalse(IABManager.getInstance().hasFullVersion());
        assertNull(shadowOf(settings).getLastIntentSenderRequest());
    }

    @Test
    public void ownedAtStartUpBecomesFull() throws Exception {
        // The paid service owns full_version, so the first inventory query alone makes the version
        // full.
        BillingStandIn.install().setPaid(true);
        LiveWallpaperSettings settings = open();
        assertTrue(IABManager.getInstance().hasFullVersion());
        assertFull(restarted(settings), true);
    }

    @Test
    public void purchaseAskedBeforeSetupEndsIsMadeAfterTheInventory() throws Exception {
        BillingStandIn.install();
        // Only created, so no billing result has arrived yet: the purchase asked now is held and
        // launched once settle lets setup and the inventory finish.
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).create().get();
        IABManager.getInstance().makePurchase();
        assertNull(shadowOf(settings).getLastIntentSenderRequest());
        BillingStandIn.settle();
        assertNotNull(shadowOf(settings).getLastIntentSenderRequest());
    }

    @Test
    public void revertToFreeConsumesThePurchase_destroyStartsAfresh() throws Exception {
        BillingStandIn billing = BillingStandIn.install();
        billing.setPaid(true);
        LiveWallpaperSettings settings = restarted(open());

        // The type is stored as FREE at once; the consume runs in the background and is seen only
        // after settle.
        IABManager.getInstance().revertToFree();
        assertEquals("FREE", prefs.getString("type", null));
        BillingStandIn.settle();
        assertEquals("token-full", billing.consumed.get(0));
        assertFull(restarted(settings), false);

        IABManager old = IABManager.getInstance();
        old.destroy();
        // destroy unbinds the one billing connection and drops the singleton; once a token is
        // consumed the service owns nothing, so the new manager finds the version free.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(old != IABManager.getInstance());
        open();
        assertFalse(IABManager.getInstance().hasFullVersion());
    }
}
