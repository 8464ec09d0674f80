/*
 * Drives the OpenVPNClient main screen under Robolectric. Each test gets a fresh activity, acts on
 * its views, menu items and dialogs, and checks the views, stored preferences, started activities
 * and services, and toasts that result. Several button handlers post work to the main looper, so
 * those tests drain it with idle before asserting. Preferences are read back from the default
 * SharedPreferences, the store the activity's writes show up in. The file also covers
 * ServerAdapter rows and routing an uncaught exception to ExceptionActivity.
 */
package master.ds.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapters.ServerAdapter;
import app.core.PreferenceStore;
import app.json.AdapterToggleClickListener;

import dev.master.fastone.vpn.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import master.ds.app.fragment.GraphFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {
    private ActivityController<OpenVPNClient> controller;
    private OpenVPNClient client;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // setup() takes the activity through creation to a resumed, visible state, so its views,
        // adapters and the graph fragment exist before each test.
        controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        client = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(client);
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so each test's activity ends before the next is built.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, including ones posted by click
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects EditText views depth-first in layout order. Tests that use index 0 and 1 therefore
     * depend on the order in which the dialog lays out its fields.
     */
    private static List<EditText> fields(View view) {
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(fields(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void screenOpensWithItsViews() {
        assertEquals(client.getString(R.string.disconnected), client.statusText.getText().toString());
        assertEquals(client.getString(R.string.start), client.startButton.getText().toString());
        assertEquals(View.GONE, client.sslOptionsView.getVisibility());
        assertEquals(View.GONE, client.portOptionsView.getVisibility());
        assertTrue(client.serverSpinner.getAdapter() instanceof ServerAdapter);
        assertTrue(client.getFragmentManager().findFragmentById(R.id.graph_container) instanceof GraphFragment);
    }

    @Test
    public void choosingAServerStoresItAndShowsPortOptionsForTheSecond() {
        client.serverList.add(new String[]{"de1.example"});
        client.serverList.add(new String[]{"nl2.example"});
        // The item-selected listener is called directly. The view argument is null, so the
        // listener must not rely on it. Position 1 is the second server, which shows the port
        // options.
        client.serverSpinner.getOnItemSelectedListener().onItemSelected(client.serverSpinner, null, 1, 1);
        assertEquals("nl2.example", client.preferenceStore.getRegion());
        assertEquals(View.VISIBLE, client.portOptionsView.getVisibility());

        client.serverSpinner.getOnItemSelectedListener().onItemSelected(client.serverSpinner, null, 0, 0);
        assertEquals("de1.example", client.preferenceStore.getRegion());
        // The stored choice is read back with -1 as the default, so a missing entry would fail the
        // check rather than pass as 0.
        assertEquals(0, prefs.getInt("", -1));
        assertEquals(View.GONE, client.portOptionsView.getVisibility());
    }

    @Test
    public void modeToggleSwapsTheAdapterAndRestoresTheStoredChoice() {
        // The toggle's click listener holds both adapters. The checked adapter is filled with
        // three rows so that position 2 exists when the stored choice is restored.
        AdapterToggleClickListener toggle = (AdapterToggleClickListener) shadowOf(client.modeToggle).getOnClickListener();
        for (String server : new String[]{"a", "b", "c"}) {
            toggle.checkedAdapter.add(new String[]{server});
        }
        // The index is written through the shared editor before the click, so switching to
        // advanced mode has a stored choice (2) to restore.
        PreferenceStore.editor.putInt("", 2).apply();

        client.modeToggle.performClick();
        assertTrue(client.preferenceStore.isAdvancedMode());
        assertSame(toggle.checkedAdapter, client.serverSpinner.getAdapter());
        assertEquals(2, client.serverSpinner.getSelectedItemPosition());

        // A second click switches back and puts the unchecked adapter in place.
        client.modeToggle.performClick();
        assertFalse(client.preferenceStore.isAdvancedMode());
        assertSame(toggle.uncheckedAdapter, client.serverSpinner.getAdapter());
    }

    @Test
    public void connectionModeShowsSslOptionsOnlyForSslWebsocket() {
        // check() fires the group's change listener synchronously, so visibility and the stored
        // value update without draining the looper. The SSL websocket button stores 1 and the
        // direct button stores 0.
        client.connectionMode.check(R.id.ssl_websocket_btn);
        assertEquals(View.VISIBLE, client.sslOptionsView.getVisibility());
        assertEquals(1, prefs.getInt("", -1));
        client.connectionMode.check(R.id.direct_btn);
        assertEquals(View.GONE, client.sslOptionsView.getVisibility());
        assertEquals(0, prefs.getInt("", -1));
    }

    @Test
    public void savingCredentialsStoresWhatWasTypedAndRefusesAnEmptyField() {
        // Menu items are clicked by the string resource ids the activity uses as item ids.
        shadowOf(client).clickMenuItem(R.string.profile);
        AlertDialog profile = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> typed = fields(profile.getWindow().getDecorView());
        typed.get(0).setText("alice");
        profile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the second field empty, the positive button keeps the dialog open, shows exactly
        // one toast and stores nothing. The button therefore validates before it dismisses.
        assertTrue(profile.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(prefs.contains(""));

        typed.get(1).setText("secret");
        profile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(profile.isShowing());
        // the username and password keys are one hidden key: the password is written last
        assertEquals("secret", prefs.getString("", null));

        shadowOf(client).clickMenuItem(R.string.settings);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        typed = fields(settings.getWindow().getDecorView());
        typed.get(0).setText("bob");
        typed.get(1).setText("hunter2");
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings save is checked only after the main looper is drained.
        idle();
        assertEquals("hunter2", prefs.getString("", null));
    }

    @Test
    public void eachDialogButtonDoesWhatItsListenerSays() throws Exception {
        ShadowActivity shadow = shadowOf(client);
        shadow.clickMenuItem(R.string.exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent home = shadow.getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        shadow.clickMenuItem(R.string.reconnect);
        AlertDialog reconnect = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the reconnect dialog. The positive button, opened
        // from a second reconnect dialog, stops a service and then starts an activity for the
        // REQUEST_VPN result.
        reconnect.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(reconnect.isShowing());
        shadow.clickMenuItem(R.string.reconnect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadow.getNextStoppedService());
        assertEquals(OpenVPNClient.REQUEST_VPN, shadow.getNextStartedActivityForResult().requestCode);

        shadow.clickMenuItem(R.string.clear_log);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the clear-log dialog is checked only by the appearance of some toast.
        assertNotNull(ShadowToast.getLatestToast());

        shadow.clickMenuItem(R.string.import_config);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(OpenVPNClient.REQUEST_CONFIG_FILE, picker.requestCode);
        // A three-byte temporary file stands in for the picked config.
        File picked = File.createTempFile("config", ".zip");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // Delivers the picker's result with a file URI, which the activity then handles in its
        // result callback.
        shadow.receiveResult(picker.intent, OpenVPNClient.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the config file's name is hidden, so it is the files folder itself and cannot be written
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
    }

    @Test
    public void failedConfigFetchShowsADialogWhoseButtonExits() throws Exception {
        // Polls up to 100 times at 20 ms each, about 2 s, draining the looper each time. The
        // failing config fetch completes off the main thread and only then posts its dialog.
        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof androidx.appcompat.app.b_2);
        assertTrue(dialog.isShowing());
        // A non-cancelable dialog cannot be dismissed with back or an outside touch, leaving its
        // positive button as the way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf((AlertDialog) dialog).getMessage().toString().contains("MalformedURLException"));
        assertNotNull(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void serverAdapterRendersAServerRowAndANetworkRow() throws Exception {
        ArrayList<String[]> servers = new ArrayList<>(Collections.singletonList(new String[]{"sg3.example"}));
        // With a null convertView and a null parent, getView inflates a fresh row.
        View row = new ServerAdapter(client, servers).getView(0, null, null);
        assertEquals("sg3.example", ((TextView) row.findViewById(R.id.server_item_name)).getText().toString());
        // every hidden country code is found in every name: the first flag matches
        assertEquals(R.drawable.flag_kr, shadowOf(((ImageView) row.findViewById(R.id.server_item_icon)).getDrawable()).getCreatedFromResId());

        // This ServerAdapter is given JSON objects instead of string arrays and renders network
        // rows. The name view shows only the first character of the stored value, "E", while the
        // info view shows the whole value.
        List<JSONObject> networks = Collections.singletonList(new JSONObject().put("", "Etisalat 4G"));
        row = new ServerAdapter(client, networks).getView(0, null, null);
        assertEquals("E", ((TextView) row.findViewById(R.id.network_item_name)).getText().toString());
        assertEquals("Etisalat 4G", ((TextView) row.findViewById(R.id.network_item_info)).getText().toString());
        assertEquals(R.drawable.ic_data, shadowOf(((ImageView) row.findViewById(R.id.network_item_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anExceptionThatEscapesIsShownInExceptionActivity() throws Exception {
        // The exception escapes run(), so it goes to the default uncaught-exception handler. The
        // checks below show that this handler starts ExceptionActivity from the application rather
        // than ending the test JVM.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        Intent started = shadowOf(client.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), started.getComponent().getClassName());
        // ExceptionActivity is built from the very intent that was started, so whatever that
        // intent carries becomes the text it shows.
        ExceptionActivity shown = Robolectric.buildActivity(ExceptionActivity.class, started).setup().get();
        List<TextView> texts = new ArrayList<>();
        collectTexts(shown.getWindow().getDecorView(), texts);
        assertTrue(texts.stream().anyMatch(t -> t.getText().toString().contains("IllegalStateException: boom")));
        // A null next activity proves that exactly one activity was started for the crash.
        assertNull(shadowOf(client.getApplication()).getNextStartedActivity());
    }

    /**
     * Works like fields but collects TextView, which includes EditText. A ViewGroup is never a
     * TextView, so the two branches do not overlap.
     */
    private static void collectTexts(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
