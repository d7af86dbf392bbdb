/*
 * Sells the "pro" in-app product. onCreate sets preview colors, creates a billing client and
 * connects it. The buy button disables itself and queries owned in-app purchases through
 * BillingListener, which leads to handlePurchases. A completed purchase is either acknowledged
 * first or unlocks pro at once, and unlocking stores the pro flag and the preview colors in
 * preferences. Messages go through runOnUiThread, so any thread can call showMessage.
 */
package style_7.flipclock_7;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingCall;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResults;

import tasks.ActivityRunnable;
import tasks.TickRunnable;

import java.util.List;

import flip.settings.AppSettings;
import flip.settings.BaseActivity;
import flip.settings.BillingListener;

import org.json.JSONObject;

public class UpgradeToPRO extends BaseActivity {

    public static final int defaultFlag = 0;

    public BillingClient billingClient;

    /**
     * Returns true when at least one purchase of the product named exactly "pro" was found,
     * whether pending or not; returns false for null, empty or non-matching lists.
     */
    public final boolean handlePurchases(List<Purchase> purchases) {
        boolean result = false;

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getProducts()) {
                    if (sku.equals("pro")) {
                        // A missing purchaseState counts as 1, so the purchase is not pending; a
                        // missing acknowledged counts as true, so that purchase unlocks at once
                        // without being acknowledged.
                        JSONObject jo = purchase.json;
                        // purchaseState 4 means the payment is still pending
                        if (jo.optInt("purchaseState", 1) != 4) {
                            // Acknowledge purchase
                            if (!jo.optBoolean("acknowledged", true)) {
                                // Reads the token from "token" and falls back to "purchaseToken".
                                String token = jo.optString("token", jo.optString("purchaseToken"));
                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                } else {
                                    AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
                                    params.purchaseToken = token;
                                    BillingClient client = this.billingClient;
                                    BillingListener listener = new BillingListener(this);
                                    // Each early path reports a fixed result straight to the
                                    // listener without calling the service: client not ready,
                                    // empty token, or acknowledgement not supported.
                                    if (!client.isReady()) {
                                        listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_DISCONNECTED);
                                    } else if (TextUtils.isEmpty(params.purchaseToken)) {
                                        Log.w("BillingClient", "Please provide a valid purchase token.");
                                        listener.onAcknowledgePurchaseResponse(BillingResults.EMPTY_PURCHASE_TOKEN);
                                    } else if (!client.acknowledgeSupported) {
                                        listener.onAcknowledgePurchaseResponse(BillingResults.FEATURE_NOT_SUPPORTED);
                                    } else if (client.runInBackground(new BillingCall(client, params, listener, 4),
                                            30000L, new TickRunnable(11, listener), client.getHandler()) == null) {
                                        // The acknowledgement runs through runInBackground with
                                        // 30000 ms, a TickRunnable and the client's handler; a
                                        // null return sends client.getCallFailure() to the
                                        // listener.
                                        listener.onAcknowledgePurchaseResponse(client.getCallFailure());
                                    }
                                }
                            } else {
                                // An already acknowledged purchase unlocks at once, while an
                                // unacknowledged one is not unlocked in this method.
                                unlockPro();
                            }
                            // The result is true as soon as acknowledgement has started, before
                            // its outcome is known.
                            result = true;
                        } else if (jo.optInt("purchaseState", 1) == 4) {
                            showMessage(getString(R.string.pending_payment));
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final void unlockPro() {
        // Persists the colors set in onCreate alongside the pro flag, so pro starts with those
        // colors; the activity then closes.
        AppSettings.initialized = true;
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("pro", true)
                .putInt("color1", state.settings.color1)
                .putInt("color2", state.settings.color2)
                .apply();
        showMessage(getString(R.string.pro_ok));
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.upgrade_to_pro);

        super.onCreate(savedInstanceState);
        // These preview colors are the ones unlockPro later saves.
        state.settings.color1 = 0xFF101010;
        state.settings.color2 = 0xFFFFA040;
        findViewById(R.id.root).setBackgroundColor(0x00000000);

        this.billingClient = new BillingClient(this, new BillingListener(this), true);
        // The client is created here, and onDestroy depends on it being non-null.
        this.billingClient.startConnection(new BillingListener(this));
    }

    @Override
    public final void onDestroy() {
        // The billing connection is ended before the base class tears the activity down.
        this.billingClient.endConnection();
        super.onDestroy();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.buy) {
            // The button stays disabled after the query, because nothing in this class enables it
            // again.
            v.setEnabled(false);
            this.billingClient.queryPurchasesAsync("inapp", new BillingListener(this));
        }
    }

    public final void showMessage(String message) {
        runOnUiThread(new ActivityRunnable(15, this, message));
    }

}
