/*
 * Records one speed sample through UDPService, then opens the main screen. Its GraphFragment must
 * draw from the shared TrafficData histories, which are the same list objects and not copies. It
 * must also fill one chart entry per history slot and configure the x axis. Because chart setup
 * stops early, the chart ends with no data and chartReady stays false.
 */
package master.ds.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.core.TrafficData;

import dev.master.fastone.vpn.R;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphFragmentTest {
    @Test
    public void theMainScreenShowsTheChartOfTheRecordedHistories() {
        // Resets the histories so that the newest slot holds this test's sample.
        TrafficData.init();
        Robolectric.buildService(UDPService.class).create().get().recordSpeeds(2048L, 4096L);
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        GraphFragment graph = (GraphFragment) client.getFragmentManager().findFragmentById(R.id.graph_container);

        assertSame(graph.chart, client.findViewById(R.id.chart));
        assertSame(TrafficData.rxHistory, graph.downloadValues);
        assertSame(TrafficData.txHistory, graph.uploadValues);
        // recordSpeeds(2048, 4096) puts 4096 in the newest download slot. Since downloadValues is
        // rxHistory, the second argument is the receive speed.
        assertEquals(4096L, (long) graph.downloadValues.get(TrafficData.HISTORY_SIZE - 1));
        // Entry lists match the history length, one entry per slot, even though only one sample
        // was recorded.
        assertEquals(TrafficData.HISTORY_SIZE, graph.downloadEntries.size());
        assertEquals(TrafficData.HISTORY_SIZE, graph.uploadEntries.size());
        assertEquals(2, graph.chart.getXAxis().B);
        // the x axis' colour is a hidden string: parsing it stops initChart before the data is set
        assertNull(graph.chart.getData());
        assertFalse(graph.chartReady);
    }
}
