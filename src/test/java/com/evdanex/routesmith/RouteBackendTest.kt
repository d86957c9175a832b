package com.evdanex.routesmith

import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteBackendTest {
    private val context = RuntimeEnvironment.getApplication()
    private val backend = RouteBackend(context)

    @After
    fun clearFirebase() = FirebaseApp.clearInstancesForTest()

    @Test
    fun parseManifestGivesOneStopPerNonBlankLine() {
        val seen = mutableListOf<Any>()
        backend.parseManifest("12 Oak St, Unit 4, 9:00-11:00\n \n40 Elm Ave 9am-12pm, 37.78, -122.41", null, null) { stops, server, _ ->
            seen.add(server)
            seen.add(stops.map { "${it.id} ${it.addr}/${it.sub}/${it.win} ${it.latitude} ${it.x in 0f..1f && it.y in 0f..1f}" })
        }
        assertEquals(listOf(false, listOf("stop-1 12 Oak St/Unit 4/9:00-11:00 null true", "stop-2 40 Elm Ave//9am-12pm 37.78 true")), seen)
    }

    @Test
    fun optimizeTakesTheNearestStopNext() {
        val stops = parseStops("A, 37.0, -122.0\nB, 37.2, -122.0\nC, 37.1, -122.0")
        val orders = mutableListOf<String>()
        backend.optimize(stops, LatLng(37.3, -122.0)) { ordered, _ -> orders += ordered.joinToString("") { it.addr } }
        assertEquals(listOf("BCA"), orders)
    }

    @Test
    fun failedServerCallsFallBackToLocalResults() {
        FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").build())
        storeProfile(context, AppProfile(driverName = "Ann"))
        val seen = mutableListOf<Any?>()
        backend.parseManifest("1 Main St", null, null) { stops, server, e -> seen.addAll(listOf(stops.size, server, e?.javaClass)) }
        backend.getDashboardData { profile, _, _, _, e -> seen.addAll(listOf(profile?.driverName, e?.javaClass)) }
        backend.saveProfile(AppProfile()) { profile, e -> seen.addAll(listOf(profile, e?.javaClass)) }
        val ends = listOf(LatLng(37.0, -122.0), LatLng(37.1, -122.0))
        backend.getDirections(ends[0], ends[1], AppSettings()) { d, server -> seen.addAll(listOf(d.distanceMeters, d.duration, d.points, d.steps.size, server)) }
        shadowOf(Looper.getMainLooper()).idle()
        val io = IOException::class.java
        assertEquals(listOf(1, false, io, "Ann", io, null, io, 11098, "14 min", ends, 1, false), seen)
    }

    @Test
    fun readersReadWhatToMapWrites() {
        val stop = parseStops("1 Main St, Apt 2, 37.5, -122.5")[0]
        val point = LatLng(1.0, 2.0)
        assertEquals(
            listOf(listOf(stop), AppProfile(plate = "X1"), AppSettings(avoidTolls = true), listOf(point), null),
            listOf(
                readStops(listOf(stop.toMap(), "x")), readProfile(AppProfile(plate = "X1").toMap()), readSettings(AppSettings(avoidTolls = true).toMap()),
                readDirections(mapOf("points" to listOf(point.toMap())), point, point).points, readProfile("x"),
            ),
        )
        assertEquals(
            DashboardStats(totalRoutes = 3, lastRoute = DashboardLastRoute(fuelSaved = 4f)),
            readStats(mapOf("totalRoutes" to 3L, "lastRoute" to mapOf("fuelSaved" to 4))),
        )
    }
}
