/*
 * Connects an AllStateActivity to the views in its layout and later undoes that connection. bind
 * looks up each required view by resource id through the Finder and casts it into the matching
 * field of the target. It then wires the back button to the target's onClick and returns an
 * InnerUnbinder holding the target and that button. Calling unbind on the returned object nulls
 * the same fields and detaches the click listener, so bind must run before unbind, and unbind can
 * succeed only once per bind.
 */
package com.ralsaren.smarttaillight.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsaren.smarttaillight.R;

/**
 * The type parameter is bounded by AllStateActivity, so the target's fields and onClick can be
 * used directly. Those fields are package-private, which is why this binder lives in the same
 * package.
 */
public class AllStateActivity$$ViewBinder<T extends AllStateActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup so the back button can be stored on it during
    // binding. createUnbinder is a protected hook that a subclass may override to supply its own
    // InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // A scratch slot reused for every lookup; its value only matters between a find call and the
    // cast or listener that follows it.
    View view;
    // Each pair first finds the view, failing with the quoted field description if the layout
    // lacks the id. It then casts the view to the field's declared type, TextView or ProgressBar,
    // using the generic return type inferred from the assignment.
    view = finder.findRequiredView(source, R.id.test_rep_tv_score, "field 'testRepTvScore'");
    target.testRepTvScore = finder.castView(view, R.id.test_rep_tv_score, "field 'testRepTvScore'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_name, "field 'testRepTvName'");
    target.testRepTvName = finder.castView(view, R.id.test_rep_tv_name, "field 'testRepTvName'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_devid, "field 'testRepTvDevid'");
    target.testRepTvDevid = finder.castView(view, R.id.test_rep_tv_devid, "field 'testRepTvDevid'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_testtime, "field 'testRepTvTesttime'");
    target.testRepTvTesttime = finder.castView(view, R.id.test_rep_tv_testtime, "field 'testRepTvTesttime'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_report, "field 'testRepTvReport'");
    target.testRepTvReport = finder.castView(view, R.id.test_rep_tv_report, "field 'testRepTvReport'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_batteryinside, "field 'testRepTvBatteryinside'");
    target.testRepTvBatteryinside = finder.castView(view, R.id.test_rep_tv_batteryinside, "field 'testRepTvBatteryinside'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_batteryoutside, "field 'testRepTvBatteryoutside'");
    target.testRepTvBatteryoutside = finder.castView(view, R.id.test_rep_tv_batteryoutside, "field 'testRepTvBatteryoutside'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_lightfront, "field 'testRepTvLightfront'");
    target.testRepTvLightfront = finder.castView(view, R.id.test_rep_tv_lightfront, "field 'testRepTvLightfront'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_lightbehind, "field 'testRepTvLightbehind'");
    target.testRepTvLightbehind = finder.castView(view, R.id.test_rep_tv_lightbehind, "field 'testRepTvLightbehind'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_gsm, "field 'testRepTvGsm'");
    target.testRepTvGsm = finder.castView(view, R.id.test_rep_tv_gsm, "field 'testRepTvGsm'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_gps, "field 'testRepTvGps'");
    target.testRepTvGps = finder.castView(view, R.id.test_rep_tv_gps, "field 'testRepTvGps'");
    view = finder.findRequiredView(source, R.id.test_rep_tv_se, "field 'testRepTvSe'");
    target.testRepTvSe = finder.castView(view, R.id.test_rep_tv_se, "field 'testRepTvSe'");
    // The ProgressBar fields start here; the activity's receiver toggles their visibility to show
    // whether a result has arrived for each row.
    view = finder.findRequiredView(source, R.id.test_rep_pb_gsm, "field 'testRepPbGsm'");
    target.testRepPbGsm = finder.castView(view, R.id.test_rep_pb_gsm, "field 'testRepPbGsm'");
    view = finder.findRequiredView(source, R.id.test_rep_pb_gps, "field 'testRepPbGps'");
    target.testRepPbGps = finder.castView(view, R.id.test_rep_pb_gps, "field 'testRepPbGps'");
    view = finder.findRequiredView(source, R.id.test_rep_pb_se, "field 'testRepPbSe'");
    target.testRepPbSe = finder.castView(view, R.id.test_rep_pb_se, "field 'testRepPbSe'");
    view = finder.findRequiredView(source, R.id.test_rep_pb_batteryinside, "field 'testRepPbBatteryinside'");
    target.testRepPbBatteryinside = finder.castView(view, R.id.test_rep_pb_batteryinside, "field 'testRepPbBatteryinside'");
    view = finder.findRequiredView(source, R.id.test_rep_pb_batteryoutside, "field 'testRepPbBatteryoutside'");
    target.testRepPbBatteryoutside = finder.castView(view, R.id.test_rep_pb_batteryoutside, "field 'testRepPbBatteryoutside'");
    view = finder.findRequiredView(source, R.id.test_rep_pb_lightfront, "field 'testRepPbLightfront'");
    target.testRepPbLightfront = finder.castView(view, R.id.test_rep_pb_lightfront, "field 'testRepPbLightfront'");
    // The id and field names here must match the declarations in AllStateActivity character for
    // character, since the assignment targets that field by name.
    view = finder.findRequiredView(source, R.id.test_rep_pb_lightbegind, "field 'testRepPbLightbegind'");
    target.testRepPbLightbegind = finder.castView(view, R.id.test_rep_pb_lightbegind, "field 'testRepPbLightbegind'");
    // The back button gets no field on the target, and its description names the method instead.
    // The view is kept on the unbinder only so its listener can be removed later.
    view = finder.findRequiredView(source, R.id.test_rep_iv_back, "method 'onClick'");
    unbinder.backView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before forwarding to doClick, so a
    // quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Forwards to the activity's onClick, which finishes the activity.
        target.onClick();
      }
    });
    // The returned object is the only handle for releasing these bindings.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound target and the back button between bind and unbind.
   */
  protected static class InnerUnbinder<T extends AllStateActivity> implements Unbinder {
    /**
     * Set to null after the first unbind; that null marks the bindings as already released.
     */
    private T target;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of touching a target whose fields were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The final public method delegates the clearing to the protected overload. A subclass can
      // therefore extend what gets cleared while the once-only check stays fixed.
      unbind(target);
      target = null;
    }

    /**
     * Clears every field that bind set, so the activity holds no view references after unbinding.
     */
    protected void unbind(T target) {
      target.testRepTvScore = null;
      target.testRepTvName = null;
      target.testRepTvDevid = null;
      target.testRepTvTesttime = null;
      target.testRepTvReport = null;
      target.testRepTvBatteryinside = null;
      target.testRepTvBatteryoutside = null;
      target.testRepTvLightfront = null;
      target.testRepTvLightbehind = null;
      target.testRepTvGsm = null;
      target.testRepTvGps = null;
      target.testRepTvSe = null;
      target.testRepPbGsm = null;
      target.testRepPbGps = null;
      target.testRepPbSe = null;
      target.testRepPbBatteryinside = null;
      target.testRepPbBatteryoutside = null;
      target.testRepPbLightfront = null;
      target.testRepPbLightbegind = null;

      // Removing the listener drops the anonymous listener that captures the target, so the button
      // no longer reaches the activity.
      backView.setOnClickListener(null);
    }
  }
}
