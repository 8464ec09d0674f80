/*
 * Save button handler for a username and password dialog. It reads both fields and rejects the
 * input with an error if either is empty. Otherwise it stores them under two preference keys and
 * closes the dialog.
 */
package app.json;

import android.view.View;
import android.widget.EditText;

import java.util.Objects;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;
import app.core.PreferenceStore;

public final class ProfileSaveClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.b_2 dialog;
    public final EditText passwordField;
    public final OpenVPNClient activity;
    public final EditText usernameField;

    public ProfileSaveClickListener(OpenVPNClient client, EditText usernameInput, EditText passwordInput, androidx.appcompat.app.b_2 alertDialog) {
        activity = client;
        usernameField = usernameInput;
        passwordField = passwordInput;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(activity);

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // Both fields are required before saving
        if (username.isEmpty() || password.isEmpty()) {
            activity.showError(StringDecoder.decode("", ""));
            // Returning here leaves the dialog open so the user can correct the fields.
            return;
        }
        String usernameKey = StringDecoder.decode("", "");
        Objects.requireNonNull(activity.preferenceStore);
        // The requireNonNull on activity.preferenceStore only fails fast when that field is null.
        // The value is written through the static PreferenceStore.editor, and apply writes
        // asynchronously.
        PreferenceStore.editor.putString(usernameKey, username).apply();
        String passwordKey = StringDecoder.decode("", "");
        Objects.requireNonNull(activity.preferenceStore);
        PreferenceStore.editor.putString(passwordKey, password).apply();
        // Dismissal happens only after both values are stored.
        dialog.dismiss();
    }
}
