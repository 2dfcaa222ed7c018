/*
 * Checks DeviceCommunicat's BLE framing in both directions. Packets, a UartService subclass,
 * records every packet Dsenddata writes instead of sending it. A fresh DeviceCommunicat is then
 * fed those packets one at a time through Drcvdata, which returns true only once a whole valid
 * frame has arrived and made its command and JSON available.
 */
package com.ralsaren.smarttaillight.common;

import com.ralsaren.smarttaillight.UartService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommunicatTest {

    /** Catches the BLE packets Dsenddata writes. */
    static class Packets extends UartService {
        /**
         * Holds the packets in write order; the receiver has to get them in this order.
         */
        final List<byte[]> sent = new ArrayList<>();

        @Override
        public void writeRXCharacteristic(byte[] value) {
            sent.add(value);
        }
    }

    @Test
    public void frameSplitOverPacketsComesBackWhole() throws Exception {
        JSONObject json = new JSONObject().put("devid", "STL00001AABBCCDDEE01").put("index", 7)
                .put("conid", DeviceCommunicat.GetAllState);
        Packets service = new Packets();
        DeviceCommunicat.Dsenddata(service, json, DeviceCommunicat.cmd_getstate);

        byte[] body = json.toString().getBytes("UTF-8");
        int frameLength = 7 + body.length;
        // A frame is 7 bytes plus the JSON body, cut into packets of at most 20 bytes, so the
        // count is the ceiling of frameLength / 20. For example, a 66-byte body gives 73 bytes and
        // 4 packets.
        assertEquals((frameLength + 19) / 20, service.sent.size());
        byte[] first = service.sent.get(0);
        assertEquals(20, first.length);
        assertEquals((byte) 0xAA, first[0]);
        assertEquals((byte) 0x55, first[1]);
        assertEquals(0x01, first[2]);
        assertEquals(0x07, first[3]);
        // Bytes 4 and 5 hold the body length, high byte first. Masking with 0xFF stops lengths of
        // 128 or more from sign-extending.
        assertEquals(body.length, ((first[4] & 0xFF) << 8) | (first[5] & 0xFF));

        DeviceCommunicat receiver = new DeviceCommunicat();
        // Every packet but the last leaves the frame incomplete.
        for (int i = 0; i < service.sent.size() - 1; i++) {
            assertFalse(receiver.Drcvdata(service.sent.get(i)));
        }
        assertTrue(receiver.Drcvdata(service.sent.get(service.sent.size() - 1)));
        assertEquals(DeviceCommunicat.cmd_getstate, receiver.getCmd());
        assertEquals(json.toString(), receiver.getJson().toString());
    }

    @Test
    public void badChecksumIsDroppedAndNextFrameRead() throws Exception {
        byte[] bad = DeviceCommunicat.encode(DeviceCommunicat.rcv_light, new JSONObject().put("light", 1));
        // Changing the final byte must make the receiver drop this frame and still read the next
        // frame from its start.
        bad[bad.length - 1]++;
        byte[] good = DeviceCommunicat.encode(DeviceCommunicat.rcv_getstate, new JSONObject().put("BAT1", 80));
        DeviceCommunicat receiver = new DeviceCommunicat();
        assertFalse(receiver.Drcvdata(bad));
        assertTrue(receiver.Drcvdata(good));
        assertEquals(DeviceCommunicat.rcv_getstate, receiver.getCmd());
        assertEquals(80, receiver.getJson().getInt("BAT1"));
    }
}
