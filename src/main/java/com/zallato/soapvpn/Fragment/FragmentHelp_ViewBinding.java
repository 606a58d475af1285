/*
 * Fills FragmentHelp's WebView and ProgressBar fields from the inflated view and clears them on
 * unbind; the constructor and unbind each run once, in that order.
 */
package com.zallato.soapvpn.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentHelp_ViewBinding implements Unbinder {
  private FragmentHelp target;

  @UiThread
  public FragmentHelp_ViewBinding(FragmentHelp target, View source) {
    this.target = target;

    // Throws if the id is absent or has another view type, naming the field in the message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.devicewebview, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbarhelp, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentHelp target = this.target;
    // Target is nulled on the first call, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
  }
}
