// Stand-in for the OpenVPN client library's OpenVpnApi: makes no tunnel, it only marks the shared
// in-memory VPN state connected when a config is given.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.VpnStatus;

public class OpenVpnApi {

    public static boolean startVpn(Context context, String inlineConfig, String userName, String pw) throws RemoteException {
        if (inlineConfig == null || inlineConfig.isEmpty()) {
            return false;
        }
        VpnStatus.setVPNActive(true);
        return true;
    }
}
