package com.ralsaren.smarttaillight.nrftoolbox.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Only supplies the activity opened from the notification; the upload itself is handled by
 * DfuBaseService.
 */
public class DfuService extends DfuBaseService {
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		// Activity opened when the user taps the DFU notification
		return NotificationActivity.class;
	}
}
