// Stand-in for the chart library's x axis: only keeps its settings.
package x0;

public class h_2 extends a_2 {
    public int B;
    public int h;
    public boolean o;
    public boolean p;
}
