package com.evdanex.routesmith

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.libraries.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TurnByTurnActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity by lazy {
        val intent = Intent(app, TurnByTurnActivity::class.java).putExtra("lat", 37.5).putExtra("title", "1 Oak St").putExtra("avoid_tolls", true)
        Robolectric.buildActivity(TurnByTurnActivity::class.java, intent).setup().get()
    }

    private fun field(name: String) = TurnByTurnActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity)

    @Test
    fun withPermissionGuidanceRunsToTheIntentsStop() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        with(field("navigator") as Navigator) {
            assertEquals(
                listOf(37.5, -120.8472, "1 Oak St", true, false, true, View.GONE),
                listOf(destination!!.latitude, destination!!.longitude, destination!!.title, routingOptions!!.avoidTolls, routingOptions!!.avoidHighways, guidanceRunning, (field("status") as TextView).visibility),
            )
        }
    }

    @Test
    fun withoutPermissionTheBannerAsksAndDenialShows() {
        val status = field("status") as TextView
        assertEquals("Location permission is required for turn-by-turn navigation", status.text)
        activity.onRequestPermissionsResult(2104, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(-1))
        assertEquals("Location permission denied", status.text)
    }
}
