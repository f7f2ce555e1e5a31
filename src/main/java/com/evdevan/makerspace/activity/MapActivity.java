/*
 * Shows one location on a Baidu map. initIntent reads latitude, longitude and address as strings
 * from the launching intent. initView parses them into a marker titled with the address and zooms
 * to it. The lifecycle callbacks forward to the MapView, which is assigned only in initView, so
 * that forwarding depends on initView having run first.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.university.universityofmicro.R;

public class MapActivity extends BaseActivity {
    private MapView mMapView;
    private String latitude;
    private String longitude;
    private String address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void initIntent() {
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        address = getIntent().getStringExtra("address");
    }

    @Override
    protected void initView() {
        setMiddleTitle("地图");
        setBackEnable();
        mMapView = (MapView) findViewById(R.id.mv_location);

        BaiduMap mBaiduMap = mMapView.getMap();
        //设置地图模式为普通地图
        mBaiduMap.setMapType(1);

        // Double.parseDouble throws for a missing or non-numeric extra. The catch then leaves the
        // map at its default position with no marker.
        try {
            //定义Maker坐标点
            LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.maplocateiocnredn);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(point).title(address)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            // Centers the map on the marker at zoom level 18.
            MapStatusUpdate mapStats = MapStatusUpdateFactory.newLatLngZoom(point, 18);
            mBaiduMap.setMapStatus(mapStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

}
