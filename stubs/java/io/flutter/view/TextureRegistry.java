// Stand-in for Flutter's io.flutter.view.TextureRegistry.
package io.flutter.view;

import android.graphics.SurfaceTexture;

/**
 * Flutter's TextureRegistry also declares registerSurfaceTexture, but this stub offers only
 * createSurfaceTexture.
 */
public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
