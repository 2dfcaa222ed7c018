/*
 * Dialog listing BLE devices: creating the dialog starts a scan, and the scan stops after
 * SCAN_PERIOD or when the view is destroyed. Scan callbacks are posted onto a main-thread Handler,
 * so mDevices and its adapter change on one thread only, one row per address. The host activity
 * must implement OnDeviceSelectedListener, because onAttach casts to it. A tapped row goes to
 * onDeviceSelected and the Cancel button to onDialogCanceled.
 */
package com.ralsaren.smarttaillight.nrftoolbox.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 扫描蓝牙设备的对话框，每个设备只列一次，选中后交给宿主Activity（OnDeviceSelectedListener）
 */
public class ScannerFragment extends DialogFragment {

    /**
     * Scan length in milliseconds: 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    private OnDeviceSelectedListener mListener;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created with the fragment, on the main thread; it runs both the scan timeout and the posted
     * scan results.
     */
    private final Handler mHandler = new Handler();
    /**
     * Backs the adapter directly, so a row index in the dialog is also an index into this list.
     */
    private final ArrayList<ExtendedBluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<ExtendedBluetoothDevice> mAdapter;

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device, String name);

        void onDialogCanceled();
    }

    /**
     * DfuInitiatorActivity 只传 (null, false)：列出扫到的全部设备，不按服务或可发现标志筛选
     */
    public static ScannerFragment getInstance(Context context, UUID uuid, boolean discoverableRequired) {
        return new ScannerFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here with ClassCastException.
        mListener = (OnDeviceSelectedListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The two-line layout is given text1 as its text view, but getView overwrites both lines:
        // the name, or a fallback if null, then address, RSSI in dBm and a bonded marker.
        mAdapter = new ArrayAdapter<ExtendedBluetoothDevice>(getActivity(),
                android.R.layout.simple_list_item_2, android.R.id.text1, mDevices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ExtendedBluetoothDevice device = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        device.name != null ? device.name : getString(R.string.scanner_unknown));
                ((TextView) view.findViewById(android.R.id.text2)).setText(device.device.getAddress()
                        + "  " + device.rssi + "dBm" + (device.isBonded ? "  " + getString(R.string.scanner_bonded) : ""));
                return view;
            }
        };
        // The scan starts every time the dialog is built, including when it is built again after
        // recreation.
        startScan();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scanner_title)
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击后对话框自行关闭
                        ExtendedBluetoothDevice device = mDevices.get(which);
                        // Index which is valid for mDevices because the adapter wraps that same
                        // list.
                        mListener.onDeviceSelected(device.device, device.name);
                    }
                })
                .setNegativeButton(R.string.scanner_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() makes the DialogFragment receive
                        // onCancel, so the listener hears about it.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.onDialogCanceled();
    }

    @Override
    public void onDestroyView() {
        // Stops the radio scan before the view goes, so no late results reach a dead adapter.
        stopScan();
        super.onDestroyView();
    }

    private void startScan() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        // After 10 seconds the scan just stops; the list keeps what was found, and nothing
        // restarts the scan.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, SCAN_PERIOD);
    }

    private void stopScan() {
        // Passing null clears every pending post, both the timeout and any results not yet added.
        mHandler.removeCallbacksAndMessages(null);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // onLeScan can arrive off the main thread; posting moves the list change onto the
            // handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addOrUpdate(device, rssi);
                }
            });
        }
    };

    /**
     * 已列出的设备只更新其行，新设备加在末尾
     */
    private void addOrUpdate(BluetoothDevice device, int rssi) {
        // indexOf calls the comparator's equals against each listed device, so finding a row
        // depends on that equals, which is given the address here.
        ExtendedBluetoothDevice.AddressComparator comparator = new ExtendedBluetoothDevice.AddressComparator();
        comparator.address = device.getAddress();
        int index = mDevices.indexOf(comparator);
        boolean isBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        // A device seen again keeps its position and updates in place; a device first at -70 dBm
        // and then at -60 shows -60 in the same row.
        if (index >= 0) {
            ExtendedBluetoothDevice listed = mDevices.get(index);
            listed.name = device.getName();
            listed.rssi = rssi;
            listed.isBonded = isBonded;
        } else {
            mDevices.add(new ExtendedBluetoothDevice(device, device.getName(), rssi, isBonded));
        }
        // Every scan result redraws the list, even when nothing visible changed.
        mAdapter.notifyDataSetChanged();
    }
}
