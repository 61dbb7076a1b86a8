/*
 * Tests InAppPurchaseManager under Robolectric against an in-memory Play Billing store, reading
 * what the manager reported to native code from NativeLibrary.calls. Each test builds a manager
 * for the Google Play client class, makes requests, and checks the last logged response of each
 * type. The store and the call log are both static, so reset() empties them before every test, and
 * a later manager in the same test sees the earlier manager's purchases. Most answers arrive only
 * once idle() runs the main looper. setPaying and setAvailable on the store choose between a
 * cancelled, paid or refused outcome.
 */
package com.cysavia.payments.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.cysavia.NativeLibrary;
import com.cysavia.payments.iap.InAppPurchaseManager.IapResponseCode;
import com.cysavia.payments.iap.InAppPurchaseManager.IapResponseType;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerTest {
    /**
     * Every native callback is expected to carry this pointer; last() checks it on each logged
     * call.
     */
    private static final long PTR = 11;
    /**
     * The class name the manager is built with; a name with no such class makes the constructor
     * report FailedToInitialize with that name as the message.
     */
    private static final String GOOGLE_PLAY = "com.cysavia.payments.iap.google.GooglePlayClient";
    /**
     * setup() takes the activity through create, start and resume; its package name is what the
     * manager and each purchase are expected to report.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by initialized() and replaced on each call, so a test that calls it twice works on the
     * newest manager.
     */
    private InAppPurchaseManager manager;

    @Before
    public void reset() throws JSONException {
        // The call log and the store outlive a test, so both are cleared first; otherwise counts
        // and owned purchases would carry over between tests.
        NativeLibrary.reset();
        BillingClient.reset();
        BillingClient.addProduct("{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,"
                + "\"price_currency_code\":\"USD\",\"title\":\"Gems\",\"description\":\"A pile of gems\"}");
        // coins carries only a type and a price in micros; 4995000 micros is 499.5 cents, which
        // requestProducts is expected to round to 500.
        BillingClient.addProduct("{\"productId\":\"coins\",\"type\":\"inapp\",\"price_amount_micros\":4995000}");
    }

    private InAppPurchaseManager initialized() {
        manager = new InAppPurchaseManager(GOOGLE_PLAY, activity, PTR);
        manager.init();
        idle();
        return manager;
    }

    /**
     * Runs the tasks queued on the main looper, so answers posted there reach NativeLibrary.calls
     * before the test reads them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last response native code got with that type; every call carries PTR. */
    private static InAppPurchaseResponse last(int type) {
        InAppPurchaseResponse response = null;
        // The log is read as name, response type, response, pointer.
        for (Object[] call : NativeLibrary.calls) {
            // The pointer is checked on every logged call, not only those of the asked type, so
            // any callback with another pointer fails the test.
            assertEquals(PTR, call[3]);
            // call[1] is a boxed Integer, compared by equals; the loop does not stop at a match,
            // so the latest one wins, and null means none was logged.
            if (call[1].equals(type)) {
                response = (InAppPurchaseResponse) call[2];
            }
        }
        return response;
    }

    /**
     * Counts over the whole log since reset(), so reports from earlier managers in the same test
     * are included.
     */
    private static int count(int type) {
        int count = 0;
        for (Object[] call : NativeLibrary.calls) {
            count += call[1].equals(type) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void initReportsClientInitializedAndDestroyEndsTheConnection() {
        initialized();
        assertEquals(IapResponseCode.Initialized, last(IapResponseType.ClientInitialized).getCode());
        assertEquals(activity.getPackageName(), manager.getPackageName());
        // Called only to show that it runs on an initialized manager; no response is asserted for
        // it.
        manager.updateUserIdentifier("player-1");

        manager.destroy();
        manager.requestProducts(new String[] {"gems"});
        idle();
        // After destroy, the one request is expected to bring a second ClientInitialized report
        // besides init's, plus exactly one products response.
        assertEquals(2, count(IapResponseType.ClientInitialized));
        assertEquals(1, count(IapResponseType.ProductsRequestResponse));
    }

    @Test
    public void aMissingClientOrInitFailsToInitialize() {
        // The missing class is reported by the constructor itself, with no init() and no idle().
        new InAppPurchaseManager("com.cysavia.payments.iap.NoSuchClient", activity, PTR);
        InAppPurchaseResponse response = last(IapResponseType.ClientInitialized);
        assertEquals(IapResponseCode.FailedToInitialize, response.getCode());
        assertEquals("com.cysavia.payments.iap.NoSuchClient", response.getMessage());

        // Here the class exists but init() was skipped, so the request is refused with
        // FailedToInitialize and gets no products response.
        new InAppPurchaseManager(GOOGLE_PLAY, activity, PTR).requestProducts(new String[] {"gems"});
        idle();
        response = last(IapResponseType.ClientInitialized);
        assertEquals(IapResponseCode.FailedToInitialize, response.getCode());
        assertEquals("call init() first", response.getMessage());
        assertNull(last(IapResponseType.ProductsRequestResponse));
    }

    @Test
    public void requestProductsReportsEachProductAskedFor() {
        // unknown is not in the store, so two products come back, in the order they were asked
        // for.
        initialized().requestProducts(new String[] {"gems", "coins", "unknown"});
        idle();

        InAppPurchaseResponse response = last(IapResponseType.ProductsRequestResponse);
        assertEquals(IapResponseCode.Success, response.getCode());
        Product[] products = response.getProducts();
        assertEquals(2, products.length);
        Product gems = products[0];
        // The price in cents is 4990000 micros / 10000 = 499.
        assertEquals("gems inapp Gems A pile of gems $4.99 USD 499", gems.getProductId() + " " + gems.getType() + " "
                + gems.getTitle() + " " + gems.getDescription() + " " + gems.getPrice() + " "
                + gems.getPriceCurrencyCode() + " " + gems.getAmountInCents());
        assertEquals("coins", products[1].getProductId());
        // 4995000 / 10000 = 499.5 is expected as 500, so the conversion rounds rather than
        // truncating.
        assertEquals(500, products[1].getAmountInCents());
    }

    @Test
    public void unavailableBillingAnswersEachRequestWithAnError() {
        initialized();
        // Switched off after the connection is made: the client stays ready, but the store's
        // product query now fails.
        BillingClient.setAvailable(false);
        manager.requestProducts(new String[] {"gems"});
        manager.purchase("player-1", "gems");
        idle();
        InAppPurchaseResponse products = last(IapResponseType.ProductsRequestResponse);
        assertEquals(IapResponseCode.GenericError, products.getCode());
        // A failed query still yields an empty product array, not null.
        assertEquals(0, products.getProducts().length);
        assertEquals(IapResponseCode.GenericError, last(IapResponseType.PurchasesUpdated).getCode());

        // A fresh manager cannot connect now; the count is two because the log still holds the
        // first manager's successful report.
        initialized();
        assertEquals(2, count(IapResponseType.ClientInitialized));
        assertEquals(IapResponseCode.FailedToInitialize, last(IapResponseType.ClientInitialized).getCode());
    }

    /**
     * The purchase stays owned in the shared store until it is consumed, so tests can use its
     * token later.
     */
    private PurchaseTransaction paid() {
        BillingClient.setPaying(true);
        initialized().purchase("player-1", "gems");
        idle();
        return last(IapResponseType.PurchasesUpdated).getTransaction();
    }

    @Test
    public void aPurchaseFailsUnlessKnownAndPaidAndAnOwnedOneIsInProgress() {
        // Covers four outcomes in turn: an unknown id; an unpaid buy, which the store answers with
        // USER_CANCELED; a paid buy; and a second buy of a still-owned product, which the store
        // answers with ITEM_ALREADY_OWNED.
        initialized().purchase("player-1", "unknown");
        idle();
        assertEquals(IapResponseCode.ProductNotAvailable, last(IapResponseType.PurchasesUpdated).getCode());

        manager.purchase("player-1", "gems");
        idle();
        assertEquals(IapResponseCode.PurchaseCancelled, last(IapResponseType.PurchasesUpdated).getCode());

        BillingClient.setPaying(true);
        manager.purchase("player-1", "gems");
        idle();
        InAppPurchaseResponse response = last(IapResponseType.PurchasesUpdated);
        assertEquals(IapResponseCode.Success, response.getCode());
        PurchaseTransaction transaction = response.getTransaction();
        assertEquals("gems", transaction.getProductId());
        assertEquals(activity.getPackageName(), transaction.getPackageName());
        // Only the store's orderId starts with GPA., so the transaction id is expected to come
        // from it.
        assertTrue(transaction.getTransactionId().startsWith("GPA."));
        // The first argument of purchase is expected to reach the store as the account id, written
        // into the purchase JSON.
        assertTrue(transaction.getOriginalJson().contains("\"obfuscatedAccountId\":\"player-1\""));

        manager.purchase("player-1", "gems");
        idle();
        assertEquals(IapResponseCode.PurchaseInProgress, last(IapResponseType.PurchasesUpdated).getCode());
    }

    @Test
    public void getPendingTransactionsListsTheOwnedPurchases() {
        // getPendingTransactions answers directly, with no idle().
        assertEquals(0, initialized().getPendingTransactions().getPendingTransactions().length);
        PurchaseTransaction transaction = paid();

        InAppPurchaseResponse pending = manager.getPendingTransactions();
        assertEquals(IapResponseCode.Success, pending.getCode());
        assertEquals(1, pending.getPendingTransactions().length);
        assertEquals(transaction.getPurchaseToken(), pending.getPendingTransactions()[0].getPurchaseToken());
    }

    @Test
    public void consumeTransactionConsumesAnOwnedPurchaseOnce() {
        String token = paid().getPurchaseToken();

        manager.consumeTransaction(token);
        idle();
        InAppPurchaseResponse response = last(IapResponseType.ConsumeResponse);
        assertEquals(IapResponseCode.PurchaseConsumed, response.getCode());
        assertEquals(token, response.getPurchaseToken());
        // Consuming removes the purchase from the store, so nothing is pending any more.
        assertEquals(0, manager.getPendingTransactions().getPendingTransactions().length);

        // The token is no longer owned, so the store answers ITEM_NOT_OWNED, which is expected as
        // PurchaseFailed.
        manager.consumeTransaction(token);
        idle();
        assertEquals(IapResponseCode.PurchaseFailed, last(IapResponseType.ConsumeResponse).getCode());
    }
}
