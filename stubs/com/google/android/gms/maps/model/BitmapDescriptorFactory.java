/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which draws only through Google Play
 * services on a device. It keeps what mapsFragment hands it and draws nothing; see README.md.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
