/*
 * Runs one of two posted actions chosen by id. Case 20 asks a FlipClockEngine to schedule its next
 * update. Case 11 ends a billing acknowledgement that got no answer by passing BillingListener a
 * timeout result.
 */
package tasks;

import com.android.billingclient.api.BillingResults;

import flip.settings.BillingListener;
import flip.settings.FlipClockEngine;

public final class TickRunnable implements Runnable {
    public final int id;
    public final Object target;

    public TickRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 20:
                ((FlipClockEngine) target).scheduleUpdate();
                break;
            case 11:
                // A billing call that did not answer in time.
                ((BillingListener) target).onAcknowledgePurchaseResponse(BillingResults.TIMEOUT);
                break;
        }
    }
}
