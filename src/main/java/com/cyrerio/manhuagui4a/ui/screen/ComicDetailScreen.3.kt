package com.cyrerio.manhuagui4a.ui.screen

import android.annotation.SuppressLint
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import com.cyrerio.manhuagui4a.R
import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicComment
import com.cyrerio.manhuagui4a.entity.ComicV2
import dev.jeziellago.compose.markdowntext.MarkdownText

@SuppressLint("UnusedCrossfadeTargetStateParameter", "UnrememberedMutableState")
@Composable
fun ShowPullToRefresh(
    pullToRefreshState: PullToRefreshState,
    lazyListState: LazyListState,
    data: LazyPagingItems<ComicV2>,
    comicDetail: Comic,
    isLoading: Boolean,
    comicChapters: List<Comic>,
    comicComments: LazyPagingItems<ComicComment>,
    currTabIdx: Int,
    isPullToRefresh: Boolean,
    navController: NavController,
    onUpdateTabIndex: (Int) -> Unit,
    onCollectComic: () -> Unit,
    onRefresh: () -> Unit,
    onSetCover: () -> Unit,
    onDownloadComic: () -> Unit,
) {
    // isRefreshing comes from the caller. The indicator stays up until the caller clears
    // isPullToRefresh after onRefresh finishes.
    PullToRefreshBox(
        state = pullToRefreshState,
        isRefreshing = isPullToRefresh,
        onRefresh = {
            onRefresh()
        },
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The spinner for the first load is chosen before the pull-to-refresh check, so while
            // isLoading is true the empty refresh box is never shown.
            Crossfade(
                modifier = Modifier.testTag("detail_fade"),
                targetState = isLoading,
                label = "",
            ) {

                when (it) {
                    true -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.testTag("detail_indicator"),
                            )
                        }
                    }

                    false -> {
                        when (isPullToRefresh) {
                            true -> {
                                // While a pull-to-refresh runs, the header and tabs are swapped
                                // for an empty full-size box, so the PullToRefreshBox indicator is
                                // the only thing shown until isPullToRefresh turns false.
                                Box(modifier = Modifier.fillMaxSize()) {}
                            }

                            else -> {
                                Column(
                                    modifier = Modifier.fillMaxSize(),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    ComicDetailHeader(
                                        comic = comicDetail,
                                        navController = navController,
                                        onSetCover = onSetCover,
                                        onDownloadComic = onDownloadComic,
                                        onCollectComic = onCollectComic,
                                        onShareComic = {
                                            onShareComic(it, comicDetail)
                                        },
                                    )
                                    HorizontalDivider(thickness = 1.dp)
                                    // selectedTabIndex places the tab indicator, and the same
                                    // currTabIdx also picks the page shown in the Crossfade below.
                                    SecondaryTabRow(selectedTabIndex = currTabIdx) {
                                        DetailPageTabs.forEachIndexed { index, tab ->
                                            Tab(
                                                selected = index == currTabIdx,
                                                onClick = {
                                                    onUpdateTabIndex(index)
                                                },
                                                text = {
                                                    Text(
                                                        text = tab.title,
                                                        fontSize = 15.sp,
                                                        maxLines = 1,
                                                    )
                                                },
                                            )
                                        }
                                    }
                                    // weight(1f) gives the tab content whatever height is left
                                    // under the header, divider and tab row. currTabIdx must be a
                                    // valid index into DetailPageTabs, or the lookup below fails.
                                    Crossfade(
                                        modifier = Modifier
                                            .testTag("tab_fade")
                                            .fillMaxWidth()
                                            .weight(1f),
                                        targetState = currTabIdx,
                                    ) { selectedPage ->
                                        when (DetailPageTabs[selectedPage]) {
                                            DetailPageTabs.Lists -> {
                                                // A null scroll target means the chapter list opens
                                                // without jumping to a chapter.
                                                ComicChaptersTab(
                                                    navController = navController,
                                                    comic = comicDetail,
                                                    chapters = comicChapters,
                                                    currTabIdx = currTabIdx,
                                                    scrollToChapterIndex = null,
                                                )
                                            }

                                            DetailPageTabs.Recommend -> {
                                                // The list state comes from the caller, not from
                                                // inside the Crossfade, so the scroll position
                                                // survives switching tabs away and back.
                                                ComicBookRecommendTab(
                                                    data = data,
                                                    gridState = lazyListState,
                                                    navController = navController,
                                                    currTabIdx = selectedPage,
                                                )
                                            }

                                            DetailPageTabs.Comments -> {
                                                ComicCommentsTab(
                                                    comicComments = comicComments,
                                                    currTabIdx = selectedPage,
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}

@Suppress("DEPRECATION")
@Composable
fun BoxScope.CommentContentPullToRefresh(
    lazyListState: LazyListState, comicComments: LazyPagingItems<ComicComment>
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = lazyListState
    ) {
        // The refresh state is shown as a leading list item and not in place of the list. Comments
        // already loaded stay visible under it.
        when (comicComments.loadState.refresh) {
            is LoadState.Error -> {
                item {
                    refreshErrorItem()
                }
            }

            is LoadState.Loading -> {
                item {
                    refreshLoadingItem()
                }
            }

            else -> {}
        }

        // Zero items covers the first refresh while it is loading or after it fails, so in those
        // states the empty-comments item appears below the refresh item.
        if (comicComments.itemCount == 0) {
            item { emptyCommentsItem() }
        } else {
            items(comicComments.itemCount) { index ->
                comicComments[index]!!.run {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 3.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The same default picture is used while loading and on error, so a
                        // missing or broken avatar link still shows the default user image.
                        AsyncImage(
                            modifier = Modifier
                                .size(55.dp)
                                .clip(shape = CircleShape),
                            model = avatar,
                            contentDescription = null,
                            placeholder = painterResource(R.drawable.user_pic),
                            error = painterResource(R.drawable.user_pic),
                        )
                        Column(
                            modifier = Modifier.padding(start = 5.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(20.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The 130dp cap keeps a long user name from pushing the time text
                                // out of the fixed 20dp row.
                                MarkdownText(
                                    modifier = Modifier.widthIn(max = 130.dp),
                                    markdown = userName,
                                    maxLines = 1,
                                    style = TextStyle(fontSize = 14.sp),
                                )
                                Spacer(Modifier.width(8.dp))
                                // Only the text before the first space is shown, so a value like
                                // "A B" shows "A". A value with no space is kept whole, and an
                                // empty value stays empty.
                                val newAddTime = addTime.split(" ")[0]
                                Text(
                                    modifier = Modifier.wrapContentSize(),
                                    text = newAddTime,
                                    color = Color(color = 0xFF6C6C6C),
                                    fontSize = 13.sp
                                )
                            }
                            // The quoted parent block, with its tinted background and spacer, is
                            // only drawn when the comment replies to non-empty content.
                            if (parentContent.isNotEmpty()) {
                                Spacer(Modifier.height(2.dp))
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(Color(color = 0xFFEBF2F7))
                                        .padding(start = 10.dp, end = 3.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    MarkdownText(
                                        markdown = parentContent, style = TextStyle(fontSize = 12.sp)
                                    )
                                }
                            }

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                MarkdownText(
                                    markdown = content,
                                    style = TextStyle(fontSize = 13.sp),
                                )
                            }
                        }
                    }
                    // Dividers go only between comments, so none is drawn after the last loaded
                    // one.
                    if (index < comicComments.itemCount - 1)
                        HorizontalDivider(thickness = 1.dp)
                }
            }
            // The append footer exists only in the non-empty branch. A failed or loading next page
            // is therefore never shown for an empty list.
            when (comicComments.loadState.append) {
                is LoadState.Error -> {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // This retries the last failed load. A tap on the failure row
                                    // is the only way back from an append error on this screen.
                                    comicComments.retry()
                                },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "加载失败~~",
                                modifier = Modifier.padding(8.dp),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                is LoadState.Loading -> {
                    item {
                        appendLoadingItem()
                    }
                }

                else -> {}
            }
        }
    }
}
