// Stand-in for the chart library's data set interface: only a type for holding data sets.
package c1;

public interface e_2 {
}
