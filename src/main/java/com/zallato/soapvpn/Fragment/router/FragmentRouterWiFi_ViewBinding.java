/*
 * Connects the view fields of FragmentRouterWiFi to the views in its inflated layout by resource
 * id. The constructor assigns every field, and unbind clears them all again. It can unbind only
 * once, because it forgets its target when it does.
 */
package com.zallato.soapvpn.Fragment.router;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentRouterWiFi_ViewBinding implements Unbinder {
  /**
   * Not null while the bindings are live; unbind sets it to null to mark them as cleared.
   */
  private FragmentRouterWiFi target;

  @UiThread
  public FragmentRouterWiFi_ViewBinding(FragmentRouterWiFi target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is missing from the
    // layout or the view has the wrong type.
    target.progressBarInclude = Utils.findRequiredView(source, R.id.progressBarInclude, "field 'progressBarInclude'");
    target.router_wifi_ssid_layout = Utils.findRequiredViewAsType(source, R.id.router_wifi_ssid_layout, "field 'router_wifi_ssid_layout'", TextInputLayout.class);
    target.router_wifi_password_layout = Utils.findRequiredViewAsType(source, R.id.router_wifi_password_layout, "field 'router_wifi_password_layout'", TextInputLayout.class);
    target.router_wifi_ssid = Utils.findRequiredViewAsType(source, R.id.router_wifi_ssid, "field 'router_wifi_ssid'", EditText.class);
    target.router_wifi_password = Utils.findRequiredViewAsType(source, R.id.router_wifi_password, "field 'router_wifi_password'", EditText.class);
    target.router_wifi_submit = Utils.findRequiredViewAsType(source, R.id.router_wifi_submit, "field 'router_wifi_submit'", Button.class);
    target.routerVpn = Utils.findRequiredViewAsType(source, R.id.routerVpn, "field 'routerVpn'", LinearLayout.class);
    target.routerSecurity = Utils.findRequiredViewAsType(source, R.id.routerSecurity, "field 'routerSecurity'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRouterWiFi target = this.target;
    // A second unbind fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy.
    target.progressBarInclude = null;
    target.router_wifi_ssid_layout = null;
    target.router_wifi_password_layout = null;
    target.router_wifi_ssid = null;
    target.router_wifi_password = null;
    target.router_wifi_submit = null;
    target.routerVpn = null;
    target.routerSecurity = null;
  }
}
