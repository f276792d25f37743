// Stand-in for the Baidu map SDK (map service; plain stand-in): a view of a BaiduMap. There are no
// map tiles: it draws a plain grid, a scale bar and the markers' icons at their points (a flat
// projection around the map's centre at its zoom), the info window's view and zoom buttons.
// Dragging moves the centre and tapping a marker calls the marker listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final Paint gridPaint = new Paint();
    private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
    private final float density;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean panning;
    private boolean resumed;
    private boolean showScaleControl = true;
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View zoomControls;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this, new MapStatus.Builder().build());
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
        gridPaint.setColor(Color.rgb(0xdd, 0xd8, 0xcf));
        gridPaint.setStrokeWidth(density);
        scalePaint.setColor(Color.DKGRAY);
        scalePaint.setStrokeWidth(2 * density);
        scalePaint.setTextSize(11 * density);
        showZoomControls(true);
    }

    public MapView(Context context, BaiduMapOptions options) {
        this(context, (AttributeSet) null);
        if (options != null && options.mapStatus != null) {
            map.changeStatus(options.mapStatus);
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only sets a flag that nothing reads; in the SDK these calls resume and pause the map's
     * rendering.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.clear();
        icons.clear();
    }

    /** Shows or hides the zoom in / zoom out buttons. */
    public void showZoomControls(boolean show) {
        if (zoomControls == null) {
            LinearLayout controls = new LinearLayout(getContext());
            controls.setOrientation(LinearLayout.VERTICAL);
            controls.addView(zoomButton("+", 1));
            controls.addView(zoomButton("-", -1));
            int margin = (int) (12 * density);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END);
            params.setMargins(margin, margin, margin, margin);
            addView(controls, params);
            zoomControls = controls;
        }
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    private Button zoomButton(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapStatus status = map.getStatus();
                map.changeStatus(MapStatusUpdateFactory.zoomTo(status.zoom + step).applyTo(status));
            }
        });
        return button;
    }

    /** Shows or hides the scale bar. */
    public void showScaleControl(boolean show) {
        showScaleControl = show;
        invalidate();
    }

    void onStatusChanged() {
        requestLayout();
        invalidate();
    }

    void showInfoWindow(InfoWindow window) {
        addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow(InfoWindow window) {
        removeView(window.view);
    }

    /** Degrees per pixel at the current zoom. */
    private double degreesPerPixel() {
        return 360.0 / (256 * density * Math.pow(2, map.getStatus().zoom));
    }

    private PointF project(LatLng point) {
        LatLng centre = map.getStatus().target;
        double dpp = degreesPerPixel();
        return new PointF((float) (getWidth() / 2.0 + (point.longitude - centre.longitude) / dpp),
                (float) (getHeight() / 2.0 - (point.latitude - centre.latitude) / dpp));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.getInfoWindow();
        if (window != null && window.view.getParent() == this) {
            PointF p = project(window.position);
            View v = window.view;
            int l = (int) p.x - v.getMeasuredWidth() / 2;
            int b = (int) p.y + window.yOffset;
            v.layout(l, b - v.getMeasuredHeight(), l + v.getMeasuredWidth(), b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 64 * density;
        for (float x = (getWidth() / 2f) % step; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = (getHeight() / 2f) % step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
        if (showScaleControl) {
            float length = 80 * density;
            double meters = length * degreesPerPixel() * 111320
                    * Math.cos(Math.toRadians(map.getStatus().target.latitude));
            float x = 12 * density;
            float y = getHeight() - 16 * density;
            canvas.drawLine(x, y, x + length, y, scalePaint);
            canvas.drawText(meters >= 1000 ? Math.round(meters / 1000) + "公里" : Math.round(meters) + "米",
                    x, y - 4 * density, scalePaint);
        }
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Bitmap icon = icon(marker.icon.resourceId);
                if (icon != null) {
                    PointF p = project(marker.getPosition());
                    canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
                }
            }
        }
    }

    private Bitmap icon(int resourceId) {
        Bitmap icon = icons.get(resourceId);
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), resourceId);
            if (icon != null) {
                icons.put(resourceId, icon);
            }
        }
        return icon;
    }

    /**
     * Handles a one-finger drag and a tap only; unlike the SDK, there is no pinch or double-tap
     * zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    panning = true;
                    map.statusChangeStarted();
                }
                if (panning) {
                    double dpp = degreesPerPixel();
                    MapStatus status = map.getStatus();
                    LatLng target = new LatLng(status.target.latitude + (event.getY() - lastY) * dpp,
                            status.target.longitude - (event.getX() - lastX) * dpp);
                    map.statusChanging(new MapStatus(target, status.zoom));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    map.statusChangeFinished();
                } else {
                    Marker hit = markerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.dispatchMarkerClick(hit);
                    }
                }
                panning = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (panning) {
                    map.statusChangeFinished();
                }
                panning = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The topmost marker whose icon is under the point. */
    private Marker markerAt(float x, float y) {
        for (int i = map.getOverlays().size() - 1; i >= 0; i--) {
            Overlay overlay = map.getOverlays().get(i);
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Bitmap icon = icon(marker.icon.resourceId);
                PointF p = project(marker.getPosition());
                float half = icon != null ? icon.getWidth() / 2f : 16 * density;
                float height = icon != null ? icon.getHeight() : 32 * density;
                if (x >= p.x - half && x <= p.x + half && y >= p.y - height && y <= p.y) {
                    return marker;
                }
            }
        }
        return null;
    }
}
