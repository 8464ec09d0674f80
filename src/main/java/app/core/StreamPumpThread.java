/*
 * Reads a stream line by line on its own thread and hands each line, without its line ending, to
 * the listener. It stops at end of stream or on a read error.
 */
package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamPumpThread extends Thread {
    private final InputStream input;
    private final LineListener listener;

    public StreamPumpThread(InputStream input, LineListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Closing the reader at the end also closes input.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Runs on this pump thread, not the UI thread.
                listener.onOutputLine(line);
            }
        } catch (IOException ignore) {
            // the stream closed with its process
        }
    }

    public interface LineListener {
        void onOutputLine(String line);
    }
}
