package master.ds.app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;

import util.StringDecoder;

import dev.master.fastone.vpn.R;

import history.HistoryLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.core.TrafficData;

import x0.e_2;

import y0.f_2;
import y0.g_2;
import y0.h_2;

/**
 * Fragment for drawing traffic graph.
 */
public class GraphFragment extends Fragment {

    /**
     * Values and entries of the two traffic lines.
     */
    public List<Long> downloadValues;
    public List<Long> uploadValues;
    public ArrayList<f_2> downloadEntries;
    public ArrayList<f_2> uploadEntries;

    /**
     * This field is "true" when chart is already initialized.
     */
    public boolean chartReady = false;
    public DecimalFormat formatter;
    public LineChart chart;

    // Colors
    public static final String UPLOAD_COLOR = StringDecoder.s("", "");
    public static final String AXIS_COLOR = StringDecoder.s("", "");
    public static final String DOWNLOAD_COLOR = StringDecoder.s("", "");

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for graph fragment
        View view = inflater.inflate(R.layout.graph, container, false);

        // Get elements
        chart = view.findViewById(R.id.chart);

        try {
            initChart();
            chartReady = true;
            new Thread(new HistoryLoader(this)).start();
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Initialize graph.
     */
    @SuppressLint("RestrictedApi")
    public final void initChart() {
        // Formatter for graph text
        formatter = new DecimalFormat(StringDecoder.s("", ""));

        downloadValues = TrafficData.rxHistory;
        uploadValues = TrafficData.txHistory;

        // Format strings above graph
        formatTotals();

        // Set graph data
        downloadEntries = new ArrayList<>();
        uploadEntries = new ArrayList<>();

        // Go through each data value and convert it from Byte to KiloByte
        // Every time a new f_2 is made and added to the entries array
        for (int i = 0; i < downloadValues.size(); i++) {
            // Convert data to float
            // Convert bytes to kilobytes
            float download = downloadValues.get(i) / 1024f;
            float upload = uploadValues.get(i) / 1024f;

            // Add new f_2 to entries array
            downloadEntries.add(new f_2(i, download));
            uploadEntries.add(new f_2(i, upload));
        }

        // Line of the download values
        h_2 downloadSet = new h_2(downloadEntries, StringDecoder.s("", ""));
        downloadSet.h0(0f);
        downloadSet.j0(0f);
        downloadSet.j = false;
        downloadSet.e0(Color.GREEN);
        downloadSet.i0(0);
        downloadSet.B = 0;

        // Line of the upload values
        h_2 uploadSet = new h_2(uploadEntries, StringDecoder.s("", ""));
        uploadSet.h0(0f);
        uploadSet.j0(0f);
        uploadSet.j = false;
        uploadSet.e0(Color.RED);
        uploadSet.i0(0);
        uploadSet.B = 0;

        ArrayList<c1.e_2> dataSets = new ArrayList<>();
        dataSets.add(uploadSet);
        dataSets.add(downloadSet);

        // x-axis
        x0.h_2 xAxis = chart.getXAxis();
        xAxis.B = 2;
        xAxis.h = Color.parseColor(StringDecoder.s("", ""));

        // y-axes
        chart.getAxisLeft().a = false;
        chart.getAxisRight().a = false;

        // Add data to chart
        chart.setData(new g_2(dataSets));
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(0);
        chart.setTouchEnabled(false);
        chart.getViewPortHandler().o(5f);
        chart.getViewPortHandler().p(5f);
        chart.getDescription().a = false;
        chart.getLegend().a = false;
    }

    /**
     * Update new traffic data to the graph.
     */
    public void updateChart() {
        // Data
        g_2 data = chart.getData();
        if (data != null) {
            downloadValues = TrafficData.rxHistory;
            uploadValues = TrafficData.txHistory;

            // Set data to chart
            downloadEntries = new ArrayList<>();
            uploadEntries = new ArrayList<>();

            // Format trackers
            formatTotals();

            // Find max value
            float max = 0;

            // Go through each data value and convert it from Byte to KiloByte
            // Every time a new f_2 is made and added to the entries array
            for (int i = 0; i < downloadValues.size(); i++) {
                // Convert data to float
                float download = downloadValues.get(i) / 1024f;
                float upload = uploadValues.get(i) / 1024f;

                // Add new f_2 to entries array
                downloadEntries.add(new f_2(i, download));
                uploadEntries.add(new f_2(i, upload));
                if (max < download)
                    max = download;
                if (max < upload)
                    max = upload;
            }

            // Calculate the top of the axis
            // Add unit
            float axisMax = 2048;
            String unit = StringDecoder.s("", "");
            if (max <= 448 * 0.5f) {
                axisMax = 1024 * 0.25f;
            } else if (max <= 1024 * 0.25f) {
                axisMax = 1024 * 0.5f;
            } else if (max <= 1024 * 0.875f) {
                axisMax = 1024;
            } else if (max >= 1024) {
                if (max >= 896 * 2) {
                    if (max >= 1792 * 2) {
                        if (max >= 3584 * 2) {
                            if (max >= 7168 * 2) {
                                axisMax = 32768;
                            } else {
                                axisMax = 16384;
                            }
                        } else {
                            axisMax = 4096 * 2;
                        }
                    } else {
                        axisMax = 4096;
                    }
                }
                unit = StringDecoder.s("", "");
            }

            // Line of the upload values
            h_2 uploadSet = new h_2(uploadEntries, StringDecoder.s("", ""));
            uploadSet.z = 3;
            uploadSet.E = 0.2f;
            uploadSet.y = true;

            uploadSet.j = false;
            uploadSet.v = Color.parseColor(StringDecoder.s("", ""));
            uploadSet.w = 5000;
            uploadSet.h0(0.5f);
            uploadSet.j0(0.5f);
            uploadSet.j = false;
            uploadSet.e0(Color.parseColor(UPLOAD_COLOR));
            uploadSet.i0(0);
            uploadSet.B = 0;
            uploadSet.H = false;

            // Line of the download values
            h_2 downloadSet = new h_2(downloadEntries, StringDecoder.s("", ""));
            downloadSet.z = 3;
            downloadSet.E = 0.2f;
            downloadSet.y = true;

            downloadSet.j = false;
            downloadSet.v = Color.parseColor(StringDecoder.s("", ""));
            downloadSet.w = 5000;
            downloadSet.h0(0.5f);
            downloadSet.j0(0.5f);
            downloadSet.e0(Color.parseColor(DOWNLOAD_COLOR));
            downloadSet.i0(0);
            downloadSet.B = 0;
            downloadSet.r = Color.rgb(0, 102, 0);
            downloadSet.j = false;
            downloadSet.H = false;

            // Label for the maximum value
            String topValueText = formatter.format(max >= 1024 ? max / 1024 : max);
            topValueText = topValueText + unit;

            // Create lines
            x0.g_2 topMarker = new x0.g_2(max, topValueText);
            topMarker.b(1f);
            topMarker.l = new DashPathEffect(new float[]{10f, 10f}, 0f);
            topMarker.m = 1;
            topMarker.a(6f);
            topMarker.f = Color.parseColor(AXIS_COLOR);
            topMarker.i = 0;
            topMarker.d = Typeface.DEFAULT;

            // x-axis with all lines
            x0.h_2 xAxis = chart.getXAxis();
            xAxis.B = 2;
            xAxis.n = true;
            xAxis.o = true;
            xAxis.h(0, true);
            xAxis.a(6f);
            xAxis.g(0f);
            xAxis.p = true;
            xAxis.d = Typeface.DEFAULT;
            xAxis.f = Color.parseColor(AXIS_COLOR);
            xAxis.a = false;
            xAxis.c(5, 5, 1);

            // y-axis
            // Add top marker
            x0.i_2 leftAxis = chart.getAxisLeft();
            leftAxis.h(0, true);
            leftAxis.w = true;

            leftAxis.x = axisMax;
            leftAxis.z = Math.abs(leftAxis.x - leftAxis.y);
            leftAxis.g(0f);
            leftAxis.c(5, 5, 1);

            leftAxis.r.clear();
            leftAxis.r.add(topMarker);
            if (leftAxis.r.size() > 6) {
                Log.e("MPAndroiChart", "Warning! You have more than 6 LimitLines on your axis, do you really want that?");
            }
            leftAxis.s = true;
            leftAxis.f = Color.parseColor(AXIS_COLOR);
            leftAxis.a(6f);

            leftAxis.a = false;

            x0.i_2 rightAxis = chart.getAxisRight();
            rightAxis.a = true;
            rightAxis.h(10, true);

            axisMax = axisMax / 1024;
            rightAxis.w = true;
            rightAxis.x = axisMax;
            rightAxis.z = Math.abs(rightAxis.x - rightAxis.y);
            rightAxis.g(0f);
            rightAxis.c(5, 5, 1);

            rightAxis.n = false;
            rightAxis.a(6f);
            rightAxis.f = Color.parseColor(AXIS_COLOR);

            // Replace the data sets
            data.i(0);
            data.i(1);
            if (data.i != null) {
                data.i.clear();
            }
            data.a();

            data.b(downloadSet);
            data.i.add(downloadSet);

            data.b(uploadSet);
            data.i.add(uploadSet);
            data.a();

            // Legend
            e_2 legend = chart.getLegend();
            legend.a(6f);
            legend.d = Typeface.SERIF;
            legend.f = 0;
            legend.h = 1;
            legend.i = 3;
            legend.j = 1;
            legend.k = false;
            legend.a = false;

            // Description
            chart.getDescription().a = false;

            // Add data to chart
            chart.setData(data);

            // Refresh
            chart.getViewPortHandler().o(5f);
            chart.getViewPortHandler().p(5f);
            chart.h();
            chart.invalidate();
        }
    }

    /**
     * Formats the traffic totals as bytes, KB or MB.
     */
    public void formatTotals() {
        Long downloadTotal = TrafficData.downloadTotal;
        Long uploadTotal = TrafficData.uploadTotal;

        // Format the download total as bytes, KB or MB
        if (downloadTotal < 1024) {
            StringDecoder.s("", "");
        } else if (downloadTotal < 1048576) {
            formatter.format(downloadTotal / 1024);
        } else if (downloadTotal >= 1048576) {
            formatter.format(downloadTotal / 1048576.);
        }

        // Format the upload total as bytes, KB or MB
        if (uploadTotal < 1024) {
            StringDecoder.s("", "");
        } else if (uploadTotal < 1048576) {
            formatter.format(uploadTotal / 1024);
        } else if (uploadTotal >= 1048576) {
            formatter.format(uploadTotal / 1048576.);
        }
    }
}
