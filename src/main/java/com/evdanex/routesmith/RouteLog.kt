/*
 * Pairs a string id with an Outcome value in an immutable record.
 */
package com.evdanex.routesmith

internal data class RouteLog(val id: String, val outcome: Outcome)
