/*
 * One step of driving directions: spoken instruction, maneuver, length in meters, duration and
 * path points.
 */
package com.evdanex.routesmith

import com.google.android.gms.maps.model.LatLng

internal data class DirectionStep(
    val instruction: String,
    val maneuver: String,
    val distanceMeters: Int,
    val duration: String,
    val points: List<LatLng>,
)
