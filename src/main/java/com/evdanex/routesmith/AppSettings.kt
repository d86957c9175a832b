/*
 * Holds app preferences as read-only values, each with a default, so AppSettings() gives the
 * starting configuration.
 */
package com.evdanex.routesmith

internal data class AppSettings(
    val defaultOptimizeMode: String = "fastest",
    val autoOpenMaps: Boolean = true,
    val requireProofPhoto: Boolean = true,
    val avoidTolls: Boolean = false,
    val avoidHighways: Boolean = false,
    val useGoogleVision: Boolean = true,
    val saveRouteHistory: Boolean = true,
    val routeReminders: Boolean = true,
    val soundAlerts: Boolean = false,
)
