/*
 * Assigns FragmentCountry's progress bar, RecyclerView, days-left text and two layout fields from
 * views found by id under a root view, and sets them all back to null on unbind.
 */
package com.zallato.soapvpn.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentCountry_ViewBinding implements Unbinder {
  private FragmentCountry target;

  @UiThread
  public FragmentCountry_ViewBinding(FragmentCountry target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view is not of the given class;
    // the quoted field name is used in that error message.
    target.progressBarCountry = Utils.findRequiredViewAsType(source, R.id.progressBarCountry, "field 'progressBarCountry'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.country_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.country_vpn_days_left = Utils.findRequiredViewAsType(source, R.id.country_vpn_days_left, "field 'country_vpn_days_left'", TextView.class);
    target.relUsage = Utils.findRequiredViewAsType(source, R.id.relUsage, "field 'relUsage'", RelativeLayout.class);
    target.relInfinity = Utils.findRequiredViewAsType(source, R.id.relInfinty, "field 'relInfinity'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCountry target = this.target;
    // Clearing is one-shot: the target reference is dropped first, so a repeated unbind throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarCountry = null;
    target.mRecyclerView = null;
    target.country_vpn_days_left = null;
    target.relUsage = null;
    target.relInfinity = null;
  }
}
