/*
 * Animates the chapter or comment list back to its first item, chosen by bottom bar tab index;
 * other indices do nothing.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollChapterOrCommentListToTop(
    bottomBarTabIndex: Int,
    chapterListState: LazyListState,
    commentListState: LazyListState,
) {
    // Tab 1 shows the chapter list, tab 2 the comment list
    when(bottomBarTabIndex) {
        1 -> {
            chapterListState.animateScrollToItem(0)
        }
        2 -> {
            commentListState.animateScrollToItem(0)
        }
    }
}
