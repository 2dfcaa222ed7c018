/*
 * Binds ActiveActivity's views and click handlers for ButterKnife and undoes that binding later.
 * bind looks up each required view in the source by resource id, stores the widget-typed ones in
 * the activity's fields, and attaches a debouncing listener that forwards clicks to the activity's
 * single onClick method. Views that carry a listener are also kept in an InnerUnbinder, which bind
 * returns. Calling its unbind clears those listeners and nulls the activity's fields, and it may
 * be called only once.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsaren.smarttaillight.R;

public class ActiveActivity$$ViewBinder<T extends ActiveActivity> implements ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids makes the finder throw and
   * binding stops; the quoted description names the field or method in that error. The local view
   * variable is reused for each id, so each listener-bearing view must be copied into the unbinder
   * right after its lookup.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.active_tv_connect, "field 'activeTvConnect'");
    target.activeTvConnect = finder.castView(view, R.id.active_tv_connect, "field 'activeTvConnect'");
    view = finder.findRequiredView(source, R.id.active_et_active, "field 'activeEtActive' and method 'onClick'");
    target.activeEtActive = finder.castView(view, R.id.active_et_active, "field 'activeEtActive'");
    unbinder.etActiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.active_ib_scan, "field 'activeIbScan' and method 'onClick'");
    target.activeIbScan = finder.castView(view, R.id.active_ib_scan, "field 'activeIbScan'");
    unbinder.scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.active_ll_nav, "field 'activeLlNav'");
    target.activeLlNav = finder.castView(view, R.id.active_ll_nav, "field 'activeLlNav'");
    view = finder.findRequiredView(source, R.id.active_btn_active, "field 'activeBtnActive' and method 'onClick'");
    target.activeBtnActive = finder.castView(view, R.id.active_btn_active, "field 'activeBtnActive'");
    unbinder.activeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.active_sv, "field 'activeSv'");
    target.activeSv = finder.castView(view, R.id.active_sv, "field 'activeSv'");
    // The two test buttons and the back view bind only a click handler, so no field is assigned;
    // they are still kept in the unbinder so their listeners can be cleared.
    view = finder.findRequiredView(source, R.id.active_btn_test1, "method 'onClick'");
    unbinder.test1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.active_btn_test2, "method 'onClick'");
    unbinder.test2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.active_iv_back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Hook that lets a subclass supply its own unbinder; bind expects a fresh object tied to target.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ActiveActivity> implements Unbinder {
    private T target;

    View etActiveView;

    View scanView;

    View activeBtnView;

    View test1View;

    View test2View;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing target after the first call is what makes a second call fail with
     * IllegalStateException instead of touching an already released activity.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.activeTvConnect = null;
      etActiveView.setOnClickListener(null);
      target.activeEtActive = null;
      scanView.setOnClickListener(null);
      target.activeIbScan = null;
      target.activeLlNav = null;
      activeBtnView.setOnClickListener(null);
      target.activeBtnActive = null;
      target.activeSv = null;
      test1View.setOnClickListener(null);
      test2View.setOnClickListener(null);
      backView.setOnClickListener(null);
    }
  }
}
