// Stand-in for the chart library's legend: only keeps its settings.
package x0;

public class e_2 extends b_2 {
    public int h;
    public int i;
    public int j;
    public boolean k;
}
