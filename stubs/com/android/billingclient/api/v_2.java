// Stand-in for the billing library's background call; the app makes only kind 4: acknowledge
// the owned purchase that has the params' token, then answer the listener on the client's handler.
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public final class v_2 implements Callable<Void> {
    public final c_2 client;
    public final a_2 params;
    public final c_2.AcknowledgeListener listener;

    public v_2(c_2 client, a_2 params, c_2.AcknowledgeListener listener, int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        BillingResult result = z.ITEM_NOT_OWNED;
        for (Purchase purchase : c_2.owned) {
            if (params.a.equals(purchase.c.optString("purchaseToken"))) {
                purchase.c.put("acknowledged", true);
                result = z.OK;
            }
        }
        final BillingResult answer = result;
        client.f().post(() -> listener.a(answer));
        return null;
    }
}
