package psiphon;

import android.content.Context;

import com.psiphon3.TunnelState;

import java.util.function.Consumer;

import logging.TunnelLog;

import tunnel.entclass.vpn.R;

/** Joins the Psiphon service to the screens: each state put on the relay is reported through TunnelLog. */
public class PsiphonInteractor {
    public static String startAction = "psiphon.START";
    public final Context context;
    public volatile TunnelState state = TunnelState.unknown();
    public final Consumer<TunnelState> tunnelStateRelay = s -> {
        state = s;
        TunnelLog.updateState(s.status == TunnelState.CONNECTED ? R.string.connected
                : s.status == TunnelState.STOPPED ? R.string.your_connection_is_stopped : R.string.connecting);
    };

    public PsiphonInteractor(Context context, boolean bind) {
        this.context = context;
    }
}
