// Stand-in for the OpenVPN client library's ProfileManager: only the disconnect call the app makes,
// which clears the shared in-memory VPN state.
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {

    /**
     * The library's call only forgets the last connected profile; here it also clears the active
     * flag.
     */
    public static void setConntectedVpnProfileDisconnected(Context context) {
        VpnStatus.setVPNActive(false);
    }
}
