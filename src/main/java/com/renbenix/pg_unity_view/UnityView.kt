package com.renbenix.pg_unity_view

import android.content.Context
import android.widget.FrameLayout
import com.unity3d.player.UnityPlayer
import unity.embed.UnityViewManager
import us.renbenix.nativeinterface.UnityInterface

/**
 * The plug-in's own view: the frame that holds the shared Unity player for the edit view on
 * screen. The last one created is the one on screen.
 */
class UnityView(context: Context) : FrameLayout(context) {
    init {
        instance = this
    }

    /** Moves the shared player into this view; a null player (not ready yet) leaves it empty. */
    fun setUnityPlayer(player: UnityPlayer?) {
        if (player != null) {
            UnityViewManager.attachToGroup(this)
        }
    }

    /** The engine calls the listener after each edit render. */
    fun setEditRender(listener: UnityInterface.EditRenderListener?) {
        UnityInterface.editRenderListener = listener
    }

    companion object {
        private var instance: UnityView? = null

        @JvmStatic
        fun getInstance(): UnityView = instance!!
    }
}
