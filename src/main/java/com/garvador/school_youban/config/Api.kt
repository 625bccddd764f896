/*
 * Builds every server endpoint URL from a host that is read afresh on each access, so setting the
 * system property redirects the next request without a restart. It also turns image paths into
 * full URLs on a separate image host. Each endpoint is a getter rather than a stored string, so
 * each one follows the current host.
 */
package com.garvador.school_youban.config

/**
 * Server addresses. The hosts are read on every use from the system properties "yb.api.host" and
 * "yb.image.host", so tests and the start can point the app at the local server.
 */
object Api {
    /**
     * withSlash makes a host given with or without a trailing slash end in exactly one slash, so
     * the joins below never double or drop it.
     */
    val host: String get() = withSlash(System.getProperty("yb.api.host") ?: "https://api.youban.example/")
    val imageHost: String get() = withSlash(System.getProperty("yb.image.host") ?: "https://img.youban.example/")
    /**
     * Sent as the partenCode parameter, for example by the app list request.
     */
    const val partenCode = "youban"

    private fun withSlash(url: String) = if (url.endsWith("/")) url else "$url/"
    /**
     * For example, api("login") gives the host followed by "api/login".
     */
    private fun api(name: String) = host + "api/" + name

    /** null or blank gives "", an absolute URL stays, a relative path goes onto the image host. */
    fun imageUrl(path: String?): String = when {
        path.isNullOrBlank() -> ""
        // startsWith("http") also keeps https URLs unchanged; a relative path such as
        // "/covers/a.png" loses its leading slashes and becomes imageHost + "covers/a.png".
        path.startsWith("http") -> path
        else -> imageHost + path.trimStart('/')
    }

    /**
     * Computed on every read, like every endpoint below, so it picks up a host that was set after
     * the object was first used.
     */
    val login get() = api("login")
    val checkLoginScore get() = api("checkLoginScore")
    val getUserInfo get() = api("getUserInfo")
    val loginConfirmScore get() = api("loginConfirmScore")
    val getActivityList get() = api("getActivityList")
    val dataDownloadDetail get() = api("dataDownloadDetail")
    val signUp get() = api("signUp")
    val signUpCheck get() = api("signUpCheck")
    val customerService get() = api("customerService")
    val getActivityGoodsList get() = api("getActivityGoodsList")
    val getMyOrders get() = api("getMyOrders")
    val myActivityList get() = api("myActivityList")
    val getMyActivityList get() = api("getMyActivityList")
    val addAddress get() = api("addAddress")
    val getChineseVersion get() = api("getChineseVersion")
    val getEnVersion get() = api("getEnVersion")
    val getChineseSubVersion get() = api("getChineseSubVersion")
    val getEnSubVersion get() = api("getEnSubVersion")
    val getModuleInfo get() = api("getModuleInfo")
    val getChineseBookSubVersionDetail get() = api("getChineseBookSubVersionDetail")
    val getEnBookSubVersionDetail get() = api("getEnBookSubVersionDetail")
    val getAppsMsg get() = api("getAppsMsg")
    val getModuleUnitInfo get() = api("getModuleUnitInfo")
    val getRule get() = api("getRule")
    val dataDownloadGrade get() = api("dataDownloadGrade")
    val dataDownloadType get() = api("dataDownloadType")
    val dataDownloadList get() = api("dataDownloadList")
    val dataDownloadCommodity get() = api("dataDownloadCommodity")
    val getMyFriendList get() = api("getMyFriendList")
    val getMyFanseCount get() = api("getMyFanseCount")
    val getBannerList get() = api("getBannerList")
    val getTweets get() = api("getTweets")
    val getTweetsList get() = api("getTweetsList")
    val getAddressList get() = api("getAddressList")
    val dataDownloadExchange get() = api("dataDownloadExchange")
    val dataDownloadCommodityDetail get() = api("dataDownloadCommodityDetail")
    val dataDownloadCommodityOrder get() = api("dataDownloadCommodityOrder")
    val getColumnUnitDetail get() = api("getColumnUnitDetail")
    val getStoryModules get() = api("getStoryModules")
    val createActivity get() = api("createActivity")
    val receiveActivityGoods get() = api("receiveActivityGoods")
}
