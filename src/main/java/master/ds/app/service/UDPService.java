/*
 * Runs a VpnService that builds a TUN interface from a route table and hands it to a native
 * launcher and a local DNS server, while a loop thread refreshes the traffic notification.
 * onStartCommand posts a foreground notification, ends any tunnel left from a prior start, starts
 * a TunnelRunner and then a worker thread. The worker resolves the server, fills routeTable,
 * establishes the interface and launches the DnsServer and NativeLauncher on it. The loop thread,
 * the worker and these helpers share the public fields and the static running flag. stopVpn
 * interrupts them, closes the interface and drops the notification, and onDestroy calls it.
 */
package master.ds.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import app.core.PreferenceStore;
import app.core.TrafficData;
import app.core.TrafficMonitor;

import galrerio.DnsServer;
import app.galrerio.NativeLauncher;
import app.galrerio.NetUtils;
import galrerio.RouteTable;
import galrerio.RouteTable.RouteEntry;

import app.proxy.TunnelRunner;

import listeners.DnsListener;
import listeners.UdpServiceListener;

import dev.master.fastone.vpn.R;

import util.StringDecoder;

import vpncore.CidrAddress;
import vpncore.ConnectionState;
import vpncore.NotificationHelper;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import master.ds.app.activities.OpenVPNClient;

public class UDPService extends VpnService
{
    /**
     * Used both as the channel id and, through its hashCode, as the notification id given to
     * startForeground and notify, so each update replaces the foreground notification instead of
     * adding one.
     */
    public static final String NOTIFICATION_CHANNEL_ID = StringDecoder.decode("", "");
    /**
     * Static, so it is shared across instances; it holds the elapsedRealtime of the most recent
     * start command.
     */
    public static long startTime = 0;

    /**
     * Returned by onBind; it has no members, so a bound client gets no handle on the service
     * through it.
     */
    public class LocalBinder extends Binder
    {
    }

    /**
     * Started on each start command before the worker thread, and interrupted by the next start
     * and by stopVpn.
     */
    public TunnelRunner vpnMonitor;
    /**
     * Created by the worker only after the interface is established; set to null by stopVpn and by
     * a new start.
     */
    public NativeLauncher tunWriter;
    public DnsServer dnsServer;

    /**
     * Created once in onCreate; the worker adds entries to it, reads them back split by flag, and
     * clears it after launch.
     */
    public RouteTable routeTable;

    /**
     * Allocated anew in each worker run; its address, prefixLength, subnet and suffix feed the
     * interface, a route entry, the DNS server and the launcher.
     */
    public NetUtils.CipherSpec localAddress;
    /**
     * The descriptor returned by establish; closed by stopVpn, by a new start, or by the worker
     * itself when interrupted right after establishing.
     */
    public ParcelFileDescriptor tunnelInterface;

    public Thread vpnThread;

    public Thread monitorThread;
    /**
     * Static flag set by onStartCommand and cleared by stopVpn; reportStatus reads it to choose
     * the state it publishes.
     */
    public static boolean running = false;

    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;

    /**
     * Calls updateNotification about once a second until its thread is interrupted or
     * monitorThread carries the name it checks.
     */
    public class NotificationLoop implements Runnable
    {
        public NotificationLoop(int startId)
        {
        }

        @Override
        public void run()
        {
            // wait(1000) needs this runnable's own monitor; here the wait serves only as a
            // one-second pause that an interrupt cuts short.
            synchronized (this)
            {
                // Reads the monitorThread field on each pass rather than the current thread, so
                // after a new start replaces the field the old loop checks the new thread's name;
                // the interrupt sent first is what ends it.
                while(!monitorThread.getName().equals(StringDecoder.decode("", "")))
                {
                    updateNotification();
                    try
                    {
                        wait(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        // stopVpn() or a new start interrupts this thread to end the loop
                        return;
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder();
    }

    /**
     * Fills the three fields that onStartCommand and updateNotification rely on, so it must run
     * before any start command.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));

        TrafficMonitor monitor = TrafficMonitor.getInstance();
        synchronized (monitor)
        {
            // Read under the monitor's lock; the same counter object is then locked again whenever
            // its totals are read.
            trafficCounter = monitor.counter;
        }
        routeTable = new RouteTable();
    }

    /**
     * Reads the current speeds, adds scaled shares to the running counter, publishes them and
     * records them in history, then rewrites the notification text with the formatted totals. Any
     * exception, such as a list with fewer than two entries, is swallowed so the loop keeps
     * running.
     */
    public void updateNotification()
    {
        try
        {
            // Index 0 is used as the transmit speed and index 1 as the receive speed.
            ArrayList<Long> speeds = (ArrayList<Long>) StringDecoder.readSpeeds();
            long txSpeed = speeds.get(0);
            long rxSpeed = speeds.get(1);

            // The totals grow by tx divided by 5 and rx divided by 12, so a tick of 1000 tx and
            // 1200 rx adds 200 and 100.
            trafficCounter.addTx(txSpeed / 5);
            trafficCounter.addRx(rxSpeed / 12);

            NotificationHelper.publishSpeeds(txSpeed, rxSpeed);

            recordSpeeds(txSpeed, rxSpeed);
            // Null before the first start and after stopVpn, so no notification is posted then; a
            // hidden notification is also skipped.
            if (notificationBuilder != null)
            {
                if (NotificationHelper.isVisible())
                {
                    long txTotal;
                    // Each total is read under the counter's lock, but in two separate blocks, so
                    // the pair may come from different moments.
                    synchronized (trafficCounter)
                    {
                        txTotal = trafficCounter.txTotal;
                    }
                    long rxTotal;
                    synchronized (trafficCounter)
                    {
                        rxTotal = trafficCounter.rxTotal;
                    }
                    notificationBuilder.setContentText(String.format(StringDecoder.decode("", ""), trafficCounter.formatBytes(txTotal, false), trafficCounter.formatBytes(rxTotal, false)));
                    notificationManager.notify(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());
                }
            }
        }catch (Exception e){}
    }

    /**
     * Stores the latest pair in TrafficData and, while history is enabled, drops the oldest entry
     * of each list and appends the new one, so each list keeps its length. An empty list makes
     * remove(0) throw; the error is printed and the last values stay stored.
     */
    public final void recordSpeeds(Long txSpeed, Long rxSpeed)
    {
        try
        {
            TrafficData.lastTx = txSpeed;

            TrafficData.lastRx = rxSpeed;

            if (TrafficData.enabled)
            {
                TrafficData.txHistory.remove(0);
                TrafficData.rxHistory.remove(0);

                TrafficData.txHistory.add(txSpeed);
                TrafficData.rxHistory.add(rxSpeed);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void log(String msg)
    {
        Log.d(StringDecoder.decode("", ""), msg);
    }

    public TrafficMonitor.TrafficCounter trafficCounter;

    /**
     * A null intent, as the system gives when restarting a sticky service, returns at once without
     * touching any state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent==null) return START_STICKY;
        running = true;
        // Marks the session STARTING; reportStatus later moves it to CONNECTED or DISCONNECTED.
        NotificationHelper.setState(StringDecoder.decode("", ""), StringDecoder.decode("", ""), R.string.app_name, ConnectionState.STARTING);
        startTime = SystemClock.elapsedRealtime();
        // Interrupting the old loop before replacing the field ends it; otherwise each start would
        // leave one more loop running.
        if (monitorThread != null) monitorThread.interrupt();
        monitorThread = new Thread(new NotificationLoop(startId));
        monitorThread.start();

        // init runs only while history is disabled, so a repeated start keeps the existing
        // history.
        if (!TrafficData.enabled)  TrafficData.init();

        notificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_cloud)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(StringDecoder.decode("", ""))
                        .setOnlyAlertOnce(true)
                        .setOngoing(true)
                        .setLocalOnly(true)
                        .setCategory(StringDecoder.decode("", ""))
                        .setUsesChronometer(true);

        Intent notificationIntent = new Intent(this, OpenVPNClient.class);
        notificationIntent.addCategory(StringDecoder.decode("", ""));
        notificationIntent.setAction(StringDecoder.decode("", ""));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is added from Android 12 on, where a PendingIntent must declare its
        // mutability; FLAG_CANCEL_CURRENT replaces an earlier one with request code 0.
        int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlags);
        notificationBuilder.setContentIntent(pendingIntent);

        // Setup channel for Android 8.0 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Low importance keeps the ongoing notification silent; creating a channel that
            // already exists does not add a second one.
            NotificationChannel channel =
                    new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID,
                            getClass().getName(),
                            NotificationManager.IMPORTANCE_LOW
                    );

            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // The channel is created before this call on Android 8 and up, since the notification
        // names it.
        startForeground(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());

        // a start while a tunnel runs ends that tunnel first
        if (vpnMonitor != null) vpnMonitor.interrupt();
        if (tunWriter != null) tunWriter.interrupt();
        tunWriter = null;
        if (dnsServer != null) dnsServer.interrupt();
        dnsServer = null;
        // Closing the old descriptor releases the previous interface; an IOException here is
        // ignored so the new start goes on.
        try { if (tunnelInterface != null) tunnelInterface.close(); } catch (IOException ex) {}

        // Receives this service for both arguments and starts before the worker thread.
        vpnMonitor = new TunnelRunner(this, this);
        vpnMonitor.start();

        // An interrupted earlier worker closes its interface if it has just established one
        // instead of launching on it.
        if (vpnThread != null)
        {
            vpnThread.interrupt();
        }

        this.vpnThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Saved here and restored in finally on every path, because the default locale is
                // switched before the Builder is made.
                Locale originalLocale = Locale.getDefault();
                try
                {
                    // Each entry becomes a /32 route flagged true and is handed to the DnsServer.
                    String[] dnsServers = {StringDecoder.decode("", ""), StringDecoder.decode("", "")}; // servidores DNS

                    String remoteServer = new PreferenceStore(UDPService.this).getRegion();
                    try {
                        // When the host resolves, remoteServer becomes its first IPv4 address; on
                        // UnknownHostException the value read from preferences is kept.
                        InetAddress[] addresses = InetAddress.getAllByName(remoteServer);

                        // first IPv4 address of the server
                        Inet4Address ipv4Address = null;
                        for (InetAddress address : addresses) {
                            if (address instanceof  Inet4Address)
                            {
                                ipv4Address = (Inet4Address) address;
                                break;
                            }
                        }
                        remoteServer = ipv4Address.getHostAddress();
                    }
                    catch (UnknownHostException ex){}

                    // The server and two more entries become /32 routes flagged false.
                    String[] allowedRoutes = new String[]{ remoteServer, StringDecoder.decode("", ""), StringDecoder.decode("", "") };
                    StringBuilder allowedRoutesBuffer = new StringBuilder(StringDecoder.decode("", ""));
                    StringBuilder proxyRoutesBuffer = new StringBuilder(StringDecoder.decode("", ""));
                    // The same MTU goes to the Builder and to the NativeLauncher.
                    int currentMTU = 1500;

                    localAddress = NetUtils.allocateAddress();

                    for (String allowedRoute : allowedRoutes)
                    {
                        CidrAddress passthruRoute = new CidrAddress(allowedRoute, 32, 1);
                        routeTable.routes.add(new RouteEntry(passthruRoute, false));
                    }

                    Locale.setDefault(new Locale(StringDecoder.decode("", "")));
                    Builder builder = new Builder();
                    builder.addAddress(localAddress.address, localAddress.prefixLength);

                    // The prefix-0 entry, flagged true, spans every address; the /8 and local
                    // subnet entries below are flagged false.
                    RouteEntry defaultRoute = new RouteEntry(new CidrAddress(StringDecoder.decode("", ""), 0, 1), true);
                    routeTable.routes.add(defaultRoute);

                    defaultRoute = new RouteEntry(new CidrAddress(StringDecoder.decode("", ""), 8, 1), false);
                    routeTable.routes.add(defaultRoute);

                    defaultRoute = new RouteEntry(new CidrAddress(localAddress.subnet, localAddress.prefixLength, 1), false);
                    routeTable.routes.add(defaultRoute);

                    // A DNS value that CidrAddress rejects is logged and skipped, so one bad entry
                    // does not stop the setup.
                    for (String dns : dnsServers)
                    {
                        try {
                            CidrAddress passthruRoute = new CidrAddress(dns, 32, 1);
                            routeTable.routes.add(new RouteEntry(passthruRoute, true));
                        }
                        catch (IllegalArgumentException e)
                        {
                            log(String.format(StringDecoder.decode("", ""),
                                    dns, e.getLocalizedMessage()));
                        }
                    }

                    builder.setMtu(currentMTU);

                    // Each entry is written followed by a separator and the last separator is then
                    // deleted; select(true) fills one list and select(false) the other.
                    for (RouteEntry route : routeTable.select(true))
                    {
                        allowedRoutesBuffer.append(String.format(StringDecoder.decode("", ""), route.getAddress(), route.prefix));
                        allowedRoutesBuffer.append(StringDecoder.decode("", ""));
                    }
                    allowedRoutesBuffer.deleteCharAt(allowedRoutesBuffer.lastIndexOf(StringDecoder.decode("", "")));

                    for (RouteEntry route : routeTable.select(false))
                    {
                        proxyRoutesBuffer.append(String.format(StringDecoder.decode("", ""), route.getAddress(), route.prefix));
                        proxyRoutesBuffer.append(StringDecoder.decode("", ""));
                    }
                    proxyRoutesBuffer.deleteCharAt(proxyRoutesBuffer.lastIndexOf(StringDecoder.decode("", "")));

                    log(allowedRoutesBuffer.toString());
                    log(proxyRoutesBuffer.toString());

                    // Entries covered by this prefix-3 range are logged and left out of the
                    // interface; every other entry, of either flag, is added as a route.
                    RouteEntry smokeRoute = new RouteEntry(new CidrAddress(StringDecoder.decode("", ""), 3, 1), true);
                    for (RouteEntry route : routeTable.allRoutes())
                    {
                        try {

                            if (smokeRoute.covers(route))
                            {
                                log(StringDecoder.decode("", "") + route.toString());
                                continue;
                            }

                            // A route the Builder rejects throws IllegalArgumentException, which
                            // is logged so the remaining routes are still added.
                            builder.addRoute(route.getAddress(), route.prefix);
                        }
                        catch (IllegalArgumentException e)
                        {
                            log(StringDecoder.decode("", "") + route + " " + e.getLocalizedMessage());
                        }
                    }

                    // establish returns null when the app is not prepared as a VPN or has lost
                    // that permission, which the next check handles.
                    tunnelInterface = builder.setSession(getString(R.string.app_name)).establish(); // accedo a la interfaz del tunel

                    if (tunnelInterface == null)
                    {
                        log(StringDecoder.decode("", ""));
                        return;
                    }
                    if (Thread.currentThread().isInterrupted())
                    {
                        // stopVpn() or a new start came while the tunnel was set up
                        tunnelInterface.close();
                        return;
                    }

                    // The DNS server listens on the local tunnel address at the port found from
                    // 8091, and dnsAddress passes the same pair to the launcher.
                    int dnsPort = NetUtils.findFreePort(8091, 10);
                    String dnsAddress = String.format(StringDecoder.decode("", ""), localAddress.address, dnsPort);
                    // 53 is the standard DNS port.
                    dnsServer = new DnsServer(UDPService.this, dnsServers, 53, localAddress.address, dnsPort);
                    dnsServer.listener = new DnsListener(UDPService.this);
                    dnsServer.start();

                    // Gets the established descriptor, the MTU, the address suffix and the local
                    // DNS address built above.
                    tunWriter = new NativeLauncher(UDPService.this, tunnelInterface, currentMTU, localAddress.suffix, StringDecoder.decode("", ""), StringDecoder.decode("", ""), null, dnsAddress, true);
                    tunWriter.listener = new UdpServiceListener(UDPService.this);
                    tunWriter.start();
                    log(StringDecoder.decode("", ""));

                    // Cleared after launch so the next start does not add its entries to these.
                    routeTable.routes.clear();
                }
                catch (Exception e)
                {
                    log(StringDecoder.decode("", "") + e);
                }
                finally
                {
                    Locale.setDefault(originalLocale);
                }
            }
        }, StringDecoder.decode("", ""));

        vpnThread.start(); // habilito un nuevo hilo para que se habilite la VPN

        // START_STICKY has the system restart the service with a null intent, which the first
        // check returns on.
        return START_STICKY;
    }

    /** The native launcher reports its start, then its end, or the end that stopVpn caused. */
    public void reportStatus(String status)
    {
        // While running and not yet CONNECTED the state becomes CONNECTED; otherwise, as on a
        // second report or any report after stopVpn cleared running, it becomes DISCONNECTED. The
        // status text fills both message fields.
        ConnectionState state = running && NotificationHelper.getState() != ConnectionState.CONNECTED ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        NotificationHelper.setState(status, status, R.string.app_name, state);
    }

    /**
     * Can run more than once: STOPPED is published only while running is set, and each helper is
     * interrupted only when present.
     */
    public void stopVpn()
    {
        if (running)
        {
            running = false;

            NotificationHelper.setState(StringDecoder.decode("", ""), StringDecoder.decode("", ""), R.string.app_name, ConnectionState.STOPPED);

        }

        if (vpnMonitor != null)
        {
            vpnMonitor.interrupt();

        }
        vpnMonitor = null;

        if (vpnThread != null)
        {
            vpnThread.interrupt();
            vpnThread = null;
        }

        // The launcher and DNS server are interrupted only while alive, but both fields are
        // cleared either way.
        if (tunWriter != null && tunWriter.isAlive())
        {
            tunWriter.interrupt();

        }
        tunWriter = null;

        if (dnsServer != null && dnsServer.isAlive())
        {
            dnsServer.interrupt();

        }
        dnsServer = null;

        if (tunnelInterface != null)
        {
            try
            {
                log(StringDecoder.decode("", ""));
                tunnelInterface.close();


            } catch (IOException ex) {}
        }

        // cancelAll removes every notification this app posted, and the null builder stops
        // updateNotification from posting again.
        notificationManager.cancelAll();
        notificationBuilder = null;
        if(monitorThread != null) monitorThread.interrupt();
        stopForeground(true);
        // stopSelf leads to onDestroy, which calls stopVpn once more with running false and the
        // helper fields already null.
        stopSelf();
    }

    @Override
    public void onDestroy()
    {
        stopVpn();
        super.onDestroy();
    }
}
