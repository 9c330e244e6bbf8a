// Stand-in for Google Play services maps' GoogleMap: keeps the camera target, the added markers and
// the listeners; nothing is drawn. Tests read it through getMarkers, getCameraTarget and
// getInfoWindowView, and act as the user with clickInfoWindow.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private LatLng _objCameraTarget;
    private final List<Marker> _objMarkers = new ArrayList<Marker>();
    private View _objInfoWindowView;

    private OnMarkerClickListener _objMarkerClickListener;
    private InfoWindowAdapter _objInfoWindowAdapter;
    private OnInfoWindowClickListener _objInfoWindowClickListener;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Applied at once; there is no animation. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate update) {
        if (update._objTarget != null)
            _objCameraTarget = update._objTarget;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), _objMarkers);
        _objMarkers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _objMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        _objInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        _objInfoWindowClickListener = listener;
    }

    // region Stand-in accessors for tests

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return _objMarkers;
    }

    /** The last camera target, or null before any. */
    public LatLng getCameraTarget() {
        return _objCameraTarget;
    }

    /** The view the info window adapter gave at the last clickInfoWindow, or null. */
    public View getInfoWindowView() {
        return _objInfoWindowView;
    }

    /**
     * Acts as the user tapping the marker's info window: renders it through the info window adapter (getInfoWindow, then getInfoContents when that returns null) and calls the
     * OnInfoWindowClickListener.
     */
    public void clickInfoWindow(Marker marker) {
        _objInfoWindowView = null;
        if (_objInfoWindowAdapter != null) {
            _objInfoWindowView = _objInfoWindowAdapter.getInfoWindow(marker);
            if (_objInfoWindowView == null)
                _objInfoWindowView = _objInfoWindowAdapter.getInfoContents(marker);
        }
        if (_objInfoWindowClickListener != null)
            _objInfoWindowClickListener.onInfoWindowClick(marker);
    }

    // endregion
}
