package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.opengl.ShaderUtil;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One GLES 2 pass: draws the input texture over a quad through the filter's shaders. The shaders
 * are compiled lazily on the first render on the GL thread (and again after reset), so a filter
 * can be built on any thread. Vertex shaders take the attributes "position" and
 * "inputTextureCoordinate"; the input texture is the sampler "inputImageTexture" on unit 0.
 * Uniform writes (setFloat...) are queued and run on the next draw, with the program in use.
 */
public class VideoFilter {
    private static final String FILE_NAME = "VideoFilter.java";
    private static final String TAG = "MediaPlayerMgr";

    protected static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /**
     * Stays false until the program links. While it is false, every render tries init again.
     */
    protected boolean initied = false;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected IVEConfigChooser mVRconfigChooser = null;

    private String mVertexShader;
    private String mFragmentShader;
    private int mProgram = 0;
    private int mAttribPosition;
    private int mAttribTextureCoordinate;
    private int mUniformTexture;
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();

    protected void initShader(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        // GLSL ES fragment shaders have no default float precision.
        mFragmentShader = fragmentShader.contains("precision ") ? fragmentShader
                : "precision mediump float;\n" + fragmentShader;
        // Forces the program to be built from these shaders on the next render.
        initied = false;
    }

    private void init() {
        mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
        // On failure initied stays false: render draws nothing, queued tasks stay queued, and the
        // build is tried again on the next frame.
        if (mProgram == 0) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, getClass().getSimpleName() + " program failed");
            return;
        }
        mAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mUniformTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        initied = true;
        // Runs after initied is set and mProgram holds the linked program, so subclasses can call
        // getProgram.
        onInitialized();
    }

    public int getProgram() {
        return mProgram;
    }

    /** Called once the program is linked: look up the filter's own uniforms here. */
    protected void onInitialized() {
    }

    /** Called with the program in use before each draw: set the filter's uniforms here. */
    protected void onPreDrawArray() {
    }

    /** Called right after each draw, while the target framebuffer is still bound. */
    protected void runAfterDraw() {
    }

    protected void onDestroy() {
    }

    public void setWidthAndHeight(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /** Forgets the program (for a new GL context); it is built again on the next render. */
    public void reset() {
        // The program is not deleted here, since after a context loss its name no longer refers to
        // anything.
        initied = false;
    }

    /** Deletes the program; call on the GL thread. */
    public void destroy() {
        // Only a linked program is deleted. onDestroy runs even if the filter was never
        // initialised, so subclasses still free their textures.
        if (initied && mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
        }
        mProgram = 0;
        initied = false;
        onDestroy();
    }

    /**
     * Draws textureId (a GL_TEXTURE_2D, or -1 for none) with cubeBuffer's x,y vertices and
     * textureBuffer's s,t coordinates, four of each as a triangle strip, into the bound framebuffer.
     */
    public void render(int textureId, int width, int height, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initied) {
            init();
            if (!initied) {
                return;
            }
        }
        GLES20.glUseProgram(mProgram);
        // onPreDrawArray only queues its uniform writes, and the next line runs them in this same
        // draw. They must follow glUseProgram, because glUniform acts on the program in use.
        onPreDrawArray();
        runPendingOnDrawTasks();
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mAttribTextureCoordinate);
        // With -1, unit 0 keeps whatever the filter bound itself.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mUniformTexture, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Runs before the attributes are disabled and while the target framebuffer is still bound.
        runAfterDraw();
        GLES20.glDisableVertexAttribArray(mAttribPosition);
        GLES20.glDisableVertexAttribArray(mAttribTextureCoordinate);
        // Only the active unit is unbound; textures on other units stay bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void runOnDraw(Runnable task) {
        // Other threads may queue tasks while the GL thread drains the queue.
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(task);
        }
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            // Each task is taken under the lock but run outside it. Other threads can keep
            // queueing meanwhile, and a task queued during the drain runs in the same pass.
            synchronized (mRunOnDraw) {
                task = mRunOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /**
     * A location of -1 makes glUniform1f do nothing, so a missing uniform is simply skipped.
     */
    protected void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    /**
     * The array itself is captured, not copied, so changes made to it before the draw are what get
     * uploaded.
     */
    protected void setFloatVec2(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, value, 0);
            }
        });
    }
}
