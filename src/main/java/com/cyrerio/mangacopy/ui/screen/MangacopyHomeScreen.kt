/*
 * Renders the home feed held in the view model's uiState as titled sections, each laid out as a
 * two-column grid of comic cards. State is collected lifecycle-aware. The first composition loads
 * the feed only when no data is held yet. Pull-to-refresh resets the recommended-list page to 2
 * and reloads the whole feed. The refresh icon on a section header fetches one page of
 * recommendations, and a modal dialog stays up until that request's completion lambda advances the
 * page number. Tapping a card navigates to the detail route for its comicId.
 */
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil3.compose.AsyncImage
import com.cyrerio.mangacopy.viewmodel.MangacopyHomeViewModel
import com.cyrerio.manhuagui4a.utils.StringUtils
import kotlin.collections.chunked

// 用composable函数重新定义屏幕/组件/前端容器
@Composable
fun MangacopyHomeScreen(listState: LazyListState, navController: NavHostController, homeViewModel: MangacopyHomeViewModel = hiltViewModel()) {

    // Collected with collectAsStateWithLifecycle, so updates stop while the lifecycle is below
    // STARTED and resume with the latest value.
    val uiState by homeViewModel.uiState.collectAsStateWithLifecycle()
    // May be null or empty; both cases are treated the same, by the initial load and by the list's
    // empty branch.
    val data = uiState.data
    // Holds the page number that the next refresh-icon tap requests; pull-to-refresh sets it back
    // to 2.
    val recComicListPageNo by homeViewModel.recComicListPageNo.collectAsStateWithLifecycle()

    // Kept with remember only, so it is local to this composition and is not written back to the
    // view model.
    var isRefreshing by remember { mutableStateOf(false) }
    // The indicator stays until the reload has ended.
    LaunchedEffect(isRefreshing, uiState.isLoading) { if (!uiState.isLoading) isRefreshing = false }

    // Keyed on Unit, so it runs once per entry into composition; when data is already present (for
    // example on returning to this screen) no request is made.
    LaunchedEffect(Unit) {
        if(data.isNullOrEmpty()) homeViewModel.getHomeComicList()
    }

    // Set when a recommended-list request starts and cleared by that request's completion lambda,
    // or by a tap outside the dialog.
    var showDialog by remember { mutableStateOf(false) }

    // The dialog blocks the list while a recommended page loads; dismissing it early does not
    // cancel the request.
    if (showDialog) {
        // Dialog 是浮在 UI 上方的小窗口
        Dialog(onDismissRequest = { showDialog = false }, content = ComposableSingletonsMangacopyHomeScreen.loadingDialogContent) // onDismissRequest 在用户点击对话框外部时调用
    }

    Box(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
        // The refresh order matters: the page number is reset first, the indicator is shown, and
        // then the feed reload starts; the LaunchedEffect above hides the indicator again once
        // isLoading is false.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                homeViewModel.setRecComicListPageNo(2)
                isRefreshing = true
                homeViewModel.getHomeComicList()
            }
        ){
            // listState comes from the caller, so the scroll position is owned outside this screen
            // and outlives it.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                state = listState
            ) {
                // Loading is checked before data, so during any reload the whole list collapses to
                // the single loading item even when old data exists.
                if (uiState.isLoading) {
                    item(content = ComposableSingletonsMangacopyHomeScreen.loadingItem)
                } else if (data.isNullOrEmpty()) item(content = ComposableSingletonsMangacopyHomeScreen.emptyItem) else {
                    // Each section is one lazy item that holds its header and all of its card
                    // rows, so the rows inside a section are not themselves lazy.
                    items(data.size) { idx ->
                        val item = data[idx]
                        // The section whose title equals this literal gets a plain header with no
                        // refresh icon; every other section gets the icon row below.
                        if(item.title == "热门更新") {
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = item.title,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        } else {
                            // Every non-matching section shows the same icon, and each one calls
                            // the same getRecommendedComicList with the shared page number.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold,
                                    text = item.title
                                )
                                // The weighted spacer takes up the free width and pushes the icon
                                // to the right, 10dp in from the end.
                                Spacer(modifier = Modifier.weight(1f))
                                Box(
                                    modifier = Modifier
                                        .clip(CircleShape) // 裁剪为圆形，用于设置点击区域的形状
                                        .clickable {
                                            showDialog = true
                                            // Uses the page number captured at composition.
                                            // Example: after a pull-to-refresh it is 2, so the tap
                                            // requests page 2 and the completion lambda sets it to
                                            // 3.
                                            homeViewModel.getRecommendedComicList(recComicListPageNo) {
                                                homeViewModel.setRecComicListPageNo(recComicListPageNo + 1)
                                                showDialog = false

                                            }
                                        }
                                        .padding(5.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Autorenew,
                                        contentDescription = null,
                                    )
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                            }
                        }
                        val container = item.comicList
                        // Splits the comics into rows of two; 5 comics give rows of sizes 2, 2 and
                        // 1, and an empty list gives no rows.
                        val subGroups  = container.chunked(2)
                        subGroups.forEach { group ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ){
                                // This lambda's item is a comic and shadows the outer section
                                // item, so title here means the comic's title.
                                group.forEachIndexed { index, item ->
                                    Card(modifier = Modifier
                                            .weight(1f)
                                            .padding(horizontal = 8.dp, vertical = 8.dp).clickable {
                                                // The route is built by inserting comicId into the
                                                // path string, so it has to match the pattern
                                                // registered in the navigation graph.
                                                navController.navigate("comicDetail/${item.comicId}")
                                            }
                                    ) {
                                        Column {
                                            Box(modifier = Modifier.fillMaxWidth(), ) {
                                                    // The image is a fixed 200dp square cropped to fill;
                                                    // inside the weighted card it may be clipped to the
                                                    // card's width.
                                                    AsyncImage(
                                                        model = item.coverUrl,
                                                        contentDescription = null,
                                                        modifier = Modifier.size(200.dp),
                                                        contentScale = ContentScale.Crop,
                                                    )
                                                // The chapter label is drawn over the bottom edge of
                                                // the cover on a 30% black strip, and only when
                                                // latestChapter has non-whitespace text.
                                                if(item.latestChapter.isNotBlank()){
                                                    Row(
                                                        modifier = Modifier.fillMaxWidth().align(
                                                            Alignment.BottomCenter
                                                        ).background(
                                                            color = Color.Black.copy(alpha = 0.3f), // 背景颜色，半透明
                                                            shape = RoundedCornerShape(2.dp)
                                                        ),
                                                        horizontalArrangement = Arrangement.Center,
                                                        verticalAlignment = Alignment.Top
                                                    ){
                                                        Text(
                                                            modifier = Modifier.padding(horizontal = 2.dp),
                                                            color = Color.White,
                                                            fontSize = 10.sp,
                                                            maxLines = 1,
                                                            fontWeight = FontWeight.Bold,
                                                            text = item.latestChapter,
                                                        )
                                                    }
                                                }
                                            }
                                            Spacer(modifier = Modifier.size(5.dp))
                                            Text(
                                                modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp),
                                                text = item.title,
                                                fontSize = 12.sp,
                                                textAlign = TextAlign.Left,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                            )
                                            // Blank update dates are skipped along with their
                                            // trailing 3dp spacer, so cards with and without a
                                            // date can end up with different heights.
                                            if(item.updateDate.isNotBlank()){
                                                Text(
                                                    modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp),
                                                    text = item.updateDate,
                                                    fontSize = 12.sp,
                                                    textAlign = TextAlign.Left,
                                                    overflow = TextOverflow.Ellipsis,
                                                )
                                                Spacer(modifier = Modifier.size(3.dp))
                                            }
                                            // Null popularity and values of zero or less show
                                            // nothing; positive values are converted to Long and
                                            // passed to StringUtils.formatNumber for display.
                                            item.popular?.let {
                                                if(it > 0){
                                                    Text(
                                                        modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp),
                                                        text = "🔥 ${StringUtils.formatNumber(it.toLong())}",
                                                        fontSize = 12.sp,
                                                        color = Color(0xFFFF7100),
                                                        textAlign = TextAlign.Left,
                                                    )
                                                    Spacer(modifier = Modifier.size(3.dp))
                                                }
                                            }
                                        }
                                    }
                                    // When a row holds only one card, a weighted spacer fills the
                                    // second slot so the lone card keeps half the width instead of
                                    // stretching across the row.
                                    if(group.size == 1 && index == 0){
                                        Spacer(modifier = Modifier.weight(1f))
                                    }
                                }
                            }
                        }
                        // Adds a small gap after each section so the next header does not touch
                        // the last row of cards.
                        Spacer(modifier = Modifier.height(3.dp).fillMaxWidth())
                    }
                }
            }
        }
    }
}
