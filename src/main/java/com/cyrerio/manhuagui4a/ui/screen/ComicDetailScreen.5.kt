package com.cyrerio.manhuagui4a.ui.screen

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
import com.cyrerio.manhuagui4a.entity.ComicChapter

// Draws the chapter type title and the grid of chapter buttons, three per row.
@Composable
fun ChapterItemContent(
    selectedChapterId: String,
    chapterTypeName: String,
    chapterList: List<ComicChapter>,
    showImage: (ComicChapter) -> Unit
) {

    Box(Modifier
            .fillMaxWidth()
            .padding(8.dp)) {
        Column(Modifier.fillMaxWidth()) {
            Text(
                text = chapterTypeName,
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp
            )
            // Splits the chapters into rows of up to three, so the last row may hold one or two.
            // For example, 7 chapters give rows of 3, 3 and 1. An empty list draws only the title
            // and the trailing gap.
            chapterList
                .chunked(3)
                .forEach { chapterList ->
                    val modifier = Modifier

                    Row(
                        modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        chapterList.forEachIndexed { index, chapterId ->
                            val modifier1 = Modifier


                            // Only the chapter whose id equals selectedChapterId is highlighted.
                            // If no id matches, every button keeps the grey colour.
                            val background =
                                if (selectedChapterId == chapterId.id) Color(0xFF70A1F8) else Color(
                                    0xFFE7E3E3
                                )
                            // Padding comes before background and clickable, so each button's
                            // colour and touch area stop 3dp inside its third of the row. This
                            // leaves a 6dp gap between neighbours that does not respond to clicks.
                            val modifier3 = modifier1
                                .height(50.dp)
                                .weight(1f)
                                .padding(3.dp)
                                .background(background, RoundedCornerShape(3.dp))
                                .clickable {
                                    showImage(chapterId)
                                }

                            Row(
                                modifier3,
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The label is the title plus the page count, so "Ch 5" with 20
                                // pages shows "Ch 5(20p)". It stays on one line and ends with an
                                // ellipsis.
                                Text(
                                    text = chapterId.title + "(" + chapterId.pageCount + "p)",
                                    fontSize = 10.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }

                            // Pad incomplete rows so buttons keep the same width
                            if (chapterList.size == 1 && index == 0) {
                                // Two empty thirds after a lone button keep it at one third of the
                                // row width.
                                Spacer(
                                    Modifier
                                        .weight(1f)
                                )
                                Spacer(
                                    Modifier
                                        .weight(1f)
                                )
                            }

                            // One empty third after the second button keeps the row's total weight
                            // at 3.
                            if (chapterList.size == 2 && index == 1) {
                                Spacer(
                                    Modifier
                                        .weight(1f)
                                )
                            }
                        }
                    }
                }
            Spacer(Modifier.height(5.dp))
        }
    }
}
