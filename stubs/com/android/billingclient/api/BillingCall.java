// Stand-in for the billing library's background call; the app makes only kind 4: acknowledge
// the owned purchase that has the params' token, then answer the listener on the client's handler.
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public final class BillingCall implements Callable<Void> {
    public final BillingClient client;
    public final AcknowledgePurchaseParams params;
    public final BillingClient.AcknowledgeListener listener;

    public BillingCall(BillingClient client, AcknowledgePurchaseParams params,
                       BillingClient.AcknowledgeListener listener, int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        BillingResult result = BillingResults.ITEM_NOT_OWNED;
        for (Purchase purchase : BillingClient.owned) {
            if (params.purchaseToken.equals(purchase.json.optString("purchaseToken"))) {
                purchase.json.put("acknowledged", true);
                result = BillingResults.OK;
            }
        }
        final BillingResult answer = result;
        client.getHandler().post(() -> listener.onAcknowledgePurchaseResponse(answer));
        return null;
    }
}
