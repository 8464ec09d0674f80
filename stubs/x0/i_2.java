// Stand-in for the chart library's y axis: keeps its range and limit lines.
package x0;

import java.util.ArrayList;
import java.util.List;

public class i_2 extends a_2 {
    public boolean w;
    public float x;
    public float y;
    public float z;
    public final List<g_2> r = new ArrayList<>();
    public boolean s;
}
