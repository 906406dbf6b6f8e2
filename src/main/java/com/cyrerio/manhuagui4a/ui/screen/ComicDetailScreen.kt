/*
 * Renders the detail screen for one comic. On first composition it asks ComicDetailViewModel to
 * load the comic, then shows a header with the cover and title, a three-tab row kept in step with
 * a horizontal pager (summary, chapters, comments), and an image viewer above the header once a
 * chapter is opened. Chapter taps go through onChapterSelected, which records the chapter, raises
 * two boolean states and requests the chapter's images; onImageListResult lowers one or both
 * states when the request reports back. Tab taps go through onTabTap, which either changes page
 * or, on a quick second tap on the chapters or comments tab, scrolls that list to the top.
 * Comments come from a paging flow shown in a pull-to-refresh list with rows for each load state.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Card
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil3.compose.AsyncImage
import com.cyrerio.manhuagui4a.entity.ComicChapter
import com.cyrerio.manhuagui4a.viewmodel.ComicDetailViewModel
import com.cyrerio.manhuagui4a.viewmodel.SettingViewModel
import kotlin.jvm.internal.Ref
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicComment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.annotation.SuppressLint
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.navigation.NavController
import androidx.paging.LoadState
import com.cyrerio.manhuagui4a.R
import dev.jeziellago.compose.markdowntext.MarkdownText
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.FlowRow

/**
 * Both view models default to Hilt-provided instances, so callers normally pass only the comic id
 * and the nav controller. The screen reads state flows from them and sends user actions back to
 * them.
 */
@Composable
fun ComicDetailScreen(
    comicId: String,
    navController: NavHostController,
    comicDetailViewModel: ComicDetailViewModel = hiltViewModel(),
    settingViewModel: SettingViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so the
    // screen shows the last value it got until it is visible again.
    val comicState = comicDetailViewModel.detailUiState.collectAsStateWithLifecycle()
    // Read again on each recomposition and may be null. The non-loading branch dereferences it
    // with !!, so it relies on data being set whenever isLoading is false.
    val comic = comicState.value.data
    // The tab index is kept apart from the pager. The settledPage effect below and onTabTap both
    // write it, so the indicator follows swipes as well as taps.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // The list order must match the page numbers handled in ComicDetailPage: 0 is the summary, 1
    // the chapters and 2 the comments.
    val tabs = listOf("简介", "章节", "评论")

    // pageCount is a lambda over tabs.size, so the pager has exactly three pages, one per tab.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // A swipe to another page selects that page's tab too.
    LaunchedEffect(pagerState.settledPage) { selectedTabIndex.intValue = pagerState.settledPage }
    // These three list states come from the view model, not from remember. The pager disposes
    // pages that are off screen, and keeping the states outside lets each list keep its scroll
    // position when its page comes back.
    val summaryListState = comicDetailViewModel.summaryListState
    val chapterListState = comicDetailViewModel.chapterListState
    val commentListState = comicDetailViewModel.commentListState
    // 标记滚动
    val isScrolling = Ref.LongRef()

    val isRTL = settingViewModel.isRTL
    // 阅读方向
    val readingDirection = settingViewModel.readingDirection.collectAsStateWithLifecycle()

    // 图片查看器
    val imageListState = comicDetailViewModel.imageListUiState.collectAsStateWithLifecycle()

    // 展示详情
    val isShowImageViewerScreen = remember { mutableStateOf(false) }
    // 展示章节面板
    val isShowChapterPanel = remember { mutableStateOf(false) }
    // 当前选中的章节
    val selectedChapter = comicDetailViewModel.selectedChapterUiState.collectAsStateWithLifecycle().value.data!!
    // Resumes at the saved page only when the read history points at the chapter that is now
    // selected. chapterPageNo is 1-based, so a saved page 5 opens at index 4. Any other chapter,
    // or no history, opens at index 0.
    val initialPage = if (comic != null && comic.comicReadHistory != null && comic.comicReadHistory!!.chapterId == selectedChapter.id){
        comic.comicReadHistory!!.chapterPageNo - 1
    }else{
        0
    }
    // onChapterSelected takes isShowImageViewerScreen as its chapterLoading flag and
    // isShowChapterPanel as its imageLoading flag. So opening a chapter sets both true, and the
    // viewer below appears at once in its loading state.
    val onChapterClick = onChapterClick@{ chapter: ComicChapter ->
        onChapterSelected(comicDetailViewModel, comic, isShowImageViewerScreen, isShowChapterPanel, context, chapter)
    }
// 加载数据
    LaunchedEffect(Unit) {
        comicDetailViewModel.getComicInfo(comicId)
    }

    when{
        // While the view model reports loading, the full-screen loading view replaces everything
        // else, including the viewer.
        comicState.value.isLoading -> {
            LoadingScreen(modifier = Modifier.fillMaxSize())

        }
        else -> {
            // A loaded comic with an empty id counts as no data and falls through to the message
            // in the else branch.
            if (comic!!.comicId.isNotEmpty()){
                Box (modifier = Modifier
                    .padding(8.dp)
                    .fillMaxSize()){
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Viewer visibility follows isShowChapterPanel, and its loading indicator
                        // follows isShowImageViewerScreen. onImageListResult clears the second
                        // when the image request reports back; onDismiss clears only the first.
                        if (isShowChapterPanel.value){
                            // The viewer is the first child of the column, so it is composed ahead
                            // of the header, tabs and pager.
                            ImageViewerScreen(
                                initialPage = initialPage,
                                imageUrlList = imageListState.value.data,
                                isLoadingImageData = isShowImageViewerScreen.value,
                                readingDirection = readingDirection.value,
                                nextChapter = comicDetailViewModel.chapterNextPrevMap[selectedChapter.id]?.nextChapter,
                                prevChapter = comicDetailViewModel.chapterNextPrevMap[selectedChapter.id]?.prevChapter,
                                loadNextChapter = { chapter -> onChapterClick(chapter) },
                                loadPrevChapter = { chapter -> onChapterClick(chapter) },
                                onDismiss = {
                                    isShowChapterPanel.value = false
                                },
                                saveReadingDirection = {
                                    settingViewModel.saveReadingDirection(it)
                                },
                                updateProgress = { nextPageNo ->
                                    comicDetailViewModel.saveComicReadHistory(nextPageNo, comic, selectedChapter)
                                }
                            )

                        }

                        Row(modifier = Modifier.fillMaxWidth().background(Color.White)) {
                            Card {
                                // 封面
                                Box(modifier = Modifier.width(180.dp)) {
                                    AsyncImage(
                                        model = comic.coverUrl,
                                        contentDescription = null,
                                        modifier = Modifier.size(180.dp, 240.dp),
                                        contentScale = ContentScale.Crop
                                    )
                                    // The badge appears only when latestChapter is non-blank and
                                    // is not one of the two bare prefix strings. The text adds the
                                    // "更新至" prefix itself, so a latestChapter of "第10话" is shown
                                    // as "更新至第10话".
                                    if (comic.latestChapter != "更新至" && comic.latestChapter != "更新至[完]" && comic.latestChapter.isNotBlank()) {
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .align(Alignment.BottomCenter)
                                                .background(
                                                    color = Color.Black.copy(alpha = 0.3f),
                                                    shape = RoundedCornerShape(2.dp)
                                                ),
                                            horizontalArrangement = Arrangement.Center,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            Text(
                                                text = "更新至${comic.latestChapter}",
                                                modifier = Modifier.padding(horizontal = 2.dp),
                                                color = Color.White,
                                                fontSize = 10.sp,
                                                fontWeight = FontWeight.Bold,
                                                maxLines = 1
                                            )
                                        }
                                    }

                                }
                            }

                            Column(
                                modifier = Modifier.padding(horizontal = 5.dp, vertical = 5.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                SelectionContainer {
                                    Text(
                                        text = comic.title,
                                        fontSize = 18.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                if (comic.subtitle.isNotBlank()) {
                                    SelectionContainer {
                                        Text(
                                            text = comic.subtitle,
                                            fontSize = 13.sp,
                                        )
                                    }
                                }

                                Row(
                                    modifier = Modifier,
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // 评分数
                                    Text(
                                        text = "评分：",
                                        fontSize = 13.sp,
                                    )
                                    Text(
                                        text = comic.score,
                                        color = Color(0xFFFF6A00),
                                        fontSize = 13.sp,
                                    )
                                }
                            }
                        }
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The indicator follows selectedTabIndex rather than the pager, so it
                            // moves on a tap before the pager animation ends.
                            PrimaryTabRow(selectedTabIndex = selectedTabIndex.intValue) {
                                tabs.forEachIndexed { index, title ->
                                    Tab(
                                        selected = selectedTabIndex.intValue == index,
                                        onClick = {
                                            onTabTap(
                                                index,
                                                isScrolling,
                                                scope,
                                                selectedTabIndex,
                                                chapterListState,
                                                commentListState,
                                                pagerState
                                            )
                                        },
                                        text = { Text(text = title, color = Color.Black) }
                                    )
                                }
                            }
                            // The content lambda gets the page index as it, which ComicDetailPage
                            // maps to a tab.
                            HorizontalPager(state = pagerState) {
                                ComicDetailPage(comic, summaryListState, onChapterClick, selectedChapter, chapterListState, comicDetailViewModel, commentListState, it)
                            }

                        }

                    }
                }
            }else{
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "暂无数据......",
                        modifier = Modifier.padding(8.dp)
                    )
                }
            }

        }

    }




}

/**
 * chapterLoading is cleared on every result, which ends the viewer's loading state. Only on
 * failure is imageLoading cleared as well and a toast shown. On success imageLoading stays true,
 * so the viewer remains open.
 */
private fun onImageListResult(
    context: Context,
    chapterLoading: MutableState<Boolean>,
    imageLoading: MutableState<Boolean>,
    success: Boolean
) {
    chapterLoading.value = false
    if (!success) {
        imageLoading.value = false
        Toast.makeText(context, "加载图片失败", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Order matters here. The chapter is selected before the flags are raised and the request is sent,
 * so the screen recomposes with the new chapter's id for neighbours and read progress. comic!!
 * requires the comic to be loaded.
 */
private fun onChapterSelected(
    model: ComicDetailViewModel,
    comic: Comic?,
    chapterLoading: MutableState<Boolean>,
    imageLoading: MutableState<Boolean>,
    context: Context,
    chapter: ComicChapter
) {
    model.selectChapter(chapter)
    chapterLoading.value = true
    imageLoading.value = true
    // The callback carries only a success flag; the image URLs reach the screen through
    // imageListUiState.
    model.getComicChapterImageList(comic!!.comicId, chapter.id) { success ->
        onImageListResult(context, chapterLoading, imageLoading, success)
    }
}

/**
 * A tap on a different tab, or any tap on tab 0, selects the tab and animates the pager. A repeat
 * tap on tab 1 or 2 is timed instead. For example, with tab 1 selected, two taps on tab 1 within
 * 300 ms scroll the chapter list to the top.
 */
private fun onTabTap(
    newTab: Int,
    lastTapTime: Ref.LongRef,
    scope: CoroutineScope,
    selectedTab: MutableIntState,
    chapterListState: LazyListState,
    commentListState: LazyListState,
    pagerState: PagerState
) {
    if (selectedTab.intValue != newTab || (newTab != 1 && newTab != 2)) {
        // Another tab, or the summary tab: select it and animate the pager.
        selectedTab.intValue = newTab
        // Runs in the screen's remembered scope, so the pager animation is tied to this
        // composition. The early return skips the tap-time update, so switching tabs never counts
        // toward a double tap.
        scope.launch { scrollComicDetailPagerToPage(pagerState, newTab) }
        return
    }
    // Tapping the current tab again (章节 / 评论): detect double tap.
    val now = System.currentTimeMillis()
    // The stored time starts at 0, so the first repeat tap never scrolls. The time is stored after
    // every repeat tap, so in a fast run of taps each tap after the first scrolls again.
    if (now - lastTapTime.element < 300L) {
        // Double tap → scroll current page to top.
        scope.launch { scrollChapterOrCommentListToTop(newTab, chapterListState, commentListState) }
    }
    lastTapTime.element = now
}

// Pager page content: 0 = summary, 1 = chapters, 2 = comments.
@Composable
private fun PagerScope.ComicDetailPage(
    comic: Comic,
    summaryListState: LazyListState,
    onChapterClick: (ComicChapter) -> Unit,
    chapter: ComicChapter,
    chapterListState: LazyListState,
    model: ComicDetailViewModel,
    commentListState: LazyListState,
    page: Int
) {
    // Page 0 gets a lambda that reopens the chapter that is currently selected, not the one named
    // in the read history. Pages 1 and 2 pass the tapped chapter or the paging items through.
    when (page) {
        0 -> ComicSummaryContent(comic, summaryListState) { onChapterClick(chapter) }
        1 -> ComicChapterContent(comic, chapterListState, chapter) { selected -> onChapterClick(selected) }
        // The comment pager flow is collected here, inside the page, so collection starts when
        // page 2 is composed.
        2 -> CommentContent(model.comicCommentPager.collectAsLazyPagingItems(), commentListState)
    }
}

/**
 * Wraps the comment list in a pull-to-refresh box. The refreshing flag drives the indicator, and
 * onCommentRefresh does the work.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentContent(comicCommentList: LazyPagingItems<ComicComment>, listState: LazyListState) {
    val scope = rememberCoroutineScope()
    // derivedStateOf turns the scroll index into a boolean, so readers are told of a change only
    // when the list crosses the first item, not on every scroll step.
    val scrolledDown = remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
    val refreshing = remember { mutableStateOf(false) }
    val onRefresh = { onCommentRefresh(scope, comicCommentList, scrolledDown, listState, refreshing) }
    PullToRefreshBox(isRefreshing = refreshing.value, onRefresh = onRefresh) {
        CommentContentPullToRefresh(listState, comicCommentList)
    }
}

/**
 * Scrolling back to the top runs in a launched coroutine, so it proceeds alongside the refresh
 * request rather than before it. refresh() asks the paging source to reload from its first page.
 */
private fun onCommentRefresh(
    scope: CoroutineScope,
    comicCommentList: LazyPagingItems<ComicComment>,
    scrolledDown: State<Boolean>,
    listState: LazyListState,
    refreshing: MutableState<Boolean>
) {
    // Jump back to the top before reloading when the list has been scrolled.
    if (scrolledDown.value) {
        scope.launch { scrollCommentListToTop(listState) }
    }
    refreshing.value = true
    comicCommentList.refresh()
    refreshing.value = false
}

/**
 * The BoxScope receiver lets this list be called from the PullToRefreshBox content lambda.
 */
@Suppress("DEPRECATION")
@Composable
fun BoxScope.CommentContentPullToRefresh(
    lazyListState: LazyListState, comicComments: LazyPagingItems<ComicComment>
) {
    // Rows appear in this order: at most one refresh-state row, then either the empty row or the
    // comments, then at most one append-state row.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = lazyListState
    ) {
        // Only the Error and Loading refresh states add a leading row. NotLoading adds nothing, so
        // a loaded list starts straight with the first comment.
        when (comicComments.loadState.refresh) {
            is LoadState.Error -> {
                item {
                    ComposableSingletonsComicDetailScreen.errorItem(this)
                }
            }

            is LoadState.Loading -> {
                item {
                    ComposableSingletonsComicDetailScreen.loadingItem(this)
                }
            }

            else -> {}
        }

        // With no items yet, the empty row is shown. During a first load it sits below the loading
        // row, and no append-state row is added.
        if (comicComments.itemCount == 0) {
            item { ComposableSingletonsComicDetailScreen.emptyItem(this) }
        } else {
            // Reading comicComments[index] lets paging fetch more pages as the list nears its end.
            // The !! requires every index below itemCount to already hold a comment.
            items(comicComments.itemCount) { index ->
                comicComments[index]!!.run {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 3.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The same drawable fills in while the avatar loads and when it fails.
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
                                // The user name is rendered as Markdown and capped at one line and
                                // 130 dp, so the time text beside it stays on the same 20 dp row.
                                MarkdownText(
                                    modifier = Modifier.widthIn(max = 130.dp),
                                    markdown = userName,
                                    maxLines = 1,
                                    style = TextStyle(fontSize = 14.sp),
                                )
                                Spacer(Modifier.width(8.dp))
                                // Keeps only the text before the first space. A value made of two
                                // space-separated parts shows the first part; a value with no
                                // space is shown whole.
                                val newAddTime = addTime.split(" ")[0]
                                Text(
                                    modifier = Modifier.wrapContentSize(),
                                    text = newAddTime,
                                    color = Color(color = 0xFF6C6C6C),
                                    fontSize = 13.sp
                                )
                            }
                            // The tinted block holding the parent comment's text appears only when
                            // parentContent is non-empty.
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
                    // Draws a divider between comments but none after the last one. With 3
                    // comments, indices 0 and 1 get a divider and index 2 does not.
                    if (index < comicComments.itemCount - 1)
                        HorizontalDivider(thickness = 1.dp)
                }
            }
            // The append state is checked only when there are comments, since this sits in the
            // non-empty branch.
            when (comicComments.loadState.append) {
                is LoadState.Error -> {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // A tap anywhere on the failure row retries the failed load.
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
                        ComposableSingletonsComicDetailScreen.appendLoadingItem(this)
                    }
                }

                else -> {}
            }
        }
    }
}

// Draws the chapter list of a comic, with one section each for volume, full, single and other
// chapters; empty sections are left out.
@Composable
fun ComicChapterContent(
    comic: Comic,
    chapterListState : LazyListState,
    selectedChapter: ComicChapter,
    showImage: (comic: ComicChapter) -> Unit,
) {

    // Each non-empty chapter list is one LazyColumn item. The whole grid of that section is
    // composed at once and scrolls as one block.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = chapterListState
    ) {
        if (comic.volChapterList.isNotEmpty()) {
            item {
                // Every section receives the selected chapter's id, so the highlight can show in
                // whichever section holds that chapter.
                ChapterItemContent(
                    selectedChapter.id,
                    "单行本",
                    comic.volChapterList,
                    showImage
                )
            }
        }
        if (comic.fullChapterList.isNotEmpty()) {
            item {
                ChapterItemContent(
                    selectedChapter.id,
                    "完全版",
                    comic.fullChapterList,
                    showImage
                )
            }
        }
        if (comic.singleChapterList.isNotEmpty()) {
            item {
                ChapterItemContent(
                    selectedChapter.id,
                    "单话",
                    comic.singleChapterList,
                    showImage
                )
            }
        }
        if (comic.otherChapterList.isNotEmpty()) {
            item {
                ChapterItemContent(
                    selectedChapter.id,
                    "番外篇",
                    comic.otherChapterList,
                    showImage
                )
            }
        }
    }
}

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
            // chunked(3) splits the list into rows; 7 chapters give rows of 3, 3 and 1. The
            // lambda's chapterList is the current row and shadows the full list.
            chapterList
                .chunked(3)
                .forEach { chapterList ->
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        chapterList.forEachIndexed { index, chapter ->
                            val background =
                                if (selectedChapterId == chapter.id) Color(0xFF70A1F8) else Color(
                                    0xFFE7E3E3
                                )
                            // weight(1f) shares the row width among the buttons. The spacers below
                            // join in that share on short rows.
                            val chapterButtonModifier = Modifier
                                .height(50.dp)
                                .weight(1f)
                                .padding(3.dp)
                                .background(background, RoundedCornerShape(3.dp))
                                .clickable {
                                    showImage(chapter)
                                }

                            Row(
                                chapterButtonModifier,
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Shows the title followed by the page count. A chapter titled "X"
                                // with 20 pages reads "X(20p)", cut to one line with an ellipsis.
                                Text(
                                    text = chapter.title + "(" + chapter.pageCount + "p)",
                                    fontSize = 10.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }

                            // Pad incomplete rows so buttons keep the same width
                            if (chapterList.size == 1 && index == 0) {
                                // A row holding one chapter gets two weighted spacers after it, so
                                // that button still takes a third of the width.
                                Spacer(
                                    Modifier
                                        .weight(1f)
                                )
                                Spacer(
                                    Modifier
                                        .weight(1f)
                                )
                            }

                            // A row holding two chapters gets one spacer after the second button,
                            // again keeping each button at a third of the width.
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

/**
 * Lays out the summary page as a single LazyColumn item: release year, area, genre and author
 * tags, alias, status, read history and the summary text. showImage is called from the
 * read-history ring.
 */
@Composable
fun ComicSummaryContent(
    comic: Comic,
    summaryListState: LazyListState,
    showImage: () -> Unit,
) {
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
            if (comic.typeList.isNotEmpty()) {
                Row(verticalAlignment = Alignment.Top) {
                    Text(text = "漫画剧情：", fontSize = 13.sp)
                    // FlowRow wraps the tags onto more lines when they do not fit beside the
                    // label.
                    FlowRow {
                        comic.typeList.forEach {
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
            // The alias row is left out when the alias is blank.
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
                    // A finished comic shows "已完结" in green; an ongoing one shows "连载中" in red.
                    Text(
                        text = if (comic.isFinish) "已完结" else "连载中",
                        color = if (comic.isFinish) Color(0xFF1FF810) else Color(0xFFFA1111),
                        fontSize = 13.sp,
                    )
                    // The date and latest chapter line appears only when updateDate is non-blank.
                    if (comic.updateDate.isNotBlank()) {
                        Text(
                            text = "最近于 [${comic.updateDate}] 更新至 [ ${comic.latestChapter} ]",
                            fontSize = 13.sp,
                        )
                    }
                }
            }
            // The history row, with its progress ring, appears only when a read history exists.
            if (comic.comicReadHistory != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "观看记录：", fontSize = 13.sp)
                    Text(text = comic.comicReadHistory.chapterTitle, fontSize = 13.sp)
                    Spacer(modifier = Modifier.width(5.dp))
                    // The ring is clickable and calls showImage. ComicDetailPage wires that to
                    // reopen the selected chapter.
                    Box(modifier = Modifier.clickable { showImage() }) {
                        // Progress is the saved page over the chapter's page count. Page 5 of 20
                        // gives 0.25, a quarter-filled ring.
                        CircularProgressIndicator(
                            progress = {
                                comic.comicReadHistory.chapterPageNo.toFloat() / comic.comicReadHistory.chapterPageCount
                            },
                            modifier = Modifier.size(60.dp),
                        )
                        // The centred label shows the same numbers as a fraction, for example
                        // "5/20".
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
