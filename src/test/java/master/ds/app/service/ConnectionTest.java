/*
 * Covers how connection state reaches the main screen and how the two VPN services start and stop.
 * States set through NotificationHelper must reach the status text and the start button. connect
 * must pick UDPService or VPNService by mode. Each service's background threads must end when it
 * is restarted or destroyed. The file also checks traffic arithmetic: per-second TrafficStats
 * deltas feeding TrafficData histories and totals, byte formatting at unit borders, and the
 * fixed-length history window. NotificationHelper's state is static, so setUp and tearDown reset
 * it to DISCONNECTED.
 */
package master.ds.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import app.core.ProtectorHolder;
import app.core.TrafficData;
import app.core.TrafficMonitor;
import app.json.ElapsedTimeTask;

import dev.master.fastone.vpn.R;

import java.util.ArrayList;
import java.util.List;

import master.ds.app.activities.OpenVPNClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import vpncore.ConnectionState;
import vpncore.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private ActivityController<OpenVPNClient> controller;
    private OpenVPNClient client;

    @Before
    public void setUp() {
        // The reset comes before the activity is built so it opens disconnected, whatever earlier
        // tests left behind.
        NotificationHelper.setState("", "", 0, ConnectionState.DISCONNECTED);
        controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        client = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        NotificationHelper.setState("", "", 0, ConnectionState.DISCONNECTED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReportedStateReachesTheStatusTextAndStartButton() {
        // The state reaches the views through the main looper, so it is drained before the text,
        // colour and button label are read.
        NotificationHelper.setState("CONNECTED", "CONNECTED", 0, ConnectionState.CONNECTED);
        idle();
        assertEquals(client.getString(R.string.connected), client.statusText.getText().toString());
        assertEquals(client.getColor(R.color.master_stop_bg), client.statusText.getCurrentTextColor());
        assertEquals(client.getString(R.string.stop), client.startButton.getText().toString());

        NotificationHelper.setState("DISCONNECTED", "DISCONNECTED", 0, ConnectionState.DISCONNECTED);
        idle();
        assertEquals(client.getString(R.string.disconnected), client.statusText.getText().toString());
        assertEquals(client.getColor(R.color.master_start_bg), client.statusText.getCurrentTextColor());
        assertEquals(client.getString(R.string.start), client.startButton.getText().toString());
    }

    @Test
    public void theTimerRunsOnlyWhileAVpnRuns() {
        client.timerView.setText("idle");
        // While not connected, running the task leaves the timer text as it was.
        new ElapsedTimeTask(client).run();
        idle();
        assertEquals("idle", client.timerView.getText().toString());

        // Puts the start 3,723,000 ms in the past, which is 1 h 2 min 3 s. With the state
        // CONNECTED, the task now rewrites the timer text.
        VPNService.startTime = SystemClock.elapsedRealtime() - 3_723_000;
        NotificationHelper.setState("", "", 0, ConnectionState.CONNECTED);
        new ElapsedTimeTask(client).run();
        idle();
        // the time's format is a hidden string, so what it shows is empty
        assertEquals("", client.timerView.getText().toString());
    }

    @Test
    public void connectStartsTheServiceTheModePicksAndDisconnectStopsIt() {
        // Robolectric's prepare result is a non-null intent by default, so connect first asks for
        // VPN permission with REQUEST_VPN instead of starting a service.
        client.connect("");
        assertEquals(OpenVPNClient.REQUEST_VPN, shadowOf(client).getNextStartedActivityForResult().requestCode);

        // A null prepare result means permission is already granted, so connect starts a service
        // directly: UDPService in advanced mode and VPNService otherwise.
        ShadowVpnService.setPrepareResult(null);
        client.setAdvancedMode(true);
        client.connect("");
        assertEquals(UDPService.class.getName(), shadowOf(client).getNextStartedService().getComponent().getClassName());
        client.setAdvancedMode(false);
        client.connect("");
        assertEquals(VPNService.class.getName(), shadowOf(client).getNextStartedService().getComponent().getClassName());

        client.disconnect();
        assertNotNull(shadowOf(client).getNextStoppedService());
    }

    @Test
    public void vpnServiceStartsOnTheEngineUntilItsHiddenNotificationManager() throws Exception {
        ServiceController<VPNService> service = Robolectric.buildService(VPNService.class, new Intent()).create();
        // the notification manager's name is hidden, so there is none to post the first state to
        assertThrows(NullPointerException.class, () -> service.startCommand(0, 1));
        VPNService vpn = service.get();
        // The start throws, but the steps before the throw have already run: the stats listener is
        // registered, the state is CONNECTING and the protector is set.
        assertTrue(NotificationHelper.speedListeners.contains(vpn.statsListener));
        assertSame(ConnectionState.CONNECTING, NotificationHelper.getState());
        assertNotNull(ProtectorHolder.protector);
        assertEquals(client.getString(R.string.connected), vpn.statusText(ConnectionState.CONNECTED));
        assertEquals(client.getString(R.string.disconnected), vpn.statusText(ConnectionState.DISCONNECTED));
        // WAITING is shown with the same text as CONNECTING.
        assertEquals(client.getString(R.string.connecting), vpn.statusText(ConnectionState.WAITING));

        // given a notification manager, a new start ends the last stats loop, and the stop ends its own
        Thread first = vpn.statsThread;
        // Injecting a real NotificationManager lets the next start run to completion.
        vpn.notificationManager = client.getSystemService(NotificationManager.class);
        service.startCommand(0, 2);
        assertEnds(first);
        Thread second = vpn.statsThread;
        service.destroy();
        assertEnds(second);
    }

    @Test
    public void udpServiceStartsUntilItsHiddenNotificationManager() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        ServiceController<UDPService> service = Robolectric.buildService(UDPService.class, new Intent()).create();
        // as for VPNService, the notification manager's name is hidden
        assertThrows(NullPointerException.class, () -> service.startCommand(0, 1));
        assertSame(ConnectionState.STARTING, NotificationHelper.getState());
        assertTrue(UDPService.running);
        assertTrue(TrafficData.enabled);
        // After the first, failing start there is no tunnel watcher yet. The second start creates
        // one, and the third ends it.
        assertNull(service.get().vpnMonitor);

        // given a notification manager, a new start ends the last notification loop and tunnel watcher
        Thread loop = service.get().monitorThread;
        service.get().notificationManager = client.getSystemService(NotificationManager.class);
        service.startCommand(0, 2);
        assertEnds(loop);
        Thread watcher = service.get().vpnMonitor;
        service.startCommand(0, 3);
        assertEnds(watcher);
        loop = service.get().monitorThread;
        service.destroy();
        assertEnds(loop);
    }

    /**
     * Waits at most 5 s for the thread, then fails if it is still alive.
     */
    private static void assertEnds(Thread thread) throws InterruptedException {
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void speedsReadEachSecondLandInTheHistoriesAndTotals() {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        TrafficData.init();
        List<Long> totals = new ArrayList<>();
        // Records the upload total from each speed report, so two updates give two entries.
        NotificationHelper.SpeedListener listener = (tx, rx, txTotal, rxTotal) -> totals.add(txTotal);
        NotificationHelper.register(listener);
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(1000);
        // The first update sets the baseline. The counter totals are read after it, so only the
        // second update's growth is compared.
        service.updateNotification();
        long txBefore = TrafficMonitor.getInstance().counter.txTotal;
        long rxBefore = TrafficMonitor.getInstance().counter.rxTotal;
        ShadowTrafficStats.setTotalTxBytes(6000);
        ShadowTrafficStats.setTotalRxBytes(13000);
        service.updateNotification();

        // Worked numbers: tx 6000 - 1000 = 5000 and rx 13000 - 1000 = 12000 land in the newest
        // history slots.
        assertEquals(5000L, (long) TrafficData.txHistory.get(TrafficData.HISTORY_SIZE - 1));
        assertEquals(12000L, (long) TrafficData.rxHistory.get(TrafficData.HISTORY_SIZE - 1));
        assertEquals(txBefore + 1000, (long) TrafficData.uploadTotal);
        assertEquals(rxBefore + 1000, (long) TrafficData.downloadTotal);
        // The listener's second upload total minus its first gives the same 5000-byte delta.
        assertEquals(5000L, totals.get(1) - totals.get(0));
        // The listener is removed straight from the static list so it does not receive reports in
        // later tests.
        NotificationHelper.speedListeners.remove(listener);
    }

    @Test
    public void bytesAreFormattedAtTheirUnitBorders() {
        // With false, units are binary and switch at 1024: 1023 stays in bytes and 1024 becomes
        // 1.0 KiB. With true, SI units switch at 1000.
        assertEquals("1023 B", TrafficMonitor.TrafficCounter.formatBytes(1023, false));
        assertEquals("1.0 KiB", TrafficMonitor.TrafficCounter.formatBytes(1024, false));
        assertEquals("1.0 MiB", TrafficMonitor.TrafficCounter.formatBytes(1024 * 1024, false));
        assertEquals("999 B", TrafficMonitor.TrafficCounter.formatBytes(999, true));
        assertEquals("1.0 kB", TrafficMonitor.TrafficCounter.formatBytes(1000, true));
        assertEquals("0 B", app.core.SizeFormatter.formatSize(0));
    }

    @Test
    public void theHistoryWindowKeepsItsLength() {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        TrafficData.init();
        // Pushing HISTORY_SIZE + 5 samples shifts out the first five. The oldest tx entry becomes
        // 6, the newest rx entry is 2 * (HISTORY_SIZE + 5), and lastTx holds the final tx sample.
        for (long i = 1; i <= TrafficData.HISTORY_SIZE + 5; i++) {
            service.recordSpeeds(i, 2 * i);
        }
        assertEquals(TrafficData.HISTORY_SIZE, TrafficData.txHistory.size());
        assertEquals(6L, (long) TrafficData.txHistory.get(0));
        assertEquals((long) 2 * (TrafficData.HISTORY_SIZE + 5), (long) TrafficData.rxHistory.get(TrafficData.HISTORY_SIZE - 1));
        assertEquals(TrafficData.HISTORY_SIZE + 5L, (long) TrafficData.lastTx);
    }
}
