// Stand-in for the VPN engine's service. It connects nowhere: it reports that it is connecting and then waits,
// hands each state to onStateChanged and NotificationHelper, and calls onStop when it stops.
package vpncore;

import android.content.Intent;
import android.net.VpnService;

public abstract class BaseVpnService extends VpnService {
    private boolean started;

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onStateChanged(ConnectionState state, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;
            onStart();
            report(ConnectionState.CONNECTING, intent);
            report(ConnectionState.WAITING, intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (started) {
            started = false;
            report(ConnectionState.DISCONNECTED, new Intent());
            onStop();
        }
        super.onDestroy();
    }

    private void report(ConnectionState state, Intent intent) {
        NotificationHelper.setState(state.name(), state.name(), 0, state);
        onStateChanged(state, intent);
    }
}
