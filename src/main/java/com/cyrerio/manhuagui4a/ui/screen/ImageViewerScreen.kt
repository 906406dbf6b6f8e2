/*
 * Shows a chapter's images in a full-screen dialog that is in one of three states: the
 * reading-direction picker while showSettings is true, a loading screen while isLoadingImageData
 * is true, or the reader. The reader pairs a tappable page counter with a pager. The pager is
 * vertical for one direction string and horizontal otherwise, and each page loads one image URL
 * into a zoomable Coil image. Page changes flow from the pager state through a LaunchedEffect into
 * currentPageState and out through updateProgress. Edge tap zones turn pages and, on the first or
 * last page, hand the neighbouring chapter to the caller. The toolbar adds a settings icon and a
 * page-jump field whose text sits in jumpPageState until jumpImageViewerToPageNo is given it.
 */
package com.cyrerio.manhuagui4a.ui.screen

import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.github.panpf.zoomimage.CoilZoomAsyncImage
import com.github.panpf.zoomimage.rememberCoilZoomState
import com.github.panpf.zoomimage.zoom.ReadMode
import com.cyrerio.mangacopy.decoder.FixedSizeRegionDecoder
import com.cyrerio.manhuagui4a.HideSystemBars
import com.cyrerio.manhuagui4a.R
import com.cyrerio.manhuagui4a.entity.ComicChapter
import com.cyrerio.manhuagui4a.entity.ComicChapterImage
import com.cyrerio.manhuagui4a.entity.ReadingDirection
import com.cyrerio.manhuagui4a.findActivity
import com.cyrerio.manhuagui4a.ui.ext.CustomBasicTextField
import kotlinx.coroutines.launch

/**
 * Full-screen reader for one chapter's images, shown as a dialog. Whenever neither settings nor
 * the loading screen is showing, imageUrlList must be non-null, because the `!!` calls below throw
 * otherwise. Page numbers passed to updateProgress are 1-based.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun ImageViewerScreen(
    initialPage: Int, imageUrlList: List<ComicChapterImage>?,
    isLoadingImageData: Boolean = false,
    readingDirection: String = "从左往右",
    nextChapter: ComicChapter? = null,
    prevChapter: ComicChapter? = null,
    loadNextChapter: (ComicChapter) -> Unit = {},
    loadPrevChapter: (ComicChapter) -> Unit = {},
    onDismiss: () -> Unit,
    saveReadingDirection: (String) -> Unit,
    updateProgress: (Int) -> Unit
) {
    // Used only for the Toast shown when the jump field receives input it rejects.
    val context = LocalContext.current
    // Scope that outlives each click handler and runs the pager scroll animations and the page
    // jump; it is tied to this composable, so launched scrolls are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered outside the Dialog content, so switching between the branches below does not
    // reset it; while true, the whole reader is replaced by the direction picker.
    var showSettings by remember { mutableStateOf(false) }
    // Only this exact string selects VerticalPager; every other value, including one not found in
    // ReadingDirection, goes to the horizontal branch.
    val isVerticalReading = readingDirection == "上下滑动"

    // usePlatformDefaultWidth = false lets the content fill the screen width instead of the
    // platform's default dialog width; a dismiss request from the Dialog calls onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Runs on every composition of the dialog content and is passed the activity found from
        // the dialog view's context.
        HideSystemBars(LocalView.current.context.findActivity())
        // Enabled only while settings is open, so back first closes the picker and returns to the
        // reader; with settings closed, back reaches the Dialog and ends in onDismiss.
        BackHandler(enabled = showSettings) { showSettings = false }
        if (showSettings) {
            // Display strings of the ReadingDirection entries in declaration order; each is
            // matched against readingDirection by exact string equality.
            val directions = ReadingDirection.entries.map { it.value }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(8.dp)
            ) {
                Text("阅读方向:")
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // FlowRow wraps the options onto further lines when they do not fit the width.
                    FlowRow {
                        // The whole option is the click target: choosing one closes settings first
                        // and then hands the string to saveReadingDirection; the reader switches
                        // mode only once the caller passes the new value back as readingDirection.
                        directions.forEach { direction ->
                            Column(
                                modifier = Modifier
                                    .selectable(
                                        selected = direction == readingDirection,
                                        onClick = {
                                            showSettings = false
                                            saveReadingDirection(direction)
                                        }
                                    )
                                    .padding(horizontal = 8.dp)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // onClick = null leaves the tap to the enclosing selectable,
                                    // so the button and its label act as one target.
                                    RadioButton(
                                        selected = direction == readingDirection,
                                        onClick = null
                                    )
                                    Text(
                                        text = direction,
                                        modifier = Modifier.padding(start = 8.dp),
                                        style = MaterialTheme.typography.bodyLarge
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } else if (isLoadingImageData) {
            // Shown in place of the reader while loading, which also drops the reader's remembered
            // toolbar and page state.
            LoadingScreen(
                Modifier
                    .fillMaxSize()
                    .background(Color.White)
            )
        } else {
            // Reader layout on black: the counter row at the top and the pager area filling the
            // rest.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This state exists only while this branch is composed. Opening settings or
                    // the loading screen discards it. The page, and the pager state below, are
                    // also tied to imageUrlList, so each chapter's list starts from initialPage.
                    var showToolbar by remember { mutableStateOf(false) }
                    val currentPageState = remember(imageUrlList) { mutableIntStateOf(initialPage) }
                    var currentPage by currentPageState
                    // A tap anywhere in this row toggles the toolbar, which brings up the settings
                    // icon and the page-jump field.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { showToolbar = !showToolbar }
                            .padding(horizontal = 10.dp, vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // This !! also smart-casts imageUrlList to non-null for the unwrapped
                            // uses that follow; currentPage is 0-based, so index 0 of a 20-image
                            // list reads 1 / 20.
                            Text(
                                text = "${currentPage + 1} / ${imageUrlList!!.size}",
                                modifier = Modifier
                                    .padding(horizontal = 5.dp)
                                    .align(Alignment.Center),
                                color = Color.White,
                                fontSize = 11.sp
                            )
                            // The icon appears only with the toolbar open and more than one image,
                            // so a one-image list gives no way into the direction picker from
                            // here.
                            if (showToolbar && imageUrlList.size > 1) {
                                Icon(
                                    imageVector = Icons.Filled.Settings,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .align(Alignment.CenterEnd)
                                        .padding(end = 10.dp)
                                        .clickable { showSettings = true },
                                    tint = Color.White
                                )
                            }
                        }
                    }
                    // weight(1f) gives this box all the height left under the counter row; the
                    // jump field further down overlays it at the top.
                    Box(modifier = Modifier.weight(1f)) {
                        // The count lambda reads the list size, so the pager has exactly one page
                        // per image.
                        val pagerState = key(imageUrlList) { rememberPagerState(initialPage = initialPage) { imageUrlList!!.size } }
                        // Keyed on the pager and its page, this runs for each new pager, which
                        // reports initialPage, and then once per page change. It mirrors the page
                        // into currentPage for the counter and the chapter tap zones.
                        LaunchedEffect(pagerState, pagerState.currentPage) {
                            updateImageViewerProgress(pagerState, updateProgress, currentPageState)
                        }
                        // Digits typed into the jump field. Unlike the page state it is not keyed
                        // on imageUrlList, and the state object itself, not its value, is passed
                        // to jumpImageViewerToPageNo.
                        val jumpPageState = remember { mutableStateOf("") }
                        var jumpPage by jumpPageState
                        // Shared by every tap zone and by the page jump: a tap that turns a page
                        // or chapter also closes an open toolbar and clears any half-typed number;
                        // when the toolbar is already hidden it does nothing.
                        val hideToolbar: () -> Unit = {
                            if (showToolbar) {
                                jumpPage = ""
                                showToolbar = false
                            }
                        }
                        if (isVerticalReading) {
                            Box(modifier = Modifier.fillMaxSize()) {
                                // beyondViewportPageCount = 3 keeps three pages composed on each
                                // side of the visible one, so their images start loading before
                                // they are reached.
                                VerticalPager(
                                    state = pagerState,
                                    modifier = Modifier.fillMaxSize(),
                                    beyondViewportPageCount = 3
                                ) { page ->
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // Each page remembers its own zoom state, but the apply
                                        // block sits outside remember, so these settings are
                                        // assigned again on every recomposition of the page.
                                        val zoomState = rememberCoilZoomState().apply {
                                            // ReadMode is set only in vertical mode; the
                                            // horizontal pager keeps the zoom state's default.
                                            zoomable.readMode = ReadMode(2, ReadMode.Decider.Default)
                                            subsampling.regionDecoders = listOf(FixedSizeRegionDecoder.Factory())
                                            // The bitwise or adds flag 4 to whatever gesture types
                                            // were already disabled, rather than replacing them.
                                            zoomable.disabledGestureTypes = zoomable.disabledGestureTypes.or(4)
                                        }
                                        // page stays within 0 until size because the pager's count
                                        // comes from this same list.
                                        val imageUrl = imageUrlList!![page].url
                                        CoilZoomAsyncImage(
                                            model = imageUrl,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .fillMaxSize()
                                                .padding(horizontal = 2.dp),
                                            placeholder = painterResource(R.drawable.loading),
                                            error = painterResource(R.drawable.photo_error),
                                            filterQuality = FilterQuality.High,
                                            zoomState = zoomState,
                                        )
                                        // Tap zone at the top of the first page opens the previous chapter
                                        if (!showToolbar && prevChapter != null && currentPage == 0) {
                                            // Covers the top 10% of the page and shows no ripple
                                            // because indication is null; its condition reads the
                                            // shared currentPage rather than this page's own
                                            // index.
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxHeight(0.1f)
                                                    .fillMaxWidth()
                                                    .align(Alignment.TopCenter)
                                                    .clickable(
                                                        interactionSource = remember { MutableInteractionSource() },
                                                        indication = null
                                                    ) {
                                                        // Because this zone exists only while the toolbar is
                                                        // hidden, hideToolbar has nothing to close here, and
                                                        // prevChapter then goes to the caller.
                                                        hideToolbar()
                                                        loadPrevChapter(prevChapter)
                                                    }
                                            )
                                        }
                                        // Tap zone at the bottom of the last page opens the next chapter
                                        if (nextChapter != null && currentPage == imageUrlList.size - 1) {
                                            // Bottom 10% of the page. Unlike the top zone, it also
                                            // shows while the toolbar is open, and in that case a
                                            // tap closes the toolbar and clears the jump text
                                            // before the next chapter is requested.
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxHeight(0.1f)
                                                    .fillMaxWidth()
                                                    .align(Alignment.BottomCenter)
                                                    .clickable(
                                                        interactionSource = remember { MutableInteractionSource() },
                                                        indication = null
                                                    ) {
                                                        hideToolbar()
                                                        loadNextChapter(nextChapter)
                                                    }
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            // Like the vertical check, an exact match on this one string; every
                            // other non-vertical value reads left to right.
                            val isRtl = readingDirection == "从右往左"
                            // Under Rtl, HorizontalPager places page 0 at the right with later
                            // pages to its left, and Start/End alignments swap sides.
                            CompositionLocalProvider(
                                LocalLayoutDirection provides if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
                            ) {
                                // Same three-page preload on each side as the vertical pager.
                                HorizontalPager(
                                    state = pagerState,
                                    modifier = Modifier.fillMaxSize(),
                                    beyondViewportPageCount = 3
                                ) { page ->
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The same per-page zoom setup as the vertical pager,
                                        // minus ReadMode, and likewise reapplied on each
                                        // recomposition.
                                        val zoomState = rememberCoilZoomState()
                                            .apply {
                                                subsampling.regionDecoders = listOf(FixedSizeRegionDecoder.Factory())
                                                zoomable.disabledGestureTypes = zoomable.disabledGestureTypes.or(4)
                                            }
                                        val imageUrl = imageUrlList!![page].url
                                        CoilZoomAsyncImage(
                                            model = imageUrl,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .fillMaxSize()
                                                .padding(horizontal = 2.dp),
                                            placeholder = painterResource(R.drawable.loading),
                                            error = painterResource(R.drawable.photo_error),
                                            filterQuality = FilterQuality.High,
                                            zoomState = zoomState,
                                        )
                                        // Left tap zone: forward in right-to-left mode, back otherwise
                                        Box(
                                            modifier = Modifier
                                                .fillMaxHeight()
                                                .fillMaxWidth(0.2f)
                                                .align(if (isRtl) Alignment.CenterEnd else Alignment.CenterStart)
                                                .clickable(
                                                    interactionSource = remember { MutableInteractionSource() },
                                                    indication = null
                                                ) {
                                                    // The tap zones use the pager's own currentPage, not
                                                    // the mirrored currentPage; under Rtl, End resolves
                                                    // to the physical left edge, which is why the
                                                    // alignment above swaps.
                                                    hideToolbar()
                                                    // In Rtl this zone moves forward, so only a tap on
                                                    // the last page also requests the next chapter.
                                                    if (isRtl) {
                                                        // pageCount equals the list size, so pageCount - 1
                                                        // is the last image's index.
                                                        if (nextChapter != null && pagerState.currentPage == pagerState.pageCount - 1) {
                                                            loadNextChapter(nextChapter)
                                                        }
                                                    } else if (prevChapter != null && pagerState.currentPage == 0) {
                                                        // In left-to-right mode this zone moves back, and
                                                        // only on page 0 does it also request the previous
                                                        // chapter.
                                                        loadPrevChapter(prevChapter)
                                                    }
                                                    // The scroll is launched even after a chapter was
                                                    // requested: left-to-right on page 0 the target is
                                                    // -1, and in Rtl on page 4 of 10 a left tap targets
                                                    // page 5.
                                                    val targetPage =
                                                        if (isRtl) pagerState.currentPage + 1 else pagerState.currentPage - 1
                                                    // animateScrollToPage suspends, so it runs in the
                                                    // remembered scope; each tap starts its own launch.
                                                    scope.launch {
                                                        pagerState.animateScrollToPage(targetPage)
                                                    }
                                                }
                                        )
                                        // Right tap zone: back in right-to-left mode, forward otherwise
                                        Box(
                                            modifier = Modifier
                                                .fillMaxHeight()
                                                .fillMaxWidth(0.2f)
                                                .align(if (isRtl) Alignment.CenterStart else Alignment.CenterEnd)
                                                .clickable(
                                                    interactionSource = remember { MutableInteractionSource() },
                                                    indication = null
                                                ) {
                                                    hideToolbar()
                                                    if (isRtl) {
                                                        // Mirror of the left zone: this zone moves back in
                                                        // Rtl, and at page 0 it also requests the previous
                                                        // chapter.
                                                        if (prevChapter != null && pagerState.currentPage == 0) {
                                                            loadPrevChapter(prevChapter)
                                                        }
                                                    } else if (nextChapter != null && pagerState.currentPage == pagerState.pageCount - 1) {
                                                        // In left-to-right mode a tap on the last page also
                                                        // requests the next chapter.
                                                        loadNextChapter(nextChapter)
                                                    }
                                                    // Left-to-right on page 9 of 10 this targets 10, one
                                                    // past the last index; in Rtl on page 3 it targets
                                                    // 2.
                                                    val targetPage =
                                                        if (isRtl) pagerState.currentPage - 1 else pagerState.currentPage + 1
                                                    scope.launch {
                                                        pagerState.animateScrollToPage(targetPage)
                                                    }
                                                }
                                        )
                                    }
                                }
                            }
                        }
                        // The jump field overlays the top of the pager area and, like the settings
                        // icon, needs the toolbar open and more than one image.
                        if (showToolbar && imageUrlList!!.size > 1) {
                            // Forced Ltr keeps the field laid out left to right even while the
                            // pager runs in Rtl mode.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                Row(
                                    modifier = Modifier
                                        .width(100.dp)
                                        .height(35.dp)
                                        .align(Alignment.TopCenter),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Arguments are positional: the current text, the change
                                    // handler, null, a number keyboard, and a final lambda that
                                    // starts the jump.
                                    CustomBasicTextField(
                                        jumpPage,
                                        { newText ->
                                            if (newText.isEmpty()) {
                                                // An empty value is accepted so the user can delete
                                                // everything and retype.
                                                jumpPage = newText
                                            } else if (newText.all { it.isDigit() } && newText.toBigInteger().signum() > 0) {
                                                // Clamp the page number to the last page
                                                jumpPage = if (newText.toBigInteger() > imageUrlList.size.toBigInteger())
                                                    // Parsing as BigInteger means an arbitrarily long
                                                    // digit string cannot overflow; with 20 images,
                                                    // typing 35 leaves 20, while 7 stays 7 and 007 stays
                                                    // as typed.
                                                    imageUrlList.size.toString() else newText
                                            } else {
                                                // Any non-digit character, or a zero value such as 0
                                                // or 00, shows a short toast and empties the field.
                                                Toast.makeText(context, "请输入大于0的整数", Toast.LENGTH_SHORT).show()
                                                jumpPage = ""
                                            }
                                        },
                                        null,
                                        KeyboardType.Number,
                                        {
                                            // Blank text starts no jump.
                                            if (jumpPage.isNotBlank()) {
                                                scope.launch {
                                                    // Receives the state object and hideToolbar along
                                                    // with the pager, and runs in the same scope as the
                                                    // tap-zone scrolls.
                                                    jumpImageViewerToPageNo(pagerState, jumpPageState, hideToolbar)
                                                }
                                            }
                                        }
                                    )
                                }
                                // The dialog's own view; its parent is checked for a
                                // DialogWindowProvider to reach the dialog window.
                                val view = LocalView.current
                                // Runs after every successful composition while the jump field is
                                // shown and adds FLAG_LAYOUT_IN_SCREEN to the dialog window; if
                                // the parent is not a DialogWindowProvider, as? yields null and
                                // nothing is set.
                                SideEffect {
                                    (view.parent as? DialogWindowProvider)?.window?.setFlags(
                                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
