package com.evdanex.routesmith

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evdanex.routesmith.TurnByTurnActivity.Companion.EXTRA_AVOID_HIGHWAYS
import com.evdanex.routesmith.TurnByTurnActivity.Companion.EXTRA_LAT
import com.evdanex.routesmith.TurnByTurnActivity.Companion.EXTRA_TITLE
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteSmithAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()

    @Test
    fun savedProfileShowsAgainAfterReload() {
        click("RS  RouteSmith Driver")
        rule.onNodeWithText("Driver name").performTextReplacement("Ann Lee")
        click("Save")
        shows("RS  Ann Lee")
    }

    @Test
    fun emptyHistoryAndBlankTextShowNothing() {
        click("History")
        shows("No routes yet")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        click("New route")
        click("Extract stops")
        rule.onNodeWithText("Order stops").assertDoesNotExist()
        click("Back")
        shows("New route")
    }

    @Test
    fun pastedStopsRunThroughTheRouteToComplete() {
        click("Settings")
        click("Avoid highways")
        click("Save")
        click("New route")
        rule.onNode(hasSetTextAction()).performTextInput("1 Oak St, 37.0, -122.0\n2 Elm St, 37.2, -122.0\n3 Ash St, 37.1, -122.0")
        click("Extract stops")
        click("Order stops")
        shows("2. 3 Ash St")
        click("Continue")
        shows("13.8 miles · 28 minutes · 0.28 gal fuel saved")
        click("Start route")
        shows("No coordinates for this stop")
        click("Log delivery")
        click("Delivered")
        shows("Head straight to the destination")
        click("Navigate to destination")
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(listOf("3 Ash St", 37.1, true), listOf(intent.getStringExtra(EXTRA_TITLE), intent.getDoubleExtra(EXTRA_LAT, 0.0), intent.getBooleanExtra(EXTRA_AVOID_HIGHWAYS, false)))
        click("Log delivery")
        click("Skip")
        click("Log delivery")
        click("Delivered")
        shows("Delivered: 2")
        shows("Skipped: 1")
        click("Done")
        shows("New route")
    }
}
