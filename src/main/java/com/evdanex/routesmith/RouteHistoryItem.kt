/*
 * Immutable route summary record; every field defaults to empty or zero, so it can be built with
 * no arguments.
 */
package com.evdanex.routesmith

internal data class RouteHistoryItem(
    val id: String = "",
    val completedAt: String = "",
    val stopCount: Int = 0,
    val deliveredCount: Int = 0,
    val skippedCount: Int = 0,
    val miles: Float = 0f,
    val minutes: Int = 0,
    val fuelSaved: Float = 0f,
    val firstStop: String = "",
    val lastStop: String = "",
)
