package com.tencent.qqlive.mediaplayer.vr.config;

/**
 * Source of the live VR settings; the spheres and the renderer read it on every frame rather than
 * caching values.
 */
public interface IVRConfigChooser {
    public VRConfig getVRConfig();
}
