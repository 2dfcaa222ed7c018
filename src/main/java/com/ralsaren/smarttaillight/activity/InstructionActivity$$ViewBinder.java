/*
 * Connects InstructionActivity to its layout. bind assigns the WebView field and makes the back
 * image call onClick(). The returned InnerUnbinder later clears that listener and the field.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsaren.smarttaillight.R;

public class InstructionActivity$$ViewBinder<T extends InstructionActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.instruction_wv, "field 'instructionWv'");
    target.instructionWv = finder.castView(view, R.id.instruction_wv, "field 'instructionWv'");
    // The back image is bound only for its click, so backView is kept solely so that unbind can
    // remove the listener.
    view = finder.findRequiredView(source, R.id.me_iv_back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends InstructionActivity> implements Unbinder {
    private T target;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws, so each binding can be released only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.instructionWv = null;

      backView.setOnClickListener(null);
    }
  }
}
