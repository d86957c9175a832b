package com.evdanex.routesmith

/**
 * Only two outcomes exist, and reordering them changes their ordinals.
 */
private enum class Outcome { Delivered, Skip }
