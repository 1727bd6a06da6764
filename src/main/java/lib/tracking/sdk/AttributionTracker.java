/*
 * Collects app events, revenue, ad-impression data and conversion-value updates, and posts them to
 * paths under the configured base host; attribution and deeplink data are read from its /v0/user
 * path. getInstance keeps one tracker per process, builds its network queue and posts a start task
 * to a shared SDK handler thread. Each track method throttles by a per-event key. It then sends at
 * once through an AsyncTask while the static connected flag is true. Otherwise it stores a
 * PendingEvent in pendingEvents and starts a ReplayTask, whose successful post replays and clears
 * every pending entry. Freshly built requests get common, encrypted and optionally signed
 * parameters from addCommonParams, and failed posts can be cached in a QueueEventRepository and
 * resent by fetchConfig.
 */
package lib.tracking.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import app.trace.registrar.AdIdentifierUtils;
import lib.tracking.sdk.config.CurrencyList;
import app.config.SdkConfig;
import lib.tracking.sdk.network.NetworkQueue;
import lib.tracking.sdk.network.SdkThreads;
import lib.tracking.sdk.network.thread.SdkHandlerThread;
import lib.tracking.sdk.params.ContextReferrerParams;
import lib.tracking.sdk.params.ParamEncryptor;
import lib.tracking.sdk.params.StoreReferrerParams;
import app.referrer.base.ParamTransform;
import lib.tracking.sdk.purchase.PendingEvent;
import app.purchase.PurchaseEvent;
import app.galdelia.queue.QueueEvent;
import app.galdelia.queue.QueueEventRepository;
import app.galdelia.queue.SharedPrefStore;
import app.store.AppStore;

/**
 * Its fields are public and are read and written directly by the inner task classes, which run
 * their network work on the AsyncTask thread pool and their onPostExecute on the main thread.
 */
public class AttributionTracker {
    /**
     * Set on the first getInstance call and then kept, so the context and API key passed to later
     * calls are not used.
     */
    public static AttributionTracker instance;

    /**
     * Every call, not only the first, replaces requestQueue with a new NetworkQueue and listener
     * and posts another StartRunnable, so repeated calls repeat the start work on the same
     * tracker.
     */
    public static AttributionTracker getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new AttributionTracker(context, apiKey, null, null);
        }
        // 在 SDK 后台线程上执行启动任务
        instance.requestQueue = new NetworkQueue(instance.appContext, new SharedPrefStore(instance.appContext));
        instance.requestQueue.listener = new QueueListener(instance);
        StartRunnable startTask = new StartRunnable(instance);
        // The handler thread is stored in SdkThreads.thread, so only the first call creates and
        // starts it; later calls reuse it.
        if (SdkThreads.thread == null) {
            SdkHandlerThread handlerThread = new SdkHandlerThread("GaldeliaSDKThread");
            handlerThread.start();
            SdkThreads.thread = handlerThread;
        }
        // The cast requires whatever is stored in SdkThreads.thread to be an SdkHandlerThread.
        SdkHandlerThread sdkThread = (SdkHandlerThread) SdkThreads.thread;
        // The Handler is created once and bound to that thread's looper, so every posted start
        // task runs in order on that one thread.
        if (sdkThread.handler == null) {
            sdkThread.handler = new Handler(sdkThread.getLooper());
        }
        sdkThread.handler.post(startTask);
        return instance;
    }

    public static StoreType store;

    /**
     * handleInstallResponse flips this to true on its first run; while it stays true, later
     * install responses are ignored, and their callbacks are not posted.
     */
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * True only after a ReplayTask post succeeds. Track calls send directly while it is true and
     * otherwise queue and connect; failed event, callback-event and conversion sends set it back
     * to false.
     */
    public static final AtomicBoolean connected = new AtomicBoolean(false);

    public Context appContext;
    public String apiKey;
    public String secretKey;
    public Integer appSubversion;
    /**
     * Held by ReplayTask while it builds its parameters and posts, so two connect posts never run
     * that section at the same time.
     */
    public final Object syncLock;
    public String sessionId;
    public String deeplinkUrl;
    /**
     * Derived in handleInstallResponse from the stored referrer-sent flag and then from the
     * response's ad_network value.
     */
    public boolean nonOrganic;
    /**
     * Throttle window for the "connect" key. At 0 ms, now minus the recorded time is always at
     * least 0, so isThrottled never blocks a connect; currentTask is what keeps connects from
     * overlapping.
     */
    public long connectIntervalMs;
    /**
     * Throttle window for every other key: a second call with the same key within 1000 ms of the
     * recorded time is throttled.
     */
    public long throttleIntervalMs;
    /**
     * Maps a throttle key to the time in milliseconds when its current window opened; isThrottled
     * adds entries and clearThrottle removes them.
     */
    public Map<String, Long> lastCallTimes;
    /**
     * Pending sends keyed the same way as their throttle keys. Insertion order is kept, so
     * ReplayTask replays in the order they were queued. Compound check-then-put steps lock the map
     * itself, because the synchronized wrapper guards only single calls.
     */
    public Map<String, Object> pendingEvents;
    /**
     * Filled with the string fields of the first non-empty install response.
     */
    public Map<String, String> responseParams;
    /**
     * Holds the seven attribution fields from the last /v0/user answer that had any fields; absent
     * fields map to null.
     */
    public Map<String, String> attributionInfo;
    public SdkConfig config;
    public NetworkQueue requestQueue;
    /**
     * Set by DeeplinkTask when the network queue is not ready, just before its five-second wait.
     */
    public DeeplinkCallback pendingDeeplinkCallback;
    /**
     * The running ReplayTask, or null. While it is set, offline track calls do not start another
     * connect; ReplayTask.onPostExecute clears it.
     */
    public AsyncTask currentTask;
    /**
     * Each provider edits the outgoing map in place, in list order, at the start of
     * addCommonParams.
     */
    public final List<ParamTransform> paramProviders;
    /**
     * Applied by addCommonParams to the whole map, after the plain values are added and before
     * signing.
     */
    public final ParamEncryptor encryptor = new ParamEncryptor();
    // Cached requests still being resent, plus one while they load; fetchConfig starts only at 0.
    public final AtomicInteger cacheResends = new AtomicInteger(0);

    /**
     * When true, addCommonParams adds sandbox=true after signing, so that value is not part of the
     * signed string.
     */
    public boolean sandbox;

    public static String cachedValue;

    static {
        cachedValue = "";
    }

    /**
     * The secretKey and appSubversion arguments are not stored. Both fields start null, so signing
     * and app_subversion stay off until those fields are assigned directly.
     */
    public AttributionTracker(Context context, String apiKey, String secretKey, Integer appSubversion) {
        this.secretKey = null;
        this.appSubversion = null;
        this.syncLock = new Object();
        this.deeplinkUrl = null;
        this.nonOrganic = false;
        this.connectIntervalMs = 0L;
        // So, for example, with the window opened at t = 0 ms, a call at t = 400 ms is throttled,
        // and a call at t = 1200 ms passes.
        this.throttleIntervalMs = 1000L;
        // These two maps are touched from caller threads, task threads and the main thread, so
        // both are wrapped; the response and attribution maps are replaced whole rather than
        // edited.
        this.lastCallTimes = Collections.synchronizedMap(new LinkedHashMap());
        this.pendingEvents = Collections.synchronizedMap(new LinkedHashMap());
        this.responseParams = new HashMap();
        this.attributionInfo = new HashMap();
        this.currentTask = null;
        this.sandbox = false;
        this.apiKey = apiKey;
        // A new random UUID per tracker instance. It is sent as session_id, is part of the signed
        // string and feeds the ad-revenue key.
        this.sessionId = UUID.randomUUID().toString();
        this.config = new SdkConfig();
        this.paramProviders = new ArrayList();
        // The application context is kept for preferences and repositories, while the providers
        // below receive the context as passed.
        this.appContext = context.getApplicationContext();
        // Provider order matters: the context referrer provider edits the map before the stored
        // store-referrer provider does.
        this.paramProviders.add(new ContextReferrerParams(context));
        this.paramProviders.add(new StoreReferrerParams(new SharedPrefStore(context)));
    }

    /**
     * False until getInstance has built the queue, and then it follows the queue's isReady flag;
     * the attribution and deeplink tasks check it before requesting.
     */
    public static boolean isNetworkReady(AttributionTracker instance) {
        return instance.requestQueue != null && instance.requestQueue.isReady.get();
    }

    /**
     * Builds a fresh empty map through addCommonParams, so each call gets a new sent_at and, when
     * a secret is set, a new signature.
     */
    public static Map createParams(AttributionTracker instance) {
        return instance.addCommonParams(new HashMap());
    }

    /**
     * Runs its body only for the first call. It copies a flat JSON object into a string map,
     * derives nonOrganic and posts InstallResponseRunnable to the main thread with the
     * first-launch flag.
     */
    public static void handleInstallResponse(AttributionTracker instance, DeeplinkCallback callback, String response, boolean isFirstLaunch) {
        if (!initStarted.get()) {
            initStarted.set(true);
            HashMap deeplinkData = new HashMap();

            // When parsing fails, or the object is empty, deeplinkData stays empty and
            // responseParams keeps its earlier value, but the callback is still posted below.
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.length() > 0) {
                    JSONArray jsonArr = jsonObj.names();

                    for(int i = 0; i < jsonArr.length(); ++i) {
                        deeplinkData.put(jsonArr.getString(i), jsonObj.getString(jsonArr.getString(i)));
                    }

                    // Stored only when the object has at least one key; the map replaces the
                    // previous one.
                    instance.responseParams = deeplinkData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The default is whether the install referrer was already reported; with no ad_network
            // in the answer, that stored flag decides.
            instance.nonOrganic = instance.appContext.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE).getBoolean("galdeliaInstallReferrerSent", false);
            // Any ad_network value other than "organic" makes the install non-organic, and
            // "organic" makes it organic regardless of the stored flag.
            if (deeplinkData.get("ad_network") != null) {
                instance.nonOrganic = !Objects.equals(deeplinkData.get("ad_network"), "organic");
            }

            (new Handler(Looper.getMainLooper())).post(new InstallResponseRunnable(instance, callback, isFirstLaunch));
        }
    }


    /**
     * Decides whether a callback event such as eventGetDeeplink or eventGetAttributionInfo is
     * done. It needs a non-empty JSON object; "{}", non-JSON text or null all count as no data.
     */
    public static void handleEventResponse(AttributionTracker instance, String response, String eventName, ResponseCallback callback) {
        boolean hasData = false;

        // An empty or null response skips parsing, so hasData stays false and the callback is
        // queued again.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.length() > 0) {
                    hasData = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With data, the pending entry under the bare event name, which is the key enqueueCallback
        // uses, is dropped.
        if (hasData) {
            if (instance.pendingEvents.containsKey(eventName)) {
                instance.pendingEvents.remove(eventName);
            }
        } else {
            // enqueueCallback keeps an earlier queued callback for the same name, so this call's
            // callback is added only when none is queued.
            instance.enqueueCallback(eventName, callback);
            // As after a failed event send, the next track call then reconnects and replays it.
            connected.set(false);
        }

    }

    /**
     * An empty or null name is ignored. A throttled name still goes on when it is already queued,
     * so a repeated offline call can still start a connect.
     */
    public void trackEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            // isThrottled runs first and so opens the throttle window even for a call that then
            // queues.
            if (this.isThrottled(eventName) && !this.pendingEvents.containsKey(eventName)) {
                return;
            }

            // Offline the name is queued once, whatever the repeats, and sent by the ReplayTask
            // replay after a successful connect.
            if (!connected.get()) {
                this.enqueueEvent(eventName);
                if (this.currentTask == null) {
                    this.connect();
                }
            } else {
                // Starts a resend of cached failed requests, if caching is on, alongside this
                // send.
                this.fetchConfig();
                (new EventTask(eventName, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Starts one ReplayTask on the thread pool; the task itself is kept in currentTask until its
     * onPostExecute clears it.
     */
    public void connect() {
        // isThrottled is evaluated even when a task is already running, which records the
        // "connect" time; with its zero window this never blocks.
        if (!this.isThrottled("connect") && this.currentTask == null) {
            this.currentTask = (new ReplayTask(null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * The callback must be a DeeplinkCallback for "eventGetDeeplink" and an AttributionCallback
     * for "eventGetAttributionInfo", or the cast throws. While connected, any other name throws
     * IllegalStateException; while offline it is queued, and a connect is started unless one is running.
     */
    public final void executeCallbackEvent(String eventName, ResponseCallback callback) {
        // Unlike trackEvent, a throttled name does nothing here even when it is already queued.
        if (!this.isThrottled(eventName)) {
            if (!connected.get()) {
                this.enqueueCallback(eventName, callback);
                if (this.currentTask == null) {
                    this.connect();
                }
            } else {
                // The hash narrows the case and equals confirms the exact name; any other name
                // keeps -1 and reaches the default branch.
                byte eventId = -1;
                switch(eventName.hashCode()) {
                    case 282222545:
                        if (eventName.equals("eventGetAttributionInfo")) {
                            eventId = 1;
                        }
                        break;
                    case -2084502174:
                        if (eventName.equals("eventGetDeeplink")) {
                            eventId = 0;
                        }
                }

                // Each callback event runs its own task; onPostExecute of either task reports back
                // through handleEventResponse with the same name.
                switch(eventId) {
                    case 0:
                        (new DeeplinkTask((DeeplinkCallback)callback)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case 1:
                        (new AttributionTask((AttributionCallback)callback)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected event name in executing request with callback: " + eventName);
                }
            }
        }

    }

    /**
     * Does nothing when no deeplink URL is set. For example, "a%2520b" decodes to "a%20b" and then
     * to "a b", the third decode leaves "a b", and so "a+b" is sent.
     */
    public final void addDeeplinkUrl(Map<String, String> queueParams) {
        if (this.deeplinkUrl != null) {
            // 逐层解码，找到不再变化的那一层后重新编码一次
            try {
                // URLDecoder also turns '+' into a space, so a URL that already contains '+'
                // counts as changing on the first decode.
                String decodedOnce = URLDecoder.decode(this.deeplinkUrl, "UTF-8");
                String decodedTwice = URLDecoder.decode(decodedOnce, "UTF-8");
                String decodedThrice = URLDecoder.decode(decodedTwice, "UTF-8");
                String encodedUrl;
                // A URL that decoding leaves unchanged, such as "abc", is encoded once as it is.
                if (this.deeplinkUrl.equals(decodedOnce)) {
                    encodedUrl = URLEncoder.encode(decodedOnce, "UTF-8");
                } else if (decodedOnce.equals(decodedTwice)) {
                    encodedUrl = URLEncoder.encode(decodedTwice, "UTF-8");
                } else if (decodedTwice.equals(decodedThrice)) {
                    encodedUrl = URLEncoder.encode(decodedThrice, "UTF-8");
                } else {
                    // If the text still changes after three decodes, the original string is
                    // encoded once as it stands.
                    encodedUrl = URLEncoder.encode(this.deeplinkUrl, "UTF-8");
                }

                queueParams.put("deeplink_url", encodedUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                queueParams.put("deeplink_url", "");
            }
        }

    }

    /**
     * The signed string is bundle_id.platform.session_id.galdelia_id.sdk_version.sent_at, joined by
     * dots. A missing value is appended as the text "null". This must run after encryption and
     * after sent_at is set, so the signature covers the values actually sent.
     */
    public final void addSignature(Map<String, String> params) {
        // With no secret key, no signature entry is added at all.
        if (this.secretKey != null) {
            StringBuilder sb = new StringBuilder("");
            sb.append(params.get("bundle_id")).append(".");
            sb.append(params.get("platform")).append(".");
            sb.append(params.get("session_id")).append(".");
            sb.append(params.get("galdelia_id")).append(".");
            sb.append(params.get("sdk_version")).append(".");
            sb.append(params.get("sent_at"));
            String signedString = sb.toString();
            String signature = "";

            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                // getBytes() with no charset uses the platform default, which on Android is UTF-8;
                // the signed string below is converted the same way.
                SecretKeySpec secret = new SecretKeySpec(this.secretKey.getBytes(), "HmacSHA256");
                mac.init(secret);
                byte[] digest = mac.doFinal(signedString.getBytes());
                // DEFAULT flags, so the 32-byte HMAC becomes 44 Base64 characters followed by
                // a newline. If the algorithm or key fails, the signature stays "" and is still
                // put into the map.
                signature = Base64.encodeToString(digest, Base64.DEFAULT);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }

            params.put("signature", signature);
        }

    }

    /**
     * Steps run in a fixed order: providers, plain values, deeplink, customer id, retry flag,
     * encryption, signing, sandbox. Any exception stops the remaining steps, and the map as it
     * stood at that point is returned.
     */
    public final Map<String, String> addCommonParams(Map<String, String> queueParams) {
        try {
            Iterator iterator = this.paramProviders.iterator();

            while(iterator.hasNext()) {
                ParamTransform provider = (ParamTransform)iterator.next();
                provider.transform(queueParams);
            }

            // session_id and sent_at are added before encryption and signing, because addSignature
            // reads both.
            queueParams.put("session_id", this.sessionId);
            // Milliseconds since the epoch, taken on each call, so two builds of the same event
            // differ here.
            queueParams.put("sent_at", String.valueOf((new Date()).getTime()));
            // Subversion 0 is treated like null and omitted; 3, for example, is sent as "3".
            if (this.appSubversion != null && this.appSubversion != 0) {
                queueParams.put("app_subversion", String.valueOf(this.appSubversion));
            }

            this.addDeeplinkUrl(queueParams);
            // Absent from preferences, the value is null and the key is still added, since HashMap
            // accepts null values.
            queueParams.put("customer_user_id", this.appContext.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE).getString("customer_user_id", null));
            // Sent as "true" or "false" from the repository's cache setting.
            queueParams.put("retry_enabled", (new QueueEventRepository(this.appContext)).isCacheEnabled().toString());
            // The encryptor's result replaces the map variable, so signing, the sandbox flag and
            // the return value all use that map.
            queueParams = this.encryptor.encrypt(queueParams);
            this.addSignature(queueParams);
            // Added last, so it is neither encrypted nor signed.
            if (this.sandbox) {
                queueParams.put("sandbox", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return queueParams;
    }

    /**
     * Does nothing when caching is disabled. Otherwise, on the repository executor, it reads the
     * cached failed requests and resends each one.
     * While an earlier batch is loading or being resent, it does nothing, so no row goes out twice.
     */
    public final void fetchConfig() {
        // 创建 QueueEventRepository 实例
        QueueEventRepository repository = new QueueEventRepository(appContext);

        // 检查缓存是否启用
        if (repository.isCacheEnabled()) {
            // The first caller moves the count from 0 to 1 and starts a load; a second caller
            // before it reaches 0 again returns here, so two quick track calls start only one
            // load.
            if (!this.cacheResends.compareAndSet(0, 1)) {
                return;
            }
            // 读取缓存的失败请求后逐条重试
            QueueEventRepository.QueueEventCallback callback = this::retryFailedRequests;

            // 将 loadEvents 放到线程池中执行
            repository.executor.execute(() -> repository.loadEvents(callback));
        }


    }

    /**
     * The server every request goes to: SdkConfig's __tjn_config_base_host.
     */
    public final String baseHost() {
        return (String) this.config.values.get("__tjn_config_base_host");
    }

    /**
     * Only a Boolean true in the config enables it; a missing value or any non-Boolean, such as
     * the text "true", gives false.
     */
    public final boolean isMopubIlrdEnabled() {
        Object ilrdEnabled = this.config.values.get("__tjn_config_mopub_ilrd");
        return ilrdEnabled instanceof Boolean && (Boolean)ilrdEnabled;
    }

    /**
     * Called from loadEvents with the cached requests. For example, 3 items turn the count from 1
     * into 3, and each EventTask lowers it by one when done; an empty list takes it from 1
     * straight to 0.
     */
    public void retryFailedRequests(List<QueueEvent> failedRequestList) {
        // Each item counts until its send is over; the load's own count ends here.
        this.cacheResends.addAndGet(failedRequestList.size() - 1);
        // Each cached item is sent with its stored params and endpoint, and becomes a retry
        // EventTask whose eventKey is the item's id.
        if (!failedRequestList.isEmpty()) {
            Iterator iterator = failedRequestList.iterator();

            while(iterator.hasNext()) {
                QueueEvent item = (QueueEvent)iterator.next();
                Map params = item.params;
                // Written into the stored params after they were built and signed, so the
                // signature does not cover it.
                params.put("retry_items", Integer.toString(failedRequestList.size()));
                (new EventTask(item, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    // 同一事件在间隔时间内重复调用时返回 true
    public final boolean isThrottled(String event) {
        // For example, with the 1000 ms window: a call at t = 0 records 0 and passes, t = 400 is
        // throttled, t = 1200 clears and passes, and t = 1300 records a new window and passes.
        if (this.lastCallTimes.containsKey(event)) {
            // Only the literal "connect" key uses the connect interval; every other key, including
            // the callback-event names, uses the general one.
            long interval = event.equals("connect") ? this.connectIntervalMs : this.throttleIntervalMs;
            // Once the window has passed, the entry is removed rather than refreshed, so the next
            // call opens a new window.
            if (new Date().getTime() - this.lastCallTimes.get(event) >= interval) {
                this.clearThrottle(event);
                return false;
            } else {
                return true;
            }
        } else {
            // The first call for a key opens its window and is never throttled itself.
            this.lastCallTimes.put(event, (new Date()).getTime());
            return false;
        }
    }

    /**
     * Sends a purchase without receipt data to the purchase path, or queues it under its short key
     * while offline.
     */
    public void trackRevenue(String productId, String currencyCode, int quantity, double receiptPrice) {
        // The currency must be one of CurrencyList.currencies and quantity must be positive; price
        // is not checked, so 0 passes.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(currencyCode) && CurrencyList.currencies.contains(currencyCode) && quantity > 0) {
            // This short key differs from the formatKey key that trackRevenueData uses, so the two
            // methods throttle and queue separately.
            String eventKey = AdIdentifierUtils.formatShortKey(productId, currencyCode, quantity, receiptPrice);
            if (!this.isThrottled(eventKey)) {
                if (!connected.get()) {
                    this.enqueueTransaction(productId, currencyCode, quantity, receiptPrice);
                    if (this.currentTask == null) {
                        this.connect();
                    }
                } else {
                    this.fetchConfig();
                    (new EventTask(productId, currencyCode, quantity, receiptPrice, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

    }

    /**
     * Rebuilds the purchase with AppStore.AMAZON, URL-encodes its purchase data, then sends it to
     * the purchase path or queues it while offline.
     */
    public void trackAmazonPurchase(PurchaseEvent purchase) {

        String productId = purchase.productId;
        String currencyCode = purchase.currencyCode;
        int quantity = purchase.quantity;
        double amount = purchase.amount;
        String receiptId = purchase.receiptId;
        String userId = purchase.userId;
        String receiptData = purchase.purchaseData;
        // Every field is copied from the given purchase, and the last argument is set to "".
        PurchaseEvent updatedPurchase = new PurchaseEvent(AppStore.AMAZON, productId, currencyCode, quantity, amount, receiptId, userId, receiptData, "");
        // If encoding fails, the copy keeps the raw purchase data.
        if (!TextUtils.isEmpty(receiptData)) {
            try {
                String encodedReceiptData = URLEncoder.encode(receiptData, "UTF-8");
                updatedPurchase.purchaseData = encodedReceiptData;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Besides the trackRevenue checks, a receipt id and a user id are both required.
        if (!TextUtils.isEmpty(updatedPurchase.productId) && !TextUtils.isEmpty(updatedPurchase.currencyCode) && CurrencyList.currencies.contains(updatedPurchase.currencyCode) && updatedPurchase.quantity > 0 && !TextUtils.isEmpty(updatedPurchase.receiptId) && !TextUtils.isEmpty(updatedPurchase.userId)) {
            String eventKey = AdIdentifierUtils.buildKey(updatedPurchase);
            if (!this.isThrottled(eventKey)) {
                if (!connected.get()) {
                    // The key is built again under the map's lock so the contains-and-put pair is
                    // atomic.
                    synchronized(this.pendingEvents) {
                        String queueKey = AdIdentifierUtils.buildKey(updatedPurchase);
                        if (!this.pendingEvents.containsKey(queueKey)) {
                            // The original purchase is queued rather than the encoded copy, so the
                            // replay through this method encodes the purchase data only once.
                            PendingEvent pendingEventTransactionAmazon = new PendingEvent(purchase);
                            this.pendingEvents.put(queueKey, pendingEventTransactionAmazon);
                        }
                    }

                    if (this.currentTask == null) {
                        this.connect();
                    }
                } else {
                    this.fetchConfig();
                    (new EventTask(updatedPurchase, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        }
    }

    /**
     * Sends the value to the conversion-values path through ConversionUpdateTask, or queues it
     * while offline. This path never calls fetchConfig.
     */
    public void updateConversionValue(int conversionValue) {
        String eventKey = AdIdentifierUtils.joinWithInt("requestConversionUpdate", conversionValue);
        // Passes when not throttled, or when the same value is already queued, so a repeated
        // offline call can still retry a connect.
        if (!this.isThrottled(eventKey) || this.isQueued(eventKey)) {
            // The throttle window is opened by the check above, whichever branch runs.
            if (connected.get()) {
                (new ConversionUpdateTask(conversionValue, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                synchronized(this.pendingEvents) {
                    String queueKey = AdIdentifierUtils.joinWithInt("requestConversionUpdate", conversionValue);
                    if (!this.pendingEvents.containsKey(queueKey)) {
                        PendingEvent pendingEvent = new PendingEvent(queueKey, "requestConversionUpdate", conversionValue);
                        this.pendingEvents.put(queueKey, pendingEvent);
                    }
                }

                if (this.currentTask == null) {
                    this.connect();
                }
            }

        }
    }

    /**
     * Sends a purchase with receipt and receipt data, both URL-encoded, to the purchase path, or
     * queues them in encoded form while offline.
     */
    public void trackRevenueData(String productId, String currencyCode, int quantity, double receiptPrice, String receipt, String receiptData) {
        String encodedReceipt;
        String encodedReceiptId;
        // Both values are encoded before the checks below, so a failure here sends the purchase
        // through trackRevenue without them.
        try {
            encodedReceipt = URLEncoder.encode(receipt, "UTF-8");
            encodedReceiptId = URLEncoder.encode(receiptData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.trackRevenue(productId, currencyCode, quantity, receiptPrice);
            return;
        }

        // Same checks as trackRevenue, with no check on the receipt values.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(currencyCode) && CurrencyList.currencies.contains(currencyCode) && quantity > 0) {
            // Throttled and queued under formatKey, which ReplayTask rebuilds from the queued
            // fields to clear the window before replaying.
            String eventKey = AdIdentifierUtils.formatKey(productId, currencyCode, quantity, receiptPrice);
            if (!this.isThrottled(eventKey)) {
                if (!connected.get()) {
                    // Queues the already-encoded values; ReplayTask decodes them once before
                    // calling this method again.
                    this.enqueueTransactionData(productId, currencyCode, quantity, receiptPrice, encodedReceipt, encodedReceiptId);
                    if (this.currentTask == null) {
                        this.connect();
                    }
                } else {
                    this.fetchConfig();
                    (new EventTask(productId, currencyCode, quantity, receiptPrice, encodedReceipt, encodedReceiptId, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Keyed by the bare name. It returns false and keeps the first queued entry when the name is
     * already queued.
     */
    public final boolean enqueueEvent(String eventName) {
        synchronized(this.pendingEvents) {
            if (this.pendingEvents.containsKey(eventName)) {
                return false;
            } else {
                PendingEvent pendingEvent = new PendingEvent(eventName);
                this.pendingEvents.put(eventName, pendingEvent);
                return true;
            }
        }
    }

    /**
     * Keyed by name and value together, so one name with two values queues twice, while an
     * identical pair queues once.
     */
    public final boolean enqueueEventInt(String eventName, int value) {
        synchronized(this.pendingEvents) {
            String eventKey = AdIdentifierUtils.joinWithInt(eventName, value);
            if (this.pendingEvents.containsKey(eventKey)) {
                return false;
            } else {
                PendingEvent pendingEventInt = new PendingEvent(eventName, value);
                this.pendingEvents.put(eventKey, pendingEventInt);
                return true;
            }
        }
    }

    /**
     * Keyed by the bare name, so only one callback per callback event is held; a later callback
     * for a queued name is not kept.
     */
    public final boolean enqueueCallback(String eventName, ResponseCallback callback) {
        synchronized(this.pendingEvents) {
            if (this.pendingEvents.containsKey(eventName)) {
                return false;
            } else {
                PendingEvent pendingEventWithCallback = new PendingEvent(eventName, callback);
                this.pendingEvents.put(eventName, pendingEventWithCallback);
                return true;
            }
        }
    }

    /**
     * Keyed by joinWithDot of name and value, the key trackEventValue throttles on.
     */
    public final boolean enqueueEventValue(String eventName, String value) {
        synchronized(this.pendingEvents) {
            String eventKey = AdIdentifierUtils.joinWithDot(eventName, value);
            if (this.pendingEvents.containsKey(eventKey)) {
                return false;
            } else {
                PendingEvent pendingEventValue = new PendingEvent(eventName, value);
                this.pendingEvents.put(eventKey, pendingEventValue);
                return true;
            }
        }
    }

    /**
     * Keyed by formatShortKey over product, currency, quantity and price, matching trackRevenue's
     * throttle key.
     */
    public final boolean enqueueTransaction(String productId, String currencyCode, int quantity, double value) {
        synchronized(this.pendingEvents) {
            String eventKey = AdIdentifierUtils.formatShortKey(productId, currencyCode, quantity, value);
            if (this.pendingEvents.containsKey(eventKey)) {
                return false;
            } else {
                PendingEvent pendingEventTransaction = new PendingEvent(productId, currencyCode, quantity, value);
                this.pendingEvents.put(eventKey, pendingEventTransaction);
                return true;
            }
        }
    }

    /**
     * Keyed by formatKey; the receipt values are stored exactly as given, which from
     * trackRevenueData means already encoded.
     */
    public final boolean enqueueTransactionData(String productId, String currencyCode, int quantity, double value, String receipt, String receiptData) {
        synchronized(this.pendingEvents) {
            String eventKey = AdIdentifierUtils.formatKey(productId, currencyCode, quantity, value);
            if (this.pendingEvents.containsKey(eventKey)) {
                return false;
            } else {
                PendingEvent pendingEventTransactionData = new PendingEvent(productId, currencyCode, quantity, value, receipt, receiptData);
                this.pendingEvents.put(eventKey, pendingEventTransactionData);
                return true;
            }
        }
    }

    /**
     * Sends at once with no throttle, connected check, queueing or cache resend. The constructor
     * reads adNetwork's hash, so the network name must not be null; a null revenueJson, as the
     * replay passes, sends no revenue fields.
     */
    public void trackAdImpression(String adNetwork, JSONObject revenueJson) {
        (new EventTask(adNetwork, revenueJson, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends a named event with an integer value, or queues it per name and value while offline.
     */
    public void trackEventInt(String eventName, int value) {
        if (!TextUtils.isEmpty(eventName)) {
            String eventKey = AdIdentifierUtils.joinWithInt(eventName, value);
            // Like updateConversionValue, a throttled pair goes on only when already queued.
            if (!this.isThrottled(eventKey) || this.isQueued(eventKey)) {
                if (!connected.get()) {
                    this.enqueueEventInt(eventName, value);
                    if (this.currentTask == null) {
                        this.connect();
                    }
                } else {
                    this.fetchConfig();
                    (new EventTask(eventName, value, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        }
    }

    /**
     * Both name and value must be non-empty, otherwise nothing is sent or queued.
     */
    public void trackEventValue(String eventName, String value) {
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(value)) {
            String eventKey = AdIdentifierUtils.joinWithDot(eventName, value);
            if (!this.isThrottled(eventKey) || this.isQueued(eventKey)) {
                if (!connected.get()) {
                    this.enqueueEventValue(eventName, value);
                    if (this.currentTask == null) {
                        this.connect();
                    }
                } else {
                    this.fetchConfig();
                    (new EventTask(eventName, value, null)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        }
    }

    /**
     * Used beside isThrottled so that a queued key can retry a connect within its throttle window.
     */
    public final boolean isQueued(String event) {
        return this.pendingEvents.containsKey(event);
    }

    /**
     * Returns whether a window was open. Removing the entry means the next isThrottled call for
     * that key passes and opens a new window.
     */
    public final boolean clearThrottle(String event) {
        if (this.lastCallTimes.containsKey(event)) {
            this.lastCallTimes.remove(event);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Polls /v0/user until it gets a non-empty object, hands the attribution fields to the
     * callback through the main thread, and reports the final response to handleEventResponse.
     */
    public class AttributionTask extends AsyncTask<DeeplinkCallback, Void, String> {
        public final AttributionCallback callback;

        public AttributionTask(AttributionCallback callback) {
            this.callback = callback;
        }

        /**
         * The api_key entry is added after addCommonParams, so it is not encrypted or covered by
         * the signature.
         */
        public final String fetchAttribution() {
            Map eventParams = AttributionTracker.createParams(AttributionTracker.this);
            eventParams.put("api_key", apiKey);
            String response = (new HttpClient()).get(baseHost() + "/v0/user", eventParams);
            if (response != null) {
                AttributionTracker instance = AttributionTracker.this;
                HashMap<String, String> attribution = new HashMap<>();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.length() > 0) {
                        // optString returns the null fallback for a missing field, so absent
                        // fields are stored as null values.
                        attribution.put("ad_network", jsonObj.optString("ad_network", null));
                        attribution.put("campaign_name", jsonObj.optString("campaign_name", null));
                        attribution.put("campaign_id", jsonObj.optString("campaign_id", null));
                        attribution.put("advertising_id", jsonObj.optString("advertising_id", null));
                        attribution.put("creative_name", jsonObj.optString("creative_name", null));
                        attribution.put("site_id", jsonObj.optString("site_id", null));
                        attribution.put("remote_campaign_id", jsonObj.optString("remote_campaign_id", null));
                        instance.attributionInfo = attribution;
                        // Only an answer with attribution fields reaches the callback, once.
                        (new Handler(Looper.getMainLooper())).post(new AttributionResponseRunnable(instance, this.callback));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        /**
         * Each attempt sends only when the network queue is ready; otherwise response keeps its
         * previous value, null at first, and the loop waits.
         */
        public String doInBackground(DeeplinkCallback... params) {
            String response = null;
            int currentRetry = 0;

            // 最多尝试 5 次，响应为空时间隔 5 秒重试
            while(currentRetry < 5) {
                ++currentRetry;

                try {
                    // If the queue never becomes ready, nothing is sent, and the loop ends after
                    // five waits of five seconds each.
                    if (AttributionTracker.isNetworkReady(AttributionTracker.this)) {
                        response = this.fetchAttribution();
                    }

                    // Whitespace is stripped before comparing, so "{ }" counts as empty too. Any
                    // other non-null text, even non-JSON such as "error", ends the loop at once.
                    if (response != null && !response.replaceAll("[\\s]+", "").equals("{}")) {
                        return response;
                    }

                    // The wait also follows the fifth failed attempt, before the loop exits.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return response;
        }

        /**
         * Runs on the main thread: an empty or unusable answer re-queues the callback under
         * eventGetAttributionInfo and marks the tracker offline.
         */
        public void onPostExecute(String response) {
            AttributionTracker.handleEventResponse(AttributionTracker.this, response, "eventGetAttributionInfo", this.callback);
        }


    }

    /**
     * Sends one event, purchase, ad impression or cached request. The constructor picks the
     * endpoint and a type tag; doInBackground builds and posts the params, caching or removing
     * cached rows; onPostExecute re-queues failures or clears the queue entry and throttle.
     */
    public class EventTask extends AsyncTask<Void, Map<String, String>, Boolean> {
        public String endpoint;
        /**
         * A type tag such as "eventNameValue", not the caller's event name; onPostExecute switches
         * on it to re-queue a failure.
         */
        public String eventName;
        /**
         * Matches the key the calling method throttled and queued under, so success can clear
         * both.
         */
        public String eventKey;
        /**
         * The caller's event name, which is sent as the event parameter.
         */
        public String eventArg;
        public int value;
        public String valueString;
        public String adNetwork;
        public JSONObject revenueJson;
        public String productId;
        public String currency;
        public int quantity;
        public double price;
        public String receipt;
        public String signature;
        public String receiptId;
        public String userId;
        /**
         * Set for a cached resend, and in doInBackground for a failure that was just cached;
         * either way, onPostExecute then does not queue it again.
         */
        public QueueEvent retryItem;
        /**
         * Non-null only for a cached resend: the stored params are reused as they are, instead of
         * building fresh common params.
         */
        public Map<String, String> extraParams;

        /**
         * The string value is sent as is; value stays 0 and is ignored because valueString is set.
         */
        public EventTask(String eventName, String value, QueueListener eventListener) {
            this.endpoint = baseHost() + "/v0/event";
            this.value = 0;
            this.eventName = "eventNameValue";
            this.eventKey = AdIdentifierUtils.joinWithDot(eventName, value);
            this.eventArg = eventName;
            this.valueString = value;
        }

        /**
         * A value of 0 is left out of the request, since only a non-zero value is written.
         */
        public EventTask(String eventName, int value, QueueListener eventListener) {
            this.endpoint = baseHost() + "/v0/event";
            this.value = 0;
            this.eventName = "eventNameIntValue";
            this.eventKey = AdIdentifierUtils.joinWithInt(eventName, value);
            this.eventArg = eventName;
            this.value = value;
        }

        /**
         * A plain named event with no value.
         */
        public EventTask(String eventName, QueueListener eventListener) {
            this.endpoint = baseHost() + "/v0/event";
            this.value = 0;
            this.eventName = "eventName";
            this.eventKey = eventName;
            this.eventArg = eventName;
        }


        /**
         * The endpoint starts as /v0/event and is then replaced by the purchase path; the type tag
         * comes from the purchase event.
         */
        public EventTask(PurchaseEvent purchaseEvent, QueueListener eventListener) {
            this.endpoint = baseHost() + "/v0/event";
            this.value = 0;
            this.eventName = purchaseEvent.eventName();
            this.eventKey = AdIdentifierUtils.buildKey(purchaseEvent);
            this.endpoint = baseHost() + "/v0/purchase";
            this.productId = purchaseEvent.productId;
            this.currency = purchaseEvent.currencyCode;
            this.quantity = purchaseEvent.quantity;
            this.price = purchaseEvent.amount;
            this.receiptId = purchaseEvent.receiptId;
            this.userId = purchaseEvent.userId;
            this.receipt = purchaseEvent.purchaseData;
        }

        /**
         * Chooses a type tag and ad-impression path per mediation network; a name matching no case
         * uses the generic /v0/ad_impression path.
         */
        public EventTask(String adNetwork, JSONObject revenueJson, QueueListener eventListener) {
            this.endpoint = baseHost() + "/v0/event";
            this.value = 0;
            byte networkId = -1;
            // The hash narrows the case and equals confirms the exact name; any other name keeps
            // -1.
            switch(adNetwork.hashCode()) {
                case -927389981:
                    if (adNetwork.equals("ironsource")) {
                        networkId = 1;
                    }
                    break;
                case -114321647:
                    if (adNetwork.equals("hyperbid")) {
                        networkId = 2;
                    }
                    break;
                case 92668925:
                    if (adNetwork.equals("admob")) {
                        networkId = 3;
                    }
                    break;
                case 98261:
                    if (adNetwork.equals("cas")) {
                        networkId = 5;
                    }
                    break;
                case 110546420:
                    if (adNetwork.equals("topon")) {
                        networkId = 4;
                    }
                    break;
                case 1179703863:
                    if (adNetwork.equals("applovin")) {
                        networkId = 0;
                    }
                    break;
                case 1271564347:
                    if (adNetwork.equals("tradplus")) {
                        networkId = 6;
                    }
            }

            // Case 0 uses the path segment "max" rather than its network name.
            switch(networkId) {
                case 0:
                    this.eventName = "eventAdImpressionDataAppLovin";
                    this.endpoint = baseHost() + "/v0/ad_impressions/max";
                    break;
                case 1:
                    this.eventName = "eventAdImpressionDataIronSource";
                    this.endpoint = baseHost() + "/v0/ad_impressions/ironsource";
                    break;
                case 2:
                    this.eventName = "eventAdImpressionDataHyperBid";
                    this.endpoint = baseHost() + "/v0/ad_impressions/hyperbid";
                    break;
                case 3:
                    this.eventName = "eventAdImpressionDataAdMob";
                    this.endpoint = baseHost() + "/v0/ad_impressions/admob";
                    break;
                case 4:
                    this.eventName = "eventAdImpressionDataTopOn";
                    this.endpoint = baseHost() + "/v0/ad_impressions/topon";
                    break;
                case 5:
                    this.eventName = "eventAdImpressionDataCAS";
                    this.endpoint = baseHost() + "/v0/ad_impressions/cas";
                    break;
                case 6:
                    this.eventName = "eventAdImpressionDataTradPlus";
                    this.endpoint = baseHost() + "/v0/ad_impressions/tradplus";
                    break;

                default:
                    this.eventName = "eventAdImpressionData";
                    this.endpoint = baseHost() + "/v0/ad_impression";
                    break;
            }

            this.adNetwork = adNetwork;
            // Computed from network, revenue JSON and session id, so each impression gets its own
            // key.
            this.eventKey = AdIdentifierUtils.adRevenueKey(adNetwork, revenueJson, sessionId);
            this.revenueJson = revenueJson;
        }

        /**
         * Purchase without receipt data, keyed by formatShortKey like trackRevenue.
         */
        public EventTask(String productId, String currency, int quantity, double price, QueueListener eventListener) {
            this.endpoint = baseHost() + "/v0/event";
            this.value = 0;
            this.eventName = "eventNameTransaction";
            this.eventKey = AdIdentifierUtils.formatShortKey(productId, currency, quantity, price);
            this.endpoint = baseHost() + "/v0/purchase";
            this.productId = productId;
            this.currency = currency;
            this.quantity = quantity;
            this.price = price;
        }

        /**
         * The receipt data passed in is stored as signature and later sent under the "signature"
         * key.
         */
        public EventTask(String productId, String currency, int quantity, double price, String receipt, String signature, QueueListener eventListener) {
            this.endpoint = baseHost() + "/v0/event";
            this.value = 0;
            this.eventName = "eventNameTransactionData";
            this.eventKey = AdIdentifierUtils.formatKey(productId, currency, quantity, price);
            this.endpoint = baseHost() + "/v0/purchase";
            this.productId = productId;
            this.currency = currency;
            this.quantity = quantity;
            this.price = price;
            this.receipt = receipt;
            this.signature = signature;
        }

        /**
         * Sends a cached request to its stored endpoint; with no type tag set, a failure of this
         * task is never re-queued by onPostExecute.
         */
        public EventTask(QueueEvent retryItem, QueueListener eventListener) {
            this.endpoint = baseHost() + "/v0/event";
            this.value = 0;
            this.extraParams = retryItem.params;
            this.endpoint = retryItem.endpoint;
            this.retryItem = retryItem;
            // The cached row id as text, so the success path clears that string rather than an
            // event key.
            this.eventKey = Integer.toString(retryItem.id);
        }

        /**
         * Returns the post's success flag, or false when any exception occurs.
         */
        public Boolean doInBackground(Void... voids) {
            String eventArg;
            Map params;
            try {
                // Ad-impression and cached tasks have no event name, so a fresh ad-impression
                // request sends an empty event value.
                eventArg = this.eventArg == null ? "" : this.eventArg;
                if (this.extraParams == null) {
                    params = AttributionTracker.createParams(AttributionTracker.this);
                } else {
                    params = this.extraParams;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                // Cached params already carry their stored event field and keep it.
                if (this.extraParams == null) {
                    params.put("event", eventArg);
                }

                // valueString wins over the int, and an int of 0 is omitted; for example, value 5
                // is sent as "5".
                if (this.valueString == null && this.value != 0) {
                    params.put("value", Integer.toString(this.value));
                }

                if (this.valueString != null) {
                    params.put("value", this.valueString);
                }

                // Applies whenever the endpoint equals the purchase path, including cached tasks
                // stored with it. Quantity 2 and price 0.99 are written as "2" and "0.99".
                if (this.endpoint.equals(baseHost() + "/v0/purchase")) {
                    params.put("currency", this.currency);
                    params.put("product_id", this.productId);
                    params.put("quantity", String.valueOf(this.quantity));
                    params.put("price", String.valueOf(this.price));
                    // Written under the same "signature" key that addSignature fills, so when
                    // present it replaces that value.
                    if (this.signature != null) {
                        params.put("signature", this.signature);
                    }

                    if (this.receipt != null) {
                        params.put("receipt", this.receipt);
                    }

                    if (this.receiptId != null) {
                        params.put("receipt_id", this.receiptId);
                    }

                    if (this.userId != null) {
                        params.put("user_id", this.userId);
                    }
                }

                // Only ad-impression tasks with a JSON object reach this block.
                if (!TextUtils.isEmpty(this.adNetwork) && this.revenueJson != null) {
                    String prefix = this.adNetwork;
                    byte revenueKeyId = -1;
                    switch(adNetwork.hashCode()) {
                        case -927389981:
                            if (adNetwork.equals("ironsource")) {
                                revenueKeyId = 1;
                            }
                            break;
                        case -114321647:
                            if (adNetwork.equals("hyperbid")) {
                                revenueKeyId = 2;
                            }
                            break;
                        case 92668925:
                            if (adNetwork.equals("admob")) {
                                revenueKeyId = 3;
                            }
                            break;
                        case 98261:
                            if (adNetwork.equals("cas")) {
                                revenueKeyId = 5;
                            }
                            break;
                        case 110546420:
                            if (adNetwork.equals("topon")) {
                                revenueKeyId = 4;
                            }
                            break;
                        case 1179703863:
                            if (adNetwork.equals("applovin")) {
                                revenueKeyId = 0;
                            }
                            break;
                        case 1271564347:
                            if (adNetwork.equals("tradplus")) {
                                revenueKeyId = 6;
                            }
                    }

                    // The JSON field read as revenue defaults to publisher_revenue, and the param
                    // prefix defaults to the network name itself, which is what unmatched networks
                    // keep.
                    String revenueKey = "publisher_revenue";
                    switch(revenueKeyId) {
                        // Case 0 sets prefix max and falls through into case 6, so both read the
                        // revenue field; case 6 keeps its own name as the prefix.
                        case 0:
                            prefix = "max";
                        case 6:
                            revenueKey = "revenue";
                            break;
                        case 1:
                            prefix = "ironsource";
                            revenueKey = "revenue";
                            break;
                        case 2:
                            prefix = "hyperbid";
                            break;
                        // This is the one case whose revenue field holds micro-units, matching the
                        // branch below.
                        case 3:
                            prefix = "admob";
                            revenueKey = "value_micros";
                            break;
                        case 4:
                            prefix = "topon";
                            break;
                        case 5:
                            prefix = "cas";
                            revenueKey = "revenue";
                    }

                    // The raw network name is always sent, even when the prefix differs from it.
                    params.put("ad_revenue_mediation", this.adNetwork);

                    double amountDollar;
                    double micro;
                    try {
                        // admob 上报的是微单位，其余网络上报的是十进制金额
                        if ("admob".equals(this.adNetwork)) {
                            // For example, a value_micros of 2500000 gives 2.5 as the decimal
                            // amount and 2500000 as the micro amount.
                            micro = this.revenueJson.getDouble(revenueKey);
                            amountDollar = micro / 1E06;
                        } else {
                            amountDollar = this.revenueJson.getDouble(revenueKey);
                            micro = amountDollar * 1E06;
                        }

                        // The Locale.ENGLISH separator keeps '.' as the decimal point on any
                        // device, and the long all-'#' pattern avoids grouping and exponents. For
                        // example, a revenue of 2.5 gives "2.5" for the decimal and "2500000" for
                        // the micro amount.
                        NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
                        ((DecimalFormat)format).applyPattern("################################################.###########################################");
                        // A missing or non-numeric revenue field throws, skipping both computed
                        // fields; the raw JSON fields below are still copied.
                        String decimal = format.format(amountDollar);
                        if (decimal != null) {
                            params.put(prefix + "[publisher_revenue_decimal]", decimal);
                        }

                        String mantissa = format.format(micro);
                        if (mantissa != null) {
                            params.put(prefix + "[publisher_revenue_micro]", mantissa);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every JSON field is copied as prefix[key] after the computed ones, so a JSON
                    // field named publisher_revenue_decimal or publisher_revenue_micro replaces
                    // the computed value.
                    Iterator keys = this.revenueJson.keys();

                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        params.put(prefix + "[" + key + "]", this.revenueJson.getString(key));
                    }
                }

                // With URL_SAFE plus NO_WRAP, the encoded API key therefore
                // has no line breaks and uses '-' and '_' instead of '+' and '/'.
                String basicHeaderVal = "Basic " + Base64.encodeToString(apiKey.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", basicHeaderVal);
                // first is taken as success; second, when first is false, is what allows this
                // request to be cached.
                Pair<Boolean, Boolean> result = (new HttpClient()).postWithResponse(this.endpoint, params, headerMap);
                QueueEventRepository repository = new QueueEventRepository(appContext);
                // A cached row that was resent successfully is removed on the repository executor.
                if (result.first && repository.isCacheEnabled() && this.retryItem != null) {
                    final QueueEvent finalRetryItem = this.retryItem;
                    repository.executor.execute(() -> repository.remove(finalRetryItem));

                } else if (!result.first && result.second && repository.isCacheEnabled() && this.retryItem == null) {
                    QueueEvent queueEvent = new QueueEvent();
                    queueEvent.date = new Date();
                    queueEvent.endpoint = this.endpoint;
                    queueEvent.params = params;
                    QueueEventRepository repository2 = new QueueEventRepository(appContext);
                    Map finalParams = queueEvent.params;
                    // The new row is saved only if no stored row has the same params, so identical
                    // failures are cached once.
                    QueueEventRepository.QueueEventCallback callback = (failedRequestList) -> retryItemIfEmpty(repository2, queueEvent, failedRequestList);
                    repository2.executor.execute(() -> repository2.loadEventsByParams(finalParams, callback));
                    // Held by the cache now, which resends it, so onPostExecute does not queue it as well.
                    this.retryItem = queueEvent;
                }
                // Reached whether the resend succeeded or failed, so each cached item lowers the
                // count once.
                if (this.extraParams != null) {
                    // A cached item's resend is over once its removal above has run on this executor.
                    repository.executor.execute(() -> cacheResends.decrementAndGet());
                }

                // For a failure that was just cached, this is false while retryItem is now set.
                return result.first;
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * Saves the request only when the lookup by identical params found nothing.
         */
        public static void retryItemIfEmpty(QueueEventRepository repository, QueueEvent retryItem, List<QueueEvent> failedRequestList) {
            if (failedRequestList.isEmpty()) {
                repository.executor.execute(() -> repository.save(retryItem));
            }
        }

        /**
         * Runs on the main thread after the send.
         */
        public void onPostExecute(Boolean success) {
            // Only a fresh send that failed without being cached is queued again, and the tracker
            // is marked offline.
            if (!success && this.retryItem == null) {
                // The next track call then queues too, reconnects and replays what is pending.
                connected.set(false);
                AttributionTracker instance = AttributionTracker.this;
                // Each tag re-queues with the same key shape its enqueue method uses. Tags not
                // listed, such as the ad-impression ones, are not queued again.
                switch(eventName) {
                    case "eventNameIntValue":
                        instance.enqueueEventInt(eventArg, value);
                        break;
                    case "eventNameTransactionData":
                        instance.enqueueTransactionData(this.productId, this.currency, this.quantity, this.price, this.receipt, this.signature);
                        break;
                    case "eventName":
                        instance.enqueueEvent(eventArg);
                        break;
                    case "eventNameValue":
                        instance.enqueueEventValue(eventArg, valueString);
                        break;
                    case "eventNameTransaction":
                        instance.enqueueTransaction(this.productId, this.currency, this.quantity, this.price);
                }
            } else {
                // Reached on success and also for cached sends, successful or not: the queue entry
                // and the throttle window for this key are cleared.
                if (pendingEvents.containsKey(this.eventKey)) {
                    pendingEvents.remove(this.eventKey);
                }

                clearThrottle(this.eventKey);
            }

        }
    }


    /**
     * Posts one conversion value with common params to /v0/conversion-values and removes or
     * re-queues its pending entry, keyed by joinWithInt of "requestConversionUpdate" and the
     * value.
     */
    public class ConversionUpdateTask extends AsyncTask<Void, Integer, Boolean> {
        public String eventKey;
        public Integer conversionValue;
        public Map<String, String> responseParams;

        public ConversionUpdateTask(Integer conversionValue, QueueListener eventListener) {
            this.conversionValue = conversionValue;
            this.eventKey = AdIdentifierUtils.joinWithInt("requestConversionUpdate", conversionValue);
        }

        /**
         * Any exception while building or posting becomes a false result.
         */
        public Boolean doInBackground(Void... voids) {
            boolean result;
            try {
                String basicHeaderVal = "Basic " + Base64.encodeToString(apiKey.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", basicHeaderVal);
                Map<String, String> params = new HashMap<>();
                params.put("conversion_value", this.conversionValue.toString());
                // The map returned by addCommonParams, possibly the encryptor's new map, is both
                // kept and sent.
                this.responseParams = addCommonParams(params);
                result = (new HttpClient()).post(baseHost() + "/v0/conversion-values", this.responseParams, headerMap);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        /**
         * A failure while the key is already queued changes neither the queue nor the connected
         * flag.
         */
        public void onPostExecute(Boolean result) {
            // On success the pending entry is removed, but the throttle window is left to expire.
            if (result) {
                if (pendingEvents.containsKey(this.eventKey)) {
                    pendingEvents.remove(this.eventKey);
                }

            } else if (!pendingEvents.containsKey(this.eventKey)) {
                // As for a failed event, the next track call then reconnects and replays it.
                connected.set(false);
                // Queued as a conversion update, so the replay sends it to its own endpoint again.
                pendingEvents.put(this.eventKey, new PendingEvent(this.eventKey, "requestConversionUpdate", this.conversionValue));
            }
        }

    }

    /**
     * Fetches /v0/user once, waiting five seconds first when the network queue is not ready, and
     * hands a non-empty answer to handleInstallResponse with the first-launch flag.
     */
    public class DeeplinkTask extends AsyncTask<DeeplinkCallback, Void, String> {
        public final DeeplinkCallback callback;

        public DeeplinkTask(DeeplinkCallback callback) {
            this.callback = callback;
        }

        /**
         * Runs off the main thread, so the synchronous commit calls below do not block the UI.
         */
        public String doInBackground(DeeplinkCallback... callbacks) {
            SharedPreferences preferences = appContext.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
            // Defaults to true, so the very first run after install reports a first launch.
            boolean firstLaunch = preferences.getBoolean("galdeliaFirstLaunchKey", true);
            String response = null;
            if (AttributionTracker.isNetworkReady(AttributionTracker.this)) {
                if (firstLaunch) {
                    // The flag is cleared before the request, so even a failed request makes later
                    // runs count as not first launch.
                    preferences.edit().putBoolean("galdeliaFirstLaunchKey", false).commit();
                }

                Map eventParams = AttributionTracker.createParams(AttributionTracker.this);
                eventParams.put("api_key", apiKey);
                response = (new HttpClient()).get(baseHost() + "/v0/user", eventParams);
                if (response != null) {
                    AttributionTracker.handleInstallResponse(AttributionTracker.this, this.callback, response, firstLaunch);
                }
            } else {
                // Kept on the tracker while waiting; after the wait, the request is sent whether
                // or not the queue became ready.
                pendingDeeplinkCallback = this.callback;

                try {
                    // An interrupt during the wait skips the request and returns null, which
                    // re-queues the callback.
                    Thread.sleep(5000L);
                    if (firstLaunch) {
                        preferences.edit().putBoolean("galdeliaFirstLaunchKey", false).commit();
                    }

                    Map eventParams = AttributionTracker.createParams(AttributionTracker.this);
                    eventParams.put("api_key", apiKey);
                    response = (new HttpClient()).get(baseHost() + "/v0/user", eventParams);
                    if (response != null) {
                        AttributionTracker.handleInstallResponse(AttributionTracker.this, this.callback, response, firstLaunch);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    response = null;
                }
            }

            return response;
        }



        /**
         * A non-empty JSON object removes the eventGetDeeplink entry; anything else re-queues the
         * callback and marks the tracker offline.
         */
        public void onPostExecute(String response) {
            AttributionTracker.handleEventResponse(AttributionTracker.this, response, "eventGetDeeplink", this.callback);
        }
    }

    /**
     * The connect step: it posts one bare /v0/event request with common params. Its result sets
     * the connected flag; on success, every pending entry is replayed and the queue cleared.
     */
    public class ReplayTask extends AsyncTask<Void, HashMap<String, String>, Boolean> {
        public Map<String, String> responseParams;

        public ReplayTask(QueueListener eventListener) {
        }

        /**
         * Any exception while building or posting leaves result false, so the tracker stays
         * offline.
         */
        public Boolean doInBackground(Void... voids) {
            boolean result = false;

            try {
                String basicHeaderVal = "Basic " + Base64.encodeToString(apiKey.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", basicHeaderVal);
                // The params are built and posted under syncLock, and the sent map is kept so
                // onPostExecute can check it for a referrer key.
                synchronized(syncLock) {
                    this.responseParams = AttributionTracker.createParams(AttributionTracker.this);
                    result = (new HttpClient()).post(baseHost() + "/v0/event", this.responseParams, headerMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        public void onPostExecute(Boolean success) {
            // The install referrer counts as reported only when this successful post carried a
            // referrer key; the flag is then stored once.
            if (success && this.responseParams != null && this.responseParams.containsKey("referrer")) {
                SharedPreferences reportedPrefs = appContext.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
                if (!reportedPrefs.getBoolean("galdeliaInstallReferrerSent", false)) {
                    reportedPrefs.edit().putBoolean("galdeliaInstallReferrerSent", true).apply();
                }
            }

            // The flag takes this attempt's result, so after a failed connect, track calls keep
            // queueing.
            synchronized(connected) {
                connected.set(success);
            }

            AttributionTracker instance = AttributionTracker.this;
            // Cleared before the replay, so an offline track call after this point can start a new
            // connect.
            instance.currentTask = null;
            if (success) {
                // 连接成功后重新发送离线期间排队的事件
                synchronized(instance.pendingEvents) {
                    // Each entry is replayed through its track method while connected is true, so
                    // it sends directly and adds nothing to the map during iteration. Its throttle
                    // key is cleared first so the replay is not throttled.
                    Iterator iterator = instance.pendingEvents.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Map.Entry pair = (Map.Entry)iterator.next();
                        PendingEvent pendingEvent = (PendingEvent)pair.getValue();
                        String name = pendingEvent.type;
                        // Tags are matched in sequence, and an entry whose tag matches none is
                        // dropped by the clear below without being sent.
                        if (name.equals("eventName")) {
                            instance.clearThrottle(pendingEvent.name);
                            instance.trackEvent(pendingEvent.name);
                            continue;
                        }
                        if (name.equals("eventNameValue")) {
                            instance.clearThrottle(AdIdentifierUtils.joinWithDot(pendingEvent.name, pendingEvent.value));
                            instance.trackEventValue(pendingEvent.name, pendingEvent.value);
                            continue;
                        }
                        if (name.equals("eventNameIntValue")) {
                            instance.clearThrottle(AdIdentifierUtils.joinWithInt(pendingEvent.name, pendingEvent.intValue));
                            instance.trackEventInt(pendingEvent.name, pendingEvent.intValue);
                            continue;
                        }
                        if (name.equals("eventNameTransaction")) {
                            instance.clearThrottle(AdIdentifierUtils.formatShortKey(pendingEvent.productId, pendingEvent.currency, pendingEvent.quantity, pendingEvent.price));
                            instance.trackRevenue(pendingEvent.productId, pendingEvent.currency, pendingEvent.quantity, pendingEvent.price);
                            continue;
                        }
                        if (name.equals("eventNameTransactionData")) {
                            instance.clearThrottle(AdIdentifierUtils.formatKey(pendingEvent.productId, pendingEvent.currency, pendingEvent.quantity, pendingEvent.price));
                            // The queued receipt values are already encoded, and trackRevenueData encodes
                            // them again, so they are decoded once here.
                            try {
                                instance.trackRevenueData(pendingEvent.productId, pendingEvent.currency, pendingEvent.quantity, pendingEvent.price, URLDecoder.decode(pendingEvent.receipt, "UTF-8"), URLDecoder.decode(pendingEvent.signature, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        if (name.equals("eventNameTransactionAmazon")) {
                            // The map key is the buildKey key trackAmazonPurchase throttled under,
                            // so it is cleared directly.
                            instance.clearThrottle((String)pair.getKey());
                            instance.trackAmazonPurchase(pendingEvent.purchaseEvent);
                            continue;
                        }
                        if (name.equals("eventGetDeeplink")) {
                            instance.clearThrottle("eventGetDeeplink");
                            // Deeplink entries carry their callback in callback, and attribution
                            // entries carry theirs in attributionCallback.
                            instance.executeCallbackEvent("eventGetDeeplink", pendingEvent.callback);
                            continue;
                        }
                        if (name.equals("eventGetAttributionInfo")) {
                            instance.clearThrottle("eventGetAttributionInfo");
                            instance.executeCallbackEvent("eventGetAttributionInfo", pendingEvent.attributionCallback);
                            continue;
                        }
                        // Ad-impression entries are replayed only when isMopubIlrdEnabled is true,
                        // with a null JSON, and their throttle key is built from nulls and the
                        // session id.
                        if (name.equals("eventAdImpressionDataAppLovin")) {
                            instance.clearThrottle(AdIdentifierUtils.adRevenueKey(null, null, instance.sessionId));
                            if (instance.isMopubIlrdEnabled()) {
                                instance.trackAdImpression("applovin", null);
                            }
                            continue;
                        }
                        if (name.equals("eventAdImpressionDataIronSource")) {
                            instance.clearThrottle(AdIdentifierUtils.adRevenueKey(null, null, instance.sessionId));
                            if (instance.isMopubIlrdEnabled()) {
                                instance.trackAdImpression("ironsource", null);
                            }
                            continue;
                        }
                        if (name.equals("eventAdImpressionDataHyperBid")) {
                            instance.clearThrottle(AdIdentifierUtils.adRevenueKey(null, null, instance.sessionId));
                            if (instance.isMopubIlrdEnabled()) {
                                instance.trackAdImpression("hyperbid", null);
                            }
                            continue;
                        }
                        if (name.equals("eventAdImpressionDataAdMob")) {
                            instance.clearThrottle(AdIdentifierUtils.adRevenueKey(null, null, instance.sessionId));
                            if (instance.isMopubIlrdEnabled()) {
                                instance.trackAdImpression("admob", null);
                            }
                            continue;
                        }
                        if (name.equals("eventAdImpressionDataTopOn")) {
                            instance.clearThrottle(AdIdentifierUtils.adRevenueKey(null, null, instance.sessionId));
                            if (instance.isMopubIlrdEnabled()) {
                                instance.trackAdImpression("topon", null);
                            }
                            continue;
                        }
                        // updateConversionValue goes through its online branch here, so
                        // ConversionUpdateTask re-queues the value only if it fails.
                        if (name.equals("requestConversionUpdate")) {
                            instance.clearThrottle(pendingEvent.name);
                            instance.updateConversionValue(pendingEvent.intValue);
                        }
                    }

                    // Every entry is removed after being handed to a task, and failed tasks put
                    // theirs back later from their onPostExecute.
                    instance.pendingEvents.clear();
                }
            }

        }
    }

    /**
     * 应用商店类型
     */
    public enum StoreType {
        unspecified, // 未指定商店类型
        googleplay, // Google Play 商店
        amazon, // Amazon 商店
        other; // 其他商店
    }
}
