/*
 * Backs a comic detail screen by exposing the comic's info, chapter-neighbour links, the selected
 * chapter, chapter images, paged comments and per-comment reply state. getComicInfo loads the
 * comic and fills chapterNextPrevMap and detailUiState. The comment pager and getReplyList both
 * read the comic uuid from detailUiState, so they depend on a loaded comic. saveComicReadHistory
 * writes the reading position to ComicRepository and feeds it back into detailUiState, which
 * decides insert versus update on the next save.
 */
package com.cyrerio.mangacopy.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicChapter
import com.cyrerio.mangacopy.entity.MangacopyComicChapterImage
import com.cyrerio.mangacopy.entity.MangacopyComicComment
import com.cyrerio.mangacopy.entity.MangacopyReplyUIState
import com.cyrerio.mangacopy.pagingsource.MangacopyComicCommentPagingSource
import com.cyrerio.mangacopy.service.MangacopyComicService
import com.cyrerio.manhuagui4a.entity.ComicReadHistory
import com.cyrerio.manhuagui4a.entity.ComicReadHistoryDto
import com.cyrerio.manhuagui4a.entity.ComicUIState
import com.cyrerio.manhuagui4a.repository.ComicRepository
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MangacopyComicDetailViewModel @Inject constructor(
    private val comicService: MangacopyComicService,
    private val comicRepository: ComicRepository
) : ViewModel() {
    /**
     * Keyed by chapter id across every chapter list of the comic. When the same id appears in more
     * than one list, the list processed last in getComicInfo overwrites the earlier entry.
     */
    val chapterNextPrevMap = mutableMapOf<String, ChapterNextPrevDto>()

    private val _detailUiState = MutableStateFlow(ComicUIState<MangacopyComic>())
    val detailUiState: StateFlow<ComicUIState<MangacopyComic>> = _detailUiState

    private val _selectedChapterUiState = MutableStateFlow(
        ComicUIState(data = MangacopyComicChapter.emptyObj)
    )
    val selectedChapterUiState: StateFlow<ComicUIState<MangacopyComicChapter>> =
        _selectedChapterUiState

    private val _imageListUiState = MutableStateFlow(ComicUIState<List<MangacopyComicChapterImage>>())
    val imageListUiState: StateFlow<ComicUIState<List<MangacopyComicChapterImage>>> =
        _imageListUiState

    /**
     * These scroll states live in the ViewModel, so list positions survive configuration changes
     * along with the rest of this state.
     */
    val summaryListState = LazyListState()
    val chapterListState = LazyListState()
    val commentListState = LazyListState()

    /**
     * The uuid is read each time the factory builds a new paging source, not once. If the detail
     * has not loaded yet, the source gets an empty uuid.
     */
    val comicCommentPager: Flow<PagingData<MangacopyComicComment>> by lazy {
        // The first load asks for 40 comments, which is two pages of 20. A further page is fetched
        // once the list is within 8 items of its loaded end.
        Pager(
            config = PagingConfig(
                pageSize = 20,
                prefetchDistance = 8,
                initialLoadSize = 40
            ),
            pagingSourceFactory = {
                MangacopyComicCommentPagingSource(
                    comicService,
                    _detailUiState.value.data?.uuid ?: ""
                )
            }
        ).flow.cachedIn(viewModelScope)
    }

    private val _replyUIStateMap: MutableStateFlow<Map<String, MangacopyReplyUIState>> =
        MutableStateFlow(mapOf())
    val replyUIStateMap: StateFlow<Map<String, MangacopyReplyUIState>> = _replyUIStateMap

    /**
     * Runs in viewModelScope, so results are published asynchronously and the call returns at
     * once.
     */
    fun getComicInfo(comicId: String) {
        viewModelScope.launch {
            val comic = comicService.getComicInfo(comicId)
            // An empty comicId in the response means nothing was found. The error state is
            // published without building neighbour links or reading history.
            if (comic.comicId.isEmpty()) {
                _detailUiState.value =
                    ComicUIState(data = comic, isLoading = false, error = "暂无数据......")
                return@launch
            }

            // Each list is linked separately, so prev/next only resolve to chapters in the same
            // list.
            setChapterNextPrevMap(comic.volChapterList)
            setChapterNextPrevMap(comic.fullColorChapterList)
            setChapterNextPrevMap(comic.otherSeriesChapterList)
            setChapterNextPrevMap(comic.singleChapterList)
            setChapterNextPrevMap(comic.otherChapterList)
            setChapterNextPrevMap(comic.onlineChapterList)
            for (entry in comic.otherChapterMap) {
                setChapterNextPrevMap(entry.value)
            }

            // 本地漫画阅读历史保存的阅读记录
            val comicReadHistoryDto =
                comicRepository.getComicReadHistoryByComicId(comic.comicId)
            // The saved history is attached to the comic here. saveComicReadHistory later uses its
            // presence to choose between update and insert.
            _detailUiState.value = ComicUIState(
                data = comic.copy(comicReadHistory = comicReadHistoryDto), isLoading = false
            )
            // 选中从本地保存的阅读记录中找的最近阅读的一个章节进行初始化
            if (comicReadHistoryDto != null) {
                // Builds a chapter from the history record's id, title and page count so the
                // last-read chapter shows as selected before the user picks one.
                _selectedChapterUiState.value = _selectedChapterUiState.value.copy(
                    data = MangacopyComicChapter(
                        comicReadHistoryDto.chapterId,
                        0,
                        comicReadHistoryDto.chapterTitle,
                        1,
                        comicReadHistoryDto.chapterPageCount, "", ""
                    )
                )
            }
        }
    }

    /**
     * Builds an id lookup for this list and resolves each chapter's prevId and nextId through it.
     * An id missing from this list resolves to null, and an empty list adds nothing.
     */
    private fun setChapterNextPrevMap(chapterList: List<MangacopyComicChapter>) {
        if (chapterList.isEmpty()) {
            return
        }
        val size = chapterList.size
        val chapterMap: MutableMap<String, MangacopyComicChapter> = mutableMapOf()
        chapterList.forEach { chapterMap[it.id] = it }
        chapterList.forEach { chapter ->
            val chapterNextPrevDto = ChapterNextPrevDto()
            // A single-chapter list has no neighbours, so its entry keeps the ChapterNextPrevDto
            // exactly as constructed.
            if (size > 1) {
                if (chapter.prevId.isNotEmpty()) {
                    chapterNextPrevDto.prevChapter = chapterMap[chapter.prevId]
                }
                if (chapter.nextId.isNotEmpty()) {
                    chapterNextPrevDto.nextChapter = chapterMap[chapter.nextId]
                }
            }
            chapterNextPrevMap[chapter.id] = chapterNextPrevDto
        }
    }


    /**
     * Requires detailUiState to already hold a comic, because the uuid is read with a non-null
     * assertion. The callback runs after the reply map is updated, on success and on failure
     * alike.
     */
    fun getReplyList(commentId: String, callback: () -> Unit) {
        viewModelScope.launch {
            val commentData = comicService.getComicCommentList(
                comicUUID = detailUiState.value.data!!.uuid,
                commentId = commentId
            )
            // A totalPage of -1 is treated as a failed load. That comment then gets an empty list
            // and the failure message instead of replies.
            if (commentData.totalPage != -1) {
                _replyUIStateMap.update {
                    it + mapOf(
                        commentId to MangacopyReplyUIState(
                            commentData.comicCommentList,
                            true,
                            false,
                            commentId,
                            ""
                        )
                    )
                }
            } else {
                _replyUIStateMap.update {
                    it + mapOf(
                        commentId to MangacopyReplyUIState(
                            emptyList(),
                            true,
                            false,
                            commentId,
                            "加载失败~~"
                        )
                    )
                }
            }
            // 加载完成回调
            callback()
        }
    }


    /**
     * The first call for a comment creates an expanded, loading entry. Later calls flip isExpand
     * and set isLoading to the new expand value. For example, an entry with isExpand=true becomes
     * isExpand=false and isLoading=false, and the next toggle sets both back to true.
     */
    fun setIsExpand(commentId: String) {
        val replyUIState = _replyUIStateMap.value[commentId]

        // 第一次展开评论时 replyUIState=null
        if (replyUIState == null) {
            _replyUIStateMap.update {
                it + (commentId to MangacopyReplyUIState(isLoading = true, isExpand = true, commentId = commentId))
            }
        } else {
            // Copies the existing entry, so previously loaded replies and any message are kept
            // while the entry is toggled.
            _replyUIStateMap.update {
                it + (commentId to replyUIState.copy(
                    isLoading = !replyUIState.isExpand,
                    isExpand = !replyUIState.isExpand
                ))
            }
        }
    }

    /**
     * Drops the reply state of every comment, so expanding any comment afterwards starts from the
     * first-time branch again.
     */
    fun clearReplyUIState() {
        _replyUIStateMap.update { emptyMap() }
    }

    /**
     * The callback reports whether any images came back, and it runs after imageListUiState has
     * been set.
     */
    fun getComicChapterImageList(
        comicId: String,
        chapterId: String,
        callback: (success: Boolean) -> Unit
    ) {
        viewModelScope.launch {
            val imageList = comicService.getComicChapterImageList(comicId, chapterId)
            // An empty image list is treated as failure: the "暂无数据......" message is stored and
            // the callback gets false.
            if (imageList.isEmpty()) {
                _imageListUiState.value = ComicUIState(imageList, false, "暂无数据......")
                callback(false)
            } else {
                _imageListUiState.value = ComicUIState(imageList, false)
                callback(true)
            }
        }
    }

    /**
     * Builds the record from the passed-in comic and chapter, stamped with the current time and
     * the "mangacopy" source tag.
     */
    fun saveComicReadHistory(
        currentPageNo: Int,
        comic: MangacopyComic,
        chapter: MangacopyComicChapter
    ) {
        viewModelScope.launch {
            val comicReadHistory = comic.comicReadHistory
            val readHistory =
                ComicReadHistory(
                    comic.comicId,
                    comic.title,
                    comic.coverUrl,
                    chapter.id,
                    chapter.title,
                    currentPageNo,
                    chapter.pageCount,
                    Date(),
                    "mangacopy"
                )
            // A comic loaded without saved history is inserted the first time. Because the state
            // is then refreshed below, later saves take the update path.
            if (comicReadHistory == null) {
                comicRepository.saveComicReadHistory(readHistory)
            } else {
                comicRepository.updateComicReadHistory(readHistory)
            }
            val newComicReadHistory =
                ComicReadHistoryDto(
                    chapterId = chapter.id,
                    chapterTitle = chapter.title,
                    chapterPageNo = currentPageNo,
                    chapterPageCount = chapter.pageCount
                )
            // Replaces the detail data with the passed comic carrying the new position, not with a
            // copy of the current state's comic.
            _detailUiState.value = _detailUiState.value.copy(
                data = comic.copy(comicReadHistory = newComicReadHistory)
            )
        }
    }

    /**
     * Keeps the other fields of the selected-chapter state and swaps only the chapter.
     */
    fun selectChapter(chapter: MangacopyComicChapter) {
        _selectedChapterUiState.value = _selectedChapterUiState.value.copy(data = chapter)
    }
}
