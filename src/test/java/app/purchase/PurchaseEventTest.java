/*
 * Checks that PurchaseEvent.eventName picks one name for the Amazon store, and for Google Play one
 * name when data is present and another when the data string is empty.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;

import app.store.AppStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseEventTest {

    private static String name(AppStore store, String data) {
        return new PurchaseEvent(store, "p", "USD", 1, 0.99, "r", "u", data, "").eventName();
    }

    @Test
    public void eventNamePerStore() {
        assertEquals("eventNameTransactionAmazon", name(AppStore.AMAZON, "data"));
        assertEquals("eventNameTransactionData", name(AppStore.GOOGLEPLAY, "data"));
        assertEquals("eventNameTransaction", name(AppStore.GOOGLEPLAY, ""));
    }
}
