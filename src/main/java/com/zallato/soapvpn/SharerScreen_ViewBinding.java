/*
 * Connects SharerScreen's share buttons, toolbar, copy-link field and copy button to their views
 * by id, and clears them again on unbind. The constructor that takes only the activity uses its
 * window's decor view as the root.
 */
package com.zallato.soapvpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SharerScreen_ViewBinding implements Unbinder {
  private SharerScreen target;

  @UiThread
  public SharerScreen_ViewBinding(SharerScreen target) {
    // Needs the activity's content to be set first, because the lookups search the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SharerScreen_ViewBinding(SharerScreen target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has another type; the quoted text names
    // the field in the error.
    target.share1 = Utils.findRequiredViewAsType(source, R.id.share1, "field 'share1'", Button.class);
    target.share2 = Utils.findRequiredViewAsType(source, R.id.share2, "field 'share2'", Button.class);
    target.share3 = Utils.findRequiredViewAsType(source, R.id.share3, "field 'share3'", Button.class);
    target.share4 = Utils.findRequiredViewAsType(source, R.id.share4, "field 'share4'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edtCopyLink = Utils.findRequiredViewAsType(source, R.id.edtCopyLink, "field 'edtCopyLink'", EditText.class);
    target.btnCopy = Utils.findRequiredViewAsType(source, R.id.btnCopy, "field 'btnCopy'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SharerScreen target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.share1 = null;
    target.share2 = null;
    target.share3 = null;
    target.share4 = null;
    target.toolbar = null;
    target.edtCopyLink = null;
    target.btnCopy = null;
  }
}
