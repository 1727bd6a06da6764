/*
 * Listens to the privacy dialog for the privacy activity it keeps a reference to.
 */
package app.main;

import com.dorroro.PrivacyActivity;

import app.privacy.PrivacyDialog;

public class PrivacyHolder implements PrivacyDialog.PrivacyDialogListener {

    public final PrivacyActivity activity;

    public PrivacyHolder(PrivacyActivity activity) {
        this.activity = activity;
    }

}
