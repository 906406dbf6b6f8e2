package com.cyrerio.manhuagui4a.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicChapter
import com.cyrerio.manhuagui4a.entity.ComicComment
import com.cyrerio.manhuagui4a.viewmodel.ComicDetailViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun getSelectedTab(state: MutableIntState): Int = state.intValue

private fun isChapterLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setChapterLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isImageLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setImageLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onImageListResult(
    context: Context,
    chapterLoading: MutableState<Boolean>,
    imageLoading: MutableState<Boolean>,
    success: Boolean
) {
    // Chapter loading ends on either outcome, but image loading is cleared only on failure; on
    // success it stays true here.
    setChapterLoading(chapterLoading, false)
    if (!success) {
        setImageLoading(imageLoading, false)
        Toast.makeText(context, "加载图片失败", Toast.LENGTH_SHORT).show()
    }
}

private fun onChapterSelected(
    model: ComicDetailViewModel,
    comic: Comic?,
    chapterLoading: MutableState<Boolean>,
    imageLoading: MutableState<Boolean>,
    context: Context,
    chapter: ComicChapter
) {
    model.selectChapter(chapter)
    // Both flags are set before the request so that a callback which runs immediately still finds
    // them true and clears them.
    setChapterLoading(chapterLoading, true)
    setImageLoading(imageLoading, true)
    // Throws NullPointerException when comic is null, so a chapter can only be opened after the
    // comic has loaded.
    model.getComicChapterImageList(comic!!.comicId, chapter.id) { success ->
        onImageListResult(context, chapterLoading, imageLoading, success)
    }
}

private fun setRefreshing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isRefreshing(state: MutableState<Boolean>): Boolean = state.value

private fun onTabTap(
    newTab: Int,
    lastTapTime: Ref.LongRef,
    scope: CoroutineScope,
    selectedTab: MutableIntState,
    chapterListState: LazyListState,
    commentListState: LazyListState,
    pagerState: PagerState
) {
    // Tab 0 and any tab change always reselect and animate the pager; only a repeat tap on tab 1
    // or 2 falls through to double-tap detection.
    if (getSelectedTab(selectedTab) != newTab || (newTab != 1 && newTab != 2)) {
        // Another tab, or the summary tab: select it and animate the pager.
        setSelectedTab(selectedTab, newTab)
        scope.launch { pagerState.animateScrollToPage(newTab) }
        return
    }
    // Tapping the current tab again (章节 / 评论): detect double tap.
    val now = System.currentTimeMillis()
    // Taps at 1000 ms and 1250 ms differ by 250 < 300, so the list scrolls to the top.
    if (now - lastTapTime.element < 300L) {
        // Double tap → scroll current page to top.
        scope.launch {
            if (newTab == 1) {
                chapterListState.animateScrollToItem(0)
            } else {
                commentListState.animateScrollToItem(0)
            }
        }
    }
    // Every repeat tap is recorded, so each tap within 300 ms of the previous one scrolls again.
    lastTapTime.element = now
}

// Pager page content: 0 = summary, 1 = chapters, 2 = comments.
@Composable
private fun PagerScope.ComicDetailPage(
    comic: Comic,
    summaryListState: LazyListState,
    onChapterClick: (ComicChapter) -> Unit,
    chapter: ComicChapter,
    chapterListState: LazyListState,
    model: ComicDetailViewModel,
    commentListState: LazyListState,
    page: Int
) {
    when (page) {
        // The summary page opens the chapter passed in, not one chosen from a list.
        0 -> ComicSummaryContent(comic, summaryListState) { onChapterClick(chapter) }
        1 -> ComicChapterContent(comic, chapterListState, chapter) { selected -> onChapterClick(selected) }
        // Comment paging is only collected while page 2 is composed.
        2 -> CommentContent(model.comicCommentPager.collectAsLazyPagingItems(), commentListState)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentContent(comicCommentList: LazyPagingItems<ComicComment>, listState: LazyListState) {
    val scope = rememberCoroutineScope()
    // Derived so recomposition happens only when the first visible index crosses 0.
    val scrolledDown = remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
    val refreshing = remember { mutableStateOf(false) }
    val onRefresh = { onCommentRefresh(scope, comicCommentList, scrolledDown, listState, refreshing) }
    PullToRefreshBox(isRefreshing = isRefreshing(refreshing), onRefresh = onRefresh) {
        CommentList(listState, comicCommentList)
    }
}

private fun onCommentRefresh(
    scope: CoroutineScope,
    comicCommentList: LazyPagingItems<ComicComment>,
    scrolledDown: State<Boolean>,
    listState: LazyListState,
    refreshing: MutableState<Boolean>
) {
    // Jump back to the top before reloading when the list has been scrolled.
    if (scrolledDown.value) {
        // The scroll is launched, so the refresh starts without waiting for it to finish.
        scope.launch { listState.animateScrollToItem(0) }
    }
    setRefreshing(refreshing, true)
    comicCommentList.refresh()
    setRefreshing(refreshing, false)
}
