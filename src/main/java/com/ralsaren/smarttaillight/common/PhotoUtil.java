/*
 * Names photos by the current second plus a random number, so two shots taken in the same second
 * rarely clash.
 */
package com.ralsaren.smarttaillight.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class PhotoUtil {

    /**
     * A new photo file name, e.g. "IMG_20240131_142501_0427.jpg".
     */
    public static String getRandomFileName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
        // %04d pads the number, e.g. 427 becomes 0427.
        return String.format(Locale.ROOT, "IMG_%s_%04d.jpg", time, new Random().nextInt(10000));
    }
}
