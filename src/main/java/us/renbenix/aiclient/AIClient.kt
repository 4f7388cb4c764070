/*
 * Passes an AI key, a user code and the app's package name to the PGAIClient native library, and
 * reads back the stored user code, key and expiry. Each public method only forwards to one native
 * function.
 */
package us.renbenix.aiclient

import android.content.Context

class AIClient {


    /**
     * 读取 当前 key 对应的 UserCode
     * @return  返回 UserCode
     */
    fun readUserCode(): String {
        return getUserCode()
    }

    /**
     * 返回密钥
     */
    fun readKey(): String {
        return getKey()
    }

    /**
     * 配置AI的key
     * @param context   上下文
     * @param key       AI的key
     * @param userCode  当前的AI使用代码
     */
    fun configure(context: Context, key: String, userCode: String): Boolean {
        var pkgName = context.applicationContext.packageName
        // Strips one build suffix, so "com.a.b.debug" becomes "com.a.b". The test looks for
        // "debug" alone, but only ".debug" is removed, and only one of the two branches runs.
        if (pkgName.contains("debug")) {
            pkgName = pkgName.replace(".debug", "")
        } else if (pkgName.contains("release")) {
            pkgName = pkgName.replace(".release", "")
        }
        return configKey(key, userCode, pkgName)
    }

    /**
     * 返回过期时间
     */
    fun readExpireOn(): String {
        return getExpireOn()
    }

    private external fun configKey(pgAIKey: String, userCode: String, pkgName: String): Boolean
    private external fun getUserCode(): String
    private external fun getKey(): String
    private external fun getExpireOn(): String

    companion object {
        init {
            // Runs when the class is initialized, so the native functions are bound before any
            // method calls them.
            System.loadLibrary("PGAIClient")
        }
    }

}
