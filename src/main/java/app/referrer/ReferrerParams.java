/*
 * Passes install referrer parameters to up to two listeners, unless a stored preference flag says
 * the referrer was already sent. The fetch tasks use an instance to reach its context and
 * listeners. transform returns the map it was given in every case.
 */
package app.referrer;

import android.content.Context;

import app.referrer.base.BaseParamTransform;
import app.galdelia.queue.PreferenceStore;
import app.galdelia.queue.SharedPrefStore;
import app.util.ReferrerListener;

import java.util.Map;

public class ReferrerParams extends BaseParamTransform {

    public final Context context;

    public final PreferenceStore prefsSource;

    public ReferrerListener primaryListener;

    public ReferrerListener secondaryListener;

    public ReferrerParams(Context context, PreferenceStore preference) {
        this.context = context;
        this.prefsSource = preference;
    }

    /**
     * Passes the parameters to the listeners unless the install referrer was already sent.
     * @param params install referrer parameters
     * @return the same parameter map
     */
    @Override
    public Map<String, String> transform(Map<String, String> params) {
        // The cast sits outside the try, so a store of any other type throws here instead of
        // falling back to not sent.
        SharedPrefStore sharedPrefs = (SharedPrefStore) this.prefsSource;
        boolean referrerSent = false;
        try {
            referrerSent = sharedPrefs.prefs.getBoolean("galdeliaInstallReferrerSent", false);
        } catch (ClassCastException e) {
            // A stored value under the key that is not a boolean leaves referrerSent false, so the
            // listeners still run.
            e.getLocalizedMessage();
        }
        if (referrerSent) {
            return params;
        } else {
            // Each listener field is read once into a local, so its null check and its call use
            // the same reference. Here the primary listener runs before the secondary one.
            ReferrerListener primaryListener = this.primaryListener;
            if (primaryListener != null) {
                primaryListener.onReferrer(params);
            }

            ReferrerListener secondaryListener = this.secondaryListener;
            if (secondaryListener != null) {
                secondaryListener.onReferrer(params);
            }

            return params;
        }
    }

}
