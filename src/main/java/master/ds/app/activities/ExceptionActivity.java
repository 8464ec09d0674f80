package master.ds.app.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import util.StringDecoder;

/**
 * Activity that shows the text of an exception passed in its intent.
 */
public class ExceptionActivity extends d.f_2 {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make activity backgroud white
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        // Params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // Layout
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(params);
        setContentView(baseLayout);

        // Scroll
        ScrollView scrollView = new ScrollView(this);

        // Exception view
        TextView exception = new TextView(this);

        // Add view and layout to activity
        scrollView.addView(exception);
        baseLayout.addView(scrollView);

        // Show the text passed in the intent
        exception.setText(getIntent().getStringExtra(StringDecoder.s("", "")));
    }
}
