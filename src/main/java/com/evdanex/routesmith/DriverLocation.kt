/*
 * A device position fix with its accuracy and the fix time in milliseconds.
 */
package com.evdanex.routesmith

import com.google.android.gms.maps.model.LatLng

internal data class DriverLocation(
    val latLng: LatLng,
    val accuracyMeters: Float,
    val updatedAtMillis: Long,
)
