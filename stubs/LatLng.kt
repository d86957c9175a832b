// Stand-in for the Maps LatLng that the Google Navigation SDK carries inside it (not served here).
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
