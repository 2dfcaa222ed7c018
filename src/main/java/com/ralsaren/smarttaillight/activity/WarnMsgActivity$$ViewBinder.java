/*
 * Wires the warning-message screen's views to the activity. bind looks up each view by id in the
 * source, casts it into the activity's matching field, and gives each of the four clickable views
 * a debouncing listener that forwards to the activity's single onClick. The returned unbinder
 * keeps those four views so that unbind can later remove the listeners and null the fields. The
 * unbinder works once; a second unbind throws.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.pulltorefresh.XListView;

public class WarnMsgActivity$$ViewBinder<T extends WarnMsgActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as it is bound.
    WarnMsgActivity$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.warn_msg_lv, "field 'warnMsgLv'");
    target.warnMsgLv = finder.castView(view, R.id.warn_msg_lv, "field 'warnMsgLv'");
    view = finder.findRequiredView(source, R.id.warn_msg_tv_delete, "field 'warnMsgTvDelete' and method 'onClick'");
    target.warnMsgTvDelete = finder.castView(view, R.id.warn_msg_tv_delete, "field 'warnMsgTvDelete'");
    // Kept on the unbinder so its listener can be cleared during unbind; the select-all, edit and
    // back views follow the same pattern below.
    unbinder.deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.warn_msg_tv_selall, "field 'warnMsgTvSelall' and method 'onClick'");
    target.warnMsgTvSelall = finder.castView(view, R.id.warn_msg_tv_selall, "field 'warnMsgTvSelall'");
    unbinder.selallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.warn_msg_tv_edit, "field 'warnMsgTvEdit' and method 'onClick'");
    target.warnMsgTvEdit = finder.castView(view, R.id.warn_msg_tv_edit, "field 'warnMsgTvEdit'");
    unbinder.editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back view is looked up only for its click handler, so it has no field on the activity
    // and its reference lives only on the unbinder.
    view = finder.findRequiredView(source, R.id.warn_msg_iv_back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Overridable factory so a subclass binder can return its own unbinder that clears extra
   * bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends WarnMsgActivity> implements Unbinder {
    private T target;

    View deleteView;

    View selallView;

    View editView;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is nulled after the first unbind, so a second call
      // fails here instead of touching cleared views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.warnMsgLv = null;

      deleteView.setOnClickListener(null);
      target.warnMsgTvDelete = null;

      selallView.setOnClickListener(null);
      target.warnMsgTvSelall = null;

      editView.setOnClickListener(null);
      target.warnMsgTvEdit = null;

      backView.setOnClickListener(null);
    }
  }
}
