/*
 * Connects MainActivity to its layout. bind looks up each required view in source by resource id,
 * casts it to the field's declared type and stores it on the target. For views that handle taps,
 * it also installs a debouncing listener that forwards every click to the single target.onClick
 * method. Those clickable views are also kept on an InnerUnbinder, which bind returns to the
 * caller. Calling unbind on that object later detaches the listeners and nulls every view field of
 * the activity. bind must run before the activity reads these fields, and unbind may run only
 * once.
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
import com.ralsaren.smarttaillight.common.DrawableCenterButton;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements the library's ViewBinder contract for MainActivity or any subtype. The activity
 * fields are assigned directly from this class, so they must be reachable from this package rather
 * than private.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  /**
   * Views are bound in the order listed. The first id missing from source makes findRequiredView
   * throw, so later fields stay unset and no unbinder is returned. The description string after
   * each id only feeds the error message, naming the field and, where one is bound, the click
   * method.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before any lookup so each clickable view can be recorded on it as it is bound. Going
    // through createUnbinder lets a subclass supply its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // One scratch variable is reused for every lookup; each view is used right after its lookup
    // and then overwritten by the next.
    View view;
    view = finder.findRequiredView(source, R.id.main_iv_warning_logo, "field 'mainIvWarningLogo'");
    // castView converts the found View to the field's declared type, inferred from the assignment,
    // and fails with the same description if the layout element has another type.
    target.mainIvWarningLogo = finder.castView(view, R.id.main_iv_warning_logo, "field 'mainIvWarningLogo'");
    view = finder.findRequiredView(source, R.id.main_tv_warning_title, "field 'mainTvWarningTitle'");
    target.mainTvWarningTitle = finder.castView(view, R.id.main_tv_warning_title, "field 'mainTvWarningTitle'");
    view = finder.findRequiredView(source, R.id.main_tv_warning_message, "field 'mainTvWarningMessage'");
    target.mainTvWarningMessage = finder.castView(view, R.id.main_tv_warning_message, "field 'mainTvWarningMessage'");
    view = finder.findRequiredView(source, R.id.main_ll_warning, "field 'mainLlWarning'");
    target.mainLlWarning = finder.castView(view, R.id.main_ll_warning, "field 'mainLlWarning'");
    view = finder.findRequiredView(source, R.id.main_ll_bg, "field 'mainLlBg'");
    target.mainLlBg = finder.castView(view, R.id.main_ll_bg, "field 'mainLlBg'");
    view = finder.findRequiredView(source, R.id.main_iv_cover, "field 'mainIvCover'");
    target.mainIvCover = finder.castView(view, R.id.main_iv_cover, "field 'mainIvCover'");
    view = finder.findRequiredView(source, R.id.main_ll_title, "field 'mainLlTitle'");
    target.mainLlTitle = finder.castView(view, R.id.main_ll_title, "field 'mainLlTitle'");
    view = finder.findRequiredView(source, R.id.main_ll_securitystate, "field 'mainLlSecuritystate'");
    target.mainLlSecuritystate = finder.castView(view, R.id.main_ll_securitystate, "field 'mainLlSecuritystate'");
    // First clickable view. Besides filling the field, it gets a listener, so the view is also
    // saved on the unbinder so that unbind can remove that listener later.
    view = finder.findRequiredView(source, R.id.main_iv_cancel_contacts, "field 'mainIvCancelContacts' and method 'onClick'");
    target.mainIvCancelContacts = finder.castView(view, R.id.main_iv_cancel_contacts, "field 'mainIvCancelContacts'");
    // The unbinder keeps its own reference instead of reading the activity's field at unbind time,
    // so detaching acts on exactly the view that received the listener.
    unbinder.cancelContactsView = view;
    // The debouncing listener drops a repeated click that arrives before the main thread has run
    // the re-enable step it posts after each accepted click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every clickable view forwards to this same onClick with itself as the argument, so
        // MainActivity.onClick has to tell the views apart, for example by id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_ll_add_contacts, "field 'mainLlAddContacts' and method 'onClick'");
    target.mainLlAddContacts = finder.castView(view, R.id.main_ll_add_contacts, "field 'mainLlAddContacts'");
    unbinder.addContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_btn_headerbikelist, "field 'mainBtnHeaderbikelist' and method 'onClick'");
    target.mainBtnHeaderbikelist = finder.castView(view, R.id.main_btn_headerbikelist, "field 'mainBtnHeaderbikelist'");
    unbinder.headerBikeListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_iv_head, "field 'mainIvHead' and method 'onClick'");
    target.mainIvHead = finder.castView(view, R.id.main_iv_head, "field 'mainIvHead'");
    unbinder.headView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_iv_message, "field 'mainIvMessage' and method 'onClick'");
    target.mainIvMessage = finder.castView(view, R.id.main_iv_message, "field 'mainIvMessage'");
    unbinder.messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_iv_location, "field 'mainIvLocation' and method 'onClick'");
    target.mainIvLocation = finder.castView(view, R.id.main_iv_location, "field 'mainIvLocation'");
    unbinder.locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The Bluetooth, battery and light indicators down to mainTvBtStatuses are display-only: they
    // are assigned to fields but get no listener and are not tracked by the unbinder.
    view = finder.findRequiredView(source, R.id.main_iv_bluetooth, "field 'mainIvBluetooth'");
    target.mainIvBluetooth = finder.castView(view, R.id.main_iv_bluetooth, "field 'mainIvBluetooth'");
    view = finder.findRequiredView(source, R.id.main_tv_bluetooth, "field 'mainTvBluetooth'");
    target.mainTvBluetooth = finder.castView(view, R.id.main_tv_bluetooth, "field 'mainTvBluetooth'");
    view = finder.findRequiredView(source, R.id.main_iv_battery, "field 'mainIvBattery'");
    target.mainIvBattery = finder.castView(view, R.id.main_iv_battery, "field 'mainIvBattery'");
    view = finder.findRequiredView(source, R.id.main_tv_battery, "field 'mainTvBattery'");
    target.mainTvBattery = finder.castView(view, R.id.main_tv_battery, "field 'mainTvBattery'");
    view = finder.findRequiredView(source, R.id.main_iv_light, "field 'mainIvLight'");
    target.mainIvLight = finder.castView(view, R.id.main_iv_light, "field 'mainIvLight'");
    view = finder.findRequiredView(source, R.id.main_tv_light, "field 'mainTvLight'");
    target.mainTvLight = finder.castView(view, R.id.main_tv_light, "field 'mainTvLight'");
    view = finder.findRequiredView(source, R.id.main_ll_statuses, "field 'mainLlStatuses'");
    target.mainLlStatuses = finder.castView(view, R.id.main_ll_statuses, "field 'mainLlStatuses'");
    view = finder.findRequiredView(source, R.id.main_iv_bt, "field 'mainIvBt'");
    target.mainIvBt = finder.castView(view, R.id.main_iv_bt, "field 'mainIvBt'");
    view = finder.findRequiredView(source, R.id.main_tv_bt_statuses, "field 'mainTvBtStatuses'");
    target.mainTvBtStatuses = finder.castView(view, R.id.main_tv_bt_statuses, "field 'mainTvBtStatuses'");
    // Unlike mainIvBt and mainTvBtStatuses just above, this view takes clicks, so it is tracked on
    // the unbinder.
    view = finder.findRequiredView(source, R.id.main_ll_bt_statuses, "field 'mainLlBtStatuses' and method 'onClick'");
    target.mainLlBtStatuses = finder.castView(view, R.id.main_ll_bt_statuses, "field 'mainLlBtStatuses'");
    unbinder.btStatusesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_tv_lasttest, "field 'mainTvLasttest'");
    target.mainTvLasttest = finder.castView(view, R.id.main_tv_lasttest, "field 'mainTvLasttest'");
    view = finder.findRequiredView(source, R.id.main_btn_test_all, "field 'mainBtnTestAll' and method 'onClick'");
    target.mainBtnTestAll = finder.castView(view, R.id.main_btn_test_all, "field 'mainBtnTestAll'");
    unbinder.testAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_btn_sleep, "field 'mainBtnSleep' and method 'onClick'");
    target.mainBtnSleep = finder.castView(view, R.id.main_btn_sleep, "field 'mainBtnSleep'");
    unbinder.sleepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_iv_topstate_normal, "field 'mainIvTopstateNormal'");
    target.mainIvTopstateNormal = finder.castView(view, R.id.main_iv_topstate_normal, "field 'mainIvTopstateNormal'");
    view = finder.findRequiredView(source, R.id.main_tv_securitystate, "field 'mainTvSecuritystate'");
    target.mainTvSecuritystate = finder.castView(view, R.id.main_tv_securitystate, "field 'mainTvSecuritystate'");
    view = finder.findRequiredView(source, R.id.main_btn_security, "field 'mainBtnSecurity' and method 'onClick'");
    target.mainBtnSecurity = finder.castView(view, R.id.main_btn_security, "field 'mainBtnSecurity'");
    unbinder.securityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_btn_security_cancel, "field 'mainBtnSecurityCancel' and method 'onClick'");
    target.mainBtnSecurityCancel = finder.castView(view, R.id.main_btn_security_cancel, "field 'mainBtnSecurityCancel'");
    unbinder.securityCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_btn_security_new_left, "field 'mainBtnSecurityNewLeft' and method 'onClick'");
    target.mainBtnSecurityNewLeft = finder.castView(view, R.id.main_btn_security_new_left, "field 'mainBtnSecurityNewLeft'");
    unbinder.securityNewLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_btn_security_new_right, "field 'mainBtnSecurityNewRight' and method 'onClick'");
    target.mainBtnSecurityNewRight = finder.castView(view, R.id.main_btn_security_new_right, "field 'mainBtnSecurityNewRight'");
    unbinder.securityNewRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_ll_securitystate_new, "field 'mainLlSecuritystateNew'");
    target.mainLlSecuritystateNew = finder.castView(view, R.id.main_ll_securitystate_new, "field 'mainLlSecuritystateNew'");
    view = finder.findRequiredView(source, R.id.main_btn_security_new_auto, "field 'mainBtnSecurityNewAuto' and method 'onClick'");
    target.mainBtnSecurityNewAuto = finder.castView(view, R.id.main_btn_security_new_auto, "field 'mainBtnSecurityNewAuto'");
    unbinder.securityNewAutoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound only for its click, since the activity has no field for this view. The unbinder's
    // lightView is therefore the only reference that lets unbind clear this listener.
    view = finder.findRequiredView(source, R.id.main_ll_light, "method 'onClick'");
    unbinder.lightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The returned unbinder is the caller's handle for releasing these bindings; if it is dropped,
    // the listeners stay attached for the life of the views.
    return unbinder;
  }

  /**
   * Hook for subclasses: overriding it to return an InnerUnbinder subclass lets extra cleanup run
   * in an overridden unbind(T).
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target plus one reference for each view that received a click listener. There are 15
   * in all, and one of them, lightView, has no matching activity field.
   */
  protected static class InnerUnbinder<T extends MainActivity> implements Unbinder {
    /**
     * Non-null until the first unbind; once it is null, the bindings count as released.
     */
    private T target;

    /**
     * Package-visible so bind in the enclosing class can fill it. Each of these view fields is set
     * once per bind, just before its listener is attached.
     */
    View addContactsView;

    View cancelContactsView;

    View headerBikeListView;

    View headView;

    View messageView;

    View locationView;

    View lightView;

    View btStatusesView;

    View testAllView;

    View sleepView;

    View securityView;

    View securityCancelView;

    View securityNewLeftView;

    View securityNewRightView;

    View securityNewAutoView;

    /**
     * Protected, so it is normally created through createUnbinder rather than directly by outside
     * code.
     */
    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so a subclass cannot skip the once-only check or the clearing of target, though it
     * may still override unbind(T).
     */
    @Override public final void unbind() {
      // Without this guard, a second call would pass null to unbind(T) and fail on the first field
      // access; the guard reports the misuse plainly instead.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Cleared only after the cleanup runs, so unbind(T) still sees the activity, and any later
      // call hits the check above.
      target = null;
    }

    /**
     * For each clickable view, the listener is removed through the saved reference and then the
     * activity field is nulled; display-only views only have their field nulled. Every saved view
     * is non-null here once bind has completed, because findRequiredView throws rather than
     * returning null.
     */
    protected void unbind(T target) {
      target.mainIvWarningLogo = null;
      target.mainTvWarningTitle = null;
      target.mainTvWarningMessage = null;
      target.mainLlWarning = null;
      target.mainLlBg = null;
      target.mainIvCover = null;
      target.mainLlTitle = null;
      target.mainLlSecuritystate = null;
      cancelContactsView.setOnClickListener(null);
      target.mainIvCancelContacts = null;
      addContactsView.setOnClickListener(null);
      target.mainLlAddContacts = null;
      headerBikeListView.setOnClickListener(null);
      target.mainBtnHeaderbikelist = null;
      headView.setOnClickListener(null);
      target.mainIvHead = null;
      messageView.setOnClickListener(null);
      target.mainIvMessage = null;
      locationView.setOnClickListener(null);
      target.mainIvLocation = null;
      target.mainIvBluetooth = null;
      target.mainTvBluetooth = null;
      target.mainIvBattery = null;
      target.mainTvBattery = null;
      target.mainIvLight = null;
      target.mainTvLight = null;
      target.mainLlStatuses = null;
      target.mainIvBt = null;
      target.mainTvBtStatuses = null;
      btStatusesView.setOnClickListener(null);
      target.mainLlBtStatuses = null;
      target.mainTvLasttest = null;
      testAllView.setOnClickListener(null);
      target.mainBtnTestAll = null;
      sleepView.setOnClickListener(null);
      target.mainBtnSleep = null;
      target.mainIvTopstateNormal = null;
      target.mainTvSecuritystate = null;
      securityView.setOnClickListener(null);
      target.mainBtnSecurity = null;
      securityCancelView.setOnClickListener(null);
      target.mainBtnSecurityCancel = null;
      securityNewLeftView.setOnClickListener(null);
      target.mainBtnSecurityNewLeft = null;
      securityNewRightView.setOnClickListener(null);
      target.mainBtnSecurityNewRight = null;
      target.mainLlSecuritystateNew = null;
      securityNewAutoView.setOnClickListener(null);
      target.mainBtnSecurityNewAuto = null;
      // lightView has no activity field, so detaching its listener is the only cleanup it needs.
      lightView.setOnClickListener(null);
    }
  }
}
