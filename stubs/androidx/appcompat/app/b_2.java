// Stand-in for the appcompat alert dialog: a plain AlertDialog with a small builder.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b_2 extends AlertDialog {

    public b_2(Context context) {
        super(context);
    }

    /**
     * Builder: fill in {@link #a}, then {@link #b()} shows the dialog.
     */
    public static class a_2 {
        public final AlertController.b_2 a = new AlertController.b_2();
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        public b_2 b() {
            b_2 dialog = new b_2(context);
            dialog.setTitle(a.e);
            dialog.setMessage(a.g);
            dialog.setCancelable(a.n);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, a.h, a.i);
            dialog.show();
            return dialog;
        }
    }
}
