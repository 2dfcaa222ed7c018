/*
 * Bound service that owns a single BluetoothGatt connection to the taillight and turns its
 * callbacks into app-wide broadcasts. A client calls initialize() and then connect(). Once
 * connected, the callback starts service discovery; after discovery the client calls
 * enableTXNotification, and from then on TX notifications arrive as ACTION_DATA_AVAILABLE carrying
 * the raw bytes. Outgoing packets pass through writeRXCharacteristic into a queue guarded by
 * mWriteQueue's lock, where mWriting marks an operation in flight and each write-completion
 * callback sends the next packet. Disconnecting and close() both empty the queue, so no packet
 * carries over to a later connection.
 */
package com.ralsaren.smarttaillight;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.ralsaren.smarttaillight.common.LogUtils;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 蓝牙串口服务：通过 BluetoothGatt 与尾灯的 Nordic UART 服务通信。
 * RX 特征用于写入，TX 特征用于通知；连接、断开、发现服务、收到数据均以广播通知。
 */
public class UartService extends Service {

    /**
     * Action strings for the broadcasts sent to clients; makeGattUpdateIntentFilter registers all
     * five.
     */
    public final static String ACTION_GATT_CONNECTED = "com.ralsaren.smarttaillight.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.ralsaren.smarttaillight.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.ralsaren.smarttaillight.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.ralsaren.smarttaillight.ACTION_DATA_AVAILABLE";
    /**
     * Extra key that carries the notification bytes in ACTION_DATA_AVAILABLE.
     */
    public final static String EXTRA_DATA = "com.ralsaren.smarttaillight.EXTRA_DATA";
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.ralsaren.smarttaillight.DEVICE_DOES_NOT_SUPPORT_UART";

    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Descriptor on the TX characteristic that enableTXNotification writes to turn on
     * notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address passed to the last connect(), cleared by close(); MainActivity reads it when the
     * connection comes up.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    // 一次只能有一个写操作在进行，其余的包在这里排队，等 onCharacteristicWrite / onDescriptorWrite 后再发
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
    /**
     * True while a descriptor or characteristic write is waiting for its callback; read and
     * written only under mWriteQueue's lock.
     */
    private boolean mWriting = false;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Status is not checked; only the new state picks the branch.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.i("Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Discovery must finish before the UART characteristics can be looked up; its
                // result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.i("Disconnected from GATT server.");
                // Clearing the queue also resets mWriting, since no write callback follows a lost
                // link. Without this, later packets would stay queued behind a write that never
                // completes.
                dropQueue();
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                // On failure no broadcast is sent, so clients never enable notifications for this
                // connection.
                LogUtils.e("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Completing the notification descriptor write releases the packets queued behind it.
            // Status is ignored, so the queue moves on even after a failed write.
            writeNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // One RX packet is finished, whether it succeeded or not: send the next queued packet,
            // or clear mWriting if none is left.
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only TX notifications are forwarded; the extra holds the packet bytes as received.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_DATA, characteristic.getValue());
                sendBroadcast(intent);
            }
        }
    };

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    public class LocalBinder extends Binder {
        /**
         * Serves clients in the same process, which get this service instance and call its methods
         * directly.
         */
        public UartService getService() {
            return UartService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Called once all clients have unbound; it releases the GATT connection so the connection
        // does not outlive them.
        close();
        return super.onUnbind(intent);
    }

    public void initialize() {
        // Must run before connect(), which reads mBluetoothAdapter.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * 连接设备，结果由 onConnectionStateChange 广播
     *
     * @param address 设备地址，如 AA:BB:CC:DD:EE:01
     */
    public void connect(String address) {
        // getRemoteDevice throws IllegalArgumentException on a malformed address, so the address
        // must be checked first. autoConnect false asks for a direct connection.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothDeviceAddress = address;
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        // Keeps mBluetoothGatt. The state change is reported through onConnectionStateChange,
        // which drops the queue and broadcasts the disconnect.
        mBluetoothGatt.disconnect();
    }

    /**
     * 释放连接
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothDeviceAddress = null;
        // A closed GATT object cannot be reused, so the reference is cleared and pending packets
        // are discarded.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        dropQueue();
    }

    public String getBluetoothDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    /**
     * 打开 TX 通知（设备发来的数据）
     */
    public void enableTXNotification() {
        // Needs an open connection whose services have been discovered. A device without the UART
        // service or its TX characteristic gets DEVICE_DOES_NOT_SUPPORT_UART.
        BluetoothGattService rxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (rxService == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic txChar = rxService.getCharacteristic(TX_CHAR_UUID);
        if (txChar == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // Turns on local delivery only; the peripheral starts notifying after the CCCD write
        // below.
        mBluetoothGatt.setCharacteristicNotification(txChar, true);
        BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // 描述符写完之前，RX 的包先排队（onDescriptorWrite 里再发）
        synchronized (mWriteQueue) {
            // Marks the descriptor write as the operation in flight. Packets sent meanwhile then
            // queue instead of colliding with it, such as MainActivity's state and version
            // requests sent right after discovery.
            mWriting = true;
        }
        // A rejected write produces no onDescriptorWrite, so the queue is started here directly;
        // this also clears mWriting when nothing is waiting.
        if (!mBluetoothGatt.writeDescriptor(descriptor)) {
            writeNext();
        }
    }

    /**
     * 向 RX 特征写入一个包（不超过 20 字节）；上一个写操作未完成时排队
     */
    public void writeRXCharacteristic(byte[] value) {
        synchronized (mWriteQueue) {
            // The packet is always queued first. When nothing is in flight, writeNext takes it
            // straight back off, outside the lock.
            mWriteQueue.add(value);
            if (mWriting) {
                return;
            }
        }
        writeNext();
    }

    private void writeNext() {
        byte[] value;
        synchronized (mWriteQueue) {
            // mWriting becomes true exactly when a packet was taken, so an empty queue ends the
            // busy state.
            value = mWriteQueue.poll();
            mWriting = value != null;
        }
        if (value == null) {
            return;
        }
        // Without a connection the whole queue is discarded and mWriting is reset.
        if (mBluetoothGatt == null) {
            LogUtils.e("not connected");
            dropQueue();
            return;
        }
        BluetoothGattService rxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        // Looked up for each packet, because the service object belongs to the current connection.
        BluetoothGattCharacteristic rxChar = rxService == null ? null : rxService.getCharacteristic(RX_CHAR_UUID);
        if (rxChar == null) {
            dropQueue();
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        rxChar.setValue(value);
        if (!mBluetoothGatt.writeCharacteristic(rxChar)) {
            // 写入被拒绝时不会有回调；本帧余下的包已无用
            LogUtils.e("write RX failed");
            dropQueue();
        }
    }

    private void dropQueue() {
        synchronized (mWriteQueue) {
            mWriteQueue.clear();
            mWriting = false;
        }
    }

    /**
     * Clients register their receivers with this filter; MainActivity adds its own action to it.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(DEVICE_DOES_NOT_SUPPORT_UART);
        return intentFilter;
    }
}
