/*
 * The constructor builds both shader programs and three linear, edge-clamped textures, so it runs
 * on the GL thread. Each draw uploads the planes into texture units 0 to 2; NV12 uses units 0 and
 * 1, with UV uploaded as luminance-alpha. render then rebuilds the quad only when a draw parameter
 * or the view size has changed, and draws with the program switchShader picked. Frames given as
 * byte[] are copied into direct buffers kept per plane, while ByteBuffer frames go to GL as they
 * are. Both shaders convert YUV to RGB with full-range BT.601 coefficients.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import android.media.MediaCodecInfo;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a YUV frame into the GL view with GLES 2: planar Y, U and V (I420, from byte arrays or
 * decoder buffers) or Y plus interleaved UV (NV12). The picture keeps its aspect (the video size
 * times the pixel ratio) inside the view, is turned by the frame's degree, zoomed by the scale and
 * moved by the offsets; xy_axis 1 stretches it over the whole view and 2 fills the view, cropping.
 * Created on the GL thread with a current context.
 */
public class TCGLDisplayV2 {

    private static final String VERTEX =
            "attribute vec4 position;\n"
            + "attribute vec2 textureCoordinate;\n"
            + "varying vec2 coordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    coordinate = textureCoordinate;\n"
            + "}\n";

    /**
     * mat3 is column-major, so R = Y + 1.402 V, G = Y - 0.34414 U - 0.71414 V and B = Y + 1.772 U.
     * Chroma is stored around 0.5, which the - 0.5 removes.
     */
    private static final String FRAGMENT_YUV =
            "precision mediump float;\n"
            + "uniform sampler2D SamplerY;\n"
            + "uniform sampler2D SamplerU;\n"
            + "uniform sampler2D SamplerV;\n"
            + "varying vec2 coordinate;\n"
            + "void main() {\n"
            + "    vec3 yuv = vec3(texture2D(SamplerY, coordinate).r,\n"
            + "                    texture2D(SamplerU, coordinate).r - 0.5,\n"
            + "                    texture2D(SamplerV, coordinate).r - 0.5);\n"
            + "    gl_FragColor = vec4(mat3(1.0, 1.0, 1.0, 0.0, -0.34414, 1.772, 1.402, -0.71414, 0.0) * yuv, 1.0);\n"
            + "}\n";

    /**
     * The UV plane is a luminance-alpha texture, so each texel's first byte (U) appears in r and
     * its second byte (V) in a.
     */
    private static final String FRAGMENT_NV12 =
            "precision mediump float;\n"
            + "uniform sampler2D SamplerY;\n"
            + "uniform sampler2D SamplerUV;\n"
            + "varying vec2 coordinate;\n"
            + "void main() {\n"
            + "    vec4 uv = texture2D(SamplerUV, coordinate);\n"
            + "    vec3 yuv = vec3(texture2D(SamplerY, coordinate).r, uv.r - 0.5, uv.a - 0.5);\n"
            + "    gl_FragColor = vec4(mat3(1.0, 1.0, 1.0, 0.0, -0.34414, 1.772, 1.402, -0.71414, 0.0) * yuv, 1.0);\n"
            + "}\n";

    private final int mProgramYUV;
    private final int mProgramNV12;
    /**
     * The program render draws with; it starts as the planar YUV program.
     */
    private int mProgram;
    /**
     * One texture per plane, on units 0, 1 and 2; NV12 uses the first two.
     */
    private final int[] mTextures = new int[3];
    /**
     * Direct copies of byte[] planes, kept between frames and reallocated only when a plane's
     * length changes.
     */
    private final ByteBuffer[] mPlaneBuffers = new ByteBuffer[3];

    private int mViewWidth = 0;
    private int mViewHeight = 0;
    private FloatBuffer mVertices = null;
    private FloatBuffer mTexCoords = null;
    /** The draw parameters the geometry was built for; a change rebuilds it. */
    private float[] mGeometryKey = null;

    public TCGLDisplayV2() {
        mProgramYUV = ShaderUtil.createProgram(VERTEX, FRAGMENT_YUV);
        mProgramNV12 = ShaderUtil.createProgram(VERTEX, FRAGMENT_NV12);
        mProgram = mProgramYUV;
        GLES20.glGenTextures(3, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Odd plane widths, such as a 361-byte chroma row, are not multiples of 4. An unpack
        // alignment of 1 stops GL from expecting padded rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    public void SetViewWidthAndHeight(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        // The key does not include the view size, yet the clip-space vertices depend on it, so
        // clearing the key is what forces a rebuild.
        mGeometryKey = null;
    }

    /** Semi-planar decoder output (COLOR_FormatYUV420SemiPlanar) uses the NV12 program. */
    public void switchShader(int colorFormat) {
        // Any other colour format falls back to the planar program.
        mProgram = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ? mProgramNV12 : mProgramYUV;
    }

    public void reset() {
        // Forgets the quad and the plane copies, so the next draw rebuilds both.
        mGeometryKey = null;
        mPlaneBuffers[0] = mPlaneBuffers[1] = mPlaneBuffers[2] = null;
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    public void draw(GL10 gl, byte[] y, byte[] u, byte[] v, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                     float degree, boolean isFull, int offsetX, int offsetY, float scaleX, float scaleY, int xyAxis,
                     int ratioW, int ratioH) {
        // Copies each array into its plane's direct buffer, then draws as for decoder buffers.
        draw(gl, wrap(0, y), wrap(1, u), wrap(2, v), srcWidth, srcHeight, dstWidth, dstHeight, degree, isFull,
                offsetX, offsetY, scaleX, scaleY, xyAxis, ratioW, ratioH);
    }

    public void draw(GL10 gl, ByteBuffer y, ByteBuffer u, ByteBuffer v, int srcWidth, int srcHeight, int dstWidth,
                     int dstHeight, float degree, boolean isFull, int offsetX, int offsetY, float scaleX, float scaleY,
                     int xyAxis, int ratioW, int ratioH) {
        // 4:2:0 chroma is half size rounded up, so a 1281x721 frame gives 641x361 chroma planes.
        int chromaWidth = (srcWidth + 1) / 2;
        int chromaHeight = (srcHeight + 1) / 2;
        upload(0, y, GLES20.GL_LUMINANCE, srcWidth, srcHeight);
        upload(1, u, GLES20.GL_LUMINANCE, chromaWidth, chromaHeight);
        upload(2, v, GLES20.GL_LUMINANCE, chromaWidth, chromaHeight);
        render(gl, new String[]{"SamplerY", "SamplerU", "SamplerV"}, srcWidth, srcHeight, dstWidth, dstHeight, degree,
                isFull, offsetX, offsetY, scaleX, scaleY, xyAxis, ratioW, ratioH);
    }

    public void draw_uv(GL10 gl, ByteBuffer y, ByteBuffer uv, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                        float degree, boolean isFull, int offsetX, int offsetY, float scaleX, float scaleY, int xyAxis,
                        int ratioW, int ratioH) {
        upload(0, y, GLES20.GL_LUMINANCE, srcWidth, srcHeight);
        // Each luminance-alpha texel holds a U and a V byte, so a 1280-wide frame gives 640
        // texels, which is 1280 bytes per row.
        upload(1, uv, GLES20.GL_LUMINANCE_ALPHA, srcWidth / 2, (srcHeight + 1) / 2);
        render(gl, new String[]{"SamplerY", "SamplerUV"}, srcWidth, srcHeight, dstWidth, dstHeight, degree, isFull,
                offsetX, offsetY, scaleX, scaleY, xyAxis, ratioW, ratioH);
    }

    private ByteBuffer wrap(int plane, byte[] data) {
        if (mPlaneBuffers[plane] == null || mPlaneBuffers[plane].capacity() != data.length) {
            mPlaneBuffers[plane] = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
        }
        mPlaneBuffers[plane].clear();
        mPlaneBuffers[plane].put(data).position(0);
        return mPlaneBuffers[plane];
    }

    private void upload(int plane, Buffer data, int format, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + plane);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[plane]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
    }

    private void render(GL10 gl, String[] samplers, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                        float degree, boolean isFull, int offsetX, int offsetY, float scaleX, float scaleY, int xyAxis,
                        int ratioW, int ratioH) {
        // Arrays.equals on the parameter list lets unchanged frames reuse the quad instead of
        // allocating new buffers every draw.
        float[] key = {srcWidth, srcHeight, dstWidth, dstHeight, degree, isFull ? 1 : 0, offsetX, offsetY, scaleX,
                scaleY, xyAxis, ratioW, ratioH};
        if (mGeometryKey == null || !java.util.Arrays.equals(mGeometryKey, key)) {
            buildGeometry(srcWidth, srcHeight, dstWidth, dstHeight, degree, isFull, offsetX, offsetY, scaleX, scaleY,
                    xyAxis, ratioW, ratioH);
            mGeometryKey = key;
        }
        // The viewport comes from SetViewWidthAndHeight, not from the surface itself.
        gl.glViewport(0, 0, mViewWidth, mViewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        // Sampler i reads texture unit i, matching the plane order used by upload.
        for (int i = 0; i < samplers.length; i++) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, samplers[i]), i);
        }
        int position = GLES20.glGetAttribLocation(mProgram, "position");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "textureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        // Four vertices as a triangle strip, in the bottom-left, bottom-right, top-left, top-right
        // order that buildGeometry writes.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * The quad, in pixels around the view's centre, then in clip space: the picture's size on
     * screen (turned sides swapped for 90 and 270), fitted or stretched into the view, zoomed and
     * moved, and its corners turned clockwise by the degree. The texture window cuts off the
     * padding between the decoded size and the visible size.
     */
    private void buildGeometry(int srcWidth, int srcHeight, int dstWidth, int dstHeight, float degree, boolean isFull,
                               int offsetX, int offsetY, float scaleX, float scaleY, int xyAxis, int ratioW, int ratioH) {
        float viewW = Math.max(mViewWidth, 1);
        float viewH = Math.max(mViewHeight, 1);
        // A zero or negative ratio means square pixels. For example, 720x480 with ratio 4:3
        // becomes a 960x480 picture.
        float pictureW = Math.max(dstWidth, 1) * (ratioW > 0 && ratioH > 0 ? (float) ratioW / ratioH : 1f);
        float pictureH = Math.max(dstHeight, 1);
        // The cast makes 90.5 count as 90, and -90 % 180 is -90, so negative right angles also
        // swap the sides.
        boolean turned = ((int) degree) % 180 != 0;
        float screenW = turned ? pictureH : pictureW;
        float screenH = turned ? pictureW : pictureH;

        float halfW;
        float halfH;
        // Both cases ignore the aspect and span the whole view.
        if (isFull || xyAxis == 1) {
            halfW = viewW / 2;
            halfH = viewH / 2;
        } else {
            // For a 960x480 picture in a 1080x1920 view, the ratios are 1.125 and 4. The default
            // min gives 1080x540 with bars, while xy_axis 2 takes 4, giving 3840x1920 cropped at
            // the sides.
            float fit = xyAxis == 2 ? Math.max(viewW / screenW, viewH / screenH) : Math.min(viewW / screenW, viewH / screenH);
            halfW = screenW * fit / 2;
            halfH = screenH * fit / 2;
        }
        // Scales below 1 count as 1, so the picture can be zoomed in but never drawn smaller than
        // its fitted size.
        halfW *= Math.max(scaleX, 1f);
        halfH *= Math.max(scaleY, 1f);
        // the picture's own half sides, before turning
        float a = turned ? halfH : halfW;
        float b = turned ? halfW : halfH;

        double radians = Math.toRadians(degree);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float[] corners = {-a, -b, a, -b, -a, b, a, b};
        float[] vertices = new float[8];
        for (int i = 0; i < 8; i += 2) {
            // The offsets are added after turning and are in view pixels. offsetY is subtracted,
            // so a positive value moves the picture down, as screen coordinates do.
            float x = corners[i] * cos + corners[i + 1] * sin + offsetX;
            float y = -corners[i] * sin + corners[i + 1] * cos - offsetY;
            // Dividing by half the view maps pixels to clip space; a 540-pixel half width in a
            // 1080-pixel view reaches exactly ±1.
            vertices[i] = x / (viewW / 2);
            vertices[i + 1] = y / (viewH / 2);
        }
        // For example, a 1920x1088 decode shown as 1920x1080 gives t1 = 1080/1088 ≈ 0.993. Ratios
        // above 1 are capped at 1.
        float s1 = srcWidth > 0 ? Math.min((float) dstWidth / srcWidth, 1f) : 1f;
        float t1 = srcHeight > 0 ? Math.min((float) dstHeight / srcHeight, 1f) : 1f;
        // The bottom vertices take t1 and the top ones 0, because row 0 of each uploaded plane is
        // the top of the picture.
        float[] texCoords = {0f, t1, s1, t1, 0f, 0f, s1, 0f};
        mVertices = floats(vertices);
        mTexCoords = floats(texCoords);
    }

    private static FloatBuffer floats(float[] values) {
        // Four bytes per float, in native order, as GL reads the vertex data straight from the
        // buffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
