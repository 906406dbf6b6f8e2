/*
 * Shows a paged comic ranking list under two dropdown selectors, one for the rank type and one for
 * the sort order. Both selectors read their current values from the view model's query state and
 * write new choices back to it. A choice is handed to the view model first, then the same refresh
 * callback used by pull-to-refresh runs, scrolling back to the top when needed and reloading the
 * pager. The list adds rows for the refresh and append load states and an empty row. Each comic
 * row shows a rank badge, trend marker, title and popularity, and tapping it navigates to that
 * comic's detail route.
 */
package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import com.cyrerio.mangacopy.entity.MangacopyRankSortType
import com.cyrerio.mangacopy.entity.MangacopyRankType
import com.cyrerio.mangacopy.viewmodel.MangacopyRankViewModel
import com.cyrerio.manhuagui4a.utils.StringUtils
import kotlinx.coroutines.launch

@Composable
fun MangacopyRankScreen(listState : LazyListState, navController: NavHostController, comicViewModel : MangacopyRankViewModel = hiltViewModel()) {
    val scope = rememberCoroutineScope()
    val comicPaging = comicViewModel.comicPager
    // collectAsLazyPagingItems turns the view model's pager into LazyPagingItems, whose loadState
    // and itemCount decide which rows the list emits below.
    val items = comicPaging.collectAsLazyPagingItems()
    // derivedStateOf makes readers react only when the boolean flips, e.g. scrolling from index 3
    // to 4 changes nothing, while scrolling from 0 to 1 does.
    val showScrollToTop by remember {
        derivedStateOf {
            listState.firstVisibleItemIndex > 0
        }
    }
    var isRefreshing by remember { mutableStateOf(false) }

    // Remembered per listState, scope and items, so one instance serves PullToRefreshBox and both
    // menus; showScrollToTop is read when the lambda runs, not when it is created.
    val onRefresh: () -> Unit = remember(listState, scope, items) {
        {
            if (showScrollToTop) {
                // Launching in the composition scope lets the callback carry on to the refresh
                // without waiting for the scroll.
                scope.launch {
                    scrollListToTop(listState)
                }
            }
            isRefreshing = true

            // Asks the pager to reload from its first page; the resulting loadState.refresh drives
            // the leading loading or error row in the list.
            items.refresh()
            isRefreshing = false
        }
    }
    // Both selector labels and both menus' checkmarks read this value, so they follow each new
    // query the view model emits; collection pauses while the lifecycle is below STARTED.
    val queryParam by comicViewModel.queryParam.collectAsStateWithLifecycle()
    Column(modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically){
            Spacer(Modifier.width(10.dp))
            // 选中的排行榜类型
            var rankMenuExpanded by remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.TopStart){
                // The whole labelled row is the tap target, and tapping it while the menu is open
                // closes it again.
                Row(modifier = Modifier.clickable { rankMenuExpanded = !rankMenuExpanded }, verticalAlignment = Alignment.CenterVertically){
                    Text(queryParam.rankType.title,
                        modifier = Modifier
                            .border(1.dp, Color.LightGray)
                            .padding(horizontal = 8.dp, vertical = 5.dp))
                }
                DropdownMenu(
                    expanded = rankMenuExpanded,
                    onDismissRequest = { rankMenuExpanded = false },
                ) {
                    // One item per enum entry in declaration order, with a checkmark on the entry
                    // equal to the current rankType.
                    MangacopyRankType.entries.forEach {
                        // On click the toggle closes the menu, because it is open at that moment;
                        // the new rank type goes to the view model before onRefresh runs.
                        DropdownMenuItem(text = {
                            Row(verticalAlignment = Alignment.CenterVertically){
                                if (queryParam.rankType == it){
                                    Icon(imageVector = Icons.Outlined.Done, contentDescription = null, modifier = Modifier.padding(end = 2.dp))
                                }
                                Text(it.title)
                            }
                        }, onClick = {
                            rankMenuExpanded = !rankMenuExpanded
                            comicViewModel.selectRankType(it)
                            onRefresh()
                        })
                    }
                }
            }
            Spacer(Modifier.width(10.dp))
            // 排序
            var sortMenuExpanded by remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.TopStart){
                Row(modifier = Modifier.clickable { sortMenuExpanded = !sortMenuExpanded }, verticalAlignment = Alignment.CenterVertically){
                    Text(queryParam.sortType.title,
                        modifier = Modifier
                            .border(1.dp, Color.LightGray)
                            .padding(horizontal = 8.dp, vertical = 5.dp))
                }

                DropdownMenu(
                    expanded = sortMenuExpanded,
                    onDismissRequest = { sortMenuExpanded = false },
                ) {
                    // Works like the rank menu: the checkmark sits on the entry equal to sortType,
                    // and a click closes the menu, selects, then refreshes, in that order.
                    MangacopyRankSortType.entries.forEach {
                        DropdownMenuItem(text = {
                            Row(verticalAlignment = Alignment.CenterVertically){
                                if (queryParam.sortType == it){
                                    Icon(imageVector = Icons.Outlined.Done, contentDescription = null, modifier = Modifier.padding(end = 2.dp))
                                }
                                Text(it.title)
                            }
                        }, onClick = {
                            sortMenuExpanded = !sortMenuExpanded
                            comicViewModel.selectSortType(it)
                            onRefresh()
                        })
                    }
                }
            }

            // The weighted spacer takes all the remaining width, so both selectors stay packed at
            // the start of the full-width row.
            Spacer(Modifier.weight(1f))
        }

        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.TopStart){
            // The pull gesture and both menus call the same onRefresh; isRefreshing controls the
            // indicator.
            PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh) {
                LazyColumn(modifier = Modifier.fillMaxWidth(),
                    state = listState) {
                    // The refresh state adds at most one leading row: the shared error row or
                    // loading row, and nothing when not loading.
                    when(items.loadState.refresh){
                        is LoadState.Error -> item(content = ComposableSingletonsMangacopyRankScreen.errorItem)
                        is LoadState.Loading -> item(content = ComposableSingletonsMangacopyRankScreen.loadingItem)
                        else -> {}
                    }
                    // This check is independent of the refresh state, so during a first load with
                    // no items yet, both the loading row and the empty row are emitted.
                    if (items.itemCount == 0){
                        item(content = ComposableSingletonsMangacopyRankScreen.emptyItem)
                    }
                    // Reading items[index] returns the item and also lets paging fetch further
                    // pages as the index nears the end of the loaded data.
                    items(items.itemCount) { index ->
                        val item = items[index]!!
                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The route embeds comicId directly, e.g. comicId 42 becomes
                                // "comicDetail/42".
                                navController.navigate("comicDetail/${item.comicId}")
                            },
                            verticalAlignment = Alignment.Top){
                            Card {
                                // Covers are fixed at 160 by 200 dp and cropped to fill, so every
                                // row's image column has the same size whatever the source aspect
                                // ratio.
                                AsyncImage(model = item.coverUrl, contentDescription = null,
                                    modifier = Modifier.size(width = 160.dp, height = 200.dp),
                                    contentScale = ContentScale.Crop)
                            }
                            Column(modifier = Modifier.padding(5.dp, 5.dp)) {
                                Row(modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically) {
                                    Box(contentAlignment = Alignment.Center, modifier = Modifier
                                        .size(30.dp)
                                        .background(
                                            if (item.rankNo < 4) {
                                                Color(0xffff6a00)
                                            } else {
                                                Color(0xff666666)
                                            }, RoundedCornerShape(2.dp)
                                        )
                                        .padding(horizontal = 5.dp)) {
                                        Text(item.rankNo.toString(), fontSize = 13.sp)
                                    }
                                    Spacer(Modifier.width(10.dp))
                                    // Only the exact strings "up" and "down" get arrows; any other
                                    // trend value falls through to a "--" text of the same
                                    // padding.
                                    when(item.trend){
                                        "up" -> {
                                            Icon(imageVector = Icons.Filled.ArrowDropUp, contentDescription = null,
                                                modifier = Modifier.padding(horizontal = 5.dp),
                                                tint = Color(0xff00b3ef)
                                            )
                                        }
                                        "down" -> {
                                            Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null,
                                                modifier = Modifier.padding(horizontal = 5.dp),
                                                tint = Color(0xfff44500)
                                            )
                                        }
                                        else -> {
                                            Text("--",
                                                modifier = Modifier.padding(horizontal = 5.dp),
                                                color = Color(0xFFadadad),
                                                fontSize = 13.sp, textAlign = TextAlign.Center)
                                        }
                                    }

                                }
                                // SelectionContainer lets the title be selected and copied; long
                                // titles are cut to three lines with an ellipsis.
                                SelectionContainer {
                                    Text(item.title, fontSize = 15.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 3)
                                }
                                // The popularity row is shown only when popular is present and
                                // positive; null or 0 hides both the row and its trailing spacer.
                                item.popular?.let {
                                    if (it > 0){
                                        Row(verticalAlignment = Alignment.CenterVertically){
                                            Text("热度：", fontSize = 13.sp)
                                            // The count is widened to Long before
                                            // StringUtils.formatNumber formats it.
                                            Text("🔥 ${StringUtils.formatNumber(it.toLong())}",
                                                modifier = Modifier.padding(horizontal = 2.dp),
                                                color = Color(0xffff7100),
                                                fontSize = 13.sp)
                                        }
                                        Spacer(Modifier.size(3.dp))
                                    }
                                }
                            }
                        }
                        // No divider after the last item
                        if (index < items.itemCount - 1){
                            // With itemCount 5, dividers follow indices 0 through 3 only.
                            HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), thickness = 1.dp)
                        }


                    }
                    // The append state adds at most one trailing row: on error a tappable message
                    // whose click calls items.retry() to repeat the failed page load, and while
                    // loading the shared loading row.
                    when(items.loadState.append){
                        is LoadState.Error -> {
                            item {
                                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center, modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { items.retry() }){
                                    Text("加载失败~~", modifier = Modifier.padding(8.dp), fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                        is LoadState.Loading -> {
                            item(content = ComposableSingletonsMangacopyRankScreen.appendLoadingItem)
                        }
                        else -> {}
                    }
                }
            }

        }



    }


}
