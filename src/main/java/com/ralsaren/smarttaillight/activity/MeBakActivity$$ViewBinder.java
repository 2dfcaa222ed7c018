/*
 * Connects the views of MeBakActivity's layout to the activity's fields and sends their taps to
 * its single onClick method, and can later undo that wiring. bind looks up each view by id through
 * the Finder and casts it into the matching field. For each clickable view it also keeps the view
 * in an InnerUnbinder and attaches a debouncing listener. bind returns that InnerUnbinder, which
 * holds the target and those views so that unbind can null the fields and detach the listeners.
 * unbind may run only once; after that the stored target is null.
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

public class MeBakActivity$$ViewBinder<T extends MeBakActivity> implements ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which fails instead of returning null when the id is absent
   * from source. The description string names the field or method that needed the view, so every
   * id listed here must exist in the layout.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // Built first so that each clickable view can be stored in it as soon as it is found.
    MeBakActivity$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.me_tv_nikename, "field 'meTvNikename'");
    target.meTvNikename = finder.castView(view, R.id.me_tv_nikename, "field 'meTvNikename'");
    view = finder.findRequiredView(source, R.id.me_tv_phone, "field 'meTvPhone'");
    target.meTvPhone = finder.castView(view, R.id.me_tv_phone, "field 'meTvPhone'");
    // me_ci_head is both a field and a click target, which is why its description mentions the
    // field and the onClick method.
    view = finder.findRequiredView(source, R.id.me_ci_head, "field 'meCiHead' and method 'onClick'");
    target.meCiHead = finder.castView(view, R.id.me_ci_head, "field 'meCiHead'");
    // Kept so that unbind can remove this view's listener without looking the view up again.
    unbinder.ciHeadView = view;
    // In ButterKnife, DebouncingOnClickListener passes a tap to doClick only when no other tap was
    // handled just before, so a quick double tap across these views reaches onClick once. Every
    // listener here calls the same target.onClick, which chooses its action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_btn_bike_list, "field 'meBtnBikeList' and method 'onClick'");
    target.meBtnBikeList = finder.castView(view, R.id.me_btn_bike_list, "field 'meBtnBikeList'");
    unbinder.bikeListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_iv_bike_photo, "field 'meIvBikePhoto'");
    target.meIvBikePhoto = finder.castView(view, R.id.me_iv_bike_photo, "field 'meIvBikePhoto'");
    view = finder.findRequiredView(source, R.id.me_tv_bike_nike_name, "field 'meTvBikeNikeName'");
    target.meTvBikeNikeName = finder.castView(view, R.id.me_tv_bike_nike_name, "field 'meTvBikeNikeName'");
    view = finder.findRequiredView(source, R.id.me_tv_spare_contact_nikename, "field 'meTvSpareContactNikename'");
    target.meTvSpareContactNikename = finder.castView(view, R.id.me_tv_spare_contact_nikename, "field 'meTvSpareContactNikename'");
    view = finder.findRequiredView(source, R.id.me_tv_spare_contact_phone, "field 'meTvSpareContactPhone'");
    target.meTvSpareContactPhone = finder.castView(view, R.id.me_tv_spare_contact_phone, "field 'meTvSpareContactPhone'");
    view = finder.findRequiredView(source, R.id.me_tv_version, "field 'meTvVersion'");
    target.meTvVersion = finder.castView(view, R.id.me_tv_version, "field 'meTvVersion'");
    view = finder.findRequiredView(source, R.id.me_ll_version, "field 'meLlVersion' and method 'onClick'");
    target.meLlVersion = finder.castView(view, R.id.me_ll_version, "field 'meLlVersion'");
    unbinder.llVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_tv_system_version, "field 'meTvSystemVersion'");
    target.meTvSystemVersion = finder.castView(view, R.id.me_tv_system_version, "field 'meTvSystemVersion'");
    view = finder.findRequiredView(source, R.id.me_iv_new_version, "field 'meIvNewVersion'");
    target.meIvNewVersion = finder.castView(view, R.id.me_iv_new_version, "field 'meIvNewVersion'");
    // From here on the views have no field on the activity; the unbinder is the only holder of the
    // reference, and it needs it to remove the listener later.
    view = finder.findRequiredView(source, R.id.me_iv_back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_btn_exit, "method 'onClick'");
    unbinder.exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_ll_bike_nike_name, "method 'onClick'");
    unbinder.bikeNikeNameLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_ll_bike_photo, "method 'onClick'");
    unbinder.bikePhotoLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_ll_spare_contact, "method 'onClick'");
    unbinder.spareContactLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_ll_alltatate, "method 'onClick'");
    unbinder.allStateLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_ll_system_version, "method 'onClick'");
    unbinder.systemVersionLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_btn_remove_bind, "method 'onClick'");
    unbinder.removeBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The caller keeps this object; the views stored in it are what unbind uses to detach the
    // eleven click listeners.
    return unbinder;
  }

  /**
   * A protected factory, so a subclass of this binder can return its own InnerUnbinder subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target plus the eleven clickable views captured during bind, one field per view that
   * received a listener.
   */
  protected static class InnerUnbinder<T extends MeBakActivity> implements Unbinder {
    /**
     * Set to null by the first unbind; a null value is what marks the bindings as cleared.
     */
    private T target;

    View ciHeadView;

    View bikeListView;

    View llVersionView;

    View backView;

    View exitView;

    View bikeNikeNameLlView;

    View bikePhotoLlView;

    View spareContactLlView;

    View allStateLlView;

    View systemVersionLlView;

    View removeBindView;

    /**
     * The view fields start out null and are filled in by bind, so unbind(T) expects bind to have
     * finished.
     */
    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Declared final so the once-only check always runs. A second call throws
     * IllegalStateException instead of touching fields that were already cleared.
     */
    @Override public final void unbind() {
      // Checked before any clearing, so a repeated call leaves everything as it is.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind set on the target and sets the listener of each stored view to
     * null. The stored views are used without null checks, so they must all have been filled by
     * bind.
     */
    protected void unbind(T target) {
      target.meTvNikename = null;
      target.meTvPhone = null;
      ciHeadView.setOnClickListener(null);
      target.meCiHead = null;
      bikeListView.setOnClickListener(null);
      target.meBtnBikeList = null;
      target.meIvBikePhoto = null;
      target.meTvBikeNikeName = null;
      target.meTvSpareContactNikename = null;
      target.meTvSpareContactPhone = null;
      target.meTvVersion = null;
      llVersionView.setOnClickListener(null);
      target.meLlVersion = null;
      target.meTvSystemVersion = null;
      target.meIvNewVersion = null;
      backView.setOnClickListener(null);
      exitView.setOnClickListener(null);
      bikeNikeNameLlView.setOnClickListener(null);
      bikePhotoLlView.setOnClickListener(null);
      spareContactLlView.setOnClickListener(null);
      allStateLlView.setOnClickListener(null);
      systemVersionLlView.setOnClickListener(null);
      removeBindView.setOnClickListener(null);
    }
  }
}
