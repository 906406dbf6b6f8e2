/*
 * Shows one comic's detail page: a spinner while the detail loads, a placeholder when the result
 * has an empty id, and otherwise a header with cover, title and popularity above a three-tab pager
 * for the summary, the chapter groups and the paged comments. The screen composable collects the
 * view model's detail, selected-chapter and image-list flows, owns the small UI flags, and passes
 * flags and callbacks down to the page composables. Choosing a chapter anywhere goes through
 * selectChapterAndLoad, which marks it selected in the view model, opens the image viewer and
 * fetches the chapter's image list. The comment tab keeps reply expansion in a per-comment state
 * map held by the view model. Reply fetches raise one shared flag, and that flag shows a modal
 * loading dialog.
 */
package com.cyrerio.mangacopy.ui.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material3.Tab
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.layout.ContentScale
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil3.compose.AsyncImage
import com.cyrerio.mangacopy.entity.MangacopyComicChapter
import com.cyrerio.mangacopy.viewmodel.MangacopyComicDetailViewModel
import com.cyrerio.manhuagui4a.ui.screen.LoadingScreen
import com.cyrerio.manhuagui4a.utils.StringUtils
import com.cyrerio.manhuagui4a.viewmodel.SettingViewModel
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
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
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.cyrerio.mangacopy.entity.MangacopyComicComment
import com.cyrerio.mangacopy.entity.MangacopyReplyUIState
import com.cyrerio.manhuagui4a.R
import dev.jeziellago.compose.markdowntext.MarkdownText
import androidx.compose.ui.text.style.TextOverflow
import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.paging.compose.collectAsLazyPagingItems
import com.cyrerio.mangacopy.entity.MangacopyComic
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.FlowRow

/**
 * Entry composable for one comic. comicId is read only by the one-time fetch below. Both view
 * models default to Hilt-provided instances, so callers normally pass only the id and the
 * controller.
 */
@Composable
fun MangacopyComicDetailScreen(
    comicId: String,
    navController: NavHostController,
    viewModel: MangacopyComicDetailViewModel = hiltViewModel(),
    settingViewModel: SettingViewModel = hiltViewModel()
) {
    // The tab order fixes the page indexes used everywhere else: 0 is the summary, 1 the chapters
    // and 2 the comments. ComicDetailPage and scrollTabListToTop switch on these same numbers, so
    // reordering this list means changing both.
    val tabs = listOf("简介", "章节", "评论")
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // 监听漫画详情数据状态
    val detailUiStateFlow = viewModel.detailUiState.collectAsStateWithLifecycle()
    val comicDetail = detailUiStateFlow.value.data
    // Index of the highlighted tab, kept apart from the pager so a tap can move the indicator at
    // once while the pager is still scrolling. It starts at 0, the summary.
    val selectedTabStateFlow = remember { mutableIntStateOf(0) }
    // The page count is read through a lambda, so it follows tabs.size, which is three here.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // A swipe to another page selects that page's tab too.
    LaunchedEffect(pagerState.settledPage) { selectedTabStateFlow.intValue = pagerState.settledPage }

    // These list states come from the view model rather than from remember. Each page's scroll
    // position therefore survives the page leaving composition and being composed again, for as
    // long as the view model lives.
    val summaryListState = viewModel.summaryListState
    val chapterLazyListState = viewModel.chapterListState
    val commentLazyListState = viewModel.commentListState
    var lastClickTime = 0L
    val isRightToLeftFlow = settingViewModel.isRTL
    // Collected as State and unwrapped through readingDirection, so the viewer recomposes whenever
    // the saved direction changes.
    val readingDirectionFlow = settingViewModel.readingDirection.collectAsStateWithLifecycle()
    val chapterImageListStateFlow = viewModel.imageListUiState.collectAsStateWithLifecycle()

    // True while a chapter's image list is being fetched. It is handed to the viewer as
    // isLoadingImageData and is reset by onChapterImagesLoaded.
    val visibleChapterListState = remember { mutableStateOf(false) }
    // Decides whether the image viewer is composed. It goes true when a chapter is chosen, and
    // false when the viewer is dismissed or the image load fails.
    val chapterLatestVisible = remember { mutableStateOf(false) }
    val selectedChapterStateFlow = viewModel.selectedChapterUiState.collectAsStateWithLifecycle()
    // The selected-chapter state must always carry data, because the !! throws on null. The view
    // model therefore has to seed it with a chapter before this screen first composes.
    val selectedChapter = selectedChapterStateFlow.value.data!!
    // Zero-based page at which the viewer opens; it resumes only when the reading history points
    // at the selected chapter. For example, history on this chapter at page 5 gives 4, while
    // history on another chapter, or no history, gives 0.
    val initialPage: Int =
        if (comicDetail?.comicReadHistory != null && comicDetail.comicReadHistory!!.chapterId == selectedChapter.id) (comicDetail.comicReadHistory!!.chapterPageNo - 1) else 0

    // Remembered with comicDetail as a key, so the lambda captured by the pager and the viewer is
    // rebuilt once the detail arrives or changes; otherwise selectChapterAndLoad would keep the
    // comic from an earlier composition. The flags go in the order selectChapterAndLoad expects:
    // the loading flag first, the viewer-visibility flag second.
    val handleChapterSelected: (MangacopyComicChapter) -> Unit = remember(viewModel, comicDetail, context) {
        { chapter ->
            selectChapterAndLoad(viewModel, comicDetail, visibleChapterListState, chapterLatestVisible, context, chapter)
        }
    }

    // Raised by loadReplies while replies are fetched, since it reaches ComicDetailPage as
    // isReplyLoading. While it is true, a dialog holding loadingDialogContent covers the screen.
    // Dismissing the dialog only lowers the flag; nothing here stops the fetch that raised it.
    val visibleDownloadDialogState = remember { mutableStateOf(false) }
    if (visibleDownloadDialogState.value) {
        Dialog(onDismissRequest = { visibleDownloadDialogState.value = false }, content = ComposableSingletonsMangacopyComicDetailScreen.loadingDialogContent)
    }
    // Keyed on Unit, so the detail request runs once when the screen enters composition and not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.getComicInfo(comicId)
    }

    when {
        // While loading, the detail data is not read at all, so it may still be null on this path.
        detailUiStateFlow.value.isLoading -> {
            // 显示刷新的风火轮
            LoadingScreen(Modifier.fillMaxSize())
        }

        else -> {
            when {
                // Outside loading the detail must be non-null, because the !! throws otherwise. An
                // empty comicId is treated as "no result" and gets a centred placeholder message
                // instead of the page.
                comicDetail!!.comicId.isEmpty() -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("暂无数据......", modifier = Modifier.padding(8.dp))
                    }
                }
                else -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The viewer is composed only while a chapter is open. It receives the
                            // current image list together with the loading flag, so it can show
                            // progress until the fetch callback runs.
                            if (chapterLatestVisible.value) {
                                // Neighbour chapters are looked up in chapterNextPrevMap by the
                                // selected chapter's id, and a missing entry gives null for both.
                                // Next and previous both reuse handleChapterSelected, so moving
                                // between chapters follows the same select, open and load path as
                                // a tap in the list. Page progress is saved against the comic and
                                // chapter captured in this composition.
                                MangacopyImageViewerScreen(
                                    initialPage = initialPage,
                                    imageUrlList = (chapterImageListStateFlow.value.data),
                                    isLoadingImageData = visibleChapterListState.value,
                                    readingDirection = readingDirection(readingDirectionFlow),
                                    nextChapter = viewModel.chapterNextPrevMap[selectedChapter.id]?.nextChapter,
                                    prevChapter = viewModel.chapterNextPrevMap[selectedChapter.id]?.prevChapter,
                                    loadNextChapter = {
                                        handleChapterSelected(it)
                                    },
                                    loadPrevChapter = {
                                        handleChapterSelected(it)
                                    },
                                    onDismiss = { chapterLatestVisible.value = false },
                                    saveReadingDirection = {
                                        settingViewModel.saveReadingDirection(
                                            it
                                        )
                                    },
                                    updateProgress = { chapterPageNo ->
                                        viewModel.saveComicReadHistory(
                                            chapterPageNo,
                                            comicDetail,
                                            selectedChapter
                                        )
                                    }
                                )
                            }

                            // Header row: a fixed-size cover card on the left, with the title and
                            // popularity stacked on the right.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White)
                            ) {
                                Card {
                                    Box(modifier = Modifier.width(180.dp)) {
                                        // The cover is cropped to fill exactly 180 by 240 dp, so a
                                        // cover with a different aspect ratio is clipped rather
                                        // than letterboxed.
                                        AsyncImage(
                                            model = comicDetail.coverUrl,
                                            contentDescription = null,
                                            modifier = Modifier.size(
                                                width = 180.dp,
                                                height = 240.dp
                                            ),
                                            contentScale = ContentScale.Crop,
                                        )
                                        // The latest-chapter badge sits over the bottom of the
                                        // cover. It appears only when that value is neither null
                                        // nor blank.
                                        if (!comicDetail.latestChapter.isNullOrBlank()) {
                                            Row(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .align(Alignment.BottomCenter)
                                                    .background(
                                                        color = Color.Black.copy(alpha = 0.3f),
                                                        shape = RoundedCornerShape(2.dp)
                                                    ),
                                                horizontalArrangement = Arrangement.Center
                                            ) {
                                                Text(
                                                    text = "更新至${comicDetail.latestChapter}",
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
                                    modifier = Modifier.padding(5.dp),
                                ) {
                                    //标题
                                    SelectionContainer {
                                        Text(
                                            text = comicDetail.title,
                                            fontSize = 18.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                    // The popularity row appears only for a positive count; null
                                    // or zero hides it along with its spacer. The count is widened
                                    // to Long for StringUtils.formatNumber.
                                    val popular = comicDetail.popular
                                    if (popular != null && popular > 0) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Text(
                                                text = "热度：",
                                                fontSize = 13.sp
                                            )
                                            Text(
                                                text = "🔥 ${StringUtils.formatNumber(popular.toLong())}",
                                                modifier = Modifier.padding(vertical = 0.dp, horizontal = 2.dp),
                                                color = Color(0xFFFF7100),
                                                fontSize = 13.sp
                                            )
                                        }
                                        Spacer(modifier = Modifier.size(3.dp))
                                    }
                                }
                            }
                            // 底部评论等实现
                            Column {
                                val selectedTab = selectedTabStateFlow.intValue
                                // The row highlights selectedTabStateFlow, which both taps and
                                // settled swipes update, so the indicator matches the page
                                // whichever way the user moved.
                                PrimaryTabRow(selectedTabIndex = selectedTab) {
                                    tabs.forEachIndexed { index, tab ->
                                        Tab(
                                            selected = selectedTabStateFlow.intValue == index,
                                            onClick = {
                                                // 再次点击当前标签时列表回到顶部
                                                if (selectedTabStateFlow.intValue == index) {
                                                    // A tap on the tab already shown scrolls that tab's
                                                    // list back to the top. On the summary tab there is
                                                    // nothing to scroll, so the tap only re-selects the
                                                    // tab.
                                                    scope.launch {
                                                        scrollTabListToTop(index, chapterLazyListState, commentLazyListState)
                                                    }
                                                }
                                                lastClickTime = System.currentTimeMillis()
                                                selectedTabStateFlow.intValue = index
                                                scope.launch {
                                                    // Jumps to the page without animation. Once the
                                                    // pager settles, the settledPage effect above writes
                                                    // the same index back, so the tab state and the
                                                    // pager agree.
                                                    scrollPagerToPage(pagerState, index)
                                                }
                                            },
                                            text = {
                                                Text(text= tab,
                                                    color = Color.Black)
                                            }
                                        )
                                    }
                                }

                                // Every page gets the same arguments, and ComicDetailPage chooses
                                // what to draw from the page index.
                                HorizontalPager(state = pagerState) { index ->
                                    ComicDetailPage(
                                        comic = comicDetail,
                                        summaryListState = summaryListState ,
                                        onChapterClick = handleChapterSelected,
                                        chapter = selectedChapter,
                                        chapterSummaryListState = chapterLazyListState,
                                        model = viewModel,
                                        reviewListState = commentLazyListState,
                                        isReplyLoading = visibleDownloadDialogState,
                                        page = index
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
 * Unwraps the collected reading direction, so the call site reads the current value during
 * composition and the screen stays subscribed to its changes.
 */
private fun readingDirection(readingDirectionFlow: State<String>) = readingDirectionFlow.value

/**
 * 评论列表
 *
 * commentReplayMap: key 为评论ID，value 为对应评论的回复懒加载状态
 */
@Composable
private fun commentContentBody(
    listState: LazyListState,
    commentListLazyPagingItems: LazyPagingItems<MangacopyComicComment>,
    commentReplayMap: Map<String, MangacopyReplyUIState>,
    onClickExpand: (String/** 评论id*/) -> Unit,
    onLoadPagingReply: (String) -> Unit,
    pullToRefreshBox: BoxScope,
) {
    // The list is built with the pull-to-refresh box as receiver, which is why the caller passes
    // its own BoxScope in as the last argument.
    with(pullToRefreshBox) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            // A header item reflects the initial or refresh load: an error text or a spinner
            // appears above the list, and the other states add nothing.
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

            // With no comments loaded, only the empty message is shown. The append footer is
            // skipped as well, because it lives in the else branch below.
            if (commentListLazyPagingItems.itemCount == 0) {
                item {
                    Text(
                        text = "没有查询到数据",
                        modifier = Modifier.padding(8.dp),
                        fontWeight = FontWeight.Bold
                    )
                }
            } else {
                // Reading an index from the paging items also reports that access to the paging
                // library, and this is what triggers loading of further pages as the user scrolls.
                // The !! requires the item at every index to be present.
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
                                MarkdownText(
                                    markdown = comment.userName,
                                    modifier = Modifier.widthIn(max = 130.dp),
                                    maxLines = 1,
                                    style = TextStyle(fontSize = 14.sp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // Only the text before the first space of addTime is shown, so a
                                // value that holds no space is shown in full.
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
                            // The reply toggle and the reply rows exist only for comments whose
                            // replyCount is positive. replyUIState is null when the map has no
                            // entry for this comment.
                            if (comment.replyCount > 0) {
                                val replyUIState = commentReplayMap[comment.id]
                                Spacer(modifier = Modifier.height(3.dp))
                                // 展开 / 收起回复
                                Row(
                                    modifier = Modifier.clickable { onClickExpand(comment.id) },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The arrow and the label depend only on isExpand, and a
                                    // missing entry counts as collapsed, so it shows the down
                                    // arrow and the "show replies" label.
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
                                    // Shown only when the comment is expanded, no load is running
                                    // and an error message is present. The error text itself is
                                    // the tap target, and it calls onLoadPagingReply for this
                                    // comment.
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
                                    // Expanded with no data, no error and no load running means
                                    // the last fetch returned nothing. In that case the message
                                    // also acts as a retry target through onLoadPagingReply.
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
                                // Replies are drawn inline inside this comment's lazy item rather
                                // than as separate lazy items, so an expanded reply list is
                                // composed all at once with its comment.
                                if (replyUIState != null && replyUIState.data.isNotEmpty() && replyUIState.isExpand) {
                                    replyUIState.data.forEachIndexed { replyIndex, reply ->
                                        ReplyContent(reply)
                                        // Dividers go only between replies: three replies get two
                                        // dividers and a single reply gets none.
                                        if (replyIndex < replyUIState.data.size - 1) {
                                            HorizontalDivider(thickness = 1.dp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The same rule applies between comments: there is no divider after the last
                    // loaded comment.
                    if (index < commentListLazyPagingItems.itemCount - 1) {
                        HorizontalDivider(thickness = 1.dp)
                    }
                }

                // The footer reflects loading of the next page. A failure becomes a full-width tap
                // target that retries through the paging items, and a running load shows a
                // spinner.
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
                            Text(
                                text = "加载失败~~",
                                modifier = Modifier.padding(8.dp),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    is LoadState.Loading -> item {
                        CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                    }
                    else -> {}
                }
            }
        }
    }
}

// Reply row: avatar, user name, date and the reply text.
@Composable
fun ReplyContent(comment: MangacopyComicComment) {
    // Same layout as a top-level comment, with a smaller avatar and smaller fonts, and without any
    // reply controls, so replies cannot be expanded further.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 3.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            AsyncImage(
                model = comment.avatar,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape),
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
                    MarkdownText(
                        markdown = comment.userName,
                        modifier = Modifier.widthIn(max = 130.dp),
                        maxLines = 1,
                        style = TextStyle(fontSize = 13.sp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // only the date part of the timestamp
                    Text(
                        modifier = Modifier.wrapContentSize(),
                        text = comment.addTime.split(" ")[0],
                        fontSize = 12.sp,
                        color = Color(0xFF6C6C6C)
                    )
                }
                // comment
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A reply aimed at another user is prefixed with that user's name:
                    // parentUserName "u1" with content "ok" gives "@u1: ok". An empty
                    // parentUserName leaves the content unchanged. Either way, the result is
                    // rendered as markdown.
                    val content = comment.parentUserName.takeIf { it.isNotEmpty() }
                        ?.let { parentUser ->
                            "@$parentUser: ${comment.content}"
                        } ?: comment.content
                    MarkdownText(
                        markdown = content,
                        style = TextStyle(fontSize = 12.sp)
                    )
                }
            }
        }
    }
}

// Chapter list item content: a chapter type label above rows of chapter buttons,
// where the selected chapter is highlighted.
@Composable
fun ChapterItemContent(
    selectedChapterId: String,
    chapterTypeName: String,
    chapterList: List<MangacopyComicChapter>,
    showImage: (MangacopyComicChapter) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top
        ) {
            Text(text = chapterTypeName, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            // Chapters are laid out three per row, so seven chapters give rows of 3, 3 and 1.
            chapterList.chunked(3).forEach { list ->
                // 将章节数据转换成Row和Text
                val defaultContainerColor = Color(0xFFE7E3E3)
                val selectedContainerColor = Color(0xFF70A1F8)
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    // Each button takes weight 1 of its row. The selected button is found by
                    // matching chapter ids, so the same id appearing in two groups is highlighted
                    // in both.
                    list.forEachIndexed { i, chapter ->
                        val chapterContainer = Modifier
                            .height(50.dp)
                            .weight(1f)
                            .padding(3.dp)
                            .background(
                                color = if (selectedChapterId == chapter.id) selectedContainerColor else defaultContainerColor,
                                shape = RoundedCornerShape(3.dp)
                            )
                        // A tap passes the chapter to showImage, which on this screen ends in
                        // selectChapterAndLoad.
                        Row(modifier = chapterContainer.clickable {
                            showImage(chapter)
                        }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                            // The label is the title followed by the page count in brackets; a
                            // 24-page chapter titled "t" reads "t(24p)". It is cut to one line
                            // with an ellipsis.
                            Text(
                                text = "${chapter.title}(${chapter.pageCount}p)",
                                fontSize = 10.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        // Pad short rows so every button keeps a third of the row width
                        if (list.size == 1) {
                            // A one-button row gets two weight-1 spacers after its button, so the
                            // button spans one third of the row, like the others.
                            if (i == 0) {
                                Spacer(modifier = Modifier.weight(1f))
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        } else if (list.size == 2) {
                            // A two-button row gets one weight-1 spacer after its second button,
                            // so both buttons keep a third of the row each.
                            if (i == 1)
                                Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(5.dp))
        }
    }
}

/**
 * Opens a chapter. It records the chapter as selected in the view model, raises the loading flag
 * and shows the viewer straight away, then requests the image list with a callback that settles
 * both flags. The viewer is therefore on screen before the images arrive and relies on the loading
 * flag to show progress. comic must be non-null here, because the !! throws if the detail has not
 * loaded.
 */
private fun selectChapterAndLoad(
    model: MangacopyComicDetailViewModel,
    comic: MangacopyComic?,
    chapterLoading: MutableState<Boolean>,
    imageLoading: MutableState<Boolean>,
    context: Context,
    chapter: MangacopyComicChapter
) {
    // Selecting the chapter first means that, on the next recomposition, the neighbour lookup, the
    // initial page and the progress saving all use the new chapter.
    model.selectChapter(chapter)
    chapterLoading.value = true
    imageLoading.value = true
    model.getComicChapterImageList(comic!!.comicId, chapter.id) { loaded ->
        onChapterImagesLoaded(context, chapterLoading, imageLoading, loaded)
    }
}

/**
 * Callback for the image-list fetch. Loading always ends here; only a failed load also closes the
 * viewer and shows a short toast, while on success the viewer stays open and shows the new list.
 */
private fun onChapterImagesLoaded(
    context: Context,
    chapterLoading: MutableState<Boolean>,
    imageLoading: MutableState<Boolean>,
    loaded: Boolean
) {
    chapterLoading.value = false
    if (!loaded) {
        imageLoading.value = false
        Toast.makeText(context, "加载图片失败", Toast.LENGTH_SHORT).show()
    }
}

private fun onPageChanged(
    page: Int,
    lastClickTime: Ref.LongRef,
    scope: CoroutineScope,
    currentPage: MutableIntState,
    chapterListState: LazyListState,
    commentListState: LazyListState,
    pagerState: PagerState
) {
    if (currentPage.intValue != page || page !in listOf(1, 2)) {
        currentPage.intValue = page
        scope.launch { pagerState.animateScrollToPage(page) }
    } else {
        // A second tap on the selected chapter or comment tab within 300 ms scrolls its list
        val now = System.currentTimeMillis()
        if (now - lastClickTime.element < 300) {
            scope.launch {
                if (page == 1) {
                    chapterListState.animateScrollToItem(0)
                } else {
                    commentListState.animateScrollToItem(0)
                }
            }
        }
        lastClickTime.element = now
    }
}

/**
 * Chooses the content of one pager page by its index and adapts the shared chapter callback for
 * that page. Pages 0 and 1 need only the comic and the selected chapter. Page 2 also collects the
 * comment pager and the reply state map from the view model and builds the reply callbacks. An
 * index outside 0 to 2 draws nothing.
 */
@Composable
private fun PagerScope.ComicDetailPage(
    page: Int,
    comic: MangacopyComic,
    chapter: MangacopyComicChapter,
    model: MangacopyComicDetailViewModel,
    summaryListState: LazyListState,
    chapterSummaryListState: LazyListState,
    reviewListState: LazyListState,
    isReplyLoading: MutableState<Boolean>,
    onChapterClick: (MangacopyComicChapter) -> Unit
) {
    when (page) {
        0 -> {
            // The summary page's callback takes no argument and reopens the currently selected
            // chapter; ComicSummaryContent calls it from the reading-progress ring.
            val onSummaryWithChapterClick = remember(chapter, onChapterClick) {
                { onChapterClick(chapter) }
            }
            ComicSummaryContent(
                comic,
                summaryListState,
                onSummaryWithChapterClick
            )
        }

        1 -> {
            // Forwards each clicked chapter unchanged, and is remembered so ComicChapterContent
            // keeps receiving the same lambda for as long as onChapterClick stays the same.
            val onChapterItemClick = remember(onChapterClick) {
                { clickedChapter: MangacopyComicChapter -> onChapterClick(clickedChapter) }
            }
            ComicChapterContent(
                comic,
                chapterSummaryListState,
                chapter,
                onChapterItemClick
            )
        }

        2 -> {
            // The comment pager is collected here, so its paging flow is gathered only while this
            // page is composed.
            val comicCommentList = model.comicCommentPager.collectAsLazyPagingItems()
            val replyUIStateMap =
                model.replyUIStateMap.collectAsStateWithLifecycle()
            val replyUIStateMapValue = replyUIStateMap.value
            // Passed on to CommentContent, which calls it right after a pull-to-refresh reloads
            // the comments.
            val clearReplyUIState = remember(model) {
                { model.clearReplyUIState() }
            }
            // Retry path used by the error and empty rows. It fetches the replies again and does
            // not call setIsExpand.
            val reloadReply = remember(model) {
                { id: String -> model.loadReplies(id, isReplyLoading) }
            }
            // Keyed on the State object rather than on its value, and reads .value inside, so a
            // click always sees the current map even though the lambda is built only once.
            val onShowReplyClick = remember(replyUIStateMap, model) {
                { id: String ->
                    val stateMap = replyUIStateMap.value
                    // An expanded comment only gets setIsExpand, and no fetch is made.
                    if (stateMap[id]?.isExpand == true) {
                        model.setIsExpand(id)
                    } else if (stateMap[id] == null || stateMap[id]?.error?.isNotEmpty() == true || stateMap[id]?.data?.isEmpty() == true) {
                        // No entry, an error, or an empty reply list means nothing usable is
                        // cached, so replies are fetched and then setIsExpand is called. A first
                        // tap on a comment that has no entry takes this path.
                        model.loadReplies(id, isReplyLoading)
                        model.setIsExpand(id)
                    } else {
                        // A collapsed comment that already has replies only gets setIsExpand,
                        // reusing the data already held in the map.
                        model.setIsExpand(id)
                    }
                }
            }
            // Arguments are positional: reloadReply comes before onShowReplyClick, matching the
            // parameter order of CommentContent.
            CommentContent(
                comicCommentList,
                reviewListState,
                replyUIStateMapValue,
                clearReplyUIState,
                reloadReply,
                onShowReplyClick
            )
        }
    }
}

/**
 * Raises the shared reply-loading flag, which shows the screen's loading dialog, and lowers it
 * inside the callback passed to getReplyList. Because one flag serves every comment, two
 * overlapping fetches share it, and whichever callback runs first lowers it.
 */
private fun MangacopyComicDetailViewModel.loadReplies(
    commentId: String,
    isReplyLoading: MutableState<Boolean>
) {
    isReplyLoading.value = true
    getReplyList(commentId) {
        isReplyLoading.value = false
    }
}

/**
 * Wraps the comment list in pull-to-refresh. A refresh first scrolls back to the top if the user
 * is past the first item, then reloads the comment pages and calls clearReplyUIState. The list
 * body itself is drawn by commentContentBody.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentContent(
    comicCommentList: LazyPagingItems<MangacopyComicComment>,
    listState: LazyListState,
    replyUIStateMap: Map<String, MangacopyReplyUIState>,
    clearReplyUIState: () -> Unit,
    reloadReply: (String) -> Unit,
    onShowReplyClick: (String) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // derivedStateOf turns the first visible index into a boolean, so readers see a change only
    // when the list crosses its first item and not at every scroll step.
    val isScrolledPastFirst = remember {
        derivedStateOf {
            listState.firstVisibleItemIndex > 0
        }
    }
    var isRefreshing by remember { mutableStateOf(false) }
    val onRefresh = remember(
        coroutineScope,
        listState,
        comicCommentList,
        clearReplyUIState
    ) {
        {
            // The scroll is launched and not awaited, so it runs alongside the refresh instead of
            // delaying it.
            if (isScrolledPastFirst.value) {
                coroutineScope.launch { scrollCommentListToTop(listState) }
            }
            isRefreshing = true
            // refresh() asks the paging library to reload from the first page. The list's refresh
            // load state then drives the header item in commentContentBody.
            comicCommentList.refresh()
            clearReplyUIState()
            isRefreshing = false
        }
    }
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh
    ) {
        // Inside the list body, onShowReplyClick becomes the expand toggle and reloadReply becomes
        // the retry action of the error and empty rows.
        commentContentBody(
            listState,
            comicCommentList,
            replyUIStateMap,
            onShowReplyClick,
            reloadReply,
            this@PullToRefreshBox
        )
    }
}

// Draws the chapter list of a comic: volume, single, full-colour, other-series,
// online and other chapters, plus the named groups in the other-chapter map.
@Composable
fun ComicChapterContent(
    comic: MangacopyComic,
    chapterListState: LazyListState,
    selectedChapter: MangacopyComicChapter,
    showImage: (MangacopyComicChapter) -> Unit,
) {
    // Each non-empty group adds one lazy item, in a fixed order, with its label as the heading. An
    // empty group adds neither an item nor a heading.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = chapterListState,
    ) {
        if (comic.volChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "单行本",
                comic.volChapterList,
                { showImage(it) },
            )
        }
        if (comic.singleChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "默认",
                comic.singleChapterList,
                { showImage(it) },
            )
        }
        if (comic.fullColorChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "全彩版",
                comic.fullColorChapterList,
                { showImage(it) },
            )
        }
        if (comic.otherSeriesChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "其他系列",
                comic.otherSeriesChapterList,
                { showImage(it) },
            )
        }
        if (comic.onlineChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "Online版",
                comic.onlineChapterList,
                { showImage(it) },
            )
        }
        if (comic.otherChapterList.isNotEmpty()) item {
            ChapterItemContent(
                selectedChapter.id,
                "番外篇",
                comic.otherChapterList,
                { showImage(it) },
            )
        }
        // All named groups of the map share a single lazy item, drawn in the map's iteration order
        // with their keys as headings. A group whose list is empty is skipped.
        val otherChapterMap = comic.otherChapterMap
        if (otherChapterMap.isNotEmpty()) item {
            otherChapterMap.forEach { (string, comicChapterList) ->
                if (comicChapterList.isNotEmpty()) ChapterItemContent(
                    selectedChapter.id,
                    string,
                    comicChapterList,
                    { showImage(it) },
                )
            }
        }
    }
}

// Summary list for one comic:
// its area, genres, authors, alias, status, read progress and description.
@Composable
internal fun ComicSummaryContent(comic: MangacopyComic, summaryListState: LazyListState, showImage: () -> Unit) {
    // Everything sits in one lazy item, so the whole summary composes at once, and the list state
    // only tracks scrolling within that item.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = summaryListState,
    ) {

        comic.let { comic ->
            item {
                //漫画地区
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(text = "漫画地区：", fontSize = 13.sp)
                    Text(text = comic.area, fontSize = 13.sp)
                }

                //漫画题材
                if (comic.typeList.isNotEmpty()) {
                    // Genres, like the authors below, render as dark chips in a FlowRow that wraps
                    // onto new lines as needed. Each chip's text is selectable.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(text = "漫画题材：", fontSize = 13.sp)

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
                            // The status colour is green for 已完结, red for 连载中 and black for any
                            // other status.
                            Text(
                                text = comic.status, color = when (comic.status) {
                                    "已完结" -> Color(0xFF1FF810)
                                    "连载中" -> Color(0xFFFA1111)
                                    else -> Color.Black
                                }, fontSize = 13.sp
                            )
                            // The update line appears only when the date is not blank, and then
                            // shows latestChapter as it stands.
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
                    // The history row appears only when a reading record exists.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = "观看记录：", fontSize = 13.sp)
                        Text(text = comic.comicReadHistory.chapterTitle, fontSize = 13.sp)
                        Spacer(modifier = Modifier.width(5.dp))
                        // Tapping the ring calls showImage, which opens the currently selected
                        // chapter in the viewer.
                        Box(modifier = Modifier.clickable { showImage() }) {
                            // Progress is the page number divided by the page count as a float;
                            // page 12 of 48 gives 0.25.
                            CircularProgressIndicator(
                                progress = {
                                    comic.comicReadHistory.chapterPageNo.toFloat()/comic.comicReadHistory.chapterPageCount
                                },
                                modifier = Modifier.size(60.dp),
                            )
                            // The centred label repeats the same numbers as text, for example
                            // 12/48.
                            Text(
                                text = "${comic.comicReadHistory.chapterPageNo}/${comic.comicReadHistory.chapterPageCount}",
                                modifier = Modifier.align(Alignment.Center),
                                fontSize = 10.sp
                            )
                        }
                    }
                }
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

/**
 * Suspends until the animated scroll finishes. It is called from a launched coroutine when the
 * user taps the tab that is already selected.
 */
private suspend fun scrollTabListToTop(
    index: Int,
    chapterListState: LazyListState,
    commentListState: LazyListState
) {
    // Tab 1 shows the chapter list, tab 2 the comment list; other tabs have nothing to scroll.
    when (index) {
        1 -> chapterListState.animateScrollToItem(0)
        2 -> commentListState.animateScrollToItem(0)
    }
}

/**
 * Animates the comment list back to its first item, and is used at the start of a pull-to-refresh.
 */
private suspend fun scrollCommentListToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}

/**
 * Moves the pager without animation, so a tab tap lands on its page at once.
 */
private suspend fun scrollPagerToPage(pagerState: PagerState, page: Int) {
    pagerState.scrollToPage(page)
}
