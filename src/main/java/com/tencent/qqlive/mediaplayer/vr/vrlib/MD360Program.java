package com.tencent.qqlive.mediaplayer.vr.vrlib;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vr.tools.VRShaderUtil;

/**
 * The program a textured sphere draws with: type 0 samples the decoder's external (OES) texture
 * through the SurfaceTexture transform, any other type a plain 2D texture such as a picture. The
 * sphere's t coordinate runs from 0 at the top pole; the external texture's transform expects 0 at
 * the bottom, so the video shader turns it over first.
 */
public class MD360Program {

    private static final String FILE_NAME = "MD360Program.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * Flips t before applying the SurfaceTexture transform: t = 0.25 on the sphere becomes 0.75 in
     * the transform's space.
     */
    private static final String VERTEX_VIDEO =
            "uniform mat4 u_MVPMatrix;\n" +
            "uniform mat4 u_STMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_TexCoordinate;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "void main() {\n" +
            "    v_TexCoordinate = (u_STMatrix * vec4(a_TexCoordinate.x, 1.0 - a_TexCoordinate.y, 0.0, 1.0)).xy;\n" +
            "    gl_Position = u_MVPMatrix * a_Position;\n" +
            "}\n";

    private static final String VERTEX_PICTURE =
            "uniform mat4 u_MVPMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_TexCoordinate;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "void main() {\n" +
            "    v_TexCoordinate = a_TexCoordinate;\n" +
            "    gl_Position = u_MVPMatrix * a_Position;\n" +
            "}\n";

    /**
     * Sampling an external texture needs the extension line first and a samplerExternalOES
     * uniform.
     */
    private static final String FRAGMENT_VIDEO =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES u_Texture;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n" +
            "}\n";

    private static final String FRAGMENT_PICTURE =
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n" +
            "}\n";

    private final int mType;
    private int mProgramHandle;
    private int mPositionHandle;
    private int mTextureCoordinateHandle;
    /** Read by MD360Director.shot; -1 (ignored by GL) for the picture program's transform. */
    int mMVPMatrixHandle = -1;
    int mSTMatrixHandle = -1;

    public MD360Program(int type) {
        mType = type;
    }

    /**
     * Compiles and links the program and looks up its handles; needs a current GL context.
     */
    public void build(Context context) {
        // Type 0 gets the video shaders; every other value gets the picture shaders.
        mProgramHandle = mType == 0 ? VRShaderUtil.createProgram(VERTEX_VIDEO, FRAGMENT_VIDEO)
                : VRShaderUtil.createProgram(VERTEX_PICTURE, FRAGMENT_PICTURE);
        // A failure is only logged. The lookups below still run and give -1 handles.
        if (mProgramHandle == 0) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "build, program failed, type " + mType);
        }
        // build must run again on each new GL context, because the program and its locations
        // belong to that context.
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mSTMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_STMatrix");
    }

    /**
     * Call this before shot and before binding the attributes, so that the uniforms go to this
     * program.
     */
    public void use() {
        GLES20.glUseProgram(mProgramHandle);
    }

    public int getPositionHandle() {
        return mPositionHandle;
    }

    public int getTextureCoordinateHandle() {
        return mTextureCoordinateHandle;
    }
}
