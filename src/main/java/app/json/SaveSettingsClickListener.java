/*
 * Dialog button handler that stores the entered username and password in the activity's shared
 * preferences, each through its own editor and commit.
 */
package app.json;

import android.content.DialogInterface;
import android.widget.EditText;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;
import app.core.ObfuscatedPreferences;

public class SaveSettingsClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient activity;
    public final EditText usernameEdit;
    public final EditText passwordEdit;

    public SaveSettingsClickListener(OpenVPNClient client, EditText usernameInput, EditText passwordInput) {
        activity = client;
        usernameEdit = usernameInput;
        passwordEdit = passwordInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Keys and values are both encoded before being stored
        String usernameKey = StringDecoder.decode("", "");
        String username = usernameEdit.getText().toString();
        ObfuscatedPreferences.Editor usernameEditor = activity.sharedPrefs.edit();
        // Writing through the editor's delegate with an encoded key and value means the stored
        // entry holds the encoded forms, so a later lookup only matches if it encodes the key the
        // same way.
        usernameEditor.delegate.putString(ObfuscatedPreferences.encode(usernameKey), ObfuscatedPreferences.encode(username));
        // commit writes synchronously on the calling thread, so the username is saved before the
        // password edit starts.
        usernameEditor.commit();
        String passwordKey = StringDecoder.decode("", "");
        String password = passwordEdit.getText().toString();
        ObfuscatedPreferences.Editor passwordEditor = activity.sharedPrefs.edit();
        passwordEditor.delegate.putString(ObfuscatedPreferences.encode(passwordKey), ObfuscatedPreferences.encode(password));
        // The which argument is ignored, so any button wired to this listener saves.
        passwordEditor.commit();
    }
}
