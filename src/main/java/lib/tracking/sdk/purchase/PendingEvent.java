/*
 * Records the arguments of one tracking call so the call can be replayed later. Each constructor
 * fills only the fields its call uses and sets type to match, leaving the rest at null, 0 or 0.0.
 */
package lib.tracking.sdk.purchase;

import app.purchase.PurchaseEvent;
import lib.tracking.sdk.AttributionCallback;
import lib.tracking.sdk.DeeplinkCallback;
import lib.tracking.sdk.ResponseCallback;

/**
 * A call kept while the tracker is offline; type names the track method that replays it.
 */
public class PendingEvent {
    public String type;
    public String name;
    public String value;
    public int intValue;
    public String productId;
    public String currency;
    public int quantity;
    public double price;
    public String receipt;
    public String signature;
    public PurchaseEvent purchaseEvent;
    public DeeplinkCallback callback;
    public AttributionCallback attributionCallback;

    public PendingEvent(String name) {
        this.type = "eventName";
        this.name = name;
    }

    public PendingEvent(String name, int intValue) {
        this.type = "eventNameIntValue";
        this.name = name;
        this.intValue = intValue;
    }

    public PendingEvent(String name, String value) {
        this.type = "eventNameValue";
        this.name = name;
        this.value = value;
    }

    /**
     * type and name both become the event name. A callback that is not a DeeplinkCallback is cast
     * to AttributionCallback, so any other ResponseCallback throws ClassCastException, and a null
     * callback takes the else branch and leaves both callback fields null.
     */
    public PendingEvent(String eventName, ResponseCallback callback) {
        this.type = eventName;
        this.name = eventName;
        if (callback instanceof DeeplinkCallback) {
            this.callback = (DeeplinkCallback) callback;
        } else {
            this.attributionCallback = (AttributionCallback) callback;
        }
    }

    /**
     * The caller chooses type here, unlike in the fixed-type constructors.
     */
    public PendingEvent(String name, String type, int intValue) {
        this.type = type;
        this.name = name;
        this.intValue = intValue;
    }

    public PendingEvent(String productId, String currency, int quantity, double price) {
        this.type = "eventNameTransaction";
        this.productId = productId;
        this.currency = currency;
        this.quantity = quantity;
        this.price = price;
    }

    public PendingEvent(String productId, String currency, int quantity, double price, String receipt, String signature) {
        // Chains to the transaction constructor, then overwrites its type.
        this(productId, currency, quantity, price);
        this.type = "eventNameTransactionData";
        this.receipt = receipt;
        this.signature = signature;
    }

    public PendingEvent(PurchaseEvent purchaseEvent) {
        // Copies productId, currencyCode, quantity and amount through the transaction constructor,
        // then replaces type and keeps purchaseData as the receipt next to the event itself;
        // signature stays null.
        this(purchaseEvent.productId, purchaseEvent.currencyCode, purchaseEvent.quantity, purchaseEvent.amount);
        this.type = "eventNameTransactionAmazon";
        this.receipt = purchaseEvent.purchaseData;
        this.purchaseEvent = purchaseEvent;
    }
}
