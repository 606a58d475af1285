/*
 * Fills FragmentRouterList's list and progress-overlay fields from the inflated view and nulls
 * them on unbind, which may run only once.
 */
package com.zallato.soapvpn.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentRouterList_ViewBinding implements Unbinder {
  private FragmentRouterList target;

  @UiThread
  public FragmentRouterList_ViewBinding(FragmentRouterList target, View source) {
    this.target = target;

    target.routerListContainer = Utils.findRequiredViewAsType(source, R.id.routerListContainer, "field 'routerListContainer'", ListView.class);
    // Uses findRequiredView with no type check because the field is a plain View; a missing id
    // throws, naming the field.
    target.progressBarInclude = Utils.findRequiredView(source, R.id.progressBarInclude, "field 'progressBarInclude'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRouterList target = this.target;
    // The target is cleared on the first call, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.routerListContainer = null;
    target.progressBarInclude = null;
  }
}
