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

@Composable
fun ComicDetailScreen(
    comicId: String,
    navController: NavHostController,
    comicDetailViewModel: ComicDetailViewModel = hiltViewModel(),
    settingViewModel: SettingViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val comicState = comicDetailViewModel.detailUiState.collectAsStateWithLifecycle()
    // This stays null until the view model publishes data, which is why the loading branch must be
    // checked before it is used.
    val comic = comicState.value.data
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // The position of each title here is the page index that the pager below switches on: 0 is the
    // summary, 1 the chapters and 2 the comments.
    val tabs = listOf("简介", "章节", "评论")

    // The page count is read from tabs, so the pager always has one page per tab. That is three
    // pages here.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // These scroll states come from the view model rather than being remembered here, so they live
    // as long as the view model does.
    val summaryListState = comicDetailViewModel.summaryListState
    val chapterListState = comicDetailViewModel.chapterListState
    val commentListState = comicDetailViewModel.commentListState
    // 标记滚动
    val isScrolling = Ref.LongRef()

    val isRTL = settingViewModel.isRTL()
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
    // The saved read history records a 1-based page number, while the image viewer's pages start
    // at 0. The history is used only when it belongs to the chapter now selected; any other
    // chapter opens at page 0. For example, a history entry of chapterPageNo 5 for the selected
    // chapter opens page index 4.
    val initialPage = if (comic != null && comic.comicReadHistory != null && comic.comicReadHistory!!.chapterId == selectedChapter.id){
        comic.comicReadHistory!!.chapterPageNo - 1
    }else{
        0
    }
    // The same handler serves taps in the chapter list and the viewer's next and previous actions,
    // so every chapter change goes through onChapterSelected with the same view model and flags.
    val onChapterClick = onChapterClick@{ chapter: ComicChapter ->
        onChapterSelected(comicDetailViewModel, comic, isShowImageViewerScreen, isShowChapterPanel, context, chapter)
    }
// 加载数据
    LaunchedEffect(Unit) {
        comicDetailViewModel.getComicInfo(comicId)
    }

    when{
        // While loading, only the spinner is shown, and nothing below reads comic.
        comicState.value.isLoading -> {
            LoadingScreen(modifier = Modifier.fillMaxSize())

        }
        else -> {
            // Once loading has finished, the data is taken as present. A comic with an empty
            // comicId shows the "暂无数据" placeholder below instead of the detail layout.
            if (comic!!.comicId.isNotEmpty()){
                Box (modifier = Modifier
                    .padding(8.dp)
                    .fillMaxSize()){
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The viewer is composed only while isShowChapterPanel is true, and the
                        // back action clears just that flag. Its showImageViewer argument comes
                        // from a separate flag, isShowImageViewerScreen, which is not cleared
                        // here.
                        if (isShowChapterPanel.value){
                            ImageViewerScreen(
                                initialPage = initialPage,
                                images = imageListState.value.data,
                                showImageViewer = isShowImageViewerScreen.value,
                                currentReadingDirection = readingDirection.value,
                                nextChapter = comicDetailViewModel.chapterNextPrevMap[selectedChapter.id]?.nextChapter,
                                prevChapter = comicDetailViewModel.chapterNextPrevMap[selectedChapter.id]?.prevChapter,
                                onNextChapter = { chapter -> onChapterClick(chapter) },
                                onPrevChapter = { chapter -> onChapterClick(chapter) },
                                onBackClick = {
                                    isShowChapterPanel.value = false
                                },
                                onReadingDirection = {
                                    settingViewModel.saveReadingDirection(it)
                                },
                                onSaveReadHistory = { nextPageNo ->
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
                                    // The bare values "更新至" and "更新至[完]" and blank text get no
                                    // badge. Any other value has "更新至" put in front, so "第10话" is
                                    // shown as "更新至第10话".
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
                                // The subtitle line is left out entirely when it is blank.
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
                                    // The score is shown exactly as the text it arrives as, with
                                    // no formatting applied.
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
                            // Tab clicks go through onTabSelected, which receives the pager state
                            // and the coroutine scope along with the index.
                            PrimaryTabRow(selectedTabIndex = selectedTabIndex.intValue) {
                                tabs.forEachIndexed { index, title ->
                                    Tab(
                                        selected = selectedTabIndex.intValue == index,
                                        onClick = {
                                            onTabSelected(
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
                            HorizontalPager(state = pagerState) {
                                // The page index matches the tabs order given above.
                                when (it) {
                                    0 -> ComicSummaryScreen(
                                        comic = comic,
                                        state = summaryListState
                                    )

                                    1 -> ComicChapterScreen(
                                        comicChapters = comic.comicChapters,
                                        selectedChapter = selectedChapter,
                                        state = chapterListState,
                                        chapterNextPrevMap = comicDetailViewModel.chapterNextPrevMap,
                                        onChapterClick = onChapterClick,
                                        onLoadNextAndPrevious = { chapterId ->
                                            // 加载上一章节和下一章节
                                            comicDetailViewModel.getComicLazyChapters(comic, chapterId)
                                        }
                                    )
                                    2 -> ComicCommentScreen(
                                        state = commentListState
                                    )
                                }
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
