/*
 * Empty marker event that the privacy dialog posts on EventBus when confirm is pressed.
 */
package app.privacy;

public class PrivacyAgreedEvent {
    public PrivacyAgreedEvent() {
    }
}
