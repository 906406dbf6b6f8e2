package com.cyrerio.mangacopy.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicChapter
import com.cyrerio.mangacopy.entity.MangacopyComicChapterImage
import com.cyrerio.mangacopy.entity.MangacopyReplyUIState
import com.cyrerio.manhuagui4a.entity.ComicUIState

// Small private helpers that read and write the state values used by the comic detail screen.
private fun setIntState(state: MutableIntState, value: Int) {
    // Writing intValue stores the Int without boxing and notifies readers of this state, so
    // composables that read it recompose.
    state.intValue = value
}

/**
 * Reading value inside a composable subscribes that caller to later changes; the returned value
 * itself does not update.
 */
private fun stringState(state: State<String>): String = state.value

private fun booleanState(state: State<Boolean>): Boolean = state.value

private fun comicState(state: State<ComicUIState<MangacopyComic>>): ComicUIState<MangacopyComic> =
    state.value

private fun chapterState(
    state: State<ComicUIState<MangacopyComicChapter>>
): ComicUIState<MangacopyComicChapter> = state.value

private fun imagesState(
    state: State<ComicUIState<List<MangacopyComicChapterImage>>>
): ComicUIState<List<MangacopyComicChapterImage>> = state.value

private fun replyStateMap(
    state: State<Map<String, MangacopyReplyUIState>>
): Map<String, MangacopyReplyUIState> = state.value
