// Stand-in for the billing library's result of a call: a response code (0 is OK) and a message.
package com.android.billingclient.api;

public final class BillingResult {
    /**
     * The library exposes these through getters.
     */
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
