/*
 * Receives every billing client callback for UpgradeToPRO and routes it there. When setup
 * finishes, owned in-app purchases are queried. The result either restores an earlier purchase
 * through handlePurchases, or, while the buy button shows a purchase under way, launches the
 * purchase of "pro". A failure at any step enables the buy button again on the UI thread.
 */
package flip.settings;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;

import java.util.List;

import style_7.flipclock_7.R;
import style_7.flipclock_7.UpgradeToPRO;

/** The one listener of every billing call that UpgradeToPRO makes. */
public final class BillingListener implements BillingClient.PurchasesUpdatedListener, BillingClient.StateListener,
        BillingClient.PurchasesResponseListener, BillingClient.AcknowledgeListener {
    public final UpgradeToPRO activity;

    public BillingListener(UpgradeToPRO activity) {
        this.activity = activity;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        // Restores a purchase made before.
        if (result.responseCode == 0)
            activity.billingClient.queryPurchasesAsync("inapp", this);
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // The buy button is disabled while a purchase started by it is under way.
        boolean buying = !activity.findViewById(R.id.buy).isEnabled();
        // handlePurchases runs first on every result, so a purchase that is already owned is
        // handled and no new purchase is launched, even while buying.
        if (!activity.handlePurchases(purchases) && buying)
            activity.billingClient.launchPurchase(activity, "pro");
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A non-zero code skips handlePurchases by short-circuit; in both failing cases the buy
        // button comes back.
        if (result.responseCode != 0 || !activity.handlePurchases(purchases))
            purchaseFailed();
    }

    /** The purchase was acknowledged, or could not be. */
    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        // Code 0 is the billing library's OK response.
        if (result.responseCode == 0)
            activity.unlockPro();
        else
            purchaseFailed();
    }

    public final void purchaseFailed() {
        // Views may only be changed on the UI thread, so the re-enable is posted there; once
        // enabled, the button lets the user try again.
        activity.runOnUiThread(() -> activity.findViewById(R.id.buy).setEnabled(true));
    }
}
