package us.ixtaro.net;

import java.net.InetAddress;

/**
 * Network helpers.
 */
public class Utils {

    /**
     * The network is there when the local host is not only the loopback address.
     */
    public static boolean isNetwork() {
        try {
            // A lookup failure counts as no network, as does a host that resolves to 127.0.0.1.
            return !"127.0.0.1".equals(InetAddress.getLocalHost().getHostAddress());
        } catch (Exception ex) {
            return false;
        }
    }
}
