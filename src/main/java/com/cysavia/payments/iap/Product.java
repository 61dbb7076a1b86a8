/*
 * Holds one store product for native code. It has no setters, so its fields are filled only
 * through the nested builder, which writes them directly and hands back that same object.
 */
package com.cysavia.payments.iap;

/**
 * A store product as native code reads it; amountInCents is the price in hundredths of the
 * currency unit.
 */
public class Product
{
    private String productId;
    private String type;
    private String title;
    private String description;
    private String price;
    private String priceCurrencyCode;
    /**
     * Kept apart from the display string in price, and nothing ties the two together. It stays 0
     * when withAmountInCents is never called.
     */
    private long amountInCents;

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getAmountInCents() {
        return amountInCents;
    }

    /**
     * Chained builder: start with aProduct, call any with-methods in any order, then build.
     * Strings that are never set stay null.
     */
    public static final class ProductBuilder
    {
        private final Product product = new Product();

        private ProductBuilder() {
        }

        public static ProductBuilder aProduct() {
            return new ProductBuilder();
        }

        public ProductBuilder withProductId(String productId) {
            product.productId = productId;
            return this;
        }

        public ProductBuilder withType(String type) {
            product.type = type;
            return this;
        }

        public ProductBuilder withTitle(String title) {
            product.title = title;
            return this;
        }

        public ProductBuilder withDescription(String description) {
            product.description = description;
            return this;
        }

        public ProductBuilder withPrice(String price) {
            product.price = price;
            return this;
        }

        public ProductBuilder withPriceCurrencyCode(String priceCurrencyCode) {
            product.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public ProductBuilder withAmountInCents(long amountInCents) {
            product.amountInCents = amountInCents;
            return this;
        }

        /**
         * Returns the builder's single instance rather than a copy. Calls made on this builder
         * after build still change the product already returned, and building twice gives the same
         * object.
         */
        public Product build() {
            return product;
        }
    }
}
