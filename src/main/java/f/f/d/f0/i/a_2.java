package f.f.d.f0.i;

import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.network.NetworkRequest;

/**
 * Adds no behaviour of its own; both constructor arguments go straight to NetworkRequest.
 */
public class a_2 extends NetworkRequest {

    public a_2(Uri gsUri, FirebaseApp app) {
        super(gsUri, app);
    }
}
