/*
 * Animates the given lazy list back to its first item, suspending until the scroll finishes.
 */
package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollListToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
