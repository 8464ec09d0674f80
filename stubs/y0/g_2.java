// Stand-in for the chart library's line data: holds the data sets and their y range.
package y0;

import java.util.List;

public class g_2 {
    public List<c1.e_2> i;
    private float yMin;
    private float yMax;

    public g_2(List<c1.e_2> sets) {
        i = sets;
        a();
    }

    /**
     * Removes the data set at the given index, if there is one.
     */
    public boolean i(int index) {
        if (i == null || index < 0 || index >= i.size()) {
            return false;
        }
        i.remove(index);
        a();
        return true;
    }

    /**
     * Recomputes the y range over all data sets.
     */
    public void a() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        if (i == null) {
            return;
        }
        for (c1.e_2 set : i) {
            if (set instanceof h_2) {
                b((h_2) set);
            }
        }
    }

    /**
     * Widens the y range by the entries of one data set.
     */
    public void b(h_2 set) {
        for (f_2 entry : set.entries) {
            yMin = Math.min(yMin, entry.y);
            yMax = Math.max(yMax, entry.y);
        }
    }
}
