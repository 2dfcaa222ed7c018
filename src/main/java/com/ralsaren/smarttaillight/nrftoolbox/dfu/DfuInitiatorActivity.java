/*
 * Starts a firmware upload to a device the user picks. It shows a scanner dialog, waits for the
 * user to choose a device, copies the file and option extras from its own intent into an intent
 * for DfuService, starts that service, and closes. The device address comes from the selection.
 * The name comes from the caller's extra when present, otherwise from the scan. Cancelling the
 * dialog closes the activity without starting anything.
 */
package com.ralsaren.smarttaillight.nrftoolbox.dfu;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.ralsaren.smarttaillight.nrftoolbox.scanner.ScannerFragment;

public class DfuInitiatorActivity extends Activity implements ScannerFragment.OnDeviceSelectedListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a file path there is nothing to upload
		if (!getIntent().hasExtra(DfuService.EXTRA_FILE_PATH)) {
            finish();
            return;
        }
   
        // On recreation the fragment manager restores the existing dialog, so adding a new one
        // here would stack two scanners.
        if (savedInstanceState == null) {
        	// Create and show the ScannerFragment
    		final ScannerFragment dialog = ScannerFragment.getInstance(this, null, false);
    		dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onDeviceSelected(final BluetoothDevice device, final String name) {
		final Intent currentIntent = getIntent();
		final String deviceName = currentIntent.getStringExtra(DfuService.EXTRA_DEVICE_NAME);	// the name set or null

		// obtain file path from the intent
		String path = currentIntent.getStringExtra(DfuService.EXTRA_FILE_PATH);
		String initFilePath = currentIntent.getStringExtra(DfuService.EXTRA_INIT_FILE_PATH);

		// create the service intent
		final String address = device.getAddress();
		// A name passed by the caller wins over the one the scan reported.
		final String dfuDeviceName = deviceName != null ? deviceName : name;
		// Falls back to TYPE_AUTO when the caller gave no file type, and keepBond falls back to
		// false.
		int fileType = currentIntent.getIntExtra(DfuService.EXTRA_FILE_TYPE, DfuService.TYPE_AUTO);
		boolean keepBond = currentIntent.getBooleanExtra(DfuService.EXTRA_KEEP_BOND, false);
		final Intent service = new Intent(this, DfuService.class);
		service.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, address);
		service.putExtra(DfuService.EXTRA_DEVICE_NAME, dfuDeviceName);
		service.putExtra(DfuService.EXTRA_FILE_TYPE, fileType);
		service.putExtra(DfuService.EXTRA_FILE_PATH, path);
		// Forwarded only when the caller set it, so the service never receives an empty init-file
		// extra.
		if (currentIntent.hasExtra(DfuService.EXTRA_INIT_FILE_PATH)) service.putExtra(DfuService.EXTRA_INIT_FILE_PATH, initFilePath);
		service.putExtra(DfuService.EXTRA_KEEP_BOND, keepBond);

		// and start the DFU service to start the upload process
		startService(service);
		// The activity closes at once; the upload continues inside the started service.
		finish();
    }

	@Override
	public void onDialogCanceled() {
		finish();
	}
}
