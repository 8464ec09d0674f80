/*
 * Runs the native launcher thread with /bin/cat as its executable and a temporary file holding one
 * line as the tunnel argument. It checks three things: the child's output reaches the Android log,
 * exactly two connection states are reported, and the child process ends. A state listener is
 * registered before the launcher starts. The test then polls the launcher's process field until it
 * is set or the thread dies, waits for the thread, and unregisters the listener before asserting.
 */
package app.galrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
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
    public void pumpsTheProcessOutputToTheLogAndEndsItWhenTheDescriptorFindsNoTaker() throws Exception {
        UDPService service = Robolectric.setupService(UDPService.class);
        // The command line's separators are hidden (empty): "/bin/cat" + "" + " <tun> - " + ... prints the file, then waits on its input.
        service.getApplicationInfo().nativeLibraryDir = "/bin/cat";
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        Files.write(tun.toPath(), "hello\n".getBytes());
        // A thread-safe list is used because states are added from the launcher's thread while the
        // test thread reads the list.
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
        NativeLauncher launcher = new NativeLauncher(service, descriptor, 1500, " " + tun + " - ", "", "", null, null, true);
        launcher.listener = new UdpServiceListener(service);
        launcher.start();
        Process process = null;
        // Busy-waits until the launcher publishes its Process or exits. If the thread exits first,
        // process stays null and the final waitFor throws NullPointerException.
        while (process == null && launcher.isAlive()) {
            process = launcher.process;
        }
        // The wait is bounded at 30 s so a child that never exits cannot stall the suite. The
        // assertions below run whether or not the thread finished.
        launcher.join(30000);
        // The listener is removed before asserting so states from later tests cannot land in this
        // list.
        NotificationHelper.removeStateListener(listener);

        assertEquals(2, reports.size());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("hello")));
        // waitFor with a timeout returns true only if cat has exited within 5 s.
        assertTrue(process.waitFor(5, TimeUnit.SECONDS));
    }
}
