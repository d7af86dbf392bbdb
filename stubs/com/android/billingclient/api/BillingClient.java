// Stand-in for the billing client. It reaches no store: the user owns only the purchases that a
// test itself gives it (owned), so as it comes it answers unpaid: no purchases, and a purchase flow
// that ends without one. Answers come on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BillingClient {
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface StateListener {
        void onBillingSetupFinished(BillingResult result);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface AcknowledgeListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    /** The user's purchases: empty, and only a test's own call adds to it. */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    /** Acknowledging is supported: true once connected. */
    public boolean acknowledgeSupported;
    public final PurchasesUpdatedListener updatedListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ExecutorService executor;
    public boolean connected;

    /**
     * The library makes clients through newBuilder, not a public constructor; this one ignores the
     * context and the pending flag.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener, boolean enablePendingPurchases) {
        this.updatedListener = listener;
    }

    /** Connects. */
    public void startConnection(StateListener listener) {
        executor = Executors.newSingleThreadExecutor();
        connected = acknowledgeSupported = true;
        // Always reports OK at once, never the failed or dropped setup that the library can
        // report.
        handler.post(() -> listener.onBillingSetupFinished(BillingResults.OK));
    }

    /** Ends the connection. */
    public void endConnection() {
        connected = false;
        if (executor != null) executor.shutdownNow();
    }

    /** Is connected. */
    public boolean isReady() {
        return connected;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Why runInBackground could not run its call: only an ended connection stops it. */
    public BillingResult getCallFailure() {
        return BillingResults.SERVICE_DISCONNECTED;
    }

    /** Runs call in the background; onTimeout runs on handler when it has not ended in time. */
    public Future<?> runInBackground(Callable<?> call, long timeout, Runnable onTimeout, Handler handler) {
        if (!connected) return null;
        Future<?> future = executor.submit(call);
        handler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                onTimeout.run();
            }
        }, timeout);
        return future;
    }

    /** Asks for the user's purchases of that type. */
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        BillingResult result = connected ? BillingResults.OK : BillingResults.SERVICE_DISCONNECTED;
        List<Purchase> purchases = new ArrayList<>();
        // Any other type, subscriptions included, gets an empty list.
        if (connected && type.equals("inapp")) purchases.addAll(owned);
        handler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    /** Starts the purchase of that product: with no store to pay, it ends without a purchase. */
    public void launchPurchase(Activity activity, String productId) {
        // The library's launchBillingFlow opens the store's purchase screen and returns a result,
        // but this always cancels.
        handler.post(() -> updatedListener.onPurchasesUpdated(BillingResults.USER_CANCELED, null));
    }
}
