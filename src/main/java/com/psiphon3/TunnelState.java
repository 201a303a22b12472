/*
 * Immutable tunnel status values, made only through four factories, one per status constant from
 * UNKNOWN at 0 to CONNECTED at 3.
 */
package com.psiphon3;

public class TunnelState {
    public static final int UNKNOWN = 0, STOPPED = 1, CONNECTING = 2, CONNECTED = 3;
    public final int status;

    private TunnelState(int status) { this.status = status; }

    public static TunnelState unknown() { return new TunnelState(UNKNOWN); }
    public static TunnelState stopped() { return new TunnelState(STOPPED); }
    public static TunnelState connecting() { return new TunnelState(CONNECTING); }
    public static TunnelState connected() { return new TunnelState(CONNECTED); }
}
