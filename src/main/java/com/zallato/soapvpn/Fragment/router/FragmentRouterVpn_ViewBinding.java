/*
 * Wires FragmentRouterVpn's VPN list, pull-to-refresh container, on/off toggle, progress overlay
 * and four tab or action views from an inflated layout, and releases them. The constructor finds
 * each id in source, checks the view's type and stores it in the fragment, and unbind nulls the
 * same fields. Binding must come before any use of these fields, and unbind may run only once per
 * binding.
 */
package com.zallato.soapvpn.Fragment.router;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentRouterVpn_ViewBinding implements Unbinder {
  private FragmentRouterVpn target;

  @UiThread
  public FragmentRouterVpn_ViewBinding(FragmentRouterVpn target, View source) {
    this.target = target;

    target.routerVpnsListContainer = Utils.findRequiredViewAsType(source, R.id.routerVpnsListContainer, "field 'routerVpnsListContainer'", ListView.class);
    target.routerVpnListRefresh = Utils.findRequiredViewAsType(source, R.id.routerVpnListRefresh, "field 'routerVpnListRefresh'", SwipeRefreshLayout.class);
    // The id soap_on_off differs from the field name onOffSoap; the quoted text in any lookup
    // error uses the field name.
    target.onOffSoap = Utils.findRequiredViewAsType(source, R.id.soap_on_off, "field 'onOffSoap'", ToggleButton.class);
    target.progressBarInclude = Utils.findRequiredView(source, R.id.progressBarInclude, "field 'progressBarInclude'");
    target.routerSecurity = Utils.findRequiredViewAsType(source, R.id.routerSecurity, "field 'routerSecurity'", LinearLayout.class);
    target.routerWifi = Utils.findRequiredViewAsType(source, R.id.routerWifi, "field 'routerWifi'", LinearLayout.class);
    target.routerVpnPause = Utils.findRequiredViewAsType(source, R.id.routerVpnPause, "field 'routerVpnPause'", LinearLayout.class);
    target.routerVpnRandom = Utils.findRequiredViewAsType(source, R.id.routerVpnRandom, "field 'routerVpnRandom'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRouterVpn target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields is what makes a repeated unbind throw at the check
    // above.
    this.target = null;

    target.routerVpnsListContainer = null;
    target.routerVpnListRefresh = null;
    target.onOffSoap = null;
    target.progressBarInclude = null;
    target.routerSecurity = null;
    target.routerWifi = null;
    target.routerVpnPause = null;
    target.routerVpnRandom = null;
  }
}
