package com.evdanex.routesmith

/**
 * Declaration order fixes each phase's ordinal, and Idle comes first.
 */
private enum class OcrPhase {
    Idle,
    Shimmer,
    Cascade,
}
