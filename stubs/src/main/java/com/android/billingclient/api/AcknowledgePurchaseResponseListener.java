// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (old API).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
