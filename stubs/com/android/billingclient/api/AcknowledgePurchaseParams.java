// Stand-in for the billing library's acknowledge parameters: the purchase token.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    /**
     * Set as a field here; the library's class is built with newBuilder and read with
     * getPurchaseToken.
     */
    public String purchaseToken;
}
