package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrerio.mangacopy.entity.MangacopyComicChapter

// Chapter list item content: a chapter type label above rows of chapter buttons,
// where the selected chapter is highlighted.
@Composable
fun ChapterItemContent(
    selectedChapterId: String,
    chapterTypeName: String,
    chapterList: List<MangacopyComicChapter>,
    showImage: (MangacopyComicChapter) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top
        ) {
            Text(text = chapterTypeName, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            // Rows hold at most three chapters; seven chapters give rows of 3, 3 and 1. An empty
            // list shows only the label.
            chapterList.chunked(3).forEach { list ->
                // 将章节数据转换成Row和Text
                val defaultContainerColor = Color(0xFFE7E3E3)
                val selectedContainerColor = Color(0xFF70A1F8)
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    list.forEachIndexed { i, chapter ->
                        val chapterContainer = Modifier
                            .height(50.dp)
                            .weight(1f)
                            .padding(3.dp)
                            .background(
                                color = if (selectedChapterId == chapter.id) selectedContainerColor else defaultContainerColor,
                                shape = RoundedCornerShape(3.dp)
                            )
                        // The click is added after the padding and background, so the 3dp gap
                        // between buttons does not react to taps.
                        Row(modifier = chapterContainer.clickable {
                            showImage(chapter)
                        }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                            // One line with an ellipsis keeps every button at 50dp; a chapter
                            // "Ch1" with 20 pages reads "Ch1(20p)".
                            Text(
                                text = "${chapter.title}(${chapter.pageCount}p)",
                                fontSize = 10.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        // Pad short rows so every button keeps a third of the row width
                        if (list.size == 1) {
                            // The check on index 0 adds the two spacers exactly once, after the
                            // lone button, so it fills only the first third instead of stretching
                            // across the row.
                            if (i == 0) {
                                Spacer(modifier = Modifier.weight(1f))
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        } else if (list.size == 2) {
                            // The spacer goes after the second button, never between the two, so a
                            // two-chapter row stays left-aligned at two thirds width.
                            if (i == 1)
                                Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(5.dp))
        }
    }
}
