/*
 * Stores each piece of fixed Compose slot content as one lambda value, so callers pass the same
 * instance on every recomposition. Each lambda draws a single Text, except the first, which calls
 * RouteSmithApp.
 */
package com.evdanex.routesmith

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Holds stable Compose lambdas used as `@Composable` slot content in MainActivity.kt.
 */
object ComposableSingletonsMainActivity {

    internal val routeSmithAppLambda: @Composable () -> Unit = @Composable {
        RouteSmithApp()
    }

    // Content for the buttons and the text field placeholder.

    internal val pasteHintLambda: @Composable () -> Unit = @Composable {
        // Unlike the button lambdas below, this one has no RowScope receiver, so it fits a plain
        // composable slot such as a text field placeholder. The 0.35 alpha dims the white hint
        // text.
        Text("Paste raw dispatch text or import a file", color = Color.White.copy(alpha = 0.35f))
    }

    /**
     * The RowScope receiver matches the Row-based content slot that Material buttons take.
     */
    internal val extractStopsLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Extract stops", fontWeight = FontWeight.Bold)
    }

    internal val backLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Back", color = TextPrimary)
    }

    internal val logDeliveryLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Log delivery", fontWeight = FontWeight.Bold)
    }

    internal val settingsLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Settings", color = TextSecondary, fontSize = 12.sp)
    }

    internal val navigateLambda: @Composable RowScope.() -> Unit = @Composable {
        // maxLines = 1 keeps the label on one line and cuts off text that does not fit instead of
        // wrapping it.
        Text(
            "Navigate to destination",
            fontSize = 15.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
        )
    }

    internal val skipLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Skip", fontWeight = FontWeight.SemiBold)
    }

    internal val deliveredLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Delivered", fontWeight = FontWeight.Bold)
    }
}
