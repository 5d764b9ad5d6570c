/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which draws only through Google Play
 * services on a device. It keeps what mapsFragment hands it and draws nothing; see README.md.
 */
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
