/*
 * Checks the upgrade page against billing classes whose owned purchases live in the static list
 * BillingClient.owned, emptied before each test. open builds the page and settles it. settle pumps
 * the main looper until the page finishes or about a second passes, so answers posted from
 * background billing work arrive. The cases are no purchase, an owned unacknowledged one and a
 * pending one.
 */
package style_7.flipclock_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeToPROTest {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void unpaid() {
        BillingClient.owned.clear();
    }

    /** Opens the page and lets billing answer, its background calls included. */
    UpgradeToPRO open() throws InterruptedException {
        UpgradeToPRO page = Robolectric.buildActivity(UpgradeToPRO.class).setup().get();
        settle(page);
        return page;
    }

    static void settle(UpgradeToPRO page) throws InterruptedException {
        // Idle then sleep: each round runs what is posted, then gives background calls time to
        // post more.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void buyingWithoutPaymentUnlocksNothing() throws Exception {
        UpgradeToPRO page = open();
        View buy = page.findViewById(R.id.buy);
        buy.performClick();
        // Disabled while buying runs and enabled again once it ends without payment, leaving pro
        // unset and the page open.
        assertFalse(buy.isEnabled());
        settle(page);
        assertTrue(buy.isEnabled());
        assertFalse(prefs.contains("pro"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void ownedPurchaseIsAcknowledgedAndUnlocksPro() throws Exception {
        BillingClient.owned.add(new Purchase("{\"productIds\":[\"pro\"],\"purchaseState\":1,\"acknowledged\":false,\"purchaseToken\":\"t1\"}"));
        UpgradeToPRO page = open();
        // The page must acknowledge by token t1; the billing call marks the stored JSON.
        assertTrue(BillingClient.owned.get(0).json.getBoolean("acknowledged"));
        assertTrue(prefs.getBoolean("pro", false));
        // Unlocking also saves a colour scheme and toasts pro_ok before finishing.
        assertEquals(0xFF101010, prefs.getInt("color1", 0));
        assertEquals(0xFFFFA040, prefs.getInt("color2", 0));
        assertEquals(page.getString(R.string.pro_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pendingPurchaseOnlySaysSo() throws Exception {
        BillingClient.owned.add(new Purchase("{\"productIds\":[\"pro\"],\"purchaseState\":4,\"acknowledged\":false,\"purchaseToken\":\"t2\"}"));
        UpgradeToPRO page = open();
        assertEquals(page.getString(R.string.pending_payment), ShadowToast.getTextOfLatestToast());
        // A pending purchase saves neither pro nor colours and keeps the page open.
        assertFalse(prefs.contains("pro"));
        assertFalse(prefs.contains("color1"));
        assertFalse(page.isFinishing());
    }
}
