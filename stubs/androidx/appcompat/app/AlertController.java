// Stand-in for the appcompat alert controller: only holds the builder's parameters.
package androidx.appcompat.app;

import android.content.DialogInterface;

public class AlertController {

    /**
     * Parameters of the alert dialog builder.
     */
    public static class b_2 {
        public CharSequence e;
        public CharSequence g;
        public boolean n = true;
        public CharSequence h;
        public DialogInterface.OnClickListener i;
    }
}
