package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.lazy.LazyListState

/**
 * Suspends until the animated scroll to item 0 has finished.
 */
private suspend fun scrollComicsListToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
