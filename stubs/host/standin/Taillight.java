// Stand-in for the smart taillight, the app's Bluetooth LE device, played through Robolectric's
// Bluetooth shadows inside the test JVM (no radio here). It advertises its address to running LE scans
// (BluetoothAdapter.startLeScan callbacks and BluetoothLeScanner scan callbacks), accepts GATT
// connections to its address with the Nordic UART service (RX 6e400002 write, TX 6e400003 notify),
// reads every frame the app writes to RX (DeviceCommunicat's format: 0xAA 0x55, cmd, len, UTF-8 JSON,
// checksum) and answers with a frame in the same format, cut into 20-byte TX notifications, from its
// own state. Bytes that are not a frame are echoed back as they are (the UART test screen).
//
// Commands: 0x0107 getstate -> 0x0108 {IC,BAT1,BAT2,CELL,QD,WD,GSM,GPS,SE,theft}
//           0x0101 settheft (conid = mode 0 off / 1 manual / 2 auto) -> 0x0102 {theft}
//           0x0103 sleep -> 0x0104 {sleep:1}, lights off
//           0x0105 light (conid 0 off / 1 on) -> 0x0106 {light}
//           0x0109 getversion -> 0x010A {ver}
// Every answer echoes devid, index and conid, with result 1. Answers go out on the main looper.
//
// Use (inside a Robolectric test, Bluetooth adapter enabled):
//   Taillight t = new Taillight("AA:BB:CC:DD:EE:01"); t.start();   // advertises every 100 ms
//   ... shadowOf(Looper.getMainLooper()).idleFor(...) ...; t.getTheft(), t.isSleeping(), t.getCommands()
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Taillight {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISE_MS = 100;
    private static final int RSSI = -60;

    private final String address;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean advertising;

    // the device's state
    private int ic = 1, bat1 = 80, bat2 = 60, cell = 1, qd = 1, wd = 1, gsm = 2, gps = 2, se = 1;
    private int theft = 0;
    private boolean sleeping;
    private String version = "1.0.0";
    private final List<Integer> commands = new ArrayList<>();

    // the link
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic txChar;
    private boolean notifying;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();

    public Taillight(String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName("Taillight");
        shadowDevice.setGattConnectionInterceptor(this::accept);
    }

    /** Starts advertising (every 100 ms of main-looper time) until stop(). */
    public void start() {
        if (!advertising) {
            advertising = true;
            handler.post(advertiser);
        }
    }

    public void stop() {
        advertising = false;
        handler.removeCallbacks(advertiser);
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            handler.postDelayed(this, ADVERTISE_MS);
        }
    };

    /** One advertisement to every LE scan running now. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] name = "Taillight".getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[5 + name.length];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;              // flags
        record[3] = (byte) (name.length + 1); record[4] = 0x09;         // complete local name
        System.arraycopy(name, 0, record, 5, name.length);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(
                ((ShadowBluetoothAdapter) Shadow.extract(adapter)).getLeScanCallbacks())) {
            cb.onLeScan(device, RSSI, record);
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
            ScanResult result = new ScanResult(device, null, RSSI, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback cb : new ArrayList<>(shadowScanner.getScanCallbacks())) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    // connectGatt to this address: offer the UART service and connect (after connectGatt has returned)
    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);

        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(tx);
        gatt = newGatt;
        txChar = tx;
        notifying = false;
        in.reset();
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link(appCallback));
        handler.post(() -> shadowGatt.notifyConnection(address));
    }

    // sits between the shadow and the app's callback to see what the app writes
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // read before the app's callback: it writes the next packet from inside this call
            if (RX.equals(c.getUuid())) {
                receive(c.getValue());
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void receive(byte[] packet) {
        if (in.size() == 0 && !(packet.length >= 2 && (packet[0] & 0xFF) == 0xAA && (packet[1] & 0xFF) == 0x55)) {
            send(packet);   // not a frame: echo
            return;
        }
        in.write(packet, 0, packet.length);
        byte[] buf = in.toByteArray();
        if (buf.length < 6) {
            return;
        }
        int len = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);
        if (buf.length < 7 + len) {
            return;
        }
        in.reset();
        if (sum(buf, 6 + len) != buf[6 + len]) {
            return;
        }
        try {
            answer(((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF),
                    new JSONObject(new String(buf, 6, len, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void answer(int cmd, JSONObject req) throws JSONException {
        commands.add(cmd);
        int conid = req.optInt("conid");
        JSONObject rep = new JSONObject();
        rep.put("devid", req.opt("devid"));
        rep.put("index", req.opt("index"));
        rep.put("conid", req.opt("conid"));
        rep.put("result", 1);
        switch (cmd) {
            case 0x0101:
                theft = conid;
                rep.put("theft", theft);
                break;
            case 0x0103:
                sleeping = true;
                qd = 0;
                wd = 0;
                rep.put("sleep", 1);
                break;
            case 0x0105:
                sleeping = false;
                qd = conid;
                wd = conid;
                rep.put("light", conid);
                break;
            case 0x0107:
                rep.put("IC", ic).put("BAT1", bat1).put("BAT2", bat2).put("CELL", cell).put("QD", qd)
                        .put("WD", wd).put("GSM", gsm).put("GPS", gps).put("SE", se).put("theft", theft);
                break;
            case 0x0109:
                rep.put("ver", version);
                break;
            default:
                return;
        }
        send(frame(cmd + 1, rep));
    }

    static byte[] frame(int cmd, JSONObject json) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[7 + body.length];
        f[0] = (byte) 0xAA;
        f[1] = (byte) 0x55;
        f[2] = (byte) (cmd >> 8);
        f[3] = (byte) cmd;
        f[4] = (byte) (body.length >> 8);
        f[5] = (byte) body.length;
        System.arraycopy(body, 0, f, 6, body.length);
        f[f.length - 1] = sum(f, f.length - 1);
        return f;
    }

    private static byte sum(byte[] f, int end) {
        int s = 0;
        for (int i = 2; i < end; i++) {
            s += f[i] & 0xFF;
        }
        return (byte) s;
    }

    // TX notifications of at most 20 bytes, in order, on the main looper
    private void send(byte[] data) {
        final BluetoothGatt g = gatt;
        final BluetoothGattCallback cb = appCallback;
        for (int i = 0; i < data.length; i += 20) {
            final byte[] packet = Arrays.copyOfRange(data, i, Math.min(data.length, i + 20));
            handler.post(() -> {
                if (notifying && g == gatt) {
                    txChar.setValue(packet);
                    cb.onCharacteristicChanged(g, txChar, packet);
                }
            });
        }
    }

    /** The device drops the link (out of range, switched off). */
    public void disconnect() {
        if (gatt != null) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
        }
    }

    public BluetoothDevice getDevice() { return device; }
    public boolean isConnected() {
        return gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }
    public boolean isNotifying() { return notifying; }
    /** Command ids received, in order (0x0107 getstate ...). */
    public List<Integer> getCommands() { return commands; }
    public int getTheft() { return theft; }
    public boolean isSleeping() { return sleeping; }
    public int getRearLight() { return wd; }
    public void setVersion(String version) { this.version = version; }
    public void setBatteries(int bat1, int bat2) { this.bat1 = bat1; this.bat2 = bat2; }
}
