package com.evdanex.routesmith

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import java.lang.reflect.Modifier
import kotlin.math.hypot
import kotlin.math.roundToInt

/** Assumed driving speed for local estimates, in metres per second (about 30 mph). */
internal const val DRIVING_SPEED_MPS = 13.4f
internal const val METERS_PER_MILE = 1609.34f

private val timeWindow = Regex(
    """\d{1,2}(?::\d{2}|\s*[ap]m)(?:\s*[ap]m)?\s*[-–]\s*\d{1,2}(?::\d{2}|\s*[ap]m)(?:\s*[ap]m)?""",
    RegexOption.IGNORE_CASE,
)
private val coordinates = Regex("""(-?\d{1,3}\.\d+)\s*,\s*(-?\d{1,3}\.\d+)""")

private fun mapX(longitude: Double) = ((longitude + 180) / 360).toFloat()
private fun mapY(latitude: Double) = ((90 - latitude) / 180).toFloat()

internal fun LatLng.toMap(): Map<String, Any?> = mapOf("lat" to latitude, "lng" to longitude)

/** Stop, AppProfile and AppSettings as maps keyed by property name. */
internal fun Any.toMap(): Map<String, Any?> = javaClass.declaredFields
    .filterNot { Modifier.isStatic(it.modifiers) }
    .associate { it.isAccessible = true; it.name to it.get(this) }

/** The value under key when it has the default's type (any Number for a number), else default. */
@Suppress("UNCHECKED_CAST")
private fun <T> Map<*, *>.v(key: String, default: T): T = when (val value = this[key]) {
    is Number -> when (default) {
        is Int -> value.toInt()
        is Float -> value.toFloat()
        is Double? -> value.toDouble()
        else -> default
    } as T
    else -> if (default != null && default::class.javaObjectType.isInstance(value)) value as T else default
}

private fun readPoints(data: Any?): List<LatLng> = (data as? List<*>).orEmpty().mapNotNull { point ->
    (point as? Map<*, *>)?.let { LatLng(it.v("lat", 0.0), it.v("lng", 0.0)) }
}

internal fun readStops(data: Any?): List<Stop> = (data as? List<*>).orEmpty().mapNotNull { stop ->
    (stop as? Map<*, *>)?.let {
        Stop(
            it.v("id", ""), it.v("addr", ""), it.v("sub", ""), it.v("win", ""), it.v("status", ""),
            it.v("x", 0f), it.v("y", 0f), it.v<Double?>("latitude", null), it.v<Double?>("longitude", null),
            it.v("formattedAddress", ""), it.v("geocodeStatus", "fallback"), it.v("placeId", ""), it.v("granularity", ""),
        )
    }
}

internal fun readProfile(data: Any?): AppProfile? = (data as? Map<*, *>)?.let { m ->
    with(AppProfile()) {
        AppProfile(
            m.v("driverName", driverName), m.v("initials", initials), m.v("company", company), m.v("phone", phone),
            m.v("email", email), m.v("homeBase", homeBase), m.v("vehicle", vehicle), m.v("plate", plate),
        )
    }
}

internal fun readSettings(data: Any?): AppSettings? = (data as? Map<*, *>)?.let { m ->
    with(AppSettings()) {
        AppSettings(
            m.v("defaultOptimizeMode", defaultOptimizeMode), m.v("autoOpenMaps", autoOpenMaps),
            m.v("requireProofPhoto", requireProofPhoto), m.v("avoidTolls", avoidTolls), m.v("avoidHighways", avoidHighways),
            m.v("useGoogleVision", useGoogleVision), m.v("saveRouteHistory", saveRouteHistory),
            m.v("routeReminders", routeReminders), m.v("soundAlerts", soundAlerts),
        )
    }
}

internal fun readStats(data: Any?): DashboardStats {
    val m = data as? Map<*, *> ?: return DashboardStats()
    val last = (m["lastRoute"] as? Map<*, *>)?.let {
        DashboardLastRoute(it.v("completedAt", ""), it.v("stopCount", 0), it.v("deliveredCount", 0), it.v("minutes", 0), it.v("fuelSaved", 0f))
    }
    return DashboardStats(
        m.v("routesThisWeek", 0), m.v("fuelSavedThisWeek", 0f), m.v("milesThisWeek", 0f),
        m.v("totalRoutes", 0), m.v("totalMiles", 0f), last,
    )
}

internal fun readHistory(data: Any?): List<RouteHistoryItem> = (data as? List<*>).orEmpty().mapNotNull { item ->
    (item as? Map<*, *>)?.let {
        RouteHistoryItem(
            it.v("id", ""), it.v("completedAt", ""), it.v("stopCount", 0), it.v("deliveredCount", 0),
            it.v("skippedCount", 0), it.v("miles", 0f), it.v("minutes", 0), it.v("fuelSaved", 0f),
            it.v("firstStop", ""), it.v("lastStop", ""),
        )
    }
}

internal fun readDirections(data: Any?, origin: LatLng, destination: LatLng): RouteDirections {
    val m = data as? Map<*, *> ?: return RouteDirections()
    val steps = (m["steps"] as? List<*>).orEmpty().mapNotNull { step ->
        (step as? Map<*, *>)?.let {
            DirectionStep(it.v("instruction", ""), it.v("maneuver", ""), it.v("distanceMeters", 0), it.v("duration", ""), readPoints(it["points"]))
        }
    }
    return RouteDirections(m.v("distanceMeters", 0), m.v("duration", ""), readPoints(m["points"]), steps, m.v("source", "local"))
}

/** One stop per non-blank line: time window, "lat, lng" pair, then address and sub line. */
internal fun parseStops(text: String): List<Stop> = text.lines().filter { it.isNotBlank() }.mapIndexed { i, line ->
    val win = timeWindow.find(line)
    val point = coordinates.find(line)
    val rest = listOfNotNull(win, point).sortedByDescending { it.range.first }
        .fold(line) { acc, match -> acc.removeRange(match.range) }
    val parts = rest.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    val lat = point?.groupValues?.get(1)?.toDouble()
    val lng = point?.groupValues?.get(2)?.toDouble()
    val addr = parts.firstOrNull().orEmpty()
    val hash = addr.hashCode()
    val x = if (lng != null) mapX(lng) else (hash and 0xFFFF) / 65535f
    val y = if (lat != null) mapY(lat) else (hash ushr 16) / 65535f
    Stop("stop-${i + 1}", addr, parts.drop(1).joinToString(", "), win?.value.orEmpty(), "pending", x, y, lat, lng)
}

internal fun Stop.latLng(): LatLng? = if (latitude != null && longitude != null) LatLng(latitude, longitude) else null

internal fun distanceMeters(from: LatLng, to: LatLng): Float = FloatArray(1).also {
    Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, it)
}[0]

/** Metres when both stops have coordinates, else the distance between their map positions. */
internal fun distance(a: Stop, b: Stop): Float {
    val from = a.latLng()
    val to = b.latLng()
    return if (from != null && to != null) distanceMeters(from, to) else hypot(a.x - b.x, a.y - b.y)
}

/** Greedy order: from origin (else the first stop), always on to the nearest stop not yet taken. */
internal fun nearestNeighbor(stops: List<Stop>, origin: LatLng?): List<Stop> {
    val left = stops.toMutableList()
    val ordered = mutableListOf<Stop>()
    var here = origin?.let {
        Stop("origin", "", "", "", "", mapX(it.longitude), mapY(it.latitude), it.latitude, it.longitude)
    } ?: left.removeFirstOrNull()?.also { ordered += it } ?: return stops
    while (left.isNotEmpty()) {
        here = left.minBy { distance(here, it) }
        left -= here
        ordered += here
    }
    return ordered
}

internal fun fallbackDirections(origin: LatLng, destination: LatLng): RouteDirections {
    val meters = distanceMeters(origin, destination).roundToInt()
    val duration = "${(meters / DRIVING_SPEED_MPS / 60).roundToInt()} min"
    val points = listOf(origin, destination)
    val step = DirectionStep("Head straight to the destination", "straight", meters, duration, points)
    return RouteDirections(meters, duration, points, listOf(step), "local")
}

private fun prefs(context: Context) = context.getSharedPreferences("routesmith", Context.MODE_PRIVATE)

private fun load(context: Context, key: String): Map<String, Any?>? = prefs(context).getString(key, null)?.let { json ->
    JSONObject(json).let { o -> o.keys().asSequence().associateWith { o.get(it) } }
}

private fun store(context: Context, key: String, value: Any) =
    prefs(context).edit().putString(key, JSONObject(value.toMap()).toString()).apply()

internal fun loadProfile(context: Context) = readProfile(load(context, "profile")) ?: AppProfile()

internal fun loadSettings(context: Context) = readSettings(load(context, "settings")) ?: AppSettings()

internal fun storeProfile(context: Context, profile: AppProfile) = store(context, "profile", profile)

internal fun storeSettings(context: Context, settings: AppSettings) = store(context, "settings", settings)
