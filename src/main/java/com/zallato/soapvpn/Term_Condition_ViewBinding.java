/*
 * Binds the Term_Condition activity's WebView and progress bar fields to views by id, and clears
 * them on unbind.
 */
package com.zallato.soapvpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Term_Condition_ViewBinding implements Unbinder {
  private Term_Condition target;

  @UiThread
  public Term_Condition_ViewBinding(Term_Condition target) {
    // With no root given, lookups run from the activity window's decor view, so the activity's
    // content must already be set for the ids to be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Term_Condition_ViewBinding(Term_Condition target, View source) {
    this.target = target;

    target.tnc = Utils.findRequiredViewAsType(source, R.id.termandcondition, "field 'tnc'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBarTnC, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Term_Condition target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tnc = null;
    target.progressBar = null;
  }
}
