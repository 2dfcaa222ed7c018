package com.ralsaren.smarttaillight.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralsaren.smarttaillight.model.BikesDevicesReturnParams;
import com.ralsaren.smarttaillight.model.UsersReturnParams;

import java.util.ArrayList;

/**
 * The app's settings and cached login data, all in one SharedPreferences file. The user and the
 * bike list are kept as Gson JSON.
 */
public class PrefUtils {
    private static final String PREF_NAME = "config";
    private static final String KEY_USER = "user";
    private static final String KEY_BIKES = "bikes";

    private static SharedPreferences getPref(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getPref(ctx).getBoolean(key, defValue);
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        getPref(ctx).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context ctx, String key, String defValue) {
        return getPref(ctx).getString(key, defValue);
    }

    public static void setString(Context ctx, String key, String value) {
        getPref(ctx).edit().putString(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return getPref(ctx).getInt(key, defValue);
    }

    public static void setInt(Context ctx, String key, int value) {
        getPref(ctx).edit().putInt(key, value).apply();
    }

    public static long getLong(Context ctx, String key, long defValue) {
        return getPref(ctx).getLong(key, defValue);
    }

    public static void setLong(Context ctx, String key, long value) {
        getPref(ctx).edit().putLong(key, value).apply();
    }

    /**
     * The logged-in user, or null before the first login.
     */
    public static UsersReturnParams.UserBean getUser(Context ctx) {
        return new Gson().fromJson(getString(ctx, KEY_USER, ""), UsersReturnParams.UserBean.class);
    }

    public static void saveUser(Context ctx, UsersReturnParams.UserBean user) {
        setString(ctx, KEY_USER, new Gson().toJson(user));
    }

    /**
     * The cached bike list; its result is an empty list when nothing (or no list) was cached, so
     * callers can always iterate it and add to it.
     */
    public static BikesDevicesReturnParams getBikeArray(Context ctx) {
        BikesDevicesReturnParams bikes = new Gson().fromJson(getString(ctx, KEY_BIKES, ""), BikesDevicesReturnParams.class);
        if (bikes == null) {
            bikes = new BikesDevicesReturnParams();
        }
        if (bikes.getResult() == null) {
            bikes.setResult(new ArrayList<BikesDevicesReturnParams.ResultBean>());
        }
        return bikes;
    }

    public static void saveBikeArray(Context ctx, BikesDevicesReturnParams bikes) {
        setString(ctx, KEY_BIKES, new Gson().toJson(bikes));
    }
}
