package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing 2.x's listener of the same name. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
