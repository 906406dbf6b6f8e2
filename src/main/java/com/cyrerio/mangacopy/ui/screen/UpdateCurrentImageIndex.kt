package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

private fun updateCurrentImageIndex(
    pagerState: PagerState,
    currentImageIndex: MutableIntState,
    updateProgress: (Int) -> Unit
) {
    // Index and progress stay in step: currentPage 4 stores 4 and reports 5.
    currentImageIndex.intValue = pagerState.currentPage
    // Progress is reported as a 1-based page number.
    updateProgress(currentImageIndex.intValue + 1)
}
