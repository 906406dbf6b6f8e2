package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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

import com.cyrerio.mangacopy.entity.MangacopyComic

// Summary list for one comic:
// its area, genres, authors, alias, status, read progress and description.
@Composable
internal fun ComicSummaryContent(comic: MangacopyComic, summaryListState: LazyListState, showImage: () -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = summaryListState,
    ) {

        // All rows sit in a single item, so the list scrolls as one block, and summaryListState
        // keeps that scroll position.
        comic.let { comic ->
            item {
                //漫画地区
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The area row is always shown, even when the area is empty, unlike the other
                    // rows, which are hidden when their data is missing.
                    Text(text = "漫画地区：", fontSize = 13.sp)
                    Text(text = comic.area, fontSize = 13.sp)
                }

                //漫画题材
                if (comic.typeList.isNotEmpty()) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(text = "漫画题材：", fontSize = 13.sp)

                        // FlowRow wraps genre tags onto new lines when they run past the row
                        // width.
                        FlowRow {
                            comic.typeList.forEach {
                                Box(
                                    modifier = Modifier
                                        .padding(start = 3.dp, top = 2.dp)
                                        .background(
                                            Color(0xFF4D4D4D),
                                            shape = RoundedCornerShape(size = 3.dp)
                                        ),
                                ) {
                                    // Each tag is selectable on its own, so a genre name can be
                                    // copied.
                                    SelectionContainer {
                                        Text(
                                            text = it.name,
                                            color = Color.White,
                                            fontSize = 13.sp,
                                            modifier = Modifier.padding(start = 2.dp, end = 2.dp)
                                        )
                                    }
                                }

                            }
                        }
                    }
                }

                //漫画作者
                if (comic.authorList.isNotEmpty()) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(text = "漫画作者：", fontSize = 13.sp)


                        // Author tags use the same layout and colours as the genre tags above.
                        FlowRow {
                            comic.authorList.forEach {
                                Box(
                                    modifier = Modifier
                                        .padding(start = 3.dp, top = 2.dp)
                                        .background(
                                            Color(0xFF4D4D4D),
                                            shape = RoundedCornerShape(size = 3.dp)
                                        ),
                                ) {
                                    SelectionContainer {
                                        Text(
                                            text = it.name,
                                            color = Color.White,
                                            fontSize = 13.sp,
                                            modifier = Modifier.padding(
                                                start = 2.dp,
                                                end = 2.dp
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                //漫画别名
                if (comic.alias.isNotBlank()) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(text = "漫画别名：", fontSize = 13.sp)
                        SelectionContainer {
                            Text(
                                text = comic.alias, fontSize = 13.sp
                            )
                        }
                    }
                }

                //漫画状态
                if (comic.status.isNotEmpty()) {
                    Row(
                        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                    ) {
                        Text(text = "漫画状态：", fontSize = 13.sp)
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The colour depends on an exact string match. Only "已完结" turns green
                            // and "连载中" turns red. Any other status text stays black.
                            Text(
                                text = comic.status, color = when (comic.status) {
                                    "已完结" -> Color(0xFF1FF810)
                                    "连载中" -> Color(0xFFFA1111)
                                    else -> Color.Black
                                }, fontSize = 13.sp
                            )
                            // The update line is shown only when a date is present. The latest
                            // chapter is printed as-is, even if it is blank.
                            if (comic.updateDate.isNotBlank()) {
                                Text(
                                    text = "最近于 [${comic.updateDate}] 更新至 [ ${comic.latestChapter} ]",
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }
                }

                //读取记录
                if (comic.comicReadHistory != null) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = "观看记录：", fontSize = 13.sp)
                        // Inside this branch the read history is known to be non-null, so its
                        // fields are read directly here and in the lambdas below.
                        Text(text = comic.comicReadHistory.chapterTitle, fontSize = 13.sp)
                        Spacer(modifier = Modifier.width(5.dp))
                        // Tapping the progress ring or its counter calls showImage.
                        Box(modifier = Modifier.clickable { showImage() }) {
                            // Converting the page number to Float first makes this a fraction
                            // rather than an integer division, which would stay at 0 until the
                            // last page. For example, page 12 of 40 gives 0.3 of the ring.
                            CircularProgressIndicator(
                                progress = {
                                    comic.comicReadHistory.chapterPageNo.toFloat()/comic.comicReadHistory.chapterPageCount
                                },
                                modifier = Modifier.size(60.dp),
                            )
                            // Box centre alignment places the page counter over the middle of the
                            // 60 dp progress ring.
                            Text(
                                text = "${comic.comicReadHistory.chapterPageNo}/${comic.comicReadHistory.chapterPageCount}",
                                modifier = Modifier.align(Alignment.Center),
                                fontSize = 10.sp
                            )
                        }
                    }
                }
                // This gap keeps the description apart from the rows above. It is always present,
                // because the description has no emptiness check.
                Spacer(modifier = Modifier.height(10.dp))
                //漫画简介
                SelectionContainer {
                    Text(
                        text = (comic.summary),
                        fontSize = 13.sp,
                    )
                }
            }
        }

    }
}
