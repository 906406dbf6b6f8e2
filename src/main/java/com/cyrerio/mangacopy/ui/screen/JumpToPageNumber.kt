package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

private suspend fun jumpToPageNumber(
    pagerState: PagerState,
    resetJump: () -> Unit,
    pageNo: MutableState<String>
) {
    // The entered page number is 1-based, the pager index 0-based.
    pagerState.scrollToPage(pageNo.value.toInt() - 1)
    // Runs only after the scroll; non-numeric input throws NumberFormatException first, skipping
    // this.
    resetJump()
}
