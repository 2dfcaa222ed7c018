package com.ralsaren.smarttaillight.common;

import android.content.Context;
import android.content.Intent;

import com.ralsaren.smarttaillight.UartService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 与尾灯的串口通信协议（经 UartService 的 RX 写入、TX 通知收取）。
 *
 * 帧格式（两个方向相同）：
 * <pre>
 *   0xAA 0x55 | cmd (2 字节, 高位在前) | len (2 字节, 高位在前) | body (len 字节, UTF-8 JSON) | sum (1 字节)
 * </pre>
 * sum = cmd、len、body 各字节之和的低 8 位。
 * 一帧按 20 字节切成若干 BLE 包依次写出；接收方把包拼起来，凑满一帧再解析。
 *
 * 命令（应答 = 命令 + 1）。App 发出的 JSON 都带 devid、index（流水号）、conid：
 * <pre>
 *   cmd_settheft   0x0101 / rcv_settheft   0x0102  conid = 防盗模式 0 关闭, 1 手动开启, 2 自动   应答: theft
 *   cmd_sleep      0x0103 / rcv_sleep      0x0104  conid = 1                                   应答: sleep
 *   cmd_light      0x0105 / rcv_light      0x0106  conid = 0 关灯, 1 开灯                       应答: light
 *   cmd_getstate   0x0107 / rcv_getstate   0x0108  conid = GetAllState                         应答: IC BAT1 BAT2 CELL QD WD GSM GPS SE theft
 *   cmd_getversion 0x0109 / rcv_getversion 0x010A  conid = 1                                   应答: ver (固件版本, 如 "1.0.0")
 * </pre>
 * 应答的 JSON 带回 devid、index、conid，并有 result（1 = 已执行）。
 */
public class DeviceCommunicat {

    public static final int cmd_settheft = 0x0101;
    public static final int cmd_sleep = 0x0103;
    public static final int cmd_light = 0x0105;
    public static final int rcv_light = 0x0106;
    public static final int cmd_getstate = 0x0107;
    public static final int rcv_getstate = 0x0108;
    public static final int cmd_getversion = 0x0109;
    public static final int rcv_getversion = 0x010A;

    public static final byte GetAllState = 0x02;
    public static final int LIGHT_OFF = 0;
    public static final int LIGHT_ON = 1;

    /** 全面检测结果的广播，AllStateActivity 接收 */
    private static final String ALL_STATE_UI = "com.ralsaren.allstate";

    private static final int PACKET_SIZE = 20;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    // 接收缓冲：尚未凑成整帧的字节
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    private int mCmd;
    private JSONObject mJson;

    /**
     * 把命令编成帧，按 20 字节一包写给设备
     */
    public static void Dsenddata(UartService service, JSONObject json, int cmd) {
        byte[] frame = encode(cmd, json);
        for (int i = 0; i < frame.length; i += PACKET_SIZE) {
            service.writeRXCharacteristic(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PACKET_SIZE)));
        }
    }

    public static byte[] encode(int cmd, JSONObject json) {
        byte[] body = json.toString().getBytes(UTF8);
        byte[] frame = new byte[7 + body.length];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        frame[2] = (byte) (cmd >> 8);
        frame[3] = (byte) cmd;
        frame[4] = (byte) (body.length >> 8);
        frame[5] = (byte) body.length;
        System.arraycopy(body, 0, frame, 6, body.length);
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }

    // frame[2] .. frame[end-1] 之和
    private static byte checksum(byte[] frame, int end) {
        int sum = 0;
        for (int i = 2; i < end; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * 收下一个 BLE 包。凑满一帧时返回 true，此时 getCmd()/getJson() 是这一帧的内容；
     * 校验不对的帧丢弃。
     */
    public boolean Drcvdata(byte[] packet) {
        mBuffer.write(packet, 0, packet.length);
        byte[] buf = mBuffer.toByteArray();
        int start = 0;
        while (true) {
            // 找帧头
            while (start + 1 < buf.length && !((buf[start] & 0xFF) == 0xAA && (buf[start + 1] & 0xFF) == 0x55)) {
                start++;
            }
            if (buf.length - start < 6) {
                keep(buf, start);
                return false;
            }
            int len = ((buf[start + 4] & 0xFF) << 8) | (buf[start + 5] & 0xFF);
            int end = start + 7 + len;
            if (buf.length < end) {
                keep(buf, start);
                return false;
            }
            byte[] frame = Arrays.copyOfRange(buf, start, end);
            if (checksum(frame, frame.length - 1) == frame[frame.length - 1]) {
                try {
                    mJson = new JSONObject(new String(frame, 6, len, UTF8));
                    mCmd = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
                    keep(buf, end);
                    return true;
                } catch (JSONException e) {
                    LogUtils.e("bad frame: " + e.getMessage());
                }
            }
            // 坏帧：跳过这个帧头继续找
            start += 2;
        }
    }

    private void keep(byte[] buf, int from) {
        mBuffer.reset();
        mBuffer.write(buf, from, buf.length - from);
    }

    public int getCmd() {
        return mCmd;
    }

    public JSONObject getJson() {
        return mJson;
    }

    /**
     * 把 rcv_getstate 的 JSON 作为 com.ralsaren.allstate 广播出去
     */
    public static void sendAllState(Context context, JSONObject json) {
        Intent intent = new Intent(ALL_STATE_UI);
        String[] keys = {"IC", "BAT1", "BAT2", "CELL", "QD", "WD", "GSM", "GPS", "SE"};
        for (String key : keys) {
            intent.putExtra(key, json.optInt(key));
        }
        context.sendBroadcast(intent);
    }
}
