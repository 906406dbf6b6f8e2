/*
 * Pages through ranked comics for a fixed rank query, one service call per numbered page,
 * appending forward only and ending when the last page is reached or failing when the service
 * reports -1.
 */
package com.cyrerio.mangacopy.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyRankQueryParam
import com.cyrerio.mangacopy.service.MangacopyComicService

import kotlinx.coroutines.delay

class MangacopyRankPagingSource(
    val comicService: MangacopyComicService,
    val queryParam: MangacopyRankQueryParam,
) : PagingSource<Int, MangacopyComic>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MangacopyComic> {
        delay(500)
        val pageNumber = params.key ?: 1
        val pageContent = comicService.getRankComicList(pageNumber, queryParam)
        // A totalPage of -1 turns into LoadResult.Error, so a failed fetch is not shown as an
        // empty page.
        return if (pageContent.totalPage != -1) {
            // prevKey is always null, so pages are only appended after the first one, never
            // prepended.
            LoadResult.Page(
                pageContent.comicList,
                prevKey = null,
                nextKey = if (pageContent.totalPage > 0 && pageNumber < pageContent.totalPage) pageNumber + 1 else null,
            )
        } else {
            LoadResult.Error(Exception("加载失败~~"))
        }
    }

    override fun getRefreshKey(state: PagingState<Int, MangacopyComic>): Int? {
        return null
    }
}
