// Stand-in for the chart library's line data set: keeps its entries, label and look.
package y0;

import java.util.List;

public class h_2 implements c1.e_2 {
    public boolean j;
    public int B;
    public int z;
    public float E;
    public boolean y;
    public int v;
    public int w;
    public boolean H;
    public int r;
    final List<f_2> entries;
    private final String label;
    private float h0;
    private float j0;
    private int e0;
    private int i0;

    public h_2(List<f_2> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void h0(float value) {
        h0 = value;
    }

    public void j0(float value) {
        j0 = value;
    }

    public void e0(int color) {
        e0 = color;
    }

    public void i0(int color) {
        i0 = color;
    }
}
