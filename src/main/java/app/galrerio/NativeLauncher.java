/*
 * Runs a native executable as a background thread and hands it the given file descriptor. When a
 * descriptor is present, run builds a single command line from the address, gateway, DNS, MTU and
 * option fields and starts the process. It pipes the process's stdout and stderr through
 * onOutputLine into the debug log, then passes the descriptor over a filesystem local socket with
 * sendDescriptor, and blocks until the process exits. The listener's service gets a status report
 * before and after, and interrupt destroys whatever process run last stored in the shared process
 * field.
 */
package app.galrerio;

import static util.StringDecoder.decode;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.core.StreamPumpThread;
import listeners.UdpServiceListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class NativeLauncher extends Thread implements StreamPumpThread.LineListener {
	/**
	 * The executable's file name, placed after the native library directory and a decoded
	 * separator to form the full path.
	 */
	public static final String execName = decode("", "");

	public Context context;
	public ParcelFileDescriptor descriptor;
	public String address;
	public String gateway;

	public String dnsServer;

	public int mtu;

	public String extraArgs;
	public String extraOption;

	public Process process;
	public Listener listener;
	/**
	 * Only read when extraOption is non-null, where it adds one extra decoded token ahead of that
	 * option.
	 */
	public boolean extraFlag;

	public NativeLauncher(Context context, ParcelFileDescriptor descriptor, int mtu, String address, String gateway, String dnsServer, String env, String extra, boolean extraFlag) {
		this.context = context;
		this.descriptor = descriptor;
		this.mtu = mtu;
		this.address = address;
		this.gateway = gateway;
		this.dnsServer = dnsServer;
		// extraOption always starts null, so run appends it only if a caller sets the public field
		// before starting the thread.
		this.extraOption = null;
		this.extraArgs = extra;
		this.extraFlag = extraFlag;
	}

	@Override
	public void onOutputLine(String line) {
		// Called from both pump threads, so lines from stdout and stderr can interleave in the
		// log.
		log(decode("", "") + line);
	}

	public final void log(String msg) {
		Log.d(decode("", ""), msg);
	}

	@Override
	public void run() {
		// listener must be a UdpServiceListener; the cast sits outside the try, so a
		// ClassCastException escapes run.
		if (listener != null) {
				((UdpServiceListener)listener).service.reportStatus(decode("", ""));
		}

		try {
			String nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
			StringBuilder cmdLine = new StringBuilder();
			// With a null descriptor no process is started; only the two status reports happen.
			if (descriptor != null) {
				File filesDir = getContextDataDir(context);
				File nativeSocketFile = new File(filesDir, decode("", ""));
				if (!nativeSocketFile.exists()) {
					try {
						nativeSocketFile.createNewFile();
					} catch (IOException ex) {
						throw new IOException(decode("", "") + nativeSocketFile.getCanonicalPath());
					}
				}

				// Runtime.exec(String) splits this line on whitespace, so a value containing
				// spaces, such as extraArgs, becomes several arguments.
				cmdLine.append(nativeLibDir + decode("", "") + execName);
				cmdLine.append(decode("", "") + address);
				cmdLine.append(decode("", "") + gateway);
				cmdLine.append(decode("", "") + dnsServer);
				cmdLine.append(decode("", "") + Integer.toString(mtu));

				cmdLine.append(decode("", "") + descriptor.getFd());
				cmdLine.append(decode("", "") + nativeSocketFile.getAbsolutePath());
				cmdLine.append(decode("", "") + Integer.toString(3));
				if (extraOption != null) {
					if (extraFlag) {
						cmdLine.append(decode("", ""));
					}
					cmdLine.append(decode("", "") + extraOption);
				}
				if (extraArgs != null) {
					cmdLine.append(decode("", "") + extraArgs);
				}

				process = Runtime.getRuntime().exec(cmdLine.toString());
				// Both streams are drained on their own threads so a full output pipe cannot block
				// the process.
				StreamPumpThread outPump = new StreamPumpThread(process.getInputStream(), this);
				StreamPumpThread errPump = new StreamPumpThread(process.getErrorStream(), this);
				outPump.start();
				errPump.start();

				// Sending comes after exec because sendDescriptor retries until the process is
				// listening on the socket; on failure the process is destroyed and the error is
				// only logged.
				if (!sendDescriptor(descriptor, nativeSocketFile)) {
					process.destroy();
					throw new IOException(decode("", ""));
				}
				
				// interrupt() destroys the process, which lets this wait return; an
				// InterruptedException lands in the generic catch.
				process.waitFor();
			}
		} catch (IOException ex) {
			log(decode("", "") + ex.toString());
		} catch (Exception ex) {
			log(decode("", "") + ex.getMessage());
		}

		// Cleared so that a later interrupt() does not act on a finished process.
		process = null;
		if (listener != null) {
			((UdpServiceListener)listener).service.reportStatus(decode("", ""));
		}
	}

	/**
	 * On API 24 and above uses getDataDir; below that uses ApplicationInfo.dataDir, and a null
	 * there makes the socket path relative.
	 */
	private File getContextDataDir(Context ctx) {
		if (Build.VERSION.SDK_INT >= 24) {
			return ctx.getDataDir();
		} else {
			String filesDir = ctx.getApplicationInfo().dataDir;
			return (filesDir != null) ? new File(filesDir) : null;
		}
	}

	// Hands the descriptor to the native process over its local socket, retrying until it listens.
	public final boolean sendDescriptor(ParcelFileDescriptor descriptor, File socketFile) throws InterruptedException {
		log(decode("", ""));
		// Counting from 10 down to 0 gives 11 attempts with a 500 ms sleep after each failure,
		// about 5.5 s before returning false.
		int trial_count = 10;
		for (int trial = trial_count; trial >= 0; --trial) {
			try (LocalSocket sock = new LocalSocket()) {
				sock.connect(new LocalSocketAddress(socketFile.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
				FileDescriptor[] fds = {descriptor.getFileDescriptor()};
				// The descriptor travels as ancillary data, which needs at least one real byte
				// written with it, hence the single write.
				sock.setFileDescriptorsForSend(fds);
				sock.getOutputStream().write(42);
				sock.shutdownOutput();
				return true;
			} catch (IOException ignore) {}

			Thread.sleep(500);
		}

		return false;
	}

	public interface Listener {
	}
	
	@Override
	public synchronized void interrupt() {
		super.interrupt();
		if (process != null) {
			process.destroy();
		}
		process = null;
	}
}
