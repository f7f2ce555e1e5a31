package com.baidu.mapapi.map;

/** Stand-in for a Baidu map camera change. */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
