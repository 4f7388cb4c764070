// Stand-in for the magnifier GL renderer (magnifier): no GL. It keeps the surface and the source
// texture it is given and counts the frames it is asked to draw while active.
package magnifier

import android.graphics.SurfaceTexture

class MagnifierHelper {
    var isActive = false
        private set
    var surface: SurfaceTexture? = null
        private set
    var texture = 0
        private set
    var frames = 0
        private set

    fun prepare() {
        isActive = true
    }

    fun bindTexture(surfaceTexture: SurfaceTexture) {
        surface = surfaceTexture
    }

    fun setTexture(textureId: Int, width: Int, height: Int) {
        texture = textureId
    }

    fun drawFrame() {
        if (isActive && surface != null) frames++
    }

    fun requestRender() = drawFrame()

    fun release() {
        isActive = false
        surface = null
    }
}
