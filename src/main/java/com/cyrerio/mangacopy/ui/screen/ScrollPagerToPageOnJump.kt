package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.pager.PagerState

/**
 * Scrolls instantly with no animation, so the jump lands at once.
 */
private suspend fun scrollPagerToPageOnJump(pagerState: PagerState, page: Int) {
    pagerState.scrollToPage(page)
}
