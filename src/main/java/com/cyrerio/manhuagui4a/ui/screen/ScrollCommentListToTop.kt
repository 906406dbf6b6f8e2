/*
 * Animates the comment list back to its first item, suspending while it scrolls.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollCommentListToTop(
    listState: LazyListState,
) {
    listState.animateScrollToItem(0)
}
