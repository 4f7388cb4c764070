/*
 * Keeps one process-wide UnityPlayer and moves its view between containers. initialize creates the
 * player, then a background thread waits one second and posts back to the UI thread. There the
 * player is parked in the activity as a hidden 1x1 view, and PlayerHelper.runWhenReady's callback
 * resumes it, sets ready and calls the ReadyCallback. attachToGroup later reparents that same
 * player into a caller's ViewGroup at full size. pause, resume and quit forward to the player and
 * update isPaused; destroy also clears the player and ready so a later initialize builds a new
 * one.
 */
package unity.embed

import android.app.Activity
import android.graphics.PixelFormat
import android.view.ViewGroup
import android.widget.FrameLayout
import com.unity3d.player.UnityPlayer
import io.flutter.Log
import java.util.concurrent.CopyOnWriteArraySet

object UnityViewManager {
    var isShown = false
    var isPaused = false // 暂停状态标记

    private var unityPlayer: UnityPlayer? = null
    /**
     * Set true only in the runWhenReady callback and cleared by destroy. It gates the player
     * property.
     */
    private var ready = false
    private val listeners = CopyOnWriteArraySet<UnityListener>()

    val isReady: Boolean
        get() = ready

    /**
     * Stays null until ready, even though the instance already exists once initialize returns.
     */
    val player: UnityPlayer?
        get() = if (!ready) null else unityPlayer

    // 附加到 ViewGroup
    @JvmStatic
    fun attachToGroup(group: ViewGroup) {
        // Does nothing before initialize. A View can have only one parent, so the player is first
        // removed from its current parent, or addView would throw.
        unityPlayer?.let { player ->
            if (player.parent != null) {
                (player.parent as ViewGroup).removeView(player)
                Log.e("UnityView", "UnityView.getUnityView.removeView")
            }

            val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Copies the group's own margins onto the player. Each margin is 0 when the group's
            // params are not MarginLayoutParams.
            lp.leftMargin = (group.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            lp.topMargin = (group.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            lp.rightMargin = (group.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            lp.bottomMargin = (group.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            // Index -1 appends the player as the last child, drawn above the group's other
            // children.
            group.addView(player, -1, lp)
            Log.e("UnityView", "UnityView.getUnityView.addUnityViewToGroup")

            player.windowFocusChanged(true)
            player.requestFocus()
            player.resume()
        }
    }

    // 初始化 Unity View
    fun initialize(activity: Activity, callback: ReadyCallback) {
        // A repeat call reports ready at once, even if the first call's delayed setup has not yet
        // set ready.
        if (unityPlayer != null) {
            callback.onReady()
            return
        }

        activity.window.setFormat(PixelFormat.RGBA_8888)
        unityPlayer = UnityPlayer(activity.applicationContext)

        // Sleeping on a separate thread keeps the UI thread free during the wait.
        Thread { delayedShow(activity, callback) }.start()
    }

    // 延迟显示
    private fun delayedShow(activity: Activity, callback: ReadyCallback) {
        try {
            // Fixed one-second wait. An interruption is only logged, and setup continues.
            Thread.sleep(1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // View changes must happen on the UI thread.
        activity.runOnUiThread { showOnUiThread(activity, callback) }
    }

    // UI 线程中的显示逻辑
    private fun showOnUiThread(activity: Activity, callback: ReadyCallback) {
        addToActivity(activity)

        unityPlayer?.let { player ->
            player.windowFocusChanged(true)
            player.requestFocus()

            PlayerHelper.runWhenReady(
                    player,
                    {
                        // 当 UnityPlayer 准备好时
                        player.resume()
                        ready = true
                        callback.onReady()
                    },
                    true
            )
        }
    }

    // 添加到 Activity
    fun addToActivity(activity: Activity) {
        unityPlayer?.let { player ->
            if (player.parent != null) {
                (player.parent as ViewGroup).removeView(player)
            }

            // 置于其他内容之后
            player.z = -1.0f

            // The 1x1 size together with z = -1 keeps the player in the view tree but out of sight
            // until attachToGroup moves it.
            val lp: ViewGroup.LayoutParams =
                    ViewGroup.LayoutParams(
                            1,
                            1
                    )
            // addContentView adds beside the existing content rather than replacing it.
            activity.addContentView(player, lp)
        }
    }

    // 销毁 Unity View
    fun destroy() {
        // Clearing unityPlayer lets the next initialize create a new player instead of taking the
        // early-return path.
        unityPlayer?.let {
            it.destroy()
            isPaused = false
            ready = false
            unityPlayer = null
        }
    }

    // 低内存时调用
    fun onLowMemory() {
        unityPlayer?.lowMemory()
    }

    // 退出 Unity View
    fun quit() {
        // unityPlayer and ready are left as they are, so initialize after quit calls back at once
        // with the same instance.
        unityPlayer?.let {
            it.quit()
            isPaused = false
        }
    }

    // 暂停 Unity View
    fun pause() {
        unityPlayer?.let {
            it.pause()
            isPaused = true
        }
    }

    // 恢复 Unity View
    fun resume() {
        unityPlayer?.let {
            it.resume()
            isPaused = false
        }
    }

    // 发送消息
    fun sendMessage(gameObject: String?, methodName: String?, message: String?) {
        // Messages are dropped silently when there is no player, but they are sent even before
        // ready.
        if (unityPlayer == null) {
            return
        }

        Log.e(
                "sendMessage",
                "gameObject:$gameObject  methodName:$methodName  message:$message"
        )
        UnityPlayer.UnitySendMessage(gameObject, methodName, message)
    }

    // 添加监听器
    fun addListener(listener: UnityListener) {
        // The copy-on-write set ignores duplicates and tolerates adds and removes during
        // iteration.
        listeners.add(listener)
    }

    fun removeListener(listener: UnityListener) {
        listeners.remove(listener)
    }

    // 准备就绪回调
    interface ReadyCallback {
        fun onReady()
    }

    // Unity 监听器接口
    interface UnityListener
}
