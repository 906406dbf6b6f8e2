/*
 * Jumps the image viewer pager to a zero-based page with no animation.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.pager.PagerState

suspend fun scrollImageViewerToPage(
    pagerState: PagerState,
    page: Int
) {
    pagerState.scrollToPage(page)
}
