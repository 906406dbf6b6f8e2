/*
 * Builds the chapter-detail URL from the service's API server address, downloads it as text
 * through RxHttp, and turns the JSON reply into a list of chapter images. Each image pairs a
 * content URL with the number at the same position in the words array. Any non-200 code, parsing
 * error or network error yields an empty list, so callers cannot tell a failure from an empty
 * chapter.
 */
package com.cyrerio.mangacopy.service

import com.cyrerio.mangacopy.entity.MangacopyComicChapterImage
import org.json.JSONObject
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/********************
 * 获取章节图片列表 *
 ********************/
suspend fun fetchComicChapterImageList(
    comicId: String,
    chapterId: String,
    service: MangacopyComicService
): List<MangacopyComicChapterImage> {
    println("getComicChapterImageList: comicId:$comicId, chapterId:$chapterId")
    try {
        val url = "${service.getApiServerUrl()}/api/v3/comic/$comicId/chapter2/${chapterId}?platform=1&_update=true"
        println("url = $url")
        val responseText = RxHttp.get(url)
            .addHeader("webp", "1")
            .toAwaitString()
            .await()
        try {
            val jsonObject = JSONObject(responseText)
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val results = jsonObject.getJSONObject("results")
                val chapter = results.getJSONObject("chapter")
                // contents and words are read as parallel arrays, where entry i of each forms one
                // image. If the words array is shorter than contents, getInt throws, and the whole
                // call returns an empty list.
                val contentsArray = chapter.getJSONArray("contents")
                val wordsArray = chapter.getJSONArray("words")
                val chapterImageList = mutableListOf<MangacopyComicChapterImage>()
                for (i in 0 until contentsArray.length()) {
                    val contentObject = contentsArray.getJSONObject(i)
                    val contentUrl = contentObject.getString("url")
                    val word = wordsArray.getInt(i)
                    val chapterImage = MangacopyComicChapterImage(
                        contentUrl,
                        word
                    )
                    chapterImageList.add(chapterImage)
                }
                if (chapterImageList.size > 1) {
                    chapterImageList.sortWith(compareBy { it.index })
                }
                return chapterImageList
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return emptyList()
}
