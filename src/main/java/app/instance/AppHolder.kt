/*
 * Keeps one lazily created shared holder for an Application that callers store with
 * setApplication. Code without a Context can read it later; getApplication returns null until
 * then.
 */
package app.instance

import android.app.Application

class AppHolder {
    companion object {
        private var instance: AppHolder? = null


        fun getInstance(): AppHolder? {
            if (null == instance) {
                instance = AppHolder()
            }
            return instance
        }

    }

    private var application: Application? = null

    fun setApplication(application: Application) {
        this.application = application
    }

    fun getApplication(): Application? {
        return application
    }


}
