/*
 * Wires GiveNameActivity's views to its fields and click handling. bind looks up each view in
 * source and assigns the typed fields. It routes clicks on the head image, the name field and the
 * start button to the single onClick(View). InnerUnbinder keeps the clicked views so that unbind
 * can later detach those listeners and null the fields. bind must run before the activity touches
 * those fields, and unbind may run at most once.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsaren.smarttaillight.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GiveNameActivity$$ViewBinder<T extends GiveNameActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // This is a required lookup, so if the layout lacks this id the binding fails here rather than
    // leaving a null field behind.
    view = finder.findRequiredView(source, R.id.give_name_ri_head, "field 'giveNameRiHead' and method 'onClick'");
    target.giveNameRiHead = finder.castView(view, R.id.give_name_ri_head, "field 'giveNameRiHead'");
    unbinder.riHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.give_name_et_name, "field 'giveNameEtName' and method 'onClick'");
    target.giveNameEtName = finder.castView(view, R.id.give_name_et_name, "field 'giveNameEtName'");
    unbinder.nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The ScrollView is only assigned and never made clickable, so the unbinder keeps no reference
    // to it and only nulls the field.
    view = finder.findRequiredView(source, R.id.give_name_sv, "field 'giveNameSv'");
    target.giveNameSv = finder.castView(view, R.id.give_name_sv, "field 'giveNameSv'");
    // The start button gets a listener but no field, so beginView is the only handle kept for
    // clearing that listener.
    view = finder.findRequiredView(source, R.id.give_name_btn_begin_experience, "method 'onClick'");
    unbinder.beginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GiveNameActivity> implements Unbinder {
    private T target;

    View riHeadView;

    View nameView;

    View beginView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a second unbind: target is nulled after the first call, so a repeat call
      // throws instead of touching views that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      riHeadView.setOnClickListener(null);
      target.giveNameRiHead = null;

      nameView.setOnClickListener(null);
      target.giveNameEtName = null;
      target.giveNameSv = null;

      beginView.setOnClickListener(null);
    }
  }
}
