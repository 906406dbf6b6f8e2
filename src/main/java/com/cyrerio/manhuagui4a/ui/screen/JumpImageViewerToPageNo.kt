/*
 * Moves the image viewer pager to a typed page number, then resets the jump request.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

suspend fun jumpImageViewerToPageNo(
    pagerState: PagerState,
    pageNo: MutableState<String>,
    resetJump: () -> Unit,
) {
    // The typed number is one-based, so "5" becomes index 4; toInt throws on non-numeric text.
    scrollImageViewerToPage(pagerState, pageNo.value.toInt() - 1)
    resetJump()
}
