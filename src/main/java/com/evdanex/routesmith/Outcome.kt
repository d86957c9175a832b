/*
 * Per-stop result recorded in the route log and counted at completion.
 */
package com.evdanex.routesmith

internal enum class Outcome { Delivered, Skip }
