// Stand-in for the chart library's line chart: a plain View that keeps what it is given; it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import x0.b_2;
import x0.e_2;
import x0.h_2;
import x0.i_2;
import y0.g_2;

public class LineChart extends View {
    private final h_2 xAxis = new h_2();
    private final i_2 axisLeft = new i_2();
    private final i_2 axisRight = new i_2();
    private final e_2 legend = new e_2();
    private final b_2 description = new b_2();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private g_2 data;
    private boolean drawGridBackground;
    private int gridBackgroundColor;
    private boolean touchEnabled;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public h_2 getXAxis() {
        return xAxis;
    }

    public i_2 getAxisLeft() {
        return axisLeft;
    }

    public i_2 getAxisRight() {
        return axisRight;
    }

    public e_2 getLegend() {
        return legend;
    }

    public b_2 getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setData(g_2 data) {
        this.data = data;
    }

    public g_2 getData() {
        return data;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        // Touch and grid settings are only stored here and nothing reads them, unlike the library
        // chart, which applies them to gestures and drawing.
        touchEnabled = enabled;
    }

    /**
     * Notifies the chart that its data changed.
     */
    public void h() {
        if (data != null) {
            data.a();
        }
    }

    /**
     * Keeps the two offsets it is given.
     */
    public static class ViewPortHandler {
        private float o;
        private float p;

        public void o(float offset) {
            o = offset;
        }

        public void p(float offset) {
            p = offset;
        }
    }
}
