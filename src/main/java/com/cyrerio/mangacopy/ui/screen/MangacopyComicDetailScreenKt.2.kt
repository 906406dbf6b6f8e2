package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicChapter

// Draws the chapter list of a comic: volume, single, full-colour, other-series,
// online and other chapters, plus the named groups in the other-chapter map.
@Composable
fun ComicChapterContent(
    comic: MangacopyComic,
    chapterListState: LazyListState,
    selectedChapter: MangacopyComicChapter,
    showImage: (MangacopyComicChapter) -> Unit,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = chapterListState,
    ) {
        // An empty list adds no item at all, so no heading is drawn for it. The sections always
        // appear in this fixed order.
        if (comic.volChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "单行本",
                comic.volChapterList,
                { showImage(it) },
            )
        }
        if (comic.singleChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "默认",
                comic.singleChapterList,
                { showImage(it) },
            )
        }
        if (comic.fullColorChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "全彩版",
                comic.fullColorChapterList,
                { showImage(it) },
            )
        }
        if (comic.otherSeriesChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "其他系列",
                comic.otherSeriesChapterList,
                { showImage(it) },
            )
        }
        if (comic.onlineChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "Online版",
                comic.onlineChapterList,
                { showImage(it) },
            )
        }
        if (comic.otherChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "番外篇",
                comic.otherChapterList,
                { showImage(it) },
            )
        }
        // The map is read into a local once, so the emptiness check and the loop use the same map.
        val otherChapterMap = comic.otherChapterMap
        // All named groups share this one lazy item, so every group in the map is composed
        // together rather than one by one on scroll. The map's own iteration order sets their
        // order. A group whose list is empty is skipped, but if every list is empty the item still
        // exists and draws nothing.
        if (otherChapterMap.isNotEmpty()) item {
            otherChapterMap.forEach { (string, comicChapterList) ->
                if (comicChapterList.isNotEmpty()) ChapterItemContent(
                    selectedChapter.id,
                    string,
                    comicChapterList,
                    { showImage(it) },
                )
            }
        }
    }
}
