/*
 * Scrapes a comic site's HTML from the API server saved in SharedPreferences: RxHttp fetches a
 * page, Jsoup selects elements, and the results become Comic, UpdateComic and TagType entities.
 * getComicQueryTagList yields the filter keys that getQueryUrlByParam later joins into list or
 * search URLs. A chapter page's packed script is unpacked in Kotlin by getChapterImageList, with
 * getWordKey rebuilding the packer's word keys, or wrapped by getExecjs into JavaScript source
 * that yields the image data when evaluated. Suspend methods move to Dispatchers.IO, and
 * getUpdateComicList and getComicQueryTagList print any exception and return an empty list.
 */
package com.cyrerio.manhuagui4a.service

import cn.zenliu.utils.lzstring4k.LZ4K
import com.google.gson.Gson
import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicChapterImage
import com.cyrerio.manhuagui4a.entity.ComicCommentData
import com.cyrerio.manhuagui4a.entity.ComicData
import com.cyrerio.manhuagui4a.entity.ComicQueryParam
import com.cyrerio.manhuagui4a.entity.ImageServer
import com.cyrerio.manhuagui4a.entity.QuerySortType
import com.cyrerio.manhuagui4a.entity.RankQueryParam
import com.cyrerio.manhuagui4a.entity.Tag
import com.cyrerio.manhuagui4a.entity.TagType
import com.cyrerio.manhuagui4a.entity.UpdateComic
import com.cyrerio.manhuagui4a.utils.Constants.API_SERVER_URL
import com.cyrerio.manhuagui4a.utils.Constants.IMAGE_SERVER_URL_AUTO
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_API_SERVER_URL
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_IMAGE_PRIMARY_SERVER_URL
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_IMAGE_SERVER_URL
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/**
 * Has no fields and its injected constructor takes nothing; the only state its methods share is
 * the preference values, which are read on each call, so a changed server setting applies from the
 * next request.
 */
class ComicService @Inject constructor() {

    /**
     * Reads the /update/ page and pairs the i-th h5 day heading inside div.latest-cont with the
     * i-th div.latest-list, so the page must give headings and lists in matching order; each
     * list's li items become Comic values in one UpdateComic per heading. A missing element hit by
     * a !! or child call, or a heading without a list, throws, and the catch returns an empty
     * list, so an empty result can mean no updates or a failed parse.
     */
    suspend fun getUpdateComicList(): List<UpdateComic> = withContext(Dispatchers.IO) {
        try {
            val apiServerUrl = getApiServerUrl()
            val s: String = RxHttp.get("$apiServerUrl/update/").toAwaitString().await()
            val doc: Document = Jsoup.parse(s)
            val eledayList: Elements = doc.selectFirst("div.latest-cont")!!.select("h5")
            val eleulList: Elements = doc.selectFirst("div.latest-cont")!!.select("div.latest-list")
            val updateComicList: MutableList<UpdateComic> = mutableListOf()
            eledayList.forEachIndexed { index, h5 ->
                val day: String = h5.child(0).text()
                val eleliList: Elements = eleulList[index].select("li")
                val comicList: MutableList<Comic> = mutableListOf()
                eleliList.forEach {
                    // Removes every "comic" substring and every run of slashes from the link, so
                    // an href of /comic/12345/ gives the id 12345.
                    val id: String = it.selectFirst("a.cover")!!.attr("href")
                        .replace(Regex("comic|/+"), "")
                    val name: String = it.selectFirst("a.cover")!!.attr("title")
                    val chapterName: String = it.selectFirst("a.cover>span.tt")!!.text()
                    // A comic counts as finished only when the cover link holds a span.fd element;
                    // its text is not read.
                    val isFinish = it.selectFirst("a.cover>span.fd") != null
                    // Uses src when it is non-blank and otherwise the data-src attribute of the
                    // same img.
                    val cover = it.selectFirst("a.cover>img")!!.attr("src").run {
                        var temp = ""
                        if (this.isNullOrBlank()) {
                            temp = it.selectFirst("a.cover>img")!!.attr("data-src")
                        } else {
                            temp = this
                        }
                        // The pattern http[s]*: matches anywhere in the value, so a url that
                        // already has a scheme is kept, one starting with // gets https: in front,
                        // and an empty value stays empty.
                        if (temp.isNotEmpty() && !temp.contains("http[s]*:".toRegex())) {
                            temp = "https:$temp"
                        }
                        temp
                    }
                    val updateTime = it.selectFirst("span.dt>em")!!.text()
                    val c = Comic(
                        id, name, latestChapter = chapterName, isFinish = isFinish,
                        coverUrl = cover, updateDate = updateTime
                    )
                    comicList.add(c)
                }
                updateComicList.add(UpdateComic(day, comicList))
            }
            return@withContext updateComicList
        } catch (e: Throwable) {
            e.printStackTrace()
            return@withContext listOf()
        }
    }

    /**
     * Switches to the IO dispatcher and returns fetchRankComicList's result; no catch is added
     * here, so anything it throws reaches the caller.
     */
    suspend fun getRankComicList(queryParam: RankQueryParam): List<Comic> = withContext(Dispatchers.IO) {
        return@withContext fetchRankComicList(queryParam)
    }

    /**
     * Same IO wrapper for fetchComicsList, passing page number and query unchanged.
     */
    suspend fun getComicsList(pageNo: Int, queryParam: ComicQueryParam): ComicData = withContext(Dispatchers.IO) {
        return@withContext fetchComicsList(pageNo = pageNo, queryParam = queryParam)
    }


    /**
     * Builds a filter list URL or a keyword search URL. Without a keyword, each filter whose key
     * is not ALL is joined with _ in the fixed order area, genre, age, year, letter, status, then
     * a sort word follows; with a keyword the path is /s/ plus the trimmed keyword and a sort
     * suffix. For example, area x, genre y, sort VIEW and page 2 give base/list/x_y/view_p2.html,
     * and keyword abc with RATE on page 1 gives base/s/abc_o3.html.
     */
    fun getQueryUrlByParam(pageNo: Int, queryParam: ComicQueryParam): String {
        var url = getApiServerUrl()
        // A non-blank keyword makes every filter field from area to status unused.
        if (queryParam.keyword.isBlank()) {
            url += "/list/"
            val tagList = mutableListOf<String>()
            if (queryParam.area != "ALL") tagList.add(queryParam.area)
            if (queryParam.genre != "ALL") tagList.add(queryParam.genre)
            if (queryParam.age != "ALL") tagList.add(queryParam.age)
            if (queryParam.year != "ALL") tagList.add(queryParam.year)
            if (queryParam.letter != "ALL") tagList.add(queryParam.letter)
            if (queryParam.status != "ALL") tagList.add(queryParam.status)
            if (tagList.isNotEmpty()) {
                url += tagList.joinToString("_") + "/"
            }
        } else {
            url += "/s/${queryParam.keyword.trim()}"
        }

        // One branch per QuerySortType value; a search with UPDATE adds nothing, so that search
        // URL has no sort suffix.
        url += when (queryParam.sortType) {
            QuerySortType.NEW -> if (queryParam.keyword.isBlank()) "index" else "_o2"
            QuerySortType.UPDATE -> if (queryParam.keyword.isBlank()) "update" else ""
            QuerySortType.VIEW -> if (queryParam.keyword.isBlank()) "view" else "_o1"
            QuerySortType.RATE -> if (queryParam.keyword.isBlank()) "rate" else "_o3"
        }
        // Page numbers of 1 or less add no _p suffix, so page 0 and page 1 give the same URL.
        if (pageNo > 1) {
            url += "_p${pageNo}"
        }
        url += ".html"
        // Turns the first NEW page into its bare directory: base/list/index.html becomes
        // base/list/ and base/list/x/index.html becomes base/list/x/; later NEW pages keep index,
        // as in index_p2.html.
        url = url.replace("index.html", "")
        println("url = $url")
        return url
    }

    /**
     * Reads the /list/ page and returns six TagType groups with fixed titles, in the same order
     * area, genre, age, year, letter, status that getQueryUrlByParam uses when joining keys. A
     * missing block or an li without an anchor throws, and the catch then returns an empty list
     * instead of the groups already built.
     */
    suspend fun getComicQueryTagList(): List<TagType> = withContext(Dispatchers.IO) {
        try {
            val apiServerUrl = getApiServerUrl()
            val s: String = RxHttp.get("$apiServerUrl/list/").toAwaitString().await()
            val doc: Document = Jsoup.parse(s)

            return@withContext buildList {
                var name: String
                var eleList: Elements
                var kv: List<Tag>

                // Maps each li to a Tag whose key is its anchor's href with every "list" and every
                // run of slashes removed, so /list/x/ gives x; the anchor whose text equals the
                // literal compared below gets the key ALL instead, which getQueryUrlByParam treats
                // as no filter.
                val f = fun(elements: Elements): List<Tag> =
                    buildList {
                        elements.forEach {
                            val selectFirst = it.selectFirst("a")!!
                            val k = kotlin.run {
                                var temp = selectFirst.attr("href").replace(Regex("list|/+"), "")
                                if (selectFirst.text() == "全部") {
                                    temp = "ALL"
                                }
                                temp
                            }
                            val v = selectFirst.text()
                            add(Tag(k, v))
                        }
                    }

                // Each of the six blocks repeats the same three steps for a different filter
                // class, and the !! on selectFirst makes a missing block abort the whole list.
                name = doc.selectFirst("div.filter-nav>div.filter.area>label")!!.text()
                eleList = doc.select("div.filter-nav>div.filter.area>ul>li")
                kv = f.invoke(eleList)
                add(TagType("按地区", kv))

                name = doc.selectFirst("div.filter-nav>div.filter.genre>label")!!.text()
                eleList = doc.select("div.filter-nav>div.filter.genre>ul>li")
                kv = f.invoke(eleList)
                add(TagType("按剧情", kv))

                name = doc.selectFirst("div.filter-nav>div.filter.age>label")!!.text()
                eleList = doc.select("div.filter-nav>div.filter.age>ul>li")
                kv = f.invoke(eleList)
                add(TagType("按受众", kv))

                name = doc.selectFirst("div.filter-nav>div.filter.year>label")!!.text()
                eleList = doc.select("div.filter-nav>div.filter.year>ul>li")
                kv = f.invoke(eleList)
                add(TagType("按年份", kv))

                name = doc.selectFirst("div.filter-nav>div.filter.letter>label")!!.text()
                eleList = doc.select("div.filter-nav>div.filter.letter>ul>li")
                kv = f.invoke(eleList)
                add(TagType("按字母", kv))

                name = doc.selectFirst("div.filter-nav>div.filter.status>label")!!.text()
                eleList = doc.select("div.filter-nav>div.filter.status>ul>li")
                kv = f.invoke(eleList)
                add(TagType("按进度", kv))
            }

        } catch (e: Throwable) {
            e.printStackTrace()
            return@withContext listOf()
        }
    }

    /**
     * IO wrapper around comicInfo; nothing it throws is caught here.
     */
    suspend fun getComicInfo(comicId: String): Comic = withContext(Dispatchers.IO) {
        return@withContext comicInfo(comicId)
    }

    /**
     * IO wrapper around comicChapterImageList; nothing it throws is caught here.
     */
    suspend fun getComicChapterImageList(comicId: String, chapterId: String): List<ComicChapterImage> = withContext(Dispatchers.IO) {
        return@withContext comicChapterImageList(comicId, chapterId)
    }

    // Unpacks the packed page script (p, a, c, k) and builds the image urls from its imgData json
    fun getChapterImageList(encryptDataStr: String): List<ComicChapterImage> {
        val chapterImageList = mutableListOf<ComicChapterImage>()
        // Matches the tail of the packer call: group 1 is the template text p up to the final ;',
        // groups 2 and 3 are the radix a and word count c as decimal digits, and group 4 is the
        // base64 LZ-string word list k before ['. With no match every group is null and an empty
        // list is returned.
        val find = ";return p;\\}\\('(.+);',(\\d+),(\\d+),'(.+)'\\['".toRegex().find(encryptDataStr)
        val p = find?.groups?.get(1)?.value
        val a = find?.groups?.get(2)?.value
        val c = find?.groups?.get(3)?.value
        val k = find?.groups?.get(4)?.value
        if (p != null && a != null && c != null && k != null) {
            val imgServerUrl = kotlin.run {
                // With the AUTO setting a host is drawn from ImageServer values at indexes 1 to 3,
                // so index 0 is never picked; the draw happens once per call, so every page of one
                // chapter shares a host.
                var useUrl = SharedPreferencesUtils.getString(SETTING_IMAGE_SERVER_URL, IMAGE_SERVER_URL_AUTO)
                if (useUrl == IMAGE_SERVER_URL_AUTO) {
                    useUrl = ImageServer.values()[(1..3).random()].value
                }
                // A non-blank custom primary server overrides the host chosen above, including an
                // explicitly saved one.
                val customPrimaryServer = SharedPreferencesUtils.getString(SETTING_IMAGE_PRIMARY_SERVER_URL)
                if (customPrimaryServer.isBlank()) {
                    useUrl
                } else {
                    customPrimaryServer
                }
            }
            // Decompresses k with LZ4K and splits it on |, giving the packer's word table in index
            // order.
            val dataKVList = LZ4K.decompressFromBase64(k)?.split("|") ?: listOf()
            val aInt = a.toInt()
            val cInt = c.toInt()
            val dataKVMap = mutableMapOf<String, CharSequence>()
            // Word i is stored under its radix-a key from getWordKey, so the loop reads indexes c-1
            // down to 0 of the split list. An empty entry maps to its own key, which leaves that
            // word unchanged when p is rewritten.
            for (i in cInt - 1 downTo 0) {
                val value = dataKVList[i]
                val key = getWordKey(aInt, i)
                dataKVMap[key] = value.ifEmpty {
                    getWordKey(aInt, i)
                }
            }
            // Replaces every whole-word token of p with the word stored under that key. With a =
            // 62 the token 1a is key 1*62+10 = 72 and becomes word 72, and Z is key 61, since its
            // code 90 minus 29 is 61.
            val rePValue = "\\b\\w+\\b".toRegex().replace(p) {
                dataKVMap[it.value].toString()
            }
            // Takes the text between imgData( and ).preInit in the rewritten script as the JSON
            // image record; the greedy .+ runs to the last ).preInit, and {} is used when none is
            // found.
            val jsonString = "imgData\\((.+)\\)\\.preInit".toRegex().find(rePValue)?.groups?.get(1)?.value
                ?: "{}"
            // Gson maps the record onto ComicDto, whose files, path and sl fields feed the loop
            // below.
            val comicDto = Gson().fromJson(jsonString, ComicDto::class.java)
            val files = comicDto.files
            val path = comicDto.path
            val sl = comicDto.sl
            for (i in files.indices) {
                val fileName = files[i]
                val e = sl.e
                val m = sl.m
                // Each file name gives one url in files order: host, path, file name, then sl's e
                // and m as query, so host H, path /p/, file 1.jpg, e E and m M give
                // H/p/1.jpg?e=E&m=M.
                chapterImageList.add(ComicChapterImage("$imgServerUrl${path}$fileName?e=$e&m=$m"))
            }
        }
        return chapterImageList
    }

    // Writes num in the packer's base-radix key alphabet
    private fun getWordKey(radix: Int, num: Int): String {
        // Writes num in base radix, most significant digit first, by recursing on num / radix
        // until num < radix. Codes 0 to 35 come from getCharFromNumber and codes above 35 become
        // code + 29, so 36 is A and 61 is Z. With radix 62, 10 gives a, 62 gives 10 and 72 gives
        // 1a; these keys must equal the tokens in p for the map lookup to hit.
        val code = num % radix
        return (if (num < radix) "" else getWordKey(radix, num / radix)) + if (code > 35) (code + 29).toChar() else getCharFromNumber(code)
    }

    /**
     * Gives the digit for 0 to 9, a lower-case letter for 10 to 35 and null otherwise; for the
     * non-negative indexes getChapterImageList passes, getWordKey sends only codes 0 to 35 here,
     * because larger codes take the other branch.
     */
    private fun getCharFromNumber(num: Int): Char? = when (num) {
        in 0..9 -> num + '0'.code
        in 10..35 -> num + 'a'.code - 10
        else -> null
    }?.toChar()

    /**
     * IO wrapper around comicCommentList; nothing it throws is caught here.
     */
    suspend fun getComicCommentList(pageNo: Int, comicId: String): ComicCommentData = withContext(Dispatchers.IO) {
        return@withContext comicCommentList(pageNo, comicId)
    }

    /**
     * Falls back to API_SERVER_URL when no server has been saved.
     */
    fun getApiServerUrl(): String =
        SharedPreferencesUtils.getString(SETTING_API_SERVER_URL, API_SERVER_URL)

    /**
     * Returns JavaScript source, not a result: an LZString base64 decompressor, a
     * String.prototype.splic helper that decompresses a string and splits it, and SMH.imgData,
     * followed by scriptStr in place of the extra_js_text placeholder. The replace calls after
     * trimIndent run over the full text, so they rewrite the inserted script: two hex-escaped
     * lookups become the eval and .splic forms given, and every return p becomes a call that swaps
     * preInit for getImgurl in the unpacked text.
     */
    fun getExecjs(scriptStr: String): String {
        // In the template, decompressFromBase64 reads six bits per base64 character, starting at
        // position 32, and returns "" for null and null for an empty string; _0 is an LZW-style
        // decoder where code 0 adds an 8-bit character, 1 a 16-bit character and 2 ends the
        // string, and numBits grows by one each time enlargeIn reaches zero. SMH.imgData is the
        // inner function(r), since the outer one runs at once; its getImgurl returns imgurls whose
        // img_url is path, file name and sl pairs as query, with no host.
        return """
            var LZString = (function() {
                var f = String.fromCharCode;
                var keyStrBase64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
                var baseReverseDic = {};
                function getBaseValue(alphabet, character) {
                    if (!baseReverseDic[alphabet]) {
                        baseReverseDic[alphabet] = {};
                        for (var i = 0; i < alphabet.length; i++) {
                            baseReverseDic[alphabet][alphabet.charAt(i)] = i
                        }
                    }
                    return baseReverseDic[alphabet][character]
                }
                var LZString = {
                    decompressFromBase64: function(input) {
                        if (input == null)
                            return "";
                        if (input == "")
                            return null;
                        return LZString._0(input.length, 32, function(index) {
                            return getBaseValue(keyStrBase64, input.charAt(index))
                        })
                    },
                    _0: function(length, resetValue, getNextValue) {
                        var dictionary = [], next, enlargeIn = 4, dictSize = 4, numBits = 3, entry = "", result = [], i, w, bits, resb, maxpower, power, c, data = {
                            val: getNextValue(0),
                            position: resetValue,
                            index: 1
                        };
                        for (i = 0; i < 3; i += 1) {
                            dictionary[i] = i
                        }
                        bits = 0;
                        maxpower = Math.pow(2, 2);
                        power = 1;
                        while (power != maxpower) {
                            resb = data.val & data.position;
                            data.position >>= 1;
                            if (data.position == 0) {
                                data.position = resetValue;
                                data.val = getNextValue(data.index++)
                            }
                            bits |= (resb > 0 ? 1 : 0) * power;
                            power <<= 1
                        }
                        switch (next = bits) {
                        case 0:
                            bits = 0;
                            maxpower = Math.pow(2, 8);
                            power = 1;
                            while (power != maxpower) {
                                resb = data.val & data.position;
                                data.position >>= 1;
                                if (data.position == 0) {
                                    data.position = resetValue;
                                    data.val = getNextValue(data.index++)
                                }
                                bits |= (resb > 0 ? 1 : 0) * power;
                                power <<= 1
                            }
                            c = f(bits);
                            break;
                        case 1:
                            bits = 0;
                            maxpower = Math.pow(2, 16);
                            power = 1;
                            while (power != maxpower) {
                                resb = data.val & data.position;
                                data.position >>= 1;
                                if (data.position == 0) {
                                    data.position = resetValue;
                                    data.val = getNextValue(data.index++)
                                }
                                bits |= (resb > 0 ? 1 : 0) * power;
                                power <<= 1
                            }
                            c = f(bits);
                            break;
                        case 2:
                            return ""
                        }
                        dictionary[3] = c;
                        w = c;
                        result.push(c);
                        while (true) {
                            if (data.index > length) {
                                return ""
                            }
                            bits = 0;
                            maxpower = Math.pow(2, numBits);
                            power = 1;
                            while (power != maxpower) {
                                resb = data.val & data.position;
                                data.position >>= 1;
                                if (data.position == 0) {
                                    data.position = resetValue;
                                    data.val = getNextValue(data.index++)
                                }
                                bits |= (resb > 0 ? 1 : 0) * power;
                                power <<= 1
                            }
                            switch (c = bits) {
                            case 0:
                                bits = 0;
                                maxpower = Math.pow(2, 8);
                                power = 1;
                                while (power != maxpower) {
                                    resb = data.val & data.position;
                                    data.position >>= 1;
                                    if (data.position == 0) {
                                        data.position = resetValue;
                                        data.val = getNextValue(data.index++)
                                    }
                                    bits |= (resb > 0 ? 1 : 0) * power;
                                    power <<= 1
                                }
                                dictionary[dictSize++] = f(bits);
                                c = dictSize - 1;
                                enlargeIn--;
                                break;
                            case 1:
                                bits = 0;
                                maxpower = Math.pow(2, 16);
                                power = 1;
                                while (power != maxpower) {
                                    resb = data.val & data.position;
                                    data.position >>= 1;
                                    if (data.position == 0) {
                                        data.position = resetValue;
                                        data.val = getNextValue(data.index++)
                                    }
                                    bits |= (resb > 0 ? 1 : 0) * power;
                                    power <<= 1
                                }
                                dictionary[dictSize++] = f(bits);
                                c = dictSize - 1;
                                enlargeIn--;
                                break;
                            case 2:
                                return result.join('')
                            }
                            if (enlargeIn == 0) {
                                enlargeIn = Math.pow(2, numBits);
                                numBits++
                            }
                            if (dictionary[c]) {
                                entry = dictionary[c]
                            } else {
                                if (c === dictSize) {
                                    entry = w + w.charAt(0)
                                } else {
                                    return null
                                }
                            }
                            result.push(entry);
                            dictionary[dictSize++] = w + entry.charAt(0);
                            enlargeIn--;
                            w = entry;
                            if (enlargeIn == 0) {
                                enlargeIn = Math.pow(2, numBits);
                                numBits++
                            }
                        }
                    }
                };
                return LZString
            }
            )();
            String.prototype.splic = function(f) {
                return LZString.decompressFromBase64(this).split(f)
            }
            
            var SMH = {}
            SMH.imgData = function(n, t, i) {
                return function(r) {
                    let u = r;
                    return {
                        getImgurl: function() {
                            try {
                                // console.info(222222222)
                                let t = [], imgurls = [];
                                let randomInt = Math.floor(Math.random() * 3) + 1;
                                for (let i in u.sl)
                                    t.push(i + "=" + u.sl[i]);
                                for (let i = 0; i < u.files.length; i++) {
                                    let img_name = u.files[i]
                                    let img_url = u.path + img_name + (t.length > 0 ? "?" + t.join("&") : "")
//                                    let img_url = "https://us.hamreus.com" + u.path + img_name + (t.length > 0 ? "?" + t.join("&") : "")
//                                    if(randomInt == 2){
//                                        img_url = "https://eu.hamreus.com" + u.path + img_name + (t.length > 0 ? "?" + t.join("&") : "")
//                                    }
//                                    if(randomInt == 3){
//                                        img_url = "https://eu2.hamreus.com" + u.path + img_name + (t.length > 0 ? "?" + t.join("&") : "")
//                                    }
                                    // console.info(imgurl)
                                    imgurls.push({"img_name":img_name, "img_url":img_url})
                                }
                                return {"imgurls":imgurls};
                            } catch (r) {}
                        }
                    }
                }
            }();
            
            // extra js
            extra_js_text
        """.trimIndent()
            .replace("extra_js_text", scriptStr)
            .replace("window[\"\\x65\\x76\\x61\\x6c\"]", "eval")
            .replace("['\\x73\\x70\\x6c\\x69\\x63']", ".splic")
            .replace("return p", "return p.replace(\"preInit\", \"getImgurl\")")
    }
}
