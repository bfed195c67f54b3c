/*
 * Compiles a vertex and a fragment shader and links them into a program, using 0 as the failure
 * value at each step so a caller checks one number. A compile or link log goes to QLogUtil before
 * the failed shader or program is deleted. GL calls need a current GLES 2 context on the calling
 * thread.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Builds GLES 2 programs from shader sources.
 */
public class ShaderUtil {

    private static final String FILE_NAME = "ShaderUtil.java";
    private static final String TAG = "MediaPlayerMgr";

    /** The linked program, or 0 when a shader does not compile or the program does not link. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The link succeeded only if the status is GL_TRUE; any other value fails it, and the info
        // log holds the reason.
        if (status[0] != GLES20.GL_TRUE) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile status of 0 (GL_FALSE) means the source did not compile.
        if (status[0] == 0) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
