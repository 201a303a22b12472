/* Stand-in for the native OpenVPN client engine, which can't be had here. */
package net.openvpn.openvpn;

public class ClientAPI {
    private final ClientAPI_TransportStats stats = new ClientAPI_TransportStats();

    public ClientAPI_TransportStats transport_stats() {
        return stats;
    }
}
