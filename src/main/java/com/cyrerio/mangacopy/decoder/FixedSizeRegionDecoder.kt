/*
 * Wraps the library's Android region decoder and forwards every call to it; only decodeRegion adds
 * a step of its own. At full resolution (sampleSize 1) it compares the decoded bitmap with the
 * region's width and height. If they differ, it scales the bitmap to exactly that size and
 * recycles the original. Copies and factory-made instances each wrap their own delegate, and
 * equality and hash follow that delegate. The nested factory leaves acceptance and MIME checks to
 * the delegate factory.
 */
package com.cyrerio.mangacopy.decoder

import android.graphics.Bitmap
import android.util.Log
import com.github.panpf.zoomimage.subsampling.ImageInfo
import com.github.panpf.zoomimage.subsampling.ImageSource
import com.github.panpf.zoomimage.subsampling.RegionDecoder
import com.github.panpf.zoomimage.subsampling.SubsamplingImage
import com.github.panpf.zoomimage.subsampling.internal.AndroidRegionDecoder
import com.github.panpf.zoomimage.util.IntRectCompat

/**
 * 固定尺寸区域解码器
 * 在原始层级(sampleSize == 1)下确保解码的区域精确匹配请求的尺寸
 */
class FixedSizeRegionDecoder(private val delegate: AndroidRegionDecoder) : RegionDecoder {

    override val subsamplingImage: SubsamplingImage
        get() = delegate.subsamplingImage

    override val imageInfo: ImageInfo
        get() = delegate.imageInfo

    override fun prepare() {
        delegate.prepare()
    }

    /**
     * Example: region left 100, right 612, top 0, bottom 512 expects 512x512; a 510x512 result is
     * scaled to 512x512 with filtering. Any other sampleSize returns the delegate's bitmap as is.
     */
    override fun decodeRegion(region: IntRectCompat, sampleSize: Int): Bitmap {
        val rawBitmap = delegate.decodeRegion(region, sampleSize)

        // 如果是原始层级(sampleSize == 1)且尺寸不匹配，进行缩放修正
        if (sampleSize == 1) {
            val expectedRawWidth = (region.right - region.left)
            val expectedRawHeight = (region.bottom - region.top)

            if (rawBitmap.width != expectedRawWidth || rawBitmap.height != expectedRawHeight) {

                Log.w(TAG, "Fixing tile size mismatch: " +
                        "expected=${expectedRawWidth}x${expectedRawHeight}, " +
                        "actual=${rawBitmap.width}x${rawBitmap.height}, " +
                        "region=$region")

                // 缩放到正确的尺寸
                val fixedBitmap = Bitmap.createScaledBitmap(
                    rawBitmap,
                    expectedRawWidth,
                    expectedRawHeight,
                    true
                )

                // 释放原始bitmap
                if (fixedBitmap != rawBitmap) {
                    // createScaledBitmap may return its source unchanged, and recycling it then
                    // would return a dead bitmap.
                    rawBitmap.recycle()
                }

                return fixedBitmap
            }
        }

        return rawBitmap
    }

    override fun copy(): RegionDecoder {
        // The cast throws ClassCastException if the delegate's copy is not an
        // AndroidRegionDecoder.
        val newDelegate = delegate.copy() as AndroidRegionDecoder
        return FixedSizeRegionDecoder(newDelegate)
    }

    override fun close() {
        delegate.close()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FixedSizeRegionDecoder) return false
        return delegate == other.delegate
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }

    override fun toString(): String {
        return "FixedSizeRegionDecoder($delegate)"
    }

    class Factory : RegionDecoder.Factory {
        /**
         * Each Factory creates its own delegate factory, and it holds no other state.
         */
        private val delegateFactory = AndroidRegionDecoder.Factory()

        override suspend fun accept(subsamplingImage: SubsamplingImage): Boolean {
            return delegateFactory.accept(subsamplingImage)
        }

        override fun create(
            subsamplingImage: SubsamplingImage,
            imageSource: ImageSource
        ): RegionDecoder {
            return FixedSizeRegionDecoder(
                delegateFactory.create(subsamplingImage, imageSource)
            )
        }

        override fun checkSupport(mimeType: String): Boolean? {
            return delegateFactory.checkSupport(mimeType)
        }

        /**
         * Any two Factory instances are equal, which matches the class-based hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Factory) return false
            return true
        }

        override fun hashCode(): Int {
            return this::class.hashCode()
        }

        override fun toString(): String = "FixedSizeRegionDecoder"
    }

    companion object {
        private const val TAG = "FixedSizeRegionDecoder"
    }
}
