// Stand-in for the chart library's limit line: keeps its value, label and look.
package x0;

import android.graphics.DashPathEffect;

public class g_2 extends b_2 {
    public DashPathEffect l;
    public int m;
    public int i;
    private final float value;
    private final String label;
    private float lineWidth;

    public g_2(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public void b(float width) {
        // The width is kept as given, unlike the library, which clamps it and converts dp.
        lineWidth = width;
    }
}
