/*
 * Keeps the Application in a static field and initializes MMKV on start, so the MMKV stores opened
 * lazily elsewhere can be used.
 */
package com.belvetec.ang

import android.app.Application
import com.tencent.mmkv.MMKV

class AngApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        application = this
        MMKV.initialize(this)
    }

    companion object {
        lateinit var application: AngApplication
    }
}
