/*
 * Renders a sphere for VR video playback, textured with planar YUV 4:2:0 frames, by uploading each
 * plane into its own luminance texture and converting to RGB in the fragment shader. Construction
 * builds a 6-degree triangle mesh with matching texture coordinates and compiles the shader
 * program. setWidthAndHeight must then supply a nonzero screen size before drawSelf draws
 * anything. drawSelf picks one full viewport or two side-by-side halves from the config chooser's
 * vision type and calls drawViewport for each, which loads the MatrixTools transform, replaces the
 * plane textures when asked, binds them to units 0 to 2 and issues one non-indexed triangle draw.
 * Texture names, upload buffers and vertex buffers are instance state reused across frames, and
 * every GL call here needs a current GL context.
 */
package com.tencent.qqlive.mediaplayer.vr.objects;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vr.config.IVRConfigChooser;
import com.tencent.qqlive.mediaplayer.vr.tools.MatrixTools;
import com.tencent.qqlive.mediaplayer.vr.tools.VRShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

// Sphere mesh textured with planar YUV420P frames for VR playback

public class VRSphere420P {
    /**
     * Segment counts and radius are written only by initSphere; the mesh that initVertexData
     * builds does not read them.
     */
    private int mSegmentsW, mSegmentsH;
    private float mRadius;
    private final static String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "VRSphere420P.java";

    private final float PI = 3.1415927f;
    /**
     * Direct, native-order float buffers passed to glVertexAttribPointer as client-side arrays (3
     * floats per position, 2 per texture coordinate); whichever init method ran last owns them.
     */
    FloatBuffer mVertexBuffer;
    FloatBuffer mTexCoorBuffer;

    /**
     * Vertex count given to glDrawArrays; the default 6-degree mesh yields 30 * 60 * 6 = 10800.
     */
    int vCount = 0;

    private int _Program;
    private int _rotateUniform;
    private int _positionSlot;
    private int _texCoordSlot;
    private int _textureUniformY;
    private int _textureUniformU;
    private int _textureUniformV;
    private int _screenWidth;
    private int _screenHeight;
    /**
     * Half the screen width, so each eye gets one side in binocular mode; integer division drops
     * an odd column (1081 gives 540).
     */
    private int _binoViewPortW;

    private IVRConfigChooser mVRconfigChooser = null;

    /**
     * One-based plane ids; textureYUV subtracts one to index the per-plane arrays (Y=0, U=1, V=2).
     */
    private static final int Y_DATA = 1;
    private static final int U_DATA = 2;
    private static final int V_DATA = 3;

    private int srcWidth = 0;
    private int srcHeight = 0;

    /**
     * -1 marks "no texture created yet", so drawViewport skips glDeleteTextures on the first
     * upload.
     */
    private int _YPlanarTexture = -1;
    private int _UPlanarTexture = -1;
    private int _VPlanarTexture = -1;

    /**
     * Per-plane scratch: a reusable IntBuffer for glGenTextures, a direct byte buffer for the
     * upload, and that buffer's length, used to decide whether to reallocate.
     */
    private IntBuffer[] textureBuffer = new IntBuffer[3];
    private ByteBuffer[] m_YUVBuffer = new ByteBuffer[3];
    private int[] m_YUVBufferLen = new int[3];

    private static final String vertex =
        "attribute vec3 position;\n" +
        "attribute mediump vec2 textureCoordinate;\n" +
        "varying mediump vec2 coordinate;\n" +
        "uniform mat4 transformMatrix;\n" +
        "void main()\n" +
        "{\n" +
        "   gl_Position = transformMatrix * vec4(position, 1); \n" +
        "   coordinate = textureCoordinate; \n" +
        "}\n";

    /**
     * Each plane is sampled from .r of a luminance texture, U and V are re-centred by -0.5, and
     * the column-major mat3 applies the full-range BT.601 (JFIF) equations: R = Y + 1.402V, G = Y
     * - 0.34414U - 0.71414V, B = Y + 1.772U; for example Y=0.5, U=V=0.5 gives grey 0.5.
     */
    private static final String fragment =
        "precision highp float;\n" +
        "uniform sampler2D SamplerY;\n" +
        "uniform sampler2D SamplerU;\n" +
        "uniform sampler2D SamplerV;\n" +
        "varying highp vec2 coordinate;\n" +
        "void main()\n" +
        "{\n" +
        "    highp vec3 yuv;\n" +
        "    highp vec3 rgb;\n" +
        "    yuv.x = texture2D(SamplerY, coordinate).r;    \n" +
        "    yuv.y = texture2D(SamplerU, coordinate).r-0.5;    \n" +
        "    yuv.z = texture2D(SamplerV, coordinate).r-0.5 ;    \n" +
        "    rgb = mat3(      1,       1,      1,\n" +
        "               \t\t0, \t\t-.34414, 1.772,\n" +
        "               \t\t1.402, \t-.71414, 0) * yuv;    \n" +
        "    gl_FragColor = vec4(rgb, 1);\n" +
        "}\n";

    public VRSphere420P(float mRadius) {
        initVertexData(mRadius);
        initShader();
    }

    /**
     * Same as the one-argument form but also stores the chooser that drawSelf reads the vision
     * type from.
     */
    public VRSphere420P(float mRadius, IVRConfigChooser vrConfig) {
        initVertexData(mRadius);
        initShader();
        mVRconfigChooser = vrConfig;
    }

    /**
     * Must be called with positive sizes before drawSelf, which returns early while either
     * dimension is still zero.
     */
    public void setWidthAndHeight(int width, int height) {
        _screenWidth = width;
        _screenHeight = height;
        _binoViewPortW = _screenWidth / 2;
    }

    /**
     * Draws the sphere into whatever viewport the caller set; the program must already be in use
     * (drawSelf calls glUseProgram) because uniforms are set here.
     */
    public void drawViewport(byte[] ydatas, byte[] udatas, byte[] vdatas,
                    int frameWidth, int frameHeight, boolean needUpdateTexture) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "drawSelf, " + frameWidth + "x" + frameHeight + ", need update: " + needUpdateTexture);
        long start = System.currentTimeMillis();
        // With the scissor test on in binocular mode, this clear touches only the current eye's
        // half, so the second eye does not erase the first; the clear colour set next applies to
        // the following clear.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        srcWidth = frameWidth;
        srcHeight = frameHeight;
        // The shared transform from MatrixTools is uploaded every call, so camera movement shows
        // even when the texture is not refreshed.
        GLES20.glUniformMatrix4fv(_rotateUniform, 1, false, MatrixTools.getFinalMatrix(), 0);
        // Old textures are deleted before new names are generated, so GL objects do not pile up
        // frame after frame; in binocular mode a true flag makes both eyes re-upload.
        if (needUpdateTexture) {
            if (_YPlanarTexture != -1) {
                int[] texts = new int[]{_YPlanarTexture};
                GLES20.glDeleteTextures(1, texts, 0);
            }
            if (_UPlanarTexture != -1) {
                int[] texts = new int[]{_UPlanarTexture};
                GLES20.glDeleteTextures(1, texts, 0);
            }
            if (_VPlanarTexture != -1) {
                int[] texts = new int[]{_VPlanarTexture};
                GLES20.glDeleteTextures(1, texts, 0);
            }
            try {
                _YPlanarTexture = textureYUV(Y_DATA, ydatas, srcWidth, srcHeight);
                // Chroma planes are half size; width rounds down and height rounds up, so 1280x720
                // gives 640x360 and 1280x721 gives 640x361.
                _UPlanarTexture = textureYUV(U_DATA, udatas, srcWidth / 2, (srcHeight + 1) / 2);
                _VPlanarTexture = textureYUV(V_DATA, vdatas, srcWidth / 2, (srcHeight + 1) / 2);
            }catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, "MediaPlayerMgr", "drawViewport textureYUV failed: " + e.toString());
                return ;
            }
        }

        // Stride 12 is three floats per position and stride 8 (below) two floats per texture
        // coordinate, matching the buffer layouts.
        GLES20.glVertexAttribPointer(_positionSlot, 3, GLES20.GL_FLOAT, false, 12, mVertexBuffer);
        // Each plane is bound to its own texture unit, and the sampler uniform is set to that unit
        // index so the shader reads Y, U and V separately.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _YPlanarTexture);
        GLES20.glUniform1i(_textureUniformY, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _UPlanarTexture);
        GLES20.glUniform1i(_textureUniformU, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _VPlanarTexture);
        GLES20.glUniform1i(_textureUniformV, 2);

        GLES20.glVertexAttribPointer(_texCoordSlot, 2, GLES20.GL_FLOAT, false, 8, mTexCoorBuffer);
        GLES20.glEnableVertexAttribArray(_positionSlot);
        GLES20.glEnableVertexAttribArray(_texCoordSlot);
        // Non-indexed draw: every 3 consecutive vertices form one triangle, so vCount must be a
        // multiple of 3 and match the texture coordinate count.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
        long takes = System.currentTimeMillis() - start;
    }

    /**
     * Entry point per frame; quietly skips drawing on null planes, zero frame size or an unset
     * screen size.
     */
    public void drawSelf(byte[] ydatas, byte[] udatas, byte[] vdatas,
                         int frameWidth, int frameHeight, boolean needUpdateTexture) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "drawSelf, " + frameWidth + "x" + frameHeight + ", need update: " + needUpdateTexture);
        if (null == ydatas || null == udatas || null == vdatas || 0 == frameWidth || 0 == frameHeight) {
            return;
        }

        if (_screenWidth <= 0 || _screenHeight <= 0) {
            return;
        }

        // The program is made current before the switch because drawViewport sets its uniforms.
        GLES20.glUseProgram(_Program);
        // Vision type 2 means side-by-side stereo; 1 and any other value draw once across the full
        // screen.
        switch (mVRconfigChooser.getVRConfig().getVrVisonType()) {
            case 1:
                GLES20.glViewport(0, 0, _screenWidth, _screenHeight);
                drawViewport(ydatas, udatas, vdatas, frameWidth, frameHeight, needUpdateTexture);
                break;
            case 2:
                // Side-by-side: left eye, then right eye
                GLES20.glViewport(0, 0, _binoViewPortW, _screenHeight);
                // Scissoring limits glClear and drawing to the left half; the viewport alone would
                // not stop glClear covering the whole screen.
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                GLES20.glScissor(0, 0, _binoViewPortW, _screenHeight);
                drawViewport(ydatas, udatas, vdatas, frameWidth, frameHeight, needUpdateTexture);

                GLES20.glViewport(_binoViewPortW, 0, _binoViewPortW, _screenHeight);
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                GLES20.glScissor(_binoViewPortW, 0, _binoViewPortW, _screenHeight);
                drawViewport(ydatas, udatas, vdatas, frameWidth, frameHeight, needUpdateTexture);
                // Disabled afterwards so later rendering is not clipped to the right half.
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                break;
            default:
                GLES20.glViewport(0, 0, _screenWidth, _screenHeight);
                drawViewport(ydatas, udatas, vdatas, frameWidth, frameHeight, needUpdateTexture);
                break;
        }
    }

    /**
     * Builds a rotation about the z axis from degrees (90 gives cos about 0, sin about 1) and
     * writes it to transformMatrix, replacing whatever matrix was there.
     */
    private void applyRotation(float angles) {
        float newAngle = 3.14159f * angles/180.0f;
        float anglecos = (float) Math.cos(newAngle);
        float anglesin = (float) Math.sin(newAngle);
        // Laid out column-major as OpenGL expects, with transpose false, so the first four values
        // are the first column.
        float[] RotationMatrix = new float[] { anglecos, anglesin,  0.0f, 0.0f,
                -anglesin, anglecos, 0.0f, 0.0f,
                0.0f,     0.0f,     1.0f,0.0f,
                0.0f,     0.0f,     0.0f,1.0f};
        ByteBuffer vbb = ByteBuffer.allocateDirect(RotationMatrix.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer RotationBuffer = vbb.asFloatBuffer();
        RotationBuffer.put(RotationMatrix);
        RotationBuffer.position(0);
        GLES20.glUniformMatrix4fv(_rotateUniform, 1, false, RotationBuffer);
    }

    /**
     * Creates one texture for a plane and uploads imageData to it as width x height single-byte
     * luminance; imageData must hold at least width * height bytes (921600 for a 1280x720 Y plane,
     * 230400 for each 640x360 chroma plane).
     */
    private int textureYUV(int factor, byte[] imageData, int width, int height) throws Exception{
        long start = System.currentTimeMillis();
        int count = factor - 1;
        // The three IntBuffers are allocated together the first time and reused for every later
        // call.
        if (textureBuffer[0] == null) {
            textureBuffer[0] = IntBuffer.allocate(1);
            textureBuffer[1] = IntBuffer.allocate(1);
            textureBuffer[2] = IntBuffer.allocate(1);
        }
        // clear() resets the position so glGenTextures writes at index 0 and get() reads that same
        // name back.
        textureBuffer[count].clear();
        GLES20.glGenTextures(1, textureBuffer[count]);
        int textureName = textureBuffer[count].get();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
        // Linear filtering without mipmaps plus clamp-to-edge wrapping is what OpenGL ES 2.0
        // requires for non-power-of-two sizes such as 640x360.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The direct buffer is reallocated only when the plane size changes; otherwise the
        // previous frame's buffer, already rewound to 0, is overwritten.
        if (m_YUVBuffer[count] == null || m_YUVBufferLen[count] != imageData.length) {
            try {
                m_YUVBuffer[count] = ByteBuffer.allocateDirect(imageData.length);
                m_YUVBuffer[count].order(ByteOrder.nativeOrder());
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 50, "MediaPlayerMgr", "TCGLDisplayV2", "allocate error: " + e.toString());
                throw e;
            }
        }
        m_YUVBufferLen[count] = imageData.length;
        // put advances the position to the end, so it is reset to 0 so that glTexImage2D reads
        // from the start.
        m_YUVBuffer[count].put(imageData);
        m_YUVBuffer[count].position(0);

        long start2 = System.currentTimeMillis();
        // GL reads width * height bytes from the buffer, with tightly packed rows (unpack
        // alignment 1).
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                m_YUVBuffer[count]);
        long takes = System.currentTimeMillis() - start;
        long takes2 = System.currentTimeMillis() - start2;
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, String.format("%d x %d, textureYUV takes %d ms, glTexImage2D takes %d ms", width, height, takes, takes2));
        return textureName;
    }

    /**
     * Reads one pending GL error flag and turns it into text with msg appended; the result is only
     * logged.
     */
    private String checkError(String msg) {
        int errorCode = GLES20.GL_NO_ERROR;
        String msgErr = "";
        errorCode = GLES20.glGetError();
        if (errorCode == GLES20.GL_NO_ERROR) {
            msgErr = "Render No ERROR";
        } else if (errorCode == GLES20.GL_INVALID_ENUM) {
            msgErr = "Render ERROR INVALID_ENUM";
        } else if (errorCode == GLES20.GL_INVALID_VALUE) {
            msgErr = "Render ERROR INVALID_VALUE";
        } else if (errorCode == GLES20.GL_INVALID_OPERATION) {
            msgErr = "Render ERROR INVALID_OPERATION";
        } else if (errorCode == GLES20.GL_OUT_OF_MEMORY) {
            msgErr = "Render ERROR OUT_OF_MEMORY";
        } else {
            msgErr = "Unknown ERROR";
        }
        msgErr += msg;
        return msgErr;
    }

    /**
     * Builds a latitude-longitude grid of (W+1) x (H+1) vertices, repeating the seam column so the
     * texture can wrap from 1 to 0.
     */
    protected void initSphere(int nSlices, int nParallels, float mRadius) {
        mSegmentsW = nSlices;
        mSegmentsH = nParallels;
        this.mRadius = mRadius;

        int i;
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        // Triangle count per column: one at each pole row and two for every other row, so W * (2 *
        // (H - 2) + 2) = W * 2 * (H - 1) triangles, times 3 indices.
        int numIndices = mSegmentsW * 2 * (mSegmentsH-1) * 3;

        float[] vertices = new float[numVertices * 3];
        float[] normals = new float[numVertices * 3];

        int[] indices = new int[numIndices];

        int iVertex = 0;
        int iIndex = 0;

        float normLen = 1 / mRadius;

        for (int j = 0; j <= mSegmentsH; ++j) {
            // j walks from the +z pole (angle 0) to the -z pole (angle PI); the ring radius is
            // zero at both ends.
            float horAngle = PI * j / mSegmentsH;
            float z = mRadius * (float)Math.cos(horAngle);
            float ringRadius = mRadius * (float)Math.sin(horAngle);

            for (i = 0; i <= mSegmentsW; ++i) {
                float verAngle = 2 * PI * i / mSegmentsW;
                float x = ringRadius * (float)Math.cos(verAngle);
                float y = ringRadius * (float)Math.sin(verAngle);

                // Components are stored in x, z, y order, so the pole axis ends up as the second
                // (y) coordinate of each vertex; normals are the positions scaled to unit length
                // by 1/mRadius.
                normals[iVertex] = x * normLen;
                vertices[iVertex++] = x;
                normals[iVertex] = z * normLen;
                vertices[iVertex++] = z;
                normals[iVertex] = y * normLen;
                vertices[iVertex++] = y;

                // For each vertex past the first row and column, a, b, c, d are the current, left,
                // upper-left and upper corners of the quad that ends here.
                if (i > 0 && j > 0) {
                    int a = (mSegmentsW + 1) * j + i;
                    int b = (mSegmentsW + 1) * j + i - 1;
                    int c = (mSegmentsW + 1) * (j - 1) + i - 1;
                    int d = (mSegmentsW + 1) * (j - 1) + i;

                    // The pole rows get a single triangle, since two corners of the quad meet at
                    // the pole point there.
                    if (j == mSegmentsH) {
                        indices[iIndex++] = a;
                        indices[iIndex++] = c;
                        indices[iIndex++] = d;
                    } else if (j == 1) {
                        indices[iIndex++] = a;
                        indices[iIndex++] = b;
                        indices[iIndex++] = c;
                    } else {
                        indices[iIndex++] = a;
                        indices[iIndex++] = b;
                        indices[iIndex++] = c;

                        indices[iIndex++] = a;
                        indices[iIndex++] = c;
                        indices[iIndex++] = d;
                    }
                }
            }
        }

        // vCount is set to the grid vertex count and the index array is not passed to GL in this
        // method.
        vCount = numVertices;
        //所有存放顶点数据的容器
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);

        int texLength = (this.mSegmentsH + 1) * (this.mSegmentsW + 1) * 2;
        i = 0;
        float[] textureCoords = new float[texLength];
        for (int j = 0; j <= this.mSegmentsH; ++j)
        {
            // k runs from W down to 0, so u falls from 1 to 0 as the longitude index rises, while
            // v goes from 0 at the first pole to 1 at the other.
            for (int k = this.mSegmentsW; k >= 0; --k)
            {
                textureCoords[(i++)] = ((float) k / this.mSegmentsW);
                textureCoords[(i++)] = ((float) j / this.mSegmentsH);
            }
        }

        //所有存放纹理号数据的容器
        ByteBuffer llbb = ByteBuffer.allocateDirect(textureCoords.length*4);
        llbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer = llbb.asFloatBuffer();
        mTexCoorBuffer.put(textureCoords);
        mTexCoorBuffer.position(0);

        // A solid red RGBA value per vertex, held only in a local array.
        int colorLength = numVertices * 4;

        float[] colors = new float[colorLength];

        for (i = 0; i < colorLength; i += 4) {
            colors[i] = 1.0f;
            colors[i+1] = 0;
            colors[i+2] = 0;
            colors[i+3] = 1;
        }
    }

    /**
     * Builds a non-indexed triangle list: 30 latitude bands (90 down to -84 degrees) times 60
     * longitude steps (360 down to 6), each cell split into two triangles.
     */
    public void initVertexData(float r){
        //顶点坐标数据的初始化
        ArrayList<Float> alVertix =new ArrayList<Float>();

        final int angleSpan2=6;//将球进行单位切分的角度
        for(float vAngle=90;vAngle>-90;vAngle=vAngle-angleSpan2){//垂直方向angleSpan度一份

            for(float hAngle=360;hAngle>0;hAngle=hAngle-angleSpan2){//水平方向angleSpan度一份
                //纵向横向各到一个角度后计算对应的此点在球面上的坐标
                double xozLength=r*Math.cos(Math.toRadians(vAngle));
                float x1=(float)(xozLength*Math.cos(Math.toRadians(hAngle)));
                float z1=(float)(xozLength*Math.sin(Math.toRadians(hAngle)));
                float y1=(float)(r*Math.sin(Math.toRadians(vAngle)));

                xozLength=r*Math.cos(Math.toRadians(vAngle-angleSpan2));
                float x2=(float)(xozLength*Math.cos(Math.toRadians(hAngle)));
                float z2=(float)(xozLength*Math.sin(Math.toRadians(hAngle)));
                float y2=(float)(r*Math.sin(Math.toRadians(vAngle-angleSpan2)));

                xozLength=r*Math.cos(Math.toRadians(vAngle-angleSpan2));
                float x3=(float)(xozLength*Math.cos(Math.toRadians(hAngle-angleSpan2)));
                float z3=(float)(xozLength*Math.sin(Math.toRadians(hAngle-angleSpan2)));
                float y3=(float)(r*Math.sin(Math.toRadians(vAngle-angleSpan2)));

                xozLength=r*Math.cos(Math.toRadians(vAngle));
                float x4=(float)(xozLength*Math.cos(Math.toRadians(hAngle-angleSpan2)));

                float z4=(float)(xozLength*Math.sin(Math.toRadians(hAngle-angleSpan2)));
                float y4=(float)(r*Math.sin(Math.toRadians(vAngle)));


                //将计算出来的vector交象元素加入list中
                alVertix.add(x1);alVertix.add(y1);alVertix.add(z1);alVertix.add(x4);alVertix.add(y4);alVertix.add(z4);alVertix.add(x2);alVertix.add(y2);alVertix.add(z2);
                alVertix.add(x2);alVertix.add(y2);alVertix.add(z2);alVertix.add(x4);alVertix.add(y4);alVertix.add(z4);alVertix.add(x3);alVertix.add(y3);alVertix.add(z3);

            }
        }

        // Three floats per vertex, so 10800 * 3 = 32400 list entries give vCount 10800.
        vCount=alVertix.size()/3;
        float[] vertices=new float[vCount*3];
        for(int i=0;i<alVertix.size();i++){
            vertices[i]=alVertix.get(i);
        }
        //所有存放顶点数据的容器
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);

        // 60 x 30 matches the 6-degree steps (360/6 by 180/6), so each mesh vertex gets exactly
        // one texture coordinate pair in the same order.
        float[] texCoor= generateTexCoor(60,30);

        //所有存放纹理坐标数据的容器
        ByteBuffer llbb = ByteBuffer.allocateDirect(texCoor.length*4);
        llbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer = llbb.asFloatBuffer();
        mTexCoorBuffer.put(texCoor);
        mTexCoorBuffer.position(0);
    }

    /**
     * Compiles and links through VRShaderUtil and caches the attribute and uniform locations that
     * drawViewport uses every frame.
     */
    public void initShader(){
        _Program = VRShaderUtil.createProgram(vertex, fragment);
        _positionSlot = GLES20.glGetAttribLocation(_Program, "position");
        _texCoordSlot=GLES20.glGetAttribLocation(_Program, "textureCoordinate");
        _textureUniformY = GLES20.glGetUniformLocation(_Program, "SamplerY");
        _textureUniformU = GLES20.glGetUniformLocation(_Program, "SamplerU");
        _textureUniformV = GLES20.glGetUniformLocation(_Program, "SamplerV");
        _rotateUniform = GLES20.glGetUniformLocation(_Program, "transformMatrix");
        // Attribute arrays are enabled once here and again in drawViewport before each draw.
        GLES20.glEnableVertexAttribArray(_positionSlot);
        GLES20.glEnableVertexAttribArray(_texCoordSlot);
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, checkError(" in initShader"));
    }

    /**
     * Returns bw * bh * 6 pairs, emitted in the same cell order and corner order as
     * initVertexData: points 1, 4, 2 then 2, 4, 3.
     */
    public float[] generateTexCoor(int bw, int bh) {

        float[] result = new float[bw * bh * 6 * 2];

        float sizew = 1.0f / bw;
        float sizeh = 1.0f / bh;
        int c = 0;
        for (int i = 0; i < bh; i++) {
            for (int j = 0; j < bw; j++) {
                // Texture coordinates for the two triangles of each cell
                float s = 1 - j * sizew;
                // s starts at 1 and falls with longitude as hAngle falls from 360, while t rises
                // from 0 at the top band; for j=0, i=0 the first cell spans s 1 to 59/60 and t 0
                // to 1/30.
                float t = i * sizeh;

                result[c++] = s;
                result[c++] = t;

                result[c++] = s - sizew;
                result[c++] = t;

                result[c++] = s;
                result[c++] = t + sizeh;

                result[c++] = s;
                result[c++] = t + sizeh;

                result[c++] = s - sizew;
                result[c++] = t;

                result[c++] = s - sizew;
                result[c++] = t + sizeh;
            }
        }

        return result;

    }
}
