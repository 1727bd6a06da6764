/*
 * Reads the Play install referrer through a client built by reflection, whose state listener is a
 * dynamic proxy backed by this object. connect() builds the client and starts the connection. The
 * service answers through invoke(). On success it parses the referrer into ReferrerDetails, stores
 * it as ReferrerData and passes it to the listener; on failure it either retries through
 * retryConnect() or answers the listener with an empty map. The lock guards connect() and the
 * connected flag, and once connected is set no new session starts. The listener must be assigned
 * before the answer arrives to receive anything.
 */
package app.referrer.client;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.attribution.ReferrerData;
import app.galdelia.queue.SharedPrefStore;
import app.trace.registrar.AdIdentifierUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the Play install referrer only through reflection, so the referrer library is needed only
 * at runtime. This object also handles calls made to the proxied state listener.
 */
public class InstallReferrerFetcher implements InvocationHandler {

    // Listener to get result
    public interface ReferrerCallback {
        /**
         * Receives either the map returned by ReferrerData.persist after a successful read, or an
         * empty map when no referrer could be read.
         */
        void onReferrerParams(Map<String, String> params);
    }

    @NonNull
    public final Context context;
    @NonNull
    public final Object lock;
    /**
     * Set once a referrer has been read. After that, connect() returns false and retryConnect()
     * stops.
     */
    public boolean connected;
    /**
     * The client built by reflection. It is null before connect(), after a failed build and after
     * disconnect().
     */
    @Nullable
    public Object installReferrerClient;
    /**
     * When null, a code 0 answer still reads the referrer, but it is neither persisted nor
     * delivered, because both steps sit inside the listener check.
     */
    @Nullable
    public ReferrerCallback listener;
    /**
     * Never reset, so an instance makes at most three reconnect attempts over its lifetime.
     */
    public int retryCount = 0;

    public InstallReferrerFetcher(@NonNull Context context) {
        // Keeps only the application context, so a passed Activity is not retained.
        this.context = context.getApplicationContext();
        this.lock = new Object();
        this.connected = false;
    }

    /**
     * Returns true once startConnection has been invoked; the outcome arrives later in invoke().
     * Any earlier client is ended first, and the whole call holds lock.
     */
    public boolean connect() {
        synchronized (this.lock) {
            // Runs before the connected check, so any client left from an earlier attempt is ended
            // even when this call returns false.
            this.disconnect();
            if (this.connected) {
                return false;
            } else {
                if (this.context == null) {
                    return false;
                }
            }

            Object handler = null;
            try {
                Object client = AdIdentifierUtils.invokeStaticMethod("com.android.installreferrer.api.InstallReferrerClient",
                        "newBuilder", new Class[]{Context.class}, this.context);

                // If any reflective step throws, the client stays null and connect() returns
                // false.
                client = AdIdentifierUtils.invokeMethodSafely(client, "build", null);

                this.installReferrerClient = client;
            } catch (Exception exception) {
                exception.printStackTrace();
                this.installReferrerClient = null;
            }

            // Covers both a thrown failure, which cleared the field in the catch, and a reflective
            // call that returned null.
            if (this.installReferrerClient == null) {
                return false;
            }

            // Look up the InstallReferrerStateListener interface
            Class<?> clz = null;
            try {
                // The interface is needed twice: as the interface the proxy implements, and as the
                // parameter type used to find startConnection.
                clz = Class.forName("com.android.installreferrer.api.InstallReferrerStateListener");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Can't proceed without the Listener reference
            if (clz == null) {
                return false;
            }

            // Need to use Proxy because InstallReferrerStateListener is an
            // interface
            try {
                // The listener type is an interface loaded by name, so a dynamic proxy that
                // forwards to invoke() stands in for an implementation.
                handler = Proxy.newProxyInstance(clz.getClassLoader(), new Class[]{clz}, this);
            } catch (IllegalArgumentException | NullPointerException exception) {
                exception.printStackTrace();
            }
            // Can't proceed without the Handler reference
            if (handler == null) {
                return false;
            }

            boolean result = false;
            try {
                // The proxy is passed as the listener argument, so the service's callbacks arrive
                // in invoke() on this object.
                AdIdentifierUtils.invokeMethodSafely(this.installReferrerClient,
                        "startConnection", new Class[]{clz}, handler);

                result = true;
                return result;

            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }

        }
    }

    /**
     * Does nothing when there is no client. Otherwise the field is cleared even if endConnection
     * throws.
     */
    public final void disconnect() {
        if (this.installReferrerClient == null) {
            return;
        }

        try {

            AdIdentifierUtils.invokeMethodSafely(this.installReferrerClient, "endConnection", null);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.installReferrerClient = null;
    }

    // Need to implement InvocationHandler to use Proxy
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Every path returns null, which suits the listener's methods, since they return nothing.
        if (method == null) {
            return null;
        }
        String methodName = method.getName();
        if (methodName == null) {
            return null;
        }

        // Proxy passes a null array for methods with no arguments, so that case is treated as an
        // empty array.
        Object[] safeArgs = (args != null) ? args : new Object[0];

        // Calls are matched by method name because the listener interface is known only at
        // runtime.
        if (methodName.equals("onInstallReferrerSetupFinished")) {

            // Only a single Integer response code is acted on. Any other argument shape is
            // ignored, and the client is not disconnected.
            if (safeArgs.length != 1) {
                return null;
            }
            if (!(safeArgs[0] instanceof Integer)) {
                return null;
            }
            int responseCode = (int) safeArgs[0];

            // -1 reconnects after a delay. 0 reads and persists the referrer. 1 to 4 answer the
            // listener with no data, so waiters do not block, and end the connection. Any other
            // code only disconnects.
            switch (responseCode) {
                case -1:
                    // retryConnect() sleeps one second on the thread that delivered this callback,
                    // then calls connect() again.
                    this.retryConnect();
                    break;
                case 0: {
                    try {
                        Object response = null;
                        // If the client has already been cleared, response stays null and no
                        // getter is called.
                        if (installReferrerClient != null) {
                            try {
                                response = AdIdentifierUtils.invokeMethodSafely(installReferrerClient, "getInstallReferrer", null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The response object is the library's referrer details. parseReferrer
                        // reads its three getters by name.
                        final ReferrerDetails referrerDetails = this.parseReferrer(response);
                        String referrer = referrerDetails.referrer;
                        if (this.listener != null) {
                            // The referrer string becomes the ReferrerData URL. Both times are
                            // passed in seconds, just as parseReferrer read them.
                            String referrerUrl = referrerDetails.referrer;
                            long referrerClickTime = referrerDetails.referrerClick;
                            long installBeginTimestamp = referrerDetails.installBegin;
                            // Handed on after persist, so a listener already finds the referrer stored.
                            this.listener.onReferrerParams(new ReferrerData(ReferrerData.Source.PlayStore,
                                    referrerUrl, referrerClickTime, installBeginTimestamp)
                                    .persist(new SharedPrefStore(this.context)));
                        }
                        // Close Referrer client
                        synchronized (this.lock) {
                            // Marked before disconnecting, so a later connect() or retryConnect()
                            // does not start a new session.
                            this.connected = true;
                        }
                        // Ends the finished session, so the client field is null once a referrer
                        // has been delivered.
                        this.disconnect();

                    } catch (Exception ex) {
                        // Any exception while reading, parsing, persisting or notifying is treated
                        // as a retryable failure. connected is set only after the listener call,
                        // so a failure there still leads to a retry.
                        this.retryConnect();
                    }
                    break;
                }
                // 4 (PERMISSION_ERROR): the Play Store refused the binding
                case 4:
                case 1:
                case 2:
                case 3: {
                    if (this.listener != null) {
                        // A new empty map tells the listener that no referrer is available.
                        // connected stays false, so a later connect() can still try again.
                        this.listener.onReferrerParams(new HashMap<>());
                    }
                    this.disconnect();

                    break;
                }
                default: {
                    // Codes other than -1 to 4 only end the session; the listener hears nothing.
                    this.disconnect();
                    break;
                }

            }
        } else if (methodName.equals("onInstallReferrerServiceDisconnected")) {
            // Nothing to do when the service disconnects
        }

        return null;
    }

    @Nullable
    public final ReferrerDetails parseReferrer(@Nullable final Object response) throws Exception {
        if (response == null) {
            return null;
        }

        // Reflection returns the two long getters boxed, so they are cast to Long and unboxed. Any
        // exception here goes back to the caller in invoke().
        String installReferrer = (String) AdIdentifierUtils.invokeMethodSafely(response,
                "getInstallReferrer", null);

        long clickTimestampSeconds = ((Long) AdIdentifierUtils.invokeMethodSafely(response,
                "getReferrerClickTimestampSeconds", null)).longValue();
        long installBeginTimestampSeconds = ((Long) AdIdentifierUtils.invokeMethodSafely(response,
                "getInstallBeginTimestampSeconds", null)).longValue();

        // The constructor takes installBegin before referrerClick, the reverse of the order the
        // two values were read above.
        return new ReferrerDetails(installReferrer, installBeginTimestampSeconds,
                clickTimestampSeconds);
    }

    /**
     * Sleeps one second on the calling thread before reconnecting. Calls 1 to 3 reconnect; from
     * the fourth on, it returns at once.
     * From the fourth on, it first answers the listener with no parameters and disconnects, as
     * the other failure codes do, so waiters do not block.
     */
    public final void retryConnect() {
        // Only the connected check holds lock. The counter update and the sleep run outside it, so
        // other threads are not held up for that second.
        synchronized (this.lock) {
            if (this.connected) {
                return;
            }
        }

        this.retryCount += 1;
        // Example: three -1 answers give counts 1, 2 and 3, each reconnecting after a second; a
        // fourth makes the count 4, which answers the listener with an empty map and gives up.
        if (this.retryCount > 3) {
            if (this.listener != null) {
                this.listener.onReferrerParams(new HashMap<>());
            }
            this.disconnect();
            return;
        }

        try {
            Thread.sleep(1000);
            // The return value of connect() is not used. Further retries come only from later -1
            // answers or from failures inside invoke().
            this.connect();
        } catch (InterruptedException exception) {
            // An interrupted sleep skips this reconnect, but the attempt has already been counted
            // in retryCount.
            exception.printStackTrace();
        }

    }

}
