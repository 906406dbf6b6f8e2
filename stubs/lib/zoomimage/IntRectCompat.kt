// Stand-in for zoomimage (see Subsampling.kt): an integer rectangle.
package com.github.panpf.zoomimage.util

data class IntRectCompat(val left: Int, val top: Int, val right: Int, val bottom: Int)
