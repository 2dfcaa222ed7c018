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
import android.os.ParcelUuid;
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

    private static final String PARAM_UUID = "param_uuid";
    private static final String DISCOVERABLE_REQUIRED = "discoverable_required";
    private static final long SCAN_PERIOD = 10000;

    private OnDeviceSelectedListener mListener;
    private BluetoothAdapter mBluetoothAdapter;
    private final Handler mHandler = new Handler();
    private final ArrayList<ExtendedBluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<ExtendedBluetoothDevice> mAdapter;
    private boolean mDiscoverableRequired;

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device, String name);

        void onDialogCanceled();
    }

    /**
     * @param uuid                 只列出广播该服务的设备，null为全部
     * @param discoverableRequired 只列出广播可发现标志的设备
     */
    public static ScannerFragment getInstance(Context context, UUID uuid, boolean discoverableRequired) {
        ScannerFragment fragment = new ScannerFragment();
        Bundle args = new Bundle();
        if (uuid != null) {
            args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
        }
        args.putBoolean(DISCOVERABLE_REQUIRED, discoverableRequired);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnDeviceSelectedListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDiscoverableRequired = getArguments().getBoolean(DISCOVERABLE_REQUIRED);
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
        startScan();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scanner_title)
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击后对话框自行关闭
                        ExtendedBluetoothDevice device = mDevices.get(which);
                        mListener.onDeviceSelected(device.device, device.name);
                    }
                })
                .setNegativeButton(R.string.scanner_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
        stopScan();
        super.onDestroyView();
    }

    private void startScan() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ParcelUuid uuid = getArguments().getParcelable(PARAM_UUID);
        if (uuid != null) {
            mBluetoothAdapter.startLeScan(new UUID[]{uuid.getUuid()}, mLeScanCallback);
        } else {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, SCAN_PERIOD);
    }

    private void stopScan() {
        mHandler.removeCallbacksAndMessages(null);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (mDiscoverableRequired && !isDiscoverable(scanRecord)) {
                return;
            }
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
        ExtendedBluetoothDevice.AddressComparator comparator = new ExtendedBluetoothDevice.AddressComparator();
        comparator.address = device.getAddress();
        int index = mDevices.indexOf(comparator);
        boolean isBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        if (index >= 0) {
            ExtendedBluetoothDevice listed = mDevices.get(index);
            listed.name = device.getName();
            listed.rssi = rssi;
            listed.isBonded = isBonded;
        } else {
            mDevices.add(new ExtendedBluetoothDevice(device, device.getName(), rssi, isBonded));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 广播数据的 Flags（AD类型0x01）中有一般或有限可发现标志
     */
    private static boolean isDiscoverable(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length - 2 && scanRecord[i] > 0) {
            if (scanRecord[i + 1] == 0x01) {
                return (scanRecord[i + 2] & 0x03) != 0;
            }
            i += scanRecord[i] + 1;
        }
        return false;
    }
}
