// Stand-in for the Unity edit engine's native interface (us.renbenix.nativeinterface.UnityInterface):
// it keeps the edit-render listener, which the engine calls after an edit render.
package us.renbenix.nativeinterface

object UnityInterface {
    var editRenderListener: EditRenderListener? = null

    interface EditRenderListener {
        fun onEditRender()
    }
}
