/*
 * Shows a searchable, pageable comic list with sort and tag filters, and a dialog for picking
 * tags. MangacopyComicsScreen reads the query parameters, the paged comic rows and the tag types
 * from MangacopyComicViewModel. Each filter change goes first to the view model (sort type, tag,
 * reset or keyword) and then to one shared onRefresh, which reloads the pager from its first page.
 * TagTypeDialog only reports which tag was picked or that tags were reset; the screen owns whether
 * the dialog is open. The list's scroll position is held in a LazyListState passed in by the
 * caller, so it outlives this screen's composition.
 */
package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import com.cyrerio.mangacopy.entity.MangacopyComicQueryParam
import com.cyrerio.mangacopy.entity.MangacopyQuerySortType
import com.cyrerio.mangacopy.viewmodel.MangacopyComicViewModel
import com.cyrerio.manhuagui4a.HideSystemBars
import com.cyrerio.manhuagui4a.entity.TagType
import com.cyrerio.manhuagui4a.findActivity
import com.cyrerio.manhuagui4a.ui.ext.CustomBasicTextField
import com.cyrerio.manhuagui4a.utils.StringUtils
import kotlinx.coroutines.launch

@Composable
fun MangacopyComicsScreen(
    listState: LazyListState,
    navController: NavHostController,
    comicViewModel: MangacopyComicViewModel = hiltViewModel(),
) {
    // This scope is tied to the composition, so a scroll it launches is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Collects the view model's pager as lazy paging items; refresh, retry, item counts and load
    // states used below all go through this object.
    val comicLazyItems = comicViewModel.comicPager.collectAsLazyPagingItems()
    val tagTypeList by comicViewModel.tagManager.tagTypeList.collectAsStateWithLifecycle()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every index
    // change: going from index 0 to 3 flips it to true once, and going on to 7 changes nothing.
    val isScrolled by remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
    var isRefreshing by remember { mutableStateOf(false) }
    // One refresh path shared by pull-to-refresh, the sort menu, tag selection and reset, and
    // search. The scroll to the top is launched on its own and is not awaited, so refresh() is
    // called at once and the scroll only runs when the list is past its first item.
    val onRefresh = {
        if (isScrolled) {
            scope.launch {
                scrollComicsListToTop(listState)
            }
        }
        isRefreshing = true
        comicLazyItems.refresh()
        isRefreshing = false
    }
    // Keyed on Unit, so it runs once each time the screen enters composition; the load is skipped
    // when tag types are already held, for example when coming back to this screen.
    LaunchedEffect(Unit) {
        if (tagTypeList.isEmpty()) {
            comicViewModel.tagManager.loadTagData()
        }
    }

    // The current query drives the sort check mark, the tag highlighting in the dialog, the
    // keyword field and whether the sort and category buttons are shown.
    val queryParam by comicViewModel.queryParam.collectAsStateWithLifecycle()
    var showTagDialog by remember { mutableStateOf(false) }
    // The dialog exists only while this flag is true, and every callback clears the flag before
    // doing anything else, so any choice also closes the dialog.
    if (showTagDialog) {
        TagTypeDialog(
            queryParam = queryParam,
            tagTypeList = tagTypeList,
            selectTag = { tagTypeName, tagId ->
                showTagDialog = false
                comicViewModel.selectTag(tagTypeName, tagId)
                onRefresh()
            },
            resetTag = {
                showTagDialog = false
                comicViewModel.resetTag()
                onRefresh()
            },
            onDismiss = {
                showTagDialog = false
            }
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // 排序和分类
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Sort and category controls appear only when the keyword is empty; with a keyword
            // such as "abc", only the search field is laid out in this row.
            if (queryParam.keyword.isEmpty()) {
                // Remembered inside the branch, so the open state is dropped when a keyword hides
                // these controls, and the menu starts closed when they come back.
                var showSortMenu by remember { mutableStateOf(false) }
                Spacer(Modifier.width(8.dp))
                // 排序
                Box(contentAlignment = Alignment.TopStart) {
                    Row(
                        modifier = Modifier.clickable {
                            showSortMenu = !showSortMenu
                        }, verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "排序",
                            modifier = Modifier
                                .border(1.dp, Color.LightGray)
                                .padding(horizontal = 8.dp, vertical = 5.dp)
                        )
                    }
                    // The dropdown is anchored to this Box; tapping outside it clears showSortMenu
                    // through onDismissRequest.
                    DropdownMenu(expanded = showSortMenu, onDismissRequest = {
                        showSortMenu = false
                    }) {
                        // One menu entry per MangacopyQuerySortType constant, in declaration
                        // order; only the one equal to queryParam.sortType gets the check icon.
                        MangacopyQuerySortType.entries.forEach { type ->
                            DropdownMenuItem(
                                text = {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        if (queryParam.sortType == type) {
                                            Icon(
                                                modifier = Modifier.padding(end = 2.dp),
                                                imageVector = Icons.Outlined.Done,
                                                contentDescription = null
                                            )
                                        }
                                        Text(text = type.title)
                                    }
                                },
                                onClick = {
                                    showSortMenu = !showSortMenu
                                    comicViewModel.selectSortType(type)
                                    onRefresh()
                                })
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                Row(
                    modifier = Modifier.clickable {
                        showTagDialog = true
                    }, verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "分类",
                        modifier = Modifier
                            .border(1.dp, Color.LightGray)
                            .padding(horizontal = 8.dp, vertical = 5.dp)
                    )
                }
            }
            // 搜索框
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each edit stores the raw text in the view model without reloading; only the
                // field's onClick trims the keyword and refreshes, so a query of "  abc " is sent
                // as "abc".
                CustomBasicTextField(
                    queryParam.keyword,
                    { comicViewModel.setKeyword(it) },
                    Icons.Outlined.Search,
                    onClick = {
                        comicViewModel.setKeyword(queryParam.keyword.trim())
                        onRefresh()
                    }
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 5.dp)
        ) {
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    state = listState
                ) {
                    // The refresh state adds at most one extra item ahead of the comics: errorItem
                    // on Error, loadingItem on Loading, nothing when NotLoading.
                    comicLazyItems.loadState.refresh.let {
                        if (it is LoadState.Error) {
                            item {
                                ComposableSingletonsMangacopyComicsScreen.errorItem(this)
                            }
                        } else if (it is LoadState.Loading) {
                            item {
                                ComposableSingletonsMangacopyComicsScreen.loadingItem(this)
                            }
                        }
                    }
                    // Checked separately from the refresh state, so during a first load with no
                    // rows both loadingItem and emptyItem are shown.
                    if (comicLazyItems.itemCount == 0) {
                        item {
                            ComposableSingletonsMangacopyComicsScreen.emptyItem(this)
                        }
                    }
                    // Each paging item is a row of up to two comics, not one comic. Reading an item
                    // by index is what lets the pager know how far the list has been scrolled.
                    items(comicLazyItems.itemCount) { index ->
                        val comicRow = comicLazyItems[index]!!
                        // Two cards per row; a row with one comic keeps its card at half width.
                        comicRow.comicList.chunked(2).forEach { rowItems ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // chunked(2) leaves a single-comic chunk when the count is odd;
                                // for example, 3 comics give [a, b] and [c], and the trailing
                                // Spacer below applies only to that last chunk.
                                rowItems.forEachIndexed { rowIndex, comic ->
                                    Card(
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(8.dp)
                                            .clickable {
                                                // The detail route takes the comic id as its path
                                                // segment, so the target destination must declare
                                                // "comicDetail/{...}" with a matching argument.
                                                navController.navigate("comicDetail/${comic.comicId}")
                                            }
                                    ) {
                                        Column {
                                            Box(modifier = Modifier.fillMaxWidth()) {
                                                // The cover is a fixed 200dp square cropped to fill;
                                                // on a card narrower than that, the cover is clipped
                                                // by the fillMaxWidth Box.
                                                AsyncImage(
                                                    model = comic.coverUrl,
                                                    contentDescription = null,
                                                    modifier = Modifier.size(200.dp),
                                                    contentScale = ContentScale.Crop
                                                )
                                            }
                                            Spacer(modifier = Modifier.size(5.dp))
                                            Text(
                                                text = comic.title,
                                                modifier = Modifier.padding(horizontal = 2.dp),
                                                fontSize = 12.sp,
                                                textAlign = TextAlign.Left,
                                                overflow = TextOverflow.Ellipsis,
                                                maxLines = 1
                                            )
                                            // Blank dates leave no line and no extra spacing, so
                                            // cards without a date are shorter.
                                            if (comic.updateDate.isNotBlank()) {
                                                Text(
                                                    text = comic.updateDate,
                                                    modifier = Modifier.padding(horizontal = 2.dp),
                                                    fontSize = 12.sp,
                                                    textAlign = TextAlign.Left,
                                                    overflow = TextOverflow.Ellipsis
                                                )
                                                Spacer(modifier = Modifier.size(3.dp))
                                            }
                                            // A null or non-positive popularity shows nothing;
                                            // otherwise the value is widened to Long and formatted
                                            // by StringUtils.formatNumber.
                                            comic.popular?.let {
                                                if (it > 0) {
                                                    Text(
                                                        text = "\uD83D\uDD25 ${
                                                            StringUtils.formatNumber(
                                                                it.toLong()
                                                            )
                                                        }",
                                                        modifier = Modifier.padding(horizontal = 2.dp),
                                                        color = Color(0xFFFF7100),
                                                        fontSize = 12.sp,
                                                        textAlign = TextAlign.Left
                                                    )
                                                    Spacer(modifier = Modifier.size(3.dp))
                                                }
                                            }
                                        }
                                    }
                                    // Pairs with weight(1f) on the card: the empty weighted Spacer
                                    // takes the second half of the row, so a lone card matches the
                                    // width of paired cards.
                                    if (rowItems.size == 1 && rowIndex == 0) {
                                        Spacer(Modifier.weight(1f))
                                    }
                                }

                            }
                        }
                        // This leaves a 3dp gap after each row.
                        Spacer(Modifier
                            .height(3.dp)
                            .fillMaxWidth())
                    }
                    // The append state adds a footer after the last row: appendLoadingItem while
                    // the next page loads, or a tappable failure row on Error.
                    comicLazyItems.loadState.append.let {
                        if (it is LoadState.Loading) {
                            item {
                                ComposableSingletonsMangacopyComicsScreen.appendLoadingItem(this)
                            }
                        } else if (it is LoadState.Error) {
                            item {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // retry() repeats the failed page load; tapping
                                            // anywhere on the full-width row triggers it.
                                            comicLazyItems.retry()
                                        },
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Text(
                                        "加载失败~~",
                                        modifier = Modifier.padding(8.dp),
                                        fontWeight = FontWeight.Bold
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

/**
 * The dialog lists every tag type with its tags, highlights the ones matching the current query
 * and reports taps as (type name, tag id); the caller closes it.
 */
@Composable
fun TagTypeDialog(
    queryParam: MangacopyComicQueryParam,
    tagTypeList: List<TagType>,
    selectTag: (String, String) -> Unit,
    resetTag: () -> Unit,
    onDismiss: () -> Unit
) {
    // Only two tag type names map to query fields: the first is compared with theme and the second
    // with area. Tags under any other type name are never highlighted but can still be selected.
    fun isSelected(tagTypeName: String, tagId: String): Boolean {
        return when (tagTypeName) {
            "题材" -> queryParam.theme == tagId
            "地区和状态" -> queryParam.area == tagId
            else -> false
        }
    }
    // Turning off the platform default width lets the dialog content size itself instead of taking
    // the platform's standard dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {
        val view = LocalView.current
        HideSystemBars(view.context.findActivity())
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(8.dp)
        ) {
            // The weighted Box gives the tag list all the height left over, so the reset button
            // row below stays visible however many tag types there are.
            Box(
                modifier = Modifier.weight(1f)
            ) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // One list item per tag type: a bold header, then a FlowRow that wraps its
                    // tags onto as many lines as needed.
                    items(tagTypeList.size) { index ->
                        val tagType = tagTypeList[index]
                        Text(
                            text = tagType.name,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        FlowRow {
                            // Each tag is a chip 50dp high and at least 60dp wide; its background
                            // is one of two colours, depending on whether isSelected matches it
                            // against the current query.
                            tagType.tagList.forEach { tag ->
                                Row(
                                    modifier = Modifier
                                        .height(50.dp)
                                        .widthIn(min = 60.dp)
                                        .padding(3.dp)
                                        .background(
                                            if (isSelected(tagType.name, tag.id)) Color(
                                                0xFF70A1F8
                                            ) else Color(
                                                0xFFE7E3E3
                                            ), RoundedCornerShape(3.dp)
                                        )
                                        .clickable {
                                            // Passes the type name, not an index, so the view
                                            // model must recognise the same name strings that
                                            // isSelected uses.
                                            selectTag(tagType.name, tag.id)
                                        },
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = tag.name,
                                        modifier = Modifier.padding(horizontal = 2.dp),
                                        fontSize = 13.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.height(5.dp))
                    }
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(3.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // resetTag is handled by the screen: it closes the dialog, clears the tag filters
                // in the view model and refreshes the list.
                Button(onClick = {
                    resetTag()
                }) {
                    ComposableSingletonsMangacopyComicsScreen.resetLabel(this)
                }
            }
        }
    }
}

/**
 * Suspends while the list animates back to the first item, so callers must run it in a coroutine,
 * as onRefresh does through scope.launch.
 */
private suspend fun scrollComicsListToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
