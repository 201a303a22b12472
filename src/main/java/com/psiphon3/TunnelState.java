package com.psiphon3;

public class TunnelState {
    public final int status;

    private TunnelState(int status) { this.status = status; }

    public static TunnelState unknown() { return new TunnelState(0); }
    public static TunnelState stopped() { return new TunnelState(1); }
}
