package com.tencent.qqlive.mediaplayer.vr.tools;

import com.tencent.qqlive.mediaplayer.opengl.ShaderUtil;

/**
 * Builds the VR spheres' GLES 2 programs.
 */
public class VRShaderUtil {

    /** The linked program, or 0 when a shader does not compile or the program does not link. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // Errors are left to ShaderUtil; this method adds no checks of its own.
        return ShaderUtil.createProgram(vertexSource, fragmentSource);
    }
}
