// Stand-in for the OpenVPN client library's VpnStatus: no VPN device here, the state is one
// in-memory flag shared with OpenVpnApi, ProfileManager and DisconnectVPNActivity.
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {

    private static boolean vpnActive = false;

    public static boolean isVPNActive() {
        return vpnActive;
    }

    public static void setVPNActive(boolean active) {
        vpnActive = active;
    }

    public static void initLogCache(File cacheDir) {
        // No log cache is kept by the stand-in.
    }
}
