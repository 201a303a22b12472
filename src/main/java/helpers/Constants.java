package helpers;

/** Server addresses are settings (system properties) so that tries and tests point them at this machine. */
public class Constants {
    public static String updateUrl = System.getProperty("tunnel.updateUrl", "http://localhost:8091/update.json");
    public static String altUpdateUrl = System.getProperty("tunnel.altUpdateUrl", "http://localhost:8091/alt_update.json");
    public static String statusUrl = System.getProperty("tunnel.statusUrl", "http://localhost:8092/status");
    public static String geoUrl = System.getProperty("tunnel.geoUrl", "http://localhost:8093/geo");
    public static final String defaultConfig = "config.json";
    public static final String defaultAltConfig = "alt_config.json";
    public static final String appKey = "tunnel.entclass.vpn";
    public static final String adUnitId = "interstitial";
}
