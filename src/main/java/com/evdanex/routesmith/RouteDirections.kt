/*
 * One directions result; its defaults describe an empty route whose source is "local".
 */
package com.evdanex.routesmith

import com.google.android.gms.maps.model.LatLng

internal data class RouteDirections(
    val distanceMeters: Int = 0,
    val duration: String = "",
    val points: List<LatLng> = emptyList(),
    val steps: List<DirectionStep> = emptyList(),
    val source: String = "local",
)
