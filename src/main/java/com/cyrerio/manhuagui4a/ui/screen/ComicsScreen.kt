/*
 * Shows a paged two-column grid of comics with a sort menu, a category filter dialog and a keyword
 * search field, all reading and writing the query held by ComicViewModel. Each control first
 * changes the view model's query (sort type, tag or keyword) and then calls one shared refresh
 * lambda, which scrolls the list back to the top when needed and asks the paging items to reload.
 * Paging load states add extra rows to the list: a spinner or error message for the first load,
 * and a spinner or tap-to-retry row for later pages. The category dialog gets the current query
 * and tag groups and reports picks and resets back through callbacks, so every state change stays
 * in ComicsScreen.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.LaunchedEffect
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
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import com.cyrerio.manhuagui4a.HideSystemBars
import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicQueryParam
import com.cyrerio.manhuagui4a.entity.ComicRow
import com.cyrerio.manhuagui4a.entity.QuerySortType
import com.cyrerio.manhuagui4a.entity.Tag
import com.cyrerio.manhuagui4a.entity.TagType
import com.cyrerio.manhuagui4a.findActivity
import com.cyrerio.manhuagui4a.ui.ext.CustomBasicTextField
import com.cyrerio.manhuagui4a.viewmodel.ComicViewModel
import kotlinx.coroutines.launch

/**
 * The list state is passed in rather than created here, so the caller owns the scroll position and
 * can keep it across navigation. The view model defaults to the Hilt-provided instance for the
 * current navigation entry, so its query and pager live as long as that entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComicsScreen(
    listState: LazyListState,
    navController: NavHostController,
    comicViewModel: ComicViewModel = hiltViewModel()
) {

    //记录协程
    val scope = rememberCoroutineScope()

    //从viewModel中获取分页对象
    val items: LazyPagingItems<ComicRow> = comicViewModel.comicPager.collectAsLazyPagingItems()

    //所有标签
    val tagTypes by comicViewModel.tagManager.tagTypeList.collectAsStateWithLifecycle()

    //判断是否应该向上滚的特殊状态量
    val isScrolled by remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }

    //是否正在刷新的状态量
    var isRefreshing by remember { mutableStateOf(false) }

    //重新 刷新 触发的函数
    val onRefresh = remember(listState, scope, items) {
        {
            //如果列表不在最上面
            if (isScrolled) {
                //滚到最上面
                scope.launch { scrollComicsListToTop(listState) }
            }
            //标记开始刷新
            isRefreshing = true
            //刷新列表
            items.refresh()
            //标记刷新结束
            isRefreshing = false
        }
    }

    //标签数据为空时加载标签
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when the screen first enters composition, so this check
        // uses the tag list as first collected. If the tag manager already holds groups (for
        // example, after coming back from a detail page), no reload happens.
        if (tagTypes.isEmpty()) {
            // Loading happens in the effect's coroutine; when the tag manager's list flow updates,
            // tagTypes recomposes the dialog with the new groups.
            comicViewModel.tagManager.loadTagData()
        }
    }

    //查询参数
    val queryParam by comicViewModel.queryParam.collectAsStateWithLifecycle()

    //状态量，是否显示分类对话框
    var isShowTagDialog by remember { mutableStateOf(false) }

    //若要显示分类窗口
    if (isShowTagDialog) {

        //显示分类窗口
        TagTypeDialog(
            queryParam,  //查询参数
            tagTypes,    //所有分类
            { tagTypeName: String, tagId: String -> //选中一个分类项目

                //关闭分类窗口
                isShowTagDialog = false
                //选中分类项目
                comicViewModel.selectTag(tagTypeName, tagId)
                //刷新列表
                onRefresh()
            },
            {   //重置 筛选条件，点击重置按钮
                //关闭分类窗口
                isShowTagDialog = false
                //重置 筛选条件
                comicViewModel.resetTag()
                //刷新列表
                onRefresh()
            }
        ) { //关闭分类窗口
            // Dismissing by tapping outside or pressing back only hides the dialog; the query and
            // the list stay unchanged, unlike the pick and reset callbacks above, which also
            // refresh.
            isShowTagDialog = false
        }
    }

    //顶部 筛选按钮、搜索栏 列 普通的 Column()，不设weight 不填充可用空间
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        //筛选按钮、搜索栏 行 普通 Row()
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {

            //显示排序弹窗的状态量
            var isSortMenuShowing by remember { mutableStateOf(false) }

            // The leading gap keeps the sort button off the screen edge; an equal gap is added
            // before the category button only when it is shown.
            Spacer(modifier = Modifier.width(8.dp))

            //Box 包裹排序按钮，决定了 接下来的dropdownMenu() 显示的位置
            Box {
                //排序按钮
                Row(
                    modifier = Modifier.clickable {
                        //点击回造成切换隐藏和显示
                        isSortMenuShowing = !isSortMenuShowing
                    },
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // The visible button is only this bordered text; the clickable modifier sits
                    // on the surrounding Row, so the whole row toggles the menu.
                    Text(
                        text = "排序",
                        //边框线
                        modifier = Modifier
                            .border(BorderStroke(1.dp, Color.LightGray))
                            .padding(horizontal = 8.dp, vertical = 5.dp)
                    )
                }

                //点击排序按钮时弹出的选项
                DropdownMenu(
                    expanded = isSortMenuShowing,
                    onDismissRequest = { isSortMenuShowing = false }
                ) {

                    // One menu entry per QuerySortType constant, listed in declaration order, so
                    // adding a constant to that enum adds a menu entry with no change here.
                    QuerySortType.entries.forEach { type ->

                        DropdownMenuItem(
                            text = {
                                Row(verticalAlignment = Alignment.CenterVertically) {

                                    //选中的选项，前面添加一个完成标志
                                    if (queryParam.sortType == type) {
                                        // The check icon appears only on the entry equal to the
                                        // query's current sortType, so exactly one entry is marked
                                        // at a time and the mark moves after the view model
                                        // updates queryParam.
                                        Icon(
                                            imageVector = Icons.Outlined.Done,
                                            contentDescription = null,
                                            modifier = Modifier.padding(end = 2.dp)
                                        )
                                    }
                                    // The label comes from the enum's title property, so the menu
                                    // text is set where the sort types are defined.
                                    Text(text = type.title)
                                }
                            },
                            onClick = {
                                //关闭弹窗
                                isSortMenuShowing = !isSortMenuShowing
                                //切换排序选项
                                comicViewModel.selectSortType(type)
                                //刷新列表
                                onRefresh()
                            }
                        )
                    }
                }

            }

            // The category button is hidden while a keyword is set. Because onValueChange writes
            // the keyword on every keystroke, typing even one character (for example "a") hides
            // the button at once, before any search is run; clearing the field brings it back.
            if (queryParam.keyword.isEmpty()) {

                // This gap sits inside the condition so that no extra space is left when the
                // category button is hidden.
                Spacer(modifier = Modifier.width(8.dp))

                //分类按钮，拼音按钮等，这栏目过于长了，放到新的窗口筛选
                Row(
                    modifier = Modifier.clickable {
                        //显示分类窗口
                        isShowTagDialog = true
                    },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // As with the sort button, the click target is the Row; tapping only sets the
                    // dialog flag, and the dialog itself is composed near the top of this
                    // function.
                    Text(
                        text = "分类",
                        //边框线
                        modifier = Modifier
                            .border(BorderStroke(1.dp, Color.LightGray))
                            .padding(horizontal = 8.dp, vertical = 5.dp)
                    )
                }
            }

            //搜索栏占整行
            Row(
                //高度设为35
                modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                //输入框
                CustomBasicTextField(
                    value = queryParam.keyword,
                    onValueChange = {
                        //输入框框内容改变时，写入关键词状态
                        comicViewModel.setKeyword(it)
                    },
                    imageVector = Icons.Outlined.Search,
                    onClick = {
                        //确保更新关键词状态
                        comicViewModel.setKeyword(queryParam.keyword.trim())
                        //刷新列表
                        onRefresh()
                    }
                )
            }

        }

        //内容 Box，不设weight
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            //下拉刷新包裹列懒加载
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh
            ) {

                // 使用 LazyColumn() 加载 分页
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    state = listState
                ) {

                    //刷新状态为错误状态时
                    when (items.loadState.refresh) {
                        is LoadState.Error -> item {
                            // Shown when the first load (refresh) fails. With zero items the
                            // empty-list row below is also added, so both messages appear together
                            // in that case.
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                // Written with its full package name, although it is the same
                                // material3 Text imported above.
                                androidx.compose.material3.Text(
                                    text = "无结果~~",
                                    modifier = Modifier.padding(8.dp),
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        is LoadState.Loading -> item {
                            // Spinner row for the first load. It is a list item rather than the
                            // pull-to-refresh indicator, so this is the loading feedback the user
                            // sees after any refresh.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // An indeterminate spinner; it stays in the list until
                                // loadState.refresh leaves Loading.
                                CircularProgressIndicator()
                            }
                        }

                        else -> {
                            //刷新状态为正常
                        }
                    }

                    //列表为空时
                    if (items.itemCount == 0) {
                        //添加一项显示为空
                        item {

                            // Added whenever itemCount is 0, whatever the refresh state, so during
                            // a first load this row appears under the spinner until data arrives.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 50.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // A Column with a single Text; the centring comes from the Row's
                                // horizontalArrangement, and the top padding pushes the message
                                // down the list.
                                Column {
                                    // Small light-grey text, styled more quietly than the bold
                                    // error message above.
                                    Text(
                                        text = "没有结果",
                                        modifier = Modifier.padding(horizontal = 3.dp, vertical = 0.dp),
                                        color = Color(0xffcccccc),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.Left
                                    )
                                }
                            }
                        }
                    }

                    //将分页数据项目添加进列表
                    items(items.itemCount) { index ->
                        // 当前项，可能为 null
                        val item: ComicRow = items[index]!!

                        //两个漫画一行的列表
                        item.comicList
                            .chunked(2) //分为两个两个的元素子列表
                            .forEach { chunk -> //子列表中应该有两个漫画实例，至少会有一个实例

                                //当前漫画 行 普通 Row()
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    //一行两个漫画项目的行
                                    chunk.forEachIndexed { i: Int, comic: Comic ->
                                        Card(
                                            //Card根据实际存在的项目的数量填充可用空间
                                            //只有一个时，旁边有一个占位Spacer()
                                            //有两个，就两个各占一半空间
                                            modifier = Modifier.weight(1f)
                                                .padding(8.dp)
                                                .clickable {
                                                    //跳转到漫画详情界面
                                                    navController.navigate("comicDetail/${comic.comicId}")
                                                }
                                        ) {
                                            // Card content stacks the cover box, the title, and a
                                            // row with the update date and score, with small
                                            // spacers between them.
                                            Column {

                                                //Box 封面 + 浮动更新标签
                                                Box(modifier = Modifier.fillMaxWidth()) {

                                                    //漫画封面图片，截断填充
                                                    AsyncImage(
                                                        model = comic.coverUrl,
                                                        contentDescription = null,
                                                        modifier = Modifier.size(200.dp),
                                                        contentScale = ContentScale.Crop
                                                    )

                                                    //完结、连载 标签 置于封面上，浮动上去，有背景色
                                                    Row(
                                                        modifier = Modifier.wrapContentSize()
                                                            .align(Alignment.TopEnd)
                                                            .padding(top = 3.dp, end = 3.dp)
                                                            .background(
                                                                if (comic.isFinish) Color(0xFF1FF810).copy(0.8f)
                                                                else Color(0xFFFA1111).copy(0.8f),
                                                                shape = CircleShape
                                                            ),
                                                        verticalAlignment = Alignment.Top
                                                    ) {
                                                        //完结、连载 标签文字
                                                        Text(
                                                            text = if (comic.isFinish) "完结" else "连载",
                                                            modifier = Modifier.padding(
                                                                horizontal = 2.dp,
                                                                vertical = 0.dp
                                                            ),
                                                            color = Color.White,
                                                            fontSize = 10.sp,
                                                            fontWeight = FontWeight.Bold
                                                        )
                                                    }

                                                    //若有更新章节名，显示在底部
                                                    if (comic.latestChapter != "更新至" &&
                                                        comic.latestChapter != "更新至[完]" &&
                                                        comic.latestChapter.isNotBlank()
                                                    ) {
                                                        //更新章节名，有背景色
                                                        Row(
                                                            modifier = Modifier.fillMaxWidth()
                                                                .align(Alignment.BottomCenter)
                                                                .background(
                                                                    Color.Black.copy(0.3f),
                                                                    shape = RoundedCornerShape(2.dp)
                                                                ),
                                                            horizontalArrangement = Arrangement.Center,
                                                            verticalAlignment = Alignment.Top
                                                        ) {
                                                            // Builds the label. A chapter that already contains
                                                            // "更新至" is shown as it is, and any other value gets
                                                            // that prefix added: "第10话" becomes "更新至第10话", while
                                                            // "更新至第10话" stays unchanged. The condition above has
                                                            // already left out blank values and the bare "更新至"
                                                            // and "更新至[完]" forms.
                                                            Text(
                                                                text = "${if (comic.latestChapter.contains("更新至")) comic.latestChapter else "更新至${comic.latestChapter}"}",
                                                                modifier = Modifier.padding(
                                                                    horizontal = 2.dp,
                                                                    vertical = 0.dp
                                                                ),
                                                                color = Color.White,
                                                                fontSize = 10.sp,
                                                                fontWeight = FontWeight.Bold,
                                                                maxLines = 1
                                                            )
                                                        }
                                                    }

                                                }

                                                // A fixed 5dp gap between the cover and the title.
                                                Spacer(modifier = Modifier.size(5.dp))

                                                //漫画名
                                                Text(
                                                    text = comic.title,
                                                    modifier = Modifier.padding(
                                                        horizontal = 2.dp,
                                                        vertical = 0.dp
                                                    ),
                                                    fontSize = 12.sp,
                                                    textAlign = TextAlign.Left,
                                                    overflow = TextOverflow.Ellipsis,
                                                    maxLines = 1
                                                )

                                                // In this row the date has weight 1f, so it takes
                                                // all width the score does not use; this keeps the
                                                // score against the right edge and makes a long date
                                                // cut off with an ellipsis before the score is
                                                // squeezed.
                                                Row(
                                                    modifier = Modifier.fillMaxWidth(),
                                                    verticalAlignment = Alignment.Top
                                                ) {
                                                    //更新时间
                                                    Text(
                                                        text = comic.updateDate,
                                                        modifier = Modifier
                                                            .padding(
                                                                horizontal = 2.dp,
                                                                vertical = 0.dp
                                                            )
                                                            .weight(1f),
                                                        fontSize = 12.sp,
                                                        textAlign = TextAlign.Left,
                                                        overflow = TextOverflow.Ellipsis
                                                    )

                                                    //评分
                                                    Text(
                                                        text = comic.score,
                                                        modifier = Modifier.padding(
                                                            horizontal = 2.dp,
                                                            vertical = 0.dp
                                                        ),
                                                        color = Color(0xFFFF6A00),
                                                        fontSize = 12.sp,
                                                        textAlign = TextAlign.Left,
                                                        overflow = TextOverflow.Ellipsis
                                                    )
                                                }

                                                // A bottom gap inside the card, so the text does not
                                                // touch the card edge.
                                                Spacer(modifier = Modifier.size(3.dp))
                                            }
                                        }

                                        // When a chunk has only one comic, which happens for the
                                        // last row of a ComicRow whose comic count is odd, an
                                        // empty spacer with the same weight fills the second slot.
                                        // This keeps that single card at half width instead of
                                        // stretching it across the row. For example, 5 comics
                                        // chunk into sizes 2, 2 and 1, and only the last row gets
                                        // the spacer.
                                        if (chunk.size == 1 && i == 0) {
                                            // With chunk.size == 1 the only index is 0, so this
                                            // spacer is added right after that card, never before
                                            // it.
                                            Spacer(modifier = Modifier.weight(1f))//有一个时，设个等重占位
                                        }


                                    }
                                }
                            }

                        // Added once after each ComicRow, even when its comicList is empty and no
                        // card rows were drawn, so an empty row still takes 3dp of height.
                        Spacer(modifier = Modifier.height(3.dp).fillMaxWidth())
                    }

                    //尾端项目，设在 加载更多 处
                    items.apply {
                        // Reads the append state, meaning loading of later pages at the end of the
                        // list. The apply block makes this LazyPagingItems the receiver, so the
                        // retry() call below is this paging object's retry.
                        when (items.loadState.append) {
                            is LoadState.Error -> item {
                                // A failed next-page load adds a tappable footer; the whole
                                // full-width row is the click target.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Retry asks paging to repeat the failed load; on
                                            // success the new rows are added at the end and this
                                            // footer goes away as the append state changes.
                                            retry()
                                        },
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    // Written with the full package name like the first-load error
                                    // text, and styled the same way, but with a different message
                                    // for a failed next page.
                                    androidx.compose.material3.Text(
                                        text = "加载失败~~",
                                        modifier = Modifier.padding(8.dp),
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }

                            is LoadState.Loading -> item {
                                // Footer spinner shown while the next page is being fetched; it
                                // sits below the last comic row because it is added after the
                                // paged items.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Indeterminate, like the first-load spinner; it stays until
                                    // the append state is no longer Loading.
                                    CircularProgressIndicator()
                                }
                            }

                            else -> {
                                //加载状态为正常
                            }
                        }
                    }
                }
            }
        }

    }
}

//分类窗口
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TagTypeDialog(
    queryParam: ComicQueryParam,
    tagTypeList: List<TagType>,
    selectTag: (String, String) -> Unit,
    resetTag: () -> Unit,
    onDismiss: () -> Unit
) {
    //是否高亮选中的记录函数
    val isSelected = remember(queryParam) {
        { tagTypeName: String, tagId: String ->
            when (tagTypeName) {
                "按剧情" -> queryParam.genre == tagId
                "按受众" -> queryParam.age == tagId
                "按地区" -> queryParam.area == tagId
                "按字母" -> queryParam.letter == tagId
                "按年份" -> queryParam.year == tagId
                "按进度" -> queryParam.status == tagId
                else -> false
            }
        }
    }

    // The dialog only reports user actions: taps outside and back presses go to onDismiss, and
    // picks and resets go to the other callbacks, so it holds no state of its own beyond the
    // remembered isSelected lambda. Turning off the platform default width lets the content set
    // its own width instead of the default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {

        //隐藏系统状态栏
        HideSystemBars(LocalView.current.context.findActivity())

        // The white background is drawn before the padding, so the 8dp margin is white as well and
        // the list does not sit on a transparent edge.
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(8.dp)
        ) {

            // The weight gives the tag list the height left after the reset row is measured, so
            // the reset button stays at the bottom while the groups scroll above it.
            Box(
                modifier = Modifier.weight(1f)
            ) {

                // 使用 LazyColumn() 加载列表
                LazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {

                    // One lazy item per tag group, in the order of tagTypeList. Each item holds
                    // the group title, its wrapped tags and a spacer. An empty list leaves only
                    // the reset button.
                    items(tagTypeList.size) { i ->
                        //当前分类组
                        val tagType = tagTypeList[i]

                        //当前分类组名
                        Text(
                            text = tagType.name,
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp
                        )

                        //排列分类项目，多的换行 普通 FlowRow()
                        FlowRow(
                            modifier = Modifier
                        ) {
                            //分项
                            tagType.tagList.forEach { tag: Tag ->

                                //分类项目
                                Row(
                                    modifier = Modifier
                                        .height(50.dp)
                                        .width(60.dp)
                                        .padding(3.dp)
                                        .background(
                                            //如果选中这一分类项 选中标签的背景色
                                            if (isSelected(tagType.name, tag.id)) Color(0xFF70A1F8)
                                            else Color(0xFFE7E3E3),
                                            shape = RoundedCornerShape(3.dp)
                                        )
                                        .clickable {
                                            //选定分类项目回调
                                            selectTag(tagType.name, tag.id)
                                        },
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Each tag sits in a fixed 60dp by 50dp cell and is limited to
                                    // one line with an ellipsis, so long tag names are cut off
                                    // rather than widening the cell or breaking the flow layout.
                                    Text(
                                        text = tag.name,
                                        fontSize = 13.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                        // Separates one group's tags from the next group's title.
                        Spacer(modifier = Modifier.height(5.dp))
                    }
                }
            }
            // End alignment pushes the single reset button to the right.
            Row(
                modifier = Modifier.fillMaxWidth().padding(3.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                //重置按钮
                Button(onClick = {
                    //重置按钮点击回调
                    resetTag()
                }) {
                    // The reset callback passed by ComicsScreen closes the dialog, clears the tag
                    // filters through the view model and refreshes the list, so tapping it returns
                    // to the unfiltered results.
                    Text("重置")
                }
            }
        }


    }
}
