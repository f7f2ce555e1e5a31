package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain renderer stand-in for the Baidu map view: no map tiles, but the markers it is given are
 * drawn at their Web-Mercator position around the camera centre (icon, or a small circle, and the
 * title under it) on a plain background of the map type.
 */
public class MapView extends View {
    private static final float DEFAULT_ZOOM = 12;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private final float density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing draws between frames, so there is nothing to restart. */
    public void onResume() {
    }

    /** Nothing draws between frames, so there is nothing to stop. */
    public void onPause() {
    }

    /** Frees the marker icons it decoded. */
    public void onDestroy() {
        icons.clear();
    }

    /** World pixel x and y of a coordinate at a zoom level (256 dp tiles). */
    private double[] project(LatLng p, float zoom) {
        double world = 256 * density * Math.pow(2, zoom);
        double x = (p.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new double[]{x, y};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF2F3B2F : 0xFFF2EFE9);
        LatLng center = null;
        float zoom = DEFAULT_ZOOM;
        if (map.getMapStatus() != null) {
            center = map.getMapStatus().target;
            zoom = map.getMapStatus().zoom;
        }
        for (OverlayOptions overlay : map.getOverlays()) {
            if (!(overlay instanceof MarkerOptions) || ((MarkerOptions) overlay).getPosition() == null) {
                continue;
            }
            MarkerOptions marker = (MarkerOptions) overlay;
            if (center == null) {
                center = marker.getPosition();
            }
            double[] c = project(center, zoom);
            double[] p = project(marker.getPosition(), zoom);
            float x = (float) (getWidth() / 2f + p[0] - c[0]);
            float y = (float) (getHeight() / 2f + p[1] - c[1]);
            Bitmap icon = marker.getIcon() == null ? null : icon(marker.getIcon().getResourceId());
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(0xFFE53935);
                canvas.drawCircle(x, y, 6 * density, paint);
            }
            if (marker.getTitle() != null) {
                paint.setColor(0xFF333333);
                paint.setTextSize(14 * density);
                canvas.drawText(marker.getTitle(), x, y + 18 * density, paint);
            }
        }
    }

    private Bitmap icon(int resourceId) {
        Bitmap bitmap = icons.get(resourceId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            icons.put(resourceId, bitmap);
        }
        return bitmap;
    }
}
