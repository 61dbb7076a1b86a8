/*
 * Carries one purchase-flow outcome. The code and message are fixed at construction. The token,
 * transaction, pending list and product list start null and stay null unless a setter fills them.
 */
package com.cysavia.payments.iap;

/**
 * Result sent to native code through InAppPurchaseManager.updateNative; code is an
 * IapResponseCode, and the other values are set only where the response type carries them.
 */
public class InAppPurchaseResponse
{
    private final int code;
    private final String message;
    private String purchaseToken;
    private PurchaseTransaction transaction;
    /**
     * The array setters store the given reference itself, so later changes the caller makes to
     * that array show through the getters.
     */
    private PurchaseTransaction[] pendingTransactions;
    private Product[] products;

    /**
     * Neither argument is checked, so message may be null and code may be any int.
     */
    public InAppPurchaseResponse(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public PurchaseTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(PurchaseTransaction transaction) {
        this.transaction = transaction;
    }

    public PurchaseTransaction[] getPendingTransactions() {
        return pendingTransactions;
    }

    public void setPendingTransactions(PurchaseTransaction[] pendingTransactions) {
        this.pendingTransactions = pendingTransactions;
    }

    public Product[] getProducts() {
        return products;
    }

    public void setProducts(Product[] products) {
        this.products = products;
    }
}
