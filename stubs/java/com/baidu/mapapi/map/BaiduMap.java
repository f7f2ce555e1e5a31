package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map controller: keeps the map type, the overlays and the camera, and
 * has its {@link MapView} redraw on every change.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView mapView;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus mapStatus;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        mapView.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        mapView.invalidate();
    }

    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
        mapView.invalidate();
    }

    /** The camera, or null while none was set. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
