package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.lazy.LazyListState

/**
 * Each branch suspends until its animation finishes, so call it from a coroutine.
 */
private suspend fun scrollTabListToTop(
    index: Int,
    chapterListState: LazyListState,
    commentListState: LazyListState
) {
    // Tab 1 shows the chapter list, tab 2 the comment list; other tabs have nothing to scroll.
    when (index) {
        1 -> chapterListState.animateScrollToItem(0)
        2 -> commentListState.animateScrollToItem(0)
    }
}
