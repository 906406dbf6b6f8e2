/*
 * Pages through the comics that match a fixed query, asking the service for one numbered page per
 * load and mapping its totalPage to the next key or an error.
 */
package com.cyrerio.mangacopy.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.cyrerio.mangacopy.entity.MangacopyComicQueryParam
import com.cyrerio.mangacopy.entity.MangacopyComicRow
import com.cyrerio.mangacopy.service.MangacopyComicService

import kotlinx.coroutines.delay

class MangacopyComicPagingSource(
    val comicService: MangacopyComicService,
    val queryParam: MangacopyComicQueryParam,
) : PagingSource<Int, MangacopyComicRow>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MangacopyComicRow> {
        // Every load, the first included, waits half a second before calling the service.
        delay(500)
        // The first load has no key and starts at page 1; later keys come from nextKey below.
        val pageNumber = params.key ?: 1
        val pageContent = comicService.getComicsList(pageNumber, queryParam)
        return if (pageContent.totalPage != -1) {
            LoadResult.Page(
                pageContent.comicRowList,
                prevKey = null,
                nextKey = if (pageContent.totalPage > 0 && pageNumber < pageContent.totalPage) pageNumber + 1 else null,
            )
        } else {
            LoadResult.Error(Exception("加载失败~~"))
        }
    }

    /**
     * Returning null makes a refresh start again from page 1 rather than near the page being
     * viewed.
     */
    override fun getRefreshKey(state: PagingState<Int, MangacopyComicRow>): Int? {
        return null
    }
}
