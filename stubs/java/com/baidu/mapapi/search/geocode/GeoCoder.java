// Stand-in for the map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder), not served here.
// reverseGeoCode hands on to android.location.Geocoder (with the context given to SDKInitializer.initialize)
// on a background thread and answers the listener on the main thread: the first address line with
// NO_ERROR, or RESULT_NOT_FOUND when no address (or an I/O error) comes back. Coordinates are passed
// through unconverted. One android Geocoder serves the application (getAndroidGeocoder, for tests:
// shadowOf(GeoCoder.getAndroidGeocoder()).setFromLocation(addresses) under Robolectric).
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

    private static Geocoder androidGeocoder;
    private static Context androidGeocoderContext;

    private OnGetGeoCoderResultListener listener;

    /** The platform geocoder the stand-in asks, made for the context given to SDKInitializer.initialize. */
    public static Geocoder getAndroidGeocoder() {
        Context context = SDKInitializer.getContext();
        if (androidGeocoder == null || androidGeocoderContext != context) {
            androidGeocoder = new Geocoder(context);
            androidGeocoderContext = context;
        }
        return androidGeocoder;
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the listener; an answer still on its way is dropped. */
    public void destroy() {
        listener = null;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng at = option.location;
        final Geocoder geocoder = getAndroidGeocoder();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                try {
                    List<Address> found = geocoder.getFromLocation(at.latitude, at.longitude, 1);
                    if (found != null && !found.isEmpty()) {
                        address = found.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final ReverseGeoCodeResult result = address != null
                        ? new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address)
                        : new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
    }
}
