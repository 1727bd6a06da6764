/*
 * calls is a static counter that nothing here resets, so it carries over between callers; the
 * third call returns "oaid-3".
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/** Test double of the Huawei id client: the first two reads fail with an IOException. */
public class AdvertisingIdClient {
    public static int calls;

    public static Object getAdvertisingIdInfo(Context context) throws IOException {
        if (++calls <= 2) {
            throw new IOException("busy");
        }
        return "oaid-" + calls;
    }
}
