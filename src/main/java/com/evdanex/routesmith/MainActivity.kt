/*
 * Runs a single Compose screen flow that takes a driver from pasted manifest text through stop
 * extraction, stop ordering, per-stop directions and delivery logging to a saved route log.
 * RouteSmithApp holds all state in remembered variables and switches content on a Screen value,
 * and go clears any error on each switch. RouteBackend results arrive through callbacks that write
 * into those variables, which recomposes the screen. Order matters: Ocr fills stops, optimize
 * fills ordered, Summary resets index and log, MapNav and Nav step index through ordered, and
 * Complete saves the log. driverLocation and routeMetrics are plain helpers feeding the origin
 * point and the miles, minutes and fuel figures.
 */
package com.evdanex.routesmith

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import kotlin.math.max

/**
 * Text colours for the dark theme, declared internal so they are visible across the module.
 */
internal val TextPrimary = Color(0xFFE8EEF4)
internal val TextSecondary = Color(0xFF9AA8B6)
private val Background = Color(0xFF111820)

/** Assumed fuel economy for the fuel saved, in miles per gallon. */
private const val MILES_PER_GALLON = 25f
/**
 * Used by Form to split camelCase keys into labels, for example "driverName" becomes "driver
 * name", then "Driver name" after the first letter is uppercased.
 */
private val capital = Regex("[A-Z]")

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity only hosts the RouteSmithApp composable as its whole content.
        setContent(content = ComposableSingletonsMainActivity.routeSmithAppLambda)
    }
}

/** The device's last known location, or null without location permission. */
@SuppressLint("MissingPermission")
private fun driverLocation(context: Context): DriverLocation? {
    // Either fine or coarse permission is enough, and null is returned when neither is granted,
    // which is why the MissingPermission lint check is suppressed.
    val permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    if (permissions.none { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) return null
    val manager = context.getSystemService(LocationManager::class.java) ?: return null
    // Only enabled providers are queried, and providers with no cached fix are dropped. The newest
    // fix by time wins, and no enabled providers or no fixes gives null.
    val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    return location?.let { DriverLocation(LatLng(it.latitude, it.longitude), it.accuracy, it.time) }
}

/** Miles, minutes and fuel saved of the ordered route against the extracted order. */
private fun routeMetrics(extracted: List<Stop>, ordered: List<Stop>): Triple<Float, Float, Float> {
    // Stops without coordinates are skipped, distances between each consecutive pair of the
    // remaining stops are summed, and the meters are turned into miles, so fewer than two located
    // stops gives 0.
    fun miles(stops: List<Stop>) = stops.filter { it.latLng() != null }.zipWithNext(::distance).sum() / METERS_PER_MILE
    val miles = miles(ordered)
    // Minutes come from meters at DRIVING_SPEED_MPS divided by 60. Fuel saved is the miles cut
    // from the extracted order at 25 mpg, clamped at 0: 30 mi extracted against 20 mi ordered
    // gives 10 / 25 = 0.40 gal.
    return Triple(miles, miles * METERS_PER_MILE / DRIVING_SPEED_MPS / 60, max(0f, miles(extracted) - miles) / MILES_PER_GALLON)
}

@Composable
private fun Line(text: String, color: Color = TextPrimary) = Text(text, color = color)

@Composable
private fun Metrics(metrics: Triple<Float, Float, Float>) = Line("%.1f miles · %.0f minutes · %.2f gal fuel saved".format(metrics.first, metrics.second, metrics.third))

/** A field for each String and a Switch for each Boolean of values. */
@Composable
private fun Form(values: Map<String, Any?>, error: String?, save: (Map<String, Any?>) -> Unit) {
    // The draft is seeded once from values, so later changes to values are not picked up while the
    // Form stays in composition. Each edit builds a new map, which triggers recomposition.
    var draft by remember { mutableStateOf(values) }
    draft.forEach { (key, value) ->
        val label = key.replace(capital) { " " + it.value.lowercase() }.replaceFirstChar { it.uppercase() }
        // Booleans get a switch row. Every other value, including null, is shown via toString, and
        // editing stores the typed String whatever the value's earlier type.
        if (value is Boolean) {
            // The whole row handles the toggle, and the Switch gets no callback of its own, so
            // taps anywhere on the row flip the value.
            Row(Modifier.fillMaxWidth().toggleable(value) { draft = draft + (key to it) }, verticalAlignment = Alignment.CenterVertically) {
                Text(label, Modifier.weight(1f), color = TextPrimary)
                Switch(value, null)
            }
        } else {
            OutlinedTextField(value.toString(), { draft = draft + (key to it) }, Modifier.fillMaxWidth(), label = { Text(label) })
        }
    }
    // The caller's error message appears in red under the fields.
    error?.let { Line(it, Color(0xFFFF8A80)) }
    // The whole draft is handed to the caller, which does the parsing and persisting.
    Button({ save(draft) }) { Text("Save") }
}

/**
 * Wraps content in a dark theme, a full-screen surface and a scrolling column with 16dp padding
 * and 8dp spacing.
 */
@Composable
private fun Page(content: @Composable ColumnScope.() -> Unit) = MaterialTheme(colorScheme = darkColorScheme()) {
    Surface(Modifier.fillMaxSize(), color = Background) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

@Composable
internal fun RouteSmithApp() {
    val context = LocalContext.current
    // Created once and reused for every backend call made by this composable.
    val backend = remember { RouteBackend(context) }
    var screen by remember { mutableStateOf(Screen.Dashboard) }
    var profile by remember { mutableStateOf(AppProfile()) }
    var settings by remember { mutableStateOf(AppSettings()) }
    var stats by remember { mutableStateOf(DashboardStats()) }
    var history by remember { mutableStateOf(emptyList<RouteHistoryItem>()) }
    var error by remember { mutableStateOf<String?>(null) }
    var text by remember { mutableStateOf("") }
    var phase by remember { mutableStateOf(OcrPhase.Idle) }
    var stops by remember { mutableStateOf(emptyList<Stop>()) }
    var ordered by remember { mutableStateOf(emptyList<Stop>()) }
    // Position in ordered of the current stop, read by both MapNav and Nav.
    var index by remember { mutableIntStateOf(0) }
    // Observable list of per-stop outcomes, appended in stop order during the route.
    val log = remember { mutableStateListOf<RouteLog>() }
    // Recomputed only when stops or ordered change.
    val metrics = remember(stops, ordered) { routeMetrics(stops, ordered) }
    // Clearing the error first keeps a failed save's message from showing on the next screen.
    val go = { next: Screen -> error = null; screen = next }

    // Only these three screens intercept back and return to the Dashboard. Elsewhere the default
    // back behaviour applies.
    BackHandler(screen == Screen.Profile || screen == Screen.Settings || screen == Screen.History) { go(Screen.Dashboard) }
    Page {
        when (screen) {
            Screen.Dashboard -> {
                // Runs each time the Dashboard enters composition, so the figures refresh after
                // returning from any other screen. Null profile or settings fall back to defaults,
                // and the fifth callback value is ignored.
                LaunchedEffect(Unit) {
                    backend.getDashboardData { p, s, st, h, _ ->
                        profile = p ?: AppProfile()
                        settings = s ?: AppSettings()
                        stats = st
                        history = h
                    }
                }
                TextButton({ go(Screen.Settings) }, content = ComposableSingletonsMainActivity.settingsLambda)
                Column(Modifier.fillMaxWidth().clickable { go(Screen.Profile) }) {
                    Line("${profile.initials}  ${profile.driverName}")
                    Line(profile.company, TextSecondary)
                    Line("${profile.vehicle}  ${profile.plate}", TextSecondary)
                }
                Line("This week: ${stats.routesThisWeek} routes, %.1f miles, %.2f gal fuel saved".format(stats.milesThisWeek, stats.fuelSavedThisWeek))
                Line("Total: ${stats.totalRoutes} routes, %.1f miles".format(stats.totalMiles))
                stats.lastRoute?.let {
                    Line("Last route ${it.completedAt}: ${it.deliveredCount} of ${it.stopCount} delivered, ${it.minutes} min, %.2f gal saved".format(it.fuelSaved), TextSecondary)
                }
                OutlinedButton({ go(Screen.History) }) { Text("History", color = TextPrimary) }
                Button({ text = ""; phase = OcrPhase.Idle; go(Screen.Ocr) }) { Text("New route") }
            }
            // On success the returned profile is also stored locally and the app goes back to the
            // Dashboard. On failure it stays on the form with the failure's message.
            Screen.Profile -> Form(profile.toMap(), error) { draft ->
                backend.saveProfile(readProfile(draft)!!) { saved, e ->
                    if (saved == null) error = e?.message else { storeProfile(context, saved); go(Screen.Dashboard) }
                }
            }
            // Follows the same save, store and return path as the profile form, using settings.
            Screen.Settings -> Form(settings.toMap(), error) { draft ->
                backend.saveSettings(readSettings(draft)!!) { saved, e ->
                    if (saved == null) error = e?.message else { storeSettings(context, saved); go(Screen.Dashboard) }
                }
            }
            Screen.History -> {
                if (history.isEmpty()) Line("No routes yet", TextSecondary)
                history.forEach {
                    Line("${it.completedAt}: ${it.firstStop} → ${it.lastStop}, ${it.deliveredCount} delivered, ${it.skippedCount} skipped of ${it.stopCount}, %.1f mi, ${it.minutes} min, %.2f gal saved".format(it.miles, it.fuelSaved))
                }
            }
            Screen.Ocr -> {
                OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), placeholder = ComposableSingletonsMainActivity.pasteHintLambda)
                // Blank text is ignored. The current location, when available, goes along with the
                // text. An empty result returns to Idle so the button can be used again, and any
                // stops move the phase to Cascade.
                Button(onClick = {
                    if (text.isNotBlank()) {
                        phase = OcrPhase.Shimmer
                        backend.parseManifest(text, null, driverLocation(context)?.latLng) { found, _, _ ->
                            stops = found
                            phase = if (found.isEmpty()) OcrPhase.Idle else OcrPhase.Cascade
                        }
                    }
                }, content = ComposableSingletonsMainActivity.extractStopsLambda)
                if (phase == OcrPhase.Shimmer) LinearProgressIndicator(Modifier.fillMaxWidth())
                if (phase == OcrPhase.Cascade) {
                    stops.forEach { Line("${it.addr}  ${it.win}") }
                    // The ordering callback stores the new order and moves straight to Sequence,
                    // ignoring the second callback value.
                    Button({ backend.optimize(stops, driverLocation(context)?.latLng) { o, _ -> ordered = o; go(Screen.Sequence) } }) {
                        Text("Order stops")
                    }
                }
                OutlinedButton({ go(Screen.Dashboard) }, content = ComposableSingletonsMainActivity.backLambda)
            }
            Screen.Sequence -> {
                ordered.forEachIndexed { i, stop -> Line("${i + 1}. ${stop.addr}") }
                Button({ go(Screen.Summary) }) { Text("Continue") }
                OutlinedButton({ go(Screen.Ocr) }, content = ComposableSingletonsMainActivity.backLambda)
            }
            Screen.Summary -> {
                Line("${ordered.size} stops")
                Metrics(metrics)
                // Resetting index and log makes a restarted route begin at the first stop with no
                // outcomes recorded.
                Button({ index = 0; log.clear(); go(Screen.MapNav) }) { Text("Start route") }
            }
            Screen.MapNav -> {
                val stop = ordered[index]
                val to = stop.latLng()
                // The origin is the current location, else the previous stop's coordinates. At
                // index 0 getOrNull(-1) is null, so the first stop needs a location fix. It is
                // recomputed only when index changes.
                val from = remember(index) { driverLocation(context)?.latLng ?: ordered.getOrNull(index - 1)?.latLng() }
                // Keyed on index, so the previous stop's directions are dropped when the stop
                // changes.
                var directions by remember(index) { mutableStateOf<RouteDirections?>(null) }
                Line(stop.addr)
                if (from == null || to == null) Line("No coordinates for this stop", TextSecondary)
                else LaunchedEffect(index) { backend.getDirections(from, to, settings) { d, _ -> directions = d } }
                directions?.let { d ->
                    Line("%.1f miles · ${d.duration}".format(d.distanceMeters / METERS_PER_MILE))
                    d.steps.forEach { Line(it.instruction, TextSecondary) }
                }
                Button({
                    val intent = Intent(context, TurnByTurnActivity::class.java)
                        .putExtra(TurnByTurnActivity.EXTRA_TITLE, stop.addr)
                        .putExtra(TurnByTurnActivity.EXTRA_AVOID_TOLLS, settings.avoidTolls)
                        .putExtra(TurnByTurnActivity.EXTRA_AVOID_HIGHWAYS, settings.avoidHighways)
                    // Coordinates are added only when the stop has them, so the intent can carry
                    // just the title and avoid flags.
                    to?.let { intent.putExtra(TurnByTurnActivity.EXTRA_LAT, it.latitude).putExtra(TurnByTurnActivity.EXTRA_LNG, it.longitude) }
                    context.startActivity(intent)
                }, content = ComposableSingletonsMainActivity.navigateLambda)
                Button({ go(Screen.Nav) }, content = ComposableSingletonsMainActivity.logDeliveryLambda)
                OutlinedButton({ go(Screen.Summary) }, content = ComposableSingletonsMainActivity.backLambda)
            }
            Screen.Nav -> {
                val stop = ordered[index]
                // Appends the outcome, then advances to the next stop's MapNav or ends the route.
                // With 3 stops at index 2, 3 < 3 is false, so it goes to Complete.
                val record = { outcome: Outcome ->
                    log += RouteLog(stop.id, outcome)
                    if (index + 1 < ordered.size) {
                        index++
                        go(Screen.MapNav)
                    } else go(Screen.Complete)
                }
                Line(stop.addr)
                Line(stop.sub, TextSecondary)
                Line(stop.win, TextSecondary)
                // Index is zero-based, so 1 is added to show a one-based position.
                Line("${index + 1} of ${ordered.size}", TextSecondary)
                Button({ record(Outcome.Delivered) }, content = ComposableSingletonsMainActivity.deliveredLambda)
                OutlinedButton({ record(Outcome.Skip) }, content = ComposableSingletonsMainActivity.skipLambda)
            }
            Screen.Complete -> {
                // Saves once when this screen enters composition, passing a plain copy of the log
                // and ignoring the result.
                LaunchedEffect(Unit) { backend.saveRouteLog(ordered, log.toList(), metrics) {} }
                Line("Route complete")
                Line("Delivered: ${log.count { it.outcome == Outcome.Delivered }}")
                Line("Skipped: ${log.count { it.outcome == Outcome.Skip }}")
                Metrics(metrics)
                Button({ go(Screen.Dashboard) }) { Text("Done") }
            }
        }
    }
}
