package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardDoubleArrowDown
import androidx.compose.material.icons.filled.KeyboardDoubleArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import com.cyrerio.mangacopy.entity.MangacopyComicComment
import com.cyrerio.mangacopy.entity.MangacopyReplyUIState
import com.cyrerio.manhuagui4a.R
import dev.jeziellago.compose.markdowntext.MarkdownText

/**
 * 评论列表
 *
 * commentReplayMap: key 为评论ID，value 为对应评论的回复懒加载状态
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentContent(
    commentListLazyPagingItems: LazyPagingItems<MangacopyComicComment>,
    commentReplayMap: Map<String, MangacopyReplyUIState>,
    onLoadPagingReply: (String) -> Unit,
    onClickExpand: (String/** 评论id*/) -> Unit,
) {
    // Remembered so the scroll position survives recomposition of this screen.
    val listState = rememberLazyListState()
    // The pull indicator follows only the refresh load, not append, so it stays hidden while more
    // pages load at the bottom.
    PullToRefreshBox(
        isRefreshing = commentListLazyPagingItems.loadState.refresh is LoadState.Loading,
        onRefresh = { commentListLazyPagingItems.refresh() }
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            // The refresh status is placed as its own item above the comments, so it scrolls with
            // the list.
            when (commentListLazyPagingItems.loadState.refresh) {
                is LoadState.Error -> item {
                    Text(
                        text = "加载失败~~",
                        modifier = Modifier.padding(8.dp),
                        fontWeight = FontWeight.Bold
                    )
                }
                is LoadState.Loading -> item {
                    CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                }
                else -> {}
            }

            // The append footer below sits in the else branch, so it never shows while the list is
            // empty.
            if (commentListLazyPagingItems.itemCount == 0) {
                item {
                    Text(
                        text = "没有查询到数据",
                        modifier = Modifier.padding(8.dp),
                        fontWeight = FontWeight.Bold
                    )
                }
            } else {
                // Reading an index through LazyPagingItems tells Paging which items are being
                // shown, and that is what starts loading the next page near the end. The !! throws
                // if the pager returns a null placeholder at this index.
                items(commentListLazyPagingItems.itemCount) { index ->
                    val comment = commentListLazyPagingItems[index]!!
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 3.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // 头像
                        AsyncImage(
                            model = comment.avatar,
                            contentDescription = null,
                            modifier = Modifier
                                .size(55.dp)
                                .clip(CircleShape),
                            placeholder = painterResource(R.drawable.user_pic),
                            error = painterResource(R.drawable.user_pic)
                        )
                        Column(modifier = Modifier.padding(start = 5.dp)) {
                            // 用户名 + 发布日期
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(20.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Held to one line and 130dp so a long name cannot push the date
                                // out of the fixed 20dp row.
                                MarkdownText(
                                    markdown = comment.userName,
                                    modifier = Modifier.widthIn(max = 130.dp),
                                    maxLines = 1,
                                    style = TextStyle(fontSize = 14.sp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // Shows only the text before the first space. A value with no
                                // space is shown whole.
                                Text(
                                    text = comment.addTime.split(" ")[0],
                                    modifier = Modifier.wrapContentSize(),
                                    color = Color(0xFF6C6C6C),
                                    fontSize = 13.sp
                                )
                            }
                            // 评论内容
                            Row(modifier = Modifier.fillMaxWidth()) {
                                MarkdownText(
                                    markdown = comment.content,
                                    style = TextStyle(fontSize = 13.sp)
                                )
                            }
                            // The reply controls appear only when the server reports replies. A
                            // replyCount of zero shows nothing below the content.
                            if (comment.replyCount > 0) {
                                // A missing entry means replies were never requested for this
                                // comment, and it is drawn as collapsed.
                                val replyUIState = commentReplayMap[comment.id]
                                Spacer(modifier = Modifier.height(3.dp))
                                // 展开 / 收起回复
                                Row(
                                    modifier = Modifier.clickable { onClickExpand(comment.id) },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // A null state falls into the collapsed branch, so the first
                                    // tap always shows the expand prompt.
                                    if (replyUIState != null && replyUIState.isExpand) {
                                        Icon(
                                            imageVector = Icons.Filled.KeyboardDoubleArrowUp,
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp),
                                            tint = Color(0xFF61AFEF)
                                        )
                                        Text(
                                            text = "隐藏回复",
                                            color = Color(0xFF61AFEF),
                                            fontSize = 13.sp
                                        )
                                    } else {
                                        Icon(
                                            imageVector = Icons.Filled.KeyboardDoubleArrowDown,
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp),
                                            tint = Color(0xFF61AFEF)
                                        )
                                        Text(
                                            text = "查看回复",
                                            color = Color(0xFF61AFEF),
                                            fontSize = 13.sp
                                        )
                                    }
                                }
                                // 回复加载失败，点击重试
                                if (replyUIState != null && replyUIState.error.isNotEmpty()
                                    && replyUIState.isExpand && !replyUIState.isLoading
                                ) {
                                    // Shown only when expanded, idle and with a message. A tap
                                    // asks for the replies of this comment again.
                                    Row(
                                        modifier = Modifier.clickable { onLoadPagingReply(comment.id) },
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = replyUIState.error,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                                println("comment.id = ${comment.id}, replyUIState = $replyUIState")
                                // 回复为空，点击重新查询
                                if (replyUIState != null && replyUIState.data.isEmpty()
                                    && replyUIState.error.isEmpty() && !replyUIState.isLoading
                                    && replyUIState.isExpand
                                ) {
                                    // Shown when expanded and idle with no error and no data. A
                                    // tap sends the same reload request as the error row.
                                    Row(
                                        modifier = Modifier.clickable { onLoadPagingReply(comment.id) },
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = "没有查询到数据",
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                                // Replies are drawn inside this comment's item, not as separate
                                // lazy items, so all loaded replies are composed together.
                                if (replyUIState != null && replyUIState.data.isNotEmpty() && replyUIState.isExpand) {
                                    replyUIState.data.forEachIndexed { replyIndex, reply ->
                                        ReplyContent(reply)
                                        // A divider goes between replies, none after the last. For
                                        // example, 3 replies get 2 dividers.
                                        if (replyIndex < replyUIState.data.size - 1) {
                                            HorizontalDivider(thickness = 1.dp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A divider goes between comments, none after the last one that is currently
                    // loaded.
                    if (index < commentListLazyPagingItems.itemCount - 1) {
                        HorizontalDivider(thickness = 1.dp)
                    }
                }

                // The footer reflects the load of the next page and is placed after all comment
                // items.
                when (commentListLazyPagingItems.loadState.append) {
                    is LoadState.Error -> item {
                        // 加载更多失败，点击重试
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { commentListLazyPagingItems.retry() },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The tap is handled by the whole-width Column, and retry() re-runs
                            // the failed load.
                            Text(
                                text = "加载失败~~",
                                modifier = Modifier.padding(8.dp),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    is LoadState.Loading -> item {
                        // Shown while the next page is being fetched. It is removed once the
                        // append state leaves Loading.
                        CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                    }
                    else -> {}
                }
            }
        }
    }
}
