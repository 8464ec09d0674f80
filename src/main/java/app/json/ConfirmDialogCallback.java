/*
 * Result listener for the config fetch that, on failure, shows a dialog carrying the error
 * message, whose single button is wired to ExitClickListener.
 */
package app.json;

import java.util.Objects;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;
import app.core.FetchConfigTask;

public class ConfirmDialogCallback implements FetchConfigTask.ResultListener {
    public final OpenVPNClient activity;
    public ConfirmDialogCallback(OpenVPNClient client) {
        activity = client;
    }

    @Override
    public void showAlert(boolean failed, String errorMsg) {
        // A successful result does nothing here, and only the failure case builds and shows the
        // dialog.
        if (failed) {
            Objects.requireNonNull(activity);
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(activity);
            builder.a.e = StringDecoder.decode("", "");
            builder.a.g = errorMsg;
            builder.a.n = false;
            String buttonText = StringDecoder.decode("", "");
            builder.a.h = buttonText;
            builder.a.i = new ExitClickListener(activity);
            builder.b();
        }
    }
}
