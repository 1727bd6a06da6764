/*
 * Plain holder for a product's currency, price, SKU and subscription flag.
 */
package app.purchase;

public class ProductDetails {
    public String currency;
    public String price;
    public String sku;
    public Boolean subscription;
}
