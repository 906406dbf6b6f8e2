/*
 * Animates the comics list back to its first item, suspending while it scrolls.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollComicsListToTop(
    listState: LazyListState,
) {
    listState.animateScrollToItem(0)
}
