/*
 * Shows a chapter's images full screen inside a dialog and pages through them vertically or
 * horizontally, depending on the reading-direction string it is given. Each page is a zoomable,
 * subsampled image, with tap zones that turn pages or ask the caller to load the previous or next
 * chapter. Tapping the header toggles a top bar with a settings icon and a page-jump field. The
 * settings icon swaps the reader for a reading-direction menu, and the jump field scrolls the
 * pager to the typed page. When the pager settles on a page, a LaunchedEffect copies that page
 * into shared state for the header and chapter zones and reports a 1-based page to updateProgress.
 */
package com.cyrerio.mangacopy.ui.screen

import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.cyrerio.mangacopy.entity.MangacopyComicChapter
import com.cyrerio.mangacopy.entity.MangacopyComicChapterImage
import com.cyrerio.manhuagui4a.HideSystemBars
import com.cyrerio.manhuagui4a.R
import com.cyrerio.manhuagui4a.entity.ReadingDirection
import com.cyrerio.manhuagui4a.findActivity
import com.cyrerio.manhuagui4a.ui.ext.CustomBasicTextField
import com.cyrerio.manhuagui4a.ui.screen.LoadingScreen
import kotlinx.coroutines.launch
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * initialPage is a 0-based index, used as the start for every new imageUrlList. imageUrlList is
 * asserted non-null whenever the reader branch is composed, that is, when the menu is closed and
 * isLoadingImageData is false. readingDirection is matched against two literal strings. "上下滑动"
 * gives vertical paging, "从右往左" gives right-to-left horizontal paging, and any other value gives
 * left-to-right horizontal paging. saveReadingDirection only hands the choice to the caller, so
 * the layout changes only once a new readingDirection is passed back in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MangacopyImageViewerScreen(
    initialPage: Int,
    imageUrlList: List<MangacopyComicChapterImage>?,
    isLoadingImageData: Boolean = false,
    readingDirection: String = "从左往右",
    nextChapter: MangacopyComicChapter? = null,
    prevChapter: MangacopyComicChapter? = null,
    loadNextChapter: (MangacopyComicChapter) -> Unit = {},
    loadPrevChapter: (MangacopyComicChapter) -> Unit = {},
    onDismiss: () -> Unit,
    saveReadingDirection: (String) -> Unit,
    updateProgress:(Int) -> Unit,
) {
    // Used only to show the toast when the jump field rejects its input.
    val context = LocalContext.current
    // Click handlers are not suspend functions, so page animations and jumps are launched in this
    // scope, which lives as long as the composition.
    val coroutineScope = rememberCoroutineScope()

    // While true, the whole dialog body is the direction menu and the reader is not composed. The
    // reader's remembered states, such as showTopBar and currentPage, are therefore created fresh
    // when the menu closes.
    val isShowMenu = remember { mutableStateOf(false) }

    // Recomputed on each recomposition, so a new readingDirection from the caller switches the
    // pager type at once.
    val isVertical = readingDirection == "上下滑动"
    val isRightToLeft = readingDirection == "从右往左"

    // With usePlatformDefaultWidth set to false, the dialog can span the full screen width instead
    // of the platform's dialog width. A dismiss request is passed to the caller through onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // 隐藏系统栏，实现沉浸式体验
        HideSystemBars(LocalView.current.context.findActivity())

        // Enabled only while the menu is open, so back first closes the menu. When the menu is
        // closed, back goes to the dialog's own dismiss handling.
        BackHandler(isShowMenu.value) {
            isShowMenu.value = false
        }

        // Menu branch: a white full-screen panel with one radio option for each reading direction.
        if(isShowMenu.value) {
            // The option strings come from ReadingDirection values. Only the two strings compared
            // above change the layout; every other value falls back to left-to-right.
            val readingDirectionList = ReadingDirection.entries.map { it.value }
            Column(modifier = Modifier.fillMaxSize().background(Color.White).padding(8.dp)){
                Text("阅读方向:")
                Row(modifier = Modifier.fillMaxWidth(),verticalAlignment = Alignment.CenterVertically) {
                    FlowRow {
                        // Each option's whole column is selectable. Choosing any option, even the
                        // current one, closes the menu and passes the name to
                        // saveReadingDirection.
                        readingDirectionList.forEach { modeName ->
                            Column(
                                modifier = Modifier
                                    .selectable(
                                        selected = (modeName == readingDirection),
                                        onClick = {
                                            isShowMenu.value = false
                                            saveReadingDirection(modeName)
                                        }
                                    )
                                    .padding(horizontal = 8.dp)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    RadioButton(
                                        selected = (modeName == readingDirection),
                                        onClick = null // null 表示整行都可以点击
                                    )
                                    Text(
                                        text = modeName,
                                        modifier = Modifier.padding(start = 8.dp),
                                        style = MaterialTheme.typography.bodyLarge
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }else {
            // While data loads, a white loading screen replaces the reader. Neither the pager nor
            // the header is composed in that state.
            if (isLoadingImageData) {
                LoadingScreen(Modifier.fillMaxSize().background(Color.White))
            } else {
                // Black background behind the pages, with the header above them.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black)
                        , contentAlignment = Alignment.Center
                ) {
                    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Flipped by tapping the header row. It gates the settings icon and the
                        // jump field, and in vertical mode it also hides the top previous-chapter
                        // zone.
                        val showTopBar = remember { mutableStateOf(false) }
                        // This mirrors pagerState.currentPage for the header and the chapter tap
                        // zones. The header is composed before pagerState exists further down, so
                        // it reads this copy instead. Both are tied to imageUrlList, so each
                        // chapter's list starts from initialPage.
                        val currentPage = remember(imageUrlList) { mutableIntStateOf(initialPage) }

                        // The whole header row is the tap target for toggling the top bar.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { showTopBar.value = !showTopBar.value }
                                .padding(horizontal = 10.dp, vertical = 3.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(modifier = Modifier.fillMaxWidth(),contentAlignment = Alignment.TopStart){
                                // Shows the 1-based position. For example, index 4 of 20 images
                                // reads "5 / 20".
                                Text(
                                    text = "${currentPage.intValue+1} / ${imageUrlList!!.size}",
                                    modifier = Modifier
                                        .padding(horizontal = 5.dp).align(Alignment.Center),
                                    color = Color.White,
                                    fontSize = 11.sp
                                )
                                // Both the settings icon and, below, the jump field appear only
                                // with more than one image. On a one-page list the top bar has
                                // nothing to show.
                                if (showTopBar.value && imageUrlList.size>1) {
                                    // 设置按钮
                                    Icon(
                                        imageVector = Icons.Filled.Settings,
                                        contentDescription = null,
                                        modifier = Modifier.align(Alignment.CenterEnd).padding(end = 10.dp)
                                            .clickable { isShowMenu.value = true },
                                        tint = Color.White
                                    )
                                }
                            }
                        }
                        // weight(1f) gives the pager all the height left under the header.
                        Box(modifier = Modifier.weight(1f)) {
                            // key(imageUrlList) discards the old pager state when a new list
                            // arrives, so a new chapter opens at initialPage. The page count is
                            // read from the current list's size.
                            val pagerState = key(imageUrlList) { rememberPagerState(initialPage = initialPage) { imageUrlList!!.size } }
                            // Keyed on the pager and its settled page, this reruns once per page
                            // change. It also runs once for each new pager, so the starting page
                            // is reported through updateProgress without any swipe.
                            LaunchedEffect(pagerState, pagerState.currentPage) {
                                updateCurrentImageIndex(pagerState, currentPage, updateProgress)
                            }

                            // Text of the jump field. It is remembered outside the pager, so it
                            // stays the same across page changes.
                            val pageText = remember { mutableStateOf("") }
                            // Remembered once, this closure reads the two state objects at call
                            // time, so it always sees current values. It does nothing unless the
                            // top bar is showing; otherwise it clears the typed page and hides the
                            // bar. Tap zones call it before acting, and jumpToPageNumber calls it
                            // after scrolling.
                            val clearPageText = remember { { if (showTopBar.value) { pageText.value = "";showTopBar.value = false } } }
                            // Vertical reading: pages stack top to bottom, and chapter switching
                            // uses the top and bottom tap strips.
                            if (isVertical) { // 竖向
                                // beyondViewportPageCount = 3 composes up to three pages on each
                                // side of the visible one, so their images start loading before
                                // they are reached.
                                VerticalPager(
                                    state = pagerState,
                                    modifier = Modifier.fillMaxSize(),
                                    beyondViewportPageCount = 3
                                ) { pageIndex ->
                                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                        // Each page gets its own zoom state, so zoom on one page
                                        // does not carry over to another.
                                        val zoomState = rememberCoilZoomState()
                                        // 设置阅读模式
                                        zoomState.zoomable.readMode = ReadMode(2, ReadMode.Decider.Default)
                                        // Subsampled tiles are decoded through
                                        // FixedSizeRegionDecoder. The assignment runs again on
                                        // each recomposition of the page.
                                        zoomState.subsampling.regionDecoders= listOf(FixedSizeRegionDecoder.Factory())
                                        // 在已禁用的手势类型上再禁用类型 4
                                        zoomState.zoomable.disabledGestureTypes = zoomState.zoomable.disabledGestureTypes or 4
                                        // Loads the page's url through Coil. The loading drawable
                                        // shows until the image arrives, and photo_error shows on
                                        // failure.
                                        CoilZoomAsyncImage(
                                            model = imageUrlList!![pageIndex].url,
                                            contentDescription = null,
                                            modifier = Modifier.fillMaxSize().padding(horizontal = 2.dp),
                                            placeholder = painterResource(R.drawable.loading),
                                            error = painterResource(R.drawable.photo_error),
                                            filterQuality = FilterQuality.High,
                                            zoomState = zoomState
                                        )

                                        // 上一章
                                        if (!showTopBar.value && prevChapter != null && currentPage.intValue == 0) {
                                            // Top 10% strip, present only on the first page, with
                                            // the top bar hidden and a previous chapter available.
                                            // It uses currentPage, which follows the pager only
                                            // after it settles. indication = null means the tap
                                            // shows no ripple.
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxHeight(0.1f) // 高度为整个父容器的0.1（10%）
                                                    .fillMaxWidth()
                                                    .align(Alignment.TopCenter)
                                                    .clickable(
                                                        interactionSource = remember { MutableInteractionSource() },
                                                        indication = null
                                                    ) {
                                                        clearPageText()
                                                        // The caller is expected to supply the new list.
                                                        // When it does, the key above rebuilds the pager.
                                                        loadPrevChapter(prevChapter)
                                                    }
                                            )
                                        }
                                        // 下一章
                                        if (nextChapter != null && currentPage.intValue == imageUrlList.size - 1) {
                                            // Bottom 10% strip on the last page. For example, with
                                            // 20 images it appears when currentPage is 19. Unlike
                                            // the top strip, it is also present while the top bar
                                            // is shown.
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxHeight(0.1f) // 高度为整个父容器的0.1（10%）
                                                    .fillMaxWidth()
                                                    .align(Alignment.BottomCenter)
                                                    .clickable(
                                                        interactionSource = remember { MutableInteractionSource() },
                                                        indication = null
                                                    ) {
                                                        // Clears the jump text and hides the top bar before
                                                        // the chapter request.
                                                        clearPageText()
                                                        loadNextChapter(nextChapter)
                                                    }
                                            )
                                        }
                                    }
                                }
                            } else { // 横向
                                // 从右往左翻页时指定组件流向为Rtl
                                CompositionLocalProvider(
                                    LocalLayoutDirection provides if (isRightToLeft) LayoutDirection.Rtl else LayoutDirection.Ltr
                                ) {
                                    // Under the Rtl layout direction set above, the pager lays
                                    // pages out mirrored, so a right-to-left reader swipes toward
                                    // the left to move forward.
                                    HorizontalPager(
                                        state = pagerState,
                                        modifier = Modifier.fillMaxSize(),
                                        beyondViewportPageCount = 3
                                    ) { pageIndex ->
                                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                            // Unlike the vertical branch, this branch sets no
                                            // readMode, so the zoom library's default read mode
                                            // applies.
                                            val zoomState = rememberCoilZoomState()
                                            zoomState.subsampling.regionDecoders= listOf(FixedSizeRegionDecoder.Factory())
                                            // 在已禁用的手势类型上再禁用类型 4
                                            zoomState.zoomable.disabledGestureTypes = zoomState.zoomable.disabledGestureTypes or 4
                                            CoilZoomAsyncImage(
                                                model = imageUrlList!![pageIndex].url,
                                                contentDescription = null,
                                                modifier = Modifier.fillMaxSize().padding(horizontal = 2.dp),
                                                placeholder = painterResource(R.drawable.loading),
                                                error = painterResource(R.drawable.photo_error),
                                                filterQuality = FilterQuality.High,
                                                zoomState = zoomState
                                            )
                                            // 左侧手势(占比20%)
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxHeight() // 宽度为整个父容器的0.2（20%）
                                                    .fillMaxWidth(0.2f)
                                                    .align(if (isRightToLeft) Alignment.CenterEnd else Alignment.CenterStart)
                                                    .clickable(
                                                        interactionSource = remember { MutableInteractionSource() },
                                                        indication = null
                                                    ) {
                                                        clearPageText()
                                                        // An edge tap on the physical left may switch
                                                        // chapters. In right-to-left mode, that happens on
                                                        // the last page, where left means forward; in
                                                        // left-to-right mode, it happens on the first page,
                                                        // where left means back.
                                                        if (isRightToLeft) {
                                                            // 最后一页切换下一章
                                                            if (nextChapter != null && pagerState.currentPage == pagerState.pageCount - 1) {
                                                                loadNextChapter(nextChapter)
                                                            }
                                                        } else {
                                                            // 第一页切换上一章
                                                            if (prevChapter != null && pagerState.currentPage == 0) {
                                                                loadPrevChapter(prevChapter)
                                                            }
                                                        }
                                                        // The physical left means forward in right-to-left
                                                        // mode and back otherwise. For example, on index 3,
                                                        // a left-to-right reader targets 2 and a
                                                        // right-to-left reader targets 4.
                                                        val targetPage =
                                                            if (isRightToLeft) pagerState.currentPage + 1 else pagerState.currentPage - 1
                                                        // Once the animation settles, the LaunchedEffect
                                                        // above updates currentPage and reports progress, so
                                                        // the tap needs no bookkeeping of its own.
                                                        coroutineScope.launch {
                                                            animatePagerToPage(pagerState, targetPage)
                                                        }
                                                    }
                                            )
                                            // 右侧手势(占比20%)
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxHeight()
                                                    .fillMaxWidth(0.2f)
                                                    .align(if (isRightToLeft) Alignment.CenterStart else Alignment.CenterEnd)
                                                    .clickable(
                                                        interactionSource = remember { MutableInteractionSource() },
                                                        indication = null
                                                    ) {
                                                        clearPageText()
                                                        // On the physical right, a right-to-left reader goes
                                                        // back, so the first page may load the previous
                                                        // chapter; a left-to-right reader goes forward, so
                                                        // the last page may load the next chapter.
                                                        if (isRightToLeft) {
                                                            // 第一页切换上一章
                                                            if (prevChapter != null && pagerState.currentPage == 0) {
                                                                loadPrevChapter(prevChapter)
                                                            }
                                                        } else {
                                                            // 最后一页切换下一章
                                                            if (nextChapter != null && pagerState.currentPage == pagerState.pageCount - 1) {
                                                                loadNextChapter(nextChapter)
                                                            }
                                                        }
                                                        // For example, on index 3, a right-to-left reader
                                                        // targets 2 and a left-to-right reader targets 4.
                                                        val targetPage =
                                                            if (isRightToLeft) pagerState.currentPage - 1 else pagerState.currentPage + 1
                                                        coroutineScope.launch {
                                                            animatePagerToPage(pagerState, targetPage)
                                                        }
                                                    }
                                            )
                                        }
                                    }
                                }
                            }
                            // Drawn after the pager inside the same Box, so the field overlays the
                            // top of the page. Ltr is forced here so the field is never mirrored
                            // in right-to-left mode.
                            if (showTopBar.value && imageUrlList!!.size>1) {
                                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr){
                                    Row(
                                        modifier = Modifier
                                            .width(100.dp)
                                            .height(35.dp)
                                            .align(Alignment.TopCenter),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // onValueChange filters every edit before it is stored.
                                        // onClick starts a jump only when the text is not blank.
                                        CustomBasicTextField(
                                            value = pageText.value,
                                            onValueChange = { newValue ->
                                                // 验证新值是否为大于0的整数
                                                pageText.value = if (newValue.isEmpty()){
                                                    // An empty value is stored as is, so the user can
                                                    // delete the whole entry without a toast.
                                                    newValue
                                                }else{
                                                    // Only strings of digits above zero are kept. A
                                                    // number above the page count is clamped, so "35"
                                                    // with 20 pages becomes "20". Input such as "0" or
                                                    // "abc" shows a toast and clears the field. Digits
                                                    // past Int's range are compared as they are.
                                                    if (newValue.all { it.isDigit() } && newValue.toBigInteger().signum()>0) {
                                                        // The string is stored only when it is at most the
                                                        // list size, so later toInt() calls see a value
                                                        // between 1 and the size.
                                                        if(newValue.toBigInteger()>imageUrlList.size.toBigInteger()) imageUrlList.size.toString() else newValue
                                                    } else {
                                                        // Rejected input shows a short toast and leaves the
                                                        // field empty.
                                                        Toast.makeText(context, "请输入大于0的整数", Toast.LENGTH_SHORT).show()
                                                        ""
                                                    }
                                                }
                                            },
                                            onClick = {
                                                if (pageText.value.isNotBlank()) coroutineScope.launch {
                                                    // Runs in the screen's scope because scrolling
                                                    // suspends.
                                                    jumpToPageNumber(pagerState, clearPageText, pageText)
                                                }
                                            },
                                            keyboardType = KeyboardType.Number)

                                    }
                                    // The view of this composition inside the dialog. Its parent,
                                    // when it is a DialogWindowProvider, gives access to the
                                    // dialog's window.
                                    val view = LocalView.current
                                    // Runs after each composition in which the jump field is
                                    // present. setFlags with the same value as the mask turns on
                                    // only FLAG_LAYOUT_IN_SCREEN, which lays the dialog window out
                                    // within the entire screen, and leaves all other window flags
                                    // as they were.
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
}

/**
 * The single point where a settled page is published. It writes the shared index read by the
 * header and the vertical chapter strips, then reports progress. For example, settling on index 0
 * sets currentPage to 0 and calls updateProgress(1).
 */
private fun updateCurrentImageIndex(
    pagerState: PagerState,
    currentImageIndex: MutableIntState,
    updateProgress: (Int) -> Unit
) {
    currentImageIndex.intValue = pagerState.currentPage
    // Progress is reported as a 1-based page number.
    updateProgress(currentImageIndex.intValue + 1)
}

/**
 * Jumps without animation to the page typed in pageNo, then calls resetJump. For example, "12"
 * scrolls to index 11. The input filter has already limited the text to digits between 1 and the
 * list size, so toInt() has a value within range.
 */
private suspend fun jumpToPageNumber(
    pagerState: PagerState,
    resetJump: () -> Unit,
    pageNo: MutableState<String>
) {
    // The entered page number is 1-based, the pager index 0-based.
    scrollPagerToPageOnJump(pagerState, pageNo.value.toInt() - 1)
    // Called only after the scroll finishes, so the top bar hides and the field clears once the
    // new page is in place.
    resetJump()
}

/**
 * Animated scroll, used by the tap zones so that a page turn is visible.
 */
private suspend fun animatePagerToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}

/**
 * Immediate scroll with no animation, used only for typed page jumps.
 */
private suspend fun scrollPagerToPageOnJump(pagerState: PagerState, page: Int) {
    pagerState.scrollToPage(page)
}
