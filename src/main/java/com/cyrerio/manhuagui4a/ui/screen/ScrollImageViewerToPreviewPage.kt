/*
 * Jumps the image viewer pager straight to the preview page, without animating.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.pager.PagerState

suspend fun scrollImageViewerToPreviewPage(
    pagerState: PagerState,
    page: Int
) {
    pagerState.scrollToPage(page)
}
