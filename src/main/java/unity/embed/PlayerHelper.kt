package unity.embed

import com.unity3d.player.UnityPlayer

object PlayerHelper {
    /**
     * Runs [action] once [player] can take it: posted to the player's view queue, which runs it on
     * the UI thread once the view is attached to a window. With [posted] false an already attached
     * player runs it at once.
     */
    fun runWhenReady(player: UnityPlayer, action: () -> Unit, posted: Boolean) {
        if (!posted && player.isAttachedToWindow) action() else player.post { action() }
    }
}
