// Stand-in for Tencent's MMKV key-value store, whose native library cannot load on the JVM that
// hosts the app here. Only the members the app calls; each id is one SharedPreferences file of
// the application context, so values outlive an activity.
package com.tencent.mmkv

import android.content.Context

class MMKV private constructor(private val id: String) {
    // Looked up on each call, so a store held in a singleton follows the current application.
    private val preferences get() = context.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE)

    fun decodeString(key: String): String? = preferences.getString(key, null)

    fun encode(key: String, value: String?): Boolean = preferences.edit().putString(key, value).commit()

    fun removeValueForKey(key: String) {
        preferences.edit().remove(key).commit()
    }

    companion object {
        const val MULTI_PROCESS_MODE = 2
        private lateinit var context: Context

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV = MMKV(mmapID)
    }
}
