/*
 * Binds the seven child views of one list row, found by id in the inflated row layout, into the
 * matching fields of the row holder, and returns an unbinder that nulls those same seven fields.
 * No click listeners are installed here, so unbinding only drops field references. Calling unbind
 * a second time throws, because the holder reference is cleared after the first call.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsaren.smarttaillight.R;

public class WarnMsgActivity$MyAdapter$ViewHolder$$ViewBinder<T extends WarnMsgActivity.MyAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    WarnMsgActivity$MyAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is absent from the row layout, so every listed view must
    // exist there; castView then checks the view against the field's declared type.
    view = finder.findRequiredView(source, R.id.item_msg_tv_createtime, "field 'itemMsgTvCreatetime'");
    target.itemMsgTvCreatetime = finder.castView(view, R.id.item_msg_tv_createtime, "field 'itemMsgTvCreatetime'");
    view = finder.findRequiredView(source, R.id.item_msg_iv_alert, "field 'itemMsgIvAlert'");
    target.itemMsgIvAlert = finder.castView(view, R.id.item_msg_iv_alert, "field 'itemMsgIvAlert'");
    view = finder.findRequiredView(source, R.id.item_msg_tv_device, "field 'itemMsgTvDevice'");
    target.itemMsgTvDevice = finder.castView(view, R.id.item_msg_tv_device, "field 'itemMsgTvDevice'");
    view = finder.findRequiredView(source, R.id.item_msg_tv_message1, "field 'itemMsgTvMessage1'");
    target.itemMsgTvMessage1 = finder.castView(view, R.id.item_msg_tv_message1, "field 'itemMsgTvMessage1'");
    view = finder.findRequiredView(source, R.id.item_msg_tv_tip, "field 'itemMsgTvTip'");
    target.itemMsgTvTip = finder.castView(view, R.id.item_msg_tv_tip, "field 'itemMsgTvTip'");
    view = finder.findRequiredView(source, R.id.item_msg_tv_message2, "field 'itemMsgTvMessage2'");
    target.itemMsgTvMessage2 = finder.castView(view, R.id.item_msg_tv_message2, "field 'itemMsgTvMessage2'");
    view = finder.findRequiredView(source, R.id.item_msg_cb_ismark, "field 'itemMsgCbIsmark'");
    target.itemMsgCbIsmark = finder.castView(view, R.id.item_msg_cb_ismark, "field 'itemMsgCbIsmark'");
    return unbinder;
  }

  /**
   * Overridable so a subclass binder can supply an unbinder that clears additional fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends WarnMsgActivity.MyAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran; the holder reference is dropped right after
      // clearing, so this check catches repeat calls.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.itemMsgTvCreatetime = null;
      target.itemMsgIvAlert = null;
      target.itemMsgTvDevice = null;
      target.itemMsgTvMessage1 = null;
      target.itemMsgTvTip = null;
      target.itemMsgTvMessage2 = null;
      target.itemMsgCbIsmark = null;
    }
  }
}
