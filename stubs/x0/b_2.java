// Stand-in for the chart library's component base (also used as the chart description): enabled flag, typeface, text colour and size.
package x0;

import android.graphics.Typeface;

public class b_2 {
    public boolean a = true;
    public Typeface d;
    public int f;
    private float textSize;

    public void a(float size) {
        // The size is kept as given, unlike the library, which clamps it and converts dp.
        textSize = size;
    }
}
