/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which draws only through Google Play
 * services on a device. It keeps what mapsFragment hands it and draws nothing; see README.md.
 */
package com.google.android.gms.maps;

/** Receives the map once MapView has one. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
