/*
 * When the Unity view manager is ready, hands its shared player to the given UnityView.
 */
package app.unity.flutter

import com.renbenix.pg_unity_view.UnityView
import unity.embed.UnityViewManager

class UnityPlayerBinder(private val view: UnityView) : UnityViewManager.ReadyCallback {
    override fun onReady() {
        view.setUnityPlayer(UnityViewManager.player)
    }
}
