// Stand-in for the OpenVPN client library's DisconnectVPNActivity: disconnects the in-memory VPN
// state at once, answers RESULT_OK and finishes.
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.ProfileManager;

public class DisconnectVPNActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        setResult(RESULT_OK);
        finish();
    }
}
