/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which draws only through Google Play
 * services on a device. It keeps what mapsFragment hands it and draws nothing; see README.md.
 */
package com.google.android.gms.maps.model;

/** A marker's picture: here the hue of a default marker. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
