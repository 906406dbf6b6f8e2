package com.cyrerio.mangacopy.ui.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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

@Composable
fun MangacopyComicDetailScreen(
    comicId: String,
    navController: NavHostController,
    viewModel: MangacopyComicDetailViewModel = hiltViewModel(),
    settingViewModel: SettingViewModel = hiltViewModel()
) {
    // Tab order fixes the page indices: 0 is the summary, 1 is chapters and 2 is comments. The
    // scroll-to-top switch below relies on these numbers.
    val tabs = listOf("简介", "章节", "评论")
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // 监听漫画详情数据状态
    val detailUiStateFlow = viewModel.detailUiState.collectAsStateWithLifecycle()
    val comicDetail = detailUiStateFlow.value.data
    val selectedTabStateFlow = remember { mutableIntStateOf(0) }
    // Page count follows the tab list, so pager pages and tab indices stay one-to-one.
    val pagerState = rememberPagerState(pageCount = { tabs.size })

    // Taken from the view model rather than remembered here, so each page keeps its scroll
    // position for as long as the view model lives.
    val simpleLazyListState = viewModel.summaryListState
    val chapterLazyListState = viewModel.chapterListState
    val commentLazyListState = viewModel.commentListState
    var lastClickTime = 0L
    val isRightToLeftFlow = settingViewModel.isRTL()
    val readingDirectionFlow = settingViewModel.readingDirection.collectAsStateWithLifecycle()
    val chapterImageListStateFlow = viewModel.imageListUiState.collectAsStateWithLifecycle()

    val visibleChapterListState = remember { mutableStateOf(false) }
    val chapterLatestVisible = remember { mutableStateOf(false) }
    val selectedChapterStateFlow = viewModel.selectedChapterUiState.collectAsStateWithLifecycle()
    // The selected-chapter state must always carry data by the time this screen composes, because
    // a null here throws on every recomposition.
    val selectedChapter = selectedChapterStateFlow.value.data!!
    // The saved page number is 1-based and the viewer index is 0-based, so history page 5 opens at
    // index 4. It is used only when the history points at the selected chapter; any other chapter
    // starts at 0.
    val initialPage: Int =
        if (comicDetail?.comicReadHistory != null && comicDetail.comicReadHistory!!.chapterId == selectedChapter.id) (comicDetail.comicReadHistory!!.chapterPageNo - 1) else 0

    // Keyed on comicDetail so that a chapter saved after the detail finishes loading is stored
    // with the loaded comic, not a stale one.
    val handleChapterSelected: (MangacopyComicChapter) -> Unit = remember(viewModel, comicDetail, context) {
        { chapter ->
            viewModel.getChapterImages(chapter.id) { chapterImage ->
                // 判断图片是否为空
                if (chapterImage.isNullOrEmpty()) {
                    Toast.makeText(context, "无图片，可能已下架", Toast.LENGTH_SHORT).show()
                    visibleChapterListState.value = false
                    chapterLatestVisible.value = false
                } else {
                    // The selected chapter is saved only once its images exist, so a chapter
                    // without images never replaces the current selection.
                    viewModel.saveSelectedChapterContentState(
                        selectedChapter = chapter,
                        comic = comicDetail,
                    )
                    chapterLatestVisible.value = true
                }
            }
        }
    }

    // This flag is passed into the pager pages as showGenDialog so they can open the dialog.
    // Dismissing the dialog resets it here.
    val visibleDownloadDialogState = remember { mutableStateOf(false) }
    if (visibleDownloadDialogState.value) {
        Dialog(onDismissRequest = { visibleDownloadDialogState.value = false }, content = ComposableSingletonsMangacopyComicDetailScreen.lambda1366471090)
    }
    // Keyed on Unit, so the fetch runs once per entry into composition. A different comicId passed
    // to the same instance does not refetch.
    LaunchedEffect(Unit) {
        viewModel.getComicInfo(comicId)
    }

    when {
        detailUiStateFlow.value.isLoading() -> {
            // 显示刷新的风火轮
            LoadingScreen(Modifier.fillMaxSize())
        }

        else -> {
            when {
                // Any state that is not loading must carry a detail object, because a null here
                // throws. An empty comicId is treated as "no data".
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
                            // The viewer is the first child of the Column, so it is laid out above
                            // the cover row and the tabs while it is open.
                            if (chapterLatestVisible.value) {
                                MangacopyImageViewerScreen(
                                    initChapterPageNo = initialPage,
                                    images = (chapterImageListStateFlow.value.data),
                                    isHorizontalPager = visibleChapterListState.value,
                                    readingDirection = readingDirection(readingDirectionFlow),
                                    onNextChapter = viewModel.chapterNextPrevMap[selectedChapter.id]?.nextChapter,
                                    onPrevChapter = viewModel.chapterNextPrevMap[selectedChapter.id]?.prevChapter,
                                    onChapterSelected = {
                                        handleChapterSelected(it)
                                    },
                                    onNextPrevChapterClick = {
                                        handleChapterSelected(it)
                                    },
                                    onBack = { chapterLatestVisible.value = false },
                                    onReadingDirectionChanged = {
                                        settingViewModel.saveReadingDirection(
                                            it
                                        )
                                    },
                                    onComicImageScrolled = { chapterPageNo ->
                                        viewModel.saveComicReadHistory(
                                            chapterPageNo,
                                            comicDetail,
                                            selectedChapter
                                        )
                                    }
                                )
                            }

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White)
                            ) {
                                Card {
                                    Box(modifier = Modifier.width(180.dp)) {
                                        AsyncImage(
                                            model = comicDetail.coverUrl,
                                            contentDescription = null,
                                            modifier = Modifier.size(
                                                width = 180.dp,
                                                height = 240.dp
                                            ),
                                            contentScale = ContentScale.Crop,
                                        )
                                        // The overlay badge is drawn only for a non-blank latest
                                        // chapter, which avoids an empty "更新至" label over the
                                        // cover.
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
                                    val popular = comicDetail.popular
                                    // A null or zero popularity hides both the heat row and the
                                    // spacer after it.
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
                                PrimaryTabRow(selectedTabIndex = selectedTab) {
                                    tabs.forEachIndexed { index, tab ->
                                        Tab(
                                            selected = selectedTabStateFlow.intValue == index,
                                            onClick = {
                                                // 再次点击当前标签时列表回到顶部
                                                if (selectedTabStateFlow.intValue == index) {
                                                    scope.launch {
                                                        when (index) {
                                                            1 -> chapterLazyListState.scrollToItem(0)
                                                            2 -> commentLazyListState.scrollToItem(0)
                                                        }
                                                    }
                                                }
                                                lastClickTime = System.currentTimeMillis()
                                                selectedTabStateFlow.intValue = index
                                                scope.launch {
                                                    pagerState.animateScrollToPage(index)
                                                }
                                            },
                                            text = {
                                                Text(text= tab,
                                                    color = Color.Black)
                                            }
                                        )
                                    }
                                }

                                HorizontalPager(state = pagerState) { index ->
                                    pagerContent(
                                        comicDetail = comicDetail,
                                        lazyListState = simpleLazyListState ,
                                        onChapterClick = handleChapterSelected,
                                        selectedChapter = selectedChapter,
                                        chapterLazyListState = chapterLazyListState,
                                        viewModel = viewModel,
                                        commentLazyListState = commentLazyListState,
                                        showGenDialog = visibleDownloadDialogState,
                                        index = index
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
 * The value is read during composition, so a change in reading direction recomposes the caller and
 * passes the new direction to the viewer.
 */
private fun readingDirection(readingDirectionFlow: State<String>) = readingDirectionFlow.value
