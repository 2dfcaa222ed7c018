/*
 * Connects MyBikeActivity's annotated view fields and its click handler to the views of the
 * activity layout, and later disconnects them. bind looks up each required view by id in source
 * through the Finder, casts it into the matching target field, and gives each clickable view a
 * DebouncingOnClickListener that forwards to target.onClick. Each view that gets a listener is
 * also recorded in an InnerUnbinder. That unbinder is returned as the only handle for undoing the
 * binding: its unbind removes the recorded listeners and nulls the target fields, and it may run
 * only once.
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

/**
 * The type parameter T lets a subclass of MyBikeActivity reuse this binder, because every field
 * and the onClick method it touches are declared on MyBikeActivity.
 */
public class MyBikeActivity$$ViewBinder<T extends MyBikeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded in it as soon as it is
    // found; createUnbinder is protected so a subclass binder can supply its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails instead of returning null when the id is absent from source, and the
    // description string names the field and method so the failure says which binding was missing.
    view = finder.findRequiredView(source, R.id.mybike_btn_bike_list, "field 'mybikeBtnBikeList' and method 'onClick'");
    target.mybikeBtnBikeList = finder.castView(view, R.id.mybike_btn_bike_list, "field 'mybikeBtnBikeList'");
    // The view is kept so unbind can remove its listener later; the target field itself is cleared
    // separately.
    unbinder.mybikeBtnBikeListView = view;
    // All nine listeners forward to the same target.onClick, which tells the views apart by id;
    // the debouncing wrapper ignores repeated clicks delivered in quick succession, such as a
    // double tap that would open a popup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views are bound to fields but get no listener, so the unbinder keeps no
    // reference to them.
    view = finder.findRequiredView(source, R.id.mybike_iv_bike_photo, "field 'mybikeIvBikePhoto'");
    target.mybikeIvBikePhoto = finder.castView(view, R.id.mybike_iv_bike_photo, "field 'mybikeIvBikePhoto'");
    view = finder.findRequiredView(source, R.id.mybike_tv_bike_nike_name, "field 'mybikeTvBikeNikeName'");
    target.mybikeTvBikeNikeName = finder.castView(view, R.id.mybike_tv_bike_nike_name, "field 'mybikeTvBikeNikeName'");
    view = finder.findRequiredView(source, R.id.mybike_tv_spare_contact_nikename, "field 'mybikeTvSpareContactNikename'");
    target.mybikeTvSpareContactNikename = finder.castView(view, R.id.mybike_tv_spare_contact_nikename, "field 'mybikeTvSpareContactNikename'");
    view = finder.findRequiredView(source, R.id.mybike_tv_spare_contact_phone, "field 'mybikeTvSpareContactPhone'");
    target.mybikeTvSpareContactPhone = finder.castView(view, R.id.mybike_tv_spare_contact_phone, "field 'mybikeTvSpareContactPhone'");
    view = finder.findRequiredView(source, R.id.mybike_tv_secondary_contact_nikename, "field 'mybikeTvSecondaryContactNikename'");
    target.mybikeTvSecondaryContactNikename = finder.castView(view, R.id.mybike_tv_secondary_contact_nikename, "field 'mybikeTvSecondaryContactNikename'");
    view = finder.findRequiredView(source, R.id.mybike_tv_secondary_contact_phone, "field 'mybikeTvSecondaryContactPhone'");
    target.mybikeTvSecondaryContactPhone = finder.castView(view, R.id.mybike_tv_secondary_contact_phone, "field 'mybikeTvSecondaryContactPhone'");
    view = finder.findRequiredView(source, R.id.mybike_tv_version, "field 'mybikeTvVersion'");
    target.mybikeTvVersion = finder.castView(view, R.id.mybike_tv_version, "field 'mybikeTvVersion'");
    view = finder.findRequiredView(source, R.id.mybike_ll_version, "field 'mybikeLlVersion' and method 'onClick'");
    target.mybikeLlVersion = finder.castView(view, R.id.mybike_ll_version, "field 'mybikeLlVersion'");
    unbinder.mybikeLlVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mybike_iv_new_version, "field 'mybikeIvNewVersion'");
    target.mybikeIvNewVersion = finder.castView(view, R.id.mybike_iv_new_version, "field 'mybikeIvNewVersion'");
    view = finder.findRequiredView(source, R.id.mybike_tv_allstate, "field 'mybikeTvAllstate'");
    target.mybikeTvAllstate = finder.castView(view, R.id.mybike_tv_allstate, "field 'mybikeTvAllstate'");
    view = finder.findRequiredView(source, R.id.mybike_ll_alltatate, "field 'mybikeLlAlltatate' and method 'onClick'");
    target.mybikeLlAlltatate = finder.castView(view, R.id.mybike_ll_alltatate, "field 'mybikeLlAlltatate'");
    unbinder.mybikeLlAlltatateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mybike_btn_remove_bind, "field 'mybikeBtnRemoveBind' and method 'onClick'");
    target.mybikeBtnRemoveBind = finder.castView(view, R.id.mybike_btn_remove_bind, "field 'mybikeBtnRemoveBind'");
    unbinder.mybikeBtnRemoveBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mybike_ll_spare_contact, "field 'mybikeLlSpareContact' and method 'onClick'");
    target.mybikeLlSpareContact = finder.castView(view, R.id.mybike_ll_spare_contact, "field 'mybikeLlSpareContact'");
    unbinder.mybikeLlSpareContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mybike_ll_secondary_contact, "field 'mybikeLlSecondaryContact' and method 'onClick'");
    target.mybikeLlSecondaryContact = finder.castView(view, R.id.mybike_ll_secondary_contact, "field 'mybikeLlSecondaryContact'");
    unbinder.mybikeLlSecondaryContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back arrow, name row and photo row are bound only for clicks; no target field receives
    // them, so their views are remembered only in the unbinder.
    view = finder.findRequiredView(source, R.id.mybike_iv_back, "method 'onClick'");
    unbinder.ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mybike_ll_bike_nike_name, "method 'onClick'");
    unbinder.llBikeNikeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mybike_ll_bike_photo, "method 'onClick'");
    unbinder.llBikePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The caller keeps this unbinder and calls unbind when the activity no longer needs its views.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and every view that received a click listener, so that unbind can undo both
   * kinds of binding.
   */
  protected static class InnerUnbinder<T extends MyBikeActivity> implements Unbinder {
    /**
     * Set to null by the first unbind; that null is what marks the bindings as already cleared.
     */
    private T target;

    View mybikeBtnBikeListView;

    View mybikeLlVersionView;

    View mybikeLlAlltatateView;

    View mybikeBtnRemoveBindView;

    View mybikeLlSpareContactView;

    View mybikeLlSecondaryContactView;

    View ivBackView;

    View llBikeNikeNameView;

    View llBikePhotoView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call to unbind fails here instead of working on a target that has already been
      // cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Undoes bind in the same view order: listeners are removed from the remembered views and
     * every bound field of target is set to null, while the three click-only views just lose their
     * listener.
     */
    protected void unbind(T target) {
      mybikeBtnBikeListView.setOnClickListener(null);
      target.mybikeBtnBikeList = null;
      target.mybikeIvBikePhoto = null;
      target.mybikeTvBikeNikeName = null;
      target.mybikeTvSpareContactNikename = null;
      target.mybikeTvSpareContactPhone = null;
      target.mybikeTvSecondaryContactNikename = null;
      target.mybikeTvSecondaryContactPhone = null;
      target.mybikeTvVersion = null;
      mybikeLlVersionView.setOnClickListener(null);
      target.mybikeLlVersion = null;
      target.mybikeIvNewVersion = null;
      target.mybikeTvAllstate = null;
      mybikeLlAlltatateView.setOnClickListener(null);
      target.mybikeLlAlltatate = null;
      mybikeBtnRemoveBindView.setOnClickListener(null);
      target.mybikeBtnRemoveBind = null;
      mybikeLlSpareContactView.setOnClickListener(null);
      target.mybikeLlSpareContact = null;
      mybikeLlSecondaryContactView.setOnClickListener(null);
      target.mybikeLlSecondaryContact = null;
      ivBackView.setOnClickListener(null);
      llBikeNikeNameView.setOnClickListener(null);
      llBikePhotoView.setOnClickListener(null);
    }
  }
}
