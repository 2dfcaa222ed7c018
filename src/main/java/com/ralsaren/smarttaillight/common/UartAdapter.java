/*
 * Feeds a ListView with one row per Bluetooth device in the list it was given; it reads that same
 * list, so changes to the list show once the adapter is notified.
 */
package com.ralsaren.smarttaillight.common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsaren.smarttaillight.R;

import java.util.List;

/**
 * Rows of the BLE devices found by DeviceListPop: name and address.
 */
public class UartAdapter extends BaseAdapter {
    private Context mContext;
    private List<BluetoothDevice> devices;

    public UartAdapter(Context context, List<BluetoothDevice> devices) {
        this.mContext = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a device when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; both texts are set every
            // time, so a reused row never keeps another device's values.
            convertView = View.inflate(mContext, R.layout.item_device, null);
        }
        BluetoothDevice device = devices.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.item_device_tv_name);
        TextView tvAddress = (TextView) convertView.findViewById(R.id.item_device_tv_address);
        String name = device.getName();
        // A null or empty name shows the unknown-device label instead.
        tvName.setText(TextUtils.isEmpty(name) ? mContext.getString(R.string.item_device_unknown) : name);
        tvAddress.setText(device.getAddress());
        return convertView;
    }
}
