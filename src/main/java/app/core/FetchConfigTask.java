/*
 * Downloads a URL to a file on its own thread and reports the outcome on the main thread. run
 * opens the stream, save copies it, and any exception becomes the message posted to the listener.
 * save is also the copy step OpenVPNClient uses for a picked file.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads the config archive to its file and tells the listener, on the UI thread, whether that failed. */
public class FetchConfigTask extends Thread {
    public interface ResultListener {
        void showAlert(boolean result, String errorMsg);
    }

    private final String url;
    private final File target;
    private final ResultListener listener;
    /**
     * Bound to the main looper when the task is built, so the callback reaches the UI thread
     * whatever thread runs the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FetchConfigTask(String url, File target, ResultListener listener) {
        this.url = url;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public void run() {
        String error = null;
        try (InputStream in = new URL(url).openStream()) {
            save(in, target);
        } catch (Exception e) {
            // Any exception ends up here, whether from a malformed URL, the connection or writing
            // the file.
            error = e.toString();
        }
        // These are copied into effectively final locals for the lambda. The listener's first
        // argument is true on failure, with the exception text, and false with null on success.
        boolean failed = error != null;
        String message = error;
        handler.post(() -> listener.showAlert(failed, message));
    }

    /** Writes the config archive read from in to its file. */
    public static void save(InputStream in, File target) throws IOException {
        // FileOutputStream replaces any existing content of target. in is left open for the caller
        // to close, as both callers do with try-with-resources.
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
