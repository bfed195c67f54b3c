/*
 * Draws NV12 video frames (a full-size Y plane plus a half-size plane of interleaved U,V bytes)
 * onto a textured sphere with OpenGL ES 2.0. The constructor first builds the sphere's triangle
 * list and matching texture coordinates in direct buffers. It then compiles the YUV-to-RGB shader
 * program and caches its attribute and uniform locations. Each drawSelf call loads the shared
 * transform matrix, can re-upload both planes as textures through textureYUV, binds them to
 * texture units 0 and 1 and draws vCount vertices. All methods issue GLES20 calls, so they must
 * run on a thread whose current GL context is the one the constructor used.
 */
package com.tencent.qqlive.mediaplayer.vr.objects;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vr.tools.MatrixTools;
import com.tencent.qqlive.mediaplayer.vr.tools.VRShaderUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class VRSphereNV12 {

    private static final String FILE_NAME = "VRSphereNV12.java";
    /**
     * 日志Tag
     */
    private static final String TAG="MediaPlayerMgr";
    /**
     * Plane selectors for textureYUV; each value minus one indexes textureBuffer, m_YUVBuffer and
     * m_YUVBufferLen, so Y uses slot 0 and UV uses slot 1.
     */
    private static final int Y_DATA = 1;
    private static final int UV_DATA = 2;

    /**
     * Number of vertices passed to glDrawArrays; initVertexData sets it to 30 bands × 60 slices ×
     * 6 = 10800, and initSphere overwrites it with its own vertex count.
     */
    int vCount=0;
    private final float PI = 3.1415927f;
    /**
     * Set only by initSphere; initVertexData, which the constructor uses, does not read them.
     */
    private float mRadius;
    private int mSegmentsW,mSegmentsH;
    FloatBuffer mVertexBuffer;
    FloatBuffer mTexCoorBuffer;
    /**
     * Size of the last frame given to drawSelf; the UV texture is sized from it as half the width
     * and the rounded-up half of the height.
     */
    private int srcWidth=0, srcHeight=0;

    private int _Program;
    private int _positionSlot;
    private int _texCoordSlot;
    private int _rotateUniform;
    private int _textureUniformY;
    private int _textureUniformUV;
    /**
     * -1 means no texture has been created yet; drawSelf deletes the previous name only when it is
     * not -1.
     */
    private int _YPlanarTexture = -1;
    private int _UVPlanarTexture = -1;

    /**
     * Indexed by type − 1; all three are allocated together on the first textureYUV call, and each
     * holds one generated texture name.
     */
    private IntBuffer textureBuffer[] = new IntBuffer[3];
    /**
     * Direct staging buffers per plane, kept while a plane's byte length stays the same;
     * m_YUVBufferLen records the length each buffer was sized for.
     */
    private ByteBuffer m_YUVBuffer[] = new ByteBuffer[3];
    private int m_YUVBufferLen[] = new int[3];

    /**
     * Maps each sphere vertex through transformMatrix and passes its texture coordinate to the
     * fragment stage unchanged; initShader compiles an identical local copy of this string.
     */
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
     * Takes Y from the red channel and U, V from the luminance and alpha channels of the UV
     * texture, recentres chroma by 0.5, then converts to RGB. The mat3 is column-major, giving R =
     * Y + 1.402V, G = Y − 0.34414U − 0.71414V, B = Y + 1.772U; Y, U and V bytes of 128 give about
     * 0.5 on every channel, a mid grey.
     */
    private static final String fragment =
            "precision highp float;\n"+
            "uniform sampler2D SamplerY;\n" +
            "uniform sampler2D SamplerUV;\n" +
            "varying highp vec2 coordinate;\n"+
            "void main()\n" +
            "{\n" +
            "    highp vec3 yuv;\n" +
            "    highp vec3 rgb;\n" +
            "    yuv.x = texture2D(SamplerY, coordinate).r;    \n" +
            "    yuv.yz = texture2D(SamplerUV, coordinate).ra - vec2(0.5, 0.5);    \n" +
            "    rgb = mat3(      1,       1,      1, \n" +
            "                \t\t0, \t\t-.34414, 1.772, \n" +
            "               \t\t1.402, \t-.71414, 0) * yuv; \n" +
            "    gl_FragColor = vec4(rgb, 1);\n" +
            "}\n";

    /**
     * Must run with a current GL context, because initShader compiles the program and looks up
     * locations there; building the geometry first does not depend on the program.
     */
    public VRSphereNV12(float radius) {
        initVertexData(radius);
        initShader();
    }

    /**
     * ydatas holds width×height luma bytes and uvdatas holds interleaved U,V pairs for the
     * half-resolution plane; when needUpdateTexture is false the textures from the last upload are
     * drawn again, so they exist only after some call passed true.
     */
    public void drawSelf(byte[] ydatas, byte[] uvdatas, int _srcwidth, int _srcheight,
                         boolean needUpdateTexture) {
        //数据无效时直接返回
        if (ydatas == null || uvdatas == null || _srcwidth == 0 || _srcheight == 0) {
            return;
        }

        // The clear uses whatever clear color is current; the black set on the next line takes
        // effect from the following clear onward.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0f, 0f, 0f, 1.0f);

        srcWidth=_srcwidth;
        srcHeight=_srcheight;
        // Uniform calls act on the current program, which is _Program as long as initShader's
        // glUseProgram is still in effect on this context.
        GLES20.glUniformMatrix4fv(_rotateUniform, 1, false, MatrixTools.getFinalMatrix(), 0);

        if (needUpdateTexture) {
            // Old textures are deleted before new names are generated, so updating each frame does
            // not pile up texture objects.
            if (_YPlanarTexture != -1) {
                int[] temp = new int[]{_YPlanarTexture};
                GLES20.glDeleteTextures(1, temp, 0);
            }
            if (_UVPlanarTexture != -1) {
                int[] temp = new int[]{_UVPlanarTexture};
                GLES20.glDeleteTextures(1, temp, 0);
            }

            try {
                // Y is one byte per texel (GL_LUMINANCE); UV is two bytes per texel
                // (GL_LUMINANCE_ALPHA), U landing in luminance and V in alpha. A 1280×720 frame
                // gives a 640×360 UV texture of 460800 bytes; an odd height of 721 gives (721+1)/2
                // = 361 rows.
                _YPlanarTexture = textureYUV(Y_DATA, ydatas, srcWidth, srcHeight, GLES20.GL_LUMINANCE);
                _UVPlanarTexture = textureYUV(UV_DATA, uvdatas, srcWidth / 2, (srcHeight + 1) / 2, GLES20.GL_LUMINANCE_ALPHA);
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10,
                        TAG, "drawSelf textureYUV failed: "+e.toString());
                return;
            }
        }

        // Vertex data is read from client-side direct buffers on every draw: 3 floats (12 bytes)
        // per position and 2 floats (8 bytes) per texture coordinate, tightly packed and in the
        // same vertex order.
        GLES20.glVertexAttribPointer(_positionSlot, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
        // Y goes to unit 0 and UV to unit 1; the sampler uniforms receive these unit numbers, not
        // texture names.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _YPlanarTexture);
        GLES20.glUniform1i(_textureUniformY, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _UVPlanarTexture);
        GLES20.glUniform1i(_textureUniformUV, 1);
        GLES20.glVertexAttribPointer(_texCoordSlot, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
        GLES20.glEnableVertexAttribArray(_positionSlot);
        GLES20.glEnableVertexAttribArray(_texCoordSlot);
        // Non-indexed triangle list: every three consecutive vertices form one triangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
    }

    /**
     * Builds a rotation about the Z axis from an angle in degrees and loads it into
     * transformMatrix, replacing the matrix drawSelf set. With transpose false GL reads the array
     * column by column, so the first column (cos, sin, 0, 0) is the image of the X axis: at 90° X
     * maps onto Y.
     */
    private void applyRotation(float rotateAngle) {
        float rotateRd= 3.14159f*rotateAngle/180.0f;
        float sinTheta= (float) Math.sin(rotateRd);
        float cosTheta= (float) Math.cos(rotateRd);
        //Create the Z rotation matrix
        float mRotationZMatrix[] = {
                cosTheta,sinTheta,0.0f,0.0f,
                -sinTheta,cosTheta,0.0f,0.0f,
                0.0f,0.0f,1.0f,0.0f,
                0.0f,0.0f,0.0f,1.0f};

        // The 16 floats go into a native-order direct buffer that is rewound to position 0 so GL
        // reads them from the start.
        ByteBuffer vbb= ByteBuffer.allocateDirect(mRotationZMatrix.length*4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer RotationBuffer=vbb.asFloatBuffer();
        RotationBuffer.put(mRotationZMatrix);
        ((Buffer) RotationBuffer).position(0);
        GLES20.glUniformMatrix4fv(_rotateUniform, 1, false, RotationBuffer);
    }

    /**
     * Generates a new texture name, sets linear filtering and edge clamping, copies imageData into
     * this plane's staging buffer and uploads it as a width×height texture of glType, returning
     * the name. The texture is still bound to the active unit on return, and imageData must hold
     * width×height texels of that format.
     */
    private int textureYUV(int type, byte[] imageData, int width, int height, int glType) throws Exception {
        int index = type - 1;
        // All three name buffers are created together on first use, so checking slot 0 covers the
        // others.
        if (textureBuffer[0] == null) {
            textureBuffer[0] = IntBuffer.allocate(1);
            textureBuffer[1] = IntBuffer.allocate(1);
            textureBuffer[2] = IntBuffer.allocate(1);
        }
        ((Buffer) textureBuffer[index]).clear();
        GLES20.glGenTextures(1, textureBuffer[index]);
        int texName = textureBuffer[index].get();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);

        //线性过滤 用来缩小图像的
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        //线性过滤 用来放大图像的
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        //边缘处理
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //边缘处理
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        //图像拷贝到纹理

        if (null == m_YUVBuffer[index] || m_YUVBufferLen[index] != imageData.length) {
            // A new buffer is made only when none exists yet or the plane's byte length changed,
            // so frames of a steady size reuse one direct buffer per plane.
            try {
                m_YUVBuffer[index] = ByteBuffer.allocateDirect(imageData.length);
                m_YUVBuffer[index].order(ByteOrder.nativeOrder());
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 50,
                        TAG, "TCGLDisplayV2",
                                "allocate error: "+e.toString());
                // Rethrown after logging so drawSelf abandons the frame rather than uploading from
                // a buffer of the wrong size.
                throw e;
            }
        }
        // Recorded after any reallocation so the next frame compares against the size actually
        // allocated.
        m_YUVBufferLen[index] = imageData.length;


        // Capacity equals imageData.length and the position was left at 0, so put fills the buffer
        // exactly; the rewind lets glTexImage2D read from the first byte.
        m_YUVBuffer[index].put(imageData);
        ((Buffer) m_YUVBuffer[index]).position(0);
        // Rows are tightly packed, so unpack alignment is set to 1 for widths whose row bytes are
        // not a multiple of 4.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Internal and pixel format are both glType, so GL does no conversion: LUMINANCE copies
        // the byte into r, g and b, and LUMINANCE_ALPHA also puts the second byte into a.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glType, width, height, 0, glType, GLES20.GL_UNSIGNED_BYTE, m_YUVBuffer[index]);
        return texName;
    }

    /**
     * Reads one error flag from glGetError, which also clears it, and returns its name followed by
     * where; any code not listed yields "Unknown ERROR".
     */
    private String checkError(String where) {
        String errString;
        int error_code=GLES20.glGetError();
        switch (error_code) {
            case GLES20.GL_NO_ERROR:
                errString="Render No ERROR";
                break;
            case GLES20.GL_INVALID_ENUM:
                errString="Render ERROR INVALID_ENUM";
                break;
            case GLES20.GL_INVALID_VALUE:
                errString="Render ERROR INVALID_VALUE";
                break;
            case GLES20.GL_INVALID_OPERATION:
                errString="Render ERROR INVALID_OPERATION";
                break;
            case GLES20.GL_OUT_OF_MEMORY:
                errString="Render ERROR OUT_OF_MEMORY";
                break;
            default:
                errString="Unknown ERROR";
                break;
        }
        return errString+where;
    }


    protected void initSphere(int widthSegments, int heightSegments, float radius) {
        this.mSegmentsW = widthSegments;
        this.mSegmentsH = heightSegments;
        this.mRadius=radius;
        // Grid of (W+1)×(H+1) vertices, the seam column repeated at phi 0 and 2π. Polar rows add
        // one triangle per slice and inner rows two, so the index count is W×2×(H−1)×3; W=4, H=3
        // gives 48 indices, 16 triangles (4+8+4).
        int NUM_VERTICES = (mSegmentsW + 1) * (mSegmentsH + 1);
        int NUM_INDICES = mSegmentsW * 2 * (mSegmentsH - 1) * 3;

        float vertices[] = new float[NUM_VERTICES * 3];
        float[] normals = new float[NUM_VERTICES * 3];
        int indices[] = new int[NUM_INDICES];

        int k = 0;
        int l = 0;
        int m = 0;
        float radiusRevert = 1 / mRadius;
        for (int latNumber = 0; latNumber <= mSegmentsH; ++latNumber) {
            float theta = (PI * latNumber / mSegmentsH);
            float sinTheta = (float) Math.sin(theta);
            float cosTheta = (float) Math.cos(theta);

            float LRcosTheta = mRadius * cosTheta;
            float RsinTheta = mRadius * sinTheta;

            for (int longNumber = 0; longNumber <= mSegmentsW; ++longNumber) {
                float phi = 2 * PI * longNumber / mSegmentsW;
                float sinPhi = (float) Math.sin(phi);
                float cosPhi = (float) Math.cos(phi);
                // theta runs from 0 at row 0 to π at the last row; components are stored as x, z,
                // y, so the axis lands in the second coordinate and row 0 is the point (0, R, 0).
                float x = (RsinTheta * cosPhi);
                float y = (RsinTheta * sinPhi);
                float z = (LRcosTheta);

                // Each normal is the position scaled by 1/mRadius, hence unit length, stored in
                // the same x, z, y order.
                normals[k++] = (x * radiusRevert);
                vertices[l++] = x;

                normals[k++] = (z * radiusRevert);
                vertices[l++] = z;

                normals[k++] = (y * radiusRevert);
                vertices[l++] = y;

                // From the second row and column on, each vertex closes a quad with a (current), b
                // (left), c (above-left) and d (above).
                if (longNumber > 0 && latNumber > 0) {
                    int a = (mSegmentsW + 1) * latNumber + longNumber;
                    int b = (mSegmentsW + 1) * latNumber + longNumber - 1;
                    int c = (mSegmentsW + 1) * (latNumber - 1) + longNumber - 1;
                    int d = (mSegmentsW + 1) * (latNumber - 1) + longNumber;

                    // In the last row a and b both lie at the pole, so only (a, c, d) is kept; in
                    // row 1, c and d lie at the other pole, so only (a, b, c) is kept.
                    if (latNumber == mSegmentsH) {
                        indices[m++] = a;
                        indices[m++] = c;
                        indices[m++] = d;
                    } else if (latNumber == 1) {
                        indices[m++] = a;
                        indices[m++] = b;
                        indices[m++] = c;
                    } else {

                        indices[m++] = a;
                        indices[m++] = b;
                        indices[m++] = c;
                        indices[m++] = a;
                        indices[m++] = c;
                        indices[m++] = d;
                    }
                }
            }
        }


        // The vertex buffer and vCount replace those built by initVertexData.
        vCount=NUM_VERTICES;
        ByteBuffer vbb= ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer=vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        ((Buffer) mVertexBuffer).position(0);

        float textureCoords[] = new float[(mSegmentsH + 1) * (mSegmentsW + 1) * 2];
        int s = 0;
        for (int t = 0; t <= mSegmentsH; ++t) {
            // p counts down, so longitude index n gets u = (W − n)/W: u is 1 at phi 0 and 0 at phi
            // 2π, and v = t/H is 0 on the row stored as (0, R, 0).
            for (int p = mSegmentsW; p >= 0; --p) {
                float u = (p / (float)mSegmentsW);
                float v = (t / (float)mSegmentsH);
                textureCoords[s++] = u;
                textureCoords[s++] = v;
            }
        }

        ByteBuffer llbb= ByteBuffer.allocateDirect(textureCoords.length*4);
        llbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer=llbb.asFloatBuffer();
        mTexCoorBuffer.put(textureCoords);
        ((Buffer) mTexCoorBuffer).position(0);

        float colors[] = new float[NUM_VERTICES * 4];
        for (int i = 0; i < colors.length; i+=4) {
            colors[i] = 1f;
            colors[i + 1] = 0f;
            colors[i + 2] = 0f;
            colors[i + 3] = 1f;
        }
    }

    /**
     * Builds a non-indexed triangle list for a sphere of radius r centred at the origin, with y as
     * the polar axis. Latitude i steps 90, 84, …, −84 (30 bands) and longitude j steps 360, 354,
     * …, 6 (60 slices); each quad yields two triangles, so vCount is 30×60×6 = 10800.
     */
    public void initVertexData(float r){
        final int angleSpan=6;
        final int heightSpan=6;

        ArrayList<Float> alVertix=new ArrayList<Float>();
        for(float i=90;i>-90;i-=heightSpan)
        {
            for(float j=360;j>0;j-=angleSpan)
            {
                // The quad's corners are p1 (i, j), p2 (i−6, j), p3 (i−6, j−6) and p4 (i, j−6);
                // xozLength is the radius of the latitude circle in the x-z plane.
                double xozLength=r*1.0f*Math.cos(Math.toRadians(i));

                float x1=(float)(xozLength*Math.cos(Math.toRadians(j)));
                float z1=(float)(xozLength*Math.sin(Math.toRadians(j)));
                float y1=(float)(r*1.0f*Math.sin(Math.toRadians(i)));

                xozLength=r*1.0f*Math.cos(Math.toRadians(i-heightSpan));

                float x2=(float)(xozLength*Math.cos(Math.toRadians(j)));
                float z2=(float)(xozLength*Math.sin(Math.toRadians(j)));
                float y2=(float)(r*1.0f*Math.sin(Math.toRadians(i-heightSpan)));

                xozLength=r*1.0f*Math.cos(Math.toRadians(i-heightSpan));

                float x3=(float)(xozLength*Math.cos(Math.toRadians(j-angleSpan)));
                float z3=(float)(xozLength*Math.sin(Math.toRadians(j-angleSpan)));
                float y3=(float)(r*1.0f*Math.sin(Math.toRadians(i-heightSpan)));

                xozLength=r*1.0f*Math.cos(Math.toRadians(i));

                float x4=(float)(xozLength*Math.cos(Math.toRadians(j-angleSpan)));
                float z4=(float)(xozLength*Math.sin(Math.toRadians(j-angleSpan)));
                float y4=(float)(r*1.0f*Math.sin(Math.toRadians(i)));


                // Triangles are (p1, p4, p2) and (p2, p4, p3). In the top band p1 and p4 both sit
                // at the pole, and in the bottom band p2 and p3 do, so one triangle per quad there
                // has zero area.
                alVertix.add(x1);  //设置第1点的X
                alVertix.add(y1);  //设置第1点的Y
                alVertix.add(z1);  //设置第1点的Z
                alVertix.add(x4);  //设置第2点的X
                alVertix.add(y4);  //设置第2点的Y
                alVertix.add(z4);  //设置第2点的Z
                alVertix.add(x2);  //设置第3点的X
                alVertix.add(y2);  //设置第3点的Y
                alVertix.add(z2);  //设置第3点的Z

                alVertix.add(x2);  //设置第3点的X
                alVertix.add(y2);  //设置第3点的Y
                alVertix.add(z2);  //设置第3点的Z
                alVertix.add(x4);  //设置第2点的X
                alVertix.add(y4);  //设置第2点的Y
                alVertix.add(z4);  //设置第2点的Z
                alVertix.add(x3);  //设置第4点的X
                alVertix.add(y3);  //设置第4点的Y
                alVertix.add(z3);  //设置第4点的Z
            }
        }

        vCount=alVertix.size()/3;
        float vertices[] = new float[vCount*3];
        for(int i=0;i<alVertix.size();i++) {
            vertices[i] = alVertix.get(i);
        }

        //创建顶点坐标数据缓冲
        //vertices.length*4是因为一个浮点数四个字节
        ByteBuffer vbb= ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());//设置字节顺序
        mVertexBuffer=vbb.asFloatBuffer();//转换为Float型缓冲
        mVertexBuffer.put(vertices);//向缓冲区中放入顶点坐标数据
        ((Buffer) mVertexBuffer).position(0);//设置缓冲区起始位置

        // The arguments must equal 360/angleSpan slices and 180/heightSpan bands, and
        // generateTexCoor emits pairs in this same loop and corner order, so changing either span
        // means changing them too; both arrays then describe 10800 vertices.
        float textureCoor[]=generateTexCoor(60, 30);
        ByteBuffer llbb= ByteBuffer.allocateDirect(textureCoor.length*4);
        llbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer=llbb.asFloatBuffer();
        mTexCoorBuffer.put(textureCoor);
        ((Buffer) mTexCoorBuffer).position(0);
    }

    //初始化shader
    public void initShader()  {
        //顶点着色器代码
        String vertex =
                "attribute vec3 position;\n" +
                        "attribute mediump vec2 textureCoordinate;\n" +
                        "varying mediump vec2 coordinate;\n" +
                        "uniform mat4 transformMatrix;\n" +
                        "void main()\n" +
                        "{\n" +
                        "   gl_Position = transformMatrix * vec4(position, 1); \n" +
                        "   coordinate = textureCoordinate; \n" +
                        "}\n";

        //片元着色器代码
        String fragment =
                "precision highp float;\n"+
                        "uniform sampler2D SamplerY;\n" +
                        "uniform sampler2D SamplerUV;\n" +
                        "varying highp vec2 coordinate;\n"+
                        "void main()\n" +
                        "{\n" +
                        "    highp vec3 yuv;\n" +
                        "    highp vec3 rgb;\n" +
                        "    yuv.x = texture2D(SamplerY, coordinate).r;    \n" +
                        "    yuv.yz = texture2D(SamplerUV, coordinate).ra - vec2(0.5, 0.5);    \n" +
                        "    rgb = mat3(      1,       1,      1, \n" +
                        "                \t\t0, \t\t-.34414, 1.772, \n" +
                        "               \t\t1.402, \t-.71414, 0) * yuv; \n" +
                        "    gl_FragColor = vec4(rgb, 1);\n" +
                        "}\n";
        // The attribute and uniform names looked up below must match the shader source, since a
        // name that is not found yields location -1.
        _Program = VRShaderUtil.createProgram(vertex, fragment);
        // _Program stays current after this, which drawSelf relies on because it never binds a
        // program itself.
        GLES20.glUseProgram(_Program);
        _positionSlot= GLES20.glGetAttribLocation(_Program, "position");
        _texCoordSlot=GLES20.glGetAttribLocation(_Program, "textureCoordinate");
        _textureUniformY=GLES20.glGetUniformLocation(_Program, "SamplerY");
        _textureUniformUV=GLES20.glGetUniformLocation(_Program, "SamplerUV");
        _rotateUniform=GLES20.glGetUniformLocation(_Program,"transformMatrix");
        //激活顶点着色器的成员句柄
        GLES20.glEnableVertexAttribArray(_positionSlot);
        GLES20.glEnableVertexAttribArray(_texCoordSlot);
        // Logs the GL error state after setup; only one pending error flag is reported.
        QLogUtil.printTag(FILE_NAME, 0, 50,
                TAG, checkError(" in initShader"));
    }

    /**
     * Emits six (s, t) pairs per cell for bw columns and bh rows, in the corner order
     * initVertexData uses: (s,t), (s−w,t), (s,t+h), then (s,t+h), (s−w,t), (s−w,t+h). For bw=60,
     * bh=30 each cell is 1/60 by 1/30 and the result holds 21600 floats.
     */
    public float[] generateTexCoor(int bw,int bh)
    {
        float[] result = new float[bw*bh*6*2];
        float sizew=1.0f/bw;
        float sizeh=1.0f/bh;
        int c=0;
        for(int i=0;i<bh;i++){
            for(int j=0;j<bw;j++){
                //每行第j个矩形
                float s=1.0f-j*sizew;
                float t=i*sizeh;

                result[c++]=s;
                result[c++]=t;

                result[c++]=s-sizew;
                result[c++]=t;

                result[c++]=s;
                result[c++]=t+sizeh;

                result[c++]=s;
                result[c++]=t+sizeh;

                result[c++]=s-sizew;
                result[c++]=t;

                result[c++]=s-sizew;
                result[c++]=t+sizeh;
            }
        }
        return result;
    }
}
