/*
 * Extends BaseVpnService with a foreground notification showing the connection state and, once
 * connected, the traffic speeds. onStartCommand starts a StatsLoop that records speed samples into
 * TrafficData each second, installs an empty Protector and passes on to the base class. onStart
 * registers statsListener with NotificationHelper; onStop removes it, cancels notifications and
 * ends the loop. onStateChanged builds the notification and enters the foreground when no builder
 * exists and otherwise only changes its text, and statusText sets the static connected flag that
 * statsListener checks.
 */
package master.ds.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import dev.master.fastone.vpn.R;

import app.core.ProtectorHolder;
import app.core.SizeFormatter;
import app.core.TrafficData;

import java.util.ArrayList;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

import vpncore.BaseVpnService;
import vpncore.ConnectionState;
import vpncore.NotificationHelper;

public class VPNService extends BaseVpnService {
    /**
     * Its hashCode is the notification id for startForeground and state updates, so those replace
     * one notification.
     */
    public static final String NOTIFICATION_CHANNEL_ID = StringDecoder.decode("", "");
    public NotificationManager notificationManager;
    public Thread statsThread;
    public static long startTime = 0;
    /**
     * Set only by statusText, true for the connected state and false for any other.
     */
    public static boolean connected = false;
    public Notification.Builder notificationBuilder;

    /**
     * Records a speed sample about once a second until its thread is interrupted or statsThread
     * carries the name it checks; it posts no notification.
     */
    public class StatsLoop implements Runnable
    {
        public StatsLoop(int startId)
        {
        }

        @Override
        public void run()
        {
            synchronized (this)
            {
                // Reads the statsThread field, so the interrupt from a new start or onStop is what
                // ends an older loop.
                while(!statsThread.getName().equals(StringDecoder.decode("", "")))
                {
                    try
                    {
                        ArrayList<Long> speeds = (ArrayList<Long>) StringDecoder.readSpeeds();
                        long txSpeed = speeds.get(0);
                        long rxSpeed = speeds.get(1);

                        recordSpeeds(txSpeed, rxSpeed);
                    }catch (Exception e){}
                    try
                    {
                        wait(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        // onStop() or a new start interrupts this thread to end the loop
                        return;
                    }
                }
            }
        }

    }

    /**
     * Stores the latest pair and, while history is enabled, drops each list's oldest entry and
     * appends the new one so the length stays fixed; an error is printed and swallowed.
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

    /**
     * Gets speeds and totals but shows only the speeds, receive first then transmit, and only
     * while a builder exists, the notification is visible and the last state was connected.
     */
    public NotificationHelper.SpeedListener statsListener = new NotificationHelper.SpeedListener()
    {
        @Override
        public void onSpeedUpdate(long txSpeed, long rxSpeed, long txTotal, long rxTotal)
        {
            if (notificationBuilder != null)
            {
                if (NotificationHelper.isVisible() && connected)
                {
                    notificationBuilder.setContentText(String.format(StringDecoder.decode("", ""), SizeFormatter.formatSize(rxSpeed), SizeFormatter.formatSize(txSpeed)));
                    notificationManager.notify(StringDecoder.decode("", "").hashCode(), notificationBuilder.build());
                }
            }
        }
    };

    /**
     * Nulls the builder so the listener stops posting and the next state change builds the
     * notification again.
     */
    @Override
    public void onStop()
    {
        notificationManager.cancelAll();
        notificationBuilder = null;
        if (statsThread != null) statsThread.interrupt();
        synchronized (NotificationHelper.class)
        {
            NotificationHelper.speedListeners.remove(statsListener);
        }
    }

    /**
     * Replaces and restarts the stats loop on every start, then lets the base class handle the
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        startTime = SystemClock.elapsedRealtime();
        if (statsThread != null) statsThread.interrupt();
        statsThread = new Thread(new StatsLoop(startId));
        statsThread.start();

        if (!TrafficData.enabled)  TrafficData.init();

        // An anonymous Protector with no overrides replaces any earlier one on each start.
        ProtectorHolder.protector = new ProtectorHolder.Protector()
        {
        };


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Registers the same listener object that onStop removes.
     */
    @Override
    public void onStart()
    {

        NotificationHelper.register(statsListener);
    }

    @Override
    public void onStateChanged(ConnectionState state, Intent intent)
    {
        if(notificationBuilder!=null)
        {
            notificationBuilder.setContentText(statusText(state));
            notificationManager.notify(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());
        }else {
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_cloud)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(statusText(state))
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setLocalOnly(true)
                    .setCategory(StringDecoder.decode("", ""))
                    .setUsesChronometer(true);

            Intent notificationIntent = new Intent(this, OpenVPNClient.class);
            notificationIntent.addCategory(StringDecoder.decode("", ""));
            notificationIntent.setAction(StringDecoder.decode("", ""));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_CANCEL_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlags);
            notificationBuilder.setContentIntent(pendingIntent);

            // Setup channel for Android 8.0 and up
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel channel =
                        new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID,
                                getClass().getName(),
                                NotificationManager.IMPORTANCE_LOW
                        );

                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);


            }

            // Runs only when the builder was null, that is on the first state change and the first
            // one after onStop.
            startForeground(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());
        }
    }

    /**
     * Maps the state to a string resource and sets connected as a side effect; for example ordinal
     * 4 gives the connecting text with connected false, and ordinal 9 the disconnected text.
     */
    public final String statusText(ConnectionState state)
    {
        // ordinal 0 is the connected state, ordinal 9 the disconnected one
        int ordinal = state.ordinal();
        int textId;
        if (ordinal != 0)
        {
            textId = ordinal != 9 ? R.string.connecting : R.string.disconnected;
            connected = false;
        }
        else
        {
            textId = R.string.connected;
            connected = true;
        }
        return getString(textId);
    }

    /**
     * Sets notificationManager, which every notification path in this class posts through.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_CHANNEL_ID);
    }

}
