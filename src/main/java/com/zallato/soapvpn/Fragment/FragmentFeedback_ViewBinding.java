/*
 * Connects FragmentFeedback's send image and its two text fields to their views by id within a
 * root view. On unbind it nulls those fields, so the fragment holds no view references afterwards.
 */
package com.zallato.soapvpn.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentFeedback_ViewBinding implements Unbinder {
  private FragmentFeedback target;

  @UiThread
  public FragmentFeedback_ViewBinding(FragmentFeedback target, View source) {
    this.target = target;

    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", ImageView.class);
    target.messageobject = Utils.findRequiredViewAsType(source, R.id.feedback_message_object, "field 'messageobject'", EditText.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.feedback_message, "field 'message'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFeedback target = this.target;
    // Unbinding twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.send = null;
    target.messageobject = null;
    target.message = null;
  }
}
