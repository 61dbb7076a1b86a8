/*
 * Google Play Billing implementation of InAppPurchaseClient. init builds the BillingClient on the
 * main thread. After that each store operation is wrapped in a runnable and handed to
 * startServiceConnectionIfNeeded, which connects first if needed and then runs it on the main
 * thread. Library callbacks arrive on the listener methods this class implements. They are turned
 * into InAppPurchaseResponse objects with codes mapped by toIapResponseCode and go to native
 * through the base class on* methods. A purchase has two steps: look up the single SKU's details,
 * then launch the billing flow with them.
 */
package com.cysavia.payments.iap.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cysavia.payments.iap.InAppPurchaseClient;
import com.cysavia.payments.iap.InAppPurchaseManager;
import com.cysavia.payments.iap.InAppPurchaseResponse;
import com.cysavia.payments.iap.Product;
import com.cysavia.payments.iap.PurchaseTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GooglePlayClient extends InAppPurchaseClient implements AcknowledgePurchaseResponseListener, ConsumeResponseListener, PurchasesUpdatedListener, SkuDetailsResponseListener
{
    /**
     * Null until the runnable posted by init runs; startServiceConnectionIfNeeded treats null as
     * not initialized.
     */
    private BillingClient mBillingClient = null;

    public GooglePlayClient(Context context)
    {
        super(context);
    }

    @Override
    protected void init() {
        // create a new BillingClient in the UI thread and connect to Google Play
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClient = BillingClient.newBuilder(mContext).setListener(GooglePlayClient.this).enablePendingPurchases().build();
                // Null work means this call only connects; a successful connection still reports
                // ClientInitialized and re-checks owned purchases.
                startServiceConnectionIfNeeded(null);
            }
        });
    }

    @Override
    public void requestProducts(final List<String> skuList) {

        Log.i(InAppPurchaseManager.TAG, "Google Play requesting products from Google with: " + skuList);

        // Passing this routes the reply to onSkuDetailsResponse below, reported as
        // ProductsRequestResponse, unlike the purchase lookup, which uses
        // skuDetailsResponseListener.
        final SkuDetailsResponseListener listener = this;
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Only INAPP products are queried here and in every other query of this class.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    @Override
    public void purchase(String userId, String productId) {
        // Stored in the shared field that the SKU details reply later passes on as the account id.
        userIdentifier = userId;
        getSkuDetailsAndStartPurchase(productId);
    }

    @Override
    public InAppPurchaseResponse getPendingTransactions() {
        Log.i(InAppPurchaseManager.TAG, "GooglePlayClient:getPendingTransactions retreiving pending purchases");
        // Runs synchronously on the calling thread without going through
        // startServiceConnectionIfNeeded.
        Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // Returned to the caller rather than sent through updateNative.
        return toPurchaseListResponse(queryPurchases.getBillingResult(), queryPurchases.getPurchasesList());
    }

    @Override
    public void consume(final String purchaseToken) {
        Log.i(InAppPurchaseManager.TAG, "Google Play consuming token: " + purchaseToken);
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                // The reply arrives at onConsumeResponse(BillingResult, String), which reports
                // ConsumeResponse carrying the token.
                mBillingClient.consumeAsync(consumeParams, GooglePlayClient.this);

            }
        });
    }

    @Override
    public void destroy() {
        // mBillingClient keeps its reference after the connection ends; it is not set to null.
        userIdentifier = "";
        mBillingClient.endConnection();
    }

    /**
     * Re-reads owned purchases after each acknowledgement so their current state is reported
     * again.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        logResult(billingResult, "Google Play purchase acknowledged with: ");
        checkPurchases();
    }

    /**
     * Library callback for billing-flow results and for checkPurchases; it reports through the
     * base-class onPurchasesUpdated(InAppPurchaseResponse), an overload with the same name.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        logResult(billingResult, "Google Play purchase updated with: ");

        // A null list yields one report carrying only the mapped code and debug message.
        if (list == null) {

            InAppPurchaseResponse response = toBillingResponse(billingResult, InAppPurchaseManager.IapResponseType.PurchasesUpdated);
            onPurchasesUpdated(response);

        } else {
            // Each PURCHASED entry gets its own report with the shared result code; PENDING ones
            // are only logged and other states are skipped. Example: one purchased and one pending
            // purchase give one PurchasesUpdated report.
            for (Purchase p : list) {

                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    InAppPurchaseResponse response = toPurchaseResponse(billingResult, p);
                    onPurchasesUpdated(response);
                } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Log.i(InAppPurchaseManager.TAG, "Purchase is in the pending state");
                }

            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {

        logResult(billingResult, "Google Play consume response: ");
        // For consume results an OK code maps to PurchaseConsumed rather than Success.
        InAppPurchaseResponse response = toConsumeResponse(billingResult, s);
        onConsumeResponse(response);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
        // Reply to requestProducts; a null SKU list becomes an empty product array.
        InAppPurchaseResponse response = toProductListResponse(billingResult, skuDetails);
        onProductsRequestResponse(response);
    }

    private void startPurchaseFlow(final String userIdentifier, final SkuDetails skuDetails)
    {
        // Launching the billing flow needs an Activity; with any other Context the purchase ends
        // here with a log entry and no report to native.
        if (!(mContext instanceof Activity)) {
            Log.e(InAppPurchaseManager.TAG, "Purchases are not supported from non-Activity contexts");
            return;
        }
        final Activity activity = (Activity) mContext;

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The account id is the userIdentifier handed in when the details reply arrived.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setAccountId(userIdentifier).build();
                // The returned result is not checked; the outcome comes back through the
                // PurchasesUpdatedListener callback above.
                mBillingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    private void getSkuDetailsAndStartPurchase(final String productIdentifier)
    {
        Log.i(InAppPurchaseManager.TAG, "Google Play requesting products for purchase: " + productIdentifier);

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // A one-item list, so the reply listener can take the first detail as the product.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<String>(Collections.singleton(productIdentifier))).setType(BillingClient.SkuType.INAPP).build();
                mBillingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
            }
        });

    }

    /**
     * Runs executeOnSuccess on the UI thread once connected to Google Play, connecting first if needed.
     * @param executeOnSuccess work to run after connecting, may be null
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {

        // Without a client the work is dropped, and native gets FailedToInitialize as a
        // ClientInitialized response.
        if (mBillingClient == null) {

            Log.w(InAppPurchaseManager.TAG, "Google Play Billing API has not been initialized!");

            InAppPurchaseResponse response = new InAppPurchaseResponse(InAppPurchaseManager.IapResponseCode.FailedToInitialize, "call init() first");
            onClientInitialized(response);

        } else {
            // get a connection to Google Play
            if (mBillingClient.isReady()) {

                // already connected to Google Play, just do the work the caller passed in
                if (executeOnSuccess != null) {
                    // Work is always posted to the main thread, even when the caller is already on
                    // it.
                    runOnUiThread(executeOnSuccess);
                }

            } else {

                // We don't have a connection, so set up a connection with Google Play
                mBillingClient.startConnection(new BillingClientStateListener() {

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // This block gets called after connecting to Google Play (and also if the connection fails)

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            logResult(billingResult, "Google Play initialized.");

                            // if the setup was successful, then the connection completed
                            if (executeOnSuccess != null) {
                                runOnUiThread(executeOnSuccess);
                            }

                            // Each successful connection or reconnection reports Initialized as
                            // ClientInitialized, then re-reports owned purchases through
                            // checkPurchases.
                            onClientInitialized(toInitializationResponse(billingResult));
                            checkPurchases();
                        } else {
                            // On failure executeOnSuccess is dropped and native gets the mapped
                            // code, such as FailedToInitialize, as ClientInitialized.
                            logResult(billingResult, "Failed to initialize Google Play");
                            onClientInitialized(toInitializationResponse(billingResult));
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only logged; the client is then not ready, so the next operation goes
                        // through startConnection again.
                        Log.w(InAppPurchaseManager.TAG, "Google Play disconnected!");
                    }
                });
            }
        }
    }

    private void checkPurchases()
    {
        if (mBillingClient != null)
        {
            // Synchronous query of cached INAPP purchases. Only an OK result is passed on, and it
            // goes through the listener method, so each PURCHASED item is reported to native again
            // as PurchasesUpdated.
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
            }
        }
    }

    private Product[] toProductList(List<SkuDetails> skuDetailsList)
    {
        // A failed query may give a null list; it is reported as no products.
        if (skuDetailsList == null) return new Product[0];

        Product[] productList = new Product[skuDetailsList.size()];
        for(int i=0; i<skuDetailsList.size();i++)
        {
            SkuDetails skuDetails = skuDetailsList.get(i);
            productList[i] = toProduct(skuDetails);
        }
        return productList;
    }

    private int toIapResponseCode(BillingResult billingResult, int iapResponseType)
    {
        // Example: OK gives Initialized for ClientInitialized, PurchaseConsumed for
        // ConsumeResponse and Success for other types; ERROR gives FailedToInitialize during init
        // and GenericError otherwise.
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                // Every branch of this inner switch returns, so OK never falls through into the
                // cases below.
                switch (iapResponseType)
                {
                    case InAppPurchaseManager.IapResponseType.ClientInitialized:
                        return InAppPurchaseManager.IapResponseCode.Initialized;
                    case InAppPurchaseManager.IapResponseType.ConsumeResponse:
                        return InAppPurchaseManager.IapResponseCode.PurchaseConsumed;
                    default:
                        return InAppPurchaseManager.IapResponseCode.Success;
                }
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                if (iapResponseType == InAppPurchaseManager.IapResponseType.ClientInitialized)
                {
                    return InAppPurchaseManager.IapResponseCode.FailedToInitialize;
                }
                else
                {
                    return InAppPurchaseManager.IapResponseCode.GenericError;
                }
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return InAppPurchaseManager.IapResponseCode.PurchaseInProgress;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return InAppPurchaseManager.IapResponseCode.ProductNotAvailable;
            case BillingResponseCode.USER_CANCELED:
                return InAppPurchaseManager.IapResponseCode.PurchaseCancelled;
            case BillingResponseCode.SERVICE_TIMEOUT:
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return InAppPurchaseManager.IapResponseCode.PurchaseFailed;
        }

        // Codes not listed above, such as ITEM_NOT_OWNED, also end as PurchaseFailed.
        return InAppPurchaseManager.IapResponseCode.PurchaseFailed;
    }

    private InAppPurchaseResponse toConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        InAppPurchaseResponse response = toBillingResponse(billingResult, InAppPurchaseManager.IapResponseType.ConsumeResponse);
        // The token is the one the library passed to the consume callback.
        response.setPurchaseToken(purchaseToken);
        return response;
    }

    private  InAppPurchaseResponse toPurchaseResponse(BillingResult billingResult, Purchase purchase)
    {
        InAppPurchaseResponse response = toBillingResponse(billingResult, InAppPurchaseManager.IapResponseType.PurchasesUpdated);
        response.setTransaction(toPurchaseTransaction(purchase));
        return response;
    }

    private InAppPurchaseResponse toPurchaseListResponse(BillingResult billingResult, List<Purchase> purchaseList)
    {
        InAppPurchaseResponse response = toBillingResponse(billingResult, InAppPurchaseManager.IapResponseType.PendingTransactionRequestResponse);
        // The PendingTransactionRequestResponse tag matters only for code mapping, where it is
        // handled like other non-init, non-consume types.
        response.setPendingTransactions(toPurchaseTransactionArray(purchaseList));
        return response;
    }

    private InAppPurchaseResponse toProductListResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
    {
        InAppPurchaseResponse response = toBillingResponse(billingResult, InAppPurchaseManager.IapResponseType.ProductsRequestResponse);
        response.setProducts(toProductList(skuDetailsList));
        return response;
    }

    private InAppPurchaseResponse toInitializationResponse(BillingResult billingResult)
    {
        return toBillingResponse(billingResult, InAppPurchaseManager.IapResponseType.ClientInitialized);
    }

    private InAppPurchaseResponse toBillingResponse(BillingResult billingResult, int iapResponseType)
    {
        // The library's debug message becomes the response message.
        InAppPurchaseResponse response = new InAppPurchaseResponse(toIapResponseCode(billingResult, iapResponseType), billingResult.getDebugMessage());
        return response;
    }

    private Product toProduct(SkuDetails skuDetails)
    {
        Product product = Product.ProductBuilder.aProduct()
                .withDescription(skuDetails.getDescription())
                .withPrice(skuDetails.getPrice())
                .withAmountInCents(fromMicrosToCents(skuDetails.getPriceAmountMicros()))
                .withPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .withProductId(skuDetails.getSku())
                .withTitle(skuDetails.getTitle())
                .withType(skuDetails.getType())
                .build();
        return product;
    }

    private long fromMicrosToCents(long microAmount) {
        // Divides by 10,000 and rounds to the nearest whole value: 990000 micros give 99, and
        // 1234567 micros give 123.4567, so 123.
        return Math.round(microAmount / 10000.0);
    }

    private PurchaseTransaction toPurchaseTransaction(Purchase purchase)
    {
        // The order id becomes the transaction id; the other fields are copied one to one from the
        // Purchase.
        PurchaseTransaction transaction = PurchaseTransaction.PurchaseTransactionBuilder.aTransaction()
                .withTransactionId(purchase.getOrderId())
                .withPackageName(purchase.getPackageName())
                .withProductId(purchase.getSku())
                .withPurchaseTime(purchase.getPurchaseTime())
                .withPurchaseToken(purchase.getPurchaseToken())
                .withSignature(purchase.getSignature())
                .withOriginalJson(purchase.getOriginalJson())
                .withDeveloperPayload(purchase.getDeveloperPayload())
                .build();
        return transaction;
    }

    private PurchaseTransaction[] toPurchaseTransactionArray(List<Purchase> purchaseList) {
        // Unlike toProductList, a null list stays null, so the pending transactions of a response
        // may be null.
        if (purchaseList == null) return null;

        PurchaseTransaction[] purchaseTransactionArray = new PurchaseTransaction[purchaseList.size()];
        for(int i=0; i<purchaseList.size();i++)
        {
            Purchase p = purchaseList.get(i);
            purchaseTransactionArray[i] = toPurchaseTransaction(p);
        }
        return purchaseTransactionArray;
    }

    private void logResult(BillingResult billingResult, String message){
        // Logs as "message : response code : debug message".
        Log.i(InAppPurchaseManager.TAG, message + " : " + billingResult.getResponseCode() + " : " + billingResult.getDebugMessage());
    }

    /**
     * A separate listener, so purchase lookups do not reach onSkuDetailsResponse above and are not
     * reported as product requests.
     */
    private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {

            // Make purchase
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Only one SKU was requested, so the first detail is the product. userIdentifier
                // is read when the reply arrives. An unknown product or a non-OK result ends the
                // purchase with a PurchasesUpdated report to native.
                if (skuDetails.isEmpty()) {
                    onPurchasesUpdated(new InAppPurchaseResponse(InAppPurchaseManager.IapResponseCode.ProductNotAvailable, "unknown product"));
                } else {
                    startPurchaseFlow(userIdentifier, skuDetails.get(0));
                }
            } else {
                onPurchasesUpdated(toBillingResponse(billingResult, InAppPurchaseManager.IapResponseType.PurchasesUpdated));
            }
        }
    };
}
