/*
 * onError carries a numeric code and a reason; the other four callbacks report a load, click,
 * close or impression.
 */
package app.ad.base;

/**
 * Ad events passed from a loader to its manager, and from the manager to the screen.
 */
public interface AdEventListener<T> {
    void onError(int errCode, String reason);
    void onLoaded(T ad);
    void onClicked();
    void onClosed();
    void onImpression();
}
