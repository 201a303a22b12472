/* Stand-in for the native OpenVPN client engine, which can't be had here: it takes a config that names a
 * remote, "connects" at once and carries no traffic. */
package net.openvpn.openvpn;

public class ClientAPI {
    private final ClientAPI_TransportStats stats = new ClientAPI_TransportStats();
    private String remote;

    /** Takes the config text; an error message when it names no remote, else null. */
    public String eval_config(String config) {
        remote = null;
        for (String line : config.split("\n")) {
            if (line.trim().startsWith("remote ")) remote = line.trim().substring(7);
        }
        return remote == null ? "no remote in config" : null;
    }

    public void connect() {
    }

    public void stop() {
    }

    public ClientAPI_TransportStats transport_stats() {
        return stats;
    }
}
