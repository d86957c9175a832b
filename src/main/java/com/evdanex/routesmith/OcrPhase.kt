/*
 * Stages of stop extraction: idle, waiting on the backend, and showing results.
 */
package com.evdanex.routesmith

internal enum class OcrPhase {
    Idle,
    Shimmer,
    Cascade,
}
