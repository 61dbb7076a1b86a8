/*
 * Base for store-specific purchase clients. Subclasses implement the store operations. They report
 * each asynchronous result through the protected on* methods, which tag it with a response type
 * and pass it to InAppPurchaseManager.updateNative. runOnUiThread lets subclasses move work onto
 * the main thread.
 */
package com.cysavia.payments.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public abstract class InAppPurchaseClient
{
    protected final Context mContext;
    protected String userIdentifier;

    /**
     * InAppPurchaseManager builds subclasses by reflection through a public constructor taking
     * only a Context, so every subclass needs one.
     */
    public InAppPurchaseClient(Context context)
    {
        mContext = context;
    }

    protected abstract void init();

    public abstract void requestProducts(List<String> productIds);

    public abstract void purchase(String userId, String productId);

    public abstract InAppPurchaseResponse getPendingTransactions();

    public abstract void consume(String receipt);

    public abstract void destroy();

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    protected void onPurchasesUpdated(InAppPurchaseResponse response)
    {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.PurchasesUpdated, response);
    }

    protected void onClientInitialized(InAppPurchaseResponse response)
    {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ClientInitialized, response);
    }

    protected void onConsumeResponse(InAppPurchaseResponse response)
    {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ConsumeResponse, response);
    }

    protected void onProductsRequestResponse(InAppPurchaseResponse response)
    {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ProductsRequestResponse, response);
    }

    /**
     * Posts to the main looper even when already on the main thread, so the runnable always runs
     * later, never inline.
     */
    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
