package psiphon;

import android.content.Context;

import com.psiphon3.TunnelState;

import java.util.function.Consumer;

public class PsiphonInteractor {
    public static String startAction = "psiphon.START";
    public final Context context;
    public TunnelState state = TunnelState.unknown();
    public final Consumer<TunnelState> tunnelStateRelay = s -> state = s;

    public PsiphonInteractor(Context context, boolean bind) {
        this.context = context;
    }
}
