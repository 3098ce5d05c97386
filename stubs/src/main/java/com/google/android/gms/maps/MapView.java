// Stand-in for play-services-maps (not served): a plain local map without tiles or network.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A FrameLayout that shows a plain Web-Mercator map: a background by map type, a grid of 10
 * degree lines, and the markers with their info windows. Dragging pans the camera.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    public boolean resumed;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
    }

    /** There are no tile caches to trim. */
    public void onLowMemory() {
    }

    /** Hands the map over from the main loop. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** World size in pixels at the camera zoom. */
    private double world() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.camera.zoom);
    }

    private double x(LatLng p) {
        return (p.longitude + 180) / 360 * world();
    }

    private double y(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.mapType;
        canvas.drawColor(type == GoogleMap.MAP_TYPE_NORMAL ? Color.rgb(232, 229, 220)
                : type == GoogleMap.MAP_TYPE_TERRAIN ? Color.rgb(214, 226, 200) : Color.rgb(60, 80, 60));
        LatLng target = map.camera.target;
        double ox = x(target) - getWidth() / 2.0, oy = y(target) - getHeight() / 2.0;
        paint.setColor(Color.GRAY);
        for (int d = -180; d < 180; d += 10) {
            float gx = (float) (x(new LatLng(0, d)) - ox);
            canvas.drawLine(gx, 0, gx, getHeight(), paint);
            if (d > -90 && d < 90) {
                float gy = (float) (y(new LatLng(d, 0)) - oy);
                canvas.drawLine(0, gy, getWidth(), gy, paint);
            }
        }
        for (Marker marker : map.markers) {
            if (marker.options.position == null) continue;
            float mx = (float) (x(marker.options.position) - ox), my = (float) (y(marker.options.position) - oy);
            Drawable icon = marker.options.icon == null ? null : getContext().getDrawable(marker.options.icon.resourceId);
            if (icon != null) {
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                icon.setBounds((int) mx - w / 2, (int) my - h, (int) mx + w / 2, (int) my);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(mx, my, 12, paint);
            }
            if (marker.infoWindowShown && marker.options.title != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(14 * getResources().getDisplayMetrics().density);
                canvas.drawText(marker.options.title, mx - paint.measureText(marker.options.title) / 2, my - 40, paint);
            }
        }
    }

    /** Dragging moves the camera target by the dragged distance; lifting the finger ends the move. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            LatLng t = map.camera.target;
            double px = x(t) - (event.getX() - lastX), py = y(t) - (event.getY() - lastY), w = world();
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / w))));
            map.setCamera(new CameraPosition(new LatLng(lat, px / w * 360 - 180), map.camera.zoom));
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.cameraIdle();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
