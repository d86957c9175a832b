/*
 * Weekly and all-time route totals for the dashboard, all defaulting to zero or none.
 */
package com.evdanex.routesmith

internal data class DashboardStats(
    val routesThisWeek: Int = 0,
    val fuelSavedThisWeek: Float = 0f,
    val milesThisWeek: Float = 0f,
    val totalRoutes: Int = 0,
    val totalMiles: Float = 0f,
    val lastRoute: DashboardLastRoute? = null,
)
