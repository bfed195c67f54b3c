/*
 * Uploads the three byte planes of a decoded frame into single-channel textures and draws them as
 * one RGB picture. drawSelf creates the texture names on first use and uploads the planes when the
 * frame is new or its size changed. It then calls the base render with no input texture, and
 * onPreDrawArray binds the planes to units 0 to 2. reset and onDestroy drop the names, so the next
 * drawSelf starts over.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws YUV 4:2:0 planar frames (Y, then U and V at half width and height) as RGB, converting
 * video-range BT.601 in the shader. The planes are three luminance textures on units 0 to 2. The
 * quad fills the viewport times the scale, centred.
 */
public class Software420PRenderFilter extends VideoFilter {
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "Software420PRenderFilter.java";

    /**
     * Y is stretched from video range: a byte of 16 gives about 0, and 235 gives 1.164 * (0.922 -
     * 0.0625), about 1.0. U and V are centred on 0.5, so a grey pixel (U = V = 128) gets equal
     * red, green and blue.
     */
    public static final String YUV_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    float y = 1.164 * (texture2D(yTexture, textureCoordinate).r - 0.0625);\n"
            + "    float u = texture2D(uTexture, textureCoordinate).r - 0.5;\n"
            + "    float v = texture2D(vTexture, textureCoordinate).r - 0.5;\n"
            + "    gl_FragColor = vec4(clamp(vec3(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u), 0.0, 1.0), 1.0);\n"
            + "}";

    private final FloatBuffer mCubeBuffer;
    /**
     * Pairs the first uploaded row (t = 0) with the top corners, so the frame shows upright.
     */
    private final FloatBuffer mTextureBuffer = TwoInputFilter.toBuffer(TwoInputFilter.TEXTURE_NO_ROTATION);
    private int[] mTextures = null;
    private int mTextureWidth;
    private int mTextureHeight;
    private final int[] mSamplerLocations = new int[3];

    public Software420PRenderFilter(IVEConfigChooser configChooser) {
        this(1.0f, configChooser);
    }

    public Software420PRenderFilter(float scale, IVEConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "scale:" + scale + ", view type:" + configChooser);
        mVRconfigChooser = configChooser;
        // Triangle-strip corners in the order bottom-left, bottom-right, top-left, top-right. A
        // scale of 0.5 covers the middle half of each axis, and values above 1 crop the edges.
        mCubeBuffer = TwoInputFilter.toBuffer(new float[] {-scale, -scale, scale, -scale, -scale, scale, scale, scale});
        initShader(NO_FILTER_VERTEX_SHADER, YUV_FRAGMENT_SHADER);
    }

    /**
     * Draws one frame into the bound framebuffer; the planes are uploaded only when isNew (a frame
     * not drawn before) or when the size changed. Call on the GL thread.
     */
    public void drawSelf(byte[] y, byte[] u, byte[] v, int width, int height, boolean isNew) {
        // True on the first draw and after reset, which forces a full allocation rather than a
        // sub-image update into textures of another size.
        boolean resized = mTextures == null || width != mTextureWidth || height != mTextureHeight;
        if (mTextures == null) {
            mTextures = new int[3];
            GLES20.glGenTextures(3, mTextures, 0);
        }
        if (isNew || resized) {
            // Byte rows need not be 4-byte aligned: an 854-pixel-wide frame has chroma rows of 427
            // bytes, which the default alignment of 4 would misread.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            upload(0, y, width, height, resized);
            upload(1, u, width / 2, height / 2, resized);
            upload(2, v, width / 2, height / 2, resized);
            mTextureWidth = width;
            mTextureHeight = height;
        }
        // Passing -1 keeps render from binding anything to unit 0, since the planes are bound in
        // onPreDrawArray instead.
        render(-1, mScreenWidth, mScreenHeight, mCubeBuffer, mTextureBuffer);
    }

    private void upload(int plane, byte[] data, int width, int height, boolean resized) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[plane]);
        if (resized) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // data must hold at least width * height bytes for this plane, or ByteBuffer.wrap
            // throws IndexOutOfBoundsException.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, 0, width * height));
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, 0, width * height));
        }
    }

    @Override
    protected void onInitialized() {
        mSamplerLocations[0] = GLES20.glGetUniformLocation(getProgram(), "yTexture");
        mSamplerLocations[1] = GLES20.glGetUniformLocation(getProgram(), "uTexture");
        mSamplerLocations[2] = GLES20.glGetUniformLocation(getProgram(), "vTexture");
    }

    @Override
    protected void onPreDrawArray() {
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glUniform1i(mSamplerLocations[i], i);
        }
        // Restores unit 0 as active, so the base render's closing unbind acts on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void reset() {
        super.reset();
        // Drops the names without a GL call, as the base reset forgets the program; the next
        // drawSelf generates new ones and uploads in full.
        mTextures = null;
    }

    @Override
    protected void onDestroy() {
        if (mTextures != null) {
            GLES20.glDeleteTextures(3, mTextures, 0);
            mTextures = null;
        }
    }
}
