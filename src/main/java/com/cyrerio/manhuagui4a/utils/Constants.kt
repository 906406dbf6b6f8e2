/*
 * Holds app-wide constants: the preferences file name, navigation routes, base URLs for both comic
 * sources and the image hosts, a browser user agent, a timeout, preference keys, and display
 * labels for source sites, image-server choice and reading direction.
 */
package com.cyrerio.manhuagui4a.utils

object Constants {
    /**
     * SharedPreferencesUtils opens the preferences file under this name, so renaming it starts the
     * app from empty settings.
     */
    const val PREFERENCES_FILE_NAME = "Manhuagui4a"

    // Query data
    const val QUERY_TAG_DATA = "query_tag_data"

    // Routes
    const val ROUTE_SPLASH = "splash"
    const val ROUTE_HOME = "home"
    const val ROUTE_COMICS = "comics"
    const val ROUTE_COMICDETAIL = "comicDetail"
    const val ROUTE_MY = "my"
    const val ROUTE_SETTING = "setting"
    const val ROUTE_RANK = "rank"
    const val ROUTE_READHISTORY = "readHistory"

    // Server info
    const val API_SERVER_URL = "https://www.manhuagui.com"
    const val API_SERVER_URL_TW = "https://tw.manhuagui.com"
    const val MANGACOPY_API_SERVER_URL_01 = "https://api.2026copy.com"
    const val MANGACOPY_WEB_SERVER_URL = "https://www.mangacopy.com"
    const val USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/146.0.0.0 Safari/537.36"

    const val IMAGE_SERVER_URL_01 = "https://us.hamreus.com"
    const val IMAGE_SERVER_URL_02 = "https://eu.hamreus.com"
    const val IMAGE_SERVER_URL_03 = "https://eu2.hamreus.com"

    // Timeout
    const val TIMEOUT = 25L

    // Settings
    const val SETTING_API_SERVER_URL = "setting_api_server_url"
    const val SETTING_IMAGE_SERVER_URL = "setting_image_server_url"
    /**
     * TagManager and ComicSourceSiteManager store and compare the display label under this key,
     * not the lowercase value constant.
     */
    const val SETTING_COMIC_SOURCE_SITE = "setting_comic_source_site"
    const val SETTING_MANGACOPY_API_SERVER_URL = "setting_mangacopy_api_server_url"
    const val SETTING_MANGACOPY_WEB_SERVER_URL = "setting_mangacopy_web_server_url"
    const val SETTING_IMAGE_PRIMARY_SERVER_URL = "setting_image_primary_server_url"
    const val SETTING_READING_DIRECTION = "setting_reading_direction"

    /**
     * Each label pairs with a lowercase _VALUE identifier. The labels are also the stored
     * preference values, so renaming one makes choices saved earlier no longer match.
     */
    const val COMIC_SOURCE_SITE_MANHUAGUI = "漫画柜"
    const val COMIC_SOURCE_SITE_MANHUAGUI_VALUE = "manhuagui"
    const val COMIC_SOURCE_SITE_MANGACOPY = "拷贝漫画"
    const val COMIC_SOURCE_SITE_MANGACOPY_VALUE = "mangacopy"

    const val IMAGE_SERVER_URL_AUTO = "自动"

    const val READING_DIRECTION_LTR = "从左往右"
    const val READING_DIRECTION_RTL = "从右往左"
    const val READING_DIRECTION_WEBTOON = "上下滑动"
}
