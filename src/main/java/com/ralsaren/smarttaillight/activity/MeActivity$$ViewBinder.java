/*
 * Wires MeActivity's layout views to its fields and sends clicks on six of them to its single
 * onClick method, then undoes that wiring on request. bind looks up each id in source through the
 * Finder, casts the view into the matching target field, and for clickable views installs a
 * DebouncingOnClickListener and records the view in an InnerUnbinder. The returned unbinder may be
 * called once: it clears the recorded listeners and nulls all eleven bound fields, and a second
 * call throws.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsaren.smarttaillight.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeActivity$$ViewBinder<T extends MeActivity> implements ViewBinder<T> {
  /**
   * Views are resolved in a fixed order, and findRequiredView throws when an id is missing from
   * the layout. A missing id therefore stops binding partway, with the fields before it already
   * set. Each description string names the field (and method) that Finder reports in that error.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be stored in it as soon as its
    // listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.me_iv_back, "field 'meIvBack' and method 'onClick'");
    target.meIvBack = finder.castView(view, R.id.me_iv_back, "field 'meIvBack'");
    // The raw View is kept so unbind can still remove the listener even though it nulls
    // target.meIvBack in the same pass.
    unbinder.meIvBackView = view;
    // Each listener forwards the clicked view to target.onClick, whose switch on the view id picks
    // the action. DebouncingOnClickListener drops a further tap that arrives while an earlier
    // debounced click is still pending, so a fast double tap acts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_ci_head, "field 'meCiHead' and method 'onClick'");
    target.meCiHead = finder.castView(view, R.id.me_ci_head, "field 'meCiHead'");
    unbinder.meCiHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views used only for display get a field but no listener, so nothing is stored for them in
    // the unbinder.
    view = finder.findRequiredView(source, R.id.me_tv_nikename, "field 'meTvNikename'");
    target.meTvNikename = finder.castView(view, R.id.me_tv_nikename, "field 'meTvNikename'");
    view = finder.findRequiredView(source, R.id.me_tv_phone, "field 'meTvPhone'");
    target.meTvPhone = finder.castView(view, R.id.me_tv_phone, "field 'meTvPhone'");
    view = finder.findRequiredView(source, R.id.me_ll_mybike, "field 'meLlMybike' and method 'onClick'");
    target.meLlMybike = finder.castView(view, R.id.me_ll_mybike, "field 'meLlMybike'");
    unbinder.meLlMybikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_ll_product_instruction, "field 'meLlProductInstruction' and method 'onClick'");
    target.meLlProductInstruction = finder.castView(view, R.id.me_ll_product_instruction, "field 'meLlProductInstruction'");
    unbinder.meLlProductInstructionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_tv_system_version, "field 'meTvSystemVersion'");
    target.meTvSystemVersion = finder.castView(view, R.id.me_tv_system_version, "field 'meTvSystemVersion'");
    view = finder.findRequiredView(source, R.id.me_ll_system_version, "field 'meLlSystemVersion' and method 'onClick'");
    target.meLlSystemVersion = finder.castView(view, R.id.me_ll_system_version, "field 'meLlSystemVersion'");
    unbinder.meLlSystemVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_btn_exit, "field 'meBtnExit' and method 'onClick'");
    target.meBtnExit = finder.castView(view, R.id.me_btn_exit, "field 'meBtnExit'");
    unbinder.meBtnExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two title-background views are bound last and are never clickable; MeActivity paints the
    // blurred avatar into meIvTitleBg.
    view = finder.findRequiredView(source, R.id.me_ll_title_bg, "field 'meLlTitleBg'");
    target.meLlTitleBg = finder.castView(view, R.id.me_ll_title_bg, "field 'meLlTitleBg'");
    view = finder.findRequiredView(source, R.id.me_iv_title_bg, "field 'meIvTitleBg'");
    target.meIvTitleBg = finder.castView(view, R.id.me_iv_title_bg, "field 'meIvTitleBg'");
    return unbinder;
  }

  /**
   * This hook lets a subclass of this binder return its own InnerUnbinder subclass with extra
   * teardown.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the target together with the six clickable views, so listeners can be detached without
   * reading the target's fields.
   */
  protected static class InnerUnbinder<T extends MeActivity> implements Unbinder {
    private T target;

    View meIvBackView;

    View meCiHeadView;

    View meLlMybikeView;

    View meLlProductInstructionView;

    View meLlSystemVersionView;

    View meBtnExitView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the first pass makes the check above reject any later call, so teardown
     * runs at most once.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Mirrors bind: each clickable view loses its listener, and every field that bind set is reset
     * to null, so the activity no longer holds view references.
     */
    protected void unbind(T target) {
      meIvBackView.setOnClickListener(null);
      target.meIvBack = null;

      meCiHeadView.setOnClickListener(null);
      target.meCiHead = null;
      target.meTvNikename = null;
      target.meTvPhone = null;

      meLlMybikeView.setOnClickListener(null);
      target.meLlMybike = null;

      meLlProductInstructionView.setOnClickListener(null);
      target.meLlProductInstruction = null;
      target.meTvSystemVersion = null;

      meLlSystemVersionView.setOnClickListener(null);
      target.meLlSystemVersion = null;

      meBtnExitView.setOnClickListener(null);
      target.meBtnExit = null;
      target.meLlTitleBg = null;
      target.meIvTitleBg = null;
    }
  }
}
