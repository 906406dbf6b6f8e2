/*
 * Animates the comic detail pager to the given page, suspending until done.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.pager.PagerState

suspend fun scrollComicDetailPagerToPage(
    pagerState: PagerState,
    page: Int,
) {
    pagerState.animateScrollToPage(page)
}
