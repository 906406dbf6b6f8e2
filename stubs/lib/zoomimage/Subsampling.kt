// Stand-in for zoomimage (no Android artifact of it is served here): the subsampling types that
// the viewers and FixedSizeRegionDecoder use, over android.graphics.BitmapRegionDecoder.
package com.github.panpf.zoomimage.subsampling

import android.graphics.Bitmap
import com.github.panpf.zoomimage.util.IntRectCompat
import java.io.InputStream

class ImageSource(val key: String, private val open: () -> InputStream) {
    fun openSource(): InputStream = open()
}

data class ImageInfo(val width: Int, val height: Int, val mimeType: String)

data class SubsamplingImage(val imageSource: ImageSource, val imageInfo: ImageInfo?)

interface RegionDecoder : AutoCloseable {
    val subsamplingImage: SubsamplingImage
    val imageInfo: ImageInfo
    fun prepare()
    fun decodeRegion(region: IntRectCompat, sampleSize: Int): Bitmap
    fun copy(): RegionDecoder

    interface Factory {
        suspend fun accept(subsamplingImage: SubsamplingImage): Boolean
        fun create(subsamplingImage: SubsamplingImage, imageSource: ImageSource): RegionDecoder
        fun checkSupport(mimeType: String): Boolean?
    }
}

class SubsamplingState {
    var regionDecoders: List<RegionDecoder.Factory> = emptyList()
}
