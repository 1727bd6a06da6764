/*
 * Checks AdIdentifierUtils' key builders, its JSON-to-map parsing and its ID retry. It also checks
 * TracingRegistrarProcessor, which rewrites the component list of a Firebase ComponentRegistrar.
 * Keys join their parts with dots, so number formatting and null parts show up directly in the
 * expected strings.
 */
package app.trace.registrar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.purchase.PurchaseEvent;
import app.store.AppStore;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void keyBuildersJoinWithDots() throws Exception {
        PurchaseEvent purchase = new PurchaseEvent(AppStore.AMAZON, "p", "USD", 2, 1.5, "r", "u", "data", "");
        // The parts are joined in constructor order, with the last empty argument left out; with
        // price 1.5 the dot inside the number reads like one more separator.
        assertEquals("p.USD.2.1.5.r.u.data", AdIdentifierUtils.buildKey(purchase));
        assertEquals("p.USD.2.0.99", AdIdentifierUtils.formatShortKey("p", "USD", 2, 0.99));
        // The two arguments after the price appear as null in the key, while the last argument rc
        // is kept.
        assertEquals("p.USD.2.0.99.null.null.rc", AdIdentifierUtils.formatRevenueKey("p", "USD", 2, 0.99, "t", "u", "rc"));
        assertEquals("ev.3", AdIdentifierUtils.joinWithInt("ev", 3));
        assertEquals("ev.v", AdIdentifierUtils.joinWithDot("ev", "v"));
        // For admob, the ad_unit_id from the JSON becomes the last part of the key.
        assertEquals("ad_revenue.admob.unit-1", AdIdentifierUtils.adRevenueKey("admob", new JSONObject("{\"ad_unit_id\":\"unit-1\"}"), "pl"));
        // a listed network without its key and an unlisted one both fall back to the placement
        assertEquals("ad_revenue.topon.pl", AdIdentifierUtils.adRevenueKey("topon", new JSONObject(), "pl"));
        assertEquals("ad_revenue.max.pl", AdIdentifierUtils.adRevenueKey("max", new JSONObject("{\"ad_unit_id\":\"x\"}"), "pl"));
    }

    @Test
    public void jsonTextBecomesStringMap() {
        // A numeric JSON value is turned into its string form, so b maps to "2".
        assertEquals(Map.of("a", "1", "b", "2"), AdIdentifierUtils.toStringMap("{\"a\":\"1\",\"b\":2}"));
        // Empty text and the literal null both give null rather than an empty map, while trailing
        // text after the object is rejected.
        assertNull(AdIdentifierUtils.toStringMap(""));
        assertNull(AdIdentifierUtils.toStringMap("null"));
        assertThrows(JsonSyntaxException.class, () -> AdIdentifierUtils.toStringMap("{\"a\":\"1\"} extra"));
    }

    @Test
    public void huaweiIdIsRetriedAfterIOException() {
        // Expected to get past the IOExceptions thrown along the way and return oaid-3 for an
        // argument of 3.
        assertEquals("oaid-3", AdIdentifierUtils.getHuaweiOaid(RuntimeEnvironment.getApplication(), 3));
    }

    @Test
    public void traceWrapperKeepsEveryComponentAndWrapsNamedOnes() throws Exception {
        Component<String> named = Component.builder(String.class).name("named").factory(c -> "made").build();
        Component<Integer> unnamed = Component.builder(Integer.class).factory(c -> 7).build();
        ComponentRegistrar registrar = () -> List.of(named, unnamed);

        // Named components are replaced by copies with the same name and interfaces but a new
        // factory that still produces the original value; unnamed ones pass through as the same
        // object, in their original order.
        List<Component<?>> out = new TracingRegistrarProcessor().processRegistrar(registrar);

        assertEquals(2, out.size());
        assertNotSame(named, out.get(0));
        assertEquals("named", out.get(0).getName());
        assertEquals(named.getProvidedInterfaces(), out.get(0).getProvidedInterfaces());
        assertNotSame(named.getFactory(), out.get(0).getFactory());
        // create(null) works here only because the wrapped factory ignores its container argument.
        assertEquals("made", out.get(0).getFactory().create(null));
        assertSame(unnamed, out.get(1));
    }
}
