// Stand-in for the Maps classes that the Google Navigation SDK carries inside it (not served here):
// a GoogleMap that draws nothing.
package com.google.android.gms.maps

class GoogleMap {
    enum class CameraPerspective { TILTED }

    fun followMyLocation(perspective: CameraPerspective) {}
}
