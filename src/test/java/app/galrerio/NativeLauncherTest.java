package app.galrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.UdpServiceListener;
import master.ds.app.service.UDPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vpncore.ConnectionState;
import vpncore.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class NativeLauncherTest {
    @Test
    public void pumpsTheProcessOutputToTheLogAndReportsItsStartAndEnd() throws Exception {
        UDPService service = Robolectric.setupService(UDPService.class);
        // The command line's separators are hidden (empty): "/bin/echo" + "" + " hello " + ... runs echo.
        service.getApplicationInfo().nativeLibraryDir = "/bin/echo";
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        List<ConnectionState> reports = new CopyOnWriteArrayList<>();
        NotificationHelper.StateListener listener = (state, message, resId, level) -> reports.add(level);
        NotificationHelper.addStateListener(listener);

        // Robolectric's getFd() reads FileDescriptor.fd by reflection, which Java 17 refuses without --add-opens.
        ParcelFileDescriptor descriptor = new ParcelFileDescriptor(ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_ONLY)) {
            @Override
            public int getFd() {
                return 3;
            }
        };
        NativeLauncher launcher = new NativeLauncher(service, descriptor, 1500, " hello ", "", "", null, null, true);
        launcher.listener = new UdpServiceListener(service);
        launcher.start();
        launcher.join(30000);
        NotificationHelper.removeStateListener(listener);

        assertEquals(2, reports.size());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("hello ")));
    }
}
