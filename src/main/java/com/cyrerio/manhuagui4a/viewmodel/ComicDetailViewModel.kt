/*
 * Loads a comic's details from ComicService, builds a next/previous lookup over its chapter lists,
 * merges any stored read history from ComicRepository and publishes the result through StateFlows.
 * A chapter's images are fetched separately, and the outcome goes both to a StateFlow and to a
 * caller callback. Saving reading progress inserts or updates history, then patches the detail
 * state so the screen shows the new position without reloading. The comment pager reads the comic
 * id from the detail state each time it builds a paging source, so it depends on getComicInfo
 * having finished first.
 */
package com.cyrerio.manhuagui4a.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicChapter
import com.cyrerio.manhuagui4a.entity.ComicChapterImage
import com.cyrerio.manhuagui4a.entity.ComicComment
import com.cyrerio.manhuagui4a.entity.ComicReadHistory
import com.cyrerio.manhuagui4a.entity.ComicReadHistoryDto
import com.cyrerio.manhuagui4a.entity.ComicUIState
import com.cyrerio.manhuagui4a.pagingsource.ComicCommentPagingSource
import com.cyrerio.manhuagui4a.repository.ComicRepository
import com.cyrerio.manhuagui4a.service.ComicService

import java.util.Date
import java.util.LinkedHashMap

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 漫画详情页ViewModel
 */
@HiltViewModel
class ComicDetailViewModel @Inject constructor(private val comicService: ComicService,
                                               private val comicRepository: ComicRepository):ViewModel() {
    /**
     * 漫画详情信息
     */
    internal val _detailUiState = MutableStateFlow(ComicUIState<Comic>())
    val detailUiState: StateFlow<ComicUIState<Comic>> = _detailUiState

    /**
     * 当前选中的章节
     */
    private val _selectedChapterUiState = MutableStateFlow(ComicUIState(ComicChapter("","",0)))

    /**
     * Holds the default chapter built above until getComicInfo restores one from history or
     * selectChapter replaces it.
     */
    val selectedChapterUiState: StateFlow<ComicUIState<ComicChapter>> = _selectedChapterUiState

    /**
     * 当前选中章节的图片列表
     */
    private val _imageListUiState = MutableStateFlow(ComicUIState<List<ComicChapterImage>>())

    val imageListUiState: StateFlow<ComicUIState<List<ComicChapterImage>>> = _imageListUiState


    /**
     * 记录章节的NextPrev
     */
    val chapterNextPrevMap: MutableMap<String,ChapterNextPrevDto> = LinkedHashMap()
    //========================scroller state===============
    val summaryListState = LazyListState()  //简介
    val chapterListState = LazyListState()  //章节列表
    val commentListState = LazyListState()  //用户评论
    /**
     * The factory runs again on each refresh and reads the current comic id at that moment,
     * falling back to "" while details are unloaded; cachedIn shares loaded pages among collectors
     * for the life of viewModelScope.
     */
    val comicCommentPager: Flow<PagingData<ComicComment>> by lazy {  //pager
        Pager(
            PagingConfig(pageSize = 30,
                         enablePlaceholders = true,
                         prefetchDistance = 8,
                         initialLoadSize = 60),
            pagingSourceFactory = {
                ComicCommentPagingSource(comicService,_detailUiState.value.data?.comicId ?: "")
            }
        ).flow
            .cachedIn(viewModelScope)
    }

    /**
     * 获取漫画详情
     */
    fun getComicInfo(comicId:String) {
        viewModelScope.launch {
            val comic = comicService.getComicInfo(comicId)
            // A comic with no id is treated as a failed load: loading ends and a "no data" message
            // is shown.
            if (comic.comicId.isEmpty()) {
                _detailUiState.value = ComicUIState(comic,false,"暂无数据......")
            } else {
                // All four lists write into one shared map keyed by chapter id, so neighbours link
                // only within the same list, and an id repeated in a later list overwrites the
                // earlier entry.
                setChapterNextPrevMap(comic.volChapterList)
                setChapterNextPrevMap(comic.singleChapterList)
                setChapterNextPrevMap(comic.fullChapterList)
                setChapterNextPrevMap(comic.otherChapterList)
                val dto = comicRepository.getComicReadHistoryByComicId(comic.comicId)
                _detailUiState.value = ComicUIState(comic.copy(comicReadHistory = dto),false)
                // History is optional; when present, the last-read chapter becomes the selected
                // chapter.
                dto?.let {
                    _selectedChapterUiState.value = _selectedChapterUiState.value.copy(data = ComicChapter(it.chapterId,it.chapterTitle,it.chapterPageCount))
                }
            }
        }
    }

    /**
     * For [A, B, C] this stores A(next B), B(prev A, next C) and C(prev B); an empty list adds
     * nothing.
     */
    private fun setChapterNextPrevMap(chapterList:List<ComicChapter>) {
        if (chapterList.isNotEmpty()) {
            val size = chapterList.size
            chapterList.forEachIndexed { index, comicChapter ->
                val value = ChapterNextPrevDto()
                // A single-chapter list still gets an entry, with both neighbours null.
                if(size > 1) {
                    if(index > 0) {
                        value.prevChapter = chapterList[index - 1]
                    }
                    if(index < size - 1) {
                        value.nextChapter = chapterList[index + 1]
                    }
                }
                chapterNextPrevMap[comicChapter.id] = value
            }
        }
    }

    /**
     * 获取图片列表
     */
    fun getComicChapterImageList(comicId:String,chapterId:String,callback:(success:Boolean)->Unit) {
        viewModelScope.launch {
            val imageList = comicService.getComicChapterImageList(comicId = comicId,chapterId = chapterId)
            // The state is updated before the callback runs, so a caller reacting to false already
            // sees the "no data" message.
            if (imageList.isEmpty()) {
                _imageListUiState.value = ComicUIState(imageList,false,"暂无数据......")
                callback.invoke(false)
            } else {
                _imageListUiState.value = ComicUIState(imageList,false)
                callback.invoke(true)
            }
        }
    }

    /**
     * 保存阅读历史
     */
    fun saveComicReadHistory(currentPageNo:Int,comic: Comic,chapter: ComicChapter) {
        viewModelScope.launch {
            val comicReadHistory = comic.comicReadHistory
            val now = Date()
            val his =  ComicReadHistory(comic.comicId, comic.title, comic.coverUrl,
                chapter.id, chapter.title,currentPageNo, chapter.pageCount, now,"manhuagui")
            // Whether to insert or update depends only on whether the passed comic already carries
            // history; each save records the current time and the "manhuagui" source.
            if (comicReadHistory == null) {
                comicRepository.saveComicReadHistory(his)
            } else {
                comicRepository.updateComicReadHistory(his)
            }
            // The detail state is rebuilt from the passed comic rather than the stored one, so
            // later history checks see this save.
            _detailUiState.value = _detailUiState.value.copy(data = comic.copy(comicReadHistory = ComicReadHistoryDto(chapterId = chapter.id, chapterTitle = chapter.title,chapterPageNo = currentPageNo,chapterPageCount = chapter.pageCount)))
        }
    }

    /**
     * 选择Chapter后...
     */
    fun selectChapter(chapter: ComicChapter) {
        // Only the data changes; the other fields of the UI state are kept.
        _selectedChapterUiState.value = _selectedChapterUiState.value.copy(data = chapter)
    }
}
