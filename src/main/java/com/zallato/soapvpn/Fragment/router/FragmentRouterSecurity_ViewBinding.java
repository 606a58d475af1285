/*
 * Wires FragmentRouterSecurity's host list, pull-to-refresh container, progress overlay and two
 * tab views from an inflated layout, and clears them again. The constructor finds each view by id
 * in source and stores it in the fragment. unbind drops the target first, so a second call throws,
 * and then nulls the same fields.
 */
package com.zallato.soapvpn.Fragment.router;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentRouterSecurity_ViewBinding implements Unbinder {
  private FragmentRouterSecurity target;

  @UiThread
  public FragmentRouterSecurity_ViewBinding(FragmentRouterSecurity target, View source) {
    this.target = target;

    // Throws when the id is missing or the view is not a ListView; the quoted text names the field
    // in that error.
    target.routerHostsListContainer = Utils.findRequiredViewAsType(source, R.id.routerHostsListContainer, "field 'routerHostsListContainer'", ListView.class);
    target.routerHostListRefresh = Utils.findRequiredViewAsType(source, R.id.routerHostListRefresh, "field 'routerHostListRefresh'", SwipeRefreshLayout.class);
    target.progressBarInclude = Utils.findRequiredView(source, R.id.progressBarInclude, "field 'progressBarInclude'");
    target.routerVpn = Utils.findRequiredViewAsType(source, R.id.routerVpn, "field 'routerVpn'", LinearLayout.class);
    target.routerWifi = Utils.findRequiredViewAsType(source, R.id.routerWifi, "field 'routerWifi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRouterSecurity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.routerHostsListContainer = null;
    target.routerHostListRefresh = null;
    target.progressBarInclude = null;
    target.routerVpn = null;
    target.routerWifi = null;
  }
}
