/*
 * Enumerates ten fixed screen identifiers; declaration order sets each ordinal.
 */
package com.evdanex.routesmith

internal enum class Screen {
    Dashboard,
    Profile,
    Settings,
    History,
    Ocr,
    Sequence,
    Summary,
    Nav,
    MapNav,
    Complete,
}
