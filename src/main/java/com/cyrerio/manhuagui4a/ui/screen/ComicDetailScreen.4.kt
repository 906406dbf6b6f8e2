package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicChapter

// Draws the chapter list of a comic, with one section each for volume, full, single and other
// chapters; empty sections are left out.
@Composable
fun ComicChapterContent(
    comic: Comic,
    chapterListState : LazyListState,
    selectedChapter: ComicChapter,
    showImage: (comic: ComicChapter) -> Unit,
) {

    // Each non-empty section is one item, so indices in chapterListState count sections, not
    // chapters; an empty list shifts every later section's index down by one.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = chapterListState
    ) {
        // Sections keep a fixed order: volume, full, single, then other.
        if (comic.volChapterList.isNotEmpty()) {
            item {
                // Every section gets the same selected id, since the selected chapter may sit in
                // any of the four lists.
                ChapterItemContent(
                    selectedChapter.id,
                    "单行本",
                    comic.volChapterList,
                    showImage
                )
            }
        }
        if (comic.fullChapterList.isNotEmpty()) {
            item {
                ChapterItemContent(
                    selectedChapter.id,
                    "完全版",
                    comic.fullChapterList,
                    showImage
                )
            }
        }
        if (comic.singleChapterList.isNotEmpty()) {
            item {
                ChapterItemContent(
                    selectedChapter.id,
                    "单话",
                    comic.singleChapterList,
                    showImage
                )
            }
        }
        if (comic.otherChapterList.isNotEmpty()) {
            item {
                ChapterItemContent(
                    selectedChapter.id,
                    "番外篇",
                    comic.otherChapterList,
                    showImage
                )
            }
        }
    }
}
