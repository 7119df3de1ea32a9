package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' map (not served by any registry here): the map a MapView
 * holds. GoogleMapFragment only keeps it.
 */
public final class GoogleMap {
}
