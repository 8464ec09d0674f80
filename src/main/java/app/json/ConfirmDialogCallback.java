package app.json;

import androidx.appcompat.app.AlertController;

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
    public void showAlert(boolean result, String errorMsg) {
        if (result) {
            OpenVPNClient activity = this.activity;
            Objects.requireNonNull(activity);
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(activity);
            builder.a.e = StringDecoder.decode("", "");
            AlertController.b_2 params = builder.a;
            params.g = errorMsg;
            params.n = false;
            String buttonText = StringDecoder.decode("", "");
            ExitClickListener exitListener = new ExitClickListener(activity);
            AlertController.b_2 buttonParams = builder.a;
            buttonParams.h = buttonText;
            buttonParams.i = exitListener;
            builder.b();
        }
    }
}
