/*
 * Serves a paged ranking list of comics whose rank type and sort order sit in a parameter state
 * flow. Each selector replaces the parameters with a copy that changes one field. The pager is
 * built on first access and cached in viewModelScope. Its factory reads the parameters only when
 * it makes a new paging source, so a selection reaches the list after the paged data refreshes or
 * is invalidated.
 */
package com.cyrerio.mangacopy.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyRankQueryParam
import com.cyrerio.mangacopy.entity.MangacopyRankSortType
import com.cyrerio.mangacopy.entity.MangacopyRankType
import com.cyrerio.mangacopy.pagingsource.MangacopyRankPagingSource
import com.cyrerio.mangacopy.service.MangacopyComicService
import com.cyrerio.manhuagui4a.utils.TagManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class MangacopyRankViewModel @Inject constructor(
    private val comicService: MangacopyComicService,
    val tagManager: TagManager
) : ViewModel() {
    private val _queryParam = MutableStateFlow(MangacopyRankQueryParam.defaultQueryParam)
    val queryParam: StateFlow<MangacopyRankQueryParam> = _queryParam
    val comicPager: Flow<PagingData<MangacopyComic>> by lazy {
        Pager(
            PagingConfig(
                pageSize = 30,
                initialLoadSize = 60,
                prefetchDistance = 8
            ),
            null, {
                MangacopyRankPagingSource(comicService, _queryParam.value)
            },
        )
            .flow
            .cachedIn(viewModelScope)
    }
    fun selectRankType(rankType: MangacopyRankType) {
        _queryParam.value = _queryParam.value.copy(rankType = rankType)
    }

    fun selectSortType(sortType: MangacopyRankSortType) {
        _queryParam.value = _queryParam.value.copy(sortType = sortType)
    }
}
