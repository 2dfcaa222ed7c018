package com.ralsaren.smarttaillight.common;

public class BatteryTool {

    /**
     * Battery level text such as "80%". The taillight reports BAT1 (inside) and BAT2 (outside
     * battery) as a percentage already, so no voltage conversion is made.
     */
    public static String getPer(int per) {
        return per + "%";
    }
}
