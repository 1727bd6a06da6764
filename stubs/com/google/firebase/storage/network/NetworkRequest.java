// Stand-in for Firebase Storage's internal request base (com.google.firebase.storage.network.NetworkRequest): the object's gs:// URI and its app.
package com.google.firebase.storage.network;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

public abstract class NetworkRequest {

    protected final Uri gsUri;
    protected final FirebaseApp app;

    public NetworkRequest(Uri gsUri, FirebaseApp app) {
        this.gsUri = gsUri;
        this.app = app;
    }
}
