/*
 * Shows a bike's reported GPS positions on a Baidu map next to the phone's own location. onCreate
 * builds the UI, starts a LocationClient that reports about once a second, and posts a
 * token-authenticated request for the bike's GPS list. On success, initOverlay drops one marker
 * per parsable point, titled with its report time. Tapping a marker reverse-geocodes its position
 * once, appends the address to the title after a newline, and shows it in an info window; later
 * taps reuse that cached title. The location listener keeps myLatLng current for the relocate
 * button and centers the map only on the first fix.
 */
package com.ralsaren.smarttaillight.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralsaren.smarttaillight.R;
import com.ralsaren.smarttaillight.common.AppManager;
import com.ralsaren.smarttaillight.common.HttpTool;
import com.ralsaren.smarttaillight.common.PrefUtils;
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.GpsReturnParams;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * Acts as its own GeoCoder listener, so reverse-geocode results for the tapped marker arrive in
 * onGetReverseGeoCodeResult.
 */
public class MapActivity extends AppCompatActivity implements OnGetGeoCoderResultListener {

    public MyLocationListenner myListener = new MyLocationListenner();
    GeoCoder mSearch = null;
    LocationClient mLocClient;
    /**
     * One icon shared by every bike marker; recycled in onDestroy.
     */
    BitmapDescriptor bikeMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.point_bike);
    BaiduMap mBaiduMap;
    /**
     * Cleared by the first location callback, so the camera jumps to the user once; later fixes
     * only move the location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    @BindView(R.id.map_iv_back)
    ImageView mapIvBack;
    @BindView(R.id.map_bmapView)
    MapView mapBmapView;
    @BindView(R.id.map_btn_locate_again)
    Button mapBtnLocateAgain;
    private TextView textView;
    /**
     * Null until the first fix arrives; the relocate button does nothing until then.
     */
    private LatLng myLatLng;
    private HttpTool httpTool;
    private GpsReturnParams gpsReturnParams;
    private Gson gson;
    /**
     * Holds the params of the latest request; the HttpTool callbacks compare against it with == so
     * a response acts only if its request is still the latest.
     */
    private RequestParams mapParams;
    /**
     * The marker tapped last. The reverse-geocode callback appends the address to this marker's
     * title and anchors the window on it.
     */
    private Marker mMarker;
    private InfoWindow mInfoWindow;
    private LatLng[] gpsLatLngs;
    private Marker[] mMarkers;
    private MarkerOptions[] markerOptions;
    private List<GpsReturnParams.ResultBean> gpses;
    private KProgressHUD kProgressHUD;
    private GpsReturnParams.ResultBean curResultBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initUI binds mapBmapView, initMap reads it to get mBaiduMap, and the
        // marker listener below needs mBaiduMap.
        initUI();
        initMap();

        getGPS();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng ptCenter = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                // A newline in the title means an earlier lookup already appended the address, so
                // the cached text is shown without a new query. A plain time title triggers a
                // lookup whose result is handled in onGetReverseGeoCodeResult.
                if (marker.getTitle().contains("\n")) {
                    popText(marker, marker.getTitle());
                } else {
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                }
                mMarker = marker;
                // Returning true marks the tap as handled.
                return true;
            }
        });

        // Zoom 18 is set before any fix; the first fix later animates to the same zoom, centered
        // on the user.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));

    }

    private void popText(Marker marker, String strTitle) {
        textView = new TextView(getApplicationContext());
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.map_position_msg));
        textView.setText(strTitle);
        // Tapping the bubble closes it.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
            }
        });

        LatLng llMarker = marker.getPosition();
        // The -40 is the window's vertical offset from the marker position.
        mInfoWindow = new InfoWindow(textView, llMarker, -40);
        mBaiduMap.showInfoWindow(mInfoWindow);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(llMarker));
    }

    private void initUI() {
        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        gson = new Gson();
        kProgressHUD = new KProgressHUD(this);
    }

    private void initMap() {


        // 地图初始化
        mBaiduMap = mapBmapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Requests fixes as bd09ll latitude and longitude, which the listener passes straight to
        // the map.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 1000 ms makes the client report repeatedly, so onReceiveLocation runs
        // about once a second until stop is called in onDestroy.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        //初始化逆地址解析
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    private void getGPS() {
        // Relies on MainActivity.instance having been set before this activity starts.
        MainActivity.instance.ChangeNormalUI();
        long exptime = PrefUtils.getLong(UIUtils.getContext(), "expiretime", 0L);
        long curtime = System.currentTimeMillis();
        // Expiry is stored in epoch milliseconds. A missing value defaults to 0, which any current
        // time exceeds, so a user with no saved expiry is sent to login and this activity
        // finishes.
        if (curtime > exptime) {
            UIUtils.Toast("登录已过期，请重新登录", false);
            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
            startActivity(it);
            finish();
        } else {
            String strToken = PrefUtils.getString(UIUtils.getContext(), "token", "");
            // bikeid defaults to 0 when none is saved and is sent as text, so it becomes "0".
            int bikeid = PrefUtils.getInt(UIUtils.getContext(), "bikeid", 0);
            final RequestParams gpsParams = new RequestParams();
            gpsParams.add("action", "getgpslist");
            gpsParams.add("token", strToken);
            gpsParams.add("bikeid", bikeid + "");

            mapParams = gpsParams;

            final String gpsUrl = "https://api.example/Api/Warning.ashx";


            httpTool = new HttpTool(UIUtils.getContext()) {
                @Override
                protected void OnSuccess(HttpTool.ResultState resultState) {
                    // gpsParams is captured per call, so this check drops a response whose request
                    // has since been replaced in mapParams.
                    if (mapParams == gpsParams) {
                        gpsReturnParams = gson.fromJson(resultState.getContent(), GpsReturnParams.class);
                        UIUtils.Toast(gpsReturnParams.getMessage(), false);
                        // Status 1 carries the GPS list. Status -1 rejects the session, so
                        // auto-login is turned off and the user is sent back to login. Any other
                        // status only shows the server's message.
                        if (gpsReturnParams.getStatus() == 1) {
                            gpses = gpsReturnParams.getResult();
                            initOverlay();
                        } else if (gpsReturnParams.getStatus() == -1) {
                            PrefUtils.setBoolean(UIUtils.getContext(), "autologin", false);
                            Intent it = new Intent(UIUtils.getContext(), LoginOrRegistActivity.class);
                            startActivity(it);
                            finish();
                        }
                    }
                }

                @Override
                protected void OnFailure(HttpTool.ResultState resultState) {
                    if (mapParams == gpsParams) {
                        UIUtils.Toast("车辆信息加载失败！", false);
                    }

                }
            };

            httpTool.post(gpsUrl, mapParams);
        }

    }

    @OnClick({R.id.map_iv_back, R.id.map_btn_locate_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_iv_back:
                finish();
                break;
            case R.id.map_btn_locate_again:
                // Ignored until a fix has set myLatLng.
                if (myLatLng != null) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLng));
                }
                break;
            default:
                break;
        }
    }

    public void initOverlay() {

        // A tap on the map or on a map POI closes the open info window. Returning false from the
        // POI handler leaves further handling to the map.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                mBaiduMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                mBaiduMap.hideInfoWindow();
                return false;
            }
        });


        // All three arrays are sized to the full list. A point whose coordinates fail to parse
        // leaves null slots at its own index rather than shifting later markers.
        gpsLatLngs = new LatLng[gpses.size()];

        mMarkers = new Marker[gpses.size()];
        markerOptions = new MarkerOptions[gpses.size()];
        for (int i = 0; i < gpses.size(); i++) {
            try {
                // Lat and lng arrive as strings. A value such as "abc" makes Double.parseDouble
                // throw NumberFormatException, and that point is skipped with a toast.
                gpsLatLngs[i] = new LatLng(Double.parseDouble(gpses.get(i).getLat()), Double.parseDouble(gpses.get(i).getLng()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                UIUtils.Toast("坐标信息错误！", false);
                continue;
            }
            markerOptions[i] = new MarkerOptions().position(gpsLatLngs[i])
                    .icon(bikeMarkerIcon).zIndex(9).draggable(true);
            markerOptions[i].animateType(MarkerOptions.MarkerAnimateType.drop);
            mMarkers[i] = (Marker) mBaiduMap.addOverlay(markerOptions[i]);
            // The title starts as the report time; the marker click handler later appends the
            // address after a newline.
            mMarkers[i].setTitle(gpses.get(i).getTime());
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On success the address is appended after a newline, which marks the marker as resolved
        // for later taps. On failure the bubble shows with no text and the title stays plain, so
        // the next tap queries again.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            mMarker.setTitle(mMarker.getTitle() + "\n" + result.getAddress());
            popText(mMarker, mMarker.getTitle());
        } else {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            popText(mMarker, null);
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Nulling the view after destroying it makes the location listener, which checks
        // mapBmapView, drop any fix that arrives afterward.
        mapBmapView.onDestroy();
        mapBmapView = null;
        mSearch.destroy();
        super.onDestroy();
        // 回收 bitmap 资源
        bikeMarkerIcon.recycle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume and pause forwarded to it.
        mapBmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapBmapView.onPause();
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapBmapView == null)
                return;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // Cached for the relocate button; each fix overwrites it.
            myLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            // 是否首次定位
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(myLatLng).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
