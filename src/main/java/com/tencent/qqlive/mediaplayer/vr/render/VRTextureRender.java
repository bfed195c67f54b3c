package com.tencent.qqlive.mediaplayer.vr.render;

/**
 * Holds the callback by which a sphere drawing an external texture hands that texture to its
 * owner, which attaches the decoder's SurfaceTexture to it.
 */
public class VRTextureRender {

    /**
     * Implemented by the texture's owner; textureId is a texture name in the sphere's GL context.
     */
    public interface TexturePrepared {
        /** Called on the GL thread with the new texture name once it exists. */
        public void onPrepared(int textureId);
    }
}
