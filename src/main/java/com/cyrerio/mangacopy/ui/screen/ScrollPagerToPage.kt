package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.pager.PagerState

/**
 * Jumps straight to the page with no animation, unlike animatePagerToPage.
 */
private suspend fun scrollPagerToPage(pagerState: PagerState, page: Int) {
    pagerState.scrollToPage(page)
}
