/*
 * Wires a FragmentRouterBackup's view fields to an inflated layout and later releases them. The
 * constructor looks up each id in the source view and stores the result in the fragment's field.
 * unbind nulls the same fields and drops the target, and it may run only once per binding.
 */
package com.zallato.soapvpn.Fragment.router;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentRouterBackup_ViewBinding implements Unbinder {
  private FragmentRouterBackup target;

  @UiThread
  public FragmentRouterBackup_ViewBinding(FragmentRouterBackup target, View source) {
    this.target = target;

    // Throws if the id is absent from source or the view is not a LinearLayout; the quoted field
    // name appears in that error.
    target.routerWifi = Utils.findRequiredViewAsType(source, R.id.routerWifi, "field 'routerWifi'", LinearLayout.class);
    target.routerSecurity = Utils.findRequiredViewAsType(source, R.id.routerSecurity, "field 'routerSecurity'", LinearLayout.class);
    target.routerVpn = Utils.findRequiredViewAsType(source, R.id.routerVpn, "field 'routerVpn'", LinearLayout.class);
    target.progressBarInclude = Utils.findRequiredView(source, R.id.progressBarInclude, "field 'progressBarInclude'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRouterBackup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.routerWifi = null;
    target.routerSecurity = null;
    target.routerVpn = null;
    target.progressBarInclude = null;
  }
}
