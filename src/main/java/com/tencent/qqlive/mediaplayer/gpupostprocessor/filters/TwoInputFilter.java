package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A filter with a second input picture, the sampler "inputImageTexture2" on unit 3 with its own
 * coordinates "textureCoordinate2". The second picture is a texture given with setInputTexture or
 * a bitmap given with setBitmap; in a FilterGroup's plain chain a filter without one gets the
 * chain's source frame.
 */
public class TwoInputFilter extends VideoFilter {

    /**
     * All three coordinate attributes are declared, so ThreeInputFilter can share this shader. A
     * shader that doesn't use one gets location -1 for it, and that attribute is skipped.
     */
    protected static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "attribute vec4 inputTextureCoordinate3;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "varying vec2 textureCoordinate3;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "    textureCoordinate3 = inputTextureCoordinate3.xy;\n"
            + "}";

    /** Quad coordinates that show a picture stored top row first (a bitmap) upright. */
    static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * -1 means no second picture has been given.
     */
    int mFilterSourceTexture2 = -1;
    /** Set by a FilterGroup each frame: its source frame, used when no second picture was given. */
    int mChainSourceTexture = -1;
    /**
     * True only while mFilterSourceTexture2 was created here from a bitmap; only such a texture is
     * deleted in onDestroy.
     */
    private boolean mOwnsTexture2 = false;
    private int mAttribTextureCoordinate2;
    private int mUniformTexture2;
    private FloatBuffer mTexture2CoordinatesBuffer = toBuffer(TEXTURE_NO_ROTATION);

    public TwoInputFilter(IVEConfigChooser configChooser, String fragmentShader) {
        mVRconfigChooser = configChooser;
        initShader(VERTEX_SHADER, fragmentShader);
    }

    static FloatBuffer toBuffer(float[] values) {
        // Direct, native-order memory is required, because glVertexAttribPointer reads the
        // buffer's memory itself. Each float takes 4 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // The position is put back to 0 so that GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * ROTATION_180 turns the no-rotation quad (TEXTURE_NO_ROTATION) half round; flipHorizontal then
     * mirrors s and flipVertical mirrors t.
     */
    static float[] rotatedCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // This is TEXTURE_NO_ROTATION with every value replaced by 1 minus itself. Applying both
        // flips therefore gives TEXTURE_NO_ROTATION back.
        float[] c = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
        for (int i = 0; i < c.length; i += 2) {
            if (flipHorizontal) {
                c[i] = 1f - c[i];
            }
            if (flipVertical) {
                c[i + 1] = 1f - c[i + 1];
            }
        }
        return c;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mTexture2CoordinatesBuffer = toBuffer(rotatedCoordinates(rotation, flipHorizontal, flipVertical));
    }

    public void setInputTexture(int textureId) {
        mFilterSourceTexture2 = textureId;
        // The caller keeps ownership, so destroy will not delete this texture.
        mOwnsTexture2 = false;
    }

    /** Uploads the bitmap as the second picture on the next draw, sampled upright. */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The coordinates are reset at once, not on the draw, which undoes an earlier setRotation.
        mTexture2CoordinatesBuffer = toBuffer(TEXTURE_NO_ROTATION);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A texture made for an earlier bitmap is reused, so repeated calls replace the
                // picture in place instead of creating new textures.
                int[] texture = {mOwnsTexture2 ? mFilterSourceTexture2 : 0};
                if (!mOwnsTexture2) {
                    GLES20.glGenTextures(1, texture, 0);
                }
                // Unit 3 is the second input's unit.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // The upload happens on the next draw, so the bitmap must not be recycled before
                // then.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                mFilterSourceTexture2 = texture[0];
                mOwnsTexture2 = true;
            }
        });
    }

    @Override
    protected void onInitialized() {
        mAttribTextureCoordinate2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mUniformTexture2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onPreDrawArray() {
        // Queued so that it runs after a pending bitmap upload.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // With no picture of its own, the filter falls back to the chain's source frame.
                // If both are -1, bindInput binds texture 0.
                bindInput(mAttribTextureCoordinate2, mTexture2CoordinatesBuffer, mUniformTexture2,
                        mFilterSourceTexture2 != -1 ? mFilterSourceTexture2 : mChainSourceTexture, 3);
            }
        });
    }

    @Override
    protected void runAfterDraw() {
        // The location is -1 when the shader has no such attribute.
        if (mAttribTextureCoordinate2 >= 0) {
            GLES20.glDisableVertexAttribArray(mAttribTextureCoordinate2);
        }
    }

    static void bindInput(int attribute, FloatBuffer coordinates, int sampler, int textureId, int unit) {
        if (attribute >= 0) {
            coordinates.position(0);
            GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 0, coordinates);
            GLES20.glEnableVertexAttribArray(attribute);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        // -1 becomes 0, which leaves the unit with no texture; GLES 2 samples that as black.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId == -1 ? 0 : textureId);
        GLES20.glUniform1i(sampler, unit);
    }

    @Override
    protected void onDestroy() {
        if (mOwnsTexture2) {
            GLES20.glDeleteTextures(1, new int[] {mFilterSourceTexture2}, 0);
            mFilterSourceTexture2 = -1;
            mOwnsTexture2 = false;
        }
    }
}
