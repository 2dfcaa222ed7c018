/*
 * Binds LocateActivity's views by resource id and returns an unbinder that undoes it. bind looks
 * up each required view in source and casts it into the matching target field. For the back image
 * and the relocate button it also records the view on the unbinder and installs a debounced click
 * listener that forwards to target.onClick. unbind then detaches those two listeners and nulls
 * every bound field, and it can run only once.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.baidu.mapapi.map.MapView;
import com.ralsaren.smarttaillight.R;

public class LocateActivity$$ViewBinder<T extends com.ralsaren.smarttaillight.activity.LocateActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so each view that gets a listener can be recorded on it as
    // soon as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from source; the description string names the
    // field and method for that error.
    view = finder.findRequiredView(source, R.id.map_iv_back, "field 'mapIvBack' and method 'onClick'");
    target.mapIvBack = finder.castView(view, R.id.map_iv_back, "field 'mapIvBack'");
    unbinder.mapIvBackView = view;
    // The debounced listener keeps rapid repeat taps from all reaching onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The map view gets no click binding, so it is not stored on the unbinder.
    view = finder.findRequiredView(source, R.id.map_bmapView, "field 'mapBmapView'");
    target.mapBmapView = finder.castView(view, R.id.map_bmapView, "field 'mapBmapView'");
    view = finder.findRequiredView(source, R.id.map_btn_locate_again, "field 'mapBtnLocateAgain' and method 'onClick'");
    target.mapBtnLocateAgain = finder.castView(view, R.id.map_btn_locate_again, "field 'mapBtnLocateAgain'");
    unbinder.mapBtnLocateAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.map_tv_title, "field 'mapTvTitle'");
    target.mapTvTitle = finder.castView(view, R.id.map_tv_title, "field 'mapTvTitle'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.ralsaren.smarttaillight.activity.LocateActivity> implements Unbinder {
    private T target;

    View mapIvBackView;

    View mapBtnLocateAgainView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the two views with listeners are kept, because only they need detaching; the rest just
     * lose their field references.
     */
    protected void unbind(T target) {
      mapIvBackView.setOnClickListener(null);
      target.mapIvBack = null;
      target.mapBmapView = null;
      mapBtnLocateAgainView.setOnClickListener(null);
      target.mapBtnLocateAgain = null;
      target.mapTvTitle = null;
    }
  }
}
