/*
 * Holds one store purchase for native code. With no setters, its fields are written only by the
 * nested builder, which fills the same object it later returns from build.
 */
package com.cysavia.payments.iap;

/**
 * A store purchase as native code reads it; purchaseToken is what consumeTransaction takes.
 */
public class PurchaseTransaction
{
    private String transactionId;
    private String packageName;
    private String productId;
    /**
     * Left at 0 when withPurchaseTime is not called; no unit or range is enforced here.
     */
    private long purchaseTime;
    /**
     * Null unless withPurchaseToken was called. Nothing here checks it against transactionId or
     * productId.
     */
    private String purchaseToken;
    private String signature;
    /**
     * Stored as given; this class neither parses it nor compares it with signature.
     */
    private String originalJson;
    private String developerPayload;

    public String getTransactionId() {
        return transactionId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Start with aTransaction, since the constructor is private. Each with-method overwrites one
     * field and returns the builder for chaining, so calling one twice keeps only the last value.
     */
    public static final class PurchaseTransactionBuilder
    {
        private final PurchaseTransaction transaction = new PurchaseTransaction();

        private PurchaseTransactionBuilder() {
        }

        public static PurchaseTransactionBuilder aTransaction() {
            return new PurchaseTransactionBuilder();
        }

        public PurchaseTransactionBuilder withTransactionId(String transactionId) {
            transaction.transactionId = transactionId;
            return this;
        }

        public PurchaseTransactionBuilder withPackageName(String packageName) {
            transaction.packageName = packageName;
            return this;
        }

        public PurchaseTransactionBuilder withProductId(String productId) {
            transaction.productId = productId;
            return this;
        }

        public PurchaseTransactionBuilder withPurchaseTime(long purchaseTime) {
            transaction.purchaseTime = purchaseTime;
            return this;
        }

        public PurchaseTransactionBuilder withPurchaseToken(String purchaseToken) {
            transaction.purchaseToken = purchaseToken;
            return this;
        }

        public PurchaseTransactionBuilder withSignature(String signature) {
            transaction.signature = signature;
            return this;
        }

        public PurchaseTransactionBuilder withOriginalJson(String originalJson) {
            transaction.originalJson = originalJson;
            return this;
        }

        public PurchaseTransactionBuilder withDeveloperPayload(String developerPayload) {
            transaction.developerPayload = developerPayload;
            return this;
        }

        /**
         * Hands back the builder's one instance rather than a copy, so later with-calls on the
         * same builder also change every transaction it already returned.
         */
        public PurchaseTransaction build() {
            return transaction;
        }
    }
}
