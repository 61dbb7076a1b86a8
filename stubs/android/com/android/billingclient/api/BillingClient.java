package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Play Billing 2.x's BillingClient (a billing service is not rebuilt here): an
 * in-memory store shared by every client. A test or the example adds its products with
 * addProduct. A purchase answers unpaid (USER_CANCELED) unless a test's own call to setPaying
 * has set the store to pay; then it is owned until it is consumed. setAvailable(false) makes it a
 * device without billing, where connecting and product queries fail.
 */
public final class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean paying = false;
    private static boolean available = true;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails skuDetails = new SkuDetails(skuDetailsJson);
        catalogue.put(skuDetails.getSku(), skuDetails);
    }

    public static void setPaying(boolean pays) {
        paying = pays;
    }

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    /** Empties the store and sets it back to unpaid and available. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        paying = false;
        available = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Checks nothing here, whereas Play Billing 2.x build() throws when no listener is set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Calls back before returning, and nothing here ever calls onBillingServiceDisconnected; Play
     * Billing answers later and may report a disconnection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = available;
        stateListener.onBillingSetupFinished(available ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is unavailable"));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers before returning, where Play Billing answers later.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!available) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is unavailable"), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails skuDetails = catalogue.get(sku);
            if (skuDetails != null && skuDetails.getType().equals(params.type)) {
                found.add(skuDetails);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * Here the listener hears the outcome before this returns, with no purchase screen; Play
     * Billing reports only after the user leaves its screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        for (Purchase purchase : owned.values()) {
            if (purchase.getSku().equals(sku)) {
                return answer(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null);
            }
        }
        if (!paying) {
            return answer(new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase was not paid"), null);
        }
        Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("obfuscatedAccountId", params.accountId)
                    .toString(), "");
        } catch (JSONException e) {
            return answer(new BillingResult(BillingResponseCode.ERROR, e.getMessage()), null);
        }
        owned.put(purchase.getPurchaseToken(), purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        return answer(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    private BillingResult answer(BillingResult result, List<Purchase> purchases) {
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    /**
     * skuType is ignored here, so every owned purchase is listed; Play Billing lists only those of
     * that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned.values()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = owned.remove(params.purchaseToken) != null;
        BillingResult result = consumed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        responseListener.onConsumeResponse(result, params.purchaseToken);
    }
}
