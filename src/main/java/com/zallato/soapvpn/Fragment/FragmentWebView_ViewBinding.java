/*
 * Connects FragmentWebView's progress overlay to its layout view when ButterKnife binds the
 * fragment, and clears that reference on unbind. Only progressBar is handled here, since webView
 * is looked up by the fragment itself.
 */
package com.zallato.soapvpn.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentWebView_ViewBinding implements Unbinder {
    private FragmentWebView target;

    @UiThread
    public FragmentWebView_ViewBinding(FragmentWebView target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbarhelp, "field 'progressBar'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final FragmentWebView target = this.target;
        // Clearing target first makes any later unbind call throw.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
    }
}
