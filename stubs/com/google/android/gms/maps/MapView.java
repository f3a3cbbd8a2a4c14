/*
 * Stand-in for the Google Maps SDK's MapView (play-services-maps), which needs the Play services app
 * and map tiles from the network, neither of which this host has. This one draws no tiles: it
 * centres on the camera target and draws each marker, with its title, at its position in an
 * equirectangular projection around that centre, scaled like the real map's zoom level.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A plain View here, where the SDK's MapView is a FrameLayout needing its lifecycle methods
 * forwarded.
 */
public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls back at once on the calling thread, where the SDK calls back later on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        float density = getResources().getDisplayMetrics().density;
        LatLng centre = map.camera.target;
        // The world is 256 dp wide at zoom 0 and doubles with each zoom level.
        double scale = 256 * Math.pow(2, map.camera.zoom) / 360 * density;
        paint.setTextSize(14 * density);
        for (MarkerOptions marker : map.markers) {
            float x = getWidth() / 2f + (float) ((marker.getPosition().longitude - centre.longitude) * Math.cos(Math.toRadians(centre.latitude)) * scale);
            float y = getHeight() / 2f - (float) ((marker.getPosition().latitude - centre.latitude) * scale);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 6 * density, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x + 9 * density, y + 5 * density, paint);
            }
        }
    }
}
