// Stand-in for zoomimage (see Subsampling.kt): a plain zooming image. Coil shows the model; a
// double tap zooms in and out; an image larger than its box (its file in Coil's disk cache) is
// decoded through the first region decoder factory that accepts it. With a read mode set, an
// image longer, in proportion, than its box shows at the box's width from its top, and a vertical
// drag moves through it (at its ends nested scrolling hands the drag on, to the reader's pager).
package com.github.panpf.zoomimage

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import coil3.SingletonImageLoader
import coil3.compose.AsyncImage
import com.github.panpf.zoomimage.subsampling.ImageInfo
import com.github.panpf.zoomimage.subsampling.ImageSource
import com.github.panpf.zoomimage.subsampling.RegionDecoder
import com.github.panpf.zoomimage.subsampling.SubsamplingImage
import com.github.panpf.zoomimage.subsampling.SubsamplingState
import com.github.panpf.zoomimage.util.IntRectCompat
import com.github.panpf.zoomimage.zoom.ZoomableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CoilZoomState {
    val zoomable = ZoomableState()
    val subsampling = SubsamplingState()
}

@Composable
fun rememberCoilZoomState(): CoilZoomState = remember { CoilZoomState() }

@Composable
fun CoilZoomAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    placeholder: Painter? = null,
    error: Painter? = null,
    contentScale: ContentScale = ContentScale.Fit,
    filterQuality: FilterQuality = DrawScope.DefaultFilterQuality,
    zoomState: CoilZoomState = rememberCoilZoomState(),
) {
    val context = LocalContext.current
    var scale by remember { mutableFloatStateOf(1f) }
    var boxSize by remember { mutableStateOf(IntSize.Zero) }
    var loadedSize by remember(model) { mutableStateOf<Size?>(null) }
    var region by remember(model) { mutableStateOf<ImageBitmap?>(null) }
    val scroll = rememberScrollState()
    val size = loadedSize
    val fill = if (zoomState.zoomable.readMode != null && size != null && boxSize.width > 0 &&
        size.height / size.width > boxSize.height.toFloat() / boxSize.width
    ) Modifier.fillMaxSize().verticalScroll(scroll).aspectRatio(size.width / size.height) else Modifier.fillMaxSize()
    // Zoom is only a double tap between 1x and 2x about the centre, with no pinch, pan or fling,
    // whereas zoomimage zooms by pinch and pans and flings by drag.
    Box(
        modifier
            .clipToBounds()
            .onSizeChanged { boxSize = it }
            .pointerInput(Unit) { detectTapGestures(onDoubleTap = { scale = if (scale > 1f) 1f else 2f }) }
            .graphicsLayer { scaleX = scale; scaleY = scale }
    ) {
        val shown = region
        if (shown != null) {
            Image(shown, contentDescription, fill, contentScale = contentScale, filterQuality = filterQuality)
        } else {
            AsyncImage(
                model = model,
                contentDescription = contentDescription,
                modifier = fill,
                placeholder = placeholder,
                error = error,
                contentScale = contentScale,
                filterQuality = filterQuality,
                onSuccess = { loadedSize = it.painter.intrinsicSize },
            )
        }
    }
    LaunchedEffect(model, loadedSize, boxSize) {
        if (loadedSize == null || boxSize == IntSize.Zero) return@LaunchedEffect
        region = withContext(Dispatchers.IO) {
            decodeShownRegion(context, model.toString(), boxSize, zoomState.subsampling.regionDecoders)
        }
    }
}

private suspend fun decodeShownRegion(
    context: Context,
    key: String,
    boxSize: IntSize,
    factories: List<RegionDecoder.Factory>,
): ImageBitmap? {
    val file = SingletonImageLoader.get(context).diskCache?.openSnapshot(key)?.use { it.data.toFile() } ?: return null
    // Coil shows the image scaled to its box; only one larger than the box is decoded by region.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    file.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
    if (bounds.outWidth <= boxSize.width && bounds.outHeight <= boxSize.height) return null
    val source = ImageSource(key) { file.inputStream() }
    val image = SubsamplingImage(source, ImageInfo(bounds.outWidth, bounds.outHeight, bounds.outMimeType ?: ""))
    val factory = factories.firstOrNull { it.accept(image) } ?: return null
    val decoder = factory.create(image, source)
    return decoder.use {
        it.prepare()
        val info = it.imageInfo
        var sampleSize = 1
        // The whole image is decoded once, at the largest power-of-two sample size that keeps its
        // width at least the box's: a 3000-wide image in a 1080 box gives 2, so a 1500-wide
        // bitmap. zoomimage instead decodes tiles for the part in view at the current zoom.
        while (info.width / (sampleSize * 2) >= boxSize.width) sampleSize *= 2
        it.decodeRegion(IntRectCompat(0, 0, info.width, info.height), sampleSize).asImageBitmap()
    }
}
