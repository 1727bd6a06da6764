/*
 * Carries one store purchase: the store, the product, the amount and quantity, the receipt, the
 * user and the raw purchase data. eventName picks one of three event name keys from the store and
 * from whether the purchase data is empty.
 */
package app.purchase;

import android.text.TextUtils;

import app.store.AppStore;

public final class PurchaseEvent {
    public AppStore store;

    public String productId;
    public String currencyCode;
    public int quantity;
    public double amount;
    public String receiptId;
    public String userId;

    public String purchaseData;

    /**
     * Each of the seven reference arguments is rejected when null. The signature is checked but
     * never stored, so it cannot be read from the event.
     */
    public PurchaseEvent(AppStore appStore, String productId, String currencyCode, int quantity, double amount, String receiptId, String userId, String purchaseData, String dataSignature) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appStore, "appStore");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(productId, "productId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(currencyCode, "currencyCode");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiptId, "receiptId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(userId, "userId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(purchaseData, "purchaseData");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dataSignature, "dataSignature");

        this.store = appStore;
        this.productId = productId;
        this.currencyCode = currencyCode;
        this.quantity = quantity;
        this.amount = amount;
        this.receiptId = receiptId;
        this.userId = userId;
        this.purchaseData = purchaseData;
    }

    /**
     * @return the event name key for this transaction, chosen by store and purchase data
     */
    public final String eventName() {
        // An AMAZON store always gives the Amazon key, even with purchase data. Any other store
        // with non-empty data gives the data key, and an empty string gives the plain transaction
        // key.
        return store == AppStore.AMAZON ? "eventNameTransactionAmazon": !TextUtils.isEmpty(purchaseData) ? "eventNameTransactionData" : "eventNameTransaction";
    }

}
