// Stand-in for zoomimage (see Subsampling.kt): the region decoder over BitmapRegionDecoder.
package com.github.panpf.zoomimage.subsampling.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import com.github.panpf.zoomimage.subsampling.ImageInfo
import com.github.panpf.zoomimage.subsampling.ImageSource
import com.github.panpf.zoomimage.subsampling.RegionDecoder
import com.github.panpf.zoomimage.subsampling.SubsamplingImage
import com.github.panpf.zoomimage.util.IntRectCompat

class AndroidRegionDecoder(
    override val subsamplingImage: SubsamplingImage,
    private val imageSource: ImageSource,
) : RegionDecoder {
    private var decoder: BitmapRegionDecoder? = null

    override val imageInfo: ImageInfo
        get() = subsamplingImage.imageInfo
            ?: decoder().let { ImageInfo(it.width, it.height, "") }

    private fun decoder(): BitmapRegionDecoder = decoder
        ?: imageSource.openSource().use { BitmapRegionDecoder.newInstance(it) }!!.also { decoder = it }

    override fun prepare() {
        decoder()
    }

    override fun decodeRegion(region: IntRectCompat, sampleSize: Int): Bitmap =
        decoder().decodeRegion(
            Rect(region.left, region.top, region.right, region.bottom),
            BitmapFactory.Options().apply { inSampleSize = sampleSize },
        )

    override fun copy(): RegionDecoder = AndroidRegionDecoder(subsamplingImage, imageSource)

    override fun close() {
        decoder?.recycle()
        decoder = null
    }

    class Factory : RegionDecoder.Factory {
        override suspend fun accept(subsamplingImage: SubsamplingImage): Boolean = true

        override fun create(subsamplingImage: SubsamplingImage, imageSource: ImageSource): AndroidRegionDecoder =
            AndroidRegionDecoder(subsamplingImage, imageSource)

        override fun checkSupport(mimeType: String): Boolean? =
            mimeType in listOf("image/jpeg", "image/png", "image/webp")
    }
}
