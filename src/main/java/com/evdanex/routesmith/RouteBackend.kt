/*
 * Sends route-planning requests to Firebase callable functions and falls back to local computation
 * when Firebase is unavailable or a call fails. Every method first reads `ready`. If no Firebase
 * app exists, it calls its callback synchronously, before returning, with local results. Otherwise
 * it calls the named HTTPS function, and the callback runs later from the Task success, failure or
 * complete listener. Where a callback takes a Boolean, true means the server answered and false
 * means local fallback data was used.
 */
package com.evdanex.routesmith

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.functions.FirebaseFunctions

internal class RouteBackend(private val context: Context) {
    /**
     * This is a getter, so it is re-evaluated on every call and picks up a Firebase app that was
     * initialized after construction.
     */
    private val ready: Boolean get() = FirebaseApp.getApps(context).isNotEmpty()

    fun parseManifest(text: String, imageBase64: String?, origin: LatLng?, done: (List<Stop>, Boolean, Throwable?) -> Unit) {
        if (!ready) {
            // The fallback parses only `text`, so the image and origin are ignored unless the
            // server is reachable.
            done(parseStops(text), false, IllegalStateException("Firebase is not configured"))
            return
        }
        // A null image is sent as an empty string, while a null origin is sent as a null value.
        FirebaseFunctions.getInstance()
            .getHttpsCallable("parseManifest")
            .call(hashMapOf("text" to text, "imageBase64" to (imageBase64 ?: ""), "origin" to origin?.toMap()))
            .addOnSuccessListener { result ->
                val data = result.data as? Map<String, Any?>
                // If the result is not a map, readStops receives null, and the flag is still true.
                done(readStops(data?.get("stops")), true, null)
            }
            .addOnFailureListener { done(parseStops(text), false, it) }
    }

    /**
     * The callback reports optimized stops plus whether they came from the server.
     */
    fun optimize(stops: List<Stop>, origin: LatLng?, done: (List<Stop>, Boolean) -> Unit) {
        if (!ready) {
            done(nearestNeighbor(stops, origin), false)
            return
        }
        FirebaseFunctions.getInstance()
            .getHttpsCallable("optimizeRoute")
            .call(hashMapOf("stops" to stops.map { it.toMap() }, "origin" to origin?.toMap()))
            .addOnSuccessListener { result ->
                val data = result.data as? Map<String, Any?>
                val optimized = readStops(data?.get("stops"))
                // An empty server list is replaced by the local nearestNeighbor order, but the
                // flag stays true because the server did answer.
                done(if (optimized.isEmpty()) nearestNeighbor(stops, origin) else optimized, true)
            }
            .addOnFailureListener { done(nearestNeighbor(stops, origin), false) }
    }

    /**
     * The metrics triple is read positionally as miles, minutes and fuelSaved. The callback
     * carries no result, so callers cannot tell whether the save happened.
     */
    fun saveRouteLog(
        stops: List<Stop>,
        log: List<RouteLog>,
        metrics: Triple<Float, Float, Float>,
        done: () -> Unit,
    ) {
        if (!ready) {
            done()
            return
        }
        // Outcomes are sent as their lowercased enum name, and the callback runs whether the call
        // succeeds or fails.
        FirebaseFunctions.getInstance()
            .getHttpsCallable("saveRouteLog")
            .call(hashMapOf(
                "stops" to stops.map { it.toMap() },
                "log" to log.map { mapOf("id" to it.id, "outcome" to it.outcome.name.lowercase()) },
                "metrics" to mapOf("miles" to metrics.first, "minutes" to metrics.second, "fuelSaved" to metrics.third),
            ))
            .addOnCompleteListener { done() }
    }

    fun getDashboardData(done: (AppProfile?, AppSettings?, DashboardStats, List<RouteHistoryItem>, Throwable?) -> Unit) {
        if (!ready) {
            // Profile and settings are loaded locally from context, while stats are defaulted and
            // history is empty.
            done(loadProfile(context), loadSettings(context), DashboardStats(), emptyList(), IllegalStateException("Firebase is not configured"))
            return
        }
        FirebaseFunctions.getInstance()
            .getHttpsCallable("getDashboardData")
            .call()
            .addOnSuccessListener { result ->
                val data = result.data as? Map<String, Any?>
                done(
                    readProfile(data?.get("profile")),
                    readSettings(data?.get("settings")),
                    readStats(data?.get("stats")),
                    readHistory(data?.get("history")),
                    null,
                )
            }
            .addOnFailureListener { done(loadProfile(context), loadSettings(context), DashboardStats(), emptyList(), it) }
    }

    /**
     * When Firebase is not ready, the input profile is echoed back with an error. On failure, the
     * profile is null, so callers must handle null.
     */
    fun saveProfile(profile: AppProfile, done: (AppProfile?, Throwable?) -> Unit) {
        if (!ready) {
            done(profile, IllegalStateException("Firebase is not configured"))
            return
        }
        FirebaseFunctions.getInstance()
            .getHttpsCallable("saveUserProfile")
            .call(mapOf("profile" to profile.toMap()))
            .addOnSuccessListener { result ->
                val data = result.data as? Map<String, Any?>
                done(readProfile(data?.get("profile")), null)
            }
            .addOnFailureListener { done(null, it) }
    }

    /**
     * This mirrors saveProfile: it echoes the input when not ready and returns null settings with
     * the error on failure.
     */
    fun saveSettings(settings: AppSettings, done: (AppSettings?, Throwable?) -> Unit) {
        if (!ready) {
            done(settings, IllegalStateException("Firebase is not configured"))
            return
        }
        FirebaseFunctions.getInstance()
            .getHttpsCallable("saveUserSettings")
            .call(mapOf("settings" to settings.toMap()))
            .addOnSuccessListener { result ->
                val data = result.data as? Map<String, Any?>
                done(readSettings(data?.get("settings")), null)
            }
            .addOnFailureListener { done(null, it) }
    }

    fun getDirections(origin: LatLng, destination: LatLng, settings: AppSettings, done: (RouteDirections, Boolean) -> Unit) {
        // The fallback is built once up front so that the not-ready, empty-result and failure
        // paths all return the same local route.
        val fallback = fallbackDirections(origin, destination)
        if (!ready) {
            done(fallback, false)
            return
        }
        FirebaseFunctions.getInstance()
            .getHttpsCallable("getDirections")
            .call(hashMapOf<String, Any?>(
                "origin" to origin.toMap(),
                "destination" to destination.toMap(),
                "avoidTolls" to settings.avoidTolls,
                "avoidHighways" to settings.avoidHighways,
            ))
            .addOnSuccessListener { result ->
                val data = result.data as? Map<String, Any?>
                // origin and destination are passed along so readDirections can fill in values the
                // response lacks.
                val directions = readDirections(data, origin, destination)
                // An empty polyline from the server falls back to the local route
                done(directions.takeIf { it.points.isNotEmpty() } ?: fallback, true)
            }
            .addOnFailureListener { done(fallback, false) }
    }
}
