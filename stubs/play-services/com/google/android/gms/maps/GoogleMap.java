// Stand-in for Google Play services' maps API: a map without tiles. It keeps its markers, its camera, its padding
// and the listeners set on it. Its view (given by SupportMapFragment) shows a line with the camera position and
// each visible marker as a plain tappable label, a TextView whose text is the marker's title (or its position when
// it has none) and whose tag is the Marker; a tap on a label calls the marker-click listener. Every camera move
// calls the camera-change listener. getMyLocation is the freshest last known fix of Android's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private int padLeft, padTop, padRight, padBottom;

    private ViewGroup root;
    private TextView cameraLine;
    private LinearLayout labels;

    /** Shows this map in the given (empty) layout; called by SupportMapFragment when it makes its view. */
    void attach(FrameLayout container) {
        Context c = container.getContext();
        root = container;
        root.setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
        LinearLayout column = new LinearLayout(c);
        column.setOrientation(LinearLayout.VERTICAL);
        cameraLine = new TextView(c);
        cameraLine.setTextColor(Color.DKGRAY);
        column.addView(cameraLine);
        ScrollView scroll = new ScrollView(c);
        labels = new LinearLayout(c);
        labels.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(labels);
        column.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setPadding(padLeft, padTop, padRight, padBottom);
        for (Marker m : markers) {
            showLabel(m);
        }
        showCamera();
    }

    /** The map's view, or null before SupportMapFragment made it. */
    public View getView() {
        return root;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The freshest last known fix over LocationManager's providers, or null (also before the view exists). */
    public Location getMyLocation() {
        if (root == null) {
            return null;
        }
        LocationManager lm = (LocationManager) root.getContext().getSystemService(Context.LOCATION_SERVICE);
        return FusedLocationProviderApi.lastKnown(lm);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        if (root != null) {
            root.setPadding(left, top, right, bottom);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        showCamera();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Moves at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        showLabel(m);
        return m;
    }

    public void clear() {
        markers.clear();
        if (labels != null) {
            labels.removeAllViews();
        }
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    private void showLabel(final Marker m) {
        if (labels == null || !m.isVisible()) {
            return;
        }
        TextView label = new TextView(labels.getContext());
        LatLng p = m.getPosition();
        label.setText(m.getTitle() != null ? m.getTitle()
                : p == null ? "?" : String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude));
        label.setTag(m);
        label.setTextColor(Color.BLACK);
        int pad = (int) (6 * labels.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        if (m.getIconResourceId() != 0) {
            try {
                label.setCompoundDrawablesWithIntrinsicBounds(m.getIconResourceId(), 0, 0, 0);
                label.setCompoundDrawablePadding(pad);
            } catch (RuntimeException e) {
                // not a drawable: the label goes without its icon
            }
        }
        label.setClickable(true);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(m);
                }
            }
        });
        labels.addView(label);
    }

    private void showCamera() {
        if (cameraLine != null) {
            LatLng t = camera.target;
            cameraLine.setText(String.format(Locale.US, "Map centre %.5f, %.5f  zoom %.1f",
                    t.latitude, t.longitude, camera.zoom));
        }
    }
}
