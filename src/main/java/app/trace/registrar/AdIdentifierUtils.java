/*
 * Static helpers for ad and purchase tracking: dot-joined keys built from purchase and ad revenue
 * fields, bare argument checks, a lenient Gson parse of a whole JSON document into a string map,
 * and reads of device advertising identifiers from three vendor sources. The identifier readers
 * rely on public static state. sdkInitialized must be set before getOpenIdOuid is called, and
 * getVivoOaid reads and writes static fields of i.b.b.c.a.c_2. getHuaweiOaid reaches its vendor
 * class only by reflection through invokeMethod. invokeMethodSafely and invokeStaticMethod wrap
 * that same call so that failures end in null.
 */
package app.trace.registrar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import app.galdelia.queue.StringMapConverter;
import app.purchase.PurchaseEvent;

import i.b.a.a.a.a$b;
import i.b.b.c.a.d_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdIdentifierUtils {

    /**
     * Joins seven event fields with dots. A null field appears as the text "null", and dots inside
     * values are not escaped: quantity 2 and amount 1.5 give "...2.1.5...".
     */
    public static String buildKey(PurchaseEvent event) {
        // @formatter:off
        return event.productId
                + "." + event.currencyCode
                + "." + Integer.toString(event.quantity)
                + "." + Double.toString(event.amount)
                + "." + event.receiptId
                + "." + event.userId
                + "." + event.purchaseData;
        // @formatter:on
    }

    /**
     * The exception carries no message, so a failure shows only its stack trace.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns obj unchanged so the check can sit inside an assignment or argument; the exception
     * carries no message.
     */
    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * A null date maps to null rather than throwing; otherwise the result is milliseconds since
     * the epoch.
     */
    public static Long toTimestamp(Date date) {
        // One branch is null, so the conditional has type Long and the long is boxed; a null date
        // never reaches getTime.
        return (date == null) ? null : date.getTime();
    }

    /**
     * Any Throwable gives null, including linkage errors, so callers must check for null.
     */
    public static Class classForName(String className) {
        try {
            // The one-argument forName also initializes the class, so a failing static initializer
            // lands in the catch as well.
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Example: ("level", 3) gives "level.3"; a null prefix is appended as "null".
     */
    public static String joinWithInt(String prefix, int value) {
        // @formatter:off
        return new StringBuilder().append(prefix).append(".")
                .append(Integer.toString(value))
                .toString();
        // @formatter:on
    }

    public static String joinWithDot(String prefix, String key) {
        // Either null argument appears as "null": (null, "x") gives "null.x".
        return prefix + "." + key;
    }

    /**
     * Example: ("k", "p", 2, 0.99) gives "k.p.2.0.99".
     */
    public static String formatShortKey(String productId, String currencyCode, int quantity, double price) {
        // @formatter:off
        return productId
                + "." + currencyCode
                + "." + Integer.toString(quantity)
                + "." + Double.toString(price);
        // @formatter:on
    }

    public static String formatRevenueKey(String productId, String currencyCode, int quantity, double price, String transactionId, String userId, String receipt) {
        // The two segments before the last one are always written as null
        // @formatter:off
        return productId
                + "." + currencyCode
                + "." + Integer.toString(quantity)
                + "." + Double.toString(price)
                + "." + (String) null
                + "." + (String) null
                + "." + receipt;
        // @formatter:on
    }

    /**
     * A null mediationSdkName throws NullPointerException from the switch. Names not listed, and
     * listed names whose key is missing, fall back to placementId.
     */
    public static String adRevenueKey(String mediationSdkName, JSONObject adnInfo, String placementId) {
        String adIdentifier;
        try {
            // Each listed network reads its own key from adnInfo: admob and applovin read
            // ad_unit_id, topon and hyperbid read adsource_id, and ironsource reads auction_id.
            // Example: ("admob", {"ad_unit_id": "u1"}, "p") gives "ad_revenue.admob.u1".
            switch (mediationSdkName) {
                case "admob":
                    // JSONObject.get throws JSONException when the key is absent, which leads to
                    // the placementId fallback after the catch; a present value of any JSON type
                    // is turned into text by toString.
                    adIdentifier = adnInfo.get("ad_unit_id").toString();
                    break;
                case "topon":
                    adIdentifier = adnInfo.get("adsource_id").toString();
                    break;
                case "hyperbid":
                    adIdentifier = adnInfo.get("adsource_id").toString();
                    break;
                case "ironsource":
                    adIdentifier = adnInfo.get("auction_id").toString();
                    break;
                case "applovin":
                    adIdentifier = adnInfo.get("ad_unit_id").toString();
                    break;
                // Unlisted names never touch adnInfo: ("max", anything, "p") gives
                // "ad_revenue.max.p".
                default:
                    // @formatter:off
                    return "ad_revenue"
                            + "." + mediationSdkName
                            + "." + placementId;
                    // @formatter:on
            }
            // @formatter:off
            return "ad_revenue"
                    + "." + mediationSdkName
                    + "." + adIdentifier;
            // @formatter:on
        } catch (JSONException e) {
            // The exception is only printed, and control falls through to the placementId key
            // below.
            e.printStackTrace();
        }
        // @formatter:off
        return "ad_revenue"
                + "." + mediationSdkName
                + "." + placementId;
        // @formatter:on
    }
    /**
     * Builds the same four-part key as formatShortKey: ("k", "p", 2, 0.99) gives "k.p.2.0.99".
     */
    public static String formatKey(String productId, String currencyCode, int quantity, double price) {
        // @formatter:off
        return productId
                + "." + currencyCode
                + "." + Integer.toString(quantity)
                + "." + Double.toString(price);
        // @formatter:on
    }

    /**
     * Returns null for null input, for an empty document and for a JSON null value.
     */
    public static Map<String, String> toStringMap(String json) {
        Map<String, String> map = null;
        // The adapter for StringMapConverter's type decides the value types; the result is only
        // cast to Map, and its entries are not checked.
        Type type = new StringMapConverter().getType();
        if (json != null){
            Gson gson = new Gson();
            // A new Gson and a new reader are made on every call, so calls share no parser state.
            JsonReader reader = new JsonReader(new StringReader(json));
            boolean oldLenient = reader.isLenient();
            Object object;
            // Leniency is switched on only for this parse, and the finally restores the earlier
            // setting even when parsing fails.
            reader.setLenient(true);
            boolean isEmpty = true;
            try {
                reader.peek();
                // Cleared after the first peek() call, so only an EOF before any token counts as an
                // empty document.
                isEmpty = false;
                object = gson.getAdapter(TypeToken.get(type)).read(reader);
            } catch (EOFException e) {
                // An empty document yields no map
                if (!isEmpty) {
                    throw new JsonSyntaxException(e);
                }
                object = null;
            } catch (IllegalStateException e) {
                // An IllegalStateException from the adapter, such as a token of the wrong kind,
                // becomes JsonSyntaxException, just like malformed text below.
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                // MalformedJsonException is an IOException, so malformed text is caught here and
                // rethrown as JsonSyntaxException.
                throw new JsonSyntaxException(e);
            } finally {
                reader.setLenient(oldLenient);
            }

            // A JSON null value reads as null, so anything after it is never examined and the
            // method returns null.
            if (object != null){
                // The finally has already restored the reader's earlier leniency, so this trailing
                // check runs with that setting, not the lenient one used for the value.
                try {
                    // Anything left after the first value is rejected, so the whole document must
                    // be a single value.
                    if (reader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonIOException("JSON document was not fully consumed.");
                    }
                    map = (Map) object;
                } catch (MalformedJsonException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    // Other read failures in the trailing check become JsonIOException, whereas
                    // the same failures during the main parse became JsonSyntaxException.
                    throw new JsonIOException(e);
                }
            }
        }
        return map;
    }

    ///////////////////////////////////////////////////////////////////////////
    // OAID
    ///////////////////////////////////////////////////////////////////////////

    public static boolean sdkInitialized;

    /**
     * Returns c_2.h only when c_2.b is true; otherwise it returns null without calling anything on
     * the instance.
     */
    public static String getVivoOaid(Context context) {
        i.b.b.c.a.c_2 identifier = i.b.b.c.a.c_2.a(context);
        String oaid = null;
        if (i.b.b.c.a.c_2.b) {
            oaid = i.b.b.c.a.c_2.h;
            if (oaid == null) {
                // Runs only while h is still null, so once h is set, later calls skip straight to
                // reading it.
                identifier.b(0, null);
                // Register an observer for OAID changes on first use
                if (i.b.b.c.a.c_2.c == null) {
                    Context idContext = i.b.b.c.a.c_2.a;
                    i.b.b.c.a.c_2.c = new d_2(i.b.b.c.a.c_2.i, 0, null);
                    // notifyForDescendants is true, so changes to URIs below the OAID path also
                    // reach the observer.
                    idContext.getContentResolver()
                            .registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"),
                            true, i.b.b.c.a.c_2.c);
                }
                // Re-read after the query, so the result may still be null.
                oaid = i.b.b.c.a.c_2.h;
            }
        }
        return oaid;
    }

    public static boolean b_4;

    /**
     * Throws unless sdkInitialized is set, and on the main thread, because the bind below blocks. A failed
     * bind, a time-out and a RemoteException all give "" rather than null.
     */
    public static String getOpenIdOuid(Context context) {
        if (!sdkInitialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        // The object read from a$b.b_2.a serves both as the client and as the lock below.
        a$b openIdClient = a$b.b_2.a;
        // The application context is used for the bind, so the connection is not tied to the
        // caller's own context.
        Context applicationContext = context.getApplicationContext();
        String ouid;
        // Holding the client lock means only one caller binds at a time, and later callers reuse
        // the connection.
        synchronized (openIdClient) {
            // The check is inside the synchronized block, so a main-thread call may first wait for
            // another caller's bind before it throws.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot run on MainThread");
            }
            // A null a means no connection yet; when a is set, the else branch reads OUID at once
            // without binding.
            if (openIdClient.a == null) {
                // Bind to the OpenID service and wait up to three seconds for it to connect
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
                intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
                // When bindService returns false the wait is skipped, a stays null and the result
                // is "".
                if (applicationContext.bindService(intent, openIdClient.e, Context.BIND_AUTO_CREATE)) {
                    synchronized (openIdClient.d) {
                        try {
                            // An interrupt ends the wait early, and the connection is then checked
                            // just as after a time-out.
                            openIdClient.d.wait(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Still null here means the service did not connect within 3000 ms.
                if (openIdClient.a != null) {
                    try {
                        // The same read as in the else branch, done once the connection has
                        // appeared.
                        ouid = openIdClient.a(applicationContext, "OUID");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        ouid = "";
                    }
                } else {
                    ouid = "";
                }
            } else {
                try {
                    ouid = openIdClient.a(applicationContext, "OUID");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ouid = "";
                }
            }
        }
        return ouid;
    }

    public static Method c;

    public static Object getHuaweiOaid(Context context, Integer retryCount) {
        // A null retryCount throws NullPointerException on unboxing. A count of zero or less
        // returns null without trying.
        if(retryCount<=0) return null;
        
        String errMsg = "Attempting OAID retrieval, will retry " + retryCount + " more times";
        try {
            // invokeMethod, not invokeStaticMethod: the latter swallows the InvocationTargetException that the retry below looks for
            return invokeMethod(Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient"), "getAdvertisingIdInfo", null, new Class[]{Context.class}, context);
        } catch (Exception e) {
            e.getLocalizedMessage();

            // Only an IOException thrown inside getAdvertisingIdInfo leads to a retry, and there
            // is no delay between attempts. With retryCount 3, three IOExceptions in a row give
            // three attempts and then null. Any other failure, such as ClassNotFoundException,
            // returns null at once.
            if (e instanceof InvocationTargetException && (((InvocationTargetException) e).getTargetException() instanceof IOException)) {
                return getHuaweiOaid(context, retryCount - 1);
            }
        }
        
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Reflection helpers
    ///////////////////////////////////////////////////////////////////////////

    public static Object invokeMethod(Class<?> targetClass, String method, Object object, Class[] argTypes, Object... args) throws Exception {
        // A null method name returns null before any lookup; a null targetClass is not checked and
        // throws NullPointerException from getMethod.
        if (method == null) {
            return null;
        }

        // getMethod finds only public methods, including inherited ones. When none matches, it
        // throws NoSuchMethodException instead of returning null.
        Method declaredMethod = targetClass.getMethod(method, argTypes);
        if (declaredMethod == null) {
            return null;
        }
        // The declaring class may be package-private (e.g. the referrer client's implementation)
        declaredMethod.setAccessible(true);

        // For static methods object is ignored, and invokeStaticMethod passes null here.
        return declaredMethod.invoke(object, args);
    }

    /**
     * Returns null for a null instance and for every failure. Null therefore cannot tell a failure
     * apart from a method that itself returned null.
     */
    public static Object invokeMethodSafely(Object instance, String method, Class[] argTypes, Object... args) throws Exception {
        if (instance == null) {
            return null;
        }

        try {
            Class<?> instanceClass = instance.getClass();
            if (instanceClass == null) {
                return null;
            }

            // The lookup uses the instance's runtime class, so public methods declared on a
            // subclass are found too, and the instance is also the receiver.
            return invokeMethod(instanceClass, method, instance, argTypes, args);
        } catch (InvocationTargetException | ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            return null;
        } catch (Exception e) {
            e.getLocalizedMessage();
            instance.toString();

            return null;
        }
    }

    /**
     * Calls a static method on the named class. Every exception ends in null, although the
     * signature declares Exception.
     */
    public static Object invokeStaticMethod(String className, String method, Class[] argTypes, Object... args) throws Exception {
        try {
            // Errors such as ExceptionInInitializerError from class initialization are not
            // Exceptions and escape both catches.
            return invokeMethod(Class.forName(className), method, null, argTypes, args);
        } catch (InvocationTargetException | ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            e.getMessage();
            return null;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return null;
        }
    }

    public static void writeJsonElement(JsonElement value, JsonWriter writer) throws IOException {
        // Writes through Gson's built-in JsonElement adapter, so no Gson instance is needed; the
        // writer's own settings govern the output.
        TypeAdapters.JSON_ELEMENT.write(writer, value);
    }

    // Remainder that is never negative for a positive divisor
    public static final int floorMod(int x, int y) {
        // Example: floorMod(-7, 3): -7 % 3 is -1, so the result is -1 + 3 = 2.
        int r = x % y;

        // A zero y throws ArithmeticException from the % above.
        return (r >= 0) ? r : r + y;
    }
}
