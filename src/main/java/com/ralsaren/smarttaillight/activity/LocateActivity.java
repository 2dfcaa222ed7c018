/*
 * Shows a map with one marker at the coordinates passed in the launching intent, along with the
 * device's live position. onCreate runs initUI, which reads the extras and binds views, and then
 * initMap, which starts one-second location updates, creates the reverse geocoder and places the
 * marker titled with the time extra. A tap on the marker or on the my-location dot pops the title
 * in an info window if it already holds a newline. Otherwise it requests a reverse geocode, and
 * the callback appends "\n" plus the address before popping it. The location listener keeps
 * myLatLng current and recentres the map once, on the first fix.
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
import com.ralsaren.smarttaillight.common.UIUtils;
import com.ralsaren.smarttaillight.model.GpsReturnParams;

import java.util.List;

public class LocateActivity extends AppCompatActivity implements OnGetGeoCoderResultListener {

    /**
     * Cleared on the first handled fix, so only that fix recentres the map.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Device position from the latest fix. It stays null until the first one arrives.
     */
    private LatLng myLatLng;
    /**
     * Marker position parsed from the intent extras. It stays null if parsing fails, and the first
     * fix then centres on the device instead.
     */
    private LatLng msgLatLng;
    private String strLng;
    private String strLat;
    /**
     * Becomes the marker's initial title, to which the geocoded address is later appended.
     */
    private String strTime;
    private String strTitle;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private List<GpsReturnParams.ResultBean> gpses;
    private GpsReturnParams.ResultBean curResultBean;
    @BindView(R.id.map_iv_back)
    ImageView mapIvBack;
    @BindView(R.id.map_bmapView)
    MapView mapBmapView;
    @BindView(R.id.map_btn_locate_again)
    Button mapBtnLocateAgain;
    private InfoWindow mInfoWindow;
    private MarkerOptions msgMarkerOptions;
    BaiduMap mBaiduMap;
    @BindView(R.id.map_tv_title)
    TextView mapTvTitle;
    // UI相关
    private Marker mMarker;// 地图上的标记
    private TextView textView;
    LocationClient mLocClient;
    /**
     * Created with the activity so initMap can register it with the location client.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Created in initMap, with this activity as its result listener.
     */
    GeoCoder mSearch = null;
    /**
     * Loaded when the activity is constructed, used for the marker and recycled in onDestroy.
     */
    BitmapDescriptor bikeMarkerIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.point_bike);// 定位圖

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run first: it binds mapBmapView and sets strLat and strLng, which initMap
        // and initOverlay read.
        initUI();
        initMap();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                LatLng ptCenter = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                // A newline means onGetReverseGeoCodeResult already appended the address, so no
                // new lookup runs. A title "T" triggers a lookup and becomes "T\n<address>"; later
                // taps pop it directly.
                if (marker.getTitle().contains("\n")) {
                    popText(marker,marker.getTitle());
                } else {
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(ptCenter));
                }
                // Stored because the geocode callback receives only the result and updates
                // whichever marker this field holds.
                mMarker = marker;
                return true;
            }
        });
        mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                // 坐标无效时没有标记
                if (mMarker == null) {
                    return false;
                }
                // Tapping the device dot shows the info for mMarker, not for the device's own
                // position.
                final LatLng ptCenter = new LatLng(mMarker.getPosition().latitude, mMarker.getPosition().longitude);
                if (mMarker.getTitle().contains("\n")) {
                    popText(mMarker, mMarker.getTitle());
                } else {
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(ptCenter));
                }
                return false;
            }
        });
    }

    /**
     * Builds a fresh TextView each call and shows it as an info window on the marker with a y
     * offset of -40, then animates the map to the marker. The failed-lookup path passes null,
     * which TextView shows as empty text. Tapping the text hides the window.
     */
    private void popText(Marker marker,String strTitle) {
        //构造textView对象
        textView = new TextView(getApplicationContext());
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackground(ContextCompat.getDrawable(LocateActivity.this,R.drawable.map_position_msg));
        textView.setText(strTitle);

        //获取marker所在的经纬度
        final LatLng markerLatLng = marker.getPosition();
        //为弹出的InfoWindow添加点击事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏InfoWindow
                mBaiduMap.hideInfoWindow();
            }
        });
        //创建InfoWindow，传入view， 地理坐标， y 轴偏移量
        mInfoWindow = new InfoWindow(textView, markerLatLng, -40);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(markerLatLng));
    }

    private void initUI() {
        // The layout must be set before ButterKnife.bind can find the annotated views.
        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);
        Intent it = this.getIntent();
        // The extras are kept as strings and parsed into msgLatLng in initOverlay.
        strLat = it.getStringExtra("lat");
        strLng = it.getStringExtra("lng");
        strTime = it.getStringExtra("time");
        strTitle = it.getStringExtra("title");
        mapTvTitle.setText(strTitle);
    }

    private void initMap() {
        mBaiduMap = mapBmapView.getMap();
        // The my-location layer must be on for setMyLocationData in the listener to draw the
        // device dot.
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes arrive in the bd09ll coordinate type, so they go to the map without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix about every 1000 ms, and each one updates the dot and myLatLng.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        //初始化反地理编码接口
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // Runs after the geocoder is set up, and relies on strLat and strLng from initUI.
        initOverlay();
        //缩放地图
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
    }

    @OnClick({R.id.map_iv_back, R.id.map_btn_locate_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_iv_back:
                finish();
                break;
            case R.id.map_btn_locate_again:
                // myLatLng is the latest fix; null until the first one arrives.
                if (myLatLng != null) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newLatLng(myLatLng));
                }
                break;
        }
    }

    /**
     * Any map or POI tap hides the open info window. If the stored coordinates do not parse (for
     * example lat "abc"), it toasts and returns without adding a marker, so msgLatLng and mMarker
     * stay null.
     */
    public void initOverlay() {
        // add marker overlay
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                //隐藏弹窗
                mBaiduMap.hideInfoWindow();
                return false;
            }
        });
        try {
            msgLatLng = new LatLng(
                    Double.parseDouble(strLat),
                    Double.parseDouble(strLng));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            UIUtils.Toast("坐标信息错误！",false);
            return;
        }
        msgMarkerOptions = new MarkerOptions().position(msgLatLng)
                .icon(bikeMarkerIcon).zIndex(9).draggable(true);
        msgMarkerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
        // The returned overlay is kept in mMarker so the my-location tap handler and the geocode
        // callback can use it.
        mMarker = (Marker) (mBaiduMap.addOverlay(msgMarkerOptions));
        // The title starts as the time string alone, with no newline, so the first tap triggers a
        // reverse geocode.
        mMarker.setTitle(strTime);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure the title is left unchanged, so the next tap tries the lookup again.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            popText(mMarker,null);
            return;
        }
        String strAddress = result.getAddress();
        // Appending after a newline makes both tap handlers skip further lookups for this marker.
        mMarker.setTitle(mMarker.getTitle()+"\n"+strAddress);
        popText(mMarker,mMarker.getTitle());
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapBmapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)// 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Moves the device dot on the my-location layer enabled in initMap.
            mBaiduMap.setMyLocationData(locData);
            // Refreshed on every fix, so the relocate button pans to the latest position.
            myLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            if (isFirstLoc) {
                isFirstLoc = false;
                // Runs once; isFirstLoc is cleared just above.
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(myLatLng).zoom(18.0f);
                //有标记坐标时移到标记处，否则移到当前位置
                if(msgLatLng!=null){
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newLatLng(msgLatLng));
                }else{
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newLatLng(myLatLng));
                }

            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mapBmapView.onDestroy(); // 在activity执行onDestroy时执行mapView.onDestroy()
        // Nulled so the location listener ignores any fix that arrives after destruction.
        mapBmapView = null;
        // The geocoder is released here, after the map view.
        mSearch.destroy();
        super.onDestroy();
        // 回收 bitmap 资源
        bikeMarkerIcon.recycle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is kept in step with the activity lifecycle in onResume and onPause.
        mapBmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapBmapView.onPause();
    }
}
