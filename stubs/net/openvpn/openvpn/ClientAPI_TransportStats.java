/* Stand-in for the native OpenVPN client's transport counters. */
package net.openvpn.openvpn;

public class ClientAPI_TransportStats {
    long bytesIn, bytesOut;

    public long getBytesIn() { return bytesIn; }
    public long getBytesOut() { return bytesOut; }
}
