/*
 * Holds driver, contact and vehicle details as read-only text, and every field has a default, so
 * AppProfile() builds a placeholder profile.
 */
package com.evdanex.routesmith

internal data class AppProfile(
    val driverName: String = "RouteSmith Driver",
    val initials: String = "RS",
    val company: String = "Example Haulage Co",
    val phone: String = "",
    val email: String = "",
    val homeBase: String = "Depot",
    val vehicle: String = "Vehicle not set",
    val plate: String = "",
)
