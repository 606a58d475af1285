/*
 * Connects FragmentUser's view fields to views found by id in its inflated layout, and clears them
 * again on unbind. The constructor runs from ButterKnife.bind in onCreateView, and unbind runs
 * from onDestroyView. A binding can be cleared once only.
 */
package com.zallato.soapvpn.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentUser_ViewBinding implements Unbinder {
    /**
     * Non-null while the bindings are active. Setting it to null in unbind is what detects a
     * second call.
     */
    private FragmentUser target;

    @UiThread
    public FragmentUser_ViewBinding(FragmentUser target, View source) {
        this.target = target;

        // Throws if the layout lacks this id or the view has another type. The quoted field name
        // appears in the error message.
        target.email = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'email'", TextView.class);
        target.sub_date = Utils.findRequiredViewAsType(source, R.id.user_sub_date, "field 'sub_date'", TextView.class);
        target.delete_account = Utils.findRequiredViewAsType(source, R.id.user_delete_account, "field 'delete_account'", Button.class);
        target.regis_date = Utils.findRequiredViewAsType(source, R.id.user_registration_date, "field 'regis_date'", TextView.class);
        target.user_status = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'user_status'", TextView.class);
        target.btnResend = Utils.findRequiredViewAsType(source, R.id.btnResend, "field 'btnResend'", LinearLayout.class);
        target.btnChangpwd = Utils.findRequiredViewAsType(source, R.id.btnChangpwd, "field 'btnChangpwd'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_user_recycler, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final FragmentUser target = this.target;
        // A second unbind on the same binding throws instead of doing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these fields are null, code that touches the views must run only while the fragment
        // is added.
        target.email = null;
        target.sub_date = null;
        target.delete_account = null;
        target.regis_date = null;
        target.user_status = null;
        target.btnResend = null;
        target.btnChangpwd = null;
        target.progressBar = null;
        target.mRecyclerView = null;
    }
}
