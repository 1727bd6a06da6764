// Stand-in for com.google.android.ump.ConsentRequestParameters (User Messaging Platform).
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    /**
     * Lacks setConsentDebugSettings and the other SDK setters.
     */
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
