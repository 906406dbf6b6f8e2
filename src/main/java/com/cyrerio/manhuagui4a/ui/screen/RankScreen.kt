/*
 * Shows a ranked comic list with a sort menu, a category filter dialog and pull-to-refresh, all
 * driven by RankViewModel state flows. RankScreen collects the rank result, the current
 * RankQueryParam and the tag groups, and loads whatever is still empty when it enters composition.
 * Each sort or category change goes through the view model and is then followed by requestRefresh,
 * which raises the refresh flag until the ui state stops loading. RankQueryTypeDialog only reports
 * taps through its callbacks, while the screen closes it and triggers the reload.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.graphics.Color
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
import com.cyrerio.manhuagui4a.HideSystemBars
import com.cyrerio.manhuagui4a.findActivity
import com.cyrerio.manhuagui4a.entity.RankQueryParam
import com.cyrerio.manhuagui4a.entity.RankSortType
import com.cyrerio.manhuagui4a.entity.TagType
import com.cyrerio.manhuagui4a.viewmodel.RankViewModel

/**
 * Entry composable for the rank tab. listState comes from the caller rather than being remembered
 * here, so the caller holds the scroll position.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RankScreen(listState: LazyListState, navController: NavHostController, rankViewModel: RankViewModel = hiltViewModel()) {
    val rankUiState by rankViewModel.rankUiState.collectAsStateWithLifecycle()
    // A null data field is treated as an empty list, so the first-load check and the empty-state
    // branch below both work on a list and never on null.
    val rankList = rankUiState.data ?: emptyList()
    val queryParam by rankViewModel.rankQueryParam.collectAsStateWithLifecycle()
    val tagTypeList by rankViewModel.tagTypeList.collectAsStateWithLifecycle()
    // Local UI flags: isRefreshing drives the pull indicator, showQueryDialog opens the filter
    // dialog, and showRankSortMenu opens the sort menu.
    var isRefreshing by remember { mutableStateOf(false) }
    var showQueryDialog by remember { mutableStateOf(false) }
    var showRankSortMenu by remember { mutableStateOf(false) }


    //下拉刷新，指示器到加载结束为止
    val requestRefresh = {
        isRefreshing = true
        rankViewModel.getRankComicList()
    }
    // The effect restarts whenever either key changes. After requestRefresh sets the flag, the
    // effect clears it once rankUiState reports not loading, so the indicator follows the loading
    // state the view model publishes.
    LaunchedEffect(isRefreshing, rankUiState.isLoading) { if (!rankUiState.isLoading) isRefreshing = false }

    // Keyed on Unit, so it runs each time the screen enters composition. Each request is only made
    // for data the view model does not already hold, so returning to the tab keeps existing
    // results instead of fetching them again.
    LaunchedEffect(Unit) {
        if (rankList.isEmpty()) {
            rankViewModel.getRankComicList()
        }
        if (tagTypeList.isEmpty()) {
            rankViewModel.getComicQueryTagList()
        }
    }
    // Both callbacks close the dialog first, change the query through the view model, and then
    // call requestRefresh, so the list reloads with the indicator showing. Dismissing changes
    // nothing.
    if(showQueryDialog){
        RankQueryTypeDialog(rankQueryParam = queryParam, tagTypeList = tagTypeList, selectTag = {
            showQueryDialog = false
            rankViewModel.setQueryType(it)
            requestRefresh()
        }, resetTag = {
            showQueryDialog = false
            rankViewModel.resetTag()
            requestRefresh()
        }) { //dismiss
            // Dismissal only hides the dialog; any tag tapped earlier has already been applied and
            // reloaded.
            showQueryDialog = false
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.width(8.dp))
            // The Box anchors the DropdownMenu to the sort button, so the menu opens at that
            // button.
            Box(contentAlignment = Alignment.TopStart) {
                // Tapping the button toggles the menu, and the menu's onDismissRequest closes it
                // when the user taps outside.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable { showRankSortMenu = !showRankSortMenu }
                ) {
                    Text(
                        text = "排序",
                        modifier = Modifier
                            .border(border = BorderStroke(1.dp, Color.LightGray))
                            .padding(horizontal = 8.dp, vertical = 5.dp)
                    )
                }
                DropdownMenu(
                    expanded = showRankSortMenu,
                    onDismissRequest = { showRankSortMenu = false }) {
                    // One item for each RankSortType entry, in declaration order.
                    for (rankSortType in RankSortType.entries) {
                        // While the menu is open, choosing an item toggles the flag, which closes
                        // the menu. It then stores the sort type and reloads; picking the type
                        // that is already selected still triggers a reload.
                        DropdownMenuItem(text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Identity comparison is enough for enum entries. The checkmark
                                // marks the sort type currently held in queryParam.
                                if (queryParam.sortType === rankSortType)
                                    Icon(
                                        Icons.Outlined.Done,
                                        contentDescription = null,
                                        modifier = Modifier.padding(end = 2.dp)
                                    )
                                Text(text = rankSortType.title)
                            }
                        }, onClick = {
                            showRankSortMenu = !showRankSortMenu
                            rankViewModel.selectSortType(rankSortType)
                            requestRefresh()
                        })
                    }
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // This button only opens the category dialog; the filter itself is applied from inside
            // the dialog.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.clickable {
                    showQueryDialog = true
                }
            ) {
                Text(
                    text = "分类",
                    modifier = Modifier
                        .border(border = BorderStroke(1.dp, Color.LightGray))
                        .padding(horizontal = 8.dp, vertical = 5.dp)
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            // Pulling calls requestRefresh with the current query left unchanged.
            PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = requestRefresh) {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(), state = listState
                ) {
                    // While loading, the whole list is replaced by a single loading text item. Old
                    // results therefore disappear during every reload and come back only after
                    // isLoading turns false.
                    if(rankUiState.isLoading)
                        item{
                            Text(text = "加载中")
                        }
                    else if (rankList.isNotEmpty()) {
                        // `it` is the position in rankList. It is used both to fetch the comic and
                        // to pick the badge colour below.
                        items(count = rankList.size) {
                            val comic = rankList[it]
                            // Tapping a card navigates to the comicDetail route with the comic's
                            // id as the path segment; an id of 123 gives "comicDetail/123".
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                                    .clickable { navController.navigate("comicDetail/${comic.comicId}") }
                            ) {
                                Column(modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(5.dp)) {
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The badge colour depends on list position, not on
                                        // rankNo. Positions 0, 1 and 2 get the orange shade and
                                        // position 3 onward gets the grey one, so after a re-sort
                                        // the first three rows are highlighted whatever their
                                        // rankNo text says.
                                        Box(
                                            modifier = Modifier
                                                .size(30.dp)
                                                .background(
                                                    if (it < 3) Color(0xFFFF6A00) else Color(
                                                        0xFF666666
                                                    ), RoundedCornerShape(2.dp)
                                                )
                                                .padding(horizontal = 5.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // rankNo is shown exactly as the string it arrives as,
                                            // with no parsing.
                                            Text(text = comic.rankNo, fontSize = 13.sp)
                                        }
                                        Spacer(modifier = Modifier.width(2.dp))
                                        Text(
                                            text = comic.updateDate,
                                            modifier = Modifier.padding(horizontal = 5.dp),
                                            color = Color.Gray,
                                            fontSize = 13.sp,
                                            textAlign = TextAlign.Center
                                        )
                                        Text(
                                            text = comic.score,
                                            modifier = Modifier.padding(horizontal = 5.dp),
                                            color = Color(0xFFFF6A00),
                                            fontSize = 13.sp,
                                            textAlign = TextAlign.Center
                                        )
                                        // Only the exact strings "trend-up" and "trend-down"
                                        // produce arrows. Any other trend value shows a grey dash
                                        // placeholder instead.
                                        when (comic.trend) {
                                            "trend-up" -> Icon(
                                                Icons.Default.ArrowDropUp,
                                                contentDescription = null,
                                                modifier = Modifier.padding(horizontal = 5.dp),
                                                tint = Color(0xFF00B3EF)
                                            )

                                            "trend-down" -> Icon(
                                                Icons.Default.ArrowDropDown,
                                                contentDescription = null,
                                                modifier = Modifier.padding(horizontal = 5.dp),
                                                tint = Color(0xFFF44500)
                                            )

                                            else -> Text(
                                                text = "--",
                                                modifier = Modifier.padding(horizontal = 5.dp),
                                                color = Color(0xFFADADAD),
                                                fontSize = 13.sp,
                                                textAlign = TextAlign.Center
                                            )
                                        }

                                        // isFinish chooses between the finished label and the
                                        // still-serializing label, each in its own colour.
                                        if(comic.isFinish){
                                            Text(text = "完结", modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp), color = Color(0xFF1FF810), fontSize = 12.sp, textAlign = TextAlign.Left)
                                        }else{
                                            Text(text = "连载", modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp), color = Color(0xFFFA1111), fontSize = 12.sp, textAlign = TextAlign.Left)
                                        }
                                    }
                                    Spacer(modifier = Modifier.size(5.dp))
                                    // The title, latest chapter and author line each wrap to at
                                    // most two lines and then end in an ellipsis.
                                    Text(text = comic.title, modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Left, overflow = TextOverflow.Ellipsis, maxLines = 2)
                                    Text(text = comic.latestChapter, modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp), color = Color(0xFFFF3A00), fontSize = 13.sp, textAlign = TextAlign.Left, overflow = TextOverflow.Ellipsis, maxLines = 2)
                                    // Author names are joined with a comma and no space, and an
                                    // empty authorList yields empty text.
                                    Text(text = comic.authorList.joinToString(",") { it.name }, modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp), color = Color.Gray, fontSize = 13.sp, textAlign = TextAlign.Left, overflow = TextOverflow.Ellipsis, maxLines = 2)
                                    Spacer(modifier = Modifier.size(3.dp))
                                }
                            }
                        }
                    } else {
                        // Shown when loading has finished and the list is empty, for example when
                        // a filter matches nothing or data is null.
                        item {
                            Text(text = "暂无数据")
                        }
                    }
                }
            }
        }
    }
}
/**
 * Dialog that lists the tag groups as tappable chips. It holds no state of its own and only
 * reports taps through selectTag, resetTag and onDismiss. isTagSelected is rebuilt only when
 * rankQueryParam changes, and it compares each tag id against the single queryType, so a tap in
 * one group replaces a highlight in another.
 */
@Composable
fun RankQueryTypeDialog(rankQueryParam: RankQueryParam,tagTypeList: List<TagType>,selectTag: (String) -> Unit,resetTag: () -> Unit,onDismiss: () -> Unit ){
    // only tags of the plot, audience and region groups can be selected
    val isTagSelected = remember(rankQueryParam) {
        { tagTypeName: String, tagId: String ->
            when(tagTypeName){
                "按剧情","按受众","按地区"-> rankQueryParam.queryType == tagId
                else->false
            }
        }
    }
    // Setting usePlatformDefaultWidth to false lets the dialog take its width from its content
    // instead of the platform's default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(
        usePlatformDefaultWidth = false
    )
    ) {
        val view = LocalView.current
        val context = view.context
        // A Compose Dialog has a window of its own, so system bar hiding is invoked here with the
        // activity found from the dialog view's context.
        HideSystemBars(context.findActivity())
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) { //筛选窗口
            // weight(1f) gives the tag list the height left over after the button row, which keeps
            // the buttons on screen however many tags there are.
            Box(modifier = Modifier
                .weight(1f), contentAlignment = Alignment.TopStart){
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(count = tagTypeList.size) {
                        val tagType = tagTypeList[it]
                        // Groups with any other name produce an empty item, so they take up no
                        // visible space.
                        when(tagType.name){
                            "按剧情","按受众","按地区"->{
                                Text(text = tagType.name, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                FlowRow {
                                    for (tag in tagType.tagList) {
                                        // No chip is drawn for the "ALL" tag id; clearing the
                                        // filter goes through the reset button instead.
                                        if(tag.id != "ALL") {
                                            // A selected chip gets the blue background and every
                                            // other chip gets the light grey one.
                                            val selected =
                                                isTagSelected(tagType.name, tag.id)
                                            //自定义标签
                                            Row(
                                                modifier = Modifier
                                                    .height(50.dp)
                                                    .width(60.dp)
                                                    .padding(3.dp)
                                                    .background(
                                                        if (selected) Color(0xFF70A1F8) else Color(
                                                            0xFFE7E3E3
                                                        ), shape = RoundedCornerShape(3.dp)
                                                    )
                                                    .clickable { selectTag(tag.id) },
                                                horizontalArrangement = Arrangement.Center,
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                // Chips have a fixed 60 dp width, so longer tag
                                                // names are cut to one line and end in an ellipsis.
                                                Text(text = tag.name, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                            }
                                        }
                                    }
                                }
                                Spacer(modifier = Modifier.height(5.dp))
                            }
                            else -> {}
                        }
                    }
                }
            }
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(3.dp),horizontalArrangement = Arrangement.End,verticalAlignment = Alignment.Top){
                // This button calls resetTag, and its label comes from
                // ComposableSingletonsRankScreen.resetLabel.
                Button(onClick = resetTag, content = ComposableSingletonsRankScreen.resetLabel)
                Spacer(modifier = Modifier.width(5.dp))
                // The confirm button only dismisses the dialog, because each tag tap has already
                // been applied and reloaded.
                Button(onClick = onDismiss){
                    Text(text = "确定")
                }
            }
        }
    }
}
