package app.json;

import android.content.DialogInterface;
import android.content.SharedPreferences;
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
        SharedPreferences.Editor editor = activity.sharedPrefs.edit();
        String usernameKey = StringDecoder.decode("", "");
        String username = usernameEdit.getText().toString();
        ObfuscatedPreferences.Editor usernameEditor = (ObfuscatedPreferences.Editor) editor;
        usernameEditor.delegate.putString(ObfuscatedPreferences.encode(usernameKey), ObfuscatedPreferences.encode(username));
        usernameEditor.commit();
        SharedPreferences.Editor editor2 = activity.sharedPrefs.edit();
        String passwordKey = StringDecoder.decode("", "");
        String password = passwordEdit.getText().toString();
        ObfuscatedPreferences.Editor passwordEditor = (ObfuscatedPreferences.Editor) editor2;
        passwordEditor.delegate.putString(ObfuscatedPreferences.encode(passwordKey), ObfuscatedPreferences.encode(password));
        passwordEditor.commit();
    }
}
