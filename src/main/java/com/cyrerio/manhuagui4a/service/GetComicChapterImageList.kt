/*
 * Fetches a chapter's HTML page on the IO dispatcher, picks a script fragment out of it with a
 * regular expression and passes that fragment to getChapterImageList to build the result. A failed
 * request, no match or any error thrown while extracting gives an empty list instead of an
 * exception.
 */
package com.cyrerio.manhuagui4a.service

import com.cyrerio.manhuagui4a.entity.ComicChapterImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/**
 * 获取漫画[comicId]的[chapterId]话的图片列表
 *
 * @param comicId 漫画id
 * @param chapterId 漫画某个话的id
 *
 * @return 图片列表，在网络异常时返回空列表（size = 0）
 */
suspend fun ComicService.comicChapterImageList(
    comicId: String,
    chapterId: String
): List<ComicChapterImage> = withContext(Dispatchers.IO) {
    println("getComicChapterImageList: comicId:$comicId, chapterId:$chapterId")
    /* 请求漫画章节页面 */
    val htmlString = try {
        RxHttp.get("${getApiServerUrl()}/comic/$comicId/$chapterId.html")
            .toAwaitString()
            .await()
    } catch (e: Throwable) {
        e.printStackTrace()
        return@withContext emptyList()
    }
    /* 找到图片列表数据 */
    try {
        // Only the first match is used, and the whole matched text is passed on as js, not a
        // capture group.
        val regex = Regex("(window\\[\"\\\\x65\\\\x76\\\\x61\\\\x6c\"].+\\['\\\\x73\\\\x70\\\\x6c\\\\x69\\\\x63']\\('\\\\x7c'\\),0,\\{\\}\\)\\))")
        val result = regex.find(htmlString)
        if (result != null) {
            val js = result.value
            return@withContext getChapterImageList(js)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    // Reached when the pattern found nothing or the extraction threw.
    emptyList()
}
