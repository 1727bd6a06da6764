/*
 * Adds the app's identity params to a request map.
 */
package lib.tracking.sdk.params;

import android.content.Context;

import app.referrer.base.ParamTransform;

import java.util.Map;

/**
 * Adds the params read from the app's context: its package as bundle_id, and the platform.
 */
public class ContextReferrerParams implements ParamTransform {
    public final Context context;

    public ContextReferrerParams(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, String> transform(Map<String, String> params) {
        params.put("bundle_id", this.context.getPackageName());
        params.put("platform", "android");
        return params;
    }
}
