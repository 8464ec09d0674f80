// Stand-in for the chart library's entry: one (x, y) point.
package y0;

public class f_2 {
    final float x;
    final float y;

    public f_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
