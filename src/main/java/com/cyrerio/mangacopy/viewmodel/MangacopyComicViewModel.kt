/*
 * Keeps the comic search and filter parameters in a state flow and serves a paged comic list built
 * from them. Each setter replaces the whole parameter object with a modified copy. The pager's
 * factory reads the current parameters only when it builds a paging source, so a change reaches
 * the list only after the paged data is refreshed or invalidated.
 */
package com.cyrerio.mangacopy.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.cyrerio.mangacopy.entity.MangacopyComicQueryParam
import com.cyrerio.mangacopy.entity.MangacopyComicRow
import com.cyrerio.mangacopy.entity.MangacopyQuerySortType
import com.cyrerio.mangacopy.pagingsource.MangacopyComicPagingSource
import com.cyrerio.mangacopy.service.MangacopyComicService
import com.cyrerio.manhuagui4a.utils.TagManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class MangacopyComicViewModel @Inject constructor(
    private val comicService: MangacopyComicService,
    val tagManager: TagManager
) : ViewModel() {
    private val _queryParam = MutableStateFlow(MangacopyComicQueryParam.defaultQueryParam)

    val queryParam: StateFlow<MangacopyComicQueryParam> = _queryParam

    /**
     * Built on first access and cached in viewModelScope, so later collectors share the loaded
     * pages while this view model lives.
     */
    val comicPager: Flow<PagingData<MangacopyComicRow>> by lazy {
        Pager(
            PagingConfig(
                pageSize = 15,
                initialLoadSize = 30,
                prefetchDistance = 8
            ),
            null, {
                MangacopyComicPagingSource(comicService, _queryParam.value)
            },
        )
            .flow
            .cachedIn(viewModelScope)
    }

    /**
     * Clears both tags and sets update-descending sort before the keyword, so the flow takes up to
     * three values and a collector may only see the last.
     */
    fun setKeyword(queryKeyword: String) {
        resetTag()
        selectSortType(MangacopyQuerySortType.UPDATE_DESC)
        _queryParam.value = _queryParam.value.copy(keyword = queryKeyword)
    }

    fun selectSortType(sortType: MangacopyQuerySortType) {
        _queryParam.value = _queryParam.value.copy(sortType = sortType)
    }

    /**
     * Tag type names other than the two matched here leave the parameters unchanged.
     */
    fun selectTag(tagTypeName: String, tagId: String) {
        if (tagTypeName == "题材") {
            _queryParam.value = _queryParam.value.copy(theme = tagId)
        } else if ("地区和状态" == tagTypeName) {
            _queryParam.value = _queryParam.value.copy(area = tagId)
        }
    }

    fun resetTag() {
        _queryParam.value = _queryParam.value.copy(theme = "ALL", area = "ALL")
    }
}
