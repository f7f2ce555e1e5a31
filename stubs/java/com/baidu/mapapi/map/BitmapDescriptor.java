package com.baidu.mapapi.map;

/** Stand-in for the Baidu marker image: an image resource of the app, decoded by the map view. */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
