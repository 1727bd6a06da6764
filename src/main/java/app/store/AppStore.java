/*
 * Purchase sources. Only AMAZON changes the event name PurchaseEvent picks.
 */
package app.store;

public enum AppStore {
    UNSPECIFIED,
    GOOGLEPLAY,
    AMAZON,
    OTHER
}
