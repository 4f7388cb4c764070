// Stand-in for Flutter's io.flutter.embedding.engine.renderer.FlutterRenderer: the texture registry.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import io.flutter.view.TextureRegistry;

/** Hands out surface textures with ids counted from 0, as the engine numbers them. */
public class FlutterRenderer implements TextureRegistry {
    private long nextId;

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final long id = nextId++;
        final SurfaceTexture texture = new SurfaceTexture((int) id);
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() { return texture; }

            @Override
            public long id() { return id; }

            @Override
            public void release() { texture.release(); }
        };
    }
}
