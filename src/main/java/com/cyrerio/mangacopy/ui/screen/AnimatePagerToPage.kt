package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.pager.PagerState

/**
 * Animates rather than jumps, and suspends until the pager settles on index.
 */
private suspend fun animatePagerToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
