package com.ralsaren.smarttaillight.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtil {

    /**
     * Current time as "yyyy-MM-dd HH:mm", shown as a list's last refresh time.
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * The taillight's Bluetooth address (12 upper-case hex digits, no colons) from its device id:
     * the id's last 12 characters, e.g. "STL00001AABBCCDDEE01" -> "AABBCCDDEE01".
     */
    public static String id2Mac(String devid) {
        return devid.substring(Math.max(0, devid.length() - 12)).toUpperCase(Locale.ROOT);
    }
}
