package com.selnozo.snowwall

import android.app.Application
import app.instance.AppHolder

/** The app's Application: hands itself to AppHolder, where the plug-ins read it. */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppHolder.getInstance()?.setApplication(this)
    }
}
