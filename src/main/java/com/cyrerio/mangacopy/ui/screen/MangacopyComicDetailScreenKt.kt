package com.cyrerio.mangacopy.ui.screen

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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicChapter
import com.cyrerio.mangacopy.entity.MangacopyComicComment
import com.cyrerio.mangacopy.entity.MangacopyReplyUIState
import com.cyrerio.mangacopy.viewmodel.MangacopyComicDetailViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun MutableIntState.currentPage(): Int = intValue

private var MutableState<Boolean>.isChapterLoading: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.isImageLoading: Boolean
    get() = value
    set(value) { this.value = value }

private fun selectChapterAndLoad(
    model: MangacopyComicDetailViewModel,
    comic: MangacopyComic?,
    chapterLoading: MutableState<Boolean>,
    imageLoading: MutableState<Boolean>,
    context: Context,
    chapter: MangacopyComicChapter
) {
    // Both flags are raised before the request starts. A callback that clears them therefore can't
    // be overwritten afterwards.
    model.selectChapter(chapter)
    chapterLoading.isChapterLoading = true
    imageLoading.isImageLoading = true
    // Throws if comic is null, so this must only be reached once a comic has been loaded.
    model.getComicChapterImageList(comic!!.comicId, chapter.id) { loaded ->
        onChapterImagesLoaded(context, chapterLoading, imageLoading, loaded)
    }
}

private fun onChapterImagesLoaded(
    context: Context,
    chapterLoading: MutableState<Boolean>,
    imageLoading: MutableState<Boolean>,
    loaded: Boolean
) {
    // On success imageLoading is left true. Only a failed load clears it in this function.
    chapterLoading.isChapterLoading = false
    if (!loaded) {
        imageLoading.isImageLoading = false
        Toast.makeText(context, "加载图片失败", Toast.LENGTH_SHORT).show()
    }
}

private var MutableState<Boolean>.isReplyLoading: Boolean
    get() = value
    set(value) { this.value = value }

private fun onPageChanged(
    page: Int,
    lastClickTime: Ref.LongRef,
    scope: CoroutineScope,
    currentPage: MutableIntState,
    chapterListState: LazyListState,
    commentListState: LazyListState,
    pagerState: PagerState
) {
    // Anything other than a repeat tap on the already-selected chapter (1) or comment (2) tab
    // switches pages. Page 0 always takes this branch, even when it is already current.
    if (currentPage.currentPage() != page || page !in listOf(1, 2)) {
        currentPage.intValue = page
        scope.launch { pagerState.animateScrollToPage(page) }
    } else {
        // A second tap on the selected chapter or comment tab within 300 ms scrolls its list
        val now = System.currentTimeMillis()
        if (now - lastClickTime.element < 300) {
            scope.launch {
                if (page == 1) {
                    chapterListState.animateScrollToItem(0)
                } else {
                    commentListState.animateScrollToItem(0)
                }
            }
        }
        // This records every repeat tap, so the first repeat tap after switching to a tab only
        // stores the time. Quick taps keep chaining: each one is measured against the previous
        // tap.
        lastClickTime.element = now
    }
}

@Composable
private fun PagerScope.ComicDetailPage(
    page: Int,
    comic: MangacopyComic,
    chapter: MangacopyComicChapter,
    model: MangacopyComicDetailViewModel,
    summaryListState: LazyListState,
    chapterSummaryListState: LazyListState,
    reviewListState: LazyListState,
    isReplyLoading: MutableState<Boolean>,
    onChapterClick: (MangacopyComicChapter) -> Unit
) {
    when (page) {
        0 -> {
            // Keyed on chapter so the summary click always opens the currently selected chapter.
            val onSummaryWithChapterClick = remember(chapter, onChapterClick) {
                { onChapterClick(chapter) }
            }
            ComicSummaryContent(
                comic,
                summaryListState,
                onSummaryWithChapterClick
            )
        }

        1 -> {
            val onChapterItemClick = remember(onChapterClick) {
                { clickedChapter: MangacopyComicChapter -> onChapterClick(clickedChapter) }
            }
            ComicChapterContent(
                comic,
                chapterSummaryListState,
                chapter,
                onChapterItemClick
            )
        }

        2 -> {
            // The comment pager is only collected while page 2 is composed.
            val comicCommentList = model.comicCommentPager.collectAsLazyPagingItems()
            val replyUIStateMap =
                model.replyUIStateMap.collectAsStateWithLifecycle()
            val replyUIStateMapValue = replyUIStateMap.value
            val clearReplyUIState = remember(model) {
                { model.clearReplyUIState() }
            }
            val reloadReply = remember(model) {
                { id: String -> model.loadReplies(id, isReplyLoading) }
            }
            val onShowReplyClick = remember(replyUIStateMap, model) {
                { id: String ->
                    val stateMap = replyUIStateMap.value
                    // setIsExpand runs in every branch. An expanded entry is passed on without
                    // fetching.
                    if (stateMap[id]?.isExpand == true) {
                        model.setIsExpand(id)
                    } else if (stateMap[id] == null || stateMap[id]?.error?.isNotEmpty() == true || stateMap[id]?.data?.isEmpty() == true) {
                        model.loadReplies(id, isReplyLoading)
                        model.setIsExpand(id)
                    } else {
                        model.setIsExpand(id)
                    }
                }
            }
            CommentContent(
                comicCommentList,
                reviewListState,
                replyUIStateMapValue,
                clearReplyUIState,
                reloadReply,
                onShowReplyClick
            )
        }
    }
}

private fun MangacopyComicDetailViewModel.loadReplies(
    commentId: String,
    isReplyLoading: MutableState<Boolean>
) {
    isReplyLoading.isReplyLoading = true
    // The flag is cleared whatever the callback reports, so a failed load doesn't leave the loader
    // showing.
    getReplyList(commentId) {
        isReplyLoading.isReplyLoading = false
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentContent(
    comicCommentList: LazyPagingItems<MangacopyComicComment>,
    listState: LazyListState,
    replyUIStateMap: Map<String, MangacopyReplyUIState>,
    clearReplyUIState: () -> Unit,
    reloadReply: (String) -> Unit,
    onShowReplyClick: (String) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // derivedStateOf lets readers update only when the index crosses 0, not on every scroll offset
    // change.
    val isScrolledPastFirst = remember {
        derivedStateOf {
            listState.firstVisibleItemIndex > 0
        }
    }
    var isRefreshing by remember { mutableStateOf(false) }
    val onRefresh = remember(
        coroutineScope,
        listState,
        comicCommentList,
        clearReplyUIState
    ) {
        {
            // The list is scrolled back only when past the first item, so a refresh at the top
            // starts no animation.
            if (isScrolledPastFirst.value) {
                coroutineScope.launch { listState.animateScrollToItem(0) }
            }
            isRefreshing = true
            comicCommentList.refresh()
            // Cached reply states are dropped together with the comment list, because their ids
            // may no longer match.
            clearReplyUIState()
            isRefreshing = false
        }
    }
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh
    ) {
        commentContentBody(
            listState,
            comicCommentList,
            replyUIStateMap,
            onShowReplyClick,
            reloadReply,
            this@PullToRefreshBox
        )
    }
}
