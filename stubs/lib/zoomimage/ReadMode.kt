// Stand-in for zoomimage (see Subsampling.kt): the zoom settings that the viewers set; CoilZoomAsyncImage
// shows a long image by its read mode.
package com.github.panpf.zoomimage.zoom

/**
 * These values are only held: CoilZoomAsyncImage checks just that a read mode is set and ignores
 * sizeType and decider, which zoomimage uses to decide how a long image is shown.
 */
data class ReadMode(val sizeType: Int, val decider: Decider) {
    interface Decider {
        companion object {
            val Default: Decider = object : Decider {}
        }
    }
}

class ZoomableState {
    var readMode: ReadMode? = null
    var disabledGestureTypes: Int = 0
}
