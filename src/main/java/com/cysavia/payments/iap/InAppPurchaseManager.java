/*
 * Bridges a store client and native code. The constructor loads the client class by name, and
 * every other instance method delegates to that client. Results travel back through the static
 * updateNative, which attaches the native pointer saved by the constructor. Response types and
 * codes are plain int constants, so they pass as the int argument of updateNative or inside
 * InAppPurchaseResponse.
 */
package com.cysavia.payments.iap;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.Arrays;

public class InAppPurchaseManager
{
    /**
     * Static and overwritten by each new manager, so client callbacks reach the pointer of the
     * most recently constructed manager.
     */
    private static long nativeInAppPurchasePtr;
    public static final String TAG = "pay-mobile";
    private InAppPurchaseClient client;
    private String appPackageName;

    public InAppPurchaseManager(String className, Context context, long nativePtr)
    {
        appPackageName = context.getPackageName();

        nativeInAppPurchasePtr = nativePtr;

        try
        {
            final Class<?> clientClass = Class.forName(className);
            final Constructor<?> onConstructor = clientClass.getConstructor(Context.class);
            // The class must extend InAppPurchaseClient and have a public (Context) constructor;
            // otherwise the lookup or cast throws and the catch below reports it.
            client = (InAppPurchaseClient) onConstructor.newInstance(context);
        }
        catch (Exception e)
        {
            Log.e(TAG, "InAppPurchaseManager: Failed to instantiate payments client.", e);
            // client stays null here, so the delegating methods below rely on a successful
            // construction.
            updateNative(InAppPurchaseManager.IapResponseType.ClientInitialized, new InAppPurchaseResponse(InAppPurchaseManager.IapResponseCode.FailedToInitialize, e.getMessage()));
        }
    }

    public void init()
    {
        client.init();
    }

    public void updateUserIdentifier(String userIdentifier) {
        client.setUserIdentifier(userIdentifier);
    }

    public String getPackageName()
    {
        return appPackageName;
    }

    public void purchase(String userId, String productId)
    {
        client.purchase(userId, productId);
    }

    public InAppPurchaseResponse getPendingTransactions()
    {
        return client.getPendingTransactions();
    }

    public void consumeTransaction(String purchaseToken)
    {
        client.consume(purchaseToken);
    }

    public void requestProducts(String[] productIdentifiers)
    {
        // Arrays.asList gives a fixed-size list view of the array.
        client.requestProducts(Arrays.asList(productIdentifiers));
    }

    public void destroy()
    {
        client.destroy();
    }

    /**
     * Lets clients report without holding the pointer themselves.
     */
    public static void updateNative(final int type, final InAppPurchaseResponse response)
    {
        updateNative(type, response, nativeInAppPurchasePtr);
    }

    public static native void updateNative(final int type, final InAppPurchaseResponse response, final long nativePtr);

    public interface IapResponseType
    {
        int ClientInitialized = 101;
        int PurchasesUpdated = 102;
        int ProductsRequestResponse = 103;
        int ConsumeResponse = 104;
        /**
         * Tags the pending-transactions response that the client returns directly instead of
         * sending it through updateNative.
         */
        int PendingTransactionRequestResponse = 105;
    }

    public interface IapResponseCode
    {
        int Success = 0;
        int Initialized = 1;
        int FailedToInitialize = 2;
        int GenericError = 3;
        int PermissionDenied = 4;
        int PurchaseCancelled = 5;
        int PurchaseInProgress = 6;
        int PurchaseFailed = 7;
        int PurchaseNotConsumed = 8;
        int PurchaseConsumed = 9;
        int ProductNotAvailable = 10;
    }
}
