/*
 * Pairs a BluetoothDevice with its shown name, signal strength and bond flag. Two wrappers count
 * as equal when their device addresses match. AddressComparator's equals compares a bare address
 * with a wrapper, so a list lookup such as indexOf can find a device by address alone.
 */
package com.ralsaren.smarttaillight.nrftoolbox.scanner;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
	public final BluetoothDevice device;
	public String name;
	public int rssi;
	public boolean isBonded;

	public ExtendedBluetoothDevice(BluetoothDevice device, String name, int rssi, boolean isBonded) {
		this.device = device;
		this.name = name;
		this.rssi = rssi;
		this.isBonded = isBonded;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ExtendedBluetoothDevice) {
			ExtendedBluetoothDevice that = (ExtendedBluetoothDevice) o;
			return this.device.getAddress().equals(that.device.getAddress());
		}
		// For objects that are not ExtendedBluetoothDevice, this falls back to identity
		// comparison.
		return super.equals(o);
	}

	public static class AddressComparator {
		/**
		 * Must be set before equals is called, or the address comparison throws a
		 * NullPointerException.
		 */
		public String address;

		@Override
		public boolean equals(Object o) {
			if (o instanceof ExtendedBluetoothDevice) {
				ExtendedBluetoothDevice that = (ExtendedBluetoothDevice) o;
				return this.address.equals(that.device.getAddress());
			}
			return super.equals(o);
		}
	}
}
