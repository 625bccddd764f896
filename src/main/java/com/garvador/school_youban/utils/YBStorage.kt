/*
 * Plain values map to single keys in the "youban" file; objects go through readJson and writeJson,
 * where assigning null removes the key and unreadable JSON reads back as null. The audio history
 * lives in its own file.
 */
package com.garvador.school_youban.utils

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.garvador.school_youban.launch.model.YBLoginUserM
import com.garvador.school_youban.main.tab_fragment.model.YBBannerListM

/**
 * The app's saved state, kept in SharedPreferences; objects are stored as JSON, so a read gives a
 * fresh copy and only an assignment saves.
 */
object YBStorage {
    /**
     * A getter, so each access fetches the file through Utils.getApp(); writes use apply, which
     * updates reads at once and saves to disk in the background.
     */
    private val sp: SharedPreferences get() = Utils.getApp().getSharedPreferences("youban", Context.MODE_PRIVATE)

    /**
     * Reads 0 when no id has been saved.
     */
    var userId: Int
        get() = sp.getInt("userId", 0)
        set(value) = sp.edit().putInt("userId", value).apply()

    var loginUser: YBLoginUserM?
        get() = readJson("loginUser", YBLoginUserM::class.java)
        set(value) = writeJson("loginUser", value)

    var mobile: String?
        get() = sp.getString("mobile", null)
        set(value) = sp.edit().putString("mobile", value).apply()

    var agree: Boolean
        get() = sp.getBoolean("agree", false)
        set(value) = sp.edit().putBoolean("agree", value).apply()

    var banners: YBBannerListM?
        get() = readJson("banners", YBBannerListM::class.java)
        set(value) = writeJson("banners", value)

    /** Last unit played per column ("name||||id||||kind"); every write is saved at once. */
    val audioHistory: MutableMap<String, String> = object : AbstractMutableMap<String, String>() {
        private val prefs get() = Utils.getApp().getSharedPreferences("youban_audio_history", Context.MODE_PRIVATE)
        override fun get(key: String): String? = prefs.getString(key, null)
        // put and remove return the value read before the change, as MutableMap expects.
        override fun put(key: String, value: String): String? = get(key).also { prefs.edit().putString(key, value).apply() }
        override fun remove(key: String): String? = get(key).also { prefs.edit().remove(key).apply() }
        override fun clear() = prefs.edit().clear().apply()
        // entries is a fresh copy of the whole file with each value passed through toString, so
        // changing it does not touch the file.
        override val entries: MutableSet<MutableMap.MutableEntry<String, String>>
            get() = prefs.all.mapValues { it.value.toString() }.toMutableMap().entries
    }

    /**
     * Any Gson failure is swallowed and gives null, the same as a missing key.
     */
    private fun <T> readJson(key: String, clazz: Class<T>): T? =
        sp.getString(key, null)?.let { runCatching { GsonUtils.fromJson(it, clazz) }.getOrNull() }

    private fun writeJson(key: String, value: Any?) {
        if (value == null) sp.edit().remove(key).apply() else sp.edit().putString(key, GsonUtils.toJson(value)).apply()
    }
}
