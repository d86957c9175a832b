/*
 * Holds summary figures for a finished route. Every field defaults to empty or zero.
 */
package com.evdanex.routesmith

internal data class DashboardLastRoute(
    val completedAt: String = "",
    val stopCount: Int = 0,
    val deliveredCount: Int = 0,
    val minutes: Int = 0,
    val fuelSaved: Float = 0f,
)
