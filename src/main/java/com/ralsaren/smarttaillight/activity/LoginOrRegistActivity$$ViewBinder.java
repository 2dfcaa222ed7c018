/*
 * Binds LoginOrRegistActivity's three views by resource id and returns an unbinder that undoes it.
 * bind casts each required view into its target field. Only the no-network banner gets a debounced
 * click listener, which calls the no-argument target.onClick, and that view is kept on the
 * unbinder. unbind removes the listener and nulls all three fields, and a second call throws.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsaren.smarttaillight.R;

public class LoginOrRegistActivity$$ViewBinder<T extends com.ralsaren.smarttaillight.activity.LoginOrRegistActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created before binding so the banner view can be recorded on it once its listener is set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Fails when the id is missing; the description string names the field and method for the
    // error.
    view = finder.findRequiredView(source, R.id.loginorregist_ll_no_network, "field 'loginorregistLlNoNetwork' and method 'onClick'");
    target.loginorregistLlNoNetwork = finder.castView(view, R.id.loginorregist_ll_no_network, "field 'loginorregistLlNoNetwork'");
    unbinder.loginorregistLlNoNetworkView = view;
    // Debounced so rapid repeat taps on the banner do not each open the settings screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    // The frame and scroll view get no listeners and are not tracked by the unbinder.
    view = finder.findRequiredView(source, R.id.loginorregist_fl_content, "field 'loginorregistFlContent'");
    target.loginorregistFlContent = finder.castView(view, R.id.loginorregist_fl_content, "field 'loginorregistFlContent'");
    view = finder.findRequiredView(source, R.id.loginorregist_sv, "field 'loginorregistSv'");
    target.loginorregistSv = finder.castView(view, R.id.loginorregist_sv, "field 'loginorregistSv'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.ralsaren.smarttaillight.activity.LoginOrRegistActivity> implements Unbinder {
    private T target;

    View loginorregistLlNoNetworkView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is cleared after the first call, so calling again throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The listener is detached from the recorded view before the fields are nulled.
     */
    protected void unbind(T target) {
      loginorregistLlNoNetworkView.setOnClickListener(null);
      target.loginorregistLlNoNetwork = null;
      target.loginorregistFlContent = null;
      target.loginorregistSv = null;
    }
  }
}
