package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrerio.manhuagui4a.entity.Comic

@Composable
fun ComicSummaryContent(
    comic: Comic,
    summaryListState: LazyListState,
    showImage: () -> Unit,
) {
    // The list state comes from the caller, so the scroll position outlives this composable.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = summaryListState
    ) {
        // 简介内容
        item {
            Row(verticalAlignment = Alignment.Top) {
                Text(text = "出品年代：", fontSize = 13.sp)
                Text(text = comic.releaseYear, fontSize = 13.sp)
            }
            Row(verticalAlignment = Alignment.Top) {
                Text(text = "漫画地区：", fontSize = 13.sp)
                Text(text = comic.area, fontSize = 13.sp)
            }
            // The row, label included, is left out when there are no types, so no empty label is
            // shown.
            if (comic.typeList.isNotEmpty()) {
                Row(verticalAlignment = Alignment.Top) {
                    Text(text = "漫画剧情：", fontSize = 13.sp)
                    // FlowRow wraps tags onto further lines once they exceed the row width.
                    FlowRow {
                        comic.typeList.forEach {
                            Box(
                                modifier = Modifier
                                    .padding(start = 3.dp, top = 2.dp)
                                    .background(Color(0xFF4D4D4D), RoundedCornerShape(3.dp))
                            ) {
                                // Each tag is selectable on its own.
                                SelectionContainer {
                                    Text(
                                        text = it.name,
                                        modifier = Modifier.padding(start = 2.dp, end = 2.dp),
                                        color = Color.White,
                                        fontSize = 13.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }
            if (comic.authorList.isNotEmpty()) {
                Row(verticalAlignment = Alignment.Top) {
                    Text(text = "漫画作者：", fontSize = 13.sp)
                    FlowRow {
                        comic.authorList.forEach {
                            Box(
                                modifier = Modifier
                                    .padding(start = 3.dp, top = 2.dp)
                                    .background(Color(0xFF4D4D4D), RoundedCornerShape(3.dp))
                            ) {
                                SelectionContainer {
                                    Text(
                                        text = it.name,
                                        modifier = Modifier.padding(start = 2.dp, end = 2.dp),
                                        color = Color.White,
                                        fontSize = 13.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // A whitespace-only alias is treated as absent.
            if (comic.alias.isNotBlank()) {
                Row(verticalAlignment = Alignment.Top) {
                    Text(text = "漫画别名：", fontSize = 13.sp)
                    SelectionContainer {
                        Text(text = comic.alias, fontSize = 13.sp)
                    }
                }
            }
            Row(verticalAlignment = Alignment.Top) {
                Text(text = "漫画状态：", fontSize = 13.sp)
                Column {
                    Text(
                        text = if (comic.isFinish) "已完结" else "连载中",
                        color = if (comic.isFinish) Color(0xFF1FF810) else Color(0xFFFA1111),
                        fontSize = 13.sp,
                    )
                    // The latest chapter is only shown alongside a non-blank update date.
                    if (comic.updateDate.isNotBlank()) {
                        Text(
                            text = "最近于 [${comic.updateDate}] 更新至 [ ${comic.latestChapter} ]",
                            fontSize = 13.sp,
                        )
                    }
                }
            }
            // The null check lets the reads below use comicReadHistory without !!, via Kotlin's
            // smart cast on a stable property.
            if (comic.comicReadHistory != null) {
                // The 60dp ring is much taller than a text line, so this row centres vertically
                // where the other rows align to the top.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "观看记录：", fontSize = 13.sp)
                    Text(text = comic.comicReadHistory.chapterTitle, fontSize = 13.sp)
                    Spacer(modifier = Modifier.width(5.dp))
                    // The whole ring, label included, is the tap target for showImage.
                    Box(modifier = Modifier.clickable { showImage() }) {
                        // Float division keeps the fraction: page 3 of 12 gives 0.25, where
                        // integer division would give 0.
                        CircularProgressIndicator(
                            progress = {
                                comic.comicReadHistory.chapterPageNo.toFloat() / comic.comicReadHistory.chapterPageCount
                            },
                            modifier = Modifier.size(60.dp),
                        )
                        // Stacked on the ring's centre by the Box, e.g. "3/12" in the middle.
                        Text(
                            text = "${comic.comicReadHistory.chapterPageNo}/${comic.comicReadHistory.chapterPageCount}",
                            modifier = Modifier.align(Alignment.Center),
                            fontSize = 10.sp
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
            SelectionContainer {
                Text(text = comic.summary, fontSize = 13.sp)
            }
        }
    }
}
