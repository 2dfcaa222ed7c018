/*
 * Wires MapActivity's views to its layout. bind looks up each required view by id and casts it
 * into the activity's field. Clicks on the back icon and on the relocate button go to the
 * activity's onClick through a debouncing listener. bind returns an InnerUnbinder that keeps the
 * two clickable views, so unbind can detach their listeners and null all three fields; unbind
 * works only once.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.baidu.mapapi.map.MapView;
import com.ralsaren.smarttaillight.R;

public class MapActivity$$ViewBinder<T extends MapActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.map_iv_back, "field 'mapIvBack' and method 'onClick'");
    target.mapIvBack = finder.castView(view, R.id.map_iv_back, "field 'mapIvBack'");
    // Kept so unbind can reach this view's listener directly, without going through the target
    // field.
    unbinder.mapIvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The map view gets no click listener, so the unbinder keeps no reference to it.
    view = finder.findRequiredView(source, R.id.map_bmapView, "field 'mapBmapView'");
    target.mapBmapView = finder.castView(view, R.id.map_bmapView, "field 'mapBmapView'");
    view = finder.findRequiredView(source, R.id.map_btn_locate_again, "field 'mapBtnLocateAgain' and method 'onClick'");
    target.mapBtnLocateAgain = finder.castView(view, R.id.map_btn_locate_again, "field 'mapBtnLocateAgain'");
    unbinder.mapBtnLocateAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass can return its own InnerUnbinder subclass with extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MapActivity> implements Unbinder {
    private T target;

    View mapIvBackView;

    View mapBtnLocateAgainView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is nulled after the first unbind, so a second call
      // fails here instead of touching cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(final T target) {
      mapIvBackView.setOnClickListener(null);
      target.mapIvBack = null;

      target.mapBmapView = null;

      mapBtnLocateAgainView.setOnClickListener(null);
      target.mapBtnLocateAgain = null;
    }
  }
}
