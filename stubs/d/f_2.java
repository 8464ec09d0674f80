// Stand-in for the appcompat activity base class: a plain Activity.
package d;

import android.app.Activity;

public class f_2 extends Activity {
}
