// Stand-in for the chart library's utilities: dp to px conversion.
package f1;

import android.content.res.Resources;

public class f_2 {

    public static float c(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
