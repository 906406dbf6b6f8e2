/*
 * Holds the comic search filters as a StateFlow and serves matching comics as paged rows. Each
 * setter swaps in a modified copy of ComicQueryParam. The pager reads the current value only when
 * it builds a new ComicPagingSource, so an edit reaches the list once paging creates a fresh
 * source.
 */
package com.cyrerio.manhuagui4a.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.cyrerio.manhuagui4a.entity.ComicQueryParam
import com.cyrerio.manhuagui4a.entity.ComicRow
import com.cyrerio.manhuagui4a.entity.QuerySortType
import com.cyrerio.manhuagui4a.pagingsource.ComicPagingSource
import com.cyrerio.manhuagui4a.service.ComicService
import com.cyrerio.manhuagui4a.utils.TagManager
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class ComicViewModel @Inject constructor(
    private val comicService: ComicService,
    val tagManager: TagManager
): ViewModel() {

    private val _queryParam = MutableStateFlow(ComicQueryParam.defaultQueryParam)
    val queryParam: StateFlow<ComicQueryParam> = _queryParam

    /**
     * Built once, on first access, and cached in viewModelScope. The first load asks for two
     * 21-row pages, and the next page is fetched when the reader comes within 8 rows of the loaded
     * end.
     */
    val comicPager: Flow<PagingData<ComicRow>> by lazy {
        Pager(
            config =  PagingConfig(pageSize = 21, prefetchDistance = 8, initialLoadSize = 42), // 初始分页数量
            pagingSourceFactory = {ComicPagingSource(comicService, _queryParam.value)}
        ).flow.cachedIn(viewModelScope)
    }

    /**
     * Tags are cleared first, so observers can see two emissions: the cleared tags with the old
     * keyword, then the new keyword.
     */
    fun setKeyword(queryKeyword: String){
        resetTag()
        _queryParam.value = _queryParam.value.copy(keyword = queryKeyword)
    }

    fun selectSortType(sortType: QuerySortType) {
        _queryParam.value = _queryParam.value.copy(sortType = sortType)
    }

    /**
     * A label that matches none of the cases leaves the parameters unchanged.
     */
    fun selectTag(tagTypeName: String, tagId: String) {
        when (tagTypeName) {
            "按剧情" -> _queryParam.value = _queryParam.value.copy(genre = tagId)
            "按进度" -> _queryParam.value = _queryParam.value.copy(status = tagId)
            "按字母" -> _queryParam.value = _queryParam.value.copy(letter = tagId)
            "按年份" -> _queryParam.value = _queryParam.value.copy(year = tagId)
            "按地区" -> _queryParam.value = _queryParam.value.copy(area = tagId)
            "按受众" -> _queryParam.value = _queryParam.value.copy(age = tagId)
        }
    }

    /**
     * Sets all six tag fields to ALL but keeps the keyword and the sort type.
     */
    fun resetTag(){
        _queryParam.value = _queryParam.value.copy(
            area = "ALL",
            genre = "ALL",
            age = "ALL",
            year = "ALL",
            letter = "ALL",
            status = "ALL",
        )
    }
}
