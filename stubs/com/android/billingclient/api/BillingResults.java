// Stand-in for the billing library's fixed results.
package com.android.billingclient.api;

public final class BillingResults {
    public static final BillingResult OK = new BillingResult(0, "");
    public static final BillingResult USER_CANCELED = new BillingResult(1, "No purchase was made");
    public static final BillingResult TIMEOUT = new BillingResult(-3, "The call timed out");
    public static final BillingResult ITEM_NOT_OWNED = new BillingResult(8, "Item not owned");
    /** Acknowledging is not supported. */
    public static final BillingResult FEATURE_NOT_SUPPORTED = new BillingResult(-2, "Feature not supported");
    /** An empty purchase token. */
    public static final BillingResult EMPTY_PURCHASE_TOKEN = new BillingResult(5, "Invalid purchase token");
    /** The client is not connected. */
    public static final BillingResult SERVICE_DISCONNECTED = new BillingResult(-1, "Service disconnected");
}
