/*
 * Receives the ads SDK's initialization-complete callback; the constructor keeps nothing from the
 * application it is given and the callback body is empty.
 */
package app.main;

import com.dorroro.LocalApplication;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdsInitListener implements OnInitializationCompleteListener {

    public AdsInitListener(LocalApplication localApplication) {
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
