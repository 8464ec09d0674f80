/*
 * Builds the main screen in onCreate. It loads the JSON list into server rows and network objects,
 * wires the mode toggle, spinner, connection-mode group and start button, registers for connection
 * states, and starts a one-second timer task and a background config download. Starting a VPN runs
 * connect, then Android's consent screen if needed, then onActivityResult, which starts UDPService
 * or VPNService by the saved mode; disconnect stops both. The options menu uses string resource
 * ids as item ids, and DialogHandler builds each dialog the menu opens.
 */
package master.ds.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.b_2;

import app.adapters.ServerAdapter;
import app.core.FetchConfigTask;
import app.core.ObfuscatedPreferences;
import app.core.PreferenceStore;
import app.json.AdapterToggleClickListener;
import app.json.ClearDataClickListener;
import app.json.ConfirmDialogCallback;
import app.json.ConnectionModeListener;
import app.json.ConnectionStateHandler;
import app.json.ElapsedTimeTask;
import app.json.JsonArchiveActivity;
import app.json.ProfileSaveClickListener;
import app.json.SaveSettingsClickListener;
import app.json.ServerSelectListener;

import dev.master.fastone.vpn.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import master.ds.app.fragment.GraphFragment;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringDecoder;

import vpncore.NotificationHelper;

/** The main screen: server choice, connection mode, start and stop, status, timer and traffic graph. */
public class OpenVPNClient extends JsonArchiveActivity {
    public static final String TAG = "OpenVPNClient";
    public static final int REQUEST_VPN = 11;
    /**
     * Both codes come back through onActivityResult; a REQUEST_CONFIG_FILE result is copied into
     * configFile().
     */
    public static final int REQUEST_CONFIG_FILE = 12;

    public CompoundButton modeToggle;
    public Spinner serverSpinner;
    public TextView statusText;
    public TextView timerView;
    public View sslOptionsView;
    public View portOptionsView;
    public RadioGroup connectionMode;
    public Button startButton;

    public ObfuscatedPreferences sharedPrefs;
    public SharedPreferences.Editor prefsEditor;
    public PreferenceStore preferenceStore;
    /**
     * Each row holds the string fields of one JSON array entry.
     */
    public List<String[]> serverList = new ArrayList<>();

    public ConnectionStateHandler stateHandler;
    public Timer timer;
    public DialogHandler dialogs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        modeToggle = findViewById(R.id.mode_toggle);
        serverSpinner = findViewById(R.id.server_spinner);
        statusText = findViewById(R.id.status_text);
        timerView = findViewById(R.id.timer_text);
        sslOptionsView = findViewById(R.id.ssl_options);
        portOptionsView = findViewById(R.id.port_options);
        connectionMode = findViewById(R.id.connection_mode);
        startButton = findViewById(R.id.start_button);

        sharedPrefs = new ObfuscatedPreferences(this);
        // Order matters: the PreferenceStore built next sets the static editor that
        // setAdvancedMode writes through, and it must exist before toggle.onClick runs below.
        prefsEditor = sharedPrefs.edit();
        preferenceStore = new PreferenceStore(this);
        dialogs = new DialogHandler();

        JSONArray servers = loadJsonArray();
        List<JSONObject> networks = new ArrayList<>();
        // Array entries become server rows, object entries become networks, and anything else is
        // skipped. For example, [["a","b"],{"x":1},5] gives one two-field row and one network. A
        // null array leaves both empty.
        for (int i = 0; servers != null && i < servers.length(); i++) {
            JSONArray server = servers.optJSONArray(i);
            JSONObject network = servers.optJSONObject(i);
            if (server != null) {
                String[] fields = new String[server.length()];
                for (int j = 0; j < fields.length; j++) {
                    fields[j] = server.optString(j);
                }
                serverList.add(fields);
            } else if (network != null) {
                networks.add(network);
            }
        }
        AdapterToggleClickListener toggle = new AdapterToggleClickListener(this,
                new ServerAdapter(this, new ArrayList<>(serverList)), new ServerAdapter(this, networks));
        // The saved mode is shown first. onClick is then called once by hand to apply it, since
        // setChecked does not fire a click listener.
        modeToggle.setChecked(preferenceStore.isAdvancedMode());
        modeToggle.setOnClickListener(toggle);
        toggle.onClick(modeToggle);
        serverSpinner.setOnItemSelectedListener(new ServerSelectListener(this));
        connectionMode.setOnCheckedChangeListener(new ConnectionModeListener(this));
        startButton.setOnClickListener(v -> {
            // The same button stops a running VPN or starts one; setStartEnabled keeps its label
            // in step.
            if (NotificationHelper.isRunning()) {
                disconnect();
            } else {
                connect(StringDecoder.decode("", ""));
            }
        });

        stateHandler = new ConnectionStateHandler(this);
        NotificationHelper.addStateListener(stateHandler);
        // Matches the button to a VPN that may already be running when the screen opens.
        setStartEnabled(!NotificationHelper.isRunning());
        timer = new Timer();
        // Ticks at once and then every second on the Timer's own thread; onDestroy cancels it.
        timer.schedule(new ElapsedTimeTask(this), 0, 1000);

        // On recreation the fragment manager restores the graph fragment, so adding it again would
        // show two.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.graph_container, new GraphFragment()).commit();
        }
        // Runs on every onCreate; ConfirmDialogCallback receives the outcome on the UI thread.
        new FetchConfigTask(StringDecoder.decode("", ""), configFile(), new ConfirmDialogCallback(this)).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The notification is hidden while this screen is visible and shown again once it is not.
        NotificationHelper.setVisible(false);
    }

    @Override
    protected void onStop() {
        NotificationHelper.setVisible(true);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so a destroyed activity receives no more
        // states.
        NotificationHelper.removeStateListener(stateHandler);
        timer.cancel();
        super.onDestroy();
    }

    public File configFile() {
        // Lives in the app's private files directory; onActivityResult overwrites it with an
        // imported file.
        return new File(getFilesDir(), StringDecoder.decode("", ""));
    }

    /** The advanced mode runs the app's own tunnel, UDPService, instead of VPNService. */
    public void setAdvancedMode(boolean advanced) {
        PreferenceStore.editor.putBoolean(PreferenceStore.ADVANCED_MODE, advanced).apply();
    }

    /** The start button starts a VPN when enabled, else it stops the one that runs. */
    public void setStartEnabled(boolean enabled) {
        // true shows the start label and colour, false the stop ones.
        startButton.setText(enabled ? R.string.start : R.string.stop);
        startButton.setBackgroundColor(getResources().getColor(enabled ? R.color.master_start_bg : R.color.master_stop_bg));
    }

    public void onConnected() {
        timerView.setVisibility(View.VISIBLE);
    }

    public void onDisconnected() {
        // Clears the elapsed time and re-enables the start button.
        timerView.setText(null);
        setStartEnabled(true);
    }

    public void showError(String message) {
        showToast(message);
    }

    public static void clearLog(OpenVPNClient client) {
        try {
            // Blocks the calling thread until logcat exits. Any failure, including interruption,
            // is shown through showError instead.
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
            client.showToast(client.getString(R.string.log_cleared));
        } catch (Exception e) {
            client.showError(e.toString());
        }
    }

    /** Asks Android for VPN consent, then starts the service that the mode picks. */
    public void connect(String reason) {
        // reason is only logged.
        Log.d(TAG, reason);
        Intent consent = VpnService.prepare(this);
        // prepare returns an intent while consent is still needed and null once it is granted. The
        // null case calls onActivityResult directly, so both paths start the service in one place.
        if (consent != null) {
            startActivityForResult(consent, REQUEST_VPN);
        } else {
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
        }
    }

    public void disconnect() {
        // Both services are stopped because the mode may have changed since the running one
        // started; stopping a service that is not running does nothing.
        stopService(new Intent(this, UDPService.class));
        stopService(new Intent(this, VPNService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused consent or a cancelled pick ends here without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_VPN) {
            // The service is chosen by the mode saved at this moment.
            startService(new Intent(this, preferenceStore.isAdvancedMode() ? UDPService.class : VPNService.class));
        } else if (requestCode == REQUEST_CONFIG_FILE && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // The picked file replaces configFile(), and recreate() runs onCreate again to
                // rebuild the screen.
                FetchConfigTask.save(in, configFile());
                recreate();
            } catch (Exception e) {
                showError(e.toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each string resource id doubles as the item id and its title, so onOptionsItemSelected
        // compares item ids with R.string constants.
        for (int title : new int[]{R.string.profile, R.string.settings, R.string.import_config,
                R.string.reconnect, R.string.clear_log, R.string.clear_data, R.string.exit}) {
            menu.add(Menu.NONE, title, Menu.NONE, title);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.string.profile) {
            dialogs.showProfile();
        } else if (id == R.string.settings) {
            dialogs.showSettings();
        } else if (id == R.string.import_config) {
            // These actions run only after OK in a confirmation dialog. Their listeners get the
            // DialogHandler, except ClearDataClickListener, which gets the activity.
            dialogs.ask(R.string.import_config, new FilePickerListener(dialogs));
        } else if (id == R.string.reconnect) {
            dialogs.ask(R.string.reconnect, new ReconnectListener(dialogs));
        } else if (id == R.string.clear_log) {
            dialogs.ask(R.string.clear_log, new ClearLogListener(dialogs));
        } else if (id == R.string.clear_data) {
            dialogs.ask(R.string.clear_data, new ClearDataClickListener(this));
        } else if (id == R.string.exit) {
            // Exit offers exit, home, or the builder's cancel.
            dialogs.builder(R.string.exit)
                    .setPositiveButton(R.string.exit, new ExitListener(dialogs))
                    .setNeutralButton(R.string.home, new HomeListener(dialogs))
                    .show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The main screen's dialogs. */
    public class DialogHandler {
        /**
         * The outer activity, used as the Context for every dialog and view built here.
         */
        public final OpenVPNClient client = OpenVPNClient.this;

        public AlertDialog.Builder builder(int title) {
            // Every dialog built here gets a cancel button handled by DismissListener.
            return new AlertDialog.Builder(client).setTitle(title)
                    .setNegativeButton(android.R.string.cancel, new DismissListener(this));
        }

        public AlertDialog ask(int title, DialogInterface.OnClickListener listener) {
            return builder(title).setPositiveButton(android.R.string.ok, listener).show();
        }

        public void showProfile() {
            EditText username = field(R.string.username);
            EditText password = field(R.string.password);
            b_2 dialog = new b_2(client);
            dialog.setTitle(R.string.profile);
            dialog.setView(form(username, password));
            // The null listener is replaced after show(): the button is fetched then and given
            // ProfileSaveClickListener, which also receives the dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ProfileSaveClickListener(client, username, password, dialog));
        }

        public void showSettings() {
            // The fields start empty each time; nothing saved is loaded into them.
            EditText username = field(R.string.username);
            EditText password = field(R.string.password);
            builder(R.string.settings).setView(form(username, password))
                    .setPositiveButton(android.R.string.ok, new SaveSettingsClickListener(client, username, password))
                    .show();
        }

        private EditText field(int hint) {
            EditText field = new EditText(client);
            field.setHint(hint);
            return field;
        }

        /**
         * Stacks the given views vertically in the order passed.
         */
        private View form(View... fields) {
            LinearLayout form = new LinearLayout(client);
            form.setOrientation(LinearLayout.VERTICAL);
            for (View field : fields) {
                form.addView(field);
            }
            return form;
        }
    }
}
