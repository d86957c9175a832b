/*
 * Immutable stop record with required text fields and x, y floats.
 */
package com.evdanex.routesmith

/**
 * Omitted geocode arguments leave latitude and longitude null, geocodeStatus "fallback" and the
 * other geocode strings empty.
 */
internal data class Stop(
    val id: String,
    val addr: String,
    val sub: String,
    val win: String,
    val status: String,
    val x: Float,
    val y: Float,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val formattedAddress: String = "",
    val geocodeStatus: String = "fallback",
    val placeId: String = "",
    val granularity: String = "",
)
