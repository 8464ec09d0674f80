// Stand-in for the chart library's axis base: keeps the settings shared by the x and y axes.
package x0;

public class a_2 extends b_2 {
    public boolean n;
    private int labelCount;
    private boolean forceLabelCount;
    private float g;
    private int[] c;

    public void h(int count, boolean force) {
        // The count is kept as given, unlike the library axis, which holds it between 2 and 25.
        labelCount = count;
        forceLabelCount = force;
    }

    public void g(float value) {
        g = value;
    }

    public void c(int first, int second, int third) {
        c = new int[]{first, second, third};
    }
}
