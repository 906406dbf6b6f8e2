/*
 * Copies the pager's current page into the shared image index, then reports progress from it.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

suspend fun updateImageViewerProgress(
    pagerState: PagerState,
    updateProgress: (Int) -> Unit,
    currentImageIndex: MutableIntState,
) {
    currentImageIndex.intValue = pagerState.currentPage
    // Progress is one-based, so page 0 reports 1.
    updateProgress(currentImageIndex.intValue + 1)
}
