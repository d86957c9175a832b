/*
 * Shows a full-screen Google Navigation SDK view that drives to one destination, read from intent
 * extras. onCreate builds the layout first, which also assigns the status label, and then either
 * starts navigation or requests location permission and resumes from onRequestPermissionsResult.
 * Starting navigation fetches a Navigator asynchronously, sets the camera to follow the user and
 * routes to a single waypoint. Guidance begins only when routing reports OK. The status label
 * carries progress and failure text for every step, and each activity lifecycle callback is
 * forwarded to the NavigationView.
 */
package com.evdanex.routesmith

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.navigation.NavigationApi
import com.google.android.libraries.navigation.NavigationView
import com.google.android.libraries.navigation.Navigator
import com.google.android.libraries.navigation.RoutingOptions
import com.google.android.libraries.navigation.Waypoint

/**
 * In-app Google Navigation UI for a single destination.
 */
class TurnByTurnActivity : ComponentActivity() {
    /**
     * Created in onCreate. It is nullable, so the lifecycle forwarding below uses ?. and does
     * nothing when the view is absent.
     */
    private var navigationView: NavigationView? = null
    /**
     * Stays null until onNavigatorReady runs, so onDestroy stops guidance only if a Navigator was
     * actually obtained.
     */
    private var navigator: Navigator? = null
    /**
     * Assigned inside buildLayout, so nothing may read it before setContentView(buildLayout(...))
     * runs in onCreate.
     */
    private lateinit var status: TextView

    /**
     * Rebuilt from the intent on every read. Each axis falls back to its own default, so an intent
     * carrying only a latitude still yields a point that uses the default longitude.
     */
    private val destination: LatLng
        get() = LatLng(
            intent.getDoubleExtra(EXTRA_LAT, 37.7666),
            intent.getDoubleExtra(EXTRA_LNG, -120.8472)
        )

    /**
     * An absent or blank title, such as "  ", becomes "Destination".
     */
    private val destinationTitle: String
        get() = intent.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotBlank() } ?: "Destination"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view's own onCreate receives the saved state before the view is attached and before
        // any later lifecycle call is forwarded to it.
        navigationView = NavigationView(this).also { it.onCreate(savedInstanceState) }
        setContentView(buildLayout(navigationView!!))

        // Either the fine or the coarse location grant is enough to start.
        if (hasLocationPermission()) initializeNavigation() else {
            status.text = "Location permission is required for turn-by-turn navigation"
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A different request code or a denial falls into the else branch and shows the denial
        // message.
        if (requestCode == LOCATION_PERMISSION_REQUEST && hasLocationPermission()) {
            initializeNavigation()
        } else {
            status.text = "Location permission denied"
            Toast.makeText(this, "Location permission is required for in-app navigation.", Toast.LENGTH_LONG).show()
        }
    }

    private fun initializeNavigation() {
        status.text = "Starting in-app navigation"
        navigationView?.setNavigationUiEnabled(true)

        NavigationApi.getNavigator(this, object : NavigationApi.NavigatorListener {
            override fun onNavigatorReady(readyNavigator: Navigator) {
                navigator = readyNavigator
                readyNavigator.setTaskRemovedBehavior(Navigator.TaskRemovedBehavior.QUIT_SERVICE)
                navigationView?.getMapAsync { googleMap ->
                    googleMap.followMyLocation(GoogleMap.CameraPerspective.TILTED)
                }
                // Routing starts only inside this callback, so a destination is set only after a
                // Navigator exists.
                routeToDestination(readyNavigator)
            }

            // The status label stays visible with the failure text, and the toast text comes from
            // navigationError.
            override fun onError(errorCode: Int) {
                status.text = "Navigation unavailable"
                Toast.makeText(this@TurnByTurnActivity, navigationError(errorCode), Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun routeToDestination(activeNavigator: Navigator) {
        status.text = "Calculating route to $destinationTitle"
        val latLng = destination
        val waypoint = Waypoint.builder()
            .setLatLng(latLng.latitude, latLng.longitude)
            .setTitle(destinationTitle)
            .setVehicleStopover(true)
            .build()
        // Tolls and highways are avoided only when the caller passes true, so absent extras allow
        // both. Route calculation waits at most 15,000 ms for a location fix.
        val routingOptions = RoutingOptions()
            .travelMode(RoutingOptions.TravelMode.DRIVING)
            .avoidTolls(intent.getBooleanExtra(EXTRA_AVOID_TOLLS, false))
            .avoidHighways(intent.getBooleanExtra(EXTRA_AVOID_HIGHWAYS, false))
            .locationTimeoutMs(15_000L)

        // On OK the status banner is hidden so it stops covering the guidance UI. Any other status
        // is shown by name in both the label and a toast.
        activeNavigator.setDestination(waypoint, routingOptions).setOnResultListener { routeStatus ->
            if (routeStatus == Navigator.RouteStatus.OK) {
                status.visibility = View.GONE
                activeNavigator.startGuidance()
            } else {
                status.text = "Route unavailable: $routeStatus"
                Toast.makeText(
                    this,
                    "Could not start turn-by-turn navigation: $routeStatus",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun buildLayout(navView: NavigationView): FrameLayout {
        return FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            // The navigation view is added first, so in FrameLayout drawing order the status label
            // and the Close button sit on top of it.
            addView(navView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))

            // Assigns the lateinit status property as a side effect of building the layout.
            status = TextView(this@TurnByTurnActivity).apply {
                setTextColor(Color.WHITE)
                setBackgroundColor(0xCC111820.toInt())
                textSize = 15f
                gravity = Gravity.CENTER
                setPadding(28, 22, 28, 22)
                text = "Preparing navigation"
            }
            addView(status, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP
            ).apply {
                // Margins and padding here are raw pixels, not dp, so their on-screen size changes
                // with screen density.
                leftMargin = 28
                rightMargin = 28
                topMargin = 92
            })

            val close = Button(this@TurnByTurnActivity).apply {
                text = "Close"
                // finish leads to onDestroy, which stops guidance before the view is torn down.
                setOnClickListener { finish() }
            }
            addView(close, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END
            ).apply {
                rightMargin = 32
                bottomMargin = 48
            })
        }
    }

    private fun hasLocationPermission(): Boolean {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Other codes show the raw number.
     */
    private fun navigationError(errorCode: Int): String = when (errorCode) {
        NavigationApi.ErrorCode.NOT_AUTHORIZED -> "Navigation SDK is not authorized for this app."
        NavigationApi.ErrorCode.TERMS_NOT_ACCEPTED -> "Navigation terms were not accepted."
        NavigationApi.ErrorCode.NETWORK_ERROR -> "Network unavailable while starting navigation."
        NavigationApi.ErrorCode.LOCATION_PERMISSION_MISSING -> "Location permission is missing."
        else -> "Navigation error: $errorCode"
    }

    override fun onStart() {
        super.onStart()
        navigationView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        navigationView?.onResume()
    }

    override fun onPause() {
        // Pause and stop are forwarded to the view before super runs, while start and resume are
        // forwarded after it.
        navigationView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        navigationView?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Guidance is stopped before the view is destroyed. This is skipped if the navigator was
        // never obtained.
        navigator?.stopGuidance()
        navigationView?.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Lets the view write its state into the same bundle that onCreate later passes back to
        // it.
        navigationView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    companion object {
        const val EXTRA_LAT = "lat"
        const val EXTRA_LNG = "lng"
        const val EXTRA_TITLE = "title"
        const val EXTRA_AVOID_TOLLS = "avoid_tolls"
        const val EXTRA_AVOID_HIGHWAYS = "avoid_highways"
        /**
         * Matched in onRequestPermissionsResult, where any other code is treated as a denial.
         */
        private const val LOCATION_PERMISSION_REQUEST = 2104
    }
}
